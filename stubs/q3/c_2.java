// Stand-in for the consent SDK's consent information: not required (1), no form, unless a test sets them.
package q3;

import android.app.Activity;
import android.content.Context;

public class c_2 {
    final Context application;
    public int status = 1;
    public boolean formAvailable;

    c_2(Context application) {
        this.application = application;
    }

    public interface a_2 {
        void a(e_2 formError);
    }

    public interface b_2 {
        void a();
    }

    /**
     * Succeeds at once without fetching anything, so the status and form flag stay as they were
     * set.
     */
    public void b(Activity activity, d_2 params, b_2 successListener, a_2 failureListener) { successListener.a(); }

    public boolean a() { return formAvailable; }

    public int c() { return status; }

    public void d() {}
}
