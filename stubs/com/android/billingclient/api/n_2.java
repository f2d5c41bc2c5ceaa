// Stand-in for the billing library's purchases-updated listener.
package com.android.billingclient.api;

import java.util.List;

public interface n_2 {
    void a(h_2 billingResult, List purchases);
}
