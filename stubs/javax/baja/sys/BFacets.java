// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.sys;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.data.BIDataValue;

/** An immutable map of named values that describe a slot. */
public final class BFacets extends BSimple
{
  public static final String FIELD_WIDTH = "fieldWidth";
  public static final String MULTI_LINE = "multiLine";
  public static final String SHOW_SECONDS = "showSeconds";
  public static final String UNITS = "units";
  public static final String PRECISION = "precision";
  public static final String MIN = "min";
  public static final String FIELD_EDITOR = "fieldEditor";
  public static final BFacets NULL = new BFacets(Collections.emptyMap());
  public static final Type TYPE = Sys.loadType(BFacets.class);

  private final Map<String, BObject> map;

  private BFacets(Map<String, BObject> map) { this.map = Collections.unmodifiableMap(map); }

  public static BFacets make(String name, BObject value)
  {
    Map<String, BObject> map = new LinkedHashMap<>();
    map.put(name, value);
    return new BFacets(map);
  }

  public static BFacets make(String name, int value) { return make(name, BInteger.make(value)); }

  public static BFacets make(BFacets a, BFacets b)
  {
    Map<String, BObject> map = new LinkedHashMap<>(a.map);
    map.putAll(b.map);
    return new BFacets(map);
  }

  public static BFacets make(Map<String, ? extends BIDataValue> values)
  {
    Map<String, BObject> map = new LinkedHashMap<>();
    values.forEach((name, value) -> map.put(name, (BObject)value));
    return new BFacets(map);
  }

  public static BFacets makeNumeric(int precision) { return make(PRECISION, precision); }

  public BObject get(String name) { return map.get(name); }

  public String[] list() { return map.keySet().toArray(new String[0]); }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public boolean equals(Object o) { return o instanceof BFacets && ((BFacets)o).map.equals(map); }

  @Override
  public int hashCode() { return map.hashCode(); }

  @Override
  public String toString() { return map.toString(); }
}
