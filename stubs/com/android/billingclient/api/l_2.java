// Stand-in for the billing library's purchase history listener.
package com.android.billingclient.api;

import java.util.List;

public interface l_2 {
    void a(h_2 billingResult, List records);
}
