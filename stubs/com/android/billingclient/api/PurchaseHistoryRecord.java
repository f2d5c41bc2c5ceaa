// Stand-in for the billing library's purchase history record, read from its original JSON.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHistoryRecord {
    final String originalJson, signature;
    final JSONArray productIds;

    public PurchaseHistoryRecord(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        // This throws when the JSON has no productIds array; the billing library's record also
        // accepts a single productId.
        productIds = new JSONObject(originalJson).getJSONArray("productIds");
    }

    public String a() { return originalJson; }

    public List b() {
        List ids = new ArrayList();
        for (int i = 0; i < productIds.length(); i++) {
            ids.add(productIds.opt(i));
        }
        return ids;
    }

    public String d() { return signature; }
}
