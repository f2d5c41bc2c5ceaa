// Stand-in for the billing library's listener for the purchase history, also used for owned purchases.
package com.android.billingclient.api;

import java.util.List;

public interface l_2 {
    void a(h_2 billingResult, List records);
}
