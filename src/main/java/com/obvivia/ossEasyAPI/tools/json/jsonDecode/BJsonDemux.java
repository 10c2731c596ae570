/*
 * Hosts a Niagara component that hands JSON text from jsonIn to a background JsonDemuxTask and
 * manages that task's life, the component's status bits and the dynamic slots decoding leaves
 * behind. A change to jsonIn, or the decodeInput action, goes through startJsonProcessingTask,
 * which checks the license and the enabled flag and then starts a task only when the tracked one
 * is not alive. stopped(), disabling and the hidden abortDecodeTask action all go through
 * stopJsonProcessingTask. The decodeTask field is the state both paths share, so one task
 * reference per component is tracked at a time. Faults set the fault bit and faultCause and are
 * logged through one static logger shared by every instance. deleteDecodeSlots removes double,
 * boolean and string dynamic properties from the component and from its decodeFolder child.
 */
package com.obvivia.ossEasyAPI.tools.json.jsonDecode;

import com.obvivia.ossEasyAPI.license.OssEasyApiLicense;
import com.obvivia.ossEasyAPI.log.OssEasyApiLog;
import com.obvivia.ossEasyAPI.thread.ApiThread;

import java.util.logging.Logger;

import javax.baja.naming.SlotPath;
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
import javax.baja.sys.BDouble;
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
import javax.baja.util.BFormat;

/*
 * JSON Demux
 * 	Takes a JSON object input and decodes based selection to different slots
 * 
 *
 */
@NiagaraType

@NiagaraProperties({
	// Each property declared here is repeated further down as a Property constant with a getter
	// and setter, and the code reads values only through those accessors; the defaults and flags
	// given in both places agree.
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
			flags = 65,
			facets = {
					@Facet(
							name = "BFacets.FIELD_WIDTH",
							value = "BInteger.make(60)"
					)
			}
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
		name = "keyIgnoreList",
		type = "String",
		defaultValue =  "",
		facets = {
			@Facet(
				name = "BFacets.FIELD_WIDTH",
				value = "BInteger.make(60)"
			)
		},
		flags = 0
	),
	@NiagaraProperty(
		name = "decodeFolder",
		type = "String",
		defaultValue = ""
	),
	@NiagaraProperty(
		name = "createPoints",
		type = "boolean",
		defaultValue = "false"
	),
	@NiagaraProperty(
		name = "pointPrefix",
		type = "BFormat",
		defaultValue = "BFormat.DEFAULT"
	),
	@NiagaraProperty(
		name = "pinDecodeSlots",
		type = "boolean",
		defaultValue = "true"
	),
	@NiagaraProperty(
		name = "removeOldSlots",
		type = "boolean",
		defaultValue = "false"
	),
	@NiagaraProperty(
		name = "setOldPointsStale",
		type = "boolean",
		defaultValue = "false"
	),
	@NiagaraProperty(
			name = "ignoreEmptyInput",
			type = "boolean",
			defaultValue = "true",
			flags = Flags.HIDDEN
	),
	@NiagaraProperty(
			name = "debugEnabled",
			type = "boolean",
			defaultValue = "false",
			flags = Flags.HIDDEN
	)

})

@NiagaraActions({
	// The hidden abortDecodeTask action ends the tracked decode the same way stopped() and
	// disabling do. deleteDecodeSlots takes no argument and works only on dynamic slots.
	@NiagaraAction(
		name = "decodeInput"
	),
	@NiagaraAction(
			name = "abortDecodeTask",
			flags = Flags.HIDDEN
	),
	@NiagaraAction(
			name = "deleteDecodeSlots"
	)
})

@NiagaraTopic(
	name = "outTrigger",
	eventType = "BBoolean"
)

public final class BJsonDemux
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
// keyIgnoreList
////////////////////////////////////////////////////////////////

	/* Key Ignore List_(keyIgnoreList) HEADER(=) @*/
	/* _keyIgnoreList_ Property. */
	public static final Property keyIgnoreList = newProperty(0, "", BFacets.make(BFacets.FIELD_WIDTH, BInteger.make(60)));

	/* Get the _keyIgnoreList_ property.  */
	public String getKeyIgnoreList() {
		return getString(keyIgnoreList);
	}

	/* Set the _keyIgnoreList_ property.  */
	public void setKeyIgnoreList(String v) {
		setString(keyIgnoreList, v, null);
	}
	
