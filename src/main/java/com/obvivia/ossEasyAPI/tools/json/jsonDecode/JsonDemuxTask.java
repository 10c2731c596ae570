package com.obvivia.ossEasyAPI.tools.json.jsonDecode;

import com.google.gson.JsonElement;
import com.obvivia.ossEasyAPI.log.OssEasyApiLog;

import java.util.logging.Logger;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;

/**
 * The JsonDemuxTask class is a thread that handles populating
 * the decode parent component after JSON has been parsed into a
 * {@code JsonElement} instance.
 */
public class JsonDemuxTask
  extends Thread  
{
  /**
   * Constructor that takes a BJsonDemux decodeMaster instance as an argument.
   */ 
  public JsonDemuxTask(BJsonDemux newDecodeMaster)
  {
    // Settings taken from master here are fixed for the life of the task, so changing debugEnabled
    // later has no effect on it.
    master = newDecodeMaster;
    setName("OSS-JsonDemuxTask-" + master.getName());
    debugEnabled = master.getDebugEnabled();
    logIdent = "[" + master.getName() + "] ";
  }

  @Override
  public void run()
  {
    debugMsg("JSON decode task started");

    // do JSON processing
    try
    {
      // Exceptions thrown during setup, such as setDecodeParent, are also turned into a fault
      // here.
      processJsonInput();
    }
    catch(Exception decodeException)
    {
      // catch request processing exceptions
      master.setFault("JSON decode task exception: " + decodeException);

      // print the exception if debugging is enabled
      if(debugEnabled)
      {
        decodeException.printStackTrace();
      }
    }
    
    debugMsg("JSON decode task terminated");
  }
  
  /**
   * Process JSON input and update the decodeParent
   * instance.
   */
  public void processJsonInput()
  {
    // update the JsonDecodeProcessor instance
    processor.setConfig
    (
      master.getCreatePoints(), 
      master.getPointPrefix().format(master),
      master.getPinDecodeSlots(),
      master.getKeyIgnoreList()
    );
    processor.setDebug(debugEnabled, logIdent);
    // This can add a folder, or replace a non-folder slot, on master before the input is even
    // read.
    processor.setDecodeParent(master, master.getDecodeFolder());
    
    // get the current JSON string
    String jsonText = master.getJsonIn();
    boolean decoded = false;
    
    // if no data came in then there is nothing to process
    if(jsonText.isEmpty() || jsonText.contentEquals("-"))
    {
      // A single "-" is handled the same way as an empty string.
      if(master.getIgnoreEmptyInput())
      {
        debugMsg("Empty JSON input");
      }
      else
      {
        master.setFault("Empty JSON input");
      }
    }
    else
    {
      // log received values
      debugMsg("Input: " + jsonText);

      // process the input JSON
      try
      {
        // parse input JSON text
        JsonElement jsonRoot = JsonDecodeProcessor.getJson(jsonText);
        // Arrays and bare values are rejected; only an object can be decoded.
        if(jsonRoot != null)
        {
          if(jsonRoot.isJsonObject())
          {
            // process JSON object - (no support for arrays)
            processor.processJsonObject(jsonRoot.getAsJsonObject());
            decoded = true;
            // set status flags and fire event
            master.clearFault();
            // The fault is cleared before lastUpdate is set and the event is fired, so listeners
            // see the final status.
            master.setLastUpdate(BAbsTime.now());
            master.fireOutTrigger(BBoolean.TRUE);
            debugMsg("Decode successful");
          }
          else
          {
            // handle invalid JSON
            master.setFault("Input is not a valid JSON object");
          }
        }
        else
        {
          // handle invalid JSON
          master.setFault("Input is not valid JSON");
        }
      }
      catch(Exception jsonException)
      {
        // catch request processing exceptions
        master.setFault("JSON processing exception: " + jsonException);

        // print the exception if debugging is enabled
        if(debugEnabled)
        {
          jsonException.printStackTrace();
        }
      }
    }
      
    // remove old slots in the decodeParent component
    // Only after an object was decoded: after empty, invalid or failed input, keysAdded is empty
    // and every plain data slot would be removed.
    if(decoded && master.getRemoveOldSlots())
    {
      processor.removeOldSlots();
    }
    
    // set old points stale if required
    if(master.getSetOldPointsStale())
    {
      // This also runs when no object was processed, in which case every decode point under the
      // parent is made stale.
      processor.setOldPointsStale();
    }
  }
  
  /**
   * Abort task - set a flag that will let the JsonDecodeProcessor
   * know we wish to abort processing.
   */
  public void abort()
  {
    // Processing stops only at the next key check, because processJsonObject looks at its flag and
    // not at the interrupt.
    processor.abort();
    super.interrupt();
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
  
  private final BJsonDemux master;
  private boolean debugEnabled = false;
  private String logIdent = "";
  
  /**
   * Each task has its own processor, so keysAdded starts empty for every run.
   */
  private final JsonDecodeProcessor processor = new JsonDecodeProcessor();
  
  // log instance
  private static final Logger log = OssEasyApiLog.getLog();
}
