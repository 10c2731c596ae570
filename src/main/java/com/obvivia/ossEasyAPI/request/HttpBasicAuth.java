/*
 * Builds the Base64 token of "username:password" that HTTP Basic authentication carries; the
 * "Basic " prefix is not added here.
 */
package com.obvivia.ossEasyAPI.request;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Base64;

import javax.baja.security.BUsernameAndPassword;

//
// HttpBasicAuth
//
public class HttpBasicAuth
{

    // --- Static Methods --- //

    //
    // encode
    //
    public static String encode(BUsernameAndPassword credentials)
    {
        String username = credentials.getUsername();

        // The password is read inside doPrivileged, so the read runs with this module's own
        // permissions rather than those of its callers.
        String password = AccessController.doPrivileged(new PrivilegedAction<String>()
        {
            @Override
            public String run()
            {
                return credentials.getPassword().getValue();
            }
        });

        byte[] rawCredentials = (username + ":" + password).getBytes();
        byte[] basicAuthArray = Base64.getEncoder().encode(rawCredentials);
        return new String(basicAuthArray);
    }

}
