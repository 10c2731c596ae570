// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package com.tridium.util;

import javax.baja.naming.SlotPath;

/** Escaping schemes; slot is the escaping of slot names. */
public final class EscUtil
{
  public static final EscUtil slot = new EscUtil();

  private EscUtil() { }

  public String escape(String text) { return SlotPath.escape(text); }

}
