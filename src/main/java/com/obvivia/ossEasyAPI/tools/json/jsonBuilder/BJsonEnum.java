package com.obvivia.ossEasyAPI.tools.json.jsonBuilder;

import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.Action;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BIcon;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BJsonEnum defines a JSON enum primitive to be used within the JSON object model. JSON enum
 * primitives can be output in three formats:
 * <ol>
 *   <li>Tag (the enum's tag)</li>
 *   <li>Text (the enum's display tag)</li>
 *   <li>Ordinal (As the enum's ordinal integer value)</li>
 * </ol>
 *
 */
@NiagaraType
@SuppressWarnings("deprecation")
@NiagaraProperties(
  {
    // The enumMode ordinals 1, 2 and 3 must stay in step with the ENUM_MODE constants below.
    @NiagaraProperty(
      name = "value",
      type = "BStatusEnum",
      defaultValue = "new BStatusEnum()",
      flags = 264
    ),
    @NiagaraProperty(
      name = "enumMode",
      type = "BEnum",
      defaultValue = "BDynamicEnum.make( 1, BEnumRange.make( new int[]{ 1, 2, 3 }, new String[]{ \"Tag\", \"Text\", \"Ordinal\" } ) )",
      flags = 256
    ),
    @NiagaraProperty(
      name = "isNull",
      type = "boolean",
      defaultValue = "false",
      flags = 256
    ),
    @NiagaraProperty(
      name = "generateOnCov",
      type = "boolean",
      defaultValue = "false",
      flags = 256
    )
  }
)
@NiagaraAction(
  name = "assign",
  parameterType = "BStatusEnum",
  defaultValue = "new BStatusEnum()"
)
public final class BJsonEnum
  extends BJsonPrimitive
 {
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "value"

  /**
   * Slot for the {@code value} property.
   * @see #getValue
   * @see #setValue
   */
  public static final Property value = newProperty(264, new BStatusEnum(), null);

  /** Get the {@code value} property. */
  public BStatusEnum getValue() { return (BStatusEnum)get(value); }

  /** Set the {@code value} property. */
  public void setValue( BStatusEnum v ) { set(value, v, null); }

  //endregion Property "value"

  //region Property "enumMode"

  /**
   * Slot for the {@code enumMode} property.
   * @see #getEnumMode
   * @see #setEnumMode
   */
  public static final Property enumMode = newProperty(256, BDynamicEnum.make(
              1, BEnumRange.make(new int[]{1, 2, 3}, new String[]{"Tag", "Text", "Ordinal"})), null);

  /** Get the {@code enumMode} property. */
  public BEnum getEnumMode() { return (BEnum)get(enumMode); }

  /** Set the {@code enumMode} property. */
  public void setEnumMode( BEnum v ) { set(enumMode, v, null); }

  //endregion Property "enumMode"

  //region Property "isNull"

  /**
   * Slot for the {@code isNull} property.
   * @see #getIsNull
   * @see #setIsNull
   */
  public static final Property isNull = newProperty(256, false, null);

  /** Get the {@code isNull} property. */
  public boolean getIsNull() { return getBoolean(isNull); }

  /** Set the {@code isNull} property. */
  public void setIsNull( boolean v ) { setBoolean(isNull, v, null); }

  //endregion Property "isNull"

  //region Property "generateOnCov"

  /**
   * Slot for the {@code generateOnCov} property.
   * @see #getGenerateOnCov
   * @see #setGenerateOnCov
   */
  public static final Property generateOnCov = newProperty(256, false, null);

  /** Get the {@code generateOnCov} property. */
  public boolean getGenerateOnCov() { return getBoolean(generateOnCov); }

  /** Set the {@code generateOnCov} property. */
  public void setGenerateOnCov( boolean v ) { setBoolean(generateOnCov, v, null); }

  //endregion Property "generateOnCov"

  //region Action "assign"

  /**
   * Slot for the {@code assign} action.
   * @see #assign(BStatusEnum parameter)
   */
  public static final Action assign = newAction(0, new BStatusEnum(), null);

  /** Invoke the {@code assign} action. */
  public void assign(BStatusEnum parameter) { invoke(assign, parameter, null); }

  //endregion Action "assign"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJsonEnum.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

 public static final int ENUM_MODE_TAG = 1;
 // ENUM_MODE_TEXT selects the quoted display tag.
 public static final int ENUM_MODE_TEXT = 2;
 // ENUM_MODE_ORDINAL is also the fallback for any ordinal other than 1 or 2.
 public static final int ENUM_MODE_ORDINAL = 3;

  // The whole BStatusEnum is replaced, but only its enum part is rendered; a null status in it
  // does not produce JSON null.
  public void doAssign(BStatusEnum v) { setValue(v); }

  // Example: an enum with tag on and ordinal 1 renders as "on" in Tag mode and as 1 in Ordinal
  // mode.
  @Override
  public String getJsonContent()
  {
    // isNull overrides the enum mode and the stored value.
    if(getIsNull())
      return "null";

    // Tag and Text output is quoted, while Ordinal output is a bare number.
    String jsonValue;
    // The mode is compared by ordinal, so renaming the mode tags does not change behaviour.
    if(getEnumMode().getOrdinal() == ENUM_MODE_TAG)
    { jsonValue = "\"" + getValue().getEnum().getTag() + "\""; }
    else if(getEnumMode().getOrdinal() == ENUM_MODE_TEXT)
    { jsonValue = "\"" + getValue().getEnum().getDisplayTag(null) + "\""; }
    else
    { jsonValue  = Integer.toString(getValue().getEnum().getOrdinal()); }

    // The display tag is looked up with a null context.
    return jsonValue;
  }

  // The standard enum point icon is reused.
  @Override
  public BIcon getIcon() { return BIcon.std("control/enumPoint.png"); }
}
