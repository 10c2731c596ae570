package com.obvivia.ossEasyAPI.tools.json.jsonDecode;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.obvivia.ossEasyAPI.license.OssEasyApiLicense;
import com.obvivia.ossEasyAPI.log.OssEasyApiLog;
import com.obvivia.ossEasyAPI.processing.DataTreeGenerator;
import com.obvivia.ossEasyAPI.thread.ApiThread;

import java.util.logging.Logger;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraTopic;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;

/**
 * The BJsonTree component renders JSON as components and slots.
 * 
 * <p>
 * The BJsonTree component accepts JSON through the jsonIn property. It contains two
 * actions which can be used to trigger the processing of data and to clear the data
 * tree.
 * </p>
 */
@NiagaraType
@NiagaraProperties
({
  // The flags given for each property here must match the flags passed to newProperty in the
  // matching slot declaration below.
  @NiagaraProperty
  (
    name="enabled",
    type="boolean",
    defaultValue="true"
  ),
  @NiagaraProperty
  (
    name="status",
    type="BStatus",
    defaultValue="BStatus.ok",
    flags=73
  ),
  @NiagaraProperty
  (
    name="faultCause",
    type="String",
    defaultValue="",
    flags=65,
    facets=@Facet
      (
        name="BFacets.FIELD_WIDTH",
        value="BInteger.make(60)"
      )
  ),
  @NiagaraProperty
  (
    name="lastUpdate",
    type="BAbsTime",
    defaultValue="BAbsTime.NULL",
    flags=Flags.READONLY,
    facets=@Facet
      (
        name="BFacets.SHOW_SECONDS",
        value="BBoolean.make(true)"
      )
  ),
  @NiagaraProperty
  (
    name="jsonIn",
    type="String",
    defaultValue="",
    flags=Flags.SUMMARY,
    facets=@Facet
      (
        name="BFacets.FIELD_WIDTH",
        value="BInteger.make(60)"
      )
  ),
  @NiagaraProperty
  (
    name="ignoreEmptyInput",
    type="boolean",
    defaultValue="true",
    flags=Flags.HIDDEN
  ),
  @NiagaraProperty
  (
    name="debugEnabled",
    type="boolean",
    defaultValue="false",
    flags=Flags.HIDDEN
  )
})
@NiagaraActions
({
  // Each action invokes the matching doDecodeInput or doClearDecode method.
  @NiagaraAction
  (
    name="decodeInput"
  ),
  @NiagaraAction
  (
    name="clearDecode"
  )
})
@NiagaraTopic
(
  name="outTrigger",
  eventType="BBoolean"
)

