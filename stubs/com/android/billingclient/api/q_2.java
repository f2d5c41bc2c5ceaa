// Stand-in for the billing library's owned purchases query, built by chained calls.
package com.android.billingclient.api;

public class q_2 {
    public static q_2.Builder a() { return new Builder(); }

    public static class Builder {
        /**
         * Drops the type, which the billing library's query uses.
         */
        public Builder b(String productType) { return this; }

        public q_2 a() { return new q_2(); }
    }
}
