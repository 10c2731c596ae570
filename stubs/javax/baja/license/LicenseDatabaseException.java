// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.license;

public class LicenseDatabaseException extends LicenseException
{
  public LicenseDatabaseException(String message) { super(message); }
}
