// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.status;

import java.util.ArrayList;
import java.util.List;

import javax.baja.data.BIDataValue;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Status bits of a value: disabled, fault, down, alarm, stale, overridden, null. */
public final class BStatus extends BSimple implements BIDataValue
{
  public static final int DISABLED = 0x01;
  public static final int FAULT = 0x02;
  public static final int STALE = 0x10;
  public static final int NULL = 0x40;
  /**
   * The real BStatus also has an unacked-alarm bit (0x80), which this stub neither defines nor
   * prints in toString.
   */
  private static final String[] NAMES = {"disabled", "fault", "down", "alarm", "stale", "overridden", "null"};

  public static final BStatus ok = new BStatus(0);
  public static final BStatus disabled = new BStatus(DISABLED);
  public static final BStatus fault = new BStatus(FAULT);
  public static final BStatus stale = new BStatus(STALE);
  public static final Type TYPE = Sys.loadType(BStatus.class);

  private final int bits;

  private BStatus(int bits) { this.bits = bits; }

  public static BStatus make(int bits) { return bits == 0 ? ok : new BStatus(bits); }

  private static BStatus make(BStatus status, int bit, boolean on) { return make(on ? status.bits | bit : status.bits & ~bit); }

  public static BStatus makeFault(BStatus status, boolean fault) { return make(status, FAULT, fault); }

  public static BStatus makeDisabled(BStatus status, boolean disabled) { return make(status, DISABLED, disabled); }

  public boolean isOk() { return bits == 0; }

  public boolean isDisabled() { return (bits & DISABLED) != 0; }

  public boolean isFault() { return (bits & FAULT) != 0; }

  public boolean isStale() { return (bits & STALE) != 0; }

  public boolean isNull() { return (bits & NULL) != 0; }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public boolean equals(Object o) { return o instanceof BStatus && ((BStatus)o).bits == bits; }

  @Override
  public int hashCode() { return bits; }

  @Override
  public String toString()
  {
    List<String> names = new ArrayList<>();
    for (int i = 0; i < NAMES.length; i++)
    {
      if ((bits & (1 << i)) != 0)
      {
        names.add(NAMES[i]);
      }
    }
    return "{" + (names.isEmpty() ? "ok" : String.join(",", names)) + "}";
  }
}
