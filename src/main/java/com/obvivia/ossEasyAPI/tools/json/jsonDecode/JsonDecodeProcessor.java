package com.obvivia.ossEasyAPI.tools.json.jsonDecode;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.obvivia.ossEasyAPI.log.OssEasyApiLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.baja.control.BControlPoint;
import javax.baja.naming.SlotPath;
import javax.baja.status.BStatus;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.util.BFolder;

/**
 * The JsonDecodeProcessor class is used to parse JSON input 
 * and generate data slots. Based on the parameters passed to it 
 * this processor will either populate read-only decode slots
 * or create control points.
 */
public class JsonDecodeProcessor
{
  /**
   * Get a JsonElement instance from a string containing
   * properly formatted JSON.
   * 
   * @param jsonText the input JSON as a string.
   * @return the input JSON as a JsonElement instance. Will
   *         return {@code null} if the JSON is invalid.
   */
  public static JsonElement getJson(String jsonText)
  {
    // parse the incoming JSON text
    Gson gson = new Gson();
    // This stays null when Gson throws, so callers treat null as invalid JSON.
    JsonElement jsonRoot = null;
    
    try
    {
      jsonRoot = gson.fromJson(jsonText, JsonElement.class);
    }
    catch(Exception e) {} // NOSONAR
    
    // A null result always means the input could not be parsed.
    return jsonRoot;
  }
  
  /**
   * Set processor configuration - this must be called prior to
   * processing.
   * 
   * @param newMakePoints if {@code true}, the processor will create
   *        numeric, boolean and string control points. If {@code false}
   *        read only slots will be populated.
   * @param newPointPrefix a prefix that gets put in front of points which
   *        have been added and updated.
   * @param newPinDecodeSlots if {@code true} dynamic slots representing 
   *        decode slots will be created with the summary flag.
   * @param newIgnoreListString a string representing a list of attributes 
   *        to ignore - multiple attributes can be represented by using 
   *        commas to separate the values.
   */
  public void setConfig
  (
    boolean newMakePoints, 
    String newPointPrefix,
    boolean newPinDecodeSlots,
    String newIgnoreListString
  )
  {
    // set the add points state
    makePoints = newMakePoints;
    
    // set the point prefix
    pointPrefix = newPointPrefix;
   
    // configure pinDecodeSlots
    pinDecodeSlots = newPinDecodeSlots;
    
    // configure ignore list
    keyIgnoreList = Arrays.asList(newIgnoreListString.split("\\s*,\\s*"));
  }
  
  /**
   * Enable or disable debug logging and set the processor's log
   * identifier.
   * 
   * @param newDebugEnabled if {@code true} debug messages will get 
   *        logged. If {@code false} no debug messages will be logged.
   * @param newLogIdent will be prefixed to all log messages.
   */
  public void setDebug
  (
    boolean newDebugEnabled, 
    String newLogIdent
  )
  {
    // set the debug enabled state
    debugEnabled = newDebugEnabled;
    
    // set the log identifier
    logIdent = newLogIdent;
  }
  
  /**
   * Set the decodeParent component used for populating data slots.
   * The decodeParent property is configured using two parameters - 
   * a parent component, and a folder string representing the position 
   * of the decodeParent as a child of the parent.
   * 
   * @param decodeRoot the parent component which gets passed in 
   * @param decodeFolder the position of the decodeParent beneath
   *        the parent component. This parameter must be specified.
   *        An empty string is a valid input and indicates that the 
   *        parent and decodeRoot are the same instance.
   */
  public void setDecodeParent(BComponent decodeRoot, String decodeFolder)
  {
    // The old parent is dropped first, so a failure below leaves decodeParent null rather than
    // pointing at the previous parent.
    decodeParent = null;
    if(decodeFolder.isEmpty())
    {
      // if a decodeFolder was not specified then the root and parent are the same
      decodeParent = decodeRoot;
    }
    else
    {
      // get the parent container instance
      String slotName = SlotPath.escape(decodeFolder);
      BValue existingProp = decodeRoot.get(slotName);
      // Any other value already stored under the folder name is removed so a folder can take its
      // place.
      if((existingProp != null)&&(!(existingProp instanceof BFolder)))
      {
        // remove the existing prop in preparation for replacement with a folder
        decodeRoot.remove(slotName);
        existingProp = null;
      }
      if(existingProp == null)
      {
        // add the new folder
        decodeRoot.add(slotName, new BFolder());
      }
      // decodeParent now always refers to a folder directly under decodeRoot.
      decodeParent = decodeRoot.get(slotName).asComponent();
    }
  }
  
