/*
 * Turns a text input holding epoch milliseconds, epoch seconds or a formatted date into epoch
 * seconds, epoch milliseconds, a Niagara absolute time and an ISO-style UTC string. While the
 * component runs, a change to enable or timeInput, or the update action, calls processTime.
 * processTime checks the license and the enable flag, picks a parse branch from the ordinal of
 * timeInputFormat, and hands the result in milliseconds to outputTime. outputTime writes every
 * output, resets the status to ok, stamps lastUpdate and fires updatedTrigger. A failed parse goes
 * to setFault instead, which marks the status and may zero the outputs.
 */
package com.obvivia.ossEasyAPI.tools.time;

import com.obvivia.ossEasyAPI.license.OssEasyApiLicense;
import com.obvivia.ossEasyAPI.log.OssEasyApiLog;

import java.text.ParseException;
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
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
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
 * This component takes epoch or text time input
 * and can output epoch, Niagara Time, or ISO UTC Time.
 *
 * The output is updated when time is input to the component
 * or when the update action is called.
 *
 ************************************************************
 */
@NiagaraType
@NiagaraProperties({@NiagaraProperty(name = "enable", type = "boolean", flags = 256, defaultValue = "true"),
        @NiagaraProperty(name = "status", type = "BStatus", defaultValue = "BStatus.ok", flags = 73),
        @NiagaraProperty(name = "faultCause", type = "String", defaultValue = "", flags = 65, facets = @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(50)")),
        @NiagaraProperty(name = "timeInput", type = "String", defaultValue = "", flags = 328, facets = @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(50)")),
        @NiagaraProperty(name = "timeInputFormat", type = "BEnum", defaultValue = "BDynamicEnum.make( 1, BEnumRange.make( new int[]{ 1, 2, 3 }, new String[]{ \"Epoch_Milliseconds\", \"Epoch_Seconds\", \"Text\" } ) )"),
        @NiagaraProperty(name = "textTimeFormat", type = "String", defaultValue = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", facets = @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(50)")),
        @NiagaraProperty(name = "epochSeconds", type = "long", defaultValue = "0", flags = 65),
        @NiagaraProperty(name = "epochMilliseconds", type = "long", defaultValue = "0", flags = 65),
        @NiagaraProperty(name = "niagaraTime", type = "BAbsTime", defaultValue = "BAbsTime.NULL", flags = 73, facets = @Facet(name = "BFacets.SHOW_SECONDS", value = "BBoolean.make(true)")),
        @NiagaraProperty(name = "isoUtcTime", type = "String", defaultValue = "", flags = 65, facets = @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(50)")),
        @NiagaraProperty(name = "lastUpdate", type = "BAbsTime", defaultValue = "BAbsTime.NULL", flags = 65601, facets = @Facet(name = "BFacets.SHOW_SECONDS", value = "BBoolean.make(true)")),
        @NiagaraProperty(name = "clearOutputOnFault", type = "boolean", flags = 256, defaultValue = "true"),
        @NiagaraProperty(name = "debugEnable", type = "boolean", defaultValue = "false", flags = Flags.HIDDEN)})
@NiagaraAction(name = "update")
@NiagaraTopic(name = "updatedTrigger", eventType = "BBoolean")
public final class BTimeDecode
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
    // Set to fault by setFault, and back to ok by started or by a successful outputTime.
    public BStatus getStatus() { return (BStatus)get(status); }
    public void setStatus(BStatus v) { set(status, v, null); }

    // Fault cause
    public static final Property faultCause = newProperty(65, "",
        BFacets.make(BFacets.FIELD_WIDTH, BInteger.make(50)));
    // Holds the message of the latest fault; it is emptied whenever the status is reset to ok.
    public String getFaultCause() { return getString(faultCause); }
    public void setFaultCause(String v) { setString(faultCause, v, null); }

    // Raw input whose meaning depends on timeInputFormat: a decimal number for the two epoch
    // formats, or text matching textTimeFormat. Each change while running decodes it again.
    public static final Property timeInput = newProperty(328, "",
        BFacets.make(BFacets.FIELD_WIDTH, BInteger.make(50)));
    public String getTimeInput() { return getString(timeInput); }
    public void setTimeInput(String v) { setString(timeInput, v, null); }

    // Ordinals 1, 2 and 3 select the branches in processTime, and the default is 1, epoch
    // milliseconds. A change here is not applied until timeInput changes or update is invoked.
    public static final Property timeInputFormat = newProperty(0, BDynamicEnum.make(1,
        BEnumRange.make(new int[]{ 1, 2, 3 }, new String[]{"Epoch_Milliseconds", "Epoch_Seconds", "Text"})), null);
    public BEnum getTimeInputFormat() { return (BEnum)get(timeInputFormat); }
    public void setTimeInputFormat(BEnum v) { set(timeInputFormat, v, null); }

    // Pattern for SimpleDateFormat when timeInputFormat is Text. Fields are read in the JVM default
    // zone, unless the pattern holds a quoted 'Z', as the default does: that text is UTC.
    public static final Property textTimeFormat = newProperty(0, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
        BFacets.make(BFacets.FIELD_WIDTH, BInteger.make(50)));
    public String getTextTimeFormat() { return getString(textTimeFormat); }
    public void setTextTimeFormat(String v) { setString(textTimeFormat, v, null); }

    // Written by outputTime, where epochSeconds is the millisecond value divided by 1000 with the
    // remainder dropped. setFault zeroes both when clearOutputOnFault is true.
    public static final Property epochSeconds = newProperty(65, 0L, null);
    public long getEpochSeconds() { return getLong(epochSeconds); }
    public void setEpochSeconds(long v) { setLong(epochSeconds, v, null); }

    public static final Property epochMilliseconds = newProperty(65, 0L, null);
    public long getEpochMilliseconds() { return getLong(epochMilliseconds); }
    public void setEpochMilliseconds(long v) { setLong(epochMilliseconds, v, null); }

    // Holds BAbsTime.NULL before any successful decode, when BAbsTime.make throws, or after a
    // clearing fault.
    public static final Property niagaraTime = newProperty(73, BAbsTime.NULL,
        BFacets.make(BFacets.SHOW_SECONDS, BBoolean.make(true)));
    public BAbsTime getNiagaraTime() { return (BAbsTime)get(niagaraTime); }
    public void setNiagaraTime(BAbsTime v) { set(niagaraTime, v, null); }

    // outputTime formats this in UTC with a fixed millisecond pattern, whatever textTimeFormat or
    // the JVM zone is. It is empty if that formatting throws or after a clearing fault.
    public static final Property isoUtcTime = newProperty(65, "",
        BFacets.make(BFacets.FIELD_WIDTH, BInteger.make(50)));
    public String getIsoUtcTime() { return getString(isoUtcTime); }
    public void setIsoUtcTime(String v) { setString(isoUtcTime, v, null); }

    // Station clock time of the last successful decode; faults leave it unchanged.
    public static final Property lastUpdate = newProperty(65601, BAbsTime.NULL,
        BFacets.make(BFacets.SHOW_SECONDS, BBoolean.make(true)));
    public BAbsTime getLastUpdate() { return (BAbsTime)get(lastUpdate); }
    public void setLastUpdate(BAbsTime v) { set(lastUpdate, v, null); }

    // When false, setFault keeps the last good outputs, so only status and faultCause show the
    // failure.
    public static final Property clearOutputOnFault = newProperty(256, true, null);
    public boolean getClearOutputOnFault() { return getBoolean(clearOutputOnFault); }
    public void setClearOutputOnFault(boolean v) { setBoolean(clearOutputOnFault, v, null); }

    public static final Property debugEnable = newProperty(Flags.HIDDEN, false, null);
    public boolean getDebugEnable() { return getBoolean(debugEnable); }
    public void setDebugEnable(boolean v) { setBoolean(debugEnable, v, null); }

    /*-----------------------------------------------------------
    ////////...... Actions / Topics......
    ***********************************************************/
    
    public static final Action update = newAction(0, null);
    // Invokes the update action through the framework, which runs doUpdate.
    public void update() { invoke(update, null, null); }

    public static final Topic updatedTrigger = newTopic(0, null);
    // outputTime fires this with TRUE after each successful decode; fault paths never fire it.
    public void fireUpdatedTrigger(BBoolean event) { fire(updatedTrigger, event, null); }

    /*-----------------------------------------------------------
    ////////...... Type info /.......
    ***********************************************************/
    
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BTimeDecode.class);

    /*-----------------------------------------------------------
    ////////...... Lifecycle /.......
    ***********************************************************/
    
    @Override
    public void started()
    {
        // Check if ossEasyAPI is licensed
        if(!OssEasyApiLicense.checkLicense())
        {
            // On failure, started returns with the fault set and skips the status reset. started
            // never decodes, so outputs appear only on the next input change or update.
            setFault("ossEasyAPI is not licensed");
            return;
        }

        // Set status to ok
        setStatus(BStatus.ok);
        setFaultCause("");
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
            || (property == timeInput)
            )
            processTime();
    }

    /**
     * doUpdate method handles the update action
     */
    public void doUpdate()
    {
        // Rereads every setting, so this is how a new timeInputFormat or textTimeFormat is applied
        // to the current input without changing it.
        processTime();
    }

    /**
     * processTime method decodes the input time
     */
    public void processTime()
    {
        // Check if ossEasyAPI is licensed
        if(!OssEasyApiLicense.isLicensed())
        {
            // The license is checked on every run, so losing it faults the next decode even when
            // started succeeded.
            setFault("ossEasyAPI is not licensed");
            return;
        }

        // Check enabled
        if (!getEnable())
        {
            // A disabled run returns without touching outputs or status, so the last decoded
            // values stay. Re-enabling triggers a fresh decode through changed().
            debugMsg("Disabled");
            return;
        }

        // Check time input format
        if (getTimeInputFormat().getOrdinal() == 1)
        {
            // Input is in epoch milliseconds

            // Get the time in epoch milliseconds
            try
            {
                // Output the time
                outputTime((long)Double.parseDouble(getTimeInput()));
            }
            catch (NumberFormatException timeException)
            {
                // This catch must come before the Exception catch because NumberFormatException is
                // its subclass. Double parsing accepts fractions and exponents, and the cast drops
                // the fraction: "1700000000123.9" becomes 1700000000123 ms. Blank or non-numeric
                // text lands here.
                setFault("Invalid epoch milliseconds input");
            }
            catch (Exception timeException)
            {
                // Catches anything else thrown while parsing or writing outputs. The exception
                // text goes into faultCause, and the stack trace is printed only with debugEnable.
                setFault("Epoch milliseconds decode exception: " + timeException);
                if (getDebugEnable())
                {
                    timeException.printStackTrace();
                }
            }
        }
        else if (getTimeInputFormat().getOrdinal() == 2)
        {
            // Input is in epoch seconds

            // Get the time in epoch seconds
            try
            {
                // Output the time
                outputTime((long)Double.parseDouble(getTimeInput()) * 1000L);
            }
            catch (NumberFormatException timeException)
            {
                // The cast binds before the multiply, so fractional seconds are dropped first:
                // "12.7" gives 12, then 12000 ms.
                setFault("Invalid epoch seconds input");
            }
            catch (Exception timeException)
            {
                setFault("Epoch seconds decode exception: " + timeException);
                if (getDebugEnable())
                {
                    timeException.printStackTrace();
                }
            }
        }
        else if (getTimeInputFormat().getOrdinal() == 3)
        {
            // Input is text

            // Get the time in text format
            try
            {
                // Create date format
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getTextTimeFormat());
                // This is a plain substring test, so only the quoted form of Z selects UTC.
                if (getTextTimeFormat().contains("'Z'"))
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                // Decode the time
                Date decodedTime = simpleDateFormat.parse(getTimeInput());

                // Output the time
                outputTime(decodedTime.getTime());
            }
            catch (ParseException parseException)
            {
                // Set fault
                setFault("Invalid time input: " + parseException.getMessage());
                // SimpleDateFormat is lenient by default, so out-of-range fields such as minute 61
                // roll into the next hour instead of reaching this catch. DateFormat.parse(String)
                // may also ignore text after a matched prefix.
                if (getDebugEnable())
                {
                    parseException.printStackTrace();
                }
            }
            catch (Exception timeException)
            {
                // An invalid textTimeFormat makes the SimpleDateFormat constructor throw
                // IllegalArgumentException. That is reported here, not as a parse error.
                setFault("Text time decode exception: " + timeException);
                if (getDebugEnable())
                {
                    timeException.printStackTrace();
                }
            }
        }
        else
        {
            // Set fault
            setFault("Invalid input time format");
        }
    }

    /**
     * outputTime method outputs the specified time in epoch seconds, epoch milliseconds, Niagara Time, and ISO UTC Time
     * 
     * @param timeMillis - time to output in epoch milliseconds
     */
    public void outputTime(long timeMillis)
    {
        // Set epoch values
        setEpochSeconds(timeMillis / 1000);
        // The division on the line above truncates toward zero, so -1500 ms gives epochSeconds -1,
        // not -2.
        setEpochMilliseconds(timeMillis);

        // Try to set Niagara Time
        try
        {
            // A failure here is logged but not treated as a fault. niagaraTime becomes NULL while
            // the other outputs and an ok status are still written.
            setNiagaraTime(BAbsTime.make(timeMillis));
        }
        catch (Exception timeException)
        {
            setNiagaraTime(BAbsTime.NULL);
            OssEasyApiLog.getLog().severe("[" + getName() + "] Niagara time exception: " + timeException);
            if (getDebugEnable())
            {
                timeException.printStackTrace();
            }
        }

        // Try to set ISO UTC Time
        try
        {
            // Create formatter
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

            // Set time zone to UTC
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Format the date
            String isoTimeStr = simpleDateFormat.format(new Date(timeMillis));

            // Set ISO time
            setIsoUtcTime(isoTimeStr);
        }
        catch (Exception timeException)
        {
            // On failure the ISO string is blanked and logged; like the Niagara time, this does
            // not fault the component.
            setIsoUtcTime("");
            OssEasyApiLog.getLog().severe("[" + getName() + "] ISO UTC time exception: " + timeException);
            if (getDebugEnable())
            {
                timeException.printStackTrace();
            }
        }

        // Reset fault status
        setStatus(BStatus.ok);
        // The status is reset only after all outputs are written. A successful decode therefore
        // clears any earlier fault, including one left by started.
        setFaultCause("");

        // Set last update time
        setLastUpdate(BAbsTime.now());

        // Fire updated trigger
        fireUpdatedTrigger(BBoolean.TRUE);

        // Debug
        debugMsg("Time updated: " + timeMillis);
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

        // Clear output if enabled
        if (getClearOutputOnFault())
        {
            // BStatus.makeFault builds on the current status, keeping its other bits and adding
            // fault. Only these four outputs are cleared: lastUpdate keeps the time of the last
            // success and updatedTrigger is not fired.
            setEpochSeconds(0);
            setEpochMilliseconds(0);
            setNiagaraTime(BAbsTime.NULL);
            setIsoUtcTime("");
        }
    }

    /**
     * debugMsg method prints debugging information
     * 
     * @param messageText - message to print
     */
    public void debugMsg(String messageText)
    {
        // Logs at the finer level only when debugEnable is set, prefixed with the component name
        // like the fault log entries.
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
