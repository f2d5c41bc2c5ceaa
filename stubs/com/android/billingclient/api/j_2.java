// Stand-in for the billing library's product details: the product id alone.
package com.android.billingclient.api;

public class j_2 {
    final String productId;

    j_2(String productId) {
        this.productId = productId;
    }

    public String b() { return productId; }
}