// class definition
public final class BJsonTree
  extends BComponent 
{
  
////////////////////////////////////////////////////////////////
// Property
////////////////////////////////////////////////////////////////  
  
  /**
   * Slot for the {@code enabled} property.
   */
  public static final Property enabled = newProperty(0, true, null);
  /**
   * Get the {@code enabled} property.
   * @see {@link #enabled}
   */
  public boolean getEnabled() { return getBoolean(enabled); }
  /**
   * Set the {@code enabled} property.
   * @see {@link #enabled}
   */
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
  
  
  /**
   * Slot for the {@code status} property.
   */
  public static final Property status = newProperty(73, BStatus.ok, null);
  /**
   * Get the {@code status} property.
   * @see {@link #status}
   */
  public BStatus getStatus() { return (BStatus)get(status); }
  /**
   * Set the {@code status} property.
   * @see {@link #status}
   */
  public void setStatus(BStatus v) { set(status, v, null); }
  
  
  /**
   * Slot for the {@code faultCause} property.
   */
  public static final Property faultCause = newProperty(65, "", BFacets.make("fieldWidth",BInteger.make(60)));
  /**
   * Get the {@code faultCause} property.
   * @see {@link #faultCause}
   */
  public String getFaultCause() { return getString(faultCause); }
  /**
   * Set the {@code faultCause} property.
   * @see {@link #faultCause}
   */
  public void setFaultCause(String v) { setString(faultCause, v, null); }
  
  
  /**
   * Slot for the {@code lastUpdate} property.
   */
  public static final Property lastUpdate = newProperty(Flags.READONLY, BAbsTime.NULL, BFacets.make("showSeconds",BBoolean.make(true)));
  /**
   * Get the {@code lastUpdate} property.
   * @see {@link #lastUpdate}
   */
  public BAbsTime getLastUpdate() { return (BAbsTime)get(lastUpdate); }
  /**
   * Set the {@code lastUpdate} property.
   * @see {@link #lastUpdate}
   */
  public void setLastUpdate(BAbsTime v) { set(lastUpdate, v, null); }
  
  
  /**
   * Slot for the {@code jsonIn} property.
   */
  public static final Property jsonIn = newProperty(Flags.SUMMARY, "", BFacets.make("fieldWidth",BInteger.make(60)));
  /**
   * Get the {@code jsonIn} property.
   * @see {@link #jsonIn}
   */
  public String getJsonIn() { return getString(jsonIn); }
  /**
   * Set the {@code jsonIn} property.
   * @see {@link #jsonIn}
   */
  public void setJsonIn(String v) { setString(jsonIn, v, null); }
  
  
  /**
   * Slot for the {@code ignoreEmptyInput} property.
   */
  public static final Property ignoreEmptyInput = newProperty(Flags.HIDDEN, true, null);
  /**
   * Get the {@code ignoreEmptyInput} property.
   * @see {@link #ignoreEmptyInput}
   */
  public boolean getIgnoreEmptyInput() { return getBoolean(ignoreEmptyInput); }
  /**
   * Set the {@code ignoreEmptyInput} property.
   * @see {@link #ignoreEmptyInput}
   */
  public void setIgnoreEmptyInput(boolean v) { setBoolean(ignoreEmptyInput, v, null); }
  
  
  /**
   * Slot for the {@code debugEnabled} property.
   */
  public static final Property debugEnabled = newProperty(Flags.HIDDEN, false, null);
  /**
   * Get the {@code debugEnabled} property.
   * @see {@link #debugEnabled}
   */
  public boolean getDebugEnabled() { return getBoolean(debugEnabled); }
  /**
   * Set the {@code debugEnabled} property.
   * @see {@link #debugEnabled}
   */
  public void setDebugEnabled(boolean v) { setBoolean(debugEnabled, v, null); }
  
////////////////////////////////////////////////////////////////
// Topic
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code outTrigger} topic.
   */
  public static final Topic outTrigger = newTopic(0, null);
  /**
   * Fire an event for the {@code outTrigger} topic.
   */
  public void fireOutTrigger(BBoolean event) { fire(outTrigger, event, null); }
////////////////////////////////////////////////////////////////
// Action
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code decodeInput} action.
   */
  public static final Action decodeInput = newAction(0, null);
  /**
   * Invoke the {@code decodeInput} action.
   */
  public void decodeInput() { invoke(decodeInput, null, null); }
  
  /**
   * Slot for the {@code clearDecode} action.
   */
  public static final Action clearDecode = newAction(0, null);
  /**
   * Invoke the {@code clearDecode} action.
   */
  public void clearDecode() { invoke(clearDecode, null, null); }
  
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////  
  
  @Override
  public Type getType() { return TYPE; }
  // TYPE is created from this class, and getType returns it for every instance.
  public static final Type TYPE = Sys.loadType(BJsonTree.class);
  
