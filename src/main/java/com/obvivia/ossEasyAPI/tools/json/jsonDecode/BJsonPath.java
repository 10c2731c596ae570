/*
 * Runs a JsonPath query over the JSON text in jsonIn and publishes the result as a string on out,
 * firing outTrigger and routeOut. A change to pathExpression or jsonIn (when processOnChange is
 * on) or the decodeInput action calls startJsonProcessingTask, which checks the license and the
 * enabled flag and then passes a new JsonPathDecodeTask thread to ApiThread.execute, unless the
 * previous one is still alive. The thread parses the input with Gson, reads the path, and flattens
 * the result into a string according to unwrapSingletonArray and ignoreEmptyArrays. Failures go
 * through setFault, which sets the fault status, logs the message and may blank out. started()
 * installs the Gson-backed JsonPath defaults that the decode thread relies on.
 */
package com.obvivia.ossEasyAPI.tools.json.jsonDecode;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.InvalidPathException;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.PathNotFoundException;
import com.jayway.jsonpath.spi.json.GsonJsonProvider;
import com.jayway.jsonpath.spi.json.JsonProvider;
import com.jayway.jsonpath.spi.mapper.GsonMappingProvider;
import com.jayway.jsonpath.spi.mapper.MappingProvider;
import com.obvivia.ossEasyAPI.license.OssEasyApiLicense;
import com.obvivia.ossEasyAPI.log.OssEasyApiLog;
import com.obvivia.ossEasyAPI.thread.ApiThread;

