// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.sys;

public class BajaRuntimeException extends RuntimeException
{
  public BajaRuntimeException(String message) { super(message); }

  public BajaRuntimeException(String message, Throwable cause) { super(message, cause); }
}
