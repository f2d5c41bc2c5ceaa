// Stand-in for the billing library's result of a call: a response code and a debug message.
package com.android.billingclient.api;

public class h_2 {
    final int responseCode;

    h_2(int responseCode) {
        this.responseCode = responseCode;
    }

    public int b() { return responseCode; }

    /**
     * A made-up message; the billing library's message comes from the service.
     */
    public String a() { return "response " + responseCode; }
}
