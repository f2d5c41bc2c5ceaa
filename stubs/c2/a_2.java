// Stand-in for the ads SDK's rewarded ad: loading one fetches nothing.
package c2;

import android.content.Context;

public class a_2 {
    public p1.k_2 fullScreenContentCallback;

    public static void b(Context context, String adUnitId, p1.g_2 adRequest, b_2 loadCallback) {
        // This stub answers at once, with no network load: an empty ad unit id gives a load error,
        // and any other id gives an ad with no content.
        if (adUnitId.isEmpty()) {
            loadCallback.a(new p1.l_2());
        } else {
            loadCallback.b(new a_2());
        }
    }

    public void c(p1.k_2 callback) { fullScreenContentCallback = callback; }
}
