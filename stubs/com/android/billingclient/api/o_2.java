// Stand-in for the billing library's product details query: a list of o_2.b_2 products.
package com.android.billingclient.api;

import java.util.List;

public class o_2 {
    List products;

    public static Builder a() { return new Builder(); }

    public static class Builder {
        final o_2 params = new o_2();

        public Builder b(List products) {
            params.products = products;
            return this;
        }

        public o_2 a() { return params; }
    }

    public static class b_2 {
        String productId;

        public static Builder a() { return new Builder(); }

        public static class Builder {
            final b_2 product = new b_2();

            public Builder b(String productId) {
                product.productId = productId;
                return this;
            }

            /**
             * Drops the type, which the billing library's builder stores and requires.
             */
            public Builder c(String productType) { return this; }

            public b_2 a() { return product; }
        }
    }
}
