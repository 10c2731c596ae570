package com.obvivia.ossEasyAPI.tools.json.jsonBuilder;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
/**
 * JSON object folder
 */
public final class BJsonObjectFolder extends BJsonFolder
{
  //region Type
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJsonObjectFolder.class);
   //endregion

  //region Constructors
  /**
   * Initializes the defaults of this object.
   */
  public BJsonObjectFolder()
  {
    super();
  }

  //endregion

  //region getIcon

  public BIcon getIcon()
  {
    // Loaded from this module's own resources, so the image must stay at this path inside the
    // module.
    return BIcon.make("module://ossEasyAPI/icons/json-object-icon.png");
  }
  //endregion
  
}