  /**
   * Get the list of keys added during processing. Prior to processing
   * this list represents the list of old keys.
   * 
   * @return a List of Strings representing slots added during processing.
   */
  public List<String> getAddedKeys()
  {
    // This returns the internal list itself, so it changes while processing runs.
    return keysAdded;
  }
  
  /**
   * Kick off processing of a JSON object after the input JSON has
   * been parsed into a JsonObject instance.
   * 
   * @param valuesElement the parsed JsonElement.
   */
  public void processJsonObject(JsonElement valuesElement)
  {
    // This throws if the element is not a JSON object, so callers must check with isJsonObject
    // first.
    JsonObject valuesObject = valuesElement.getAsJsonObject();
    Iterator<String> keyIterator = valuesObject.keySet().iterator();
    // The list is emptied at the start of each run, so after an abort it holds only the keys
    // handled before the abort.
    keysAdded.clear();
    while(keyIterator.hasNext())
    {
      // The flag is checked between keys. It is never reset, so a processor cannot be reused after
      // abort.
      if(abortTask)
      {
        return;
      }
      
      String keyName = keyIterator.next();
      // Ignored keys are not recorded in keysAdded, so removeOldSlots deletes a primitive slot
      // that has an ignored key's name.
      if(checkIgnoreList(keyName))
      {
        updateData(keyName, valuesObject.get(keyName));
      }
    }
  }
  
  /**
   * Check if a key is in the key ignore list.
   * 
   * @param keyName the key to check.
   * @return {@code true} if the key is not in the key
   *         ignore list. {@code false} if the key is in
   *         the key ignore list.
   */
  private boolean checkIgnoreList(String keyName)
  {
    return !keyIgnoreList.contains(keyName);
  }
  
  /**
   * Add or update a slot in the decodeParent component.
   * 
   * @param keyName the name of the key for the provided data.
   * @param keyElement the data to add as a slot.
   */
  private void updateData(String keyName, JsonElement keyElement)
  {
    // JSON null, arrays and nested objects are not primitives and are stored as their JSON text;
    // for example, null becomes the string "null".
    JsonPrimitive primitive;
    // handle primitives which we will map to matching slot types
    if(keyElement.isJsonPrimitive())
    {
      primitive = keyElement.getAsJsonPrimitive();
      if(primitive.isNumber())
      {
        // add the key + value as a numeric control point
        if(makePoints)
        {
          // Numbers are converted to double, so integers above 2^53 can lose precision.
          addNumericPoint(keyName, primitive.getAsDouble());
        }
        else
        {
          // add the key + value as a double slot
          addSlot(keyName, BDouble.make(primitive.getAsDouble()));
        }
      }
      else if(primitive.isBoolean())
      {
        if(makePoints)
        {
          // add the key + value as a boolean control point
          addBooleanPoint(keyName, primitive.getAsBoolean());
        }
        else
        {
          // add the key + value as a boolean slot
          addSlot(keyName, BBoolean.make(primitive.getAsBoolean()));
        }
      }
      else // string
      {
        // add the key + value as a string control point
        if(makePoints)
        {
          addStringPoint(keyName, primitive.getAsString());
        }
        else
        {
          // add the key + value as a string slot
          addSlot(keyName, BString.make(primitive.getAsString()));
        }
      }
    }
    else
    {
      // handle more complex/unknown elements which we will map to string slots
      if(makePoints)
      {
        // add the key + value as a string control point
        addStringPoint(keyName, keyElement.toString());
      }
      else
      {
        // add the key + value as a string slot
        addSlot(keyName, BString.make(keyElement.toString()));
      }
    }
  }
  