import java.util.EnumSet;
import java.util.Set;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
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
 * BJsonPath processes an incoming Json string and extracts data 
 * from the json using the lightweight JsonPath syntax. The path expression
 * syntax is identical to JsonPath.
 * 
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
  name="pathExpression",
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
  name="unwrapSingletonArray",
  type="boolean",
  defaultValue="true",
  flags=0
),
@NiagaraProperty(
  name="ignoreEmptyArrays",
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
  flags=Flags.HIDDEN
), })
@NiagaraAction(
   name="decodeInput"
)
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
public final class BJsonPath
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
  // Written only when a result is published, so this is the time of the last successful output,
  // not of the last attempt or fault.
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
   * Get the pathExpression property.
   * @see #setPathExpression
   */
  public String getPathExpression() { return getString(pathExpression); }

  /**
   * Set the pathExpression property.
   * @see #getPathExpression
   */
  public void setPathExpression(String v) { setString(pathExpression, v, null); }

  /** Slot for the {@code pathExpression} property. */
  public static final Property pathExpression = newProperty(0, "", BFacets.make("fieldWidth",BInteger.make(60)));


  // When false, edits to jsonIn or pathExpression do nothing and only the decodeInput action runs
  // a decode.
  public boolean getProcessOnChange() { return getBoolean(processOnChange); }
  public void setProcessOnChange(boolean v) { setBoolean(processOnChange, v, null); }
  public static final Property processOnChange = newProperty(0, true, null);

  // With this on, a one-entry result is published as its entry. For example, the result ["a"]
  // gives a and the result [{"b":1}] gives {"b":1}; with it off, both stay as array text.
  public boolean getUnwrapSingletonArray() { return getBoolean(unwrapSingletonArray); }
  public void setUnwrapSingletonArray(boolean v) { setBoolean(unwrapSingletonArray, v, null); }
  public static final Property unwrapSingletonArray = newProperty(0, true, null);

  // With this on, an empty array result publishes nothing and leaves out, status and lastUpdate
  // unchanged. With it off, the text [] is published.
  public boolean getIgnoreEmptyArrays() { return getBoolean(ignoreEmptyArrays); }
  public void setIgnoreEmptyArrays(boolean v) { setBoolean(ignoreEmptyArrays, v, null); }
  public static final Property ignoreEmptyArrays = newProperty(0, true, null);

  // Read by setFault: when true, every fault also blanks out, so downstream links do not keep a
  // stale value.
  public boolean getClearOutputOnFault() { return getBoolean(clearOutputOnFault); }
  public void setClearOutputOnFault(boolean v) { setBoolean(clearOutputOnFault, v, null); }
  public static final Property clearOutputOnFault = newProperty(0, true, null);

  public boolean getIgnoreEmptyInput() {return getBoolean(ignoreEmptyInput); }
  public void setIgnoreEmptyInput(boolean v) {setBoolean(ignoreEmptyInput, v, null); }
  // Hidden, but still read by changed() and by the decode thread. It decides whether an empty
  // jsonIn is skipped silently or reported as a fault.
  public static final Property ignoreEmptyInput = newProperty(Flags.HIDDEN, true, null);

  // Manual trigger that decodes even when processOnChange is off. It takes no parameter.
  public void decodeInput() { invoke(decodeInput, null, null); }
  public static final Action decodeInput = newAction(0, null);

  // Fired only after a successful decode, and always with TRUE, so it acts as a pulse for each
  // published value.
  public void fireOutTrigger(BBoolean event) { fire(outTrigger, event, null); }
  public static final Topic outTrigger = newTopic(0, null);
  public void fireRouteOut(BString event) { fire(routeOut, event, null); }
  public static final Topic routeOut = newTopic(0, null);

  /**
  * @return  This components Type.
  */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJsonPath.class);

  /**
    * Start method is called when the component is started
    */
   public void started() throws Exception{

    //only start if licensed
    super.started();
    // If the license check fails, the method returns before the JsonPath defaults below are
    // installed and before the status is reset.
    if (!OssEasyApiLicense.checkLicense()) {
      setFault("ossEasyAPI is not licensed");
      return;
    }
    // Replaces the whole status, so any fault left from an earlier run is dropped on restart.
    if (getEnabled()) {
      setStatus(BStatus.ok);
    } else {
      setStatus(BStatus.disabled);
    }
    setFaultCause("");

    //Setup JsonPath configuration
    Configuration.setDefaults(new Configuration.Defaults() {

          // The anonymous Defaults replaces JsonPath's library-wide static defaults, so every
          // JsonPath.parse in the process uses Gson afterwards. This is why run() can assign a
          // read result to a JsonElement.
          private final JsonProvider jsonProvider = new GsonJsonProvider();
          private final MappingProvider mappingProvider = new GsonMappingProvider();

          @Override
          public JsonProvider jsonProvider() {
              return jsonProvider;
          }

          @Override
          public MappingProvider mappingProvider() {
              return mappingProvider;
          }

          @Override
          public Set<Option> options() {
              // With no options, a definite path to a missing key throws PathNotFoundException
              // rather than returning null, and the run() handler reports that case as a fault.
              return EnumSet.noneOf(Option.class);
          }
      });
   }

   public void changed(Property property, Context context)
   {
      // Edits made before the component is running, such as while it loads, are ignored and start
      // no decode.
      if(!isRunning()) return;
      if (!OssEasyApiLicense.isLicensed()) return;
      // Only these two inputs start a decode. For example, writing jsonIn = {"a":1} with
      // processOnChange on starts a task, while an empty jsonIn is skipped when ignoreEmptyInput
      // is true.
      if (property == pathExpression || property == jsonIn)
      {
        //Start the JSON processing task
        if(getProcessOnChange() && (!getJsonIn().isEmpty() || !getIgnoreEmptyInput()))
        {
          startJsonProcessingTask();
        }
      }
    //Check for enable
      else if (property == enabled) {
        // makeDisabled changes only the disabled bit, so a fault bit set earlier is kept when the
        // component is enabled or disabled.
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

   public void startJsonProcessingTask()
   {
    // Unlike changed(), which returns quietly, this path reports a missing license as a fault, so
    // an unlicensed manual decodeInput is visible to the user.
    if (!OssEasyApiLicense.isLicensed()) {
        setFault("ossEasyAPI is not licensed");
        return;
      }

    if (!getEnabled()) {
      setStatus(BStatus.makeDisabled(getStatus(), true));
      return;
    }

    // Allows at most one decode thread at a time. A trigger that arrives while a task is alive is
    // dropped, not queued, and the running task reads the properties again at its own pace.
    if (decodeTask == null || !decodeTask.isAlive())
    {
      decodeTask = new JsonPathDecodeTask();
      // When execute refuses the task, decodeTask still refers to the refused thread. It is not
      // alive, so the next trigger creates and submits a fresh one.
      if (!ApiThread.execute(decodeTask)) {
        setFault("Number of concurrent threads exceeded");
      }
    }
   }

  /**
  * Nested class to define our thread
  */
  private class JsonPathDecodeTask extends Thread
  {
    public void run()
    {
      // Appends the default thread name, such as Thread-7, so each decode thread can be told apart
      // in thread dumps.
      this.setName("OSS-JsonPathDecodeTask-"+this.getName());
      String outValue = null;

      //Do not process if the path expression is not set
      if(getPathExpression().isEmpty())
      {
        setFault("Path Expression is not set");
        return;
      }
      // A lone dash is treated the same as empty input, so it is neither parsed nor reported
      // unless ignoreEmptyInput is off.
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
        // Parse exceptions are swallowed here on purpose. A null result, whether from malformed
        // text or from Gson returning nothing, becomes the single "not valid JSON" fault below.
        try{inputJson = gson.fromJson(getJsonIn(), JsonElement.class);}
        catch (Exception e){}

        //The input did not parse and is not JSON
        if(inputJson == null)
        {
          setFault("Input is not valid JSON");
          return;
        }

        //Run the JsonPath query on the input
        JsonElement result = JsonPath.parse(inputJson)
                .read(getPathExpression());

        //Manage the result of the query
        if(result.isJsonPrimitive())
        {
          // getAsString drops JSON quoting: "abc" gives abc, 12.5 gives 12.5 and true gives true.
          // A JSON null is not a primitive and falls through to toString, which gives null.
          outValue = result.getAsString();
        }
        else if (result.isJsonArray())
        {
          JsonArray arrayResult = result.getAsJsonArray();
          if(getUnwrapSingletonArray() && arrayResult.size() == 1)
          {
            //Output the contents of the one-entry array
            JsonElement arrayItem = arrayResult.get(0);
            if(arrayItem.isJsonPrimitive())
            {
              outValue = arrayItem.getAsString();
            }
            else
            {
              outValue = arrayItem.toString();
            }
          }
          else if (getIgnoreEmptyArrays() && arrayResult.size() == 0)
          {
            // A null outValue means the publish step below is skipped, so neither the output nor
            // the fault state changes.
            outValue = null;
          }
          else
          {
            // This branch covers arrays with two or more entries, empty arrays when
            // ignoreEmptyArrays is off, and one-entry arrays when unwrapping is off. All are
            // published as compact JSON, for example [1,2].
            outValue = result.toString();
          }
        }
        else
        {
          //Leave all other cases, including JSON objects
          outValue = result.toString();
        }
        if(outValue != null)
        {
          setOut(outValue);
          setLastUpdate(BAbsTime.now());
          // The fault is cleared only after out is written, so a successful run wipes any earlier
          // fault cause.
          clearFault();
          fireOutTrigger(BBoolean.TRUE);
          fireRouteOut(BString.make(outValue));
        }

      }
      //Specific handling of various JsonPath Exception cases
      catch (PathNotFoundException pathException)
      {
        // Raised, for example, by $.missing on {"a":1}. The message comes from the JsonPath
        // library.
        setFault("PathNotFound: "+pathException.getMessage());
      }
      catch (InvalidPathException pathException)
      {
        // Raised when the expression itself cannot be compiled, before any data is read.
        setFault("InvalidPath: "+pathException.getMessage());
      }
      catch (Exception processException)
      {
        // Any other failure is logged through setFault and its stack trace is printed to standard
        // error.
        setFault("Process Exception: "+processException);
        processException.printStackTrace();
      }
    }
  }


  /** Clear the fault status */
  public void clearFault()
  {
    // makeFault clears only the fault bit, so a disabled bit set through the enabled flag is kept.
    setStatus(BStatus.makeFault(getStatus(), false));
    setFaultCause("");
  }

  /** Set the fault cause and error status*/
  public void setFault(String faultMessage)
  {
    // Called from both the component thread and the decode thread. Each call replaces the previous
    // fault cause and writes a severe log entry prefixed with the component name.
    setStatus(BStatus.makeFault(getStatus(), true));
    setFaultCause(faultMessage);
    OssEasyApiLog.getLog().severe("["+this.getName()+"] "+faultMessage);
    if(getClearOutputOnFault()) setOut("");
  }

  /**
  * @return  The icon for this components type.
  */
  public BIcon getIcon() { return BIcon.make("module://ossEasyAPI/icons/gear-icon.png"); }

  //The decode thread
  private JsonPathDecodeTask decodeTask = null;


}
