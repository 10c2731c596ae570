package com.obvivia.ossEasyAPI.tools.json.jsonDecode;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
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

/*
 * JSON Array Select is used for splitting out single values from an array into the out slot
 * Only one index in an array is can be set and output via the out slot
 * Also has a route output slot
 * 
 */
@NiagaraType

@NiagaraProperties({

	// Frozen slots. arrayIndex and arrayIndexStart together pick the element: the element read is
	// arrayIndex minus arrayIndexStart. With both at their default of 1, element 0 is read, which
	// is one-based counting. A start of 0 gives zero-based counting.
	@NiagaraProperty(
		name = "enabled",
		type = "boolean",
		defaultValue = "true"
	),
	@NiagaraProperty(
		name = "status",
		type = "BStatus",
		defaultValue =  "BStatus.ok",
		flags = 73
	),
	@NiagaraProperty(
			name = "faultCause",
			type = "String",
			defaultValue = "",
			facets = {
					@Facet(
							name = "BFacets.FIELD_WIDTH",
							value = "BInteger.make(60)"
					)
			},
			flags = 65
	),
	@NiagaraProperty(
			name = "out",
			type = "String",
			defaultValue = "",
			facets = {
					@Facet(
							name = "BFacets.FIELD_WIDTH",
							value = "BInteger.make(60)"
					)
			},
			flags = Flags.SUMMARY | Flags.READONLY
	),
	@NiagaraProperty(
			name = "lastUpdate",
			type = "BAbsTime",
			defaultValue = "BAbsTime.NULL",
			facets = {
					@Facet(
							name = "BFacets.SHOW_SECONDS",
							value = "BBoolean.make( true )"
					)
			},
			flags = Flags.READONLY
	),

	@NiagaraProperty(
		name = "jsonIn",
		type = "String",
		defaultValue =  "",
		facets = {
			@Facet(
				name = "BFacets.FIELD_WIDTH",
				value = "BInteger.make(60)"
			)
		},
		flags = Flags.SUMMARY
	),
	@NiagaraProperty(
		name = "arrayIndex",
		type = "int",
		defaultValue =  "1",
		facets = {
				@Facet(
					name = "BFacets.MIN",
					value = "BInteger.make(0)"
				 )
		 },
		flags = 0
	),
	@NiagaraProperty(
		name = "arrayIndexStart",
		type = "int",
		defaultValue =  "1",
		facets = {
				@Facet(
					name = "BFacets.MIN",
					value = "BInteger.make(0)"
				 )
		 },
		flags = 0
	),
	@NiagaraProperty(
		name = "processOnChange",
		type = "boolean",
		defaultValue = "true"
	),
	@NiagaraProperty(
		name = "clearOutputOnFault",
		type = "boolean",
		defaultValue =  "true"
	),
	@NiagaraProperty(
		name = "ignoreEmptyInput",
		type = "boolean",
		defaultValue =  "true"
	)	

})

@NiagaraActions({
	// setIndex only writes arrayIndex. The decode that follows comes from changed(), so it needs
	// the component running and usable input.
	@NiagaraAction(
		name = "decodeInput"
	),
	@NiagaraAction(
	 		name = "setIndex",
	 		parameterType = "BInteger",
	 		defaultValue = "BInteger.make( 1 )"
	)

})

@NiagaraTopics({
	// Both topics fire only after an element has been written to out, never on a fault.
	@NiagaraTopic(
		name = "outTrigger",
		eventType = "BBoolean"
	),
	@NiagaraTopic(
			name = "routeOut",
			eventType = "BString"
		)
})