////////////////////////////////////////////////////////////////
// Methods
//////////////////////////////////////////////////////////////// 
  /**
   * Runs on startup. If there is a valid ossEasyAPI license, then status
   * is set to "ok" or "disabled" depending on the {@code enabled} property.
   * If the software is not licensed, a fault is set with the cause
   * "ossEasyAPI is not licensed".
   */
  @Override
  public void started() throws Exception
  {
    // The base class start-up runs before the license and status checks.
    super.started();
    
    // return a fault if ossEasyAPI is not licensed
    if(!OssEasyApiLicense.checkLicense())
    {
      // A missing license leaves the fault set and skips the enabled handling, so status never
      // becomes ok or disabled here.
      setFault("ossEasyAPI is not licensed");
      return;
    }
    
    // set the initial status - ok/disabled
    if(getEnabled())
    {
      // This replaces the whole status with plain ok, dropping any flags left over from a previous
      // run.
      setStatus(BStatus.ok);
    }
    else
    {
      // This replaces the whole status with plain disabled, dropping any flags left over from a
      // previous run.
      setStatus(BStatus.disabled);
    }
    // Any fault cause left from before the restart is cleared once the license check passes.
    setFaultCause("");
  }

  /**
   * If the jsonIn property changes, start the JSON processing task. If the
   * enabled property changes, set the component status accordingly.
   */
  @Override
  public void changed(Property property, Context context)
  {
    // return if function is not running
    if(!isRunning())
    {
      // Changes made before the component has started are ignored, so loading jsonIn does not
      // start a decode.
      return;
    }
    
    // check license
    if(!OssEasyApiLicense.isLicensed())
    {
      // When unlicensed, changes are dropped without setting a fault; startJsonProcessingTask is
      // where the license fault is raised.
      return;
    }
    
    if(property == jsonIn)
    {
      // we have input data
      if(!getJsonIn().isEmpty() || !getIgnoreEmptyInput())
      {
        // With ignoreEmptyInput off, an empty jsonIn still starts a task, and that task then sets
        // the "Empty JSON input" fault.
        startJsonProcessingTask();
      }
    }
    else if(property == enabled)
    {
      // process the enabled property changing
      if(getEnabled())
      {
        // set the status to ok
        setStatus(BStatus.makeDisabled(getStatus(), false));
      }
      else
      {
        // set the status to disabled
        setStatus(BStatus.makeDisabled(getStatus(), true));
      }
    }
  }
   
