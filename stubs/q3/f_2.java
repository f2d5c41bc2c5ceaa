// Stand-in for the consent SDK's entry point: a form loads whenever one is available.
package q3;

import android.content.Context;

public class f_2 {
    static c_2 consentInformation;

    public interface a_2 {
        void a(e_2 formError);
    }

    public interface b_2 {
        void b(q3.b_2 consentForm);
    }

    /** The one consent information of the context's application. */
    public static c_2 a(Context context) {
        Context application = context.getApplicationContext();
        if (consentInformation == null || consentInformation.application != application) {
            consentInformation = new c_2(application);
        }
        return consentInformation;
    }

    public static void b(Context context, b_2 successListener, a_2 failureListener) {
        // Answers at once from the flag, where the consent SDK fetches the form asynchronously.
        if (a(context).formAvailable) {
            successListener.b(new q3.b_2());
        } else {
            failureListener.a(new e_2());
        }
    }
}