public final class BJsonArraySelect
  extends BComponent
{
	
////////////////////////////////////////////////////////////////
// enabled
////////////////////////////////////////////////////////////////

	/*@ enabled_(enabled) HEADER(-) @*/
	/* _enabled_ Property. */
	public static final Property enabled = newProperty(0, true, null);

	/* Get the _enabled_ property.  */
	public boolean getEnabled() {
		return getBoolean(enabled);
	}

	/* Set the _enabled_ property.  */
	public void setEnabled(boolean v) {
		setBoolean(enabled, v, null);
	}
////////////////////////////////////////////////////////////////
// status
////////////////////////////////////////////////////////////////

	/* status_(status) HEADER(-) @*/
	/* _status_ Property. */
	public static final Property status = newProperty(73, BStatus.ok, null);

	/* Get the _status_ property.  */
	public BStatus getStatus() {
		return (BStatus)get(status);
	}

	/* Set the _status_ property.  */
	public void setStatus(BStatus v) {
		set(status, v, null);
	}
	
////////////////////////////////////////////////////////////////
// faultCause
////////////////////////////////////////////////////////////////

	/* Fault Cause_(faultCause) HEADER(=) @*/
	/* _faultCause_ Property. */
	public static final Property faultCause = newProperty(65, "", BFacets.make(BFacets.FIELD_WIDTH, BInteger.make(60)));
	
	/* Get the _faultCause_ property.  */
	public String getFaultCause() {
		return getString(faultCause);
	}

	/* Set the _faultCause_ property.  */
	public void setFaultCause(String v) {
		setString(faultCause, v, null);
	}

////////////////////////////////////////////////////////////////
// out
////////////////////////////////////////////////////////////////

	/* Last Out_(out) HEADER(=) @*/
	/* _out_ Property. */
	public static final Property out = newProperty(Flags.SUMMARY | Flags.READONLY, "",
			BFacets.make(BFacets.FIELD_WIDTH, BInteger.make(60)));

	/* Get the _out_ property.  */
	public String getOut() {
		return getString(out);
	}

	/* Set the _out_ property.  */
	public void setOut(String v) {
		setString(out, v, null);
	}

////////////////////////////////////////////////////////////////
// lastUpdate
////////////////////////////////////////////////////////////////

	/* Last Update_(lastUpdate) HEADER(=) @*/
	/* _lastUpdate_ Property. */
	public static final Property lastUpdate = newProperty(Flags.READONLY, BAbsTime.NULL,
			BFacets.make(BFacets.SHOW_SECONDS, BBoolean.make(true)));

	/* Get the _lastUpdate_ property.  */
	public BAbsTime getLastUpdate() {
		return (BAbsTime)get(lastUpdate);
	}

	/* Set the _lastUpdate_ property.  */
	public void setLastUpdate(BAbsTime v) {
		set(lastUpdate, v, null);
	}
	
////////////////////////////////////////////////////////////////
// jsonIn
////////////////////////////////////////////////////////////////

	/* Input_(jsonIn) HEADER(=) @*/
	/* _jsonIn_ Property. */
	public static final Property jsonIn = newProperty(Flags.SUMMARY, "",
			BFacets.make(BFacets.FIELD_WIDTH, BInteger.make(60)));

	/* Get the _jsonIn_ property.  */
	public String getJsonIn() {
		return getString(jsonIn);
	}

	/* Set the _jsonIn_ property.  */
	public void setJsonIn(String v) {
		setString(jsonIn, v, null);
	}
	
////////////////////////////////////////////////////////////////
// arrayIndex
////////////////////////////////////////////////////////////////

	/*@ arrayIndex_(arrayIndex) HEADER(-) @*/
	/* _arrayIndex_ Property. */
	public static final Property arrayIndex = newProperty(0, 1, BFacets.make(BFacets.MIN, BInteger.make( 0 )));

	/* Get the _arrayIndex_ property.  */
	public int getArrayIndex() {
		return getInt(arrayIndex);
	}

	/* Set the _arrayIndex_ property.  */
	public void setArrayIndex(int v) {
		setInt(arrayIndex, v, null);
	}
	
	
////////////////////////////////////////////////////////////////
// arrayIndexStart
////////////////////////////////////////////////////////////////

	/*@ arrayIndexStart_(arrayIndexStart) HEADER(-) @*/
	/* _arrayIndexStart_ Property. */
	public static final Property arrayIndexStart = newProperty(0, 1, BFacets.make(BFacets.MIN, BInteger.make( 0 )));

	/* Get the _arrayIndexStart_ property.  */
	public int getArrayIndexStart() {
		return getInt(arrayIndexStart);
	}

	/* Set the _arrayIndexStart_ property.  */
	public void setArrayIndexStart(int v) {
		setInt(arrayIndexStart, v, null);
	}
	
////////////////////////////////////////////////////////////////
// processOnChange
////////////////////////////////////////////////////////////////

	/*@ processOnChange_(processOnChange) HEADER(-) @*/
	/* _processOnChange_ Property. */
	public static final Property processOnChange = newProperty(0, true, null);

	/* Get the _processOnChange_ property.  */
	public boolean getProcessOnChange() {
		return getBoolean(processOnChange);
	}

	/* Set the _processOnChange_ property.  */
	public void setProcessOnChange(boolean v) {
		setBoolean(processOnChange, v, null);
	}
	
////////////////////////////////////////////////////////////////
// clearOutputOnFault
////////////////////////////////////////////////////////////////

	/*@ clearOutputOnFault_(clearOutputOnFault) HEADER(-) @*/
	/* _clearOutputOnFault_ Property. */
	public static final Property clearOutputOnFault = newProperty(0, true, null);

	/* Get the _clearOutputOnFault_ property.  */
	public boolean getClearOutputOnFault() {
		return getBoolean(clearOutputOnFault);
	}

	/* Set the _clearOutputOnFault_ property.  */
	public void setClearOutputOnFault(boolean v) {
		setBoolean(clearOutputOnFault, v, null);
	}

////////////////////////////////////////////////////////////////
// ignoreEmptyInput
////////////////////////////////////////////////////////////////

	/*@ ignoreEmptyInput_(ignoreEmptyInput) HEADER(-) @*/
	/* _ignoreEmptyInput_ Property. */
	public static final Property ignoreEmptyInput = newProperty(0, true, null);

	/* Get the _ignoreEmptyInput_ property.  */
	public boolean getIgnoreEmptyInput() {
		return getBoolean(ignoreEmptyInput);
	}

	/* Set the _ignoreEmptyInput_ property.  */
	public void setIgnoreEmptyInput(boolean v) {
		setBoolean(ignoreEmptyInput, v, null);
	}
	

	
//////////////////////////////////////////////////////////////
// decodeInput
//////////////////////////////////////////////////////////////
	
	/* decodeInput_(decodeInput) HEADER(=) @*/
	/* _decodeInput_ Action. */
	public static final Action decodeInput = newAction(0, null);

	/* Invoke the _decodeInput_ action. */
	public void decodeInput() {
		invoke(decodeInput, null, null);
	}
	
//////////////////////////////////////////////////////////////
// setIndex
//////////////////////////////////////////////////////////////
	
	/*@ setIndex_(setIndex) HEADER(-) @*/
	/* _setIndex_ Action. */
	public static final Action setIndex = newAction(0, BInteger.make( 1 ), null);

	/* Invoke the _setIndex_ action. */
	public void setIndex(BInteger newIndex) {
		invoke(setIndex, newIndex, null);
	}
	
//////////////////////////////////////////////////////////////
// outTrigger Topic
//////////////////////////////////////////////////////////////

	/* _outTrigger_ Topic. */
	public static final Topic outTrigger = newTopic(0, null);

	/* Fire an event for the _outTrigger_ topic. */
	public void fireOutTrigger(BBoolean event) {
		fire(outTrigger, event, null);
	}
	
//////////////////////////////////////////////////////////////
// routeOut Topic
/////////////////////////////////////////////////////////////

	/*@ routeOut_(routeOut) HEADER(-) @*/
/* _routeOut_ Topic. */
	public static final Topic routeOut = newTopic(0, null);
	/* Fire an event for the _routeOut_ topic. */
	public void fireRouteOut(BString event) {
		fire(routeOut, event, null);
	}


/////////////////////////////////////////////////////////////
// Type
///////////////////////////////////////////////////
	
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJsonArraySelect.class);
	

	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

