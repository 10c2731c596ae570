package com.obvivia.ossEasyAPI.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.obvivia.ossEasyAPI.alarm.BStaleAlarmExt;
import com.obvivia.ossEasyAPI.license.OssEasyApiLicense;
import com.obvivia.ossEasyAPI.processing.DataTreeGenerator;
import com.obvivia.ossEasyAPI.processing.XmlProcessor;
import com.obvivia.ossEasyAPI.request.HttpBasicAuth;
import com.obvivia.ossEasyAPI.request.HttpRequest;

import java.net.URI;
import java.util.HashMap;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BString;

/**
 * Class to send an API request and process the response.
 *
 */
public class ApiRequestProcessor {

  public ApiRequestProcessor(BOssEasyApiRequest newRequestComponent) {
    master = newRequestComponent;
  }

  /**
   * Perform the API request, and then process the result.
   */
  public void sendRequest() {

    //Return if module is not licensed
    if (!OssEasyApiLicense.isLicensed()) {
      master.setFault("ossEasyAPI is not licensed");
      return;
    }

    //Return if URL is not set
    if (master.getApiUrl().isEmpty()) {
      // The code is reset to 0 so the previous request's response code is not left showing.
      master.setResponseCode(0);
      master.setFault("API URL is not set");
      return;
    }

    //Set HTTP headers (copy, so the authorisation header does not persist in the header component)
    HashMap<String, String> headerFields = new HashMap<>(master.getHttpHeader().getHeaderList());

    //Add authorisation header if needed
    if (master.getAuthorisation().isBasic()) {
      //Use basic auth
      headerFields.put("Authorization", "Basic " + HttpBasicAuth.encode(master.getCredentials()));
    } else if (master.getAuthorisation().isToken()) {
      //Using bearer token
      headerFields.put("Authorization", "Bearer " + master.getBearerToken());
    }

    //Initialize HTTP request parameters
    String writeBody = null;
    // GET sends no body. POST, PUT and DELETE send the configured body.
    if (master.getHttpMethod().hasWriteData()) {
      writeBody = master.getHttpBody();
    }

    //Perform API request
    HttpRequest request = new HttpRequest(master.getApiUrl(), master.getHttpMethod().getTag().toUpperCase(), headerFields, writeBody,
      master.getConnectTimeout(), master.getReadTimeout(), master.getMaxResponseSize());

    request.setRemoveNewlines(master.getRemoveLineEnds());
    request.setDebugEnabled(master.getDebugEnabled());
    request.setDebugIdent(master.getName());

    //Send request
    master.setCurrentState("Request in progress");
    request.sendRequest();
    int responseCode = request.getResponseCode();
    // This code comes from the first response. It is overwritten if a redirect is followed.
    master.setResponseCode(responseCode);

    //Check for redirect
    if (responseCode >= 300 && responseCode < 400 && request.getRedirectLocation() != null) {
      //Redirection received, a relative location is resolved against the configured URL
      String redirectLocation = request.getRedirectLocation();
      try {
        redirectLocation = new URI(master.getApiUrl()).resolve(redirectLocation).toString();
      } catch (Exception e) {
        //Not resolvable, the location is requested as given
      }
      // A same-origin redirect reuses the request and its headers, including Authorization. Any
      // other origin gets a new request built from headerFields without Authorization. Only one
      // redirect is followed. A further 3xx is treated as the final response.
      if (isSameOrigin(master.getApiUrl(), redirectLocation)) {
        request.setApiUrl(redirectLocation);
      } else {
        //Authorization is only sent to the origin of the configured URL
        headerFields.keySet().removeIf(name -> "Authorization".equalsIgnoreCase(name));
        request = new HttpRequest(redirectLocation, master.getHttpMethod().getTag().toUpperCase(), headerFields, writeBody,
          master.getConnectTimeout(), master.getReadTimeout(), master.getMaxResponseSize());
        request.setRemoveNewlines(master.getRemoveLineEnds());
        request.setDebugEnabled(master.getDebugEnabled());
        request.setDebugIdent(master.getName());
      }
      master.dbgMsg("Redirecting to " + redirectLocation);

      //Send request for new location
      request.sendRequest();
      master.setResponseCode(request.getResponseCode());
    }

    //Process response
    if (request.getRequestSuccess()) {
      processSuccess(request);
    } else {
      processFailure(request);
    }
  }

