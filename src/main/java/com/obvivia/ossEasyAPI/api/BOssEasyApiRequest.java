package com.obvivia.ossEasyAPI.api;

import com.obvivia.ossEasyAPI.alarm.BApiAlarm;
import com.obvivia.ossEasyAPI.license.OssEasyApiLicense;
import com.obvivia.ossEasyAPI.log.OssEasyApiLog;

import java.util.logging.Logger;

import javax.baja.alarm.BSourceState;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraTopic;
import javax.baja.nre.annotations.NiagaraTopics;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.units.BDimension;
import javax.baja.units.BUnit;
import javax.baja.units.UnitDatabase;

/**
 * Component that sends an HTTP API request, either from its own request task or
 * through the shared request thread pool, and exposes the response in its slots.
 */
@NiagaraType
@NiagaraProperties
({
        // Timeouts default to 30000 ms, which is 30 seconds each. updatePeriod defaults to 600000
        // ms, which is 10 minutes, and maxResponseSize to 1000000 bytes. credentials, bearerToken,
        // updatePeriod and httpBody start hidden. changed shows them only when the matching auth
        // type, automatic update or write method is selected while running.
        @NiagaraProperty(name = "enabled", type = "boolean", defaultValue = "true"),
        @NiagaraProperty(name = "status",
                type = "BStatus",
                defaultValue = "BStatus.ok",
                flags = 73),
        @NiagaraProperty(name ="faultCause", type="String", defaultValue ="",
                flags=65,
                facets = { @Facet(name="BFacets.FIELD_WIDTH",
                value = "BInteger.make(60)") } ),
        @NiagaraProperty(name = "alarm", type = "BApiAlarm", defaultValue = "new BApiAlarm()"),
        @NiagaraProperty(name = "currentState",
                type = "String",
                defaultValue = "Idle",
                flags = 65,
                facets = { @Facet(name="BFacets.FIELD_WIDTH",
                        value = "BInteger.make(60)") } ),
        @NiagaraProperty(name = "apiUrl",
                type = "String",
                defaultValue = "",
                flags=Flags.SUMMARY,
                facets = { @Facet(name="BFacets.FIELD_WIDTH",
                        value = "BInteger.make(60)") } ),
        @NiagaraProperty(name = "httpMethod",
                type = "BHttpRequestMethod",
                defaultValue = "BHttpRequestMethod.get"),
        @NiagaraProperty(name = "authorisation",
                type = "BHttpAuthType",
                defaultValue = "BHttpAuthType.none"),
        @NiagaraProperty(name = "credentials",
                type = "BUsernameAndPassword",
                defaultValue = "new BUsernameAndPassword()",
                flags=Flags.HIDDEN),
        @NiagaraProperty(name = "bearerToken",
                type = "String",
                defaultValue = "",
                flags=Flags.HIDDEN,
                facets = { @Facet(name="BFacets.FIELD_WIDTH",
                        value = "BInteger.make(60)") } ),
        @NiagaraProperty(name = "httpHeader",
                type = "BHttpRequestHeader",
                defaultValue = "new BHttpRequestHeader()"),
        @NiagaraProperty(name = "httpBody",
                type = "String", defaultValue = "",
                flags=Flags.HIDDEN,
                facets = {
                    @Facet(name="BFacets.MULTI_LINE",
                                value = "BBoolean.make(true)"),
                    @Facet(name="BFacets.FIELD_WIDTH",
                                value = "BInteger.make(60)")
                }),
        @NiagaraProperty(name = "automaticUpdate", type = "boolean", defaultValue = "false"),
        @NiagaraProperty(name = "updatePeriod", type = "BRelTime", defaultValue = "BRelTime.make( 600000 )",
                flags=Flags.HIDDEN),
        @NiagaraProperty(name = "useThreadPool", type = "boolean", defaultValue = "false"),
        @NiagaraProperty(name = "clearOutputOnFault", type = "boolean", defaultValue = "true"),
        @NiagaraProperty(name = "generateDataTree", type = "boolean", defaultValue = "true"),
        @NiagaraProperty(name = "startupDelayMax", type = "int", defaultValue = "100",
                flags=Flags.HIDDEN,
                facets = { @Facet(name="BFacets.UNITS",
                        value = "UnitDatabase.getUnit( \"millisecond\" )") } ),
        @NiagaraProperty(name="connectTimeout",type = "int",defaultValue = "30000",
                flags = Flags.HIDDEN,
                facets = { @Facet(name="BFacets.UNITS",
                        value = "UnitDatabase.getUnit( \"millisecond\" )") } ),
        @NiagaraProperty(name="readTimeout",type = "int",defaultValue = "30000",
                flags = Flags.HIDDEN,
                facets = { @Facet(name="BFacets.UNITS",
                        value = "UnitDatabase.getUnit( \"millisecond\" )") } ),
        @NiagaraProperty(name="maxResponseSize",type = "int",defaultValue = "1000000",
                flags = Flags.HIDDEN,
                facets = { @Facet(name="BFacets.UNITS",
                        value = "BUnit.make( \"bytes\", \"bytes\", BDimension.NULL )") } ),
        @NiagaraProperty(name = "removeLineEnds", type = "boolean", defaultValue = "false"
                ,flags=Flags.HIDDEN),
        @NiagaraProperty(name = "multilineResults",type = "boolean", defaultValue = "false",
                        flags=Flags.HIDDEN),
        @NiagaraProperty(name="requestSuccess", type="boolean", defaultValue="false",
                flags = Flags.READONLY),
        @NiagaraProperty(name="lastRequestSuccess",type="BAbsTime",defaultValue="BAbsTime.NULL",
                flags = Flags.READONLY,
                facets = { @Facet(name="BFacets.SHOW_SECONDS",
                        value = "BBoolean.make(true)") } ),
        @NiagaraProperty(name="responseCode", type = "int", defaultValue="0",
                flags = Flags.READONLY),
        @NiagaraProperty(name="responseHeader", type="BHttpResponseHeader",
                defaultValue="new BHttpResponseHeader()",
                flags = Flags.READONLY),
        @NiagaraProperty(name="responseBody", type="String", defaultValue="",
                flags = Flags.READONLY,
                facets = { @Facet(name="BFacets.FIELD_WIDTH",
                        value = "BInteger.make(60)") } ),
        @NiagaraProperty(name="responseJson",type="String", flags=Flags.SUMMARY | Flags.READONLY,
                defaultValue = "",
                facets = { @Facet(name="BFacets.FIELD_WIDTH",
                        value = "BInteger.make(60)") }),
        @NiagaraProperty(name="responseError", type="String", defaultValue="",
                flags = Flags.READONLY,
                facets = { @Facet(name="BFacets.FIELD_WIDTH",
                        value = "BInteger.make(60)") }),
        @NiagaraProperty(name = "debugEnabled", type = "boolean", defaultValue = "false",
                flags=Flags.HIDDEN)
})
@NiagaraActions
({
        // The start and stop actions are hidden. They route to requestTaskStart and
        // requestTaskStop, so the same license, enabled and thread pool checks apply.
        @NiagaraAction(name="sendRequest"),
        @NiagaraAction(name="startRequestTask",flags=Flags.HIDDEN),
        @NiagaraAction(name="stopRequestTask",flags=Flags.HIDDEN)
})
@NiagaraTopics({
        @NiagaraTopic(name="successTrigger", eventType="BBoolean"),
        @NiagaraTopic(name="failureTrigger", eventType="BBoolean"),
        @NiagaraTopic(name="routeJson", eventType="BString")
})
public class BOssEasyApiRequest
    extends BComponent
{
   /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

   ////////////////////////////////////////////////////////////////
   // Property "enabled"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code enabled} property.
    * @see #getEnabled
    * @see #setEnabled
    */
   public static final Property enabled = newProperty(0, true,null);
   
   /**
    * Get the {@code enabled} property.
    * @see #enabled
    */
   public boolean getEnabled() { return getBoolean(enabled); }
   
   /**
    * Set the {@code enabled} property.
    * @see #enabled
    */
   public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "status"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code status} property.
    * @see #getStatus
    * @see #setStatus
    */
   public static final Property status = newProperty(73, BStatus.ok,null);
   
   /**
    * Get the {@code status} property.
    * @see #status
    */
   public BStatus getStatus() { return (BStatus)get(status); }
   
   /**
    * Set the {@code status} property.
    * @see #status
    */
   public void setStatus(BStatus v) { set(status, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "faultCause"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code faultCause} property.
    * @see #getFaultCause
    * @see #setFaultCause
    */
   public static final Property faultCause = newProperty(65, "", BFacets.make("fieldWidth",BInteger.make(60)));
   
   /**
    * Get the {@code faultCause} property.
    * @see #faultCause
    */
   public String getFaultCause() { return getString(faultCause); }
   
   /**
    * Set the {@code faultCause} property.
    * @see #faultCause
    */
   public void setFaultCause(String v) { setString(faultCause, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "alarm"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code alarm} property.
    * @see #getAlarm
    * @see #setAlarm
    */
   public static final Property alarm = newProperty(0, new BApiAlarm(),null);
   
   /**
    * Get the {@code alarm} property.
    * @see #alarm
    */
   public BApiAlarm getAlarm() { return (BApiAlarm)get(alarm); }
   
   /**
    * Set the {@code alarm} property.
    * @see #alarm
    */
   public void setAlarm(BApiAlarm v) { set(alarm, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "currentState"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code currentState} property.
    * @see #getCurrentState
    * @see #setCurrentState
    */
   public static final Property currentState = newProperty(65, "Idle", BFacets.make("fieldWidth",BInteger.make(60)));
   
   /**
    * Get the {@code currentState} property.
    * @see #currentState
    */
   public String getCurrentState() { return getString(currentState); }
   
   /**
    * Set the {@code currentState} property.
    * @see #currentState
    */
   public void setCurrentState(String v) { setString(currentState, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "apiUrl"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code apiUrl} property.
    * @see #getApiUrl
    * @see #setApiUrl
    */
   public static final Property apiUrl = newProperty(Flags.SUMMARY, "", BFacets.make("fieldWidth",BInteger.make(60)));
   
   /**
    * Get the {@code apiUrl} property.
    * @see #apiUrl
    */
   public String getApiUrl() { return getString(apiUrl); }
   
   /**
    * Set the {@code apiUrl} property.
    * @see #apiUrl
    */
   public void setApiUrl(String v) { setString(apiUrl, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "httpMethod"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code httpMethod} property.
    * @see #getHttpMethod
    * @see #setHttpMethod
    */
   public static final Property httpMethod = newProperty(0, BHttpRequestMethod.get,null);
   
   /**
    * Get the {@code httpMethod} property.
    * @see #httpMethod
    */
   public BHttpRequestMethod getHttpMethod() { return (BHttpRequestMethod)get(httpMethod); }
   
   /**
    * Set the {@code httpMethod} property.
    * @see #httpMethod
    */
   public void setHttpMethod(BHttpRequestMethod v) { set(httpMethod, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "authorisation"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code authorisation} property.
    * @see #getAuthorisation
    * @see #setAuthorisation
    */
   public static final Property authorisation = newProperty(0, BHttpAuthType.none,null);
   
   /**
    * Get the {@code authorisation} property.
    * @see #authorisation
    */
   public BHttpAuthType getAuthorisation() { return (BHttpAuthType)get(authorisation); }
   
   /**
    * Set the {@code authorisation} property.
    * @see #authorisation
    */
   public void setAuthorisation(BHttpAuthType v) { set(authorisation, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "credentials"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code credentials} property.
    * @see #getCredentials
    * @see #setCredentials
    */
   public static final Property credentials = newProperty(Flags.HIDDEN, new BUsernameAndPassword(),null);
   
   /**
    * Get the {@code credentials} property.
    * @see #credentials
    */
   public BUsernameAndPassword getCredentials() { return (BUsernameAndPassword)get(credentials); }
   
   /**
    * Set the {@code credentials} property.
    * @see #credentials
    */
   public void setCredentials(BUsernameAndPassword v) { set(credentials, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "bearerToken"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code bearerToken} property.
    * @see #getBearerToken
    * @see #setBearerToken
    */
   public static final Property bearerToken = newProperty(Flags.HIDDEN, "", BFacets.make("fieldWidth",BInteger.make(60)));
   
   /**
    * Get the {@code bearerToken} property.
    * @see #bearerToken
    */
   public String getBearerToken() { return getString(bearerToken); }
   
   /**
    * Set the {@code bearerToken} property.
    * @see #bearerToken
    */
   public void setBearerToken(String v) { setString(bearerToken, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "httpHeader"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code httpHeader} property.
    * @see #getHttpHeader
    * @see #setHttpHeader
    */
   public static final Property httpHeader = newProperty(0, new BHttpRequestHeader(),null);
   
   /**
    * Get the {@code httpHeader} property.
    * @see #httpHeader
    */
   public BHttpRequestHeader getHttpHeader() { return (BHttpRequestHeader)get(httpHeader); }
   
   /**
    * Set the {@code httpHeader} property.
    * @see #httpHeader
    */
   public void setHttpHeader(BHttpRequestHeader v) { set(httpHeader, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "httpBody"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code httpBody} property.
    * @see #getHttpBody
    * @see #setHttpBody
    */
   public static final Property httpBody = newProperty(Flags.HIDDEN, "", BFacets.make(BFacets.make("multiLine",BBoolean.make(true)), BFacets.make("fieldWidth",BInteger.make(60))));
   
   /**
    * Get the {@code httpBody} property.
    * @see #httpBody
    */
   public String getHttpBody() { return getString(httpBody); }
   
   /**
    * Set the {@code httpBody} property.
    * @see #httpBody
    */
   public void setHttpBody(String v) { setString(httpBody, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "automaticUpdate"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code automaticUpdate} property.
    * @see #getAutomaticUpdate
    * @see #setAutomaticUpdate
    */
   public static final Property automaticUpdate = newProperty(0, false,null);
   
   /**
    * Get the {@code automaticUpdate} property.
    * @see #automaticUpdate
    */
   public boolean getAutomaticUpdate() { return getBoolean(automaticUpdate); }
   
   /**
    * Set the {@code automaticUpdate} property.
    * @see #automaticUpdate
    */
   public void setAutomaticUpdate(boolean v) { setBoolean(automaticUpdate, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "updatePeriod"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code updatePeriod} property.
    * @see #getUpdatePeriod
    * @see #setUpdatePeriod
    */
   public static final Property updatePeriod = newProperty(Flags.HIDDEN, BRelTime.make( 600000L ),null);
   
   /**
    * Get the {@code updatePeriod} property.
    * @see #updatePeriod
    */
   public BRelTime getUpdatePeriod() { return (BRelTime)get(updatePeriod); }
   
   /**
    * Set the {@code updatePeriod} property.
    * @see #updatePeriod
    */
   public void setUpdatePeriod(BRelTime v) { set(updatePeriod, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "useThreadPool"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code useThreadPool} property.
    * @see #getUseThreadPool
    * @see #setUseThreadPool
    */
   public static final Property useThreadPool = newProperty(0, false,null);
   
   /**
    * Get the {@code useThreadPool} property.
    * @see #useThreadPool
    */
   public boolean getUseThreadPool() { return getBoolean(useThreadPool); }
   
   /**
    * Set the {@code useThreadPool} property.
    * @see #useThreadPool
    */
   public void setUseThreadPool(boolean v) { setBoolean(useThreadPool, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "clearOutputOnFault"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code clearOutputOnFault} property.
    * @see #getClearOutputOnFault
    * @see #setClearOutputOnFault
    */
   public static final Property clearOutputOnFault = newProperty(0, true,null);
   
   /**
    * Get the {@code clearOutputOnFault} property.
    * @see #clearOutputOnFault
    */
   public boolean getClearOutputOnFault() { return getBoolean(clearOutputOnFault); }
   
   /**
    * Set the {@code clearOutputOnFault} property.
    * @see #clearOutputOnFault
    */
   public void setClearOutputOnFault(boolean v) { setBoolean(clearOutputOnFault, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "generateDataTree"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code generateDataTree} property.
    * @see #getGenerateDataTree
    * @see #setGenerateDataTree
    */
   public static final Property generateDataTree = newProperty(0, true,null);
   
   /**
    * Get the {@code generateDataTree} property.
    * @see #generateDataTree
    */
   public boolean getGenerateDataTree() { return getBoolean(generateDataTree); }
   
   /**
    * Set the {@code generateDataTree} property.
    * @see #generateDataTree
    */
   public void setGenerateDataTree(boolean v) { setBoolean(generateDataTree, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "startupDelayMax"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code startupDelayMax} property.
    * @see #getStartupDelayMax
    * @see #setStartupDelayMax
    */
   public static final Property startupDelayMax = newProperty(Flags.HIDDEN, 100,BFacets.make("units",UnitDatabase.getUnit( "millisecond" )));
   
   /**
    * Get the {@code startupDelayMax} property.
    * @see #startupDelayMax
    */
   public int getStartupDelayMax() { return getInt(startupDelayMax); }
   
   /**
    * Set the {@code startupDelayMax} property.
    * @see #startupDelayMax
    */
   public void setStartupDelayMax(int v) { setInt(startupDelayMax, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "connectTimeout"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code connectTimeout} property.
    * @see #getConnectTimeout
    * @see #setConnectTimeout
    */
   public static final Property connectTimeout = newProperty(Flags.HIDDEN, 30000,BFacets.make("units",UnitDatabase.getUnit( "millisecond" )));
   
   /**
    * Get the {@code connectTimeout} property.
    * @see #connectTimeout
    */
   public int getConnectTimeout() { return getInt(connectTimeout); }
   
   /**
    * Set the {@code connectTimeout} property.
    * @see #connectTimeout
    */
   public void setConnectTimeout(int v) { setInt(connectTimeout, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "readTimeout"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code readTimeout} property.
    * @see #getReadTimeout
    * @see #setReadTimeout
    */
   public static final Property readTimeout = newProperty(Flags.HIDDEN, 30000,BFacets.make("units",UnitDatabase.getUnit( "millisecond" )));
   
   /**
    * Get the {@code readTimeout} property.
    * @see #readTimeout
    */
   public int getReadTimeout() { return getInt(readTimeout); }
   
   /**
    * Set the {@code readTimeout} property.
    * @see #readTimeout
    */
   public void setReadTimeout(int v) { setInt(readTimeout, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "maxResponseSize"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code maxResponseSize} property.
    * @see #getMaxResponseSize
    * @see #setMaxResponseSize
    */
   public static final Property maxResponseSize = newProperty(Flags.HIDDEN, 1000000,BFacets.make("units",BUnit.make( "bytes", "bytes", BDimension.NULL )));
   
   /**
    * Get the {@code maxResponseSize} property.
    * @see #maxResponseSize
    */
   public int getMaxResponseSize() { return getInt(maxResponseSize); }
   
   /**
    * Set the {@code maxResponseSize} property.
    * @see #maxResponseSize
    */
   public void setMaxResponseSize(int v) { setInt(maxResponseSize, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "removeLineEnds"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code removeLineEnds} property.
    * @see #getRemoveLineEnds
    * @see #setRemoveLineEnds
    */
   public static final Property removeLineEnds = newProperty(Flags.HIDDEN, false,null);
   
   /**
    * Get the {@code removeLineEnds} property.
    * @see #removeLineEnds
    */
   public boolean getRemoveLineEnds() { return getBoolean(removeLineEnds); }
   
   /**
    * Set the {@code removeLineEnds} property.
    * @see #removeLineEnds
    */
   public void setRemoveLineEnds(boolean v) { setBoolean(removeLineEnds, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "multilineResults"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code multilineResults} property.
    * @see #getMultilineResults
    * @see #setMultilineResults
    */
   public static final Property multilineResults = newProperty(Flags.HIDDEN, false,null);
   
   /**
    * Get the {@code multilineResults} property.
    * @see #multilineResults
    */
   public boolean getMultilineResults() { return getBoolean(multilineResults); }
   
   /**
    * Set the {@code multilineResults} property.
    * @see #multilineResults
    */
   public void setMultilineResults(boolean v) { setBoolean(multilineResults, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "requestSuccess"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code requestSuccess} property.
    * @see #getRequestSuccess
    * @see #setRequestSuccess
    */
   public static final Property requestSuccess = newProperty(Flags.READONLY, false,null);
   
   /**
    * Get the {@code requestSuccess} property.
    * @see #requestSuccess
    */
   public boolean getRequestSuccess() { return getBoolean(requestSuccess); }
   
   /**
    * Set the {@code requestSuccess} property.
    * @see #requestSuccess
    */
   public void setRequestSuccess(boolean v) { setBoolean(requestSuccess, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "lastRequestSuccess"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code lastRequestSuccess} property.
    * @see #getLastRequestSuccess
    * @see #setLastRequestSuccess
    */
   public static final Property lastRequestSuccess = newProperty(Flags.READONLY, BAbsTime.NULL, BFacets.make("showSeconds",BBoolean.make(true)));
   
   /**
    * Get the {@code lastRequestSuccess} property.
    * @see #lastRequestSuccess
    */
   public BAbsTime getLastRequestSuccess() { return (BAbsTime)get(lastRequestSuccess); }
   
   /**
    * Set the {@code lastRequestSuccess} property.
    * @see #lastRequestSuccess
    */
   public void setLastRequestSuccess(BAbsTime v) { set(lastRequestSuccess, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "responseCode"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code responseCode} property.
    * @see #getResponseCode
    * @see #setResponseCode
    */
   public static final Property responseCode = newProperty(Flags.READONLY, 0,null);
   
   /**
    * Get the {@code responseCode} property.
    * @see #responseCode
    */
   public int getResponseCode() { return getInt(responseCode); }
   
   /**
    * Set the {@code responseCode} property.
    * @see #responseCode
    */
   public void setResponseCode(int v) { setInt(responseCode, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "responseHeader"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code responseHeader} property.
    * @see #getResponseHeader
    * @see #setResponseHeader
    */
   public static final Property responseHeader = newProperty(Flags.READONLY, new BHttpResponseHeader(),null);
   
   /**
    * Get the {@code responseHeader} property.
    * @see #responseHeader
    */
   public BHttpResponseHeader getResponseHeader() { return (BHttpResponseHeader)get(responseHeader); }
   
   /**
    * Set the {@code responseHeader} property.
    * @see #responseHeader
    */
   public void setResponseHeader(BHttpResponseHeader v) { set(responseHeader, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "responseBody"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code responseBody} property.
    * @see #getResponseBody
    * @see #setResponseBody
    */
   public static final Property responseBody = newProperty(Flags.READONLY, "", BFacets.make("fieldWidth",BInteger.make(60)));
   
   /**
    * Get the {@code responseBody} property.
    * @see #responseBody
    */
   public String getResponseBody() { return getString(responseBody); }
   
   /**
    * Set the {@code responseBody} property.
    * @see #responseBody
    */
   public void setResponseBody(String v) { setString(responseBody, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "responseJson"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code responseJson} property.
    * @see #getResponseJson
    * @see #setResponseJson
    */
   public static final Property responseJson = newProperty(Flags.SUMMARY | Flags.READONLY, "", BFacets.make("fieldWidth",BInteger.make(60)));
   
   /**
    * Get the {@code responseJson} property.
    * @see #responseJson
    */
   public String getResponseJson() { return getString(responseJson); }
   
   /**
    * Set the {@code responseJson} property.
    * @see #responseJson
    */
   public void setResponseJson(String v) { setString(responseJson, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "responseError"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code responseError} property.
    * @see #getResponseError
    * @see #setResponseError
    */
   public static final Property responseError = newProperty(Flags.READONLY, "", BFacets.make("fieldWidth",BInteger.make(60)));
   
   /**
    * Get the {@code responseError} property.
    * @see #responseError
    */
   public String getResponseError() { return getString(responseError); }
   
   /**
    * Set the {@code responseError} property.
    * @see #responseError
    */
   public void setResponseError(String v) { setString(responseError, v, null); }

   ////////////////////////////////////////////////////////////////
   // Property "debugEnabled"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code debugEnabled} property.
    * @see #getDebugEnabled
    * @see #setDebugEnabled
    */
   public static final Property debugEnabled = newProperty(Flags.HIDDEN, false,null);
   
   /**
    * Get the {@code debugEnabled} property.
    * @see #debugEnabled
    */
   public boolean getDebugEnabled() { return getBoolean(debugEnabled); }
   
   /**
    * Set the {@code debugEnabled} property.
    * @see #debugEnabled
    */
   public void setDebugEnabled(boolean v) { setBoolean(debugEnabled, v, null); }

   ////////////////////////////////////////////////////////////////
   // Action "sendRequest"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code sendRequest} action.
    * @see #sendRequest()
    */
   public static final Action sendRequest = newAction(0,null);
   
   /**
    * Invoke the {@code sendRequest} action.
    * @see #sendRequest
    */
   public void sendRequest() { invoke(sendRequest, null, null); }
   
   ////////////////////////////////////////////////////////////////
   // Action "startRequestTask"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code startRequestTask} action.
    * @see #startRequestTask()
    */
   public static final Action startRequestTask = newAction(Flags.HIDDEN,null);
   
   /**
    * Invoke the {@code startRequestTask} action.
    * @see #startRequestTask
    */
   public void startRequestTask() { invoke(startRequestTask, null, null); }
   
   ////////////////////////////////////////////////////////////////
   // Action "stopRequestTask"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code stopRequestTask} action.
    * @see #stopRequestTask()
    */
   public static final Action stopRequestTask = newAction(Flags.HIDDEN,null);
   
   /**
    * Invoke the {@code stopRequestTask} action.
    * @see #stopRequestTask
    */
   public void stopRequestTask() { invoke(stopRequestTask, null, null); }
   
   ////////////////////////////////////////////////////////////////
   // Topic "successTrigger"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code successTrigger} topic.
    * @see #fireSuccessTrigger
    */
   public static final Topic successTrigger = newTopic(0,null);
   
   /**
    * Fire an event for the {@code successTrigger} topic.
    * @see #successTrigger
    */
   public void fireSuccessTrigger(BBoolean event) { fire(successTrigger, event, null); }
   
   ////////////////////////////////////////////////////////////////
   // Topic "failureTrigger"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code failureTrigger} topic.
    * @see #fireFailureTrigger
    */
   public static final Topic failureTrigger = newTopic(0,null);
   
   /**
    * Fire an event for the {@code failureTrigger} topic.
    * @see #failureTrigger
    */
   public void fireFailureTrigger(BBoolean event) { fire(failureTrigger, event, null); }
   
   ////////////////////////////////////////////////////////////////
   // Topic "routeJson"
   ////////////////////////////////////////////////////////////////
   
   /**
    * Slot for the {@code routeJson} topic.
    * @see #fireRouteJson
    */
   public static final Topic routeJson = newTopic(0,null);
   
   /**
    * Fire an event for the {@code routeJson} topic.
    * @see #routeJson
    */
   public void fireRouteJson(BString event) { fire(routeJson, event, null); }

   ////////////////////////////////////////////////////////////////
   // Type
   ////////////////////////////////////////////////////////////////
   
   @Override
   public Type getType() { return TYPE; }
   public static final Type TYPE = Sys.loadType(BOssEasyApiRequest.class);
   
   /*- ------------ END BAJA AUTO GENERATED CODE -------------- -*/

   /**
    * On station start execution, check whether the component is supposed to be enabled
    * at station start and fire off the task if the component is indeed enabled.
    * Even though there is validation of whether the station is at steady state etc, it
    * doesn't hurt to check once more just in case.
    */
   @Override
   public void started()
   {
      // Validate to see if the license is present and valid
      // if not, don't let it start.
      if (!OssEasyApiLicense.checkLicense())
      {
         // started checks the license with checkLicense, while requestTaskStart and
         // initiateRequest use isLicensed. Returning here skips the status, fault cause and state
         // reset below, so the fault just set stays visible.
         setFault("ossEasyAPI is not licensed");
         return;
      }

      // Check whether the component is supposed to be enabled at startup
      // and fire off the execution task.
      if (getEnabled())
      {
         // This replaces the whole status with ok, dropping any fault bit that was saved with the
         // component.
         setStatus(BStatus.ok);
         // Before steady state the task is not started here; atSteadyState starts it later. Both
         // paths go through requestTaskStart, whose alive check prevents a second task.
         if (Sys.atSteadyState())
         {
            requestTaskStart();
         }
      }
      else
      {
         // Likewise the whole status becomes disabled, not just the disabled bit.
         setStatus(BStatus.disabled);
      }
      // Runs for both enabled and disabled components, clearing fault cause and state text kept
      // from a previous run.
      setFaultCause("");
      setCurrentState("Idle");

      // Clear the last fault message used to suppress generating the same fault
      // over and over again.
      lastFaultMessage = "";

   }

   /**
    * Typical housekeeping to stop the task if the component is stopped.
    */
   @Override
   public void stopped()
   {
      // Only the component's own task is stopped. With the thread pool on there is no task, and
      // nothing is done here.
      requestTaskStop();
   }

   /**
    * Upon steady state, start the request task.
    */
   @Override
   public void atSteadyState()
   {
      // Covers components whose started ran before steady state and so skipped the start. With the
      // thread pool on, requestTaskStart returns without creating anything.
      requestTaskStart();
   }

   /**
    * The changed event pertains to certain properties are either displayed or hidden
    * depending on the options selected by the authorised user.
    */
   @Override
   public void changed(Property property, Context context)
   {
      // If the component is not running, exit.
      if (!isRunning())
      {
         // Changes made while the component is not running are ignored. The slot flag toggling
         // below therefore happens only for changes made at runtime.
         return;
      }

      // Check which property changed and determine what to do.
      if (property == enabled)
      {
         if (getEnabled())
         {
            // makeDisabled keeps the other status bits, so a fault stays set when the component is
            // enabled again.
            setStatus(BStatus.makeDisabled(getStatus(), false));
            requestTaskStart();
         }
         else
         {
            // Besides stopping the task, initiateRequest refuses triggers while disabled, so no
            // new pool requests are queued either.
            setStatus(BStatus.makeDisabled(getStatus(), true));
            requestTaskStop();
         }
      }
      else if (property == httpMethod)
      {
         if (getHttpMethod().hasWriteData())
         {
            // A flag value of 0 replaces the whole flag set of the slot rather than only removing
            // HIDDEN. The same holds for every setFlags call with 0 in this method.
            setFlags(httpBody, 0);
         }
         else
         {
            setFlags(httpBody, Flags.HIDDEN);
         }
      }
      else if (property == authorisation)
      {
         // At most one of credentials and bearerToken is shown at a time; any other auth type
         // hides both. Hiding a slot does not change its stored value.
         if (getAuthorisation().isBasic())
         {
            setFlags(credentials, 0);
            setFlags(bearerToken, Flags.HIDDEN);
         }
         else if (getAuthorisation().isToken())
         {
            setFlags(credentials, Flags.HIDDEN);
            setFlags(bearerToken, 0);
         }
         else
         {
            setFlags(credentials, Flags.HIDDEN);
            setFlags(bearerToken, Flags.HIDDEN);
         }
      }
      else if (property == automaticUpdate)
      {
         if (getAutomaticUpdate())
         {
            setFlags(updatePeriod, 0);
         }
         else
         {
            setFlags(updatePeriod, Flags.HIDDEN);
         }
         // Toggling automatic update triggers a request right away, whether it was turned on or
         // off.
         initiateRequest();
      }
      else if (property == updatePeriod)
      {
         if (getAutomaticUpdate())
         {
            setFlags(updatePeriod, 0);
            // A new period triggers a request only while automatic update is on. Otherwise the
            // value is only kept hidden.
            initiateRequest();
         }
         else
         {
            setFlags(updatePeriod, Flags.HIDDEN);
         }
      }
      else if (property == useThreadPool)
      {
         // With the pool on, requestTaskStart returns early, so the component's own task has to be
         // stopped explicitly here or it would keep running next to the pool.
         if (getUseThreadPool())
         {
            requestTaskStop();
         }
         else
         {
            // useThreadPool is already false at this point, so requestTaskStart goes on to create
            // the task, subject to its license and enabled checks.
            requestTaskStart();
         }
      }
      else if (property == multilineResults)
      {
         // All three response text slots are switched together.
         if (getMultilineResults())
         {
            // Facets are used to show slots as a multiline
            setFacets(responseBody, BFacets.make("multiLine",
                    BBoolean.make(true)));
            setFacets(responseJson, BFacets.make("multiLine",
                    BBoolean.make(true)));
            setFacets(responseError, BFacets.make("multiLine",
                    BBoolean.make(true)));
         }
         else
         {
            // Facets are used to show slots as a multiline
            setFacets(responseBody, BFacets.make("multiLine",
                    BBoolean.make(false)));
            setFacets(responseJson, BFacets.make("multiLine",
                    BBoolean.make(false)));
            setFacets(responseError, BFacets.make("multiLine",
                    BBoolean.make(false)));
         }
      }

   }

   ///////////////////////////////////////////////////////////
   // Action methods
   ///////////////////////////////////////////////////////////
   /**
    * This method triggers the API request and subsequent logic.
    */
   public void doSendRequest()
   {
      // Goes through initiateRequest, so the license and enabled checks apply. Without the pool,
      // the action only wakes a task that is already running.
      initiateRequest();
   }

   /**
    * This method confines the requestTaskStart to a companion method.
    */
   public void doStartRequestTask()
   {
      requestTaskStart();
   }

   /**
    * This method confines the requestTaskStop to a companion method.
    */
   public void doStopRequestTask()
   {
      requestTaskStop();
   }

   ///////////////////////////////////////////////////////////
   // Logic methods
   ///////////////////////////////////////////////////////////
   /**
    * This method is used to start up the request task if it has not yet been started.
    */
   public void requestTaskStart()
   {
      // Check to see if the module is licensed, throw a fault and exit if not.
      if (!OssEasyApiLicense.isLicensed())
      {
         // The license is checked on every start attempt, not only in started.
         setFault("ossEasyAPI is not licensed");
         return;
      }

      // Validate that the component is not disabled. The task will not be started if
      // it is indeed disabled.
      if (!getEnabled())
      {
         // Marks the status disabled while keeping its other bits.
         setStatus(BStatus.makeDisabled(getStatus(), true));
         log.fine("[" + getName() + "] Disabled");
         return;
      }

      // If the component is using a thread pool, no need to create a new task
      // and all we need to worry about is notification to the thread pool queue
      // and those things are taken care of by initiateRequest() method.
      if (getUseThreadPool())
      {
         return;
      }

      // If the component is using its own task because the thread pool isn't wanted, create the
      // requestTask and start the task.
      if ((requestTask != null) && requestTask.isAlive())
      {
         // Reached when started, atSteadyState, an action or a property change already launched a
         // live task. Returning here keeps one component from running two tasks.
         log.fine("[" + getName() + "] Request task already running");
         return;
      }

      // A fresh task object is built on every start. requestTaskStop clears the field, so a
      // stopped task is never reused.
      requestTask = new ApiRequestTask(this);
      requestTask.start();

   }

   /**
    * This method stops the request task without generating a fault.
    */
   public void requestTaskStop()
   {
      // The null check makes a stop before any start, or a repeated stop, do nothing.
      if (null != requestTask)
      {
         // The running task is aborted before the reference is dropped. Clearing the field makes
         // the next requestTaskStart build a new task instead of finding the old one.
         requestTask.abort();
         requestTask = null;
      }
   }

   /**
    * Triggers a request, either by handing the component to the thread pool or by
    * waking up the component's own request task.
    */
   public void initiateRequest()
   {
      // The license is checked on every trigger, so an unlicensed state is reported at each
      // request, not only at start.
      if (!OssEasyApiLicense.isLicensed())
      {
         setFault("ossEasyAPI is not licensed");
         return;
      }

      if (!getEnabled())
      {
         setStatus(BStatus.makeDisabled(getStatus(), true));
         // This goes out at FINE, so it is visible only when the logger level allows FINE.
         log.fine("[" + getName() + "] Disabled");
         return;
      }

      if (getUseThreadPool())
      {
         // The pool is handed the component itself. The own request task is not involved on this
         // path.
         ApiRequestPool.execute(this);
      }
      else
      {
         if (null != requestTask)
         {
            // notifyAll must be called while holding the task's own monitor, or Java throws
            // IllegalMonitorStateException. It only wakes a thread waiting on this same task
            // object. If the task was never started or has been stopped, requestTask is null and
            // the trigger is dropped without a fault or log line.
            synchronized (requestTask)
            {
               requestTask.notifyAll();
            }
         }
      }
   }

   /**
    * Clears the fault when the condition to generate the fault has been cleared.
    */
   public void clearFault()
   {
      // The normal alarm is dispatched only when the status actually carries the fault bit.
      // Clearing a healthy component therefore sends no alarm.
      if (getStatus().isFault())
      {
         getAlarm().dispatch(BSourceState.normal);
      }
      // makeFault with false clears only the fault bit and keeps others such as disabled.
      setStatus(BStatus.makeFault(getStatus(), false));
      setFaultCause("");
      // Resetting lets the next fault be logged even if its message equals the one just cleared.
      lastFaultMessage = "";
   }

   /**
    * This method is used to generate a fault and dispatch an alarm and typically sets
    * several parameters such as the status, fault cause and current state.
    *
    * @param faultMessage The message to be included in the fault cause parameter.
    */
   public void setFault(String faultMessage)
   {
      setStatus(BStatus.makeFault(getStatus(), true));
      setFaultCause(faultMessage);
      // The timestamp changes the state text on every fault, even when the message repeats.
      setCurrentState("Fault @ " + BAbsTime.now());
      setRequestSuccess(false);

      // An identical fault message is logged only once in a row. A different message, or
      // debugEnabled, logs it again. The status, fault cause, state text and alarm are still
      // updated on every call. faultMessage must not be null, because contentEquals is called on
      // it.
      if (!faultMessage.contentEquals(lastFaultMessage) || getDebugEnabled())
      {
         log.severe("[" + getName() + "] " + faultMessage);
         // Storing the message is what suppresses the next identical log line. started and
         // clearFault reset it to "", so the next non-empty fault message after either of them is
         // logged.
         lastFaultMessage = faultMessage;
      }

      // The fault alarm is dispatched on every call, including repeats whose log line was
      // suppressed above.
      getAlarm().dispatch(BSourceState.fault);

      // Only the body and JSON text are cleared. responseCode, responseHeader and responseError
      // keep their last values.
      if (getClearOutputOnFault())
      {
         setResponseBody("");
         setResponseJson("");
      }

   }

   /**
    * If the debug flag is set, the message sent to the method are sent to the log.
    * @param debugMessage The message to be sent to the log if debug is enabled.
    */
   public void dbgMsg(String debugMessage)
   {
      if (getDebugEnabled())
      {
         // This is logged at FINEST, so the line appears only if the logger level allows FINEST.
         // debugEnabled alone may not be enough.
         log.finest("[" + getName() + "] " + debugMessage);
      }
   }


   ///////////////////////////////////////////////////////////
   // Fields
   ///////////////////////////////////////////////////////////
   private ApiRequestTask requestTask = null;
   // An empty string means no fault has been logged since the last start or clearFault.
   private String lastFaultMessage = "";

   public BIcon getIcon()
   {
       // The icon is loaded from inside the module by its module path.
       return BIcon.make("module://ossEasyAPI/icons/cloud-icon.png");
   }
   

   ///////////////////////////////////////////////////////////
   // Static data
   ///////////////////////////////////////////////////////////
   private static final Logger log = OssEasyApiLog.getLog();
}
