/*
 * Maintains one read-only BHttpCookie child slot per cookie named in a list of Set-Cookie header
 * values, with each cookie's attributes held as strings in an "attributes" folder. The caller must
 * call clear, then addCookie for each list of values, then removeOldSlots; slotsAdded records the
 * cookie names seen since clear, and removeOldSlots drops every BHttpCookie slot not in that
 * record. Names pass through BajaUtils.sanitiseSlotName before use, so two raw names that sanitise
 * alike share one slot and the later value wins.
 */
package com.obvivia.ossEasyAPI.api;

import com.obvivia.ossEasyAPI.utils.BajaUtils;

import java.util.LinkedList;
import java.util.List;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFolder;

/**
 * The container which holds all of the cookies set by an HTTP response.
 */
@NiagaraType
public class BHttpResponseCookies
  extends BComponent
{

    @Override
    public Type getType() {
        return TYPE;
    }
    public static final Type TYPE = Sys.loadType(BHttpResponseCookies.class);

    /**
     * Clear the record of added cookie slots
     */
    public void clear() {
        // Only the record is emptied; existing cookie slots stay until removeOldSlots runs after
        // the new cookies are added.
        slotsAdded.clear();
    }

    /**
     * Add a cookie
     */
    public void addCookie(List<String> cookieEntryList) {
        for (String cookieEntry : cookieEntryList) {
            // The first segment is the cookie's name=value and the rest are attributes, so "id=7;
            // Path=/; HttpOnly" gives the segments "id=7", " Path=/" and " HttpOnly".
            String[] cookieSegments = cookieEntry.split(";");
            // String.split drops trailing empty strings, so a value made only of semicolons gives
            // an empty array and is skipped here.
            if (cookieSegments.length > 0) {
                String[] segmentPair = extractPair(cookieSegments[0]);
                if (segmentPair != null) {
                    // Sanitise it
                    String cookieName = BajaUtils.sanitiseSlotName(segmentPair[0]);
                    Property cookieSlot = getProperty(cookieName);
                    if (cookieSlot == null) {
                        cookieSlot = add(cookieName, new BHttpCookie(), Flags.READONLY);
                    }
                    BValue value = get(cookieSlot);
                    // A slot of this name holding any other type is replaced, so the cast below
                    // cannot fail.
                    if (!(value instanceof BHttpCookie)) {
                        remove(cookieName);
                        cookieSlot = add(cookieName, new BHttpCookie(), Flags.READONLY);
                        value = get(cookieSlot);
                    }
                    BHttpCookie currentCookie = (BHttpCookie)value;
                    currentCookie.setCookieValue(segmentPair[1]);
                    addCookieAttributes(currentCookie, cookieSegments);
                    slotsAdded.add(cookieName);
                }
            }
        }
    }

    /**
     * Syncs the parent cookie's "attributes" folder with segments 1 onward and deletes string
     * attributes that were left over from an earlier response.
     */
    public void addCookieAttributes(BHttpCookie parentCookie, String[] cookieSegments) {
        LinkedList<String> attributesAdded = null;
        // The folder is only created when there is at least one attribute, but the cleanup below
        // still runs on an existing folder.
        if (cookieSegments.length > 1) {
            Property attributeSlot = parentCookie.getProperty("attributes");
            if (attributeSlot == null) {
                attributeSlot = parentCookie.add("attributes", new BFolder(), Flags.READONLY);
            }
            BValue value = parentCookie.get(attributeSlot);
            if (!(value instanceof BFolder)) {
                parentCookie.remove("attributes");
                attributeSlot = parentCookie.add("attributes", new BFolder(), Flags.READONLY);
                value = parentCookie.get(attributeSlot);
            }
            BFolder attributesFolder = (BFolder)value;
            attributesAdded = new LinkedList<>();
            for (int attributeIndex = 1; attributeIndex < cookieSegments.length; attributeIndex++) {
                // Segments keep the space after each ";", so they are trimmed before splitting;
                // "HttpOnly" becomes HttpOnly = "true".
                String[] segmentPair = extractPair(cookieSegments[attributeIndex].trim());
                // Sanitise it
                String attributeName = BajaUtils.sanitiseSlotName(segmentPair[0]);
                BString slotValue = BString.make(segmentPair[1]);
                attributeSlot = attributesFolder.getProperty(attributeName);
                if (attributeSlot == null) {
                    attributeSlot = attributesFolder.add(attributeName, slotValue, Flags.READONLY);
                }
                else {
                    attributesFolder.set(attributeSlot, slotValue);
                    // Resets the flags to READONLY alone on a slot that already existed.
                    attributesFolder.setFlags(attributeSlot, Flags.READONLY);
                }
                // Set the field width
                attributesFolder.setFacets(attributeSlot, BFacets.make(BFacets.FIELD_WIDTH, BInteger.make(60)));
                attributesAdded.add(attributeName);
            }
        }
        // Clean up the attributes if necessary
        BValue value = parentCookie.get("attributes");
        if (value instanceof  BFolder) {
            BFolder attributesFolder = (BFolder)value;
            for (Property prop : attributesFolder.getDynamicPropertiesArray()) {
                // When there were no attributes, attributesAdded is null and every string slot in
                // the folder is removed, while the folder itself stays.
                if ((attributesAdded == null) || (!attributesAdded.contains(prop.getName()))) {
                    if (attributesFolder.get(prop) instanceof BString) {
                        attributesFolder.remove(prop);
                    }
                }
            }
        }

    }

    /**
     * Split a "name=value" segment; a segment without a value maps to "true".
     */
    public String[] extractPair(String segmentPairStr) {
        int assignmentIndex = segmentPairStr.indexOf("=");
        // An index above zero is needed, so "=abc" has no name part and is kept whole as a name
        // with the value "true". Only the first "=" splits, so "a=b=c" gives "a" and "b=c".
        if (assignmentIndex > 0) {
            return new String[]{segmentPairStr.substring(0, assignmentIndex).trim(), segmentPairStr.substring(assignmentIndex + 1).trim()};
        }
        return new String[]{segmentPairStr.trim(), "true"};
    }

    /**
     * Remove any old slots
     */
    public void removeOldSlots() {
        for (Property prop : getDynamicPropertiesArray()) {
            if (!slotsAdded.contains(prop.getName())) {
                // Only cookie slots are pruned; dynamic slots of other types are left in place.
                if (get(prop) instanceof BHttpCookie) {
                    remove(prop);
                }
            }
        }
    }

    /**
     * Names of the cookie slots written since the last clear; a name can appear more than once,
     * which has no effect on the contains checks.
     */
    private final LinkedList<String> slotsAdded = new LinkedList<>();
}
