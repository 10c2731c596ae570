package com.obvivia.ossEasyAPI.tools.json.jsonDecode;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.obvivia.ossEasyAPI.license.OssEasyApiLicense;
import com.obvivia.ossEasyAPI.log.OssEasyApiLog;
import com.obvivia.ossEasyAPI.thread.ApiThread;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraTopic;
import javax.baja.nre.annotations.NiagaraTopics;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;

/**
 * This class defines a Niagara component which decodes an input
 * JSON encoded object and extracts the value of the requested field.
 * The extracted value is returned as a string so the data type of the
 * output must be addressed elsewhere.
 *
 * The following example shows a JSON Object which can be decoded by
 * this class:
 * {"key1":3, "key2":"Four", "key3":[{"key4":true}]}
 * 
 */

@NiagaraType
@NiagaraProperties({
@NiagaraProperty(
  name="enabled",
  type="boolean",
  defaultValue="true",
  flags=0
),
@NiagaraProperty(
  name="status",
  type="BStatus",
  defaultValue="BStatus.ok",
  flags=73
),
//Fault Cause
@NiagaraProperty(
  name="faultCause",
  type="String",
  defaultValue="",
  flags=65,
  facets=@Facet(name="BFacets.FIELD_WIDTH",value="BInteger.make(60)")
),
//Output
@NiagaraProperty(
  name="out",
  type="String",
  defaultValue="",
  flags=Flags.SUMMARY | Flags.READONLY,
  facets=@Facet(name="BFacets.FIELD_WIDTH",value="BInteger.make(60)")
),
@NiagaraProperty(
  name="lastUpdate",
  type="BAbsTime",
  defaultValue="BAbsTime.NULL",
  flags=Flags.READONLY,
  facets=@Facet(name="BFacets.SHOW_SECONDS",value="BBoolean.make(true)")
),
@NiagaraProperty(
  name="jsonIn",
  type="String",
  defaultValue="",
  flags=Flags.SUMMARY,
  facets=@Facet(name="BFacets.FIELD_WIDTH",value="BInteger.make(60)")
),
@NiagaraProperty(
  name="keyName",
  type="String",
  defaultValue="",
  flags=0,
  facets=@Facet(name="BFacets.FIELD_WIDTH",value="BInteger.make(60)")
),
@NiagaraProperty(
  name="processOnChange",
  type="boolean",
  defaultValue="true",
  flags=0
),
@NiagaraProperty(
  name="clearOutputOnFault",
  type="boolean",
  defaultValue="true",
  flags=0
),
@NiagaraProperty(
  name="ignoreEmptyInput",
  type="boolean",
  defaultValue="true",
  flags=0
), })
@NiagaraActions({
   @NiagaraAction(name="decodeInput"),
   @NiagaraAction(
      name="setKey",
      parameterType="BString",
      defaultValue="BString.DEFAULT"
   )
})
@NiagaraTopics({
   @NiagaraTopic(
      name="outTrigger",
      eventType="BBoolean"
   ),
   @NiagaraTopic(
      name="routeOut",
      eventType="BString"
   )
})
public final class BJsonObjectSelect
  extends BComponent
{

  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
  public static final Property enabled = newProperty(0, true, null);

  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }
  public static final Property status = newProperty(73, BStatus.ok, null);

  /**
   * Get the faultCause property.
   * @see #setFaultCause
   */
  public String getFaultCause() { return getString(faultCause); }

  /**
   * Set the faultCause property.
   * @see #getFaultCause
   */
  public void setFaultCause(String v) { setString(faultCause, v, null); }

  /** Slot for the {@code faultCause} property. */
  public static final Property faultCause = newProperty(65, "", BFacets.make("fieldWidth",BInteger.make(60)));


  /**
   * Get the out property.
   * @see #setOut
   */
  public String getOut() { return getString(out); }
  /**
   * Set the out property.
   * @see #getOut
   */
  public void setOut(String v) { setString(out, v, null); }
  /** Slot for the {@code out} property. */
  public static final Property out = newProperty(Flags.SUMMARY | Flags.READONLY, "", BFacets.make("fieldWidth",BInteger.make(60)));

  /**
   * Last event update time
   * @see #setLastUpdate
   */
  public BAbsTime getLastUpdate() { return (BAbsTime)get(lastUpdate); }
  /**
   * Set last update time
   * @see #getLastUpdate
   */
  public void setLastUpdate(BAbsTime v) { set(lastUpdate, v, null); }
  public static final Property lastUpdate = newProperty(Flags.READONLY, BAbsTime.NULL, BFacets.make("showSeconds",BBoolean.make(true)));


  /**
   * Get the jsonIn property.
   * @see #setJsonIn
   */
  public String getJsonIn() { return getString(jsonIn); }
  /**
   * Set the jsonIn property.
   * @see #getJsonIn
   */
  public void setJsonIn(String v) { setString(jsonIn, v, null); }
  /** Slot for the {@code jsonIn} property. */
  public static final Property jsonIn = newProperty(Flags.SUMMARY, "", BFacets.make("fieldWidth",BInteger.make(60)));

  /**
   * Get the keyName property.
   * @see #setKeyName
   */
  public String getKeyName() { return getString(keyName); }

  /**
   * Set the keyName property.
   * @see #getKeyName
   */
  public void setKeyName(String v) { setString(keyName, v, null); }

  /** Slot for the {@code keyName} property. */
  public static final Property keyName = newProperty(0, "", BFacets.make("fieldWidth",BInteger.make(60)));


  public boolean getProcessOnChange() { return getBoolean(processOnChange); }
  public void setProcessOnChange(boolean v) { setBoolean(processOnChange, v, null); }
  public static final Property processOnChange = newProperty(0, true, null);

  public boolean getClearOutputOnFault() { return getBoolean(clearOutputOnFault); }
  public void setClearOutputOnFault(boolean v) { setBoolean(clearOutputOnFault, v, null); }
  public static final Property clearOutputOnFault = newProperty(0, true, null);

  public boolean getIgnoreEmptyInput() {return getBoolean(ignoreEmptyInput); }
  public void setIgnoreEmptyInput(boolean v) {setBoolean(ignoreEmptyInput, v, null); }
  public static final Property ignoreEmptyInput = newProperty(0, true, null);

  public void decodeInput() { invoke(decodeInput, null, null); }
  public static final Action decodeInput = newAction(0, null);

  public void setKey(BString parameter) { invoke(setKey, parameter, null); }
  public static final Action setKey = newAction(0, BString.DEFAULT, null);

  public void fireOutTrigger(BBoolean event) { fire(outTrigger, event, null); }
  public static final Topic outTrigger = newTopic(0, null);
  public void fireRouteOut(BString event) { fire(routeOut, event, null); }
  public static final Topic routeOut = newTopic(0, null);

  /**
  * @return  This components Type.
  */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJsonObjectSelect.class);

  /**
    * Start method is called when the component is started
    */
   public void started() throws Exception{

    //only start if licensed
    super.started();
    // An unlicensed start returns before the status is set, so the licence fault stays in place.
    if (!OssEasyApiLicense.checkLicense()) {
      setFault("ossEasyAPI is not licensed");
      return;
    }
    if (getEnabled()) {
      setStatus(BStatus.ok);
    } else {
      setStatus(BStatus.disabled);
    }
    // Setting the status to ok or disabled replaces any fault left from an earlier run, so its
    // cause is cleared to match.
    setFaultCause("");
   }

   public void changed(Property property, Context context)
   {
      // Property changes made while the component is not running, such as values restored at
      // station load, must not start decode threads.
      if(!isRunning()) return;
      if (!OssEasyApiLicense.isLicensed()) return;
      if (property == keyName || property == jsonIn)
      {
        //Start the JSON processing task
        if(getProcessOnChange() && (!getJsonIn().isEmpty() || !getIgnoreEmptyInput()))
        {
          startJsonProcessingTask();
        }
      }
    //Check for enable
      else if (property == enabled) {
        // Only the disabled bit is toggled, so an existing fault bit and its cause survive
        // enabling and disabling.
        if (getEnabled()) {
          setStatus(BStatus.makeDisabled(getStatus(), false));
        }
        else {
          setStatus(BStatus.makeDisabled(getStatus(), true));
        }
      }
   }

   public void doDecodeInput()
   {
     startJsonProcessingTask();
   }

   public void doSetKey(BString newKeyName)
   {
     // Writing keyName goes through changed(), which starts a decode when the component is running,
     // processOnChange is on and there is input.
     setKeyName(newKeyName.getString());
   }

   public void startJsonProcessingTask()
   {
    if (!OssEasyApiLicense.isLicensed()) {
        setFault("ossEasyAPI is not licensed");
        return;
      }

    if (!getEnabled()) {
      setStatus(BStatus.makeDisabled(getStatus(), true));
      return;
    }

    // Only one decode task runs at a time. While the previous task is still alive the request is
    // dropped, not queued, so a change that arrives mid-decode gives no new output until the next
    // trigger.
    if (decodeTask == null || !decodeTask.isAlive())
    {
      decodeTask = new JsonObjectDecodeTask();
      // A refused task is never started, so it is not alive and the next request replaces it.
      if (!ApiThread.execute(decodeTask)) {
        setFault("Number of concurrent threads exceeded");
      }
    }
   }

  /**
  * Nested class to define our thread
  */
  private class JsonObjectDecodeTask extends Thread
  {
    public void run()
    {
      // The default thread name is kept as a suffix, so Thread-7 becomes
      // OSS-JsonObjectDecodeTask-Thread-7.
      this.setName("OSS-JsonObjectDecodeTask-"+this.getName());
      String outValue = null;

      //Do not process if the json key name is not set
      if(getKeyName().isEmpty())
      {
        setFault("Key name is not set");
        return;
      }
      // A lone "-" counts as empty input. The key check comes first, so an empty key name faults
      // even when empty input is ignored.
      if(getJsonIn().isEmpty() || getJsonIn().contentEquals("-"))
      {
        if(!getIgnoreEmptyInput()) setFault("JSON input is not set");
        return;
      }
      try
      {
        //Get GSON object to parse the input object
        Gson gson = new Gson();
        //Parse the input as a gson JsonElement
        JsonElement inputJson = null;
        // Any parse failure leaves inputJson null, and it is reported below as invalid JSON rather
        // than as an exception.
        try{inputJson = gson.fromJson(getJsonIn(), JsonElement.class);}
        catch (Exception e){}

        if(inputJson != null)
        {
          if (inputJson.isJsonObject())
          {
            //Parse the json value from the map
            JsonElement jsonValue = inputJson.getAsJsonObject().get(getKeyName());
            if(jsonValue!=null)
            {
              // Primitives give their bare text, so key1 gives 3 and key2 gives Four. Objects,
              // arrays and JSON null give compact JSON, so key3 gives [{"key4":true}].
              if(jsonValue.isJsonPrimitive())
              {
                outValue = jsonValue.getAsString();
              }
              else
              {
                outValue = jsonValue.toString();
              }
              // The output and timestamp are written and the fault is cleared before the topics
              // fire, so linked handlers see the new value and an ok status. outTrigger fires on
              // every success, even when the value is unchanged.
              setOut(outValue);
              setLastUpdate(BAbsTime.now());
              clearFault();
              fireOutTrigger(BBoolean.TRUE);
              fireRouteOut(BString.make(outValue));
            }
            else
            {
              setFault("Input does not contain key: "+getKeyName());
            }
          }
          else
          {
            setFault("Input is not a JSON object");
          }
        }
        else
        {
          setFault("Input is not valid JSON");
        }
      }
      catch (Exception processException)
      {
        // This also catches runtime failures from the property writes and topic fires, so the
        // thread never ends with an unreported error.
        setFault("Process Exception: "+processException);
        processException.printStackTrace();
      }
    }
  }


  /** Clear the fault status */
  public void clearFault()
  {
    // Only the fault bit is cleared; the disabled bit stays as it was.
    setStatus(BStatus.makeFault(getStatus(), false));
    setFaultCause("");
  }

  /** Set the fault cause and error status*/
  public void setFault(String faultMessage)
  {
    // Only the fault bit is set, so a disabled bit is kept. This is called from the decode thread
    // as well as from the component's own callbacks.
    setStatus(BStatus.makeFault(getStatus(), true));
    setFaultCause(faultMessage);
    OssEasyApiLog.getLog().severe("["+this.getName()+"] "+faultMessage);
    // With clearOutputOnFault off, out keeps the last good value while the status shows the fault.
    if(getClearOutputOnFault()) setOut("");
  }

  /**
  * @return  The icon for this components type.
  */
  public BIcon getIcon() { return BIcon.make("module://ossEasyAPI/icons/gear-icon.png"); }

  //The decode thread
  private JsonObjectDecodeTask decodeTask = null;


}
