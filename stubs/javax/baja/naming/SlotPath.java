// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.naming;

/** A path of slot names; also the escaping that makes any text a valid slot name. */
public final class SlotPath
{
  private final String body;

  public SlotPath(String body) { this.body = body; }

  public String getBody() { return body; }

  @Override
  public String toString() { return "slot:" + body; }

  /** A name is letters, digits, underscores and $xx escapes, not starting with a digit. */
  public static boolean isValidName(String name)
  {
    if (name == null || name.isEmpty() || Character.isDigit(name.charAt(0)))
    {
      return false;
    }
    for (int i = 0; i < name.length(); i++)
    {
      char c = name.charAt(i);
      if (!(isPlain(c) || c == '$'))
      {
        return false;
      }
    }
    return true;
  }

  private static boolean isPlain(char c)
  {
    return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_';
  }

  /** Every character that may not stand in a name becomes $xx (or $uxxxx), a leading digit too. */
  public static String escape(String text)
  {
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (isPlain(c) && !(i == 0 && Character.isDigit(c)))
      {
        out.append(c);
      }
      else if (c < 0x100)
      {
        out.append('$').append(String.format("%02x", (int)c));
      }
      else
      {
        out.append("$u").append(String.format("%04x", (int)c));
      }
    }
    return out.toString();
  }

  public static String unescape(String name)
  {
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < name.length(); i++)
    {
      char c = name.charAt(i);
      if (c == '$' && i + 6 <= name.length() && name.charAt(i + 1) == 'u')
      {
        out.append((char)Integer.parseInt(name.substring(i + 2, i + 6), 16));
        i += 5;
      }
      else if (c == '$' && i + 3 <= name.length())
      {
        out.append((char)Integer.parseInt(name.substring(i + 1, i + 3), 16));
        i += 2;
      }
      else
      {
        out.append(c);
      }
    }
    return out.toString();
  }
}
