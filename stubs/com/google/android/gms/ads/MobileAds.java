// Stand-in for the ads SDK's entry point: initialising completes at once.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void a(Context context, v1.c_2 listener) {
        // Calls back at once on the calling thread, where the ads SDK initialises asynchronously.
        listener.a(new v1.b_2());
    }
}