  /**
   * Add a decode slot (BValue) representing an incoming JSON key
   * and value. If the key already exists it will be overwritten,
   * unless it holds a control point.
   * 
   * @param keyName the decoded JSON key name.
   * @param slotValue the decoded JSON value.
   */
  private void addSlot(String keyName, BValue slotValue)
  {
    // check if the slot exists
    String slotName = SlotPath.escape(keyName);
    // Slots that already exist keep their own flags, and these flags are added to them.
    int slotFlags = Flags.READONLY;
    if(pinDecodeSlots)
    {
      slotFlags = Flags.SUMMARY | Flags.READONLY;
    }

    // add the slot if it does not already exist
    Property valueSlot = decodeParent.getProperty(slotName);
    // Plain data slots use the raw escaped key, with no pointPrefix.
    if(valueSlot == null)
    {
      decodeParent.add(slotName, slotValue, slotFlags);
      debugMsg("Added '" + keyName + "' = " + slotValue);
    }
    else if(!(decodeParent.get(valueSlot) instanceof BControlPoint))
    {
      // overwrite non-point data slots
      decodeParent.set(valueSlot, slotValue);
      // keep the existing flags and add the decode flags
      slotFlags = slotFlags | decodeParent.getFlags(valueSlot);
      // The flags are combined with OR, so they are only ever added. Turning pinDecodeSlots off
      // later does not unpin existing slots.
      decodeParent.setFlags(valueSlot, slotFlags);
      debugMsg("Updated '" + keyName + "' = " + slotValue);
    }
    else
    {
      // The key is still recorded below, so a control point skipped here is neither removed nor
      // made stale.
      debugMsg("WARNING: Not overwriting slot '" + slotName + "'");
    }
    
    // add key to keysAdded
    keysAdded.add(slotName);
  }
  
  /**
   * Add a new point in the decodeParent component.
   * 
   * @param keyName the decoded JSON key name.
   * @param newValue the numeric value associated with the decoded JSON key.
   */
  private void addNumericPoint(String keyName, double newValue)
  {
    // check if the point exists
    String slotName = SlotPath.escape(pointPrefix + keyName);
    
    // remove any matching slots of a primitive type
    removePrimitiveSlot(decodeParent.getProperty(slotName));
    // The property is looked up again because removePrimitiveSlot may have just removed it.
    Property valueSlot = decodeParent.getProperty(slotName);
    if(valueSlot == null)
    {
      BDecodeNumeric numericPoint = new BDecodeNumeric(newValue);
      // The point stores pointPrefix plus the key, so an unprefixed slot of the same key is left
      // for removeOldSlots to clean up.
      decodeParent.add(slotName, numericPoint, Flags.READONLY);
      debugMsg("Added '" + keyName + "' = " + newValue);
    }
    else
    {
      // update the point value
      BValue valuePoint = decodeParent.get(valueSlot);
      if(valuePoint instanceof BDecodeNumeric)
      {
        ((BDecodeNumeric)valuePoint).assignValue(newValue);
        debugMsg("Updated '" + keyName + "' = " + newValue);
      }
      else
      {
        // A point of another type is left with its old value. Because the key is still recorded,
        // it is not made stale either.
        debugMsg("WARNING: Could not update '" + keyName + "' - invalid type");
      }
    }
    
    // add key to keysAdded
    keysAdded.add(slotName);
  }
  
  /**
   * Add a new point in the decodeParent component.
   * 
   * @param keyName the decoded JSON key name.
   * @param newValue the boolean value associated with the decoded JSON key.
   */
  private void addBooleanPoint(String keyName, boolean newValue)
  {
    // check if the point exists
    String slotName = SlotPath.escape(pointPrefix + keyName);
    
    // remove any matching slots of a primitive type
    removePrimitiveSlot(decodeParent.getProperty(slotName));
    // The property is looked up again because removePrimitiveSlot may have just removed it.
    Property valueSlot = decodeParent.getProperty(slotName);
    if(valueSlot == null)
    {
      BDecodeBoolean booleanPoint = new BDecodeBoolean(newValue);
      decodeParent.add(slotName, booleanPoint, Flags.READONLY);
      debugMsg("Added '" + keyName + "' = " + newValue);
    }
    else
    {
      // update the point value
      BValue valuePoint = decodeParent.get(valueSlot);
      if(valuePoint instanceof BDecodeBoolean)
      {
        ((BDecodeBoolean)valuePoint).assignValue(newValue);
        debugMsg("Updated '" + keyName + "' = " + newValue);
      }
      else
      {
        // A point of another type is left with its old value. Because the key is still recorded,
        // it is not made stale either.
        debugMsg("WARNING: Could not update '" + keyName + "' - invalid type");
      }
    }
    
    // add key to keysAdded
    keysAdded.add(slotName);
  }
  
