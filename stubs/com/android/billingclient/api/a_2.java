// Stand-in for the billing library's acknowledge parameters, built by chained calls.
package com.android.billingclient.api;

public class a_2 {
    String purchaseToken;

    public static a_2 b() { return new a_2(); }

    public a_2 b(String p_purchaseToken) {
        purchaseToken = p_purchaseToken;
        return this;
    }

    /**
     * Builds without checking that a purchase token was set, which the billing library's builder
     * requires.
     */
    public a_2 a() { return this; }
}
