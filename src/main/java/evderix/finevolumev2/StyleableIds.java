package evderix.finevolumev2;

/**
 * Attribute id arrays; each array's order fixes the index used to read its values.
 */
public final class StyleableIds
{
  public static final int[] attrsSet0 = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981 };
  public static final int[] attrsSet1 = { 16843039, 16843040, 16843062, 16843063, 16843064, 16843068, 16843071, 16843072 };
  public static final int[] attrsSet2 = { 16843074, 16843075 };
  public static final int[] attrsSet3 = { 16842803 };
  public static final int[] attrsSet4 = { 2130771982 };
  public static final int[] attrsSet5 = { 2130771983, 2130771984 };
}
