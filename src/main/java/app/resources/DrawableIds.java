/*
 * Four drawable icon ids held as compile-time integer constants.
 */
package app.resources;

public abstract class DrawableIds {
  public static final int icon1 = 0x7f020024;
  public static final int icon2 = 0x7f020025;
  public static final int icon3 = 0x7f020026;
  public static final int icon4 = 0x7f020027;
}
