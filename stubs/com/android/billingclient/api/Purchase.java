// Stand-in for the billing library's purchase, read from its original JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    final String originalJson, signature;
    final JSONObject json;
    boolean acknowledged;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        json = new JSONObject(originalJson);
        acknowledged = json.optBoolean("acknowledged");
    }

    public String a() { return originalJson; }

    /**
     * Gives the raw purchaseState from the JSON, whereas the billing library maps that code to its
     * own purchase state constants.
     */
    public int b() { return json.optInt("purchaseState"); }

    public String c() { return json.optString("purchaseToken"); }

    public String d() { return signature; }

    public boolean e() { return acknowledged; }
}
