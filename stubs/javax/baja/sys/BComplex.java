// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.sys;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;

/**
 * A value made of slots. The frozen slots are the static Property, Action and Topic fields of the
 * class and its superclasses, named after those fields; each instance holds its own values, and
 * may add dynamic properties of its own.
 */
public abstract class BComplex extends BValue
{
  private static final Map<Class<?>, List<Slot>> FROZEN = new ConcurrentHashMap<>();

  private List<Slot> slots;
  private final Map<Slot, BValue> values = new ConcurrentHashMap<>();
  private final Map<Slot, Integer> flags = new ConcurrentHashMap<>();
  private final Map<Slot, BFacets> facets = new ConcurrentHashMap<>();
  private volatile BComplex parent;
  private volatile Property propertyInParent;

  // --- slot definitions --- //

  protected static Property newProperty(int flags, BValue def, BFacets facets) { return new Property(null, flags, def, facets, false); }

  protected static Property newProperty(int flags, boolean def, BFacets facets) { return newProperty(flags, BBoolean.make(def), facets); }

  protected static Property newProperty(int flags, int def, BFacets facets) { return newProperty(flags, BInteger.make(def), facets); }

  protected static Property newProperty(int flags, long def, BFacets facets) { return newProperty(flags, BLong.make(def), facets); }

  protected static Property newProperty(int flags, double def, BFacets facets) { return newProperty(flags, BDouble.make(def), facets); }

  protected static Property newProperty(int flags, String def, BFacets facets) { return newProperty(flags, BString.make(def), facets); }

  protected static Action newAction(int flags, BValue parameterDefault, BFacets facets) { return new Action(flags, parameterDefault, facets); }

  protected static Action newAction(int flags, BFacets facets) { return new Action(flags, null, facets); }

  protected static Topic newTopic(int flags, BFacets facets) { return new Topic(flags, facets); }

  private static List<Slot> frozenSlots(Class<?> type)
  {
    List<Slot> known = FROZEN.get(type);
    if (known != null)
    {
      return known;
    }
    List<Slot> list = new ArrayList<>();
    if (BComplex.class.isAssignableFrom(type.getSuperclass()))
    {
      list.addAll(frozenSlots(type.getSuperclass()));
    }
    for (Field field : type.getDeclaredFields())
    {
      if (Modifier.isStatic(field.getModifiers()) && Slot.class.isAssignableFrom(field.getType()))
      {
        try
        {
          field.setAccessible(true);
          Slot slot = (Slot)field.get(null);
          if (slot != null && (slot.name == null || slot.name.equals(field.getName())))
          {
            slot.name = field.getName();
            list.add(slot);
          }
        }
        catch (IllegalAccessException e)
        {
          throw new BajaRuntimeException("Cannot read slot " + field, e);
        }
      }
    }
    FROZEN.put(type, list);
    return list;
  }

  private synchronized List<Slot> slots()
  {
    if (slots == null)
    {
      slots = new CopyOnWriteArrayList<>(frozenSlots(getClass()));
      for (Slot slot : slots)
      {
        if (slot.isProperty())
        {
          BValue value = slot.asProperty().defaultValue.newCopy();
          values.put(slot, value);
          adopt(value, slot.asProperty());
        }
      }
    }
    return slots;
  }

  private void adopt(BValue value, Property property)
  {
    if (value instanceof BComplex)
    {
      ((BComplex)value).parent = this;
      ((BComplex)value).propertyInParent = property;
    }
  }

  @Override
  public BValue newCopy()
  {
    BComplex copy = (BComplex)getType().getInstance();
    // Only property values reach the copy here, so flags and facets set on this instance's frozen
    // slots through setFlags and setFacets are dropped. Dynamic properties keep theirs through
    // add. The host copy keeps overrides on frozen slots too.
    for (Slot slot : slots())
    {
      if (slot.isProperty() && slot.isFrozen())
      {
        copy.slots();
        BValue value = get(slot.asProperty()).newCopy();
        copy.values.put(slot, value);
        copy.adopt(value, slot.asProperty());
      }
      else if (slot.isProperty())
      {
        copy.add(slot.name, get(slot.asProperty()).newCopy(), getFlags(slot), getFacets(slot), null);
      }
    }
    return copy;
  }

  // --- tree --- //

  public BComplex getParent() { return parent; }

  public String getName() { return propertyInParent == null ? null : propertyInParent.name; }

