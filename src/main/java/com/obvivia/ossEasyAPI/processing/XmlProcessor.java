/*
 * Converts XML text to a JSON string with the org.json library and returns null whenever that
 * conversion throws.
 */
package com.obvivia.ossEasyAPI.processing;

import org.json.XML;

//
// XmlProcessor
//
public class XmlProcessor
{

    // --- Static Methods --- //

    //
    // processXmlToJson
    //
    public static String processXmlToJson(String xmlInput)
    {

        String jsonResult = null;

        try
        {
            jsonResult = XML.toJSONObject(xmlInput).toString();
        }
        catch (Exception procException)
        {}

        return jsonResult;
    }
}
