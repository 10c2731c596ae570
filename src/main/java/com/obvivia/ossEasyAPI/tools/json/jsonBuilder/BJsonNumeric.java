package com.obvivia.ossEasyAPI.tools.json.jsonBuilder;

import java.text.NumberFormat;
import java.util.Locale;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The precision facet of 2 on value matches the numericPrecision default; changed() keeps the two
 * in step while running.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(
    name = "value",
    type = "double",
    defaultValue = "0.0",
    flags = 264,
    facets = @Facet(
      name = "BFacets.PRECISION",
      value = "2"
    )
  ),
  @NiagaraProperty(
    name = "numericPrecision",
    type = "int",
    defaultValue = "2"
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
  parameterType = "BDouble",
  defaultValue = "BDouble.DEFAULT"
)

/**
 * The JsonNumeric object
 */
public final class BJsonNumeric
  extends BJsonPrimitive
{
  //region Types
/**
 * Boilerplate 
 */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJsonNumeric.class);
  //endregion

  //region Properties
/**
 * Property for value  
 */
  public static final Property value = newProperty(264, 0.0,  BFacets.make("precision", 2));
  /**
   * Get the value property.
   * @see com.obvivia.ossEasyAPI.tools.json.jsonBuilder.BJsonNumeric#value
   */
  public double getValue() { return getDouble(value); }
  /**
   * Set the value property.
   * @see com.obvivia.ossEasyAPI.tools.json.jsonBuilder.BJsonNumeric#value
   */
  public void setValue(double v) { setDouble(value, v, null); }
  
/**
 * Property for numericPrecision the desired number of fraction digits
 */
  public static final Property numericPrecision = newProperty(0, 2,null);
  /**
   * Get the numericPrecision property.
   * @see com.obvivia.ossEasyAPI.tools.json.jsonBuilder.BJsonNumeric#numericPrecision
   */
  public int getNumericPrecision() { return getInt(numericPrecision); }
  /**
   * Set the numericPrecision property.
   * @see com.obvivia.ossEasyAPI.tools.json.jsonBuilder.BJsonNumeric#numericPrecision
   */
  public void setNumericPrecision(int v) { setInt(numericPrecision, v, null); }
    
/**
 * Property for isNull  
 */
  public static final Property isNull = newProperty(256, false,null);
  /**
   * Get the isNull property.
   * @see com.obvivia.ossEasyAPI.tools.json.jsonBuilder.BJsonNumeric#isNull
   */
  public boolean getIsNull() { return getBoolean(isNull); }
  /**
   * Set the isNull property.
   * @see com.obvivia.ossEasyAPI.tools.json.jsonBuilder.BJsonNumeric#isNull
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
   * @see com.obvivia.ossEasyAPI.tools.json.jsonBuilder.BJsonNumeric#generateOnCov
   */
  public void setGenerateOnCov(boolean v) { setBoolean(generateOnCov, v, null); }
  //endregion

  //region Action
/**
 * Assign the value property  
 */
  
  public static final Action assign = newAction(0, BDouble.DEFAULT, null);
  /**
   * Invoke the assign action.
   * @see com.obvivia.ossEasyAPI.tools.json.jsonBuilder.BJsonNumeric#assign
   */
  public void assign(BDouble parameter) { invoke(assign, parameter, null); }
  //endregion

  //region Constructors
  /**
   * Initializes the defaults of this object.
   */
  public BJsonNumeric() {}

  
  //endregion

  //region Property change

  public void changed(Property prop, Context cxt)
  {
    // This runs first, so a change to any property, numericPrecision included, regenerates the
    // parent JSON before the facet below is updated. The output is unaffected because
    // getJsonContent reads numericPrecision, not the facet.
    super.changed(prop, cxt);
    // Precision changes made while not running, such as during station load, leave the display
    // facet as it was.
    if (!this.isRunning()) { return; }
    if (prop == numericPrecision)
    {
      // Keeps the displayed value at the same digit count as the JSON output; e.g. precision 3
      // shows 1.23456 as 1.235.
      setFacets(value, BFacets.make("precision", getNumericPrecision()));
    }
  }
    
  
  //endregion
  
  
  //region Action Callbacks
  /**
   * Callback for assign action.
   */
  public void doAssign(BDouble newValue)
  {
    setValue(newValue.getDouble());
  }
  //endregion 

  //region jsonElement
  /**
   * Returns the value formatted as json content, or null when unset or not finite.
   *
   * @return json content
   */
  @Override
  public String getJsonContent() {
    // NaN and infinities are not valid JSON numbers, so they are written as the JSON literal null,
    // as is a point with isNull set.
    if (this.getIsNull() || !Double.isFinite(this.getValue())) { return "null";}
    // Without this, 1234567 would be written as 1,234,567, which is not a valid JSON number.
    numericFormat.setGroupingUsed(false);
    // Reapplied on every call so the current precision is used. Trailing zeros are dropped and
    // rounding is half-even: with precision 2, 3.14159 gives 3.14, 2.5 gives 2.5 and 0.125 gives
    // 0.12. A negative precision acts as 0.
    numericFormat.setMaximumFractionDigits(this.getNumericPrecision());
    return numericFormat.format(this.getValue());
  }
  //endregion

  //region Other
  /**
   * customise slot icon
   */
  public BIcon getIcon() {
    return BIcon.std("control/numericPoint.png");
  }
  //endregion

  // JSON numbers always use '.' as decimal separator
  private final NumberFormat numericFormat = NumberFormat.getInstance(Locale.ROOT);
}
