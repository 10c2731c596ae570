/*
 * Keeps the parent URL builder's query parameters as dynamic string slots on this component. The
 * add and remove actions, and any property change while running, call the parent's doGenerate, so
 * urlOut is rebuilt each time. The casts require the parent to be a BUrlBuilder.
 * getParameterString turns the string slots, in slot order, into the query suffix that the parent
 * appends after its ten parts.
 */
package com.obvivia.ossEasyAPI.tools.url;

import com.obvivia.ossEasyAPI.utils.BajaUtils;

import java.util.LinkedList;

import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Holds dynamic string slots that are appended to the URL as query parameters.
 */
@NiagaraType
@NiagaraActions({
        @NiagaraAction(
                name = "addParameter",
                parameterType = "BString",
                defaultValue = "BString.make(\"\")"
        ),
        @NiagaraAction(
                name = "removeParameter",
                parameterType = "BString",
                defaultValue = "BString.make(\"\")"
        )
})
public class BUrlParameters
        extends BComponent
{
    /*+ ------------------------------------------------------------ BEGIN BAJA AUTO GENERATED CODE ------------------------------------------------------------ +*/
/*@ $com.obvivia.ossEasyAPI.tools.url.BUrlParameters(3346592144)1.0$ @*/

    //region Action "addParameter"

    /**
     * Slot for the {@code addParameter} action.
     * @see #addParameter(BString parameter)
     */
    public static final Action addParameter = newAction(0, BString.make(""), null);

    /** Invoke the {@code addParameter} action. */
    public void addParameter(BString parameter) { invoke(addParameter, parameter, null); }

    //endregion Action "addParameter"

    //region Action "removeParameter"

    /**
     * Slot for the {@code removeParameter} action.
     * @see #removeParameter(BString parameter)
     */
    public static final Action removeParameter = newAction(0, BString.make(""), null);

    /** Invoke the {@code removeParameter} action. */
    public void removeParameter(BString parameter) { invoke(removeParameter, parameter, null); }

    //endregion Action "removeParameter"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BUrlParameters.class);

    /*+ ------------------------------------------------------------ END BAJA AUTO GENERATED CODE -------------------------------------------------------------- +*/

    @Override
    public void changed(Property property, Context context)
    {
        // Changes made before the component is running do not trigger a rebuild of the parent URL.
        if (!isRunning()) return;

        ((BUrlBuilder)getParent()).doGenerate();
    }

    public void doAddParameter(BString parameterName)
    {
        // The typed name is sanitised into a legal slot name, but the query string uses the slot's
        // display name, read in getParameterString.
        String slotName = BajaUtils.sanitiseSlotName(parameterName.getString());
        // The new slot starts empty, so it appears as a bare name with no "=" until a value is
        // set.
        Property newSlot = this.add(slotName, BString.make(""));

        setFacets(newSlot, BFacets.make("fieldWidth", BInteger.make(60)));

        ((BUrlBuilder)getParent()).doGenerate();
    }

    public void doRemoveParameter(BString parameterName)
    {
        String slotName = BajaUtils.sanitiseSlotName(parameterName.getString());

        for(Property child: this.getPropertiesArray())
        {
            // Matching ignores case, so removing "Key" also removes "key". Every matching slot is
            // removed, not just the first.
            if(slotName.equalsIgnoreCase(child.getName()))
            {
                this.remove(child);
            }
        }
        ((BUrlBuilder)getParent()).doGenerate();
    }

    public String getParameterString()
    {
        LinkedList<String> parameterList = new LinkedList<>();

        for(Property child: this.getDynamicPropertiesArray())
        {
            // Only string-valued dynamic slots become parameters, and any other dynamic slot is
            // skipped.
            if(child.getType().is(BString.TYPE))
            {
                String parameterName = this.getDisplayName(child, null);
                String parameterValue = this.get(child).toString();
                // Example: slots a="1" and flag="" give "?a=1&flag". Values are joined as they
                // are, with no encoding.
                if(parameterValue.isEmpty())
                {
                    parameterList.add(parameterName);
                }
                else
                {
                    parameterList.add(parameterName + "=" + parameterValue);
                }
            }
        }

        if(parameterList.size()>0)
        {
            return "?" + String.join("&", parameterList);
        }
        else
        {
            // With no string slots the suffix is empty, so the parent URL gets no trailing "?".
            return "";
        }

    }
}
