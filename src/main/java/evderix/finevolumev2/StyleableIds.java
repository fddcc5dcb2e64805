/*
 * Groups of attribute resource ids. progressBarAttrs, seekBarAttrs and themeAttrs list framework
 * attributes, while the other three arrays hold raw numeric ids.
 */
package evderix.finevolumev2;

public final class StyleableIds
{
  public static final int[] attrsSet0 = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981 };
  /**
   * Array order sets each attribute's index in a TypedArray, so reordering changes which index
   * reads which value.
   */
  public static final int[] progressBarAttrs = { android.R.attr.maxWidth, android.R.attr.maxHeight, android.R.attr.max, android.R.attr.progress, android.R.attr.secondaryProgress, android.R.attr.progressDrawable, android.R.attr.minWidth, android.R.attr.minHeight };
  public static final int[] seekBarAttrs = { android.R.attr.thumb, android.R.attr.thumbOffset };
  public static final int[] themeAttrs = { android.R.attr.disabledAlpha };
  public static final int[] attrsSet4 = { 2130771982 };
  public static final int[] attrsSet5 = { 2130771983, 2130771984 };
}
