/*
 * Polls an HTTP API from a background thread and mirrors the returned JSON as a tree of folders
 * and read-only string slots under a child folder named "Master". The getData action checks a
 * cached license flag and then starts a thread. On that thread HttpMessages sends the request, and
 * CreateFileStructure rebuilds the tree and fires PassThrough. Before the rebuild, links on
 * composited string slots are saved as comma-joined strings in the OrigNav, OrigSource and
 * OrigTarget slots, and afterwards they are re-created from those strings. Two clock tickets drive
 * the hidden actions: one at UpdatePeriod for automatic updates, one hourly for license rechecks.
 * changed() shows or hides request fields to match RequestType.
 */
package com.obvivia.ossEasyAPI.legacy;

import com.tridium.util.EscUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.baja.license.FeatureLicenseExpiredException;
import javax.baja.license.FeatureNotLicensedException;
import javax.baja.license.LicenseDatabaseException;
import javax.baja.license.LicenseManager;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.naming.UnresolvedException;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraTopic;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BRelation;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.util.BFolder;
import javax.baja.util.BTypeSpec;

@NiagaraType
@NiagaraProperties
( {
    // These annotations declare the same slots that the hand-written newProperty definitions
    // further down create, so a slot added or changed in one place needs the same change in the
    // other.
    @NiagaraProperty(
      name = "url",
      type = "BString",
      defaultValue = "BString.make(\"\")",
      flags = Flags.SUMMARY
    ),
    @NiagaraProperty(
      name = "apiEndpoint",
      type = "BString",
      defaultValue = "BString.make(\"\")",
      flags = Flags.SUMMARY
    ),
    @NiagaraProperty(
      name = "RequestType",
      type = "BAPIAuthType",
      defaultValue = "BAPIAuthType.StandardGET",
      flags = Flags.SUMMARY
    ),
    @NiagaraProperty(
      name = "ParamProperty",
      type = "BString",
      defaultValue = "BString.make(\"\")",
      flags = Flags.HIDDEN | Flags.SUMMARY,
      facets =
      {
      @Facet(name = "BFacets.MULTI_LINE", value = "BBoolean.make(true)"), 
      @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(60)")
      }
    ),
    @NiagaraProperty(
      name = "HeaderProperty",
      type = "BString",
      defaultValue = "BString.make(\"\")",
      flags = Flags.HIDDEN | Flags.SUMMARY,
      facets =
      {
      @Facet(name = "BFacets.MULTI_LINE", value = "BBoolean.make(true)"), 
      @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(60)")
      }
    ),
    @NiagaraProperty(
      name = "BodyProperty",
      type = "BString",
      defaultValue = "BString.make(\"\")",
      flags = Flags.HIDDEN | Flags.SUMMARY,
      facets =
      {
      @Facet(name = "BFacets.MULTI_LINE", value = "BBoolean.make(true)"), 
      @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(60)")
      }
    ),
    @NiagaraProperty(
      name = "credentials",
      type = "BUsernameAndPassword",
      defaultValue = "new BUsernameAndPassword()",
      flags = Flags.HIDDEN | Flags.SUMMARY
    ),
    @NiagaraProperty(
      name = "bearerToken",
      type = "BString",
      defaultValue = "BString.make(\"\")",
      flags = Flags.HIDDEN | Flags.SUMMARY
    ),
    @NiagaraProperty(
      name = "DataType",
      type = "BSelectParseType",
      defaultValue = "BSelectParseType.Type_Detect",
      flags = Flags.SUMMARY
    ),
    @NiagaraProperty(
      name = "AutomaticUpdate",
      type = "BBoolean",
      defaultValue = "BBoolean.make(false)",
      flags = Flags.SUMMARY
    ),
    @NiagaraProperty(
      name = "UpdatePeriod",
      type = "BRelTime",
      defaultValue = "BRelTime.make(60000)",
      flags = Flags.HIDDEN | Flags.SUMMARY
    ),
    
    @NiagaraProperty(
      name = "LastUpdate",
      type = "BAbsTime",
      defaultValue = "BAbsTime.NULL",
      flags = Flags.READONLY
    ),
    
    @NiagaraProperty(
      name = "responseCode",
      type = "int",
      defaultValue = "0",
      flags = Flags.READONLY
    ),
    
    @NiagaraProperty(
      name = "OutString",
      type = "BString",
      defaultValue = "BString.make(\"\")",
      flags = Flags.SUMMARY | Flags.READONLY
    ),
    @NiagaraProperty(
      name = "jsonString",
      type = "BString",
      defaultValue = "BString.make(\"\")",
      flags = Flags.HIDDEN | Flags.READONLY
    ),
    
    @NiagaraProperty(
      name = "ErrorFlag",
      type = "BBoolean",
      defaultValue = "BBoolean.make(false)",
      flags = Flags.SUMMARY | Flags.READONLY
    ),
    
    @NiagaraProperty(
      name = "OrigNav",
      type = "BString",
      defaultValue = "BString.make(\"\")",
      flags = Flags.HIDDEN | Flags.READONLY
    ),
  
    @NiagaraProperty(
      name = "OrigSource",
      type = "BString",
      defaultValue = "BString.make(\"\")",
      flags = Flags.HIDDEN | Flags.READONLY
    ),
  
    @NiagaraProperty(
      name = "OrigTarget",
      type = "BString",
      defaultValue = "BString.make(\"\")",
      flags = Flags.HIDDEN | Flags.READONLY
    )
} )

