// Stand-in for the ads SDK's banner view: a plain box that fetches no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public boolean loaded;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFFFC107);
    }

    /**
     * Only sets the flag; no ad is requested or drawn.
     */
    public void b(p1.g_2 adRequest) { loaded = true; }

    public void a() { loaded = false; }
}
