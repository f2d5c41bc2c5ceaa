/*
 * Copies view ids from the generated R.id class into static fields, so other code can reach the
 * main and partial layouts, buttons, text view, ad view, web view and scroll view through this
 * class.
 */
package pt.ixnorel.freeformdesktop;

/** id */
public abstract class ViewIds {
    public static int mainLayout = R.id.mainLayout;
    public static int partialLayout = R.id.partialLayout;

    public static int purchasesBtn = R.id.purchasesBtn;
    public static int reportBugsSuggestionsBtn = R.id.reportBugsSuggestionsBtn;
    public static int aboutBtn = R.id.aboutBtn;
    public static int infoTextView = R.id.infoTextView;
    public static int adView = R.id.adView;
    public static int webview = R.id.webview;
    public static int scrollView1 = R.id.scrollView1;
}