  public String getDisplayName(Context cx) { return getName() == null ? "" : SlotPath.unescape(getName()); }

  /**
   * This stub only unescapes the slot name. The host first looks for a display name in the module
   * lexicon, so lexicon display names never appear here.
   */
  public String getDisplayName(Slot slot, Context cx) { return SlotPath.unescape(slot.getName()); }

  /**
   * Here any complex without a parent counts as the root "/". In the host, a complex that is not
   * mounted in a component space has no slot path and gives null.
   */
  public SlotPath getSlotPath()
  {
    if (parent == null)
    {
      return new SlotPath("/");
    }
    String parentPath = parent.getSlotPath().getBody();
    return new SlotPath((parentPath.endsWith("/") ? parentPath : parentPath + "/") + getName());
  }

  public BOrd getNavOrd() { return BOrd.make("station:|slot:" + getSlotPath().getBody()); }

  // --- slots --- //

  public Slot getSlot(String name)
  {
    for (Slot slot : slots())
    {
      if (slot.name.equals(name))
      {
        return slot;
      }
    }
    return null;
  }

  public Property getProperty(String name)
  {
    Slot slot = getSlot(name);
    return slot != null && slot.isProperty() ? slot.asProperty() : null;
  }

  public Slot[] getSlotsArray() { return slots().toArray(new Slot[0]); }

  public Property[] getPropertiesArray() { return properties(false); }

  public Property[] getDynamicPropertiesArray() { return properties(true); }

  private Property[] properties(boolean dynamicOnly)
  {
    List<Property> list = new ArrayList<>();
    for (Slot slot : slots())
    {
      if (slot.isProperty() && (!dynamicOnly || slot.dynamic))
      {
        list.add(slot.asProperty());
      }
    }
    return list.toArray(new Property[0]);
  }

  @SuppressWarnings("unchecked")
  public <T> T[] getChildren(Class<T> type)
  {
    List<T> list = new ArrayList<>();
    for (Property property : getPropertiesArray())
    {
      BValue value = get(property);
      if (type.isInstance(value))
      {
        list.add((T)value);
      }
    }
    return list.toArray((T[])Array.newInstance(type, list.size()));
  }

  public int getFlags(Slot slot)
  {
    slots();
    return flags.getOrDefault(slot, slot.flags);
  }

  /**
   * This stub only stores the override, with no callback or event. In the host, a component learns
   * of changed flags and facets through its flagsChanged and facetsChanged callbacks.
   */
  public void setFlags(Slot slot, int newFlags)
  {
    checkOwn(slot);
    flags.put(slot, newFlags);
  }

  public BFacets getFacets(Slot slot)
  {
    slots();
    return facets.getOrDefault(slot, slot.facets);
  }

  public void setFacets(Slot slot, BFacets newFacets)
  {
    checkOwn(slot);
    facets.put(slot, newFacets == null ? BFacets.NULL : newFacets);
  }

  private void checkOwn(Slot slot)
  {
    if (!slots().contains(slot))
    {
      throw new BajaRuntimeException("Slot '" + slot + "' is not a slot of " + getName());
    }
  }

  // --- values --- //

  public BValue get(Property property)
  {
    slots();
    return values.get(property);
  }

  public BValue get(String name)
  {
    Property property = getProperty(name);
    return property == null ? null : get(property);
  }

  public void set(Property property, BValue value) { set(property, value, null); }

  public void set(String name, BValue value) { set(requireProperty(name), value, null); }

  public void set(Property property, BValue value, Context cx)
  {
    // Unlike add, set here accepts a complex that already has a parent and simply re-parents it
    // through adopt. The host rejects an already parented value in set as well.
    checkOwn(property);
    BValue old = values.get(property);
    if (property.isFrozen() && !property.defaultValue.getClass().isInstance(value)
        && !(property.defaultValue instanceof BEnum && value instanceof BEnum))
    {
      throw new BajaRuntimeException("Cannot set " + property.name + " (" + property.getType() + ") to " + value.getType());
    }
    if (value instanceof BSimple && value.equals(old))
    {
      return;
    }
    if (old instanceof BComplex)
    {
      ((BComplex)old).parent = null;
    }
    values.put(property, value);
    adopt(value, property);
    changedValue(property, cx);
  }

  private Property requireProperty(String name)
  {
    Property property = getProperty(name);
    if (property == null)
    {
      throw new BajaRuntimeException("No property '" + name + "'");
    }
    return property;
  }

