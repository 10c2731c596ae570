// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

/** A duration in milliseconds. */
public final class BRelTime extends BSimple implements BIDataValue
{
  public static final Type TYPE = Sys.loadType(BRelTime.class);

  private final long millis;

  private BRelTime(long millis) { this.millis = millis; }

  public static BRelTime make(long millis) { return new BRelTime(millis); }

  public static BRelTime makeHours(int hours) { return new BRelTime(hours * 3600000L); }

  public long getMillis() { return millis; }

  public BRelTime abs() { return millis < 0 ? new BRelTime(-millis) : this; }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public boolean equals(Object o) { return o instanceof BRelTime && ((BRelTime)o).millis == millis; }

  @Override
  public int hashCode() { return Long.hashCode(millis); }

  @Override
  public String toString() { return millis + "ms"; }
}
