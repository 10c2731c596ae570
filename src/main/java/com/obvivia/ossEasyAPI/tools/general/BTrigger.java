/*
 * Delays input changes and passes them on as a boolean trigger event in a Niagara station. A
 * change to the string or numeric input, or a boolean input edge picked by the boolean mode,
 * schedules the sendTrigger action on the station clock after the configured delay. When that
 * action runs, it checks the license and the enable flag, then fires the output topic with true
 * and stamps the time. The last seen boolean input is kept in a field so edges can be found
 * between changes; started resets it to false, and each change callback while running refreshes
 * it.
 */
package com.obvivia.ossEasyAPI.tools.general;

import com.obvivia.ossEasyAPI.license.OssEasyApiLicense;
import com.obvivia.ossEasyAPI.log.OssEasyApiLog;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraTopic;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.units.UnitDatabase;

@NiagaraType

@NiagaraProperty(
name = "enable", //  The 'enable' property
type = "boolean",
defaultValue = "true",
flags = 256 )

@NiagaraProperty( //  The status of the block, indicating general fault conditions (e.g. fault reading property)
name = "status",
type = "BStatus",
defaultValue = "BStatus.ok",
flags = 73 )

@NiagaraProperty( //  The text description of the fault cause
name = "faultCause",
type = "String",
defaultValue = "",
flags = 65,
facets = { @Facet( name = "BFacets.FIELD_WIDTH", value = "BInteger.make(60)") } )

@NiagaraProperty( //  Used to switch sendTrigger
name = "stringInput",
type = "String",
defaultValue = "",
flags = 320 )

@NiagaraProperty( //  Used to switch sendTrigger
name = "numericInput",
type = "double",
defaultValue = "0.0",
flags = 320 )

@NiagaraProperty( //  Used to switch sendTrigger
name = "booleanInput",
type = "boolean",
defaultValue = "false",
flags = 320 )

@NiagaraProperty( //  Which boolean input change schedules the trigger
name = "booleanMode",
type = "BEnum",
defaultValue = "BDynamicEnum.make( 1, BEnumRange.make( new int[]{ 0, 1, 2, 3 }, new String[]{ \"Ignore\", \"False_To_True\", \"True_To_False\", \"Any_Change\" } ) )" )

@NiagaraProperty( //  Delay in ms between source and immediate out
name = "triggerDelay",
type = "long",
defaultValue = "100L",
facets = { @Facet( name = "BFacets.UNITS", value = "UnitDatabase.getUnit( \"millisecond\" )" ) } )

@NiagaraProperty( //  Store the time trigger was last fired
name = "lastTrigger",
type = "BAbsTime",
defaultValue = "BAbsTime.NULL",
flags = 65601,
facets = { @Facet( name = "BFacets.SHOW_SECONDS", value = "BBoolean.make(true)") } )

@NiagaraProperty( // Enable/disable debug log messages
name = "debugEnable",
type = "boolean",
defaultValue = "false",
flags = Flags.HIDDEN )

@NiagaraAction( //  Manual trigger action
name = "sendTrigger" )
@NiagaraTopic( //  Trigger event
name = "outputTrigger",
eventType = "BBoolean",
flags = Flags.SUMMARY )

public final class BTrigger extends BComponent
{
    /*-       class definitions      -*/
    public BTrigger() { }
    public static final Property enable
        = newProperty(256, true, null);

    public boolean getEnable()                                  { return getBoolean(enable); }
    public void setEnable(boolean v)                            { setBoolean(enable, v, null); }

    public static final Property status
        = newProperty( 73, BStatus.ok, null);

    public BStatus getStatus()                                  { return (BStatus)get(status); }
    public void setStatus(BStatus v)                            { set(status, v, null); }

    public static final Property faultCause
        = newProperty(65, "", BFacets.make(BFacets.FIELD_WIDTH, BInteger.make(60)));

    public String getFaultCause()                               { return getString(faultCause); }
    public void setFaultCause(String v)                         { setString(faultCause, v, null); }

    public static final Property stringInput
        = newProperty(320, "", null);

    public String getStringInput()                              { return getString(stringInput); }
    public void setStringInput(String v)                        { setString(stringInput, v, null); }

    public static final Property numericInput
        =  newProperty(320, 0.0, null);

    public double getNumericInput()                             { return getDouble(numericInput); }
    public void setNumericInput(double v)                       { setDouble(numericInput, v, null); }

    public static final Property booleanInput
        = newProperty(320, false, null);

    public boolean getBooleanInput()                            { return getBoolean(booleanInput); }
    public void setBooleanInput(boolean v)                      { setBoolean(booleanInput, v, null); }

    // The default ordinal is 1, so a new component reacts only to the boolean input going from
    // false to true.
    public static final Property booleanMode
        = newProperty(0, BDynamicEnum.make(1, BEnumRange.make(new int[]{0, 1, 2, 3}, new String[]
              {
                  "Ignore", "False_To_True", "True_To_False", "Any_Change"
              })), null);

    public BEnum getBooleanMode()                               { return (BEnum)get(booleanMode); }
    public void setBooleanMode(BEnum v)                         { set(booleanMode, v, null); }

    /**
     * The trigger delay, kept as a long number of milliseconds.
     */
    public static final Property triggerDelay 
        = newProperty(0, 100L, BFacets.make(BFacets.UNITS, UnitDatabase.getUnit( "millisecond" ) ) );

    // Milliseconds handed to BRelTime.make in scheduleTrigger; with the default 100, sendTrigger
    // runs about 100 ms after the input change that scheduled it.
    public long getTriggerDelay()                               { return getLong(triggerDelay); }
    public void setTriggerDelay(long v)                         { setLong(triggerDelay, v, null); }

