package com.obvivia.ossEasyAPI.api;

import com.obvivia.ossEasyAPI.utils.BajaUtils;

import java.util.HashMap;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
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
 * Basic HTTP header editor component.
 *
 */
@NiagaraType
@NiagaraProperties({
  // The header text is generated from the dynamic slots and cookies. Manual edits are overwritten
  // on the next generateHeader.
  @NiagaraProperty(
    name = "header",
    type = "String",
    defaultValue = "",
    flags = Flags.READONLY,
    facets = {
      @Facet(name = "BFacets.MULTI_LINE", value = "BBoolean.make(true)"),
      @Facet(name = "BFacets.FIELD_WIDTH", value = "BInteger.make(60)")
    }
  ),
  @NiagaraProperty(
    name = "httpCookies",
    type = "BHttpRequestCookies",
    defaultValue = "new BHttpRequestCookies()",
    flags = Flags.READONLY
  )
})
@NiagaraActions({
  @NiagaraAction(name = "addHeaderEntry",parameterType = "BString",defaultValue = "BString.make(\"\")"),
  @NiagaraAction(name = "removeHeaderEntry",parameterType = "BString",defaultValue = "BString.make(\"\")"),
  @NiagaraAction(
    name = "update"
  )
})
public class BHttpRequestHeader extends BComponent {

  /* <auto> */
//region Properties
////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

  //region Property "header"

  /**
   * Slot for the {@code header} property.
   * @see #getHeader
   * @see #setHeader
   */
  public static final Property header = newProperty(Flags.READONLY, "",BFacets.make(BFacets.make("multiLine",BBoolean.make(true)),BFacets.make("fieldWidth",BInteger.make(60))));

  /**
   * Get the {@code header} property.
   * @see #header
   */
  public String getHeader() { return getString(header); }

  /**
   * Set the {@code header} property.
   * @see #header
   */
  public void setHeader(String v) { setString(header, v, null); }

  //endregion Property "header"

  //region Property "httpCookies"

  /**
   * Slot for the {@code httpCookies} property.
   * @see #getHttpCookies
   * @see #setHttpCookies
   */
  public static final Property httpCookies = newProperty(Flags.READONLY, new BHttpRequestCookies(),null);

  /**
   * Get the {@code httpCookies} property.
   * @see #httpCookies
   */
  public BHttpRequestCookies getHttpCookies() { return (BHttpRequestCookies)get(httpCookies); }

  /**
   * Set the {@code httpCookies} property.
   * @see #httpCookies
   */
  public void setHttpCookies(BHttpRequestCookies v) { set(httpCookies, v, null); }

  //endregion Property "httpCookies"

//endregion Properties

//region Actions
////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  //region Action "addHeaderEntry"

  /**
   * Slot for the {@code addHeaderEntry} action.
   * @see #addHeaderEntry(BString parameter)
   */
  public static final Action addHeaderEntry = newAction(0,BString.make(""),null);

  /**
   * Invoke the {@code addHeaderEntry} action.
   * @see #addHeaderEntry
   */
  public void addHeaderEntry(BString parameter) { invoke(addHeaderEntry, parameter, null); }

  //endregion Action "addHeaderEntry"

  //region Action "removeHeaderEntry"

  /**
   * Slot for the {@code removeHeaderEntry} action.
   * @see #removeHeaderEntry(BString parameter)
   */
  public static final Action removeHeaderEntry = newAction(0,BString.make(""),null);

  /**
   * Invoke the {@code removeHeaderEntry} action.
   * @see #removeHeaderEntry
   */
  public void removeHeaderEntry(BString parameter) { invoke(removeHeaderEntry, parameter, null); }

  //endregion Action "removeHeaderEntry"

  //region Action "update"

  /**
   * Slot for the {@code update} action.
   * @see #update()
   */
  public static final Action update = newAction(0,null);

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
  public static final Type TYPE = Sys.loadType(BHttpRequestHeader.class);
//endregion Type

