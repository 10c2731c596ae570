/*
 * Defines the authorisation choice for a request as a frozen Niagara enum with tags none,
 * basicAuth and bearerToken at ordinals 0, 2 and 3, defaulting to none. ApiRequestProcessor asks
 * isBasic and isToken to choose between a Basic header from the encoded credentials, a Bearer
 * header from the token, or no Authorization header at all for none.
 */
package com.obvivia.ossEasyAPI.api;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * HTTP authorisation type enum.
 *
 */
@NiagaraType
@NiagaraEnum(
  range = {
    @Range(value = "none", ordinal = 0 /*BHttpAuthType.NONE*/),
    @Range(value = "basicAuth", ordinal = 2 /*BHttpAuthType.BASIC_AUTH*/),
    @Range(value = "bearerToken", ordinal = 3 /*BHttpAuthType.BEARER_TOKEN*/)
  },
  defaultValue = "none"
)
public final class BHttpAuthType extends BFrozenEnum {

  // These ordinals must match the @Range values in the annotation above, and ordinal 1 is not
  // used.
  public static final int NONE = 0;
  public static final int BASIC_AUTH = 2;
  public static final int BEARER_TOKEN = 3;

  public static final BHttpAuthType none = new BHttpAuthType(NONE);
  public static final BHttpAuthType basicAuth = new BHttpAuthType(BASIC_AUTH);
  public static final BHttpAuthType bearerToken = new BHttpAuthType(BEARER_TOKEN);

  public static BHttpAuthType make(int ordinal) {
    return (BHttpAuthType) none.getRange().get(ordinal, false);
  }

  public static BHttpAuthType make(String tag) {
    return (BHttpAuthType) none.getRange().get(tag);
  }

  private BHttpAuthType(int ordinal) {
    super(ordinal);
  }

  public static final BHttpAuthType DEFAULT = none;

  //Auth types
  public boolean isBasic() {
    // Compares the ordinal, so make("basicAuth") and make(2) both answer true here.
    return getOrdinal() == BASIC_AUTH;
  }

  public boolean isToken() {
    return getOrdinal() == BEARER_TOKEN;
  }

//region Type
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BHttpAuthType.class);
//endregion Type
}
