/*
 * Three fixed resource ids held as compile-time integer constants.
 */
package app.resources;

public abstract class ResourceIds {
  public static final int layoutItem = 0x7f0c0002;
  public static final int stringItem = 0x7f0c002b;
  public static final int labelItem = 0x7f0c0037;
}