////////////////////////////////////////////////////////////////
// Component
////////////////////////////////////////////////////////////////

	@Override
	public void started() throws Exception {
		super.started();
		
		// Check the OSS EasyAPI license
		if ( OssEasyApiLicense.checkLicense() == false )
		{
			// An unlicensed start leaves the fault set and returns before status is reset to ok or
			// disabled.
			setFault ( "ossEasyAPI is not licensed" );
			return;
		}
		
		if ( getEnabled() )
			setStatus ( BStatus.ok );
		else
			setStatus( BStatus.disabled );
		
		// Clears a fault cause left in the saved component from an earlier run.
		setFaultCause("");
	}

	@Override
	public void changed(Property property, Context context) {
		// changed() is also called while the station loads slot values, so nothing is processed
		// until the component is running.
		if ( !isRunning () ) 
			return;
		
		// An unlicensed component ignores changes silently here. The license fault is raised only
		// by an explicit decode request.
		if ( !OssEasyApiLicense.isLicensed () ) {
			return;
		}
		
		// With processOnChange on, a change to the input or to either index setting re-runs the
		// decode. Empty input is skipped unless ignoreEmptyInput is false, in which case the task
		// reports the fault.
		if ( ( property == jsonIn ) || ( property == arrayIndex ) || ( property == arrayIndexStart ) ) {
			if ( getProcessOnChange() && ( !getJsonIn().isEmpty() || !getIgnoreEmptyInput() ) )
				startJsonProcessingTask();
		}
		else if ( property == enabled ) {
			if ( getEnabled() ) {
				// makeDisabled changes only the disabled bit, so a fault bit already set is kept.
				this.setStatus( BStatus.makeDisabled( this.getStatus(), false ) );
			}
			else {
				this.setStatus( BStatus.makeDisabled( this.getStatus(), true ) );
			}
		}
	}

	public void doDecodeInput() {
		startJsonProcessingTask();
	}
	
	public void doSetIndex ( final BInteger newArrayIndex ) {
		this.setArrayIndex( newArrayIndex.getInt() );
	}

	public void startJsonProcessingTask() {

		// Check the OSS EasyAPI license
		if ( OssEasyApiLicense.isLicensed() == false ) {
			setFault( "ossEasyAPI is not licensed" );
			return;
		}

		// Ensure this component is enabled
		if ( getEnabled() == false ) {
			this.setStatus( BStatus.makeDisabled( this.getStatus(), true ) );
			return;
		}

		// Only one decode runs at a time. A request made while a task is alive is dropped, not
		// queued, so a change made after that task read its inputs gives no new output until the
		// next trigger.
		if ( decodeTask == null || decodeTask.isAlive() == false ) {
			
			// Create a new decode task thread
			decodeTask = new JsonArrayDecodeTask();
			// When the thread pool refuses the task, decodeTask holds a thread that never started.
			// Its isAlive() is false, so the next request tries again.
			if ( ApiThread.execute( decodeTask ) == false )
				this.setFault( "Number of concurrent threads exceeded" );
		}
	}


	//
	// JSON Array Decode Task
	//
	private class JsonArrayDecodeTask extends Thread {
		
		/**
		 * Runs off the component thread and reads the slots itself when it starts, not at the
		 * moment of the request.
		 */
		public void run()
		{
			this.setName( "OSS-JsonArrayDecodeTask-" + this.getName() );
			// With arrayIndex 3 and arrayIndexStart 1, this reads element 2, the third item.
			int actualArrayIndex = getArrayIndex() - getArrayIndexStart();
			
			// Negative only when arrayIndex is less than arrayIndexStart, for example index 0 with
			// start 1 gives -1.
			if ( actualArrayIndex < 0 ) {
				setFault( "Array index is negative: " + actualArrayIndex);
				return;
			}
			
			// A lone "-" counts as no input, just like an empty string.
			if ( getJsonIn().isEmpty() || getJsonIn().contentEquals( "-" ) ) {	
				if ( getIgnoreEmptyInput() == false )
					setFault( "JSON input is not set");
				return;
			}
				
			try {
					
				Gson gson = new Gson();
				JsonElement inputJson = null;
				// Parse errors are swallowed here. They leave inputJson null, which is reported
				// below as invalid JSON.
				try {
					inputJson = gson.fromJson( getJsonIn(), JsonElement.class );
				}
				catch (Exception e) {}
				
				if ( inputJson != null ) {
					
					if ( inputJson.isJsonArray() )
					{
						
						final JsonArray array = inputJson.getAsJsonArray();
						
						// The lower bound was checked before parsing, so only the upper bound
						// remains. An index equal to the size is already out of range.
						if ( actualArrayIndex < array.size() ) {
							
							final JsonElement jsonValue = array.get( actualArrayIndex );
							
							if ( jsonValue != null ) {
								
								String outValue = null;
								
								// Primitives are written without JSON quoting: "abc" becomes abc
								// and 5 becomes 5. Objects and arrays are written as their JSON
								// text.
								if ( jsonValue.isJsonPrimitive() )
								{
									outValue = jsonValue.getAsString();
								}
								else
								{
									outValue = jsonValue.toString();
								}
								
								// out, lastUpdate and the cleared fault are all set before the
								// topics fire, so linked logic reacting to the events sees the new
								// state.
								setOut( outValue );
								setLastUpdate( BAbsTime.now() );
								
								clearFault();
								
								fireOutTrigger( BBoolean.TRUE );
								fireRouteOut( BString.make( outValue ) );
							}
							else {
								setFault ( "Array item " + actualArrayIndex + " is null" );
							}
						}
						else {
							setFault ( "Array index too large: " + actualArrayIndex );
						}
					}
					else {
						setFault ( "Input is not a JSON array" );
					}
				}
				else {
					setFault( "Input is not valid JSON" );
				}

			} catch ( Exception processException ) {
				// Catches anything thrown outside the parse, such as failures while setting slots,
				// and turns it into a fault.
				setFault( "Process Exception: " + processException );
				processException.printStackTrace();
			}
		}
	}
	

	public void clearFault() {
		// Only the fault bit is cleared; a disabled bit stays as it was.
		this.setStatus( BStatus.makeFault( this.getStatus(), false ) );
		this.setFaultCause("");
	}

	public void setFault( String faultMessage) {
		this.setStatus( BStatus.makeFault( this.getStatus(), true ) );
		this.setFaultCause( faultMessage );
		
		// Every fault, including the license fault at start, is logged at severe with the
		// component name.
		OssEasyApiLog.getLog().severe("[" + this.getName() + "] " + faultMessage );
		
		// When set, any fault blanks out, so out never keeps a value from a previous input after a
		// failed decode.
		if ( this.getClearOutputOnFault() )
			this.setOut("");
	}

	public BIcon getIcon() {
		// Same gear icon as the other decode components in this module.
		return BIcon.make("module://ossEasyAPI/icons/gear-icon.png");
	}

	// Internal Variables
	
	private JsonArrayDecodeTask decodeTask = null;
	
}
