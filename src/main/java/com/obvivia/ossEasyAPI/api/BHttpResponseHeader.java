/*
 * Mirrors a response's header map as read-only string slots on this component and sends any
 * Set-Cookie values to the child responseCookies component. process runs the whole cycle: it
 * empties both records of written slot names, adds or updates slots for each header, then removes
 * the string slots and cookie slots that the response did not write. A header with several values
 * gets one slot per value, with a count added to each name after the first.
 */
package com.obvivia.ossEasyAPI.api;

import com.obvivia.ossEasyAPI.utils.BajaUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This component represents the headers of an HTTP response.
 */
@NiagaraType
@NiagaraProperty(
        name = "responseCookies",
        type = "BHttpResponseCookies",
        defaultValue = "new BHttpResponseCookies()",
        flags = Flags.READONLY
)
public class BHttpResponseHeader
  extends BComponent
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "responseCookies"

  /**
   * Slot for the {@code responseCookies} property.
   * @see #getResponseCookies
   * @see #setResponseCookies
   */
  public static final Property responseCookies = newProperty(Flags.READONLY, new BHttpResponseCookies(), null);

  /**
   * Get the {@code responseCookies} property.
   * @see #responseCookies
   */
  public BHttpResponseCookies getResponseCookies() { return (BHttpResponseCookies)get(responseCookies); }

  /**
   * Set the {@code responseCookies} property.
   * @see #responseCookies
   */
  public void setResponseCookies(BHttpResponseCookies v) { set(responseCookies, v, null); }

  //endregion Property "responseCookies"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHttpResponseHeader.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    /**
     * Process the headers
     */
    public void process(Map<String, List<String>> responseHeaders) {
        // Any exception is printed and not rethrown, and the two removeOldSlots calls are then
        // skipped, so stale slots can remain until the next call completes.
        try {
            slotsAdded.clear();
            getResponseCookies().clear();
            for (String headerKey : responseHeaders.keySet()) {
                // A null header key is skipped, as it cannot become a slot name.
                if (headerKey != null) {
                    // Matching ignores case, so "set-cookie" also goes to the cookie component
                    // rather than becoming a string slot.
                    if (headerKey.equalsIgnoreCase("Set-Cookie")) {
                        getResponseCookies().addCookie(responseHeaders.get(headerKey));
                    }
                    else {
                        addHeader(headerKey, responseHeaders.get(headerKey));
                    }
                }
            }
            removeOldSlots();
            getResponseCookies().removeOldSlots();
        }
        catch (Exception responseHeaderException) {
            responseHeaderException.printStackTrace();
        }
    }


    /**
     * Writes one string slot per value of a header and records each slot name for removeOldSlots.
     */
    public void addHeader(String entryName, List<String> entryValueList) {
        String primarySlotName = BajaUtils.sanitiseSlotName(entryName);
        Property valueSlot;
        int entryCount = 1;
        for (String headerValue : entryValueList) {
            String entrySlotName;
            if (entryCount == 1) {
                entrySlotName = primarySlotName;
            }
            else {
                // The second value of "Vary" goes in "Vary2" and the third in "Vary3"; the first
                // keeps the plain sanitised name.
                entrySlotName = primarySlotName + entryCount;
            }
            BString slotValue = BString.make(headerValue);
            valueSlot = getProperty(entrySlotName);
            if (valueSlot == null) {
                valueSlot = add(entrySlotName, slotValue, Flags.READONLY);
            } else {
                set(valueSlot, slotValue);
                // Resets the flags to READONLY alone on a slot that already existed.
                setFlags(valueSlot, Flags.READONLY);
            }
            // Set the field width
            setFacets(valueSlot, BFacets.make(BFacets.FIELD_WIDTH, BInteger.make(60)));
            slotsAdded.add(entrySlotName);
            entryCount++;
        }
    }

    /**
     * Remove any old slots
     */
    public void removeOldSlots() {
        for (Property prop : getDynamicPropertiesArray()) {
            if (!slotsAdded.contains(prop.getName())) {
                // Only string slots are pruned, so the responseCookies property and any non-string
                // slots are kept.
                if (get(prop) instanceof BString) {
                    remove(prop);
                }
            }
        }
    }

    /**
     * Names of the header slots written during the current process call.
     */
    private final LinkedList<String> slotsAdded = new LinkedList<>();
}
