// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.sys;

import javax.baja.data.BIDataValue;
import javax.baja.naming.SlotPath;

/** A value that is one of a range of ordinals, each with a tag. */
public abstract class BEnum extends BSimple implements BIDataValue
{
  public abstract int getOrdinal();

  public abstract BEnumRange getRange();

  public String getTag() { return getRange().getTag(getOrdinal()); }

  /** The tag made readable: unescaped, words split, the first letter capitalised. */
  public String getDisplayTag(Context cx)
  {
    String text = SlotPath.unescape(getTag()).replaceAll("([a-z])([A-Z])", "$1 $2");
    return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
  }

  @Override
  public String toString() { return getTag(); }
}