  /** Called after a property's value has changed. */
  void changedValue(Property property, Context cx) { }

  public boolean getBoolean(Property p) { return ((BBoolean)typed(p, BBoolean.class)).getBoolean(); }

  public int getInt(Property p) { return ((BInteger)typed(p, BInteger.class)).getInt(); }

  public long getLong(Property p) { return ((BLong)typed(p, BLong.class)).getLong(); }

  public double getDouble(Property p) { return ((BDouble)typed(p, BDouble.class)).getDouble(); }

  public String getString(Property p) { return ((BString)typed(p, BString.class)).getString(); }

  public void setBoolean(Property p, boolean v, Context cx) { typed(p, BBoolean.class); set(p, BBoolean.make(v), cx); }

  public void setInt(Property p, int v, Context cx) { typed(p, BInteger.class); set(p, BInteger.make(v), cx); }

  public void setLong(Property p, long v, Context cx) { typed(p, BLong.class); set(p, BLong.make(v), cx); }

  public void setDouble(Property p, double v, Context cx) { typed(p, BDouble.class); set(p, BDouble.make(v), cx); }

  public void setString(Property p, String v, Context cx) { typed(p, BString.class); set(p, BString.make(v), cx); }

  private BValue typed(Property p, Class<? extends BValue> type)
  {
    BValue value = get(p);
    if (!type.isInstance(value))
    {
      throw new BajaRuntimeException("Property '" + p.name + "' holds a " + (value == null ? "nothing" : value.getType()) + ", not a " + type.getSimpleName());
    }
    return value;
  }

  // --- dynamic slots --- //

  public Property add(String name, BValue value) { return add(name, value, 0, null, null); }

  public Property add(String name, BValue value, int slotFlags) { return add(name, value, slotFlags, null, null); }

  public Property add(String name, BValue value, int slotFlags, BFacets slotFacets, Context cx)
  {
    if (name == null)
    {
      int index = 1;
      while (getSlot(value.getType().getTypeClass().getSimpleName().replaceFirst("^B", "") + index) != null)
      {
        index++;
      }
      name = value.getType().getTypeClass().getSimpleName().replaceFirst("^B", "") + index;
    }
    if (!SlotPath.isValidName(name))
    {
      throw new BajaRuntimeException("Invalid slot name '" + name + "'");
    }
    if (value instanceof BComplex && ((BComplex)value).parent != null)
    {
      throw new BajaRuntimeException("'" + name + "' is already parented");
    }
    Property property;
    synchronized (this)
    {
      if (getSlot(name) != null)
      {
        throw new BajaRuntimeException("Duplicate slot name '" + name + "'");
      }
      property = new Property(name, slotFlags, value, slotFacets, true);
      values.put(property, value);
      slots().add(property);
    }
    adopt(value, property);
    addedValue(property, cx);
    return property;
  }

  /** Called after a dynamic property has been added. */
  void addedValue(Property property, Context cx) { }

  /** Called after a dynamic property has been removed. */
  void removedValue(Property property, BValue oldValue, Context cx) { }

  public void remove(Property property) { remove(property, null); }

  public void remove(String name) { remove(requireProperty(name), null); }

  public void remove(Property property, Context cx)
  {
    if (!property.dynamic)
    {
      throw new BajaRuntimeException("Cannot remove frozen slot '" + property.name + "'");
    }
    if (!slots().remove(property))
    {
      throw new BajaRuntimeException("No property '" + property.name + "'");
    }
    BValue old = values.remove(property);
    flags.remove(property);
    facets.remove(property);
    removedValue(property, old, cx);
    if (old instanceof BComplex)
    {
      ((BComplex)old).parent = null;
    }
  }

  public void removeAll()
  {
    for (Property property : getDynamicPropertiesArray())
    {
      remove(property);
    }
  }

  /** Puts the dynamic properties in the given order, after the frozen slots. */
  public void reorder(Property[] order)
  {
    List<Slot> list = slots();
    synchronized (this)
    {
      List<Slot> dynamic = new ArrayList<>();
      for (Property property : order)
      {
        if (property.dynamic && list.contains(property))
        {
          dynamic.add(property);
        }
      }
      for (Slot slot : list)
      {
        if (slot.dynamic && !dynamic.contains(slot))
        {
          dynamic.add(slot);
        }
      }
      list.removeIf(slot -> slot.dynamic);
      list.addAll(dynamic);
    }
  }
}
