/*
 * Builds a slot name from any text by removing colons and spaces, then escaping the rest with
 * SlotPath.
 */
package com.obvivia.ossEasyAPI.utils;

import javax.baja.naming.SlotPath;

public class BajaUtils {
    public static String sanitiseSlotName(final String originalName) {
        String newName = originalName.replace(":", "");
        newName = newName.replace(" ", "");
        // Escaping runs after the removals, so colons and spaces are deleted rather than escaped.
        newName = SlotPath.escape(newName);
        return newName;
    }
}
