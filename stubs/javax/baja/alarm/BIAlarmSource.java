// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.alarm;

/** A component that raises alarms. */
public interface BIAlarmSource
{
}
