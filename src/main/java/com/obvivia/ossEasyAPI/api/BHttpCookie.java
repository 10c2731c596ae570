package com.obvivia.ossEasyAPI.api;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This holds a single cookieValue string. BHttpRequestCookies.updateCookies collects only dynamic
 * String slots, so a BHttpCookie child is never written into the cookie header. The field width
 * facet only affects how wide the editor shows the value.
 */
@NiagaraType
@NiagaraProperty(
  name = "cookieValue",
  type = "String",
  defaultValue = "",
  flags = Flags.READONLY,
  facets = {@Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(60)")}
)
public class BHttpCookie extends BComponent {

  /* <auto> */
//region Properties
////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

  //region Property "cookieValue"

  /**
   * Slot for the {@code cookieValue} property.
   * @see #getCookieValue
   * @see #setCookieValue
   */
  public static final Property cookieValue = newProperty(Flags.READONLY, "",BFacets.make("fieldWidth",BInteger.make(60)));

  /**
   * Get the {@code cookieValue} property.
   * @see #cookieValue
   */
  public String getCookieValue() { return getString(cookieValue); }

  /**
   * Set the {@code cookieValue} property.
   * @see #cookieValue
   */
  public void setCookieValue(String v) { setString(cookieValue, v, null); }

  //endregion Property "cookieValue"

//endregion Properties

//region Type
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BHttpCookie.class);
//endregion Type
}
