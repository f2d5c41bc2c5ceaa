/*
 * Records every JavaScript string the app sends to the page, as a Robolectric shadow of WebView.
 * Tests can then read the whole sequence of calls with of, or the argument of the last call to one
 * function with last.
 */
package pt.ixnorel.freeformdesktop;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** Keeps every call sent to the page, where Robolectric's WebView keeps the last alone. */
@Implements(WebView.class)
public class PageCalls extends ShadowWebView {
    final List<String> calls = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        // Recorded before delegating, so the shadow's own last-call tracking keeps working.
        calls.add(script);
        super.evaluateJavascript(script, callback);
    }

    static List<String> of(MainActivity activity) {
        return ((PageCalls) Shadow.extract(activity.webView)).calls;
    }

    /** The argument of the page function's last call, or null. */
    static String last(MainActivity activity, String function) {
        String argument = null;
        for (String call : of(activity)) {
            if (call.startsWith(function + "(")) {
                // Strips the function name with its opening parenthesis and the closing ");", so
                // setApps([]); gives []. A later match overwrites an earlier one, which leaves the
                // last.
                argument = call.substring(function.length() + 1, call.length() - 2);
            }
        }
        return argument;
    }
}
