package com.obvivia.ossEasyAPI.tools.json.jsonBuilder;

import com.google.gson.JsonPrimitive;
import com.obvivia.ossEasyAPI.license.OssEasyApiLicense;
import com.obvivia.ossEasyAPI.log.OssEasyApiLog;
import com.obvivia.ossEasyAPI.thread.ApiThread;

import java.io.StringWriter;

import javax.baja.control.BBooleanWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumWritable;
import javax.baja.control.BNumericWritable;
import javax.baja.control.BStringWritable;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraTopic;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.util.BFolder;

/**
 * BJsonBuilder accepts a JSON object model and builds a JSON string from it. When fully built, the resulting JSON
 * string is retrieved by reading the <b>out</b> property.
 *
 */
@NiagaraType

@SuppressWarnings("deprecation")
@NiagaraProperties(
  {
    // While enabled is false, generate requests only set the disabled status and the out property
    // keeps its last text.
    @NiagaraProperty(
      name = "enabled",
      type = "boolean",
      defaultValue = "true"
    ),
    @NiagaraProperty(
      name = "status",
      type = "BStatus",
      defaultValue = "BStatus.ok",
      flags = 73
    ),
    @NiagaraProperty(
      name = "faultCause",
      type = "String",
      defaultValue = "",
      flags = 65,
      facets = @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(60)")
    ),
    @NiagaraProperty(
      name = "out",
      type = "String",
      defaultValue = "",
      flags = Flags.SUMMARY | Flags.READONLY,
      facets = @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(60)")
    ),
    @NiagaraProperty(
      name = "lastUpdate",
      type = "BAbsTime",
      defaultValue = "BAbsTime.NULL",
      flags = Flags.READONLY,
      facets = @Facet(name = "BFacets.SHOW_SECONDS", value = "BBoolean.make(true)")
    ),
    @NiagaraProperty(
      name = "numericPrecision",
      type = "int",
      defaultValue = "3"
    )
  }
)
@NiagaraAction(
  name = "generate"
)
@NiagaraTopic(
  name = "updatedTrigger",
  eventType = "BBoolean"
)
public final class BJsonBuilder extends BComponent implements BuilderNode
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "enabled"

  /**
   * Slot for the {@code enabled} property.
   * @see #getEnabled
   * @see #setEnabled
   */
  public static final Property enabled = newProperty(0, true, null);
  
  /**
   * Get the {@code enabled} property.
   * @see #enabled
   */
  public boolean getEnabled() { return getBoolean(enabled); }
  
  /**
   * Set the {@code enabled} property.
   * @see #enabled
   */
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  //endregion Property "enabled"

  //region Property "status"

  /**
   * Slot for the {@code status} property.
   * @see #getStatus
   * @see #setStatus
   */
  public static final Property status = newProperty(73, BStatus.ok, null);
  
  /**
   * Get the {@code status} property.
   * @see #status
   */
  public BStatus getStatus() { return (BStatus)get(status); }
  
  /**
   * Set the {@code status} property.
   * @see #status
   */
  public void setStatus(BStatus v) { set(status, v, null); }

  //endregion Property "status"

  //region Property "faultCause"

  /**
   * Slot for the {@code faultCause} property.
   * @see #getFaultCause
   * @see #setFaultCause
   */
  public static final Property faultCause = newProperty(65, "",
    BFacets.make(BFacets.FIELD_WIDTH, BInteger.make(60)));
  
  /**
   * Get the {@code faultCause} property.
   * @see #faultCause
   */
  public String getFaultCause() { return getString(faultCause); }
  
  /**
   * Set the {@code faultCause} property.
   * @see #faultCause
   */
  public void setFaultCause(String v) { setString(faultCause, v, null); }

  //endregion Property "faultCause"

  //region Property "out"

  /**
   * Slot for the {@code out} property.
   * @see #getOut
   * @see #setOut
   */
  public static final Property out = newProperty(Flags.SUMMARY | Flags.READONLY, "",
    BFacets.make(BFacets.FIELD_WIDTH, BInteger.make(60)));
  
  /**
   * Get the {@code out} property.
   * @see #out
   */
  public String getOut() { return getString(out); }
  
  /**
   * Set the {@code out} property.
   * @see #out
   */
  public void setOut(String v) { setString(out, v, null); }

  //endregion Property "out"

  //region Property "lastUpdate"

  /**
   * Slot for the {@code lastUpdate} property.
   * @see #getLastUpdate
   * @see #setLastUpdate
   */
  public static final Property lastUpdate = newProperty(Flags.READONLY, BAbsTime.NULL,
    BFacets.make(BFacets.SHOW_SECONDS, BBoolean.make(true)));
  
  /**
   * Get the {@code lastUpdate} property.
   * @see #lastUpdate
   */
  public BAbsTime getLastUpdate() { return (BAbsTime)get(lastUpdate); }
  
  /**
   * Set the {@code lastUpdate} property.
   * @see #lastUpdate
   */
  public void setLastUpdate(BAbsTime v) { set(lastUpdate, v, null); }

  //endregion Property "lastUpdate"

  //region Property "numericPrecision"

  /**
   * Slot for the {@code numericPrecision} property.
   * @see #getNumericPrecision
   * @see #setNumericPrecision
   */
  public static final Property numericPrecision = newProperty(0, 3, null);
  
  /**
   * Get the {@code numericPrecision} property.
   * @see #numericPrecision
   */
  public int getNumericPrecision() { return getInt(numericPrecision); }
  
  /**
   * Set the {@code numericPrecision} property.
   * @see #numericPrecision
   */
  public void setNumericPrecision(int v) { setInt(numericPrecision, v, null); }

  //endregion Property "numericPrecision"

  //region Action "generate"

  /**
   * Slot for the {@code generate} action.
   * @see #generate()
   */
  public static final Action generate = newAction(0, null);
  
  /**
   * Invoke the {@code generate} action.
   * @see #generate
   */
  public void generate() { invoke(generate, null, null); }

  //endregion Action "generate"

  //region Topic "updatedTrigger"

  /**
   * Slot for the {@code updatedTrigger} topic.
   * @see #fireUpdatedTrigger
   */
  public static final Topic updatedTrigger = newTopic(0, null);
  
  /**
   * Fire an event for the {@code updatedTrigger} topic.
   * @see #updatedTrigger
   */
  public void fireUpdatedTrigger(BBoolean event) { fire(updatedTrigger, event, null); }

  //endregion Topic "updatedTrigger"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJsonBuilder.class);

  //endregion Type

  /*+ ------------ END AUTOGENERATED CODE ------------ +*/

  // Override the started method from BComponent.
  @Override
  public void started()
    throws Exception
  {
    // A failed license check leaves the fault set and skips status initialisation, so the builder
    // never reports ok in that case.
    super.started();

    // Verify the ossEasyAPI is licensed, else stop
    if(!OssEasyApiLicense.checkLicense())
    { setFault("ossEasyAPI is not licensed"); return; }

    // Initialize component status
    if(getEnabled())
      setStatus(BStatus.ok);
    else
      setStatus(BStatus.disabled);

    // Clear the fault cause property
    setFaultCause("");
  }

  // Override the changed method from BComponent.
  @Override
  public void changed(Property property, Context context)
  {
    // Don't process property changes if the component is not running
    if(!this.isRunning()) return;

    // Don't process property changes if the ossEasyAPI is not licensed
    if(!OssEasyApiLicense.isLicensed()) return;

    // If enabled prop changes, set the status disabled flag appropriately
    if(property == enabled)
    {
      // makeDisabled toggles only the disabled bit and keeps any fault bit already present in the
      // status.
      if(getEnabled())
        setStatus(BStatus.makeDisabled(getStatus(), false));
      else
        setStatus(BStatus.makeDisabled(getStatus(), true));
    }
  }

  /** Generate Action **/

  public void doGenerate()
  { generateJson(); }

  /** BuilderNode API **/

  @Override
  public void generateJson()
  { startJsonBuilderTask(); }

  /** Utility Methods **/

  /**
   * Starts a new builder thread for generating a JSON string unless one is already running. Sets a fault status if the
   * module is unlicensed or the thread cannot be executed, and the disabled status if the builder is disabled.
   */
  public void startJsonBuilderTask()
  {
    // Shutdown if the module is not licensed
    if(!OssEasyApiLicense.isLicensed())
    { setFault("ossEasyAPI is not licensed"); return; }

    // Mark the status disabled if the component is disabled
    if(!getEnabled())
    {
      // The request is dropped rather than queued, so nothing is built until a later request
      // arrives while enabled.
      setStatus(BStatus.makeDisabled(getStatus(), true));
      return;
    }

    // Start the builder thread
    if(builderTask == null || !builderTask.isAlive())
    {
      // Only one build runs at a time; a request made while a task is alive is ignored, so edits
      // made during a build show up only on the next request.
      builderTask = new JsonObjectBuilderTask();
      // If execute refuses, builderTask still points at a thread that never started; isAlive is
      // false, so the next request retries.
      boolean started = ApiThread.execute(builderTask);
      if(!started)
      { setFault("Number of concurrent threads exceeded"); }
    }
  }

  /**
   * A thread that generates a JSON-compliant string based on the JSON Object model
   */
  private class JsonObjectBuilderTask extends Thread
  {
    @Override
    public void run()
    {
      // Name the thread
      this.setName("OSS-JsonObjectBuilderTask-" + this.getName());

      // Read the JsonObject model and generate the JSON payload
      try
      {
        // The capacity is only an initial size; the writer grows for larger payloads.
        StringWriter jsonText = new StringWriter(1000);

        // Fetch an array of root folder objects
        BJsonFolder[] jsonRootArray = getChildren(BJsonFolder.class);
        // Only the first root folder is rendered; any others are ignored after the warning.
        if(jsonRootArray.length > 0)
        {
          // Log a warning if multiple root folders are present
          if(jsonRootArray.length > 1)
            OssEasyApiLog.getLog().warning("["+this.getName()+"] Multiple root folders");

          // Process the root folder
          processJsonFolder(jsonText, jsonRootArray[0]);
        }
        else
        {
          // out is still overwritten with an empty string below, and this fault is not cleared
          // because the clearFault call requires a root.
          setFault("No root JSON folder");
        }

        // Assign built json string to builder property and fire an update event
        setOut(jsonText.toString());
        // out, lastUpdate and the trigger are updated only after the whole tree is walked, so
        // listeners never see partial text.
        setLastUpdate(BAbsTime.now());
        fireUpdatedTrigger(BBoolean.TRUE);
        if(jsonRootArray.length > 0)
          clearFault();
      }
      catch (Exception processException)
      {
        // An exception here skips the out update, so out keeps its previous text.
        setFault("Exception: " + processException);
        processException.printStackTrace();
      }
    }

    /**
     * Processes a single instance of a folder object from the JsonObject model.
     *
     * @param jsonText The JSON payload string being appended
     * @param parentFolder A folder element from the Builder JSON model
     */
    public void processJsonFolder(StringWriter jsonText, BFolder parentFolder)
    {
      // A BFolder that is neither an object nor an array folder gets no brackets; its children are
      // written as labelled members inline in the enclosing object.
      boolean buildArray = false;
      String folderSuffix = "";
      if(parentFolder instanceof BJsonObjectFolder)
      { jsonText.append("{"); folderSuffix = "}"; }
      else if(parentFolder instanceof BJsonArrayFolder)
      { jsonText.append("["); folderSuffix = "]"; buildArray = true; }

      // Iterate dynamic properties for folder
      boolean firstElement = true;
      // Only dynamic properties are walked, so the frozen slots of a folder never appear in the
      // JSON.
      Property [] properties = parentFolder.getDynamicPropertiesArray();
      for (Property prop : properties)
      {
        // Handle cancel generation
        if(cancelGeneration) return;

        // A slot that throws is logged and skipped; the other slots are still rendered.
        try
        {
          // Get the property value
          BValue value = parentFolder.get(prop);

          // Add a JSON seperator and label or seperator
          String jsonElementPrefix;
          // The comma depends on firstElement, not on the loop index, so skipped slots never leave
          // a leading or doubled comma.
          if(firstElement) jsonElementPrefix = "";
          else jsonElementPrefix = ",";
          // Array members carry no label; object members are labelled with the raw slot name,
          // which is not escaped.
          if(!buildArray) jsonElementPrefix += "\"" + prop.getName() + "\":";

          // Process an element folder
          if(value instanceof BFolder)
          {
            // The prefix goes out before recursing, so a nested folder always emits at least its
            // brackets and counts as an element.
            jsonText.append(jsonElementPrefix);
            processJsonFolder(jsonText, (BFolder)value);
            firstElement = false;
          }

          // Process non-folder elements
          else
          {
            // Content that stays empty means an unsupported type; such a slot is omitted entirely.
            String jsonElementContent = "";

            // Process primitive elements
            if(value instanceof BJsonPrimitive)
            {
              // Primitives supply finished JSON text, including quotes where they need them.
              jsonElementContent = ((BJsonPrimitive)value).getJsonContent();
            }

            // Process simple Baja elements
            else if(value instanceof BString)
            {
              BString inputString = (BString)value;
              // Example: the text a"b\c becomes "a\"b\\c" with its surrounding quotes.
              jsonElementContent = makeJsonString(inputString.getString());
            }
            else if(value instanceof BDouble)
            {
              BDouble inputNumeric = (BDouble)value;
              // The builder's numericPrecision (default 3) sets the decimal places used for plain
              // BDouble slots.
              BFacets numericFacet = BFacets.makeNumeric(getNumericPrecision());
              jsonElementContent = inputNumeric.toString(numericFacet);
            }
            else if(value instanceof BBoolean)
            {
              // BBoolean renders as true or false.
              jsonElementContent = value.toString();
            }
            else if(value instanceof BEnum)
            {
              // Plain enums are always written as their ordinal number, never as a tag.
              jsonElementContent = String.valueOf(((BEnum) value).getOrdinal());
            }

            // Process simple control point elements
            else if(value instanceof BControlPoint)
            {
              BControlPoint point = (BControlPoint)value;
              // A point with null status becomes JSON null whatever its type; unhandled point
              // types produce nothing and are skipped.
              if(point.getStatus().isNull())
                jsonElementContent = "null";
              else if(value instanceof BStringWritable)
              {
                BStringWritable writable = (BStringWritable)value;
                // The output value is formatted with the point's own facets first, then quoted and
                // escaped.
                jsonElementContent = makeJsonString(writable.getOut().valueToString(writable.getFacets()));
              }
              else if(value instanceof BNumericWritable)
              {
                BNumericWritable writable = (BNumericWritable)value;
                // Numeric writables use their own facets, not the builder's numericPrecision.
                jsonElementContent = writable.getOut().valueToString(writable.getFacets());
              }
              else if(value instanceof BBooleanWritable)
              {
                BBooleanWritable writable = (BBooleanWritable)value;
                // Boolean writables are written as the unquoted literals true or false.
                jsonElementContent = Boolean.toString(writable.getBoolean());
              }
              else if(value instanceof BEnumWritable)
              {
                BEnumWritable writable = (BEnumWritable)value;
                // Enum writables are written as their ordinal, like plain enums.
                jsonElementContent = Integer.toString(writable.getEnum().getOrdinal());
              }
            }

            // Assemble JSON element into string
            if(!jsonElementContent.isEmpty())
            {
              // The prefix is appended only together with content, so a failed or empty element
              // leaves no dangling label.
              jsonText.append(jsonElementPrefix);
              jsonText.append(jsonElementContent);
              firstElement = false;
            }
          }
        }
        catch(Exception slotException)
        { OssEasyApiLog.getLog().warning("["+this.getName()+"] Slot '" + prop.getName() + "' exception: " + slotException); }
      }

      // For an untyped BFolder the suffix is empty, matching the missing opening bracket.
      jsonText.append(folderSuffix);
    }

    /**
     * Create a quoted JSON string, escaping double quotes, backslashes and control characters.
     *
     * @param textValue A Baja string
     * @return The quoted JSON string
     */
    public String makeJsonString(String textValue)
    {
      return new JsonPrimitive(textValue).toString();
    }

    /** Cancel Generation Support **/

    /** Cancel generation flag **/
    private volatile boolean cancelGeneration = false;

    /**
     * Sets the cancelGeneration flag when the thread receives the doAbort command
     */
    public void doAbort()
    { cancelGeneration = true; }
  }

  // Methods for support functions
  public void clearFault()
  {
    // makeFault clears only the fault bit, so a disabled bit set elsewhere survives.
    setStatus(BStatus.makeFault(getStatus(), false));
    setFaultCause("");
  }
  public void setFault(String faultMessage)
  {
    // Every fault is also logged at severe level, prefixed with the component name.
    setStatus(BStatus.makeFault(getStatus(), true));
    setFaultCause(faultMessage);
    OssEasyApiLog.getLog().severe("["+this.getName()+"] " + faultMessage);
  }

  @Override
  public BIcon getIcon() { return BIcon.make("module://ossEasyAPI/icons/gear-icon.png"); }

  // Holds the most recent task; it is read only to decide whether a build is still running.
  private JsonObjectBuilderTask builderTask = null;
}