  /**
   * Process successful request response.
   *
   * @param request Http request object
   */
  public void processSuccess(HttpRequest request) {

    // This clears any error left by an earlier request before processResponse can set a new one.
    master.setResponseError("");
    master.setResponseBody(request.getResponseBody());

    //Parse response to JSON
    processResponse(request.getResponseBody());

    //Process response headers
    master.getResponseHeader().process(request.getResponseHeaders());

    //Set request success properties
    master.setRequestSuccess(true);
    master.clearFault();

    //Set last request time and update current state string
    BAbsTime requestTime = BAbsTime.make(request.getRequestTime());
    master.setLastRequestSuccess(requestTime);
    master.setCurrentState("Request success @ " + requestTime);

    //Fire success trigger
    master.fireSuccessTrigger(BBoolean.TRUE);

    //Fire route JSON if response JSON is not empty
    if (!master.getResponseJson().isEmpty()) {
      // This routes whatever responseJson holds after processResponse. If the body was empty or
      // not JSON and clearOutputOnFault is off, that is the previous value.
      master.fireRouteJson(BString.make(master.getResponseJson()));
    }

    //Notify stale alarm extension if present
    BStaleAlarmExt[] alarms = master.getChildren(BStaleAlarmExt.class);
    // Only the first stale alarm extension is notified.
    if (alarms != null && alarms.length > 0) {
      alarms[0].requestSuccess();
    }
  }

  /**
   * Process failed request response.
   *
   * @param request Http request object
   */
  public void processFailure(HttpRequest request) {
    master.setResponseError(request.getResponseError());
    master.setFault(request.getFaultMessage());
    master.fireFailureTrigger(BBoolean.TRUE);
  }

  /**
   * Process the body of the response.
   * Response is parsed as JSON.  XML is parsed to JSON, other data fails.
   *
   * @param responseBody Response body to process.
   */
  public void processResponse(String responseBody) {

    //Set response JSON
    if (responseBody == null || responseBody.isEmpty()) {
      //Response body is empty - clear response if requested
      if (master.getClearOutputOnFault()) {
        master.setResponseJson("");
      }

    } else {
      //Valid response body

      Gson gson = new Gson();
      // This stays null when the body is not JSON or parses to a bare value such as a number or
      // string. Null selects the XML fallback below.
      JsonElement inputJson = null;
      try {
        //Response is JSON
        inputJson = gson.fromJson(responseBody, JsonElement.class);

        //Check for valid response JSON (json object or json array)
        if (!inputJson.isJsonObject() && !inputJson.isJsonArray()) {
          inputJson = null;
        }

      } catch (Exception e) {
        //Not JSON
        master.dbgMsg("Response is not JSON");
      }

      //Process response as XML
      if (inputJson == null) {
        String xmlJson = XmlProcessor.processXmlToJson(responseBody);

        if (xmlJson != null) {
          xmlJson = xmlJson.trim();
          //If string is empty or empty JSON object, ignore.  Otherwise, attempt to parse
          if (!xmlJson.isEmpty() && !xmlJson.equals("{}")) {
            try {
              inputJson = gson.fromJson(xmlJson, JsonElement.class);
            } catch (Exception e) {
              //Not valid JSON
            }
          }
        }
      }

      //Process response JSON
      try {
        if (inputJson != null) {
          // The JSON is stored in compact form by toString, whatever the original formatting.
          master.setResponseJson(inputJson.toString().trim());

          //Generate data tree if enabled
          if (master.getGenerateDataTree()) {
            DataTreeGenerator.generate(master, inputJson);
          }

        } else {
          master.dbgMsg("Response not valid JSON");
          master.setResponseError("Response not valid JSON");

          //Clear response string if configured, otherwise leave "as-is"
          if (master.getClearOutputOnFault()) {
            master.setResponseJson("");
          }
        }
      } catch (Exception ex) {
        // Exceptions from data tree generation are printed and swallowed. By then responseJson has
        // already been set.
        ex.printStackTrace();
      }
    }
  }

  /**
   * Check whether a redirect location has the same scheme, host and port as the base URL.
   *
   * @param baseUrl configured request URL
   * @param location redirect location
   * @return true if both share the same origin
   */
  private static boolean isSameOrigin(String baseUrl, String location) {
    try {
      URI base = new URI(baseUrl);
      URI target = base.resolve(location);
      return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
        && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
        && base.getPort() == target.getPort();
    } catch (Exception e) {
      return false;
    }
  }

  private final BOssEasyApiRequest master;
}