////////////////////////////////////////////////////////////////
// decodeFolder
////////////////////////////////////////////////////////////////

	/*@ decodeFolder_(decodeFolder) HEADER(-) @*/
	/* _decodeFolder_ Property. */
	public static final Property decodeFolder = newProperty(0, "", null);

	/* Get the _decodeFolder_ property.  */
	public String getDecodeFolder() {
		// An empty name means deleteDecodeSlots looks only at the component's own dynamic slots;
		// otherwise it also clears a direct BFolder child of that name.
		return getString(decodeFolder);
	}

	/* Set the _decodeFolder_ property.  */
	public void setDecodeFolder(String v) {
		setString(decodeFolder, v, null);
	}

////////////////////////////////////////////////////////////////
// createPoints
////////////////////////////////////////////////////////////////

	/*@ createPoints_(createPoints) HEADER(-) @*/
	/* _createPoints_ Property. */
	public static final Property createPoints = newProperty(0, false, null);

	/* Get the _createPoints_ property.  */
	public boolean getCreatePoints() {
		return getBoolean(createPoints);
	}

	/* Set the _createPoints_ property.  */
	public void setCreatePoints(boolean v) {
		setBoolean(createPoints, v, null);
	}
	
////////////////////////////////////////////////////////////////
// pointPrefix
////////////////////////////////////////////////////////////////

	/*@ pointPrefix_(pointPrefix) HEADER(-) @*/
	/* _pointPrefix_ Property. */
	public static final Property pointPrefix = newProperty(0, BFormat.DEFAULT, null);

	/* Get the _pointPrefix_ property.  */
	public BFormat getPointPrefix() {
		return (BFormat)get(pointPrefix);
	}

	/* Set the _pointPrefix_ property.  */
	public void setPointPrefix(BFormat v) {
		set(pointPrefix, v, null);
	}

////////////////////////////////////////////////////////////////
// pinDecodeSlots
////////////////////////////////////////////////////////////////

	/*@ pinDecodeSlots_(pinDecodeSlots) HEADER(-) @*/
	/* _pinDecodeSlots_ Property. */
	public static final Property pinDecodeSlots = newProperty(0, true, null);

	/* Get the _pinDecodeSlots_ property.  */
	public boolean getPinDecodeSlots() {
		return getBoolean(pinDecodeSlots);
	}

	/* Set the _pinDecodeSlots_ property.  */
	public void setPinDecodeSlots(boolean v) {
		setBoolean(pinDecodeSlots, v, null);
	}
	
////////////////////////////////////////////////////////////////
// removeOldSlots
////////////////////////////////////////////////////////////////

	/*@ removeOldSlots_(removeOldSlots) HEADER(-) @*/
	/* _removeOldSlots_ Property. */
	public static final Property removeOldSlots = newProperty(0, false, null);

	/* Get the _removeOldSlots_ property.  */
	public boolean getRemoveOldSlots() {
		return getBoolean(removeOldSlots);
	}

	/* Set the _removeOldSlots_ property.  */
	public void setRemoveOldSlots(boolean v) {
		setBoolean(removeOldSlots, v, null);
	}

////////////////////////////////////////////////////////////////
// setOldPointsStale
////////////////////////////////////////////////////////////////

	/*@ setOldPointsStale_(setOldPointsStale) HEADER(-) @*/
	/* _setOldPointsStale_ Property. */
	public static final Property setOldPointsStale = newProperty(0, false, null);

	/* Get the _setOldPointsStale_ property.  */
	public boolean getSetOldPointsStale() {
		return getBoolean(setOldPointsStale);
	}

	/* Set the _setOldPointsStale_ property.  */
	public void setSetOldPointsStale(boolean v) {
		setBoolean(setOldPointsStale, v, null);
	}

////////////////////////////////////////////////////////////////
// ignoreEmptyInput
////////////////////////////////////////////////////////////////

	/*@ ignoreEmptyInput_(ignoreEmptyInput) HEADER(-) @*/
	/* _ignoreEmptyInput_ Property. */
	public static final Property ignoreEmptyInput = newProperty(Flags.HIDDEN, true, null);

	/* Get the _ignoreEmptyInput_ property.  */
	public boolean getIgnoreEmptyInput() {
		// Hidden; when true (the default), changed() starts no decode for an empty jsonIn, and
		// when false an empty input still starts a task.
		return getBoolean(ignoreEmptyInput);
	}

	/* Set the _ignoreEmptyInput_ property.  */
	public void setIgnoreEmptyInput(boolean v) {
		setBoolean(ignoreEmptyInput, v, null);
	}

