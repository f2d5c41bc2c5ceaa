// Stand-in for the billing library's connection listener.
package com.android.billingclient.api;

public interface f_2 {
    void a(h_2 billingResult);

    void b();
}
