/*
 * Mirrors a JSON tree into a component hierarchy under a folder named "Data" beneath the given
 * component. generate creates or reuses that folder and hands the JSON to traverseJsonNode, which
 * dispatches to the object and array walkers. These recurse through createFolder for nested
 * objects and arrays and write leaf values as string properties through createProperty. At each
 * level the names written are collected, and removeProperties then deletes every other child, so
 * calling generate again with new JSON updates the existing tree in place. Object levels are
 * afterwards sorted by name.
 */
package com.obvivia.ossEasyAPI.processing;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvivia.ossEasyAPI.log.OssEasyApiLog;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.util.BFolder;

//
// DataTreeGenerator
//
public class DataTreeGenerator
{

    // --- Properties --- //

    private static final Logger log                   = OssEasyApiLog.getLog();

    // --- Constants --- //

    public static final String  ROOT_NODE_NAME        = "Data";

    // --- Static Methods --- //

    //
    // generate
    //
    public static void generate(BComponent component, JsonElement rootJson)
    {
        try
        {
            // Reuses an existing "Data" folder, so repeated calls sync the same tree; a null
            // result means the folder could not be made, and nothing below it is built.
            BFolder rootFolder = createFolder(component, ROOT_NODE_NAME);

            if (rootFolder != null)
            {
                traverseJsonNode(rootFolder, rootJson);
            }
        }
        catch (Exception generateException)
        {
            // An exception stops the walk at that point, and folders and properties already
            // written stay in place.
            log.severe("DataTree: Exception for '" + component.getSlotPath().toString() + "': " + generateException);
            generateException.printStackTrace();
        }
    }

    //
    // traverseJsonNode
    //
    private static void traverseJsonNode(BComponent component, JsonElement nodeJson)
    {
        if (component == null || nodeJson == null)
        {
            return;
        }

        if (nodeJson.isJsonObject())
        {
            traverseJsonObject(component, nodeJson.getAsJsonObject());
        }
        else if (nodeJson.isJsonArray())
        {
            traverseJsonArray(component, nodeJson.getAsJsonArray());
        }
        else
        {
            // A bare primitive or JSON null at this level has no named slot to hold it, so it is
            // logged and nothing is written.
            log.severe("Invalid JSON element found in: " + component.getSlotPath());
        }
    }

    //
    // traverseJsonObject
    //
    private static void traverseJsonObject(BComponent component, JsonObject nodeJson)
    {
        String componentName;
        // Collects the escaped names written at this level so removeProperties can drop children
        // that no longer appear in the JSON.
        Set<String> propertyNameSet = new HashSet<String>();

        for (String jsonKey : nodeJson.keySet())
        {
            // The escaped form is both the slot name and the entry in the set, so the later
            // removal compares like with like.
            componentName = SlotPath.escape(jsonKey);
            propertyNameSet.add(componentName);
            JsonElement objItem = nodeJson.get(jsonKey);

            if (objItem.isJsonPrimitive())
            {
                // Numbers and booleans are stored as their text, so {"a":true} gives a string
                // property a holding "true".
                createProperty(component, componentName, objItem.getAsString());
            }
            else if (objItem.isJsonObject())
            {
                BFolder newFolder = createFolder(component, componentName);

                if (newFolder != null)
                {
                    // A nested object becomes a folder of the same name and is walked into, so
                    // {"b":{"c":"x"}} yields folder b holding property c = "x".
                    traverseJsonObject(newFolder, objItem.getAsJsonObject());
                }
            }
            else if (objItem.isJsonArray())
            {
                BFolder newFolder = createFolder(component, componentName);

                if (newFolder != null)
                {
                    traverseJsonArray(newFolder, objItem.getAsJsonArray());
                }
            }
            else if (objItem.isJsonNull())
            {
                // Kept as a string property; createProperty turns the null value into the text
                // "null".
                createProperty(component, componentName, null);
            }
            else
            {
                log.severe("Invalid JSON element found in: " + component.getSlotPath());
            }
        }

        // Removal runs after every key is written, so a child is deleted only when no key here
        // maps to its name; sorting comes last so that it orders both new and kept slots.
        removeProperties(component, propertyNameSet);
        sortProperties(component);
    }