@NiagaraActions
(
    {
        // getData is the user-facing action; the two hidden actions exist only as targets for the
        // periodic clock tickets set up in started().
        @NiagaraAction(
          name = "getData"
        ),
        @NiagaraAction(
          name = "hiddenAction",
          flags = Flags.HIDDEN
        ),
        @NiagaraAction(
          name = "hiddenActionLicence",
          flags = Flags.HIDDEN
        )
    }
)

@NiagaraTopic(
  name = "PassThrough"
)

public class BOssEasyAPI
    extends BComponent
{
  // Runs each time the component starts, and both tickets are scheduled every time. The update
  // ticket is scheduled even when AutomaticUpdate is false, so doHiddenAction has to check that
  // flag itself.
  public void started() throws Exception
  {
    super.started(); 
    SetUpClockSchedule(true);
    SetUpClockScheduleLicence(true);
    // The license is checked here only once per object instance; after that the hourly ticket
    // keeps isLicensedFlag current.
    if(!initalLicenceCheck)
    {
      isLicensedFlag = isLicensed();
      initalLicenceCheck = true;
    }
  }
  
  // Holds the most recent request thread, so doGetData can see whether a request is still running.
  Thread requestThread = null;
  // Cached license result read by doGetData; it stays false until started() has run the first
  // check, so getData before start reports "not licenced".
  boolean isLicensedFlag = false;
  boolean initalLicenceCheck = false;
  
  // Asks the platform LicenseManager for the feature. Each checked license failure writes its own
  // status text to OutString, logs at SEVERE and returns false. Any other exception is not caught
  // here and reaches the caller.
  private boolean isLicensed()
  {
    LicenseManager manager = Sys.getLicenseManager();
    try
    {
      manager.checkFeature(LICENSE_VENDOR, LICENSE_FEATURE);
      return true;
    }
    catch(FeatureLicenseExpiredException expired)
    {
      this.setOutString("Component license has expired");
      this.log.severe("ossEasyAPI license has expired");
      return false;
    }
    catch(FeatureNotLicensedException notLicensed)
    {
      this.setOutString("Component not licensed for this host");
      this.log.severe("ossEasyAPI not licensed");
      return false;
    }
    catch(LicenseDatabaseException databaseExcep)
    {
      this.setOutString("License database exception - Please contact Northwind Controls");
      this.log.severe("ossEasyAPI license fault");
      return false;
    }
  }
  
  // Invoked by updateTicket every UpdatePeriod. The ticket can run while AutomaticUpdate is false,
  // and this check turns those ticks into no-ops.
  public void doHiddenAction()
  {
    //if set to automatic update, will trigger at the set interval
    if(getAutomaticUpdate())
    {
      //call getData
      doGetData();
    }
  }
  
  // Invoked by the hourly ticket, so a license that expires while the station is running is caught
  // within an hour.
  public void doHiddenActionLicence()
  {
    //hourly license check function
      isLicensedFlag = isLicensed();
  }
  
  // setFlags replaces a slot's flags outright: HIDDEN|SUMMARY hides a field and SUMMARY alone
  // shows it. Each branch below therefore states the full visibility of the fields it touches.
  public void changed(Property property,Context context)
  {
    super.changed(property,context);
    
    //toggles the update schedule and enforces the minimum update period
    if(property.equals(AutomaticUpdate))
    {
      // Turning automatic update on reveals UpdatePeriod and starts the ticket; turning it off
      // hides the period and cancels the ticket.
      if(getAutomaticUpdate())
      {
        setFlags(UpdatePeriod,Flags.SUMMARY);
        SetUpClockSchedule(true);
      }
      else
      {
        setFlags(UpdatePeriod,Flags.HIDDEN | Flags.SUMMARY);
        SetUpClockSchedule(false);
      }
      
    }
    if(property.equals(UpdatePeriod))
    {
      // Enforces a 1000 ms minimum. For example, 500 ms is replaced by 1000 ms; that set re-enters
      // changed() for UpdatePeriod, passes this test and reschedules, and then the outer call
      // reschedules once more at 1000 ms.
      if(getUpdatePeriod().getMillis() < 1000 )
      {
        setUpdatePeriod(BRelTime.make(1000l) );
      }
      SetUpClockSchedule(true);
    }
    
    // None of the GET branches set HeaderProperty's flags, so it keeps the visibility the last
    // POST or PUT selection gave it. The POST and PUT branches always show the header and body
    // fields.
    if (property.equals(RequestType))
    {
      if(getRequestType().equals(BAPIAuthType.StandardGET) )
      {
        setFlags(BodyProperty,Flags.HIDDEN | Flags.SUMMARY);
        setFlags(credentials,Flags.HIDDEN | Flags.SUMMARY);
        setFlags(bearerToken,Flags.HIDDEN | Flags.SUMMARY);
        setFlags(ParamProperty,Flags.HIDDEN | Flags.SUMMARY);
      }
      // For the basic-auth variants, only credentials is shown, and bearerToken and ParamProperty
      // are hidden.
      if(getRequestType().equals(BAPIAuthType.GETWithBasicAuth) )
      {
        setFlags(BodyProperty,Flags.HIDDEN | Flags.SUMMARY);
        setFlags(credentials,Flags.SUMMARY);
        setFlags(bearerToken,Flags.HIDDEN | Flags.SUMMARY);
        setFlags(ParamProperty,Flags.HIDDEN | Flags.SUMMARY);
      }
      if(getRequestType().equals(BAPIAuthType.GETWithBearerToken) )
      {
        setFlags(BodyProperty,Flags.HIDDEN | Flags.SUMMARY);
        setFlags(credentials,Flags.HIDDEN | Flags.SUMMARY);
        setFlags(bearerToken,Flags.SUMMARY);
        setFlags(ParamProperty,Flags.HIDDEN | Flags.SUMMARY);
      }
      // GETWithParam is the only type that shows ParamProperty.
      if(getRequestType().equals(BAPIAuthType.GETWithParam))
      {
        setFlags(BodyProperty,Flags.HIDDEN | Flags.SUMMARY);
        setFlags(ParamProperty,Flags.SUMMARY);
        setFlags(bearerToken,Flags.HIDDEN | Flags.SUMMARY);
        setFlags(credentials,Flags.HIDDEN | Flags.SUMMARY);
      }
      if(getRequestType().equals(BAPIAuthType.StandardPOST) )
      {
        setFlags(HeaderProperty,Flags.SUMMARY);
        setFlags(BodyProperty,Flags.SUMMARY);
        setFlags(credentials,Flags.HIDDEN | Flags.SUMMARY);
        setFlags(bearerToken,Flags.HIDDEN | Flags.SUMMARY);
        setFlags(ParamProperty,Flags.HIDDEN | Flags.SUMMARY);
      }
      if(getRequestType().equals(BAPIAuthType.POSTWithBasicAuth) )
      {
        setFlags(HeaderProperty,Flags.SUMMARY);
        setFlags(BodyProperty,Flags.SUMMARY);
        setFlags(credentials,Flags.SUMMARY);
        setFlags(bearerToken,Flags.HIDDEN | Flags.SUMMARY);
        setFlags(ParamProperty,Flags.HIDDEN | Flags.SUMMARY);
      }
      if(getRequestType().equals(BAPIAuthType.POSTWithBearerToken) )
      {
        setFlags(HeaderProperty,Flags.SUMMARY);
        setFlags(BodyProperty,Flags.SUMMARY);
        setFlags(credentials,Flags.HIDDEN | Flags.SUMMARY);
        setFlags(bearerToken,Flags.SUMMARY);
        setFlags(ParamProperty,Flags.HIDDEN | Flags.SUMMARY);
      }
      
      if(getRequestType().equals(BAPIAuthType.StandardPUT) )
      {
        setFlags(HeaderProperty,Flags.SUMMARY);
        setFlags(BodyProperty,Flags.SUMMARY);
        setFlags(credentials,Flags.HIDDEN | Flags.SUMMARY);
        setFlags(bearerToken,Flags.HIDDEN | Flags.SUMMARY);
        setFlags(ParamProperty,Flags.HIDDEN | Flags.SUMMARY);
      }
      if(getRequestType().equals(BAPIAuthType.PUTWithBasicAuth) )
      {
        setFlags(HeaderProperty,Flags.SUMMARY);
        setFlags(BodyProperty,Flags.SUMMARY);
        setFlags(credentials,Flags.SUMMARY);
        setFlags(bearerToken,Flags.HIDDEN | Flags.SUMMARY);
        setFlags(ParamProperty,Flags.HIDDEN | Flags.SUMMARY);
      }
      if(getRequestType().equals(BAPIAuthType.PUTWithBearerToken) )
      {
        setFlags(HeaderProperty,Flags.SUMMARY);
        setFlags(BodyProperty,Flags.SUMMARY);
        setFlags(credentials,Flags.HIDDEN | Flags.SUMMARY);
        setFlags(bearerToken,Flags.SUMMARY);
        setFlags(ParamProperty,Flags.HIDDEN | Flags.SUMMARY);
      }
    }
    
  }
  
  // Runs on the action's calling thread. Its only job is to start, at most, one background
  // request; the tree is built later on that thread.
  public void doGetData()
  {
    
    // Uses the cached flag from started() or the hourly check, not a fresh license lookup on every
    // request.
    if(!isLicensedFlag)
    {
      setOutString("Error: component not licenced");
      log.severe("ossEasyAPI not licensed");
      return;
    }
    // gettingMessage is set and cleared within this method on the calling thread; the
    // requestThread.isAlive() test below is what keeps two requests from overlapping.
    if(gettingMessage == false )
    {
      gettingMessage = true;
      Runnable requestRunnable = 
          ()->{
            // Runs on the new thread. All whitespace is stripped from url and apiEndpoint is
            // appended unchanged, e.g. "host /api" + "/items" gives "host/api/items". The
            // component itself is passed so HttpMessages can read or write its slots.
            HttpMessages msg = new HttpMessages(getUrl().replaceAll("\\s+","")+getApiEndpoint(), getCredentials(), this);
            setOutString("Getting Data");
            setJsonString("");
            // sendRequest's JSONArray goes straight into the rebuild; a null result leaves Master
            // and the links as they were.
            CreateFileStructure(msg.sendRequest());
            
          };
          
        // only start a new request if none is running
        
        // set up connection thread
        if (requestThread == null || !requestThread.isAlive())
        {
          requestThread = new Thread(requestRunnable);
        }

        // Reached only when the previous request is still running; this call is dropped without
        // changing OutString.
        if (requestThread.isAlive())
        {
          gettingMessage = false;
          return;
        }
        
        requestThread.start();
      gettingMessage = false;
    }
    else
    {
      setOutString("Connection attempt already in progress");
      debug("Connection attempt already in progress");
    }
    
  }// end of get data method
  
  // Set and cleared inside doGetData; it is never left true after that method returns.
  private boolean gettingMessage = false;
  // Counters for generated "Folder<n>" and "Var<n>" names. CreateFileStructure resets both after
  // each rebuild, so numbering restarts at 1 on the next response.
  private int FolderIncrement = 0;
  private int VariableIncrement = 0;
  // Ticket for the periodic hiddenAction schedule; SetUpClockSchedule replaces or cancels it.
  private Clock.Ticket updateTicket;
  // Ticket for the hourly hiddenActionLicence schedule, managed by SetUpClockScheduleLicence.
  private Clock.Ticket Bob2;
  private BRelation[] WeAreFamily;
  // Parallel lists: index i of each list describes one link (its source slot name, its target slot
  // name and the source component's nav ord). Both getCompositeLinks and setCompositeLinks reload
  // them from the Orig* slots.
  private ArrayList<String> savedLinkSources = new ArrayList<>();
  private ArrayList<String> savedLinkTargets = new ArrayList<>();
  private ArrayList<String> savedLinkOrds = new ArrayList<>();
  
  /**
   * Rebuilds the Master folder tree from the returned JSON.
   * @param x the returned JSON, or null if nothing was received
   */
  private void CreateFileStructure(org.json.JSONArray response)
  {
    
    // A null response ends the rebuild here, so Master, the saved links and PassThrough are all
    // left untouched.
    if(response == null)
    {
      return;
    }
    //creates Master folder
    String BaseStr = getNavOrd().toString();
    // Creates Master on first use, or reuses it, and returns its ord string as the root for the
    // walk.
    String CurrentFolder = CreateFolder(BaseStr,"Master");
    //check pre-existing links and remove component structure
    WeAreFamily = null;
    // Links are captured and stored in the Orig* slots before emptyMaster removes Master's
    // children, so they can be re-created once the new tree exists.
    getCompositeLinks();
    this.emptyMaster();
    
    //Call solver to fill the tree
    this.CheckJSONTypesChildArray(response, CurrentFolder);
    // Counters are reset after the walk, so the next response numbers its generated names from 1
    // again.
    FolderIncrement = 0;
    VariableIncrement = 0;
    // Runs after the tree is rebuilt, so each link's source slot can be checked for existence
    // before the link is added.
    setCompositeLinks();
    // PassThrough fires only after the tree and links are both in place, so subscribers see the
    // finished result.
    firePassThrough(BString.make("Trigger"));
    
  }
  
  // Returns true only when the ord resolves. UnresolvedException counts as "does not exist"; any
  // other exception is printed and also gives false, so callers go on to create the slot.
  private boolean ordResolves(BOrd ord) 
  {
    try
    {
      ord.resolve();
      return true;
    }
    catch (UnresolvedException ure) 
    {
      //OK, this means that the ord doesn't exist
    }
    catch (Exception ex)
    {
      //some other type of exception occured
      ex.printStackTrace();
    }
    return false;
  }
  
  // Handles one key of a JSON object. An object or array value becomes a folder named after the
  // key and is walked recursively; any other value becomes a string slot named after the key, e.g.
  // {"temp":21.5} gives a slot temp = "21.5".
  private void CheckJSONTypesChildObject(org.json.JSONObject parent,String key,String CurrentFolder)
  {
    switch(CheckJSONTypesCheckChild(parent.get(key)))
    {
      //Object
      case(1):
      {
        //get key as folder name
        CurrentFolder = CreateFolder(CurrentFolder, key );
        //use key to regrab the object for processing
        org.json.JSONObject child = parent.getJSONObject(key);
        Iterator<String> keysObj = child.keys();
        while(keysObj.hasNext() )
        {
          String keyInObj =  keysObj.next();
          CheckJSONTypesChildObject(child,keyInObj,CurrentFolder);
        }
        break;
      }
      //array
      case(2):
      {
        //get key as folder name
        CurrentFolder = CreateFolder(CurrentFolder, key );
        //use key to regrab the object for processing
        org.json.JSONArray child = parent.getJSONArray(key);
        CheckJSONTypesChildArray(child,CurrentFolder);
        break;
      }
      //string
      case(3):
      {
        // Case 3 has no break and falls into default, which only breaks, so the effect is the
        // same.
        CreateStringPoint(CurrentFolder, key, parent.get(key).toString() );
      }
      //anything else is ignored
      default:
        break;
    }
  }
  
  // Walks one JSON array. Non-scalar elements get an "Idx<i>" subfolder unless the array has
  // exactly one element; then the element's contents go straight into the current folder. For
  // example, [{"a":1},{"a":2}] gives Idx0/a and Idx1/a, while [{"a":1}] gives a directly.
  private void CheckJSONTypesChildArray(org.json.JSONArray array,String CurrentFolder)
  {
    for(int i = 0;i<array.length();i++)
    {
      // Copied on every pass, so the Idx folder chosen for one element does not carry over to the
      // next.
      String CurrentFolderTemp = CurrentFolder;
      if(CheckJSONTypesCheckChild(array.get(i)) != 3 )
      {
        if(array.length() != 1)
        {
          CurrentFolderTemp = CreateFolder(CurrentFolder, "Idx"+Integer.toString(i) );
        }
        // The element is known not to be a scalar, so anything that is not an array is treated as
        // an object.
        if(CheckJSONTypesCheckChild(array.get(i) ) == 2 )
        {
          CheckJSONTypesChildArray(array.getJSONArray(i),CurrentFolderTemp);
        }
        else
        {
          org.json.JSONObject element = array.getJSONObject(i);
          Iterator<String> keysObj = element.keys();
          while(keysObj.hasNext() )
          {
            String keyInObj =  keysObj.next();
            CheckJSONTypesChildObject(element,keyInObj,CurrentFolderTemp);
          }
        }
      }
      else
      {
        //is a variable
        CreateStringPoint(CurrentFolder, null, array.get(i).toString());
      }
    }
  }
  
  // Returns 1 for a JSONObject, 2 for a JSONArray and 3 for anything else, including strings,
  // numbers, booleans and JSONObject.NULL.
  private int CheckJSONTypesCheckChild(Object value)
  {
    if(value instanceof org.json.JSONObject )
    {
      return 1;
    }
    if(value instanceof org.json.JSONArray )
    {
      return 2;
    }
    return 3;

  }
  
  // A null name is given the next "Folder<n>". The escaped name is used both for the existence
  // check and for the returned path, so child ords match the real slot names. An existing folder
  // is reused, so repeated keys merge into one folder.
  private String CreateFolder(String CurrentOrd,String FolderName)
  {
    if(FolderName == null)
    {
      FolderIncrement++;
      FolderName = "Folder"+Integer.toString(FolderIncrement);
    }
    FolderName = CreateValidName(FolderName);
    if(ordResolves(BOrd.make(CurrentOrd+"/"+FolderName ) ) )
    {
      //Folder already exists
      
    }
    else
    {
      // A new BFolder is added under the parent resolved from CurrentOrd; the parent has to exist,
      // and it does when called from the walk because each level creates its folder first.
      BOrd.make(CurrentOrd).get().asComponent().add(FolderName,(BValue) BTypeSpec.make(BFolder.TYPE).getInstance()
          );
    }
    return CurrentOrd + "/"+FolderName;
  }
  
  
  // A null name is given the next "Var<n>". If the slot already exists, its first value is kept
  // and no update happens; because emptyMaster runs first, this only applies to repeats within one
  // rebuild.
  private void CreateStringPoint(String CurrentPath,String PointName,String Value)
  {
    if(PointName == null)
    {
      VariableIncrement++;
      PointName = "Var"+Integer.toString(VariableIncrement);
    }
    PointName = CreateValidName(PointName);
    if(ordResolves(BOrd.make(CurrentPath+"/"+PointName ) ) )
    {
      //Point already exists
    }
    else
    {
      // Stored as a BString with SUMMARY|READONLY, whatever the JSON type, since every value
      // arrives here already converted with toString.
      BOrd.make(CurrentPath).get().asComponent().add(PointName,BString.make(Value),Flags.SUMMARY | Flags.READONLY
          );
    }
  }
  
  // Names already valid as slot names are returned unchanged; anything else, such as a key
  // containing a space, is escaped with EscUtil.slot rather than rejected.
  private String CreateValidName(String Input)
  {
    if(!SlotPath.isValidName(Input) )
    {
      return EscUtil.slot.escape(Input);
    }
    else
    {
      return Input;
    }
  }
  
  // Cancels any existing ticket before scheduling, so at most one hiddenAction ticket is held. The
  // inner catch covers the first call, when updateTicket is still null. Passing false only cancels.
  private void SetUpClockSchedule(Boolean schedule)
  {
    try
    {
      if(schedule == true)
      {
        try
        {
          this.updateTicket.cancel();
        }
        catch(Exception err)
        {}
        // The absolute value of the period is used, so a negative period set before changed()
        // could clamp it, e.g. -5000 ms, still schedules every 5000 ms.
        updateTicket = Clock.schedulePeriodically(this, getUpdatePeriod().abs(),this.hiddenAction,null);
      }
      else
      {
        this.updateTicket.cancel();
      }

    }
    catch(Exception err)
    {

    }

  
  }
  
  // Follows the same cancel-then-schedule pattern as SetUpClockSchedule; false only cancels. Any
  // exception, including one from a null ticket, is swallowed.
  private void SetUpClockScheduleLicence(Boolean x)
  {
    try
    {
      if(x == true)
      {
        try
        {
          this.Bob2.cancel();
        }
        catch(Exception err)
        {}
        // 60*60*1000 = 3,600,000 ms, which is one hour between license checks.
        Bob2 = Clock.schedulePeriodically(this, BRelTime.make(60*60*1000),this.hiddenActionLicence,null);
      }
      else
      {
        this.Bob2.cancel();
      }

    }
    catch(Exception err)
    {

    }

  
  }
  
  // Starts from the links still pending from an earlier rebuild, read back from the Orig* slots,
  // then appends every link that targets a composited BString property of this component. All
  // three lists are written back together, so their indexes stay aligned.
  private void getCompositeLinks()
  {

    savedLinkOrds = retrieveFromSlot(getOrigNav() );
    savedLinkTargets = retrieveFromSlot( getOrigTarget());
    savedLinkSources = retrieveFromSlot( getOrigSource());
    // Any exception on a slot is swallowed, so that slot's links are skipped while the other slots
    // are still scanned.
    for(Slot slot : getSlotsArray() )
    {
      try
      {
        if(Flags.isComposite(this, slot) )
        {
          if(slot.asProperty().getType().is(BString.TYPE) )
          {
            BLink[] links = getLinks(slot);
            for(BLink link : links)
            {
              savedLinkSources.add(link.getSourceSlot().getName() );
              savedLinkTargets.add(link.getTargetSlot().getName() );
              savedLinkOrds.add(link.getSourceComponent().getNavOrd().toString() );
            }
          }
        }
      }
      catch (Exception err)
      {


      }
        
    }
    setOrigNav(joinWithCommas(savedLinkOrds) );
    setOrigSource(joinWithCommas( savedLinkSources) );
    setOrigTarget( joinWithCommas(savedLinkTargets) );
            
    
    
  }
  
  // Re-creates each saved link whose source component and source slot both resolve. A link whose
  // component resolves but whose slot does not stays pending in the Orig* slots for the next
  // rebuild. A link whose component does not resolve is printed and is not kept.
  private void setCompositeLinks()
  {
    ArrayList<BComponent> sourceComponents = new ArrayList<>();
    ArrayList<String> pendingSources = new ArrayList<>();
    ArrayList<String> pendingTargets = new ArrayList<>();
    ArrayList<String> pendingOrds = new ArrayList<>();
    savedLinkOrds = retrieveFromSlot(getOrigNav() );
    savedLinkTargets = retrieveFromSlot( getOrigTarget());
    savedLinkSources = retrieveFromSlot( getOrigSource());
    for(int i = 0; i < savedLinkOrds.size();i++)
    {
      try
      {
        //Checks that old nav works to attach to old source
        sourceComponents.add( BOrd.make(savedLinkOrds.get(i) ).resolve().getComponent() );
        try
        {
          BOrd.make(sourceComponents.get(i).getNavOrd() +"/"+ savedLinkSources.get(i) ).resolve();
          BLink link = new BLink(sourceComponents.get(i).getHandleOrd(),savedLinkSources.get(i) ,savedLinkTargets.get(i),true);
          // Link names follow the saved index, e.g. LinkLink0 and LinkLink1.
          String Name = "LinkLink"+i;
          add(Name, link);
        }
        catch (Exception err)
        {
          pendingSources.add(savedLinkSources.get(i) );
          pendingTargets.add( savedLinkTargets.get(i));
          pendingOrds.add(savedLinkOrds.get(i) );
        }  
      }
      catch (Exception e) 
      {
        //keep the component list aligned with the ord index
        sourceComponents.add(null);
        e.printStackTrace();
      } 
    }
    // Only links that could not be re-created are persisted, so links already restored are not
    // added a second time on the next rebuild.
    savedLinkOrds = pendingOrds;
    savedLinkSources = pendingSources;
    savedLinkTargets = pendingTargets;
    setOrigNav(joinWithCommas(savedLinkOrds) );
    setOrigSource(joinWithCommas( savedLinkSources) );
    setOrigTarget( joinWithCommas(savedLinkTargets) );

  }
  
  // Each entry is followed by a comma, e.g. ["a","b"] gives "a,b,", and an empty list gives "".
  // retrieveFromSlot splits on commas, so entries round-trip only if they contain no commas.
  private String joinWithCommas(ArrayList<String> In)
  {
    if(In.isEmpty() )
    {
      return "";
    }
    StringBuilder joined = new StringBuilder();
    for(String x : In)
    {
      joined.append(x);
      joined.append(",");
    }
    return joined.toString();
  }
  
  // The inverse of joinWithCommas. String.split drops trailing empty strings, so "a,b," gives
  // ["a","b"]. The empty check is needed because splitting "" would give one empty entry.
  private ArrayList<String> retrieveFromSlot(String In)
  {
    if(In.isEmpty() )
    {
      return new ArrayList<>();
    }
    String[] Strs = In.split(",");    
    ArrayList<String> Out = new ArrayList<>();
    for(String x : Strs)
    {
      Out.add(x);
    }
    return Out;
    
  }
  
  // Returns quietly if Master does not resolve; otherwise it removes every child of Master,
  // leaving the folder itself in place.
  private void emptyMaster()
  {
    String BaseStr = getNavOrd().toString() + "/Master";
    if(!ordResolves(BOrd.make(BaseStr ) ) )
    {
      return;
    }
    BOrd.make(BaseStr).get().asComponent().removeAll();
  }
  
   /**
   * Log an error message. Typically, it's possible recover from errors.
   * 
   * @param errorMessage The error message to log.
   */
  public void error(String errorMessage)
  {
    // Logged at FINE with the component name as a prefix, e.g. "[api1]: message".
    log.fine("[" + getName() + "]: " + errorMessage);
  }

  /**
   * Log a debug message.
   * 
   * @param debugMessage The debug message to log.
   */
  public void debug(String debugMessage)
  {
    // Logged at FINER, one level below error().
    log.finer("[" + getName() + "]: " + debugMessage);
  }

  /**
   * Log an extra debug message.  Use this for messages that are seen
   * quite often and only need to be enabled in special circumstances.
   * 
   * @param debugMessage The extra debug message to log.
   */
  public void debugExtra(String debugMessage)
  {
    // Logged at FINEST, the most detailed level used here.
    log.finest("[" + getName() + "]: " + debugMessage);
  }
  
  public BIcon getIcon()
  {
    // Loaded from this module's icons folder.
    return BIcon.make("module://ossEasyAPI/icons/cloud-icon.png");
  }
  
  
// /////////////////////////////////////////////////////////////////////////
// Properties
// /////////////////////////////////////////////////////////////////////////
  
  
  /*- url -*/
  /**
   * Base url for API
   * @category("Special")
   */
  public static final Property url = newProperty(Flags.SUMMARY, BString.make(""),null);
  
  // Whitespace in this value is stripped before the request is sent.
  public String getUrl() { return getString(url); }
  public void setUrl(String v) { setString(url, v, null); }
  
  /*- ApiEndpoint -*/
  /**
   * Endpoint on api to query
   * @category("Special")
   */
  public static final Property apiEndpoint = newProperty(Flags.SUMMARY, BString.make(""),null);
  
  // Appended to the stripped url without any changes.
  public String getApiEndpoint() { return getString(apiEndpoint); }
  public void setApiEndpoint(String v) { setString(apiEndpoint, v, null); }
  
  /*- RequestType -*/
  /**
   * Type of HTTP request to send
   * @category("Special")
   */
  public static final Property RequestType = newProperty(Flags.SUMMARY, BAPIAuthType.StandardGET,null);
  
  public BAPIAuthType getRequestType()
  {
    return (BAPIAuthType) get(RequestType);
  }
  public void setRequestType(BAPIAuthType v)
  {
    set(RequestType,v,null);
  }
  
  /*- ParamProperty -*/
  /**
   * Request parameters
   * @category("Special")
   */
  public static final Property ParamProperty = newProperty(Flags.HIDDEN | Flags.SUMMARY,BString.make(""),
      BFacets.make(BFacets.make(BFacets.MULTI_LINE, BBoolean.make(true) ),
      BFacets.make(BFacets.FIELD_WIDTH,BInteger.make(60) ) )
      );
  
  // Shown only when RequestType is GETWithParam.
  public String getParamProperty() { return getString(ParamProperty); }
  public void setParamProperty(String v) { setString(ParamProperty, v, null); }
  
  /*- HeaderProperty -*/
  /**
   * Request headers
   * @category("Special")
   */
  public static final Property HeaderProperty = newProperty(Flags.HIDDEN | Flags.SUMMARY,BString.make(""),
      BFacets.make(BFacets.make(BFacets.MULTI_LINE, BBoolean.make(true) ),
      BFacets.make(BFacets.FIELD_WIDTH,BInteger.make(60) ) )
      );
  
  public String getHeaderProperty() { return getString(HeaderProperty); }
  public void setHeaderProperty(String v) { setString(HeaderProperty, v, null); }
  
  /*- BodyProperty -*/
  /**
   * Request body
   * @category("Special")
   */
  public static final Property BodyProperty = newProperty(Flags.HIDDEN | Flags.SUMMARY, BString.make(""),
      BFacets.make(BFacets.make(BFacets.MULTI_LINE, BBoolean.make(true) ),
      BFacets.make(BFacets.FIELD_WIDTH,BInteger.make(60) ) )
      );
  
  public String getBodyProperty() { return getString(BodyProperty); }
  public void setBodyProperty(String v) { setString(BodyProperty, v, null); }
  
  /*- credentials -*/
  /**
   * Credentials for basic authentication
   * @category("Special")
   */
  public static final Property credentials = newProperty(Flags.HIDDEN | Flags.SUMMARY,new BUsernameAndPassword(),null);
  
  public BUsernameAndPassword getCredentials()
  {
    return (BUsernameAndPassword) get(credentials);
  }
  public void setCredentials(BUsernameAndPassword v)
  {
    set(credentials,v,null);
  }
  
  /*- bearerToken -*/
  /**
   * If API is bearer token authentication enter the token here
   * @category("Special")
   */
  public static final Property bearerToken = newProperty(Flags.HIDDEN | Flags.SUMMARY,BString.make(""),null);
  
  public String getBearerToken() { return getString(bearerToken); }
 
  public void setBearerToken(String v) { setString(bearerToken, v, null); }
  
  /*- DataType -*/
  /**
   * Type of data to work on
   * @category("Special")
   */
  public static final Property DataType = newProperty(Flags.SUMMARY, BSelectParseType.Type_Detect,null);
  
  public BSelectParseType getDataType()
  {
    return (BSelectParseType) get(DataType);
  }
  public void setDataType(BSelectParseType v)
  {
    set(DataType,v,null);
  }
  
  /*- AutomaticUpdate -*/
  /**
   * Select to perform the getData action at a set periodic time
   * @category("Special")
   */
  public static final Property AutomaticUpdate = newProperty(Flags.SUMMARY, false,null);
  
  public boolean getAutomaticUpdate() { return getBoolean(AutomaticUpdate); }
  public void setAutomaticUpdate(boolean v) { setBoolean(AutomaticUpdate, v, null); }
  
  /*- UpdatePeriod -*/
  /**
   * Period between automatic updates
   * @category("Special")
   */
  public static final Property UpdatePeriod = newProperty(Flags.HIDDEN | Flags.SUMMARY, BRelTime.make(1000l*60),null);
  
  // The default of 1000*60 = 60,000 ms is one minute; changed() raises anything under 1000 ms to
  // 1000 ms.
  public BRelTime getUpdatePeriod() { return (BRelTime) get(UpdatePeriod); }
  public void setUpdatePeriod(BRelTime v) { set(UpdatePeriod,v,null); }
  
  /*- LastUpdate -*/
  /**
   * Time of the last update
   * @category("Special")
   */
  public static final Property LastUpdate = newProperty(Flags.READONLY,BAbsTime.NULL,null);
  
  public BAbsTime getLastUpdate()
  {
    return (BAbsTime) get(LastUpdate);
  }
  public void setLastUpdate(BAbsTime v)
  {
    set(LastUpdate,v,null);
  }
  
  /*- responseCode -*/
  /**
   * Response code from last update
   * @category("Special")
   */
  public static final Property responseCode = newProperty(Flags.READONLY,0,null);
  
  public int getResponseCode() { return getInt(responseCode); }
  public void setResponseCode(int v) { setInt(responseCode, v, null); }
  
  /*- OutString -*/
  /**
   * Current status or overview
   * @category("Special")
   */
  public static final Property OutString = newProperty(Flags.SUMMARY | Flags.READONLY, BString.make(""),null);
  
  // Written by isLicensed and doGetData with status text, e.g. "Getting Data" at the start of each
  // request.
  public String getOutString() { return getString(OutString); }
  public void setOutString(String v) { setString(OutString, v, null); }
  
  /*- jsonString -*/
  /**
   * Last json recieved from API
   * @category("Special")
   */
  public static final Property jsonString = newProperty(Flags.HIDDEN | Flags.READONLY, BString.make(""),null);
  
  // Cleared at the start of each request thread, before the response arrives.
  public String getJsonString() { return getString(jsonString); }
  public void setJsonString(String v) { setString(jsonString, v, null); }
  
  /*- ErrorFlag -*/
  /**
   * If something went wrong
   * @category("Special")
   */
  public static final Property ErrorFlag = newProperty(Flags.SUMMARY | Flags.READONLY, false,null);
  
  public boolean getErrorFlag() { return getBoolean(ErrorFlag); }
  
  public void setErrorFlag(boolean v) { setBoolean(ErrorFlag, v, null); }
  
  /*- OrigNav -*/
  /**
   * Origionl ord to component that links were taken from
   * @category("Special")
   */
  public static final Property OrigNav = newProperty(Flags.HIDDEN | Flags.READONLY, BString.make(""),null);
  
  // OrigNav, OrigSource and OrigTarget hold the comma-joined forms of the three parallel
  // saved-link lists and have to stay the same length entry for entry.
  public String getOrigNav() { return getString(OrigNav); }
  public void setOrigNav(String v) { setString(OrigNav, v, null); }
  
  /*- OrigSource -*/
  /**
   * Origional source slot linked to component
   * @category("Special")
   */
  public static final Property OrigSource = newProperty(Flags.HIDDEN | Flags.READONLY, BString.make(""),null);
  
  public String getOrigSource() { return getString(OrigSource); }
  public void setOrigSource(String v) { setString(OrigSource, v, null); }
  
  /*- OrigTarget -*/
  /**
   * Origional target for link
   * @category("Special")
   */
  public static final Property OrigTarget = newProperty(Flags.HIDDEN | Flags.READONLY, BString.make(""),null);
  
  public String getOrigTarget() { return getString(OrigTarget); }
  public void setOrigTarget(String v) { setString(OrigTarget, v, null); }
  
  
// /////////////////////////////////////////////////////////////////////////
// Actions
// /////////////////////////////////////////////////////////////////////////
  
  /*- getData -*/
  /**
   * Action to connect to website and get data. Out is changed if successful 
   * @category("Special")
   */
  public static final Action getData = newAction(0,null);
  
  // Invoking the action runs doGetData through the component's action dispatch.
  public void getData() { invoke(getData,null,null); }
  
   /*- hiddenAction -*/
  /**
   * Periodic trigger for automatic updates
   * @category("Special")
   */
  public static final Action hiddenAction = newAction(Flags.HIDDEN,null);
  
  // This is the action the update ticket names; doHiddenAction runs only if AutomaticUpdate is
  // true.
  public void hiddenAction() { invoke(hiddenAction,null,null); }
  
  
   /*- hiddenActionLicence -*/
  /**
   * Periodic license check
   * @category("Special")
   */
  public static final Action hiddenActionLicence = newAction(Flags.HIDDEN,null);
  
  // The hourly ticket names this action to refresh isLicensedFlag.
  public void hiddenActionLicence() { invoke(hiddenActionLicence,null,null); }
  
  
// /////////////////////////////////////////////////////////////////////////
// Topics
// /////////////////////////////////////////////////////////////////////////
  
  /*- firePassThrough -*/
  /**
   * Passthrough trigger
   * @category("Subscriber")
   */
  public static final Topic PassThrough = newTopic(0, null);
  
  // Fired with BString "Trigger" after each successful rebuild.
  public void firePassThrough(BValue event) { fire(PassThrough, event, null); }
  
// /////////////////////////////////////////////////////////////////////////
// Type
// /////////////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOssEasyAPI.class);
  
  // A single static logger shared by all instances; error, debug and debugExtra only differ in
  // level.
  private static final Logger log = Logger.getLogger("ossEasyApi");
  
  // Vendor and feature names passed to LicenseManager.checkFeature in isLicensed.
  private static final String LICENSE_VENDOR = "OneSightSolutions";
  private static final String LICENSE_FEATURE = "ossEasyAPI";


}
