package com.obvivia.ossEasyAPI.tools.url;

import com.obvivia.ossEasyAPI.license.OssEasyApiLicense;
import com.obvivia.ossEasyAPI.log.OssEasyApiLog;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraTopic;
import javax.baja.nre.annotations.NiagaraTopics;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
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
 * Builds a URL from up to ten string parts followed by the query parameters.
 */
@NiagaraType
@NiagaraProperties({
        // All ten parts default to empty, so unused parts add nothing to the URL. They are joined
        // in numeric order with no separator between them.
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
                facets = @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(60)"),
                flags = 65
        ),
        @NiagaraProperty(
                name = "urlOut",
                type = "String",
                defaultValue = "",
                facets = @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(60)"),
                flags = Flags.SUMMARY | Flags.READONLY
        ),
        @NiagaraProperty(
                name = "part1In",
                type = "String",
                defaultValue = "",
                facets = @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(60)"),
                flags = Flags.SUMMARY
        ),
        @NiagaraProperty(
                name = "part2In",
                type = "String",
                defaultValue = "",
                facets = @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(60)"),
                flags = Flags.SUMMARY
        ),
        @NiagaraProperty(
                name = "part3In",
                type = "String",
                defaultValue = "",
                facets = @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(60)"),
                flags = Flags.SUMMARY
        ),
        @NiagaraProperty(
                name = "part4In",
                type = "String",
                defaultValue = "",
                facets = @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(60)")
        ),
        @NiagaraProperty(
                name = "part5In",
                type = "String",
                defaultValue = "",
                facets = @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(60)")
        ),
        @NiagaraProperty(
                name = "part6In",
                type = "String",
                defaultValue = "",
                facets = @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(60)")
        ),
        @NiagaraProperty(
                name = "part7In",
                type = "String",
                defaultValue = "",
                facets = @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(60)")
        ),
        @NiagaraProperty(
                name = "part8In",
                type = "String",
                defaultValue = "",
                facets = @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(60)")
        ),
        @NiagaraProperty(
                name = "part9In",
                type = "String",
                defaultValue = "",
                facets = @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(60)")
        ),
        @NiagaraProperty(
                name = "part10In",
                type = "String",
                defaultValue = "",
                facets = @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(60)")
        ),
        @NiagaraProperty(
                name = "parameters",
                type = "BUrlParameters",
                defaultValue = "new BUrlParameters()"
        )
})
@NiagaraAction(
        name = "generate"
)
@NiagaraTopics({
        // Both topics fire once per generation, after urlOut is updated. outTrigger always carries
        // true and routeOut carries the finished URL.
        @NiagaraTopic(
                name = "outTrigger",
                eventType = "BBoolean"
        ),
        @NiagaraTopic(
                name = "routeOut",
                eventType = "BString"
        )
})

