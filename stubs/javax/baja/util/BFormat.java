// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.sys.BComplex;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Text with %script% parts filled from a component: a dotted path of slot names, where "parent"
 * steps to the parent and "displayName" gives the display name of the component reached.
 */
public final class BFormat extends BSimple
{
  public static final BFormat DEFAULT = new BFormat("");
  public static final Type TYPE = Sys.loadType(BFormat.class);
  private static final Pattern SCRIPT = Pattern.compile("%([^%]+)%");

  private final String pattern;

  private BFormat(String pattern) { this.pattern = pattern; }

  public static BFormat make(String pattern) { return new BFormat(pattern); }

  public String format(Object target)
  {
    Matcher matcher = SCRIPT.matcher(pattern);
    StringBuffer out = new StringBuffer();
    while (matcher.find())
    {
      matcher.appendReplacement(out, Matcher.quoteReplacement(resolve(target, matcher.group(1))));
    }
    matcher.appendTail(out);
    return out.toString();
  }

  private static String resolve(Object target, String script)
  {
    Object current = target;
    for (String name : script.split("\\."))
    {
      if (!(current instanceof BComplex))
      {
        return "%" + script + "%";
      }
      BComplex complex = (BComplex)current;
      if (name.equals("parent"))
      {
        current = complex.getParent();
      }
      else if (name.equals("displayName"))
      {
        current = complex.getDisplayName(null);
      }
      else
      {
        BValue value = complex.get(name);
        if (value == null)
        {
          return "%" + script + "%";
        }
        current = value;
      }
    }
    return String.valueOf(current);
  }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public boolean equals(Object o) { return o instanceof BFormat && ((BFormat)o).pattern.equals(pattern); }

  @Override
  public int hashCode() { return pattern.hashCode(); }

  @Override
  public String toString() { return pattern; }
}
