package com.obvivia.ossEasyAPI.tools.json.jsonDecode;

import javax.baja.control.BStringPoint;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusString;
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
    type = "String",
    defaultValue = "",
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


/******************************************************************
 * Decode string point.
 * Decode points are like temp objects to feed values into.
 ******************************************************************/
public final class BDecodeString
  extends BStringPoint
{
  //region Type
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDecodeString.class);
  //endregion

  //region Properties
  /**
   * Input to {@link BDecodeString} point
   */
  public static final Property input = newProperty(Flags.READONLY | Flags.HIDDEN, "",null);
  /**
   * Get the input property.
   * @see BDecodeString#input
   */
  public String getInput() { return getString(input); }
  /**
   * Set the input property.
   * @see BDecodeString#input
   */
  public void setInput(String v) { setString(input, v, null); }

  public static final Property decodeStatus = newProperty(Flags.READONLY | Flags.HIDDEN, BStatus.ok,null);
  /**
   * Get the decodeStatus property.
   * @see BDecodeString#decodeStatus
   */
  public BStatus getDecodeStatus() { return (BStatus)get(decodeStatus); }
  /**
   * Set the decodeStatus property.
   * @see BDecodeString#decodeStatus
   */
  public void setDecodeStatus(BStatus v) { set(decodeStatus, v, null); }

  public static final Property lastUpdate = newProperty(Flags.READONLY, BAbsTime.NULL,  BFacets.make("showSeconds", BBoolean.make(true)));
  /**
   * Get the lastUpdate property.
   * @see BDecodeString#lastUpdate
   */
  public BAbsTime getLastUpdate() { return (BAbsTime)get(lastUpdate); }
  /**
   * Set the lastUpdate property.
   * @see BDecodeString#lastUpdate
   */
  public void setLastUpdate(BAbsTime v) { set(lastUpdate, v, null); }
  //endregion

  //region Constructors
  /**
   * Initializes the defaults of this object.
   */
  public BDecodeString() {}

  /**
   * Initializes the object with a value.
   */
  public BDecodeString(String newValue) {
    // Takes the same path as a runtime assignment: status ok, lastUpdate set to now, then execute.
    assignValue(newValue);
  }

  /**
   * Hides the proxy extension once started.
   */
  @Override
  public void started()
  {
    // Applied on each start, so the extension is hidden again even if its flags were edited while
    // stopped.
    setFlags(proxyExt, Flags.HIDDEN);
  }
//endregion

  //region Callbacks
  /**
   * Callback that updates output value
   * @param outStatusValue
   * @param cxt
   */
  public void onExecute(BStatusValue outStatusValue, Context cxt) {
    ((BStatusString)outStatusValue).setValue(this.getInput());
    // The output carries the decode status, so a fault from updateStatus appears on the point and
    // anything linked to it while the last string is kept.
    outStatusValue.setStatus(this.getDecodeStatus());
  }
//endregion

  //region Methods
  /**
   * Assign new value to the decode point
   * @param newValue
   */
  public void assignValue(String newValue)
  {
    // Set before execute so onExecute copies the new string; an empty string is passed through as
    // is. Each assignment resets the status to ok.
    setInput(newValue);
    setDecodeStatus(BStatus.ok);
    // Only assignments move lastUpdate; status-only updates do not.
    setLastUpdate(BAbsTime.now());
    this.execute();
  }

  /**
   * Update the status
   * @param newStatus
   */
  public void updateStatus(BStatus newStatus)
  {
    // The string and lastUpdate stay unchanged.
    setDecodeStatus(newStatus);
    this.execute();
  }
//endregion
}