    //
    // traverseJsonArray
    //
    private static void traverseJsonArray(BComponent component, JsonArray nodeJson)
    {
        String itemName;
        int arrayIndex = 0;
        Set<String> propertyNameSet = new HashSet<String>();
        Iterator<JsonElement> itemIterator = nodeJson.iterator();

        while (itemIterator.hasNext())
        {
            // Items are named by position; when ["a","b","c"] is replaced by ["z"], Idx0 becomes
            // "z" and removeProperties deletes Idx1 and Idx2.
            itemName = "Idx" + arrayIndex;
            propertyNameSet.add(itemName);
            JsonElement arrayItem = itemIterator.next();

            if (arrayItem.isJsonPrimitive())
            {
                createProperty(component, itemName, arrayItem.getAsString());
            }
            else
            {
                // Each non-primitive item gets its own folder, and traverseJsonNode picks the
                // object or array walker for it.
                BFolder newFolder = createFolder(component, itemName);

                if (newFolder != null)
                {
                    traverseJsonNode(newFolder, arrayItem);
                }
            }

            ++arrayIndex;
        }

        // Array folders skip sortProperties, because a name sort would place Idx10 before Idx2.
        removeProperties(component, propertyNameSet);
    }

    //
    // createFolder
    //
    private static BFolder createFolder(BComponent component, String folderName)
    {
        // Returns the folder to write into, or null when adding or replacing failed; callers skip
        // that subtree on null.
        BFolder folderResult = null;

        try
        {
            // Looking the name up first lets a folder from an earlier run be kept along with its
            // contents.
            BValue value = component.get(folderName);

            if (value == null)
            {
                BFolder newFolder = new BFolder();
                component.add(folderName, newFolder, 65537);
                folderResult = newFolder;
            }
            else if (value instanceof BFolder)
            {
                folderResult = (BFolder) value;
            }
            else
            {
                // A slot of another type, such as a string left from when this key held a
                // primitive, is removed so the folder can take its name.
                component.remove(folderName);
                BFolder newFolder = new BFolder();
                component.add(folderName, newFolder, 65537);
                folderResult = newFolder;
            }
        }
        catch (Exception addException)
        {
            log.severe("DataTree: Exception while adding folder '" + folderName + "': " + addException);
            addException.printStackTrace();
        }

        return folderResult;
    }

    //
    // createProperty
    //
    private static void createProperty(BComponent component, String propertyName, String propertyValue)
    {
        // A JSON null and the JSON string "null" therefore end up with the same text on the
        // component.
        if (propertyValue == null)
        {
            propertyValue = "null";
        }

        try
        {
            BValue value = component.get(propertyName);

            if (value == null)
            {
                component.add(propertyName, BString.make(propertyValue), 65545);
            }
            else if (value instanceof BString)
            {
                // An existing string property is updated in place, which keeps its slot and its
                // position.
                component.set(propertyName, BString.make(propertyValue));
            }
            else
            {
                // A folder or other value under this name, as when a key changed from object to
                // primitive, is replaced by a new string property, and everything under it goes
                // with it.
                component.remove(propertyName);
                component.add(propertyName, BString.make(propertyValue), 65545);
            }
        }
        catch (Exception addException)
        {
            log.severe("DataTree: Exception while adding property '" + propertyName + "': " + addException);
            addException.printStackTrace();
        }
    }

    //
    // removeProperties
    //
    private static void removeProperties(BComponent component, Set<String> propertyNameSet)
    {

        // Walks every property, not only dynamic ones; a failed removal is logged and the loop
        // goes on with the next child.
        for (Property child : component.getPropertiesArray())
        {

            if (!propertyNameSet.contains(child.getName()))
            {

                try
                {
                    component.remove(child.getName());
                }
                catch (Exception removeException)
                {
                    log.severe("DataTree: Exception while removing property '" + child.getName() + "': " + removeException);
                    removeException.printStackTrace();
                }
            }
        }
    }

    //
    // sortProperties
    //
    private static void sortProperties(BComponent component)
    {
        try
        {
            // Only dynamic properties take part, and reorder receives them in name order.
            Property[] propertyList = component.getDynamicPropertiesArray();

            if (propertyList != null && propertyList.length > 0)
            {
                Arrays.sort(propertyList, new Comparator<Property>()
                {
                    @Override
                    public int compare(Property a, Property b)
                    {
                        // String.compareTo orders by character code, so uppercase sorts before
                        // lowercase: "Zeta" comes before "alpha".
                        return a.getName().compareTo(b.getName());
                    }
                });

                component.reorder(propertyList);
            }
        }
        catch (Exception sortException)
        {
            log.severe("DataTree: Exception while sorting properties: " + sortException);
            sortException.printStackTrace();
        }
    }
}
