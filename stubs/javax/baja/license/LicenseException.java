// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.license;

import javax.baja.sys.BajaRuntimeException;

public class LicenseException extends BajaRuntimeException
{
  public LicenseException(String message) { super(message); }
}
