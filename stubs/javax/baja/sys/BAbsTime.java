// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.sys;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import javax.baja.data.BIDataValue;

/** A point in time, in milliseconds since the epoch; NULL is the epoch itself. */
public final class BAbsTime extends BSimple implements BIDataValue
{
  public static final BAbsTime NULL = new BAbsTime(0);
  public static final Type TYPE = Sys.loadType(BAbsTime.class);
  private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("dd-MMM-yy HH:mm:ss.SSS z");

  private final long millis;

  private BAbsTime(long millis) { this.millis = millis; }

  public static BAbsTime make(long millis) { return millis == 0 ? NULL : new BAbsTime(millis); }

  public static BAbsTime now() { return make(System.currentTimeMillis()); }

  public BAbsTime add(BRelTime time) { return make(millis + time.getMillis()); }

  public long getMillis() { return millis; }

  public boolean isNull() { return millis == 0; }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public boolean equals(Object o) { return o instanceof BAbsTime && ((BAbsTime)o).millis == millis; }

  @Override
  public int hashCode() { return Long.hashCode(millis); }

  @Override
  public String toString() { return isNull() ? "null" : FORMAT.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault())); }
}
