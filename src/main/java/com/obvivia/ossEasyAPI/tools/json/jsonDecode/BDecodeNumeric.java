package com.obvivia.ossEasyAPI.tools.json.jsonDecode;

import javax.baja.control.BNumericPoint;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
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
    type = "double",
    defaultValue = "0",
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
 * Decode numeric point.
 * Use this decode object to feed values from Json down to proxy points
 * in your driver.
 */
public final class BDecodeNumeric
  extends BNumericPoint
{
  //region Type
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDecodeNumeric.class);
  //endregion

  //region Properties
  /**
   * Input to {@link BDecodeNumeric} point
   */
  public static final Property input = newProperty(Flags.READONLY | Flags.HIDDEN, 0.0,null);
  /**
   * Get the input property.
   * @see BDecodeNumeric#input
   */
  public double getInput() { return getDouble(input); }
  /**
   * Set the input property.
   * @see BDecodeNumeric#input
   */
  public void setInput(double v) { setDouble(input, v, null); }

  public static final Property decodeStatus = newProperty(Flags.READONLY | Flags.HIDDEN, BStatus.ok,null);
  /**
   * Get the decodeStatus property.
   * @see BDecodeNumeric#decodeStatus
   */
  public BStatus getDecodeStatus() { return (BStatus)get(decodeStatus); }
  /**
   * Set the decodeStatus property.
   * @see BDecodeNumeric#decodeStatus
   */
  public void setDecodeStatus(BStatus v) { set(decodeStatus, v, null); }

  public static final Property lastUpdate = newProperty(Flags.READONLY, BAbsTime.NULL,  BFacets.make("showSeconds", BBoolean.make(true)));
  /**
   * Get the lastUpdate property.
   * @see BDecodeNumeric#lastUpdate
   */
  public BAbsTime getLastUpdate() { return (BAbsTime)get(lastUpdate); }
  /**
   * Set the lastUpdate property.
   * @see BDecodeNumeric#lastUpdate
   */
  public void setLastUpdate(BAbsTime v) { set(lastUpdate, v, null); }
  //endregion

  /**
   *
   * Initializes the defaults of this object.
   *
   */
  public BDecodeNumeric() {}

  /**
   * Initializes the object with a value.
   */
  public BDecodeNumeric(double newValue) {
    // Stamps lastUpdate with the construction time and resets the status to ok, as any assignment
    // does.
    this.assignValue(newValue);
  }

  /**
   * Hides the proxy extension once started.
   */
  @Override
  public void started()
  {
    // Reapplied on every start, so the extension stays hidden even if its flags were edited while
    // stopped.
    setFlags(proxyExt, Flags.HIDDEN);
  }

  /**
   * Callback that updates output value
   * @param outStatusValue
   * @param cxt
   */
  public void onExecute(BStatusValue outStatusValue, Context cxt) {
    // A numeric point's output is a BStatusNumeric, so this cast holds for the value execute
    // passes in.
    BStatusNumeric outValue = (BStatusNumeric) outStatusValue;
    // The input is copied as is; NaN or infinity reaches the output unchanged.
    outValue.setValue(this.getInput());
    outStatusValue.setStatus(this.getDecodeStatus());

  }

  /**
   * Assign new value to the decode point
   * @param newValue
   */
  public void assignValue(double newValue)
  {
    // These must precede execute, which reads input and decodeStatus; assigning always clears a
    // fault status back to ok.
    this.setInput(newValue);
    this.setDecodeStatus(BStatus.ok);
    this.setLastUpdate(BAbsTime.now());
    this.execute();
  }

  /**
   * Update the status
   * @param newStatus
   */
  public void updateStatus(BStatus newStatus)
  {
    // Leaves input and lastUpdate untouched; only the output status changes.
    this.setDecodeStatus(newStatus);
    this.execute();
  }
}
