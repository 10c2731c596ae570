package com.obvivia.ossEasyAPI.tools.json.jsonDecode;

import javax.baja.control.BBooleanPoint;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(
    name = "input",
    type = "boolean",
    defaultValue = "false",
    flags = Flags.READONLY | Flags.HIDDEN
  ),
  @NiagaraProperty(
    name = "decodeStatus",
    type = "BStatus",
    defaultValue = "BStatus.ok",
    flags = Flags.READONLY | Flags.HIDDEN
  ),
  @NiagaraProperty(
    name = "lastUpdate",
    type = "BAbsTime",
    defaultValue = "BAbsTime.NULL",
    flags = Flags.READONLY,
    facets = @Facet(
      name = "BFacets.SHOW_SECONDS",
      value = "BBoolean.make(true)"
    )
  )
})


/**
 * The JSON decode component is used as a temporary storage object
 * for a point or proxy point. Create proxy points on this component to link
 * to proxy component in your driver.
 */
public final class BDecodeBoolean
  extends BBooleanPoint
{
 //region Type
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDecodeBoolean.class);
  //endregion

  //region Properties
  /**
   * Input to {@link BDecodeBoolean} point
   */
  public static final Property input = newProperty(Flags.READONLY | Flags.HIDDEN, false,null);
  /**
   * Get the input property.
   *
   * @see BDecodeBoolean#input
   */
  public boolean getInput() { return getBoolean(input); }
  /**
   * Set the input property.
   *
   * @see BDecodeBoolean#input
   */
  public void setInput(boolean v)
  {
    setBoolean(input, v, null);
  }

  public static final Property decodeStatus = newProperty(Flags.READONLY | Flags.HIDDEN, BStatus.ok,null);
  /**
   * Get the decodeStatus property.
   * @see BDecodeBoolean#decodeStatus
   */
  public BStatus getDecodeStatus() { return (BStatus)get(decodeStatus); }
  /**
   * Set the decodeStatus property.
   * @see BDecodeBoolean#decodeStatus
   */
  public void setDecodeStatus(BStatus v) { set(decodeStatus, v, null); }

  public static final Property lastUpdate = newProperty(Flags.READONLY, BAbsTime.NULL,  BFacets.make("showSeconds", BBoolean.make(true)));
  /**
   * Get the lastUpdate property.
   * @see BDecodeBoolean#lastUpdate
   */
  public BAbsTime getLastUpdate() { return (BAbsTime)get(lastUpdate); }
  /**
   * Set the lastUpdate property.
   * @see BDecodeBoolean#lastUpdate
   */
  public void setLastUpdate(BAbsTime v) { set(lastUpdate, v, null); }

  //endregion

  /**
   *
   * Initializes the defaults of this object.
   */
  public BDecodeBoolean() {}

  /**
   * Initializes the object with a value.
   */
  public BDecodeBoolean(boolean newValue) {
    // Also stamps lastUpdate with the construction time, sets status to ok, and calls execute
    // before the point is placed anywhere.
    this.assignValue(newValue);
  }

  /**
   * Hides the proxy extension once started.
   */
  @Override
  public void started()
  {
    // Runs on every start, so the extension is hidden again even if its flags were edited while
    // stopped.
    setFlags(proxyExt, Flags.HIDDEN);
  }

  /**
   * Callback that updates output value
   * @param outStatusValue
   * @param cxt
   */
  public void onExecute(BStatusValue outStatusValue, Context cxt) {
    // A boolean point's output is a BStatusBoolean, so the cast holds for the value execute passes
    // here.
    BStatusBoolean outValue = (BStatusBoolean) outStatusValue;
    outValue.setValue(this.getInput());
    // The decode status, not the input, decides the output status; a fault set through
    // updateStatus shows on the point while the last input value is kept.
    outStatusValue.setStatus(this.getDecodeStatus());
  }

/**
 * Assign a new value to the decode point.
 * This will update the input property and execute
 * to update proxy point values
 * @param newValue
 */
public void assignValue(boolean newValue)
  {
    // Input and status are set before execute so onExecute reads the new values; every assignment
    // resets the status to ok, clearing an earlier fault.
    this.setInput(newValue);
    this.setDecodeStatus(BStatus.ok);
    this.setLastUpdate(BAbsTime.now());
    this.execute();
  }

  /**
   * Update the status.
   * This will update the decode status and execute to update proxy point values
   * @param newStatus
   */
  public void updateStatus(BStatus newStatus)
  {
    // Input and lastUpdate stay as they were, so the output keeps its last value under the new
    // status.
    this.setDecodeStatus(newStatus);
    this.execute();
  }
}
