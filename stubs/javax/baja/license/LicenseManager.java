// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.license;

/**
 * The host's licence manager. This stand-in holds no licence: every feature is refused, always,
 * whatever is asked.
 */
public final class LicenseManager
{
  public Feature getFeature(String vendor, String feature) throws FeatureNotLicensedException
  {
    throw new FeatureNotLicensedException(vendor + "." + feature + " is not licensed");
  }

  public void checkFeature(String vendor, String feature) throws FeatureNotLicensedException
  {
    throw new FeatureNotLicensedException(vendor + "." + feature + " is not licensed");
  }
}
