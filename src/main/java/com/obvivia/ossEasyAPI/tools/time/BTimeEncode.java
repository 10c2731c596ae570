/*
 * Turns a Niagara absolute time, either the timeInput value or the current time, into epoch
 * seconds, epoch milliseconds, an ISO-style UTC string and text in a configurable pattern.
 * changed() and the update action both lead to processTime. processTime checks the license and the
 * enable flag, may overwrite timeInput with now, then writes the outputs, stamps lastUpdate and
 * fires updatedTrigger. A NULL input clears the outputs instead. Only a missing license sets a
 * fault; a formatting failure just blanks the affected string and logs.
 */
package com.obvivia.ossEasyAPI.tools.time;

import com.obvivia.ossEasyAPI.license.OssEasyApiLicense;
import com.obvivia.ossEasyAPI.log.OssEasyApiLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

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
 * ***********************************************************
 *
 * This component converts the input time into epoch and text formats.
 ************************************************************
 */
@NiagaraType
@NiagaraProperties({@NiagaraProperty(name = "enable", type = "boolean", flags = 256, defaultValue = "true"),
        @NiagaraProperty(name = "status", type = "BStatus", defaultValue = "BStatus.ok", flags = 73),
        @NiagaraProperty(name = "faultCause", type = "String", defaultValue = "", flags = 65, facets = @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(50)")),
        @NiagaraProperty(name = "useCurrentTime", type = "boolean", defaultValue = "true", flags = 256),
        @NiagaraProperty(name = "timeInput", type = "BAbsTime", defaultValue = "BAbsTime.NULL", flags = 328, facets = @Facet(name = "BFacets.SHOW_SECONDS", value = "BBoolean.make(true)")),
        @NiagaraProperty(name = "epochSeconds", type = "long", defaultValue = "0", flags = 65),
        @NiagaraProperty(name = "epochMilliseconds", type = "long", defaultValue = "0", flags = 65),
        @NiagaraProperty(name = "isoUtcTime", type = "String", defaultValue = "", flags = 65, facets = @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(50)")),
        @NiagaraProperty(name = "customTime", type = "String", defaultValue = "", flags = 65, facets = @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(50)")),
        @NiagaraProperty(name = "customTimeFormat", type = "String", defaultValue = "EEE, dd MMM yyyy HH:mm:ss zzz", facets = @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(50)")),
        @NiagaraProperty(name = "lastUpdate", type = "BAbsTime", defaultValue = "BAbsTime.NULL", flags = 65601, facets = @Facet(name = "BFacets.SHOW_SECONDS", value = "BBoolean.make(true)")),
        @NiagaraProperty(name = "debugEnable", type = "boolean", defaultValue = "false", flags = Flags.HIDDEN)})
@NiagaraAction(name = "update", flags = Flags.SUMMARY)
@NiagaraTopic(name = "updatedTrigger", eventType = "BBoolean", flags = Flags.SUMMARY)
public final class BTimeEncode
    extends BComponent
{
    /*-----------------------------------------------------------
    ////////...... Properties/..........
    ***********************************************************/
    
    public static final Property enable = newProperty(256, true, null);
    public boolean getEnable() { return getBoolean(enable); }
    public void setEnable(boolean v) { setBoolean(enable, v, null); }

    // Component status
    public static final Property status = newProperty(73, BStatus.ok, null);
    // Set to fault only by the two license checks. Only started sets it back to ok; processTime
    // never does.
    public BStatus getStatus() { return (BStatus)get(status); }
    public void setStatus(BStatus v) { set(status, v, null); }

    // Fault cause
    public static final Property faultCause = newProperty(65, "",
        BFacets.make(BFacets.FIELD_WIDTH, BInteger.make(50)));
    public String getFaultCause() { return getString(faultCause); }
    public void setFaultCause(String v) { setString(faultCause, v, null); }

    // When true, each processTime run first replaces timeInput with the station's current time, so
    // the outputs show when the run happened. Toggling it also runs processTime.
    public static final Property useCurrentTime = newProperty(256, true, null);
    public boolean getUseCurrentTime() { return getBoolean(useCurrentTime); }
    public void setUseCurrentTime(boolean v) { setBoolean(useCurrentTime, v, null); }

    // Manual input, used when useCurrentTime is false; changes are then processed at once. Under
    // useCurrentTime it is overwritten on every run.
    public static final Property timeInput = newProperty(328, BAbsTime.NULL,
        BFacets.make(BFacets.SHOW_SECONDS, BBoolean.make(true)));
    public BAbsTime getTimeInput() { return (BAbsTime)get(timeInput); }
    public void setTimeInput(BAbsTime v) { set(timeInput, v, null); }

    // Integer division toward zero drops the millisecond remainder.
    public static final Property epochSeconds = newProperty(65, 0L, null);
    public long getEpochSeconds() { return getLong(epochSeconds); }
    public void setEpochSeconds(long v) { setLong(epochSeconds, v, null); }

    public static final Property epochMilliseconds = newProperty(65, 0L, null);
    public long getEpochMilliseconds() { return getLong(epochMilliseconds); }
    public void setEpochMilliseconds(long v) { setLong(epochMilliseconds, v, null); }

    public static final Property isoUtcTime = newProperty(65, "",
        BFacets.make(BFacets.FIELD_WIDTH, BInteger.make(50)));
    public String getIsoUtcTime() { return getString(isoUtcTime); }
    public void setIsoUtcTime(String v) { setString(isoUtcTime, v, null); }

    // Formatted with customTimeFormat in the JVM default time zone and locale, because that
    // formatter gets no zone of its own, unlike isoUtcTime, which is set to UTC.
    public static final Property customTime = newProperty(65, "",
        BFacets.make(BFacets.FIELD_WIDTH, BInteger.make(50)));
    public String getCustomTime() { return getString(customTime); }
    public void setCustomTime(String v) { setString(customTime, v, null); }

    // An invalid pattern blanks only customTime; the other outputs and the status are kept.
    public static final Property customTimeFormat = newProperty(0, "EEE, dd MMM yyyy HH:mm:ss zzz",
        BFacets.make(BFacets.FIELD_WIDTH, BInteger.make(50)));
    public String getCustomTimeFormat() { return getString(customTimeFormat); }
    public void setCustomTimeFormat(String v) { setString(customTimeFormat, v, null); }

    // Updated by each run that writes outputs; disabled, unlicensed and NULL-input runs leave it.
    public static final Property lastUpdate = newProperty(65601, BAbsTime.NULL,
        BFacets.make(BFacets.SHOW_SECONDS, BBoolean.make(true)));
    public BAbsTime getLastUpdate() { return (BAbsTime)get(lastUpdate); }
    public void setLastUpdate(BAbsTime v) { set(lastUpdate, v, null); }

    public static final Property debugEnable = newProperty(Flags.HIDDEN, false, null);
    public boolean getDebugEnable() { return getBoolean(debugEnable); }
    public void setDebugEnable(boolean v) { setBoolean(debugEnable, v, null); }

    /*-----------------------------------------------------------
    ////////...... Actions / Topics......
    ***********************************************************/
    
    public static final Action update = newAction(Flags.SUMMARY, null);
    // Invokes the update action through the framework, which runs doUpdate; with useCurrentTime
    // set, this refreshes the outputs to now on demand.
    public void update() { invoke(update, null, null); }

    public static final Topic updatedTrigger = newTopic(Flags.SUMMARY, null);
    // Fired with TRUE after each run that writes outputs, never on NULL-input, disabled or
    // unlicensed runs.
    public void fireUpdatedTrigger(BBoolean event) { fire(updatedTrigger, event, null); }

    /*-----------------------------------------------------------
    ////////...... Type info /.......
    ***********************************************************/
    
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BTimeEncode.class);

    /*-----------------------------------------------------------
    ////////...... Lifecycle /.......
    ***********************************************************/
    
    @Override
    public void started()
    {
        // Check if ossEasyAPI is licensed
        if(!OssEasyApiLicense.checkLicense())
        {
            // Returning here skips filling timeInput, so it stays NULL until set elsewhere.
            setFault("ossEasyAPI is not licensed");
            return;
        }

        // Set status to ok
        setStatus(BStatus.ok);
        setFaultCause("");

        // Set time input
        if (getTimeInput().isNull())
        {
            // Gives a NULL input a starting value, so a later run with useCurrentTime off has a
            // time to encode. started itself computes no outputs.
            setTimeInput(BAbsTime.now());
        }
    }

    /*-----------------------------------------------------------
    ////////...... Property Changed Events....
    ***********************************************************/
    
    @Override
    public void changed(Property property, Context context)
    {
        // Default behavior
        super.changed(property, context);

        // Check running state
        if (!isRunning())
            return;

        // Check for property changed
        if ( (property == enable)
            || (property == useCurrentTime)
            || (property == timeInput && !getUseCurrentTime())
            )
            processTime();
    }

    /**
     * doUpdate method handles the update action
     */
    public void doUpdate()
    {
        // changed() reacts only to enable, useCurrentTime and (without useCurrentTime) timeInput
        // while running, so processTime setting timeInput does not run it again. A
        // customTimeFormat change shows only after this action or a new input.
        processTime();
    }

    /**
     * processTime method encodes the input time
     */
    public void processTime()
    {
        // Check if ossEasyAPI is licensed
        if(!OssEasyApiLicense.isLicensed())
        {
            // The license is checked on every run, so losing it faults the next run; outputs are
            // not cleared.
            setFault("ossEasyAPI is not licensed");
            return;
        }

        // Check enabled
        if (!getEnable())
        {
            // Returns before useCurrentTime is applied, so while disabled both timeInput and the
            // outputs stay frozen.
            debugMsg("Disabled");
            return;
        }

        // Check for current time input mode
        if (getUseCurrentTime())
        {
            // Set time input to current time
            setTimeInput(BAbsTime.now());
        }

        // Check null time input
        if (getTimeInput().isNull())
        {
            // Reached only with useCurrentTime off and a NULL timeInput. The outputs are emptied,
            // but status, lastUpdate and the trigger are untouched.
            clearOutput();
            debugMsg("Input time is NULL");
            return;
        }

        // Get time in milliseconds
        long timeMillis = getTimeInput().getMillis();

        // Set epoch values
        setEpochSeconds(timeMillis / 1000);
        // Example: 1234567 ms gives epochSeconds 1234 and epochMilliseconds 1234567. Both are set
        // before any formatting, so they stay even if a formatter throws.
        setEpochMilliseconds(timeMillis);

        // Create date
        Date targetTime = new Date(timeMillis);

        // Try to set ISO UTC Time
        try
        {
            // Create formatter
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

            // Set time zone to UTC
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Format the date
            String timeStr = simpleDateFormat.format(targetTime);

            // Set ISO time
            setIsoUtcTime(timeStr);
        }
        catch (Exception timeException)
        {
            // An ISO failure blanks only isoUtcTime; the epoch values remain and the custom format
            // still runs.
            setIsoUtcTime("");
            OssEasyApiLog.getLog().severe("[" + getName() + "] ISO UTC time exception: " + timeException);
            if (getDebugEnable())
            {
                timeException.printStackTrace();
            }
        }

        // Try to set the custom time
        try
        {
            // Create formatter
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getCustomTimeFormat());

            // Format the date
            String timeStr = simpleDateFormat.format(targetTime);

            // Set custom time
            setCustomTime(timeStr);
        }
        catch (Exception timeException)
        {
            // A bad customTimeFormat makes the SimpleDateFormat constructor throw
            // IllegalArgumentException, caught here. The status is not changed, so the empty
            // string and the log entry are the only signs.
            setCustomTime("");
            OssEasyApiLog.getLog().severe("[" + getName() + "] Custom time exception: " + timeException);
            if (getDebugEnable())
            {
                timeException.printStackTrace();
            }
        }

        // Set last update time
        setLastUpdate(BAbsTime.now());

        // Fire updated trigger
        fireUpdatedTrigger(BBoolean.TRUE);

        // Debug
        debugMsg("Time updated: " + timeMillis);
    }

    /**
     * clearOutput method sets all output properties to 0 or blank
     */
    public void clearOutput()
    {
        // lastUpdate, status, faultCause and timeInput itself are left as they are.
        setEpochSeconds(0);
        setEpochMilliseconds(0);
        setIsoUtcTime("");
        setCustomTime("");
    }

    /**
     * setFault method sets the fault status and cause
     * 
     * @param faultMessage - fault message
     */
    public void setFault(String faultMessage)
    {
        // Set status to fault
        setStatus(BStatus.makeFault(getStatus(), true));

        // Set fault cause
        setFaultCause(faultMessage);

        // Log message
        OssEasyApiLog.getLog().severe("[" + getName() + "] " + faultMessage);
    }

    /**
     * debugMsg method prints debugging information
     * 
     * @param messageText - message to print
     */
    public void debugMsg(String messageText)
    {
        // Finer-level logging gated by debugEnable, used on the disabled and NULL-input paths and
        // after each encode.
        if (getDebugEnable())
            OssEasyApiLog.getLog().finer("[" + getName() + "] " + messageText);
    }

    /**
     * getIcon method returns the component icon
     */
    public BIcon getIcon()
    {
        return BIcon.make("module://ossEasyAPI/icons/gear-icon.png");
    }
}