public final class BUrlBuilder
        extends BComponent
{
    /*+ ------------------------------------------------------------ BEGIN BAJA AUTO GENERATED CODE ------------------------------------------------------------ +*/
/*@ $com.obvivia.ossEasyAPI.tools.url.BUrlBuilder(3107231841)1.0$ @*/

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
    public static final Property faultCause = newProperty(65, "", BFacets.make("fieldWidth", BInteger.make(60)));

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

    //region Property "urlOut"

    /**
     * Slot for the {@code urlOut} property.
     * @see #getUrlOut
     * @see #setUrlOut
     */
    public static final Property urlOut = newProperty(Flags.SUMMARY | Flags.READONLY, "", BFacets.make("fieldWidth", BInteger.make(60)));

    /**
     * Get the {@code urlOut} property.
     * @see #urlOut
     */
    public String getUrlOut() { return getString(urlOut); }

    /**
     * Set the {@code urlOut} property.
     * @see #urlOut
     */
    public void setUrlOut(String v) { setString(urlOut, v, null); }

    //endregion Property "urlOut"

    //region Property "part1In"

    /**
     * Slot for the {@code part1In} property.
     * @see #getPart1In
     * @see #setPart1In
     */
    public static final Property part1In = newProperty(Flags.SUMMARY, "", BFacets.make("fieldWidth", BInteger.make(60)));

    /**
     * Get the {@code part1In} property.
     * @see #part1In
     */
    public String getPart1In() { return getString(part1In); }

    /**
     * Set the {@code part1In} property.
     * @see #part1In
     */
    public void setPart1In(String v) { setString(part1In, v, null); }

    //endregion Property "part1In"

    //region Property "part2In"

    /**
     * Slot for the {@code part2In} property.
     * @see #getPart2In
     * @see #setPart2In
     */
    public static final Property part2In = newProperty(Flags.SUMMARY, "", BFacets.make("fieldWidth", BInteger.make(60)));

    /**
     * Get the {@code part2In} property.
     * @see #part2In
     */
    public String getPart2In() { return getString(part2In); }

    /**
     * Set the {@code part2In} property.
     * @see #part2In
     */
    public void setPart2In(String v) { setString(part2In, v, null); }

    //endregion Property "part2In"

    //region Property "part3In"

    /**
     * Slot for the {@code part3In} property.
     * @see #getPart3In
     * @see #setPart3In
     */
    public static final Property part3In = newProperty(Flags.SUMMARY, "", BFacets.make("fieldWidth", BInteger.make(60)));

    /**
     * Get the {@code part3In} property.
     * @see #part3In
     */
    public String getPart3In() { return getString(part3In); }

    /**
     * Set the {@code part3In} property.
     * @see #part3In
     */
    public void setPart3In(String v) { setString(part3In, v, null); }

    //endregion Property "part3In"

    //region Property "part4In"

    /**
     * Slot for the {@code part4In} property.
     * @see #getPart4In
     * @see #setPart4In
     */
    public static final Property part4In = newProperty(0, "", BFacets.make("fieldWidth", BInteger.make(60)));

    /**
     * Get the {@code part4In} property.
     * @see #part4In
     */
    public String getPart4In() { return getString(part4In); }

    /**
     * Set the {@code part4In} property.
     * @see #part4In
     */
    public void setPart4In(String v) { setString(part4In, v, null); }

    //endregion Property "part4In"

    //region Property "part5In"

    /**
     * Slot for the {@code part5In} property.
     * @see #getPart5In
     * @see #setPart5In
     */
    public static final Property part5In = newProperty(0, "", BFacets.make("fieldWidth", BInteger.make(60)));

    /**
     * Get the {@code part5In} property.
     * @see #part5In
     */
    public String getPart5In() { return getString(part5In); }

    /**
     * Set the {@code part5In} property.
     * @see #part5In
     */
    public void setPart5In(String v) { setString(part5In, v, null); }

    //endregion Property "part5In"

    //region Property "part6In"

    /**
     * Slot for the {@code part6In} property.
     * @see #getPart6In
     * @see #setPart6In
     */
    public static final Property part6In = newProperty(0, "", BFacets.make("fieldWidth", BInteger.make(60)));

    /**
     * Get the {@code part6In} property.
     * @see #part6In
     */
    public String getPart6In() { return getString(part6In); }

    /**
     * Set the {@code part6In} property.
     * @see #part6In
     */
    public void setPart6In(String v) { setString(part6In, v, null); }

    //endregion Property "part6In"

    //region Property "part7In"

    /**
     * Slot for the {@code part7In} property.
     * @see #getPart7In
     * @see #setPart7In
     */
    public static final Property part7In = newProperty(0, "", BFacets.make("fieldWidth", BInteger.make(60)));

    /**
     * Get the {@code part7In} property.
     * @see #part7In
     */
    public String getPart7In() { return getString(part7In); }

    /**
     * Set the {@code part7In} property.
     * @see #part7In
     */
    public void setPart7In(String v) { setString(part7In, v, null); }

    //endregion Property "part7In"

    //region Property "part8In"

    /**
     * Slot for the {@code part8In} property.
     * @see #getPart8In
     * @see #setPart8In
     */
    public static final Property part8In = newProperty(0, "", BFacets.make("fieldWidth", BInteger.make(60)));

    /**
     * Get the {@code part8In} property.
     * @see #part8In
     */
    public String getPart8In() { return getString(part8In); }

    /**
     * Set the {@code part8In} property.
     * @see #part8In
     */
    public void setPart8In(String v) { setString(part8In, v, null); }

    //endregion Property "part8In"

    //region Property "part9In"

    /**
     * Slot for the {@code part9In} property.
     * @see #getPart9In
     * @see #setPart9In
     */
    public static final Property part9In = newProperty(0, "", BFacets.make("fieldWidth", BInteger.make(60)));

    /**
     * Get the {@code part9In} property.
     * @see #part9In
     */
    public String getPart9In() { return getString(part9In); }

    /**
     * Set the {@code part9In} property.
     * @see #part9In
     */
    public void setPart9In(String v) { setString(part9In, v, null); }

    //endregion Property "part9In"

    //region Property "part10In"

    /**
     * Slot for the {@code part10In} property.
     * @see #getPart10In
     * @see #setPart10In
     */
    public static final Property part10In = newProperty(0, "", BFacets.make("fieldWidth", BInteger.make(60)));

    /**
     * Get the {@code part10In} property.
     * @see #part10In
     */
    public String getPart10In() { return getString(part10In); }

    /**
     * Set the {@code part10In} property.
     * @see #part10In
     */
    public void setPart10In(String v) { setString(part10In, v, null); }

    //endregion Property "part10In"

    //region Property "parameters"

    /**
     * Slot for the {@code parameters} property.
     * @see #getParameters
     * @see #setParameters
     */
    public static final Property parameters = newProperty(0, new BUrlParameters(), null);

    /**
     * Get the {@code parameters} property.
     * @see #parameters
     */
    public BUrlParameters getParameters() { return (BUrlParameters)get(parameters); }

    /**
     * Set the {@code parameters} property.
     * @see #parameters
     */
    public void setParameters(BUrlParameters v) { set(parameters, v, null); }

    //endregion Property "parameters"

    //region Action "generate"

    /**
     * Slot for the {@code generate} action.
     * @see #generate()
     */
    public static final Action generate = newAction(0, null);

    /** Invoke the {@code generate} action. */
    public void generate() { invoke(generate, null, null); }

    //endregion Action "generate"

    //region Topic "outTrigger"

    /**
     * Slot for the {@code outTrigger} topic.
     * @see #fireOutTrigger
     */
    public static final Topic outTrigger = newTopic(0, null);

    /**
     * Fire an event for the {@code outTrigger} topic.
     * @see #outTrigger
     */
    public void fireOutTrigger(BBoolean event) { fire(outTrigger, event, null); }

    //endregion Topic "outTrigger"

    //region Topic "routeOut"

    /**
     * Slot for the {@code routeOut} topic.
     * @see #fireRouteOut
     */
    public static final Topic routeOut = newTopic(0, null);

    /**
     * Fire an event for the {@code routeOut} topic.
     * @see #routeOut
     */
    public void fireRouteOut(BString event) { fire(routeOut, event, null); }

    //endregion Topic "routeOut"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BUrlBuilder.class);

    /*+ ------------------------------------------------------------ END BAJA AUTO GENERATED CODE -------------------------------------------------------------- +*/
    @Override
    public void started() throws Exception
    {
        super.started();

        // The license is checked here only at start. changed() later consults isLicensed() rather
        // than repeating this check.
        boolean license = OssEasyApiLicense.checkLicense();

        if(!license)
        {
            // Returning here leaves the fault in place: status is not reset from enabled and
            // faultCause is not cleared. The component stays in fault at least until started()
            // runs again with a license.
            setFault("ossEasyAPI is not licensed");
            return;
        }

        // Status is replaced outright rather than adjusted, which also drops any fault bit left
        // from an earlier unlicensed start.
        if(getEnabled())
        {
            setStatus(BStatus.ok);
        }
        else
        {
            setStatus(BStatus.disabled);
        }

        // Clears any message left by a previous setFault.
        setFaultCause("");

    }

    @Override
    public void changed(Property property, Context context)
    {
        // Slot changes made while loading or before start are ignored, so no URL is built from a
        // partly loaded set of parts.
        if (!isRunning()) return;

        //Check if we're licensed.
        if(!OssEasyApiLicense.isLicensed())
        {
            // While unlicensed, input changes are dropped silently, so urlOut keeps its last value
            // and no topics fire.
            return;
        }

        // Only the ten part inputs regenerate here. Edits to query parameters are picked up by
        // BUrlParameters.changed, which calls doGenerate on this parent.
        if(property == part1In
                || property == part2In
                || property == part3In
                || property == part4In
                || property == part5In
                || property == part6In
                || property == part7In
                || property == part8In
                || property == part9In
                || property == part10In)
        {
            doGenerate();
        }
        else if(property == enabled)
        {
            // makeDisabled changes only the disabled bit and keeps the rest, so a fault stays
            // visible after re-enabling. Toggling enabled does not regenerate; the URL updates on
            // the next input change or generate.
            if(getEnabled())
            {
                this.setStatus(BStatus.makeDisabled(this.getStatus(), false));
            }
            else
            {
                this.setStatus(BStatus.makeDisabled(this.getStatus(), true));
            }
        }
    }

    // Also the handler for the generate action. It has no running or license check of its own;
    // those checks live in changed(). When disabled it does nothing, so urlOut keeps its last
    // value and nothing fires.
    public void doGenerate()
    {
        if(getEnabled())
        {
            // Parts are joined with no separator, so each part must carry its own slashes. For
            // example parts "a" and "/b" with parameters "?x=1" give "a/b?x=1", while "a" and "b"
            // give "ab".
            setUrlOut(getPart1In()
                    + getPart2In()
                    + getPart3In()
                    + getPart4In()
                    + getPart5In()
                    + getPart6In()
                    + getPart7In()
                    + getPart8In()
                    + getPart9In()
                    + getPart10In()
                    + getParameters().getParameterString());
            // urlOut is set before either topic fires, so listeners reading urlOut see the new
            // value. routeOut reads the value back from urlOut rather than reusing the
            // concatenation.
            fireOutTrigger(BBoolean.TRUE);
            fireRouteOut(BString.make(getUrlOut()));

        }
    }

    /**
     * Sets a message and puts the component into fault.
     *
     * @param faultMessage Message to set the Fault Cause to.
     */
    public void setFault(String faultMessage)
    {
        // makeFault sets the fault bit on the current status and keeps the other bits, such as
        // disabled.
        this.setStatus(BStatus.makeFault(this.getStatus(), true));
        this.setFaultCause(faultMessage);
        // The component name prefix tells instances apart in the shared log.
        OssEasyApiLog.getLog().severe("[" + this.getName() + "] " + faultMessage);
    }

    //Allows us to set the icon in component assistant
    @Override
    public BIcon getIcon()
    {
        return BIcon.make("module://ossEasyAPI/icons/gear-icon.png");
    }
}
