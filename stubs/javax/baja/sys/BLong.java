// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public final class BLong extends BSimple implements BIDataValue
{
  public static final Type TYPE = Sys.loadType(BLong.class);

  private final long value;

  private BLong(long value) { this.value = value; }

  public static BLong make(long value) { return new BLong(value); }

  public long getLong() { return value; }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public boolean equals(Object o) { return o instanceof BLong && ((BLong)o).value == value; }

  @Override
  public int hashCode() { return Long.hashCode(value); }

  @Override
  public String toString() { return Long.toString(value); }
}
