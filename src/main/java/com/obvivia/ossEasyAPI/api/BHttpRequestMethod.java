/*
 * Defines the HTTP method choice for a request as a frozen Niagara enum with tags get, post, put
 * and delete at ordinals 1 to 4, defaulting to get. ApiRequestProcessor upper-cases the tag,
 * turning get into GET, to form the method string passed to HttpRequest. It also uses hasWriteData
 * to decide whether the configured body is sent.
 */
package com.obvivia.ossEasyAPI.api;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * HTTP request methods
 *
 */
@NiagaraType
@NiagaraEnum(
  range = {
    @Range(value = "get"   ,ordinal = 1 /*BHttpRequestMethod.GET*/   ),
    @Range(value = "post"  ,ordinal = 2 /*BHttpRequestMethod.POST*/  ),
    @Range(value = "put"   ,ordinal = 3 /*BHttpRequestMethod.PUT*/   ),
    @Range(value = "delete",ordinal = 4 /*BHttpRequestMethod.DELETE*/)
  },
  defaultValue = "get"
)
public final class BHttpRequestMethod extends BFrozenEnum {

  // These ordinals must match the @Range values in the annotation above, and ordinal 0 is not
  // used.
  public static final int GET = 1;
  public static final int POST = 2;
  public static final int PUT = 3;
  public static final int DELETE = 4;

  public static final BHttpRequestMethod get = new BHttpRequestMethod(GET);
  public static final BHttpRequestMethod post = new BHttpRequestMethod(POST);
  public static final BHttpRequestMethod put = new BHttpRequestMethod(PUT);
  public static final BHttpRequestMethod delete = new BHttpRequestMethod(DELETE);

  // make(int) and make(String) look up the shared range, so they return the same instances as the
  // constants above.
  public static BHttpRequestMethod make(int ordinal) {
    return (BHttpRequestMethod) get.getRange().get(ordinal, false);
  }

  public static BHttpRequestMethod make(String tag) {
    return (BHttpRequestMethod) get.getRange().get(tag);
  }

  private BHttpRequestMethod(int ordinal) {
    super(ordinal);
  }

  public static final BHttpRequestMethod DEFAULT = get;

  //Write methods
  public boolean hasWriteData() {
    // Only get answers false, so a GET request is built with a null body while post, put and
    // delete all carry the configured HTTP body.
    return getOrdinal() == POST || getOrdinal() == PUT || getOrdinal() == DELETE;
  }

//region Type
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BHttpRequestMethod.class);
//endregion Type
}
