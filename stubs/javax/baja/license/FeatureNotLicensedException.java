// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.license;

public class FeatureNotLicensedException extends LicenseException
{
  public FeatureNotLicensedException(String message) { super(message); }
}
