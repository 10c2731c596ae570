// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.naming;

import javax.baja.sys.BajaRuntimeException;

/** An ord that names nothing in the running station. */
public class UnresolvedException extends BajaRuntimeException
{
  public UnresolvedException(String message) { super(message); }
}
