package com.obvivia.ossEasyAPI.api;

import com.obvivia.ossEasyAPI.utils.BajaUtils;

import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Basic cookie editor component.
 *
 */
@NiagaraType
@NiagaraActions({
  // The parameter of addCookie and removeCookie is the cookie name. It is passed through
  // sanitiseSlotName before use as a slot name.
  @NiagaraAction(name = "addCookie",parameterType = "BString",defaultValue = "BString.make(\"\")"),
  @NiagaraAction(name = "removeCookie",parameterType = "BString",defaultValue = "BString.make(\"\")"),
  @NiagaraAction(name = "update",flags = Flags.HIDDEN)
})
public class BHttpRequestCookies extends BComponent {

  /* <auto> */
//region Actions
////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  //region Action "addCookie"

  /**
   * Slot for the {@code addCookie} action.
   * @see #addCookie(BString parameter)
   */
  public static final Action addCookie = newAction(0,BString.make(""),null);

  /**
   * Invoke the {@code addCookie} action.
   * @see #addCookie
   */
  public void addCookie(BString parameter) { invoke(addCookie, parameter, null); }

  //endregion Action "addCookie"

  //region Action "removeCookie"

  /**
   * Slot for the {@code removeCookie} action.
   * @see #removeCookie(BString parameter)
   */
  public static final Action removeCookie = newAction(0,BString.make(""),null);

  /**
   * Invoke the {@code removeCookie} action.
   * @see #removeCookie
   */
  public void removeCookie(BString parameter) { invoke(removeCookie, parameter, null); }

  //endregion Action "removeCookie"

  //region Action "update"

  /**
   * Slot for the {@code update} action.
   * @see #update()
   */
  public static final Action update = newAction(Flags.HIDDEN,null);

  /**
   * Invoke the {@code update} action.
   * @see #update
   */
  public void update() { invoke(update, null, null); }

  //endregion Action "update"

//endregion Actions

//region Type
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHttpRequestCookies.class);
//endregion Type

  /* </auto> */

//region Construction
////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

/**
 * Regenerate the cookie header when a property changes.
 */
  @Override
  public void changed(Property property,Context context) {

    // Changes made before the component is running are ignored. The header is then built lazily on
    // the first getCookieHeader call.
    if (!isRunning()) {
      return;
    }

    //Regenerate cookie header
    updateCookies();
  }
//endregion Construction

//region Extension
////////////////////////////////////////////////////////////////
// Extension
////////////////////////////////////////////////////////////////

  /**
   * Update cookie list on button action
   */
  public void doUpdate() {
    updateCookies();
  }

  /**
   * Add cookie
   * @param cookieName name of the cookie to add
   */
  public void doAddCookie(BString cookieName) {
    String slotName = BajaUtils.sanitiseSlotName(cookieName.getString());
    Property newSlot = add(slotName,BString.make(""));
    setFacets(newSlot,BFacets.make("fieldWidth",BInteger.make(60)));

    //Update field list
    updateCookies();
  }

  /**
   * Remove cookie
   * @param cookieName name of the cookie to remove
   */
  public void doRemoveCookie(BString cookieName) {
    String slotName = BajaUtils.sanitiseSlotName(cookieName.getString());

    //Command received to remove a cookie
    //Search cookies for matching slot name
    Property[] children = getPropertiesArray();
    for (Property child : children) {
      // Matching ignores case, and every matching slot is removed.
      if (slotName.equalsIgnoreCase(child.getName())) {
        remove(child);
      }
    }

    //Update cookie header
    updateCookies();
  }

  /**
   * Update the cookie value
   */
  public void updateCookies() {

    //Generate cookie value
    StringBuilder cookieBuilder = new StringBuilder();
    boolean notFirstCookie = false;

    // Only dynamic String slots count, in slot order. For example, session=abc and lang=en give
    // "session=abc; lang=en". With no cookies the result is "".
    Property[] childSlots = getDynamicPropertiesArray();
    for (Property child : childSlots) {
      if (child.getType().is(BString.TYPE)) {

        //List cookies in semicolon separated list format for an http cookie header
        if (notFirstCookie) {
          //Add a semicolon to list if not first cookie
          cookieBuilder.append("; ");
        }

        //Add cookie name / value
        cookieBuilder.append(getDisplayName(child, null));
        cookieBuilder.append("=");
        cookieBuilder.append(get(child).toString());
        notFirstCookie = true;
      }
    }

    cookieHeaderValue = cookieBuilder.toString();
    // From now on getCookieHeader returns this cached value until updateCookies runs again.
    cookieHeaderUpdated = true;
    // The header's list for the request is built from this value, so it is regenerated too.
    if (getParent() instanceof BHttpRequestHeader) {
      ((BHttpRequestHeader)getParent()).generateHeader();
    }
  }

  private boolean cookieHeaderUpdated = false;
  private String cookieHeaderValue = null;

  /**
   * Get the current cookie header string
   * @return cookie header
   */
  public String getCookieHeader() {
    if (!cookieHeaderUpdated) {
      updateCookies();
    }
    return cookieHeaderValue;
  }


//endregion Extension
}
