// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.sys;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;

/**
 * A link, held by its target component as a dynamic property: an event fired by the source topic
 * invokes the target action; a change of the source property is copied to the target property.
 */
public final class BLink extends BSimple
{
  private static final Logger log = Logger.getLogger("baja.link");

  private final BOrd sourceOrd;
  private final String sourceSlot;
  private final String targetSlot;
  private final boolean enabled;
  private volatile BComponent target;

  public BLink(BOrd sourceOrd, String sourceSlot, String targetSlot, boolean enabled)
  {
    this.sourceOrd = sourceOrd;
    this.sourceSlot = sourceSlot;
    this.targetSlot = targetSlot;
    this.enabled = enabled;
  }

  String getSourceSlotName() { return sourceSlot; }

  String getTargetSlotName() { return targetSlot; }

  public BComponent getSourceComponent() { return sourceOrd.resolve().getComponent(); }

  public BComponent getTargetComponent() { return target; }

  public Slot getSourceSlot() { return getSourceComponent().getSlot(sourceSlot); }

  public Slot getTargetSlot() { return target.getSlot(targetSlot); }

  /**
   * Joins the source to this link's target once both stand in the running station. As in the
   * host, a property link added to the running station copies the source value at once.
   */
  void activate(BComponent linkTarget, boolean copyValue)
  {
    target = linkTarget;
    try
    {
      BComponent source = getSourceComponent();
      source.addKnob(this);
      Slot from = source.getSlot(sourceSlot);
      Slot to = target.getSlot(targetSlot);
      if (copyValue && from != null && from.isProperty() && to != null && to.isProperty())
      {
        deliver(source, source.get(from.asProperty()));
      }
    }
    catch (RuntimeException e)
    {
      log.warning("Link source not found: " + sourceOrd);
    }
  }

  void deliver(BComponent source, BValue value)
  {
    BComponent to = target;
    if (!enabled || to == null || !to.isRunning() || to.getSlot(targetSlot) == null)
    {
      return;
    }
    Slot slot = to.getSlot(targetSlot);
    try
    {
      if (slot.isAction())
      {
        to.invoke(slot.asAction(), slot.asAction().parameterDefault == null ? null : value, null);
      }
      else if (slot.isProperty() && value != null)
      {
        to.set(slot.asProperty(), value.newCopy(), null);
      }
    }
    catch (RuntimeException e)
    {
      log.log(Level.WARNING, "Link " + sourceSlot + " -> " + targetSlot + " failed", e);
    }
  }
}
