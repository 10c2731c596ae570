package com.obvivia.ossEasyAPI.tools.json.jsonBuilder;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * JSON primitive is the parent class to BJsonNumeric and BJsonString. This object
 * is used to set the properties for a JSON element
 */
@NiagaraType

public  abstract class BJsonPrimitive
  extends BComponent implements JsonElement
{
  //region Type
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJsonPrimitive.class);
   //endregion
  
  //region Property change
  public void changed(Property prop, Context cxt)
  {
    // Changes made before the component is running, such as while the station loads, never
    // regenerate JSON.
    if (!this.isRunning())
    {
      return;
    }
    // Any property change triggers this, not only the value, including a change to isNull.
    if (this.getGenerateOnCov())
    {
      this.generateJson();
    }
  }
  //endregion
  
  //region JSON element 
  
  /**
   * Generate json response by passing the call up to the parent builder node.
   */

  public void generateJson() {
    // generate json response
    BComplex parent = this.getParent();
    // Under any other parent the request is silently dropped.
    if (parent instanceof BuilderNode)
    {
      ((BuilderNode) parent).generateJson();
    }


  }
  //endregion
  
  /**
   * If true, a change of value regenerates the parent json.
   */

  public abstract boolean getGenerateOnCov();
  public abstract String getJsonContent();

}
