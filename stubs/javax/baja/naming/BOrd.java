// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.naming;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BStation;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * An object name. station:|slot:/a/b, slot:/a/b and station:|h:x (a component's handle) resolve
 * in the running station; file ords are read as text by their users.
 */
public final class BOrd extends BSimple
{
  public static final BOrd NULL = new BOrd("null");
  public static final Type TYPE = Sys.loadType(BOrd.class);

  private final String ord;

  private BOrd(String ord) { this.ord = ord; }

  public static BOrd make(String ord) { return ord == null || ord.isEmpty() || ord.equals("null") ? NULL : new BOrd(ord.trim()); }

  public boolean isNull() { return this == NULL; }

  public String encodeToString() { return ord; }

  public BObject get() { return resolve().get(); }

  public OrdTarget resolve()
  {
    BStation station = Sys.getStation();
    String path = ord.startsWith("station:|") ? ord.substring("station:|".length()) : ord;
    if (station == null)
    {
      throw new UnresolvedException("No station is running: " + ord);
    }
    if (path.startsWith("h:"))
    {
      BComponent found = findHandle(station, path);
      if (found == null)
      {
        throw new UnresolvedException(ord);
      }
      return new OrdTarget(found, found.getParent());
    }
    // This stub resolves only slot: paths and h: handles and throws for anything else. The real
    // BOrd also resolves other schemes, such as file ords.
    if (!path.startsWith("slot:"))
    {
      throw new UnresolvedException("Cannot resolve " + ord);
    }
    BValue current = station;
    BComplex owner = null;
    for (String name : path.substring("slot:".length()).split("/"))
    {
      if (name.isEmpty())
      {
        continue;
      }
      BValue next = current instanceof BComplex ? ((BComplex)current).get(name) : null;
      if (next == null)
      {
        throw new UnresolvedException(ord);
      }
      owner = (BComplex)current;
      current = next;
    }
    return new OrdTarget(current, owner);
  }

  private static BComponent findHandle(BComponent component, String handleOrd)
  {
    if (component.getHandleOrd().encodeToString().endsWith("|" + handleOrd))
    {
      return component;
    }
    for (BComponent child : component.getChildren(BComponent.class))
    {
      BComponent found = findHandle(child, handleOrd);
      if (found != null)
      {
        return found;
      }
    }
    return null;
  }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public boolean equals(Object o) { return o instanceof BOrd && ((BOrd)o).ord.equals(ord); }

  @Override
  public int hashCode() { return ord.hashCode(); }

  @Override
  public String toString() { return ord; }
}