  /* </auto> */

//region Construction
////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

  /**
   * Regenerate headers when a property changes
   */
  @Override
  public void changed(Property property,Context context) {

    if (!isRunning()) {
      return;
    }

    // generateHeader calls setHeader, which fires changed for header. Returning here stops that
    // from recursing.
    if (property == header) {
      //Ignore changes to "header" slot to avoid infinite loop
      return;
    }

    //Regenerate headers
    generateHeader();
  }
//endregion Construction

//region Extension
////////////////////////////////////////////////////////////////
// Extension
////////////////////////////////////////////////////////////////

  /**
   * Update header list on button action
   */
  public void doUpdate() {
    generateHeader();
  }

  /**
   * Add header entry to dynamic slots
   *
   * @param headerName received request for new header
   */
  public void doAddHeaderEntry(BString headerName) {

    // The sanitised name becomes the slot name. The slot's display name is what appears as the
    // header name.
    String slotName = BajaUtils.sanitiseSlotName(headerName.getString());
    Property newSlot = add(slotName,BString.make(""));
    setFacets(newSlot,BFacets.make("fieldWidth",BInteger.make(60)));

    //Update field list
    generateHeader();
  }

  /**
   * Remove header entry from dynamic slots
   *
   * @param headerName received request for header to remove
   */
  public void doRemoveHeaderEntry(BString headerName) {

    String slotName = BajaUtils.sanitiseSlotName(headerName.getString());

    //Command received to remove a header
    //Search headers for matching slot name
    Property[] children = getPropertiesArray();
    for (Property child : children) {
      //Prevent removing main header and cookies, then search for matching header entry
      if (child != header && child != httpCookies && slotName.equalsIgnoreCase(child.getName())) {
        remove(child);
      }
    }

    //Update list of  headers
    generateHeader();
  }

  /**
   * Regenerate the contents of the main header field.
   * This parses all slots and updates the header slot.
   */
  public void generateHeader() {

    StringBuilder headerText = new StringBuilder();

    // This map is cleared and refilled in place. getHeaderList returns this same instance, so
    // callers that add entries must copy it, as ApiRequestProcessor does for Authorization.
    headerEntries.clear();

    Property[] childSlots = getDynamicPropertiesArray();
    for (Property child : childSlots) {
      if (child != header && child.getType().is(BString.TYPE)) {

        String headerEntryName = getDisplayName(child, null);
        // CR and LF are removed so a value cannot spread onto further header lines. For example,
        // "a\r\nb" becomes "ab".
        String headerEntryValue = get(child).toString().replace("\n","").replace("\r","");

        // The map is keyed by display name, so with duplicate names the last value wins, while the
        // header text lists both.
        headerEntries.put(headerEntryName,headerEntryValue);

        headerText.append(headerEntryName);
        headerText.append(": ");
        headerText.append(headerEntryValue);
        headerText.append("\n");
      }
    }

    //Append cookie header to exisitng header entries
    String cookieHeader = getHttpCookies().getCookieHeader();
    if (cookieHeader != null && !cookieHeader.isEmpty()) {
      // This replaces any dynamic slot whose display name is exactly "Cookie" in the map.
      headerEntries.put("Cookie",cookieHeader);
      headerText.append("Cookie: ");
      headerText.append(cookieHeader);
      headerText.append("\n");
    }

    setHeader(headerText.toString());
    // getHeaderList generates entries only on the first call. After that, updates arrive through
    // changed or the actions.
    entriesGenerated = true;
  }

  private boolean entriesGenerated = false;
  private final HashMap<String,String> headerEntries = new HashMap<>();

  /**
   * Get list of headers for HTTP request.
   * Cookie header is appended to the headers list.
   *
   * @return list of headers for http request
   */
  public HashMap<String,String> getHeaderList() {
    if (!entriesGenerated) {
      generateHeader();
    }

    // This returns the live map, not a copy.
    return headerEntries;
  }

//endregion Extension

}
