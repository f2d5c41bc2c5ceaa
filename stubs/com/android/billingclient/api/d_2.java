// Stand-in for the billing library's client: it lists the requested products and sells nothing.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    static d_2 latest;

    final n_2 purchasesUpdatedListener;
    final List owned = new ArrayList();
    boolean ready;
    public boolean flowLaunched;

    d_2(n_2 purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
        latest = this;
    }

    public static Builder e(Context context) { return new Builder(); }

    public static class Builder {
        n_2 listener;

        public Builder b() { return this; }

        public Builder c(n_2 p_listener) {
            listener = p_listener;
            return this;
        }

        public d_2 a() { return new d_2(listener); }
    }

    /** For tests only: hands the purchase to the latest client's listener and keeps it as owned. */
    public static void testPurchase(Purchase purchase) {
        latest.owned.add(purchase);
        latest.purchasesUpdatedListener.a(new h_2(0), List.of(purchase));
    }

    /**
     * Reports success at once on the caller's thread; the billing library connects asynchronously.
     */
    public void i(f_2 stateListener) {
        ready = true;
        stateListener.a(new h_2(0));
    }

    public void b() { ready = false; }

    public boolean c() { return ready; }

    public void f(o_2 params, ProductDetailsListener listener) {
        List details = new ArrayList();
        for (Object product : params.products) {
            // Makes details for every requested id, even unknown ones, which the billing library's
            // query leaves out.
            details.add(new j_2(((o_2.b_2) product).productId));
        }
        listener.a(new h_2(0), details);
    }

    public void g(p_2 params, l_2 listener) { listener.a(new h_2(0), new ArrayList()); }

    public void h(q_2 params, l_2 listener) { listener.a(new h_2(0), new ArrayList(owned)); }

    public void a(a_2 params, AcknowledgeListener listener) {
        for (Object purchase : owned) {
            if (((Purchase) purchase).c().equals(params.purchaseToken)) {
                ((Purchase) purchase).acknowledged = true;
            }
        }
        listener.a(new h_2(0));
    }

    /** The purchase flow: the user cancels it. */
    public h_2 d(Activity activity, g_2 params) {
        flowLaunched = true;
        // Shows nothing and reports response 1 with a null purchase list at once; the billing
        // library reports the outcome only after the user acts.
        purchasesUpdatedListener.a(new h_2(1), null);
        return new h_2(1);
    }

    public interface ProductDetailsListener {
        void a(h_2 billingResult, List productDetails);
    }

    public interface AcknowledgeListener {
        void a(h_2 billingResult);
    }
}
