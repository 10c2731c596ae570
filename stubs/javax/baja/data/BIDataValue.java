// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.data;

/** A value that can stand in facets and alarm data. */
public interface BIDataValue
{
}
