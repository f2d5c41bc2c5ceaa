// Stand-in for the consent SDK's form: showing it obtains consent, and the user dismisses it.
package q3;

import android.app.Activity;

public class b_2 {
    public interface a_2 {
        void a(e_2 formError);
    }

    public void a(Activity activity, a_2 dismissedListener) {
        f_2.a(activity).status = 3;
        dismissedListener.a(null);
    }
}
