/*
 * Defines the fixed set of request kinds a user can pick, each pairing an HTTP method (GET, POST
 * or PUT) with no auth, basic auth, a bearer token or URL parameters. HttpMessages.sendRequest
 * compares the selected value against these instances with equals to choose the method, the
 * Authorization header and whether a body is written.
 */
package com.obvivia.ossEasyAPI.legacy;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Drop down select for selecting how the data payload should be sent with request
 *
 */
@NiagaraType
@NiagaraEnum(
  range =
  {
    @Range(value = "StandardGET", ordinal = 1),
    @Range(value = "GETWithBasicAuth", ordinal = 2),
    @Range(value = "GETWithBearerToken", ordinal = 5),
    @Range(value = "GETWithParam", ordinal = 3),
    @Range(value = "StandardPOST", ordinal = 4),
    @Range(value = "POSTWithBasicAuth", ordinal = 7),
    @Range(value = "POSTWithBearerToken", ordinal = 6),
    @Range(value = "StandardPUT", ordinal = 8),
    @Range(value = "PUTWithBasicAuth", ordinal = 9),
    @Range(value = "PUTWithBearerToken", ordinal = 10)
  },
  defaultValue = "StandardGET"
)
public final class BAPIAuthType
  extends BFrozenEnum
{
  // Ordinals are not in declaration order (GETWITH_PARAM is 3 while GETWITH_BEARER_TOKEN is 5), so
  // each constant must equal the ordinal of its @Range entry.
  public static final int STANDARD_GET = 1;
  public static final int GETWITH_BASIC_AUTH = 2;
  public static final int GETWITH_BEARER_TOKEN = 5;
  public static final int GETWITH_PARAM = 3;
  public static final int STANDARD_POST = 4;
  public static final int POSTWITH_BASIC_AUTH = 7;
  public static final int POSTWITH_BEARER_TOKEN = 6;
  public static final int STANDARD_PUT = 8;
  public static final int PUTWITH_BASIC_AUTH = 9;
  public static final int PUTWITH_BEARER_TOKEN = 10;

  // Each instance wraps its int constant, so its ordinal is the number the range lookups in make
  // use.
  public static final BAPIAuthType StandardGET = new BAPIAuthType(STANDARD_GET);
  public static final BAPIAuthType GETWithBasicAuth = new BAPIAuthType(GETWITH_BASIC_AUTH);
  public static final BAPIAuthType GETWithBearerToken = new BAPIAuthType(GETWITH_BEARER_TOKEN);
  public static final BAPIAuthType GETWithParam = new BAPIAuthType(GETWITH_PARAM);
  public static final BAPIAuthType StandardPOST = new BAPIAuthType(STANDARD_POST);
  public static final BAPIAuthType POSTWithBasicAuth = new BAPIAuthType(POSTWITH_BASIC_AUTH);
  public static final BAPIAuthType POSTWithBearerToken = new BAPIAuthType(POSTWITH_BEARER_TOKEN);
  public static final BAPIAuthType StandardPUT = new BAPIAuthType(STANDARD_PUT);
  public static final BAPIAuthType PUTWithBasicAuth = new BAPIAuthType(PUTWITH_BASIC_AUTH);
  public static final BAPIAuthType PUTWithBearerToken = new BAPIAuthType(PUTWITH_BEARER_TOKEN);

  // Looks the ordinal up in the range shared by all instances, so make(6) returns
  // POSTWithBearerToken.
  public static BAPIAuthType make(int ordinal)
  {
    return (BAPIAuthType)StandardGET.getRange().get(ordinal, false);
  }

  // Matches by tag name, so make("StandardPUT") returns StandardPUT with ordinal 8.
  public static BAPIAuthType make(String tag)
  {
    return (BAPIAuthType)StandardGET.getRange().get(tag);
  }

  /**
   * Private constructor.
   */
  private BAPIAuthType(int ordinal)
  {
    super(ordinal);
  }

  // Kept equal to the annotation's defaultValue of StandardGET.
  public static final BAPIAuthType DEFAULT = StandardGET;
  
  @Override
  public Type getType()
  {
    return TYPE;
  }
  public static final Type TYPE = Sys.loadType(BAPIAuthType.class);
}
