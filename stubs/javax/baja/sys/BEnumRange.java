// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The ordinals and tags an enum may take. */
public final class BEnumRange extends BSimple
{
  private static final Map<Class<?>, BEnumRange> FROZEN = new ConcurrentHashMap<>();

  private final Map<Integer, String> tags = new LinkedHashMap<>();
  private final Map<Integer, BFrozenEnum> instances = new LinkedHashMap<>();

  private BEnumRange() { }

  public static BEnumRange make(int[] ordinals, String[] tags)
  {
    BEnumRange range = new BEnumRange();
    for (int i = 0; i < ordinals.length; i++)
    {
      range.tags.put(ordinals[i], tags[i]);
    }
    return range;
  }

  static BEnumRange frozen(Class<?> enumClass)
  {
    return FROZEN.computeIfAbsent(enumClass, c ->
    {
      BEnumRange range = new BEnumRange();
      for (Field field : c.getDeclaredFields())
      {
        if (Modifier.isStatic(field.getModifiers()) && field.getType() == c)
        {
          try
          {
            BFrozenEnum value = (BFrozenEnum)field.get(null);
            if (value != null && !range.instances.containsKey(value.getOrdinal()))
            {
              range.tags.put(value.getOrdinal(), field.getName());
              range.instances.put(value.getOrdinal(), value);
            }
          }
          catch (IllegalAccessException e)
          {
            throw new BajaRuntimeException("Cannot read " + field, e);
          }
        }
      }
      return range;
    });
  }

  public String getTag(int ordinal) { return tags.containsKey(ordinal) ? tags.get(ordinal) : String.valueOf(ordinal); }

  public BEnum get(int ordinal, boolean unused)
  {
    if (!tags.containsKey(ordinal))
    {
      throw new BajaRuntimeException("Invalid ordinal " + ordinal);
    }
    return instances.isEmpty() ? BDynamicEnum.make(ordinal, this) : instances.get(ordinal);
  }

  public BEnum get(int ordinal) { return get(ordinal, true); }

  public BEnum get(String tag)
  {
    for (Map.Entry<Integer, String> entry : tags.entrySet())
    {
      if (entry.getValue().equals(tag))
      {
        return get(entry.getKey());
      }
    }
    throw new BajaRuntimeException("Invalid tag " + tag);
  }

  @Override
  public boolean equals(Object o) { return o instanceof BEnumRange && ((BEnumRange)o).tags.equals(tags); }

  @Override
  public int hashCode() { return tags.hashCode(); }
}
