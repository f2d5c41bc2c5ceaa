/*
 * Abstract and empty: it declares no state and no behaviour.
 */
package pt.ixnorel.freeformdesktop;

public abstract class PlaceholderK {}
