/*
 * Names the response formats that HttpMessages.processResponse can parse. Type_Detect makes it try
 * XML/HTML, then JSON inside HTML, then plain JSON. Each parser writes the format it found back to
 * the component, or resets it to Type_Detect when parsing fails.
 */
package com.obvivia.ossEasyAPI.legacy;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Selector for what data type has recieved back from response
 *
 */

@NiagaraType
@NiagaraEnum(
  range =
  {
    @Range(value = "Type_Detect", ordinal = 1),
    @Range(value = "Type_XML", ordinal = 2),
    @Range(value = "Type_HTML", ordinal = 3),
    @Range(value = "Type_JSONinHTML", ordinal = 4),
    @Range(value = "Type_JSON", ordinal = 5)
  },
  defaultValue = "Type_Detect"
)
public final class BSelectParseType
  extends BFrozenEnum
{
  // These run 1 to 5 in declaration order and must match the @Range ordinals.
  public static final int TYPE_DETECT = 1;
  public static final int TYPE_XML = 2;
  public static final int TYPE_HTML = 3;
  public static final int TYPE_JSONIN_HTML = 4;
  public static final int TYPE_JSON = 5;

  public static final BSelectParseType Type_Detect = new BSelectParseType(TYPE_DETECT);
  public static final BSelectParseType Type_XML = new BSelectParseType(TYPE_XML);
  public static final BSelectParseType Type_HTML = new BSelectParseType(TYPE_HTML);
  public static final BSelectParseType Type_JSONinHTML = new BSelectParseType(TYPE_JSONIN_HTML);
  public static final BSelectParseType Type_JSON = new BSelectParseType(TYPE_JSON);

  // Resolves through the shared range, so make(4) returns Type_JSONinHTML.
  public static BSelectParseType make(int ordinal)
  {
    return (BSelectParseType)Type_Detect.getRange().get(ordinal, false);
  }

  public static BSelectParseType make(String tag)
  {
    return (BSelectParseType)Type_Detect.getRange().get(tag);
  }

  /**
   * Private constructor.
   */
  private BSelectParseType(int ordinal)
  {
    super(ordinal);
  }

  // The default is auto-detection, which makes every new component try all parsers in turn.
  public static final BSelectParseType DEFAULT = Type_Detect;

  @Override
  public Type getType()
  {
    return TYPE;
  }
  public static final Type TYPE = Sys.loadType(BSelectParseType.class);
}
