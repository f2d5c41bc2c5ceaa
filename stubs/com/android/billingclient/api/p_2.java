// Stand-in for the billing library's purchase history query, built by chained calls.
package com.android.billingclient.api;

public class p_2 {
    public static p_2.Builder a() { return new Builder(); }

    public static class Builder {
        /**
         * Drops the type, which the billing library's query uses.
         */
        public Builder b(String productType) { return this; }

        public p_2 a() { return new p_2(); }
    }
}