////////////////////////////////////////////////////////////////
// Action Methods
////////////////////////////////////////////////////////////////

  /**
   * Carry out procedure for {@code decodeInput} action.
   */
  public void doDecodeInput() 
  {  
    // start JSON processing task
    startJsonProcessingTask();
  }
  
  /**
   * Handle starting the JsonTreeGenerationTask.
   */
  public void startJsonProcessingTask()
  {
    // do not process input if ossEasyAPI is not licensed
    if(!OssEasyApiLicense.isLicensed())
    {
      // The fault is set again on every request while unlicensed.
      setFault("ossEasyAPI is not licensed");
      return;
    }
    
    // do not process input if function is disabled
    if(!getEnabled())
    {
      // makeDisabled only adds the disabled flag and keeps the other status flags, such as fault.
      setStatus(BStatus.makeDisabled(getStatus(), true));
      return;
    }
    
    // don't start a new decode task if the current one is running
    if((decodeTask != null)&&(decodeTask.isAlive()))
    {
      // A request that arrives during a running decode is dropped, not queued. The running task
      // reads jsonIn only once, when it starts.
      debugMsg("Decode already in progress");
    }
    // start a new JSON processing task
    else
    {
      // The field is replaced before the task runs. If the execute call fails, the task never
      // becomes alive, so the next request creates a new one.
      decodeTask = new JsonTreeGenerationTask();
      
      // execute decode task
      if(!ApiThread.execute(decodeTask))
      {
        // A false result from ApiThread.execute means the task was not run.
        setFault("Number of concurrent threads exceeded");
      }
    }
  }
  
  /**
   * Carry out procedure for {@code clearDecode} action.
   */
  public void doClearDecode() 
  {
    // clear the decode tree
    remove("Data");
    // Only the child slot named "Data" is removed; other slots are left in place.
    debugMsg("Cleared decode");
  }
  
  /**
   * A helper method which clears the status fault flag and the faultCause
   * property.
   */
  public void clearFault()
  { 
    // Only the fault flag is cleared; other flags such as disabled are kept.
    setStatus(BStatus.makeFault(getStatus(), false));
    setFaultCause("");
  }
  
  /**
   * A helper method which sets the status fault flag to true and populates the 
   * faultCause property.
   */
  public void setFault(String faultMessage)
  {
    // The fault flag is added to the current status rather than replacing it, so a disabled flag
    // is kept.
    setStatus(BStatus.makeFault(getStatus(), true));
    setFaultCause(faultMessage);
    // Faults are always logged at severe level, whether or not debugEnabled is set.
    log.severe("[" + getName() + "] " + faultMessage);
  }
  
  /**
   * Log a debug message - for debugging purposes only.
   */
  private void debugMsg(String debugMessage)
  {
    if(getDebugEnabled())
    {
      // The message is written at finest level, so the logger must also be set to finest for it to
      // appear.
      log.finest("[" + getName() + "] " + debugMessage);
    }
  }
  
  /**
   * Get the component icon.
   * 
   * @return the component icon.
   */
  public BIcon getIcon()
  {
    // The same icon is returned for every instance.
    return BIcon.make("module://ossEasyAPI/icons/gear-icon.png");
  }

  
  // background task
  private JsonTreeGenerationTask decodeTask = null;

  /**
   * A thread which handles processing JSON input data
   * as parsed by a JSON library. This task builds the 
   * data tree using DataTreeGenerator.
   */
  private class JsonTreeGenerationTask extends Thread
  {
    /**
     * This runs on its own thread, apart from the thread that called startJsonProcessingTask, and
     * reads jsonIn once when it starts.
     */
    @Override
    public void run()
    { 
      // set thread name for easy debugability
      setName("OSS-JsonTreeGenerationTask-" + BJsonTree.this.getName());
        
      // get the current JSON string
      String jsonText = getJsonIn();

      // if no data came in then there is nothing to process
      if(jsonText.isEmpty() || jsonText.contentEquals("-"))
      {
        // A single "-" is handled the same way as an empty string.
        if(getIgnoreEmptyInput())
        {
          debugMsg("Empty JSON input");
        }
        else
        {
          setFault("Empty JSON input");
        }
        return;
      }
      
      // process the input JSON
      try
      {
        // parse the incoming JSON text
        Gson gson = new Gson();
        // This stays null if parsing throws, so malformed text and a null parse result lead to the
        // same fault.
        JsonElement jsonParsed = null;
        
        try
        {
          jsonParsed = gson.fromJson(jsonText, JsonElement.class);
        }
        catch(Exception e) {} // NOSONAR

        if(jsonParsed == null)
        {
          // handle invalid JSON
          setFault("Input is not JSON");
          // The existing tree is left as it was when the input cannot be parsed.
          return;
        }
        
        // process and generate the tree
        DataTreeGenerator.generate(BJsonTree.this, jsonParsed);
        
        // set status flags and fire event
        setLastUpdate(BAbsTime.now());  
        // The fault is cleared only after the tree has been generated, and the timestamp is set
        // first.
        clearFault();
        // The event fires last, so listeners see the updated lastUpdate and the cleared fault.
        fireOutTrigger(BBoolean.TRUE);
      }
      catch(Exception jsonException)
      {
        // catch request processing exceptions
        setFault("JSON processing exception: " + jsonException);
        
        // print the exception if debugging is enabled
        if(getDebugEnabled())
        {
          // The stack trace goes to standard error, not to the module log.
          jsonException.printStackTrace();
        }
      }
    }
  }
  
  // log instance
  private static final Logger log = OssEasyApiLog.getLog();
}
