package com.obvivia.ossEasyAPI.tools.json.jsonBuilder;

import com.google.gson.JsonPrimitive;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BIcon;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperties({
  // The default empty value is written as "" rather than null; only isNull yields null.
  @NiagaraProperty(
    name = "value",
    type = "String",
    defaultValue = "",
    flags = 264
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
})
@NiagaraAction(
  name = "assign",
  parameterType = "BString",
  defaultValue = "BString.DEFAULT"
)

/**
 * The JsonString object
 */
public final class BJsonString
  extends BJsonPrimitive
{
  //region Types
  /**
   * Boilerplate 
   */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJsonString.class);
  //endregion

  //region Properties
  /**
   * Property for value  
   */
  public static final Property value = newProperty(264, "",null);
  /**
   * Get the value property.
   * @see com.obvivia.ossEasyAPI.tools.json.jsonBuilder.BJsonString#value
   */
  public String getValue() { return getString(value); }
  /**
   * Set the value property.
   * @see com.obvivia.ossEasyAPI.tools.json.jsonBuilder.BJsonString#value
   */
  public void setValue(String v) { setString(value, v, null); }

  /**
   * Property for isNull  
   */
  public static final Property isNull = newProperty(256, false,null);
  /**
   * Get the isNull property.
   * @see com.obvivia.ossEasyAPI.tools.json.jsonBuilder.BJsonString#isNull
   */
  public boolean getIsNull() { return getBoolean(isNull); }
  /**
   * Set the isNull property.
   * @see com.obvivia.ossEasyAPI.tools.json.jsonBuilder.BJsonString#isNull
   */
  public void setIsNull(boolean v) { setBoolean(isNull, v, null); } 

  /**
   * Property for generateOnCov if true will generate parent BJson on change of value
   */
  public static final Property generateOnCov = newProperty(256, false,null);
  /**
   * {@inheritDoc}
   */
  public boolean getGenerateOnCov() { return getBoolean(generateOnCov); }
  /**
   * Set the generateOnCov property.
   * @see com.obvivia.ossEasyAPI.tools.json.jsonBuilder.BJsonString#generateOnCov
   */
  public void setGenerateOnCov(boolean v) { setBoolean(generateOnCov, v, null); }
  //endregion

  //region Action
  /**
   * Assign the value property  
   */
  
  public static final Action assign = newAction(0, BString.DEFAULT, null);
  /**
   * Invoke the assign action.
   * @see com.obvivia.ossEasyAPI.tools.json.jsonBuilder.BJsonString#assign
   */
  public void assign(BString parameter) { invoke(assign, parameter, null); }
  //endregion

  //region Constructors
  /**
   * Initializes the defaults of this object.
   */
  public BJsonString() {}

  //endregion

  //region Action Callbacks
  /**
   * Callback for assign action.
   */
  public void doAssign(BString newValue)
  {
    // setValue fires changed(), so an assign regenerates the parent JSON when generateOnCov is
    // set.
    setValue(newValue.getString());
  }
  //endregion 

  //region jsonElement 
  /**
   * Returns the value as a quoted json string, or null.
   */
  @Override
  public String getJsonContent() {
    // isNull takes priority over value; an empty value still produces the empty JSON string "",
    // not null.
    if (this.getIsNull())
    {
      return "null";
    }
    // Gson writes a valid JSON string: quotes, backslashes and control characters are escaped.
    // For example, a"b\c becomes "a\"b\\c".
    return new JsonPrimitive(this.getValue()).toString();
  }
  //endregion

  //region Other
  /**
   * customise slot icon
   */
  public BIcon getIcon() {
    return BIcon.std("control/stringPoint.png");
  }
  //endregion
}