  /**
   * Add a new point in the decodeParent component.
   * 
   * @param keyName the decoded JSON key name.
   * @param newValue the string value associated with the decoded JSON key.
   */
  private void addStringPoint(String keyName, String newValue)
  {
    // check if the point exists
    String slotName = SlotPath.escape(pointPrefix + keyName);
    
    // remove any matching slots of a primitive type
    removePrimitiveSlot(decodeParent.getProperty(slotName));
    // The property is looked up again because removePrimitiveSlot may have just removed it.
    Property valueSlot = decodeParent.getProperty(slotName);
    if(valueSlot == null)
    {
      BDecodeString stringPoint = new BDecodeString(newValue);
      decodeParent.add(slotName, stringPoint, Flags.READONLY);
      debugMsg("Added '" + keyName + "' = " + newValue);
    }
    else
    {
      // update the point value
      BValue valuePoint = decodeParent.get(valueSlot);
      if(valuePoint instanceof BDecodeString)
      {
        ((BDecodeString)valuePoint).assignValue(newValue);
        debugMsg("Updated '" + keyName + "' = " + newValue);
      }
      else
      {
        // A point of another type is left with its old value. Because the key is still recorded,
        // it is not made stale either.
        debugMsg("WARNING: Could not update '" + keyName + "' - invalid type");
      }
    }
    
    // add key to keysAdded
    keysAdded.add(slotName);
  }
  
  /**
   * Remove a primitive (BDouble, BBoolean or BString) slot only - this is used
   * to clean up the decodeParent component between processing runs.
   * 
   * @param valueSlot the slot to remove.
   */
  private void removePrimitiveSlot(Property valueSlot)
  {
    // A null property means no slot exists, so there is nothing to remove.
    if(valueSlot != null)
    {
      BValue slot = decodeParent.get(valueSlot);
      if((slot instanceof BDouble)
       ||(slot instanceof BBoolean)
       ||(slot instanceof BString))
      {
        // This lets a point replace a plain slot of the same name when the mode switches to
        // creating points.
        decodeParent.remove(valueSlot);
      }
    }
  }
  
  /**
   * Remove old data slots - this method is run after JSON input processing 
   * is complete.
   */
  public void removeOldSlots()
  {
    // remove old slots
    for(Property prop: decodeParent.getDynamicPropertiesArray())
    {
      // Slot names and keysAdded entries are both escaped names, so they can be compared directly.
      if(!keysAdded.contains(prop.getName()))
      {
        BValue slot = decodeParent.get(prop);
        // Only plain data slots are removed; control points, folders and other values always stay.
        if((slot instanceof BDouble)
         ||(slot instanceof BBoolean)
         ||(slot instanceof BString))
        {
          decodeParent.remove(prop);
          debugMsg("Removed '" + prop.getName() + "'");
        }
      }
    }
  }
  
  /**
   * Set old points stale - this method is run after JSON input processing 
   * is complete.
   */
  public void setOldPointsStale()
  {
    // set old points stale
    for(Property prop: decodeParent.getDynamicPropertiesArray())
    {
      // Keys not seen in the latest run are made stale; keys that were seen keep their status.
      if(!keysAdded.contains(prop.getName()))
      {
        BValue slot = decodeParent.get(prop);
        if(slot instanceof BDecodeNumeric)
        {
          ((BDecodeNumeric)slot).updateStatus(BStatus.stale);
        }
        else if(slot instanceof BDecodeBoolean)
        {
          ((BDecodeBoolean)slot).updateStatus(BStatus.stale);
        }
        else if(slot instanceof BDecodeString)
        {
          ((BDecodeString)slot).updateStatus(BStatus.stale);
        }
      }
    }
  }
  
  /**
   * Abort task.
   */
  public void abort()
  {
    // This is usually called from a different thread than the one doing the processing.
    abortTask = true;
  }
  
  /**
   * Log a debug message - for debugging purposes only.
   */
  private void debugMsg(String debugMessage)
  {
    if(debugEnabled)
    {
      log.finest(logIdent + debugMessage);
    }
  }
  
  // internal state
  private boolean debugEnabled = false;
  private String logIdent = "";
  /**
   * The flag is volatile because abort sets it from another thread while processJsonObject reads
   * it.
   */
  private volatile boolean abortTask = false;
  
  // configured options
  private boolean makePoints = false;
  private String pointPrefix = "";
  private boolean pinDecodeSlots = false;
  /**
   * This stays null until setDecodeParent is called, and every slot method fails before then.
   */
  private BComponent decodeParent = null;
  /**
   * The list is set by setConfig, which splits on commas and trims the spaces around them. For
   * example, "a , b" gives ["a","b"], and an empty string gives [""].
   */
  private List<String> keyIgnoreList;
  
  // keysAdded
  private final ArrayList<String> keysAdded = new ArrayList<>();
  
  // log instance
  private static final Logger log = OssEasyApiLog.getLog();
}
