/*
 * Queries the station license manager for this module's feature and caches the answer in a static
 * flag that all callers share. checkLicense does the lookup and must run before isLicensed can
 * report anything but false.
 */
package com.obvivia.ossEasyAPI.license;

import javax.baja.license.Feature;
import javax.baja.license.FeatureNotLicensedException;
import javax.baja.license.LicenseException;
import javax.baja.sys.Sys;

//
// OssEasyApiLicense
//
public class OssEasyApiLicense
{

    // --- Properties --- //

    private static boolean         licensed        = false;

    // --- Constants --- //

    private static final String    LICENSE_VENDOR  = "OneSightSolutions";
    private static final String    LICENSE_FEATURE = "ossEasyAPI";

    // --- Static Methods --- //

    //
    // checkLicense
    //
    public static boolean checkLicense() throws FeatureNotLicensedException
    {
        // Cleared first, so a lookup that finds nothing or fails leaves the module unlicensed.
        licensed = false;

        try
        {
            Feature licenseFeature = Sys.getLicenseManager().getFeature(LICENSE_VENDOR, LICENSE_FEATURE);

            // A missing feature comes back as null here, while a license error lands in the catch
            // instead.
            if (licenseFeature != null)
            {
                licensed = true;
            }
        }
        catch (LicenseException licEx)
        {
            licensed = false;
        }

        return licensed;
    }

    //
    // isLicensed
    //
    public static boolean isLicensed()
    {
        // Only reads the result of the last checkLicense call and never queries the license
        // manager itself.
        return licensed;
    }
}