////////////////////////////////////////////////////////////////
// debugEnabled
////////////////////////////////////////////////////////////////

	/*@ debugEnabled_(debugEnabled) HEADER(-) @*/
	/* _debugEnabled_ Property. */
	public static final Property debugEnabled = newProperty(Flags.HIDDEN, false, null);

	/* Get the _debugEnabled_ property.  */
	public boolean getDebugEnabled() {
		// Hidden gate for debugMsg; with it false no debug text is logged at all.
		return getBoolean(debugEnabled);
	}

	/* Set the _debugEnabled_ property.  */
	public void setDebugEnabled(boolean v) {
		setBoolean(debugEnabled, v, null);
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
// abortDecodeTask
//////////////////////////////////////////////////////////////
	
	/* abortDecodeTask_(abortDecodeTask) HEADER(=) @*/
	/* _abortDecodeTask_ Action. */
	public static final Action abortDecodeTask = newAction(Flags.HIDDEN, null);

	/* Invoke the _abortDecodeTask_ action. */
	public void abortDecodeTask() {
		invoke(abortDecodeTask, null, null);
	}

//////////////////////////////////////////////////////////////
// deleteDecodeSlots
//////////////////////////////////////////////////////////////
	
	/* deleteDecodeSlots_(deleteDecodeSlots) HEADER(=) @*/
	/* _deleteDecodeSlots_ Action. */
	public static final Action deleteDecodeSlots = newAction(0, null);

	/* Invoke the _deleteDecodeSlots_ action. */
	public void deleteDecodeSlots() {
		invoke(deleteDecodeSlots, null, null);
	}
	
//////////////////////////////////////////////////////////////
// outTrigger Topic
//////////////////////////////////////////////////////////////

	/* outTrigger_(outTrigger) HEADER(=) @*/
	/* _outTrigger_ Topic. */
	public static final Topic outTrigger = newTopic(0, null);

	/* Fire an event for the _outTrigger_ topic. */
	public void fireOutTrigger(BBoolean event) {
		fire(outTrigger, event, null);
	}
	
/////////////////////////////////////////////////////////////
// Type
///////////////////////////////////////////////////
	
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public Type getType() { return TYPE; }
  // Sys.loadType registers this class as a Niagara type; getType returns that same object for
  // every instance.
  public static final Type TYPE = Sys.loadType(BJsonDemux.class);
	
	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


////////////////////////////////////////////////////////////////
// Component
////////////////////////////////////////////////////////////////

	@Override
	public void started() throws Exception {
		// The base start-up runs first; if the license check then fails, status gets the fault bit
		// and the method returns without resetting status from enabled.
		super.started();

		// Check the OSS EasyAPI license
		if ( OssEasyApiLicense.checkLicense() == false )
		{
			setFault ( "ossEasyAPI is not licensed" );
			return;
		}
		
		if ( getEnabled() )
			setStatus ( BStatus.ok );
		else
			setStatus( BStatus.disabled );
		
		// Reached only on a licensed start, so a cause left from an earlier run is cleared; status
		// was set outright to ok or disabled just above, dropping any earlier fault bit.
		setFaultCause("");
	}
	
	@Override
	public void stopped() {
		// The tracked task is aborted and its reference dropped when the component stops.
		stopJsonProcessingTask();
	}

	@Override
	public void changed(Property property, Context context) {
		
		// Property changes that arrive while the component is not running are ignored, and no
		// decode is started from them.
		if ( !isRunning () ) {
			return;
		}

		// Unlicensed, a change does nothing at all, not even the status update for enabled.
		if ( !OssEasyApiLicense.isLicensed () ) {
			return;
		}
		
		if ( property == jsonIn ) {
			// With ignoreEmptyInput true, clearing jsonIn starts no decode; any non-empty value,
			// even whitespace, does. Only jsonIn triggers a decode here, so edits to the other
			// settings take effect at the next input or decodeInput.
			if ( !getJsonIn().isEmpty() || !getIgnoreEmptyInput() )
				startJsonProcessingTask();
		}
		else if ( property == enabled ) {
			if ( getEnabled() ) {
				// makeDisabled sets or clears only the disabled bit, so a fault bit already on
				// status is kept.
				this.setStatus( BStatus.makeDisabled( this.getStatus(), false ) );
			}
			else {
				this.setStatus( BStatus.makeDisabled( this.getStatus(), true ) );
				// Disabling also aborts the tracked decode; re-enabling starts nothing until the
				// next jsonIn change or decodeInput.
				stopJsonProcessingTask();
			}
		}
	}

	public void doDecodeInput() {
		// Runs the same license and enabled checks as a jsonIn change but ignores
		// ignoreEmptyInput, so an empty input is still handed to a task.
		startJsonProcessingTask();
	}
	
	public void doAbortDecodeTask() {
		stopJsonProcessingTask();
	}
	
	// Runs synchronously on the calling thread and does not stop a decode that is in progress.
	public void doDeleteDecodeSlots() {

		// getDynamicPropertiesArray returns an array built before the loop, so removing properties
		// inside it does not disturb the iteration. Frozen properties such as jsonIn are never in
		// it, so they are never removed.
		for ( Property prop : this.getDynamicPropertiesArray() ) {
			BValue slot = this.get( prop );
			
			// Only double, boolean and string values are removed; folders and other dynamic
			// children, including the decode folder itself, are kept.
			if ( ( slot instanceof BDouble) || 
				 ( slot instanceof BBoolean ) || 
				 ( slot instanceof BString) ) {
				this.remove( prop );
			}
		}
		
		if ( !getDecodeFolder().isEmpty() ) {
			// The name goes through SlotPath.escape so it matches how Niagara stores a name
			// containing characters not allowed in slot names. A missing slot gives null, which
			// fails the instanceof test below.
			BValue child = this.get( SlotPath.escape( getDecodeFolder() ) );
			
			// Only a BFolder is searched; a slot of that name with any other type is left alone.
			if ( child instanceof BFolder ) {
				BFolder subFolder = (BFolder)child;
				
				for ( Property prop : subFolder.getDynamicPropertiesArray() ) {
					BValue slot = subFolder.get( prop );
					
					if ( ( slot instanceof BDouble) || 
						 ( slot instanceof BBoolean ) || 
						 ( slot instanceof BString) ) {
						subFolder.remove( prop );
					}
				}
			}
			
		}
		// Logged only when debugEnabled is true, and written even if nothing was removed.
		debugMsg ( "Cleared decode" );	
	}

	public void startJsonProcessingTask() {

		// Check the OSS EasyAPI license
		if ( OssEasyApiLicense.isLicensed() == false ) {
			// Checked again here because decodeInput reaches this method without passing through
			// changed().
			setFault( "ossEasyAPI is not licensed" );
			return;
		}

		// Ensure this component is enabled
		if ( getEnabled() == false ) {
			// Covers decodeInput on a disabled component: the disabled bit is set again and no
			// task starts.
			this.setStatus( BStatus.makeDisabled( this.getStatus(), true ) );
			return;
		}
		
		// A request arriving while the tracked task is alive is dropped, not queued, so input that
		// changes during a decode is not decoded again until the next change or decodeInput.
		if ( decodeTask != null && decodeTask.isAlive() ) {
			debugMsg( "Decode already in progress" );
		}
		else {
			// Create a new decode task thread
			decodeTask = new JsonDemuxTask( this );
			// The new task is stored in decodeTask before execute runs; when ApiThread.execute
			// returns false the component faults with this cause and the field still holds that
			// task.
			if ( ApiThread.execute( decodeTask ) == false )
				this.setFault( "Number of concurrent threads exceeded" );
		}
	}
	
	// With no tracked task this does nothing, so stopped() after an earlier abort or a disable is
	// a no-op.
	public void stopJsonProcessingTask () {
		if ( decodeTask != null ) {
			// abort is called on the task itself; the reference is then dropped so the next start
			// always creates a new task instead of checking the old one.
			decodeTask.abort();
			decodeTask = null;
			debugMsg( "Aborted decode task" );
		}
	}

	public void clearFault() {
		// Clears only the fault bit, leaving a disabled bit in place, and empties faultCause.
		this.setStatus( BStatus.makeFault( this.getStatus(), false ) );
		this.setFaultCause("");
	}

	public void setFault( final String faultMessage) {
		// Sets the fault bit on top of the current status instead of replacing it, so a disabled
		// bit survives; no output slot is changed here.
		this.setStatus( BStatus.makeFault( this.getStatus(), true ) );
		this.setFaultCause( faultMessage );
		
		// Logged at severe level with the component name in brackets, since the logger is shared
		// by all instances.
		log.severe("[" + this.getName() + "] " + faultMessage );
	}
	
	private void debugMsg( final String debugMessage ) {
		// The message also needs the shared logger to accept the finest level before it appears.
		if ( this.getDebugEnabled() )
			log.finest("[" + this.getName() + "] " + debugMessage );
	}

	public BIcon getIcon() {
		// Every instance shows the module's gear icon.
		return BIcon.make("module://ossEasyAPI/icons/gear-icon.png");
	}

	// Internal Variables
	
	private JsonDemuxTask decodeTask = null;
	// One logger from OssEasyApiLog serves every instance, which is why setFault and debugMsg
	// prefix each message with the component name.
	private static final Logger log = OssEasyApiLog.getLog();
}
