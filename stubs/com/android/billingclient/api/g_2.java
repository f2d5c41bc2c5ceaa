// Stand-in for the billing library's purchase flow parameters: the flow buys nothing, so none is kept.
package com.android.billingclient.api;

import java.util.List;

public class g_2 {
    public static Builder a() { return new Builder(); }

    public static class Builder {
        /**
         * Drops the list, which the billing library's builder keeps for the flow.
         */
        public Builder b(List productDetailsParams) { return this; }

        public g_2 a() { return new g_2(); }
    }

    public static class b_2 {
        public static Builder a() { return new Builder(); }

        public static class Builder {
            public Builder b(j_2 productDetails) { return this; }

            public b_2 a() { return new b_2(); }
        }
    }
}
