/*
 * Gives the module one shared logger named "ossEasyAPI", which other classes reach through getLog
 * or use for severe messages through error.
 */
package com.obvivia.ossEasyAPI.log;

import java.util.logging.Logger;

//
// OssEasyApiLog
//
public class OssEasyApiLog
{

    // --- Properties --- //

    private static final Logger log = Logger.getLogger("ossEasyAPI");

    // --- Static Methods --- //

    //
    // error
    //
    public static void error(String errorMessage)
    {
        log.severe(errorMessage);
    }

    //
    // getLog
    //
    public static Logger getLog()
    {
        return log;
    }
}
