/*
 * Exposes the launcher icon resource id that drawableToBitmap falls back on.
 */
package pt.ixnorel.freeformdesktop;

/** drawable */
public abstract class DrawableIds {
    public static int ic_launcher = R.drawable.ic_launcher;
}
