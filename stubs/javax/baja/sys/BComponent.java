// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.sys;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;

/**
 * A complex with a life cycle in the station: started parent first when the station starts or
 * when it is added to a running parent, stopped when removed. Actions run its do methods; topics
 * and properties reach other components over the links that those components hold.
 */
public class BComponent extends BComplex
{
  private static final AtomicInteger HANDLES = new AtomicInteger();
  private static final Logger log = Logger.getLogger("baja.component");

  private final int handle = HANDLES.incrementAndGet();
  private volatile boolean running;
  private final List<BLink> knobs = new CopyOnWriteArrayList<>();

  public static final Type TYPE = Sys.loadType(BComponent.class);

  @Override
  public Type getType() { return TYPE; }

  public BOrd getHandleOrd() { return BOrd.make("station:|h:" + Integer.toHexString(handle)); }

  // --- life cycle --- //

  public void started() throws Exception { }

  public void atSteadyState() throws Exception { }

  public void stopped() throws Exception { }

  public void changed(Property property, Context context) { }

  public final boolean isRunning() { return running; }

  void start()
  {
    running = true;
    try
    {
      started();
    }
    catch (Throwable e)
    {
      running = false;
      log.log(Level.SEVERE, "Cannot start " + getSlotPath() + ": " + e);
      return;
    }
    for (Property property : getPropertiesArray())
    {
      BValue value = get(property);
      if (value instanceof BComponent)
      {
        ((BComponent)value).start();
      }
      else if (value instanceof BLink)
      {
        ((BLink)value).activate(this, false);
      }
    }
  }

  void steadyState()
  {
    if (!running)
    {
      return;
    }
    try
    {
      atSteadyState();
    }
    catch (Throwable e)
    {
      log.log(Level.SEVERE, "atSteadyState of " + getSlotPath() + ": " + e);
    }
    for (BComponent child : getChildren(BComponent.class))
    {
      child.steadyState();
    }
  }

  void stop()
  {
    for (BComponent child : getChildren(BComponent.class))
    {
      child.stop();
    }
    if (running)
    {
      running = false;
      try
      {
        stopped();
      }
      catch (Throwable e)
      {
        log.log(Level.SEVERE, "Cannot stop " + getSlotPath() + ": " + e);
      }
    }
  }

  @Override
  void changedValue(Property property, Context cx)
  {
    // Unlike the host framework, where changed() is called on a component whether or not it is
    // running, this stub calls changed() and passes the new value along links only while the
    // component is running.
    if (!running)
    {
      return;
    }
    changed(property, cx);
    propagate(property, get(property));
  }

  @Override
  void addedValue(Property property, Context cx)
  {
    BValue value = get(property);
    if (running && value instanceof BComponent)
    {
      ((BComponent)value).start();
    }
    else if (running && value instanceof BLink)
    {
      ((BLink)value).activate(this, true);
    }
  }

  @Override
  void removedValue(Property property, BValue oldValue, Context cx)
  {
    removeKnobs(property.getName());
    if (oldValue instanceof BComponent)
    {
      ((BComponent)oldValue).stop();
      ((BComponent)oldValue).removeKnobs(null);
    }
  }

  /**
   * As in the host, a removed property takes with it the links whose source it is; a removed
   * component (source slot null) those whose source it or a child is.
   */
  void removeKnobs(String sourceSlot)
  {
    for (BLink link : knobs)
    {
      if (sourceSlot != null && !link.getSourceSlotName().equals(sourceSlot))
      {
        continue;
      }
      knobs.remove(link);
      BComponent target = link.getTargetComponent();
      for (Property property : target == null ? new Property[0] : target.getDynamicPropertiesArray())
      {
        if (target.get(property) == link)
        {
          target.remove(property);
        }
      }
    }
    if (sourceSlot == null)
    {
      for (BComponent child : getChildren(BComponent.class))
      {
        child.removeKnobs(null);
      }
    }
  }

  // --- actions and topics --- //

  public BValue invoke(Action action, BValue argument, Context cx)
  {
    Method method = findDoMethod(action.getName());
    try
    {
      Object result;
      if (method.getParameterCount() == 0)
      {
        result = method.invoke(this);
      }
      else
      {
        result = method.invoke(this, argument != null ? argument : action.parameterDefault.newCopy());
      }
      return result instanceof BValue ? (BValue)result : null;
    }
    catch (InvocationTargetException e)
    {
      if (e.getCause() instanceof RuntimeException)
      {
        throw (RuntimeException)e.getCause();
      }
      throw new BajaRuntimeException("Action " + action.getName() + " failed", e.getCause());
    }
    catch (IllegalAccessException e)
    {
      throw new BajaRuntimeException("Action " + action.getName() + " failed", e);
    }
  }

  private Method findDoMethod(String actionName)
  {
    String methodName = "do" + Character.toUpperCase(actionName.charAt(0)) + actionName.substring(1);
    for (Method method : getClass().getMethods())
    {
      if (method.getName().equals(methodName) && method.getParameterCount() <= 1)
      {
        return method;
      }
    }
    throw new BajaRuntimeException("No method " + methodName + " on " + getType());
  }

  public void fire(Topic topic, BValue event, Context cx) { propagate(topic, event); }

  // --- links --- //

  /** The links held by this component (as the target) that end at the given slot. */
  public BLink[] getLinks(Slot slot)
  {
    List<BLink> list = new ArrayList<>();
    for (BLink link : getChildren(BLink.class))
    {
      if (link.getTargetSlotName().equals(slot.getName()))
      {
        list.add(link);
      }
    }
    return list.toArray(new BLink[0]);
  }

  void addKnob(BLink link) { knobs.add(link); }

  private void propagate(Slot source, BValue value)
  {
    for (BLink link : knobs)
    {
      if (link.getSourceSlotName().equals(source.getName()))
      {
        link.deliver(this, value);
      }
    }
  }
}