    // Stamped only when an enabled trigger actually fires, not when one is scheduled.
    public static final Property lastTrigger
        = newProperty(65601, BAbsTime.NULL, BFacets.make(BFacets.SHOW_SECONDS, BBoolean.TRUE));

    public BAbsTime getLastTrigger()                            { return (BAbsTime)get(lastTrigger); }
    public void setLastTrigger(BAbsTime v)                      { set(lastTrigger, v, null); }

    public static final Property debugEnable
        = newProperty(Flags.HIDDEN, false, null);

    public boolean getDebugEnable()                             { return getBoolean(debugEnable); }
    public void setDebugEnable(boolean v)                       { setBoolean(debugEnable, v, null); }

    // Invoked both by the clock after a delay and by hand; a manual call skips the delay but still
    // checks the license and enable.
    public static final Action sendTrigger
        = newAction(0, null);

    public void sendTrigger()                                   { invoke(sendTrigger, null, null); }

    // Always fired with BBoolean.TRUE, so linked targets learn that a trigger happened but not
    // which input caused it.
    public static final Topic outputTrigger
        = newTopic(Flags.SUMMARY, null);

    public void fireOutputTrigger(BBoolean  b)                         { fire(outputTrigger, b, null); }

    public Type getType()                                       { return TYPE; }
    public static final Type TYPE
        = Sys.loadType(BTrigger.class);

    /*-               status methods                    -*/

    @Override
    public void started()
    {
        // On failure the status is faulted and the method returns before the reset below, so
        // lastBooleanState keeps whatever value it had.
        if ( ! OssEasyApiLicense.checkLicense() )
        {
            setFault( "ossEasyAPI is not licensed" );
            return;
        }
            
        // Clears any fault left from an earlier run, such as a previous license failure.
        setStatus(BStatus.ok);
        setFaultCause("");
        lastBooleanState = false;
    }

    /** Send output trigger when input changes if input checks pass. */
    @Override
    public void changed(Property property, Context context)
    {
        super.changed(property, context);

        // Changes made while the component is not running neither schedule a trigger nor update
        // lastBooleanState.
        if(!isRunning())  return;

        if(property == stringInput || property == numericInput)
        {
            scheduleTrigger();
        }
        else if(property == booleanInput)
        {
            // Ordinal 0, Ignore, matches none of these branches, so boolean changes never trigger
            // in that mode; with mode 1, last false and the input now true, a trigger is
            // scheduled.
            if(getBooleanMode().getOrdinal() == 1) //False-To-True
            {
                if(getBooleanInput() && !lastBooleanState)
                {
                    scheduleTrigger();
                }
            }
            else if(getBooleanMode().getOrdinal() == 2) //True-To-False
            {
                // With mode 2, last true and the input now false, a trigger is scheduled; after
                // started resets last to false, a first change to false does not trigger.
                if(!getBooleanInput() && lastBooleanState)
                {
                    scheduleTrigger();
                }
            }
            else if(getBooleanMode().getOrdinal() == 3) //All change
            {
                // Mode 3 triggers on either edge, as long as the new value differs from the last
                // seen one.
                if(getBooleanInput() != lastBooleanState)
                {
                    scheduleTrigger();
                }
            }
        }
        // Runs after every property change while running, including other properties and Ignore
        // mode, so a later switch of mode compares against the current input rather than an old
        // one.
        lastBooleanState = getBooleanInput();
    }

    /*-               send trigger action                    -*/
    public void doSendTrigger()
    {
        // Only a fault is set here; no event is fired and lastTrigger is left as it was.
        if ( ! OssEasyApiLicense.isLicensed() )
        {
            setFault( "ossEasyAPI is not licensed" );
            return;
        }
        
        // A trigger scheduled while enabled but run after enable went false only logs; it is
        // dropped, not held back.
        if(getEnable())
        {
            this.fireOutputTrigger(BBoolean.TRUE);
            this.setLastTrigger(BAbsTime.now());
            debugMsg("Trigger fired");
        }
        else
        {
            debugMsg("Trigger disabled");
        }
    }

    public void scheduleTrigger()
    {
        // Each call makes a new clock ticket that is neither kept nor cancelled, so three input
        // changes within one delay give three separate triggers, each firing its own delay after
        // its change.
        Clock.schedule(this, BRelTime.make(getTriggerDelay()), sendTrigger, null);
    }

    /** Set station status to fault and store the cause. */
    public void setFault(String cause)
    {
        // makeFault with true adds the fault bit to the current status and keeps its other bits;
        // only started resets the status, as doSendTrigger never clears it.
        BStatus s = BStatus.makeFault(this.getStatus(), true);
        this.setStatus(s);
        this.setFaultCause(cause);
        // Logged at severe level whether or not debugging is enabled.
        OssEasyApiLog.getLog().severe("[" + this.getName() + "] " + cause );
    }

    /** Log a message to the log file if the debugging is enabled. */
    public void debugMsg( String message )
    {
        // Logged at finer level, so the message also needs the logger level set low enough to
        // appear.
        if (getDebugEnable() == true)
        {
            OssEasyApiLog.getLog().finer("[" + this.getName() + "] " + message);
        }
    }

    /** Sets the icon shown in the nav tree and views. */
    public BIcon getIcon()
    {
        return BIcon.make("module://ossEasyAPI/icons/gear-icon.png");
    }


    // Keep track of last inputs
    private boolean lastBooleanState = false;
}
