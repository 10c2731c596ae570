package com.obvivia.ossEasyAPI.legacy;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Base64;

import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BAbsTime;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class HttpMessages
{

  private String url;
  private BUsernameAndPassword creds;
  private BOssEasyAPI HttpComponentMaster;

  public HttpMessages(String url, BUsernameAndPassword creds, BOssEasyAPI HttpComponentMaster)
  {
    // sendRequest reassigns url when it adds GETWithParam query text, so a second call on the same
    // instance appends the parameters again.
    this.url = url.trim();
    this.creds = creds;
    this.HttpComponentMaster = HttpComponentMaster;
  }

  /**
   * Communication Component to send requests to Web API Endpoint
   */
  protected JSONArray sendRequest()
  {
    String errorResponseMessage = "Error unknown";

    try // outer more generic catch
    {

      // add url parameters if applicable as check if empty
      try
      {
        // If building the query string throws, the error is only printed and the request is sent
        // to the bare url.
        if (HttpComponentMaster.getRequestType().equals(BAPIAuthType.GETWithParam))
        {
          url = AddURL(url, HttpComponentMaster.getParamProperty());
        }
      } // if error try and continue
      catch (Exception e)
      {
        e.printStackTrace();
      }

      URL address = new URL(url); // could have error
      HttpURLConnection connection = (HttpURLConnection)address.openConnection();

      if (HttpComponentMaster.getRequestType().equals(BAPIAuthType.StandardGET))
      {
        connection.setRequestMethod("GET");
        connection = AddHeader(HttpComponentMaster.getHeaderProperty(), connection);
        connection.setDoOutput(false);

      } // basic auth GET
      else if (HttpComponentMaster.getRequestType().equals(BAPIAuthType.GETWithBasicAuth))
      {
        String user = this.creds.getUsername();
        // The password is read inside doPrivileged. Credentials are sent as Base64 of "user:pass",
        // so "a:b" becomes "Basic YTpi".
        String pass = AccessController.doPrivileged(new PrivilegedAction<String>()
        {
          public String run()
          {
            return creds.getPassword().getValue();
          }
        });
        String userpass = user + ":" + pass;
        byte[] basicAuthArray = Base64.getEncoder().encode(userpass.getBytes(StandardCharsets.UTF_8));
        String basicAuthCred = new String(basicAuthArray);

        connection.setRequestMethod("GET");
        connection = AddHeader(HttpComponentMaster.getHeaderProperty(), connection);
        // Authorization and every other header must be set before AddBody opens the output stream,
        // because request properties cannot change once the connection is in use.
        connection.setRequestProperty("Authorization", "Basic " + basicAuthCred);
        connection.setDoOutput(false);
      } // bearer token GET
      else if (HttpComponentMaster.getRequestType().equals(BAPIAuthType.GETWithBearerToken))
      {
        connection.setRequestMethod("GET");
        connection = AddHeader(HttpComponentMaster.getHeaderProperty(), connection);
        connection.setRequestProperty("Authorization", "Bearer " + HttpComponentMaster.getBearerToken());
        connection.setDoOutput(false);
      } // standard GET with params
      else if (HttpComponentMaster.getRequestType().equals(BAPIAuthType.GETWithParam))
      {
        connection.setRequestMethod("GET");
        connection = AddHeader(HttpComponentMaster.getHeaderProperty(), connection);
        connection.setDoOutput(false);

      } // standard post
      else if (HttpComponentMaster.getRequestType().equals(BAPIAuthType.StandardPOST))
      {
        connection.setRequestMethod("POST");
        connection = AddHeader(HttpComponentMaster.getHeaderProperty(), connection);
        connection.setDoOutput(true);
        // The body is written before getResponseCode, which is the call that completes the
        // exchange.
        AddBody(connection);
      } // basic auth post
      else if (HttpComponentMaster.getRequestType().equals(BAPIAuthType.POSTWithBasicAuth))
      {
        String user = this.creds.getUsername();
        String pass = AccessController.doPrivileged(new PrivilegedAction<String>()
        {
          public String run()
          {
            return creds.getPassword().getValue();
          }
        });
        String userpass = user + ":" + pass;
        byte[] basicAuthArray = Base64.getEncoder().encode(userpass.getBytes(StandardCharsets.UTF_8));
        String basicAuthCred = new String(basicAuthArray);

        connection.setRequestMethod("POST");
        connection = AddHeader(HttpComponentMaster.getHeaderProperty(), connection);
        connection.setRequestProperty("Authorization", "Basic " + basicAuthCred);
        connection.setDoOutput(true);
        AddBody(connection);
      } // bearer token POST
      else if (HttpComponentMaster.getRequestType().equals(BAPIAuthType.POSTWithBearerToken))
      {
        connection.setRequestMethod("POST");
        connection = AddHeader(HttpComponentMaster.getHeaderProperty(), connection);
        connection.setRequestProperty("Authorization", "Bearer " + HttpComponentMaster.getBearerToken());
        connection.setDoOutput(true);
        AddBody(connection);
      } // standard PUT
      else if (HttpComponentMaster.getRequestType().equals(BAPIAuthType.StandardPUT))
      {
        connection.setRequestMethod("PUT");
        connection = AddHeader(HttpComponentMaster.getHeaderProperty(), connection);
        connection.setDoOutput(true);
        AddBody(connection);
      } // basic auth PUT
      else if (HttpComponentMaster.getRequestType().equals(BAPIAuthType.PUTWithBasicAuth))
      {
        String user = this.creds.getUsername();
        String pass = AccessController.doPrivileged(new PrivilegedAction<String>()
        {
          public String run()
          {
            return creds.getPassword().getValue();
          }
        });
        String userpass = user + ":" + pass;
        byte[] basicAuthArray = Base64.getEncoder().encode(userpass.getBytes(StandardCharsets.UTF_8));
        String basicAuthCred = new String(basicAuthArray);

        connection.setRequestMethod("PUT");
        connection = AddHeader(HttpComponentMaster.getHeaderProperty(), connection);
        connection.setRequestProperty("Authorization", "Basic " + basicAuthCred);
        connection.setDoOutput(true);
        AddBody(connection);
      } // bearer token PUT
      else if (HttpComponentMaster.getRequestType().equals(BAPIAuthType.PUTWithBearerToken))
      {
        connection.setRequestMethod("PUT");
        connection = AddHeader(HttpComponentMaster.getHeaderProperty(), connection);
        connection.setRequestProperty("Authorization", "Bearer " + HttpComponentMaster.getBearerToken());
        connection.setDoOutput(true);
        AddBody(connection);
      }

      // update string
      HttpComponentMaster.setOutString("Connection in progress");
      HttpComponentMaster.debug("Sending request");

      // If the request type matched no branch above, the connection goes out with
      // HttpURLConnection's default method, GET, and with no headers.
      int responseCode = connection.getResponseCode();
      HttpComponentMaster.setResponseCode(responseCode);

      errorResponseMessage = "Error: " + responseCode + " - " + connection.getResponseMessage();

      // 200 indicates response is ok and good send back for interpration
      // also some have 202, 201, if other codes record them
      if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_ACCEPTED)
      {
        HttpComponentMaster.debug("Request success");
        BufferedReader inStrm = new BufferedReader(new InputStreamReader(connection.getInputStream()));

        String line;
        StringBuilder results = new StringBuilder();
        // readLine drops the line breaks, so the lines are joined with no separator.
        while ((line = inStrm.readLine()) != null)
        {
          results.append(line);
        } // end while response
        inStrm.close();
        int SubStringLength = 25000;
        // Only the displayed string is capped at 25000 characters; parsing below uses the full
        // response.
        HttpComponentMaster.setOutString(results.length() > SubStringLength ? results.toString().substring(0, SubStringLength) : results.toString());
        HttpComponentMaster.setLastUpdate(BAbsTime.now());
        JSONArray jsonResp = processResponse(results.toString());
        // The error flag is cleared even when processResponse returns null because no parser
        // accepted the body.
        HttpComponentMaster.setErrorFlag(false); // not an error now
        if (jsonResp != null)
        {
          HttpComponentMaster.setJsonString(jsonResp.toString());
        }
        return jsonResp; // return proper response
      } // end if 200 code
      //HTTP 204 has no content returned
      else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT)
      {
        // A 204 response clears the output and returns null without setting the error flag.
        HttpComponentMaster.setOutString("");
        HttpComponentMaster.setLastUpdate(BAbsTime.now());
        HttpComponentMaster.setErrorFlag(false);
        HttpComponentMaster.setJsonString("");
        HttpComponentMaster.debug("Request returned no content (204)");
        return null;
      }
      else // no responses
      {
        HttpComponentMaster.setOutString(errorResponseMessage);
        HttpComponentMaster.setErrorFlag(true);
        HttpComponentMaster.error(errorResponseMessage);
        
        // Try to read error stream for more details
        if (connection.getErrorStream() != null)
        {
          BufferedReader errStrm = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
          StringBuilder errBody = new StringBuilder();
          String line;
          while ((line = errStrm.readLine()) != null)
          {
            errBody.append(line);
          }
          errStrm.close();
          HttpComponentMaster.debugExtra("Error response: " + errBody.toString());
        }
        
        return null; // return null due to error
      }

    } // end of big try (other than open connection)
    //This determines which failure occurred 
    catch (MalformedURLException urlEx) //more specific URL issues
    {
      urlEx.printStackTrace();
      errorResponseMessage = "Connection Failed: Malformed URL Exception";
    }
    catch (SSLException sslEx) // SSL errors
    {
      sslEx.printStackTrace();
      errorResponseMessage = "Connection Failed: SSL Exception";
    }
    catch (UnknownHostException hostEx) // unable to contact server
    {
      hostEx.printStackTrace();
      errorResponseMessage = "Connection Failed: Unknown Host Exception";
    }
    catch (IOException ioEx) // failure in reading the response or request
    {
      ioEx.printStackTrace();
      errorResponseMessage = "Connection Failed: IO Exception";
    }
    catch (IllegalArgumentException argEx) // invalid characters in the URL
    {
      argEx.printStackTrace();
      errorResponseMessage = "Connection Failed: Invalid Characters in URL";
    }
    catch (Exception ex) // any other failure
    {
      ex.printStackTrace();
      errorResponseMessage = "Unknown Exception: " + ex;
    }

    // if got to this spot then error occurred update component
    HttpComponentMaster.setOutString(errorResponseMessage);
    HttpComponentMaster.setErrorFlag(true);
    HttpComponentMaster.error(errorResponseMessage);
    return null;

  }

  /**
   * Based on what type of response is expected process the data
   */
  public JSONArray processResponse(String response)
  {
    // if detect need to check all types
    if (HttpComponentMaster.getDataType().equals(BSelectParseType.Type_Detect))
    {
      JSONArray respArr = processXMLandHTML(response);
      if (respArr != null)
      {
        return respArr;
      }

      // Reached only if the XML parse failed, so HTML with embedded JSON that is also valid XML is
      // returned as XML.
      respArr = processJSONinHtml(response);
      if (respArr != null)
      {
        return respArr;
      }

      respArr = processJSON(response);
      if (respArr != null)
      {
        return respArr;
      }

      // something is not working
      return null;
    } // end if detect
    // XML or HTML response
    else if (HttpComponentMaster.getDataType().equals(BSelectParseType.Type_XML) || HttpComponentMaster.getDataType().equals(BSelectParseType.Type_HTML))
    {
      return processXMLandHTML(response);
    } // JSON inside HTML
    else if (HttpComponentMaster.getDataType().equals(BSelectParseType.Type_JSONinHTML))
    {
      return processJSONinHtml(response);

    } // regular json process including array
    else if (HttpComponentMaster.getDataType().equals(BSelectParseType.Type_JSON))
    {
      return processJSON(response);
    }

    // did not find any type issue somewhere
    return null;
  }

  /**
   * Process XML or HTML data
   */
  private JSONArray processXMLandHTML(String response)
  {
    // Any angle bracket sends the text to the XML parser. An object becomes a one-element array.
    if (response.contains("<") || response.contains("</") || response.contains(">"))
    {
      try
      {
        JSONObject responseAsJson = XML.toJSONObject(response);
        JSONArray respArr = new JSONArray();
        respArr.put(responseAsJson);
        // The check for "<html" ignores case and only chooses which type label is recorded.
        if(response.toLowerCase().contains("<html"))
        {
          CheckAndSetDataType(BSelectParseType.Type_HTML);
        }
        else
        {
           CheckAndSetDataType(BSelectParseType.Type_XML);
        }
        return respArr;
      }
      catch (Exception e) // bugged process
      {
        // Any parse failure resets the data type to Type_Detect, so the next request detects
        // again.
        CheckAndSetDataType(BSelectParseType.Type_Detect);
        return null;

      }
    } // end of xml/html process
    else
    {
      CheckAndSetDataType(BSelectParseType.Type_Detect);
      return null;
    }

  }

  /**
   * Process JSON inside HTML data
   */
  private JSONArray processJSONinHtml(String response)
  {
    // check could be JSON in HTML page
    if (response.toLowerCase().contains("<html"))
    {
      // process for getting json out of page
      int indexOfOpeningBrace = response.indexOf('{');
      // substring's end index is exclusive, hence +1. For "<html>{"a":1}</html>" the span is 6 to
      // 13, giving {"a":1}.
      int indexOfClosingBrace = response.lastIndexOf('}') + 1;

      // if found both brances and something
      if ((indexOfOpeningBrace != -1) && (indexOfClosingBrace > indexOfOpeningBrace))
      {
        // sometimes JSON object in html can also be JSON array
        // and only when a ']' directly follows the last '}'
        if ((indexOfOpeningBrace > 0) && (response.charAt(indexOfOpeningBrace - 1) == '[')
            && response.startsWith("]", indexOfClosingBrace))
        {
          // reduce opening position by 1 and increase closing by 1 to get array
          indexOfOpeningBrace--;
          indexOfClosingBrace++;
          String jsonArray = response.substring(indexOfOpeningBrace, indexOfClosingBrace);

          JSONArray respArr = new JSONArray(jsonArray);

          CheckAndSetDataType(BSelectParseType.Type_JSONinHTML);
          return respArr;

        } // end of json array in html
        else
        {
          try
          {
            String json = response.substring(indexOfOpeningBrace, indexOfClosingBrace);
            JSONObject respObj = new JSONObject(json);
            JSONArray respArr = new JSONArray();
            respArr.put(respObj);

            CheckAndSetDataType(BSelectParseType.Type_JSONinHTML);
            return respArr;
          }
          catch (JSONException je)
          {
            je.printStackTrace();
          }
        } // end of json object in html
      }// end of found braces to search between
        
    } // end of remove <html request
    CheckAndSetDataType(BSelectParseType.Type_Detect);
    return null;
  }

  /**
   * Process raw JSON data
   */
  private JSONArray processJSON(String response)
  {
    // try and process as JSON object
    try
    {
      // A JSON object is tried first and wrapped in a one-element array. A top-level array is
      // tried next and returned as it is.
      JSONObject o = new JSONObject(response);
      JSONArray a = new JSONArray();
      a.put(o);

      CheckAndSetDataType(BSelectParseType.Type_JSON);
      return a;
    }
    catch (JSONException je) // not a json obj - process as json array
    {
      // if it fails here nothing else to do
      try
      {
        JSONArray a = new JSONArray(response);

        CheckAndSetDataType(BSelectParseType.Type_JSON);
        return a;
      }
      catch (JSONException je2)
      {
        // did not find any type issue somewhere
        CheckAndSetDataType(BSelectParseType.Type_Detect);
        return null;
      }
    }
  }

  /**
   * Check if data type exists and for reporting in GUI is not correct if exists
   */
  private void CheckAndSetDataType(BSelectParseType detectedType)
  {
    // The data type is written only when it differs, so repeated calls with the same value leave
    // the component untouched.
    if (!HttpComponentMaster.getDataType().equals(detectedType))
    {
      HttpComponentMaster.setDataType(detectedType);
    }
  }

  /**
   * Add headers for https connections
   */
  private HttpsURLConnection AddHeader(String x, HttpsURLConnection con)
  {
    // add support for key,Value in GUI
    System.out.print(x);
    // This just splits the data and sets as HTTP headers with key/values
    String[] Lines = SplitHeader(x);
    int IndexOfcolon = 0;
    String Key = "";
    String Value = "";

    for (String L : Lines)
    {
      IndexOfcolon = L.indexOf(":");

      if (IndexOfcolon > 0)
      {
        Key = L.substring(0, IndexOfcolon);
        Value = L.substring(IndexOfcolon + 1, L.length());
        try
        {
          con.setRequestProperty(Key, Value);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }

      }
    }
    return con;
  }

  /**
   * Add header properties for http connection
   */
  private HttpURLConnection AddHeader(String x, HttpURLConnection con)
  {
    // This just splits the data and sets as HTTP headers with key/values
    String[] Lines = SplitHeader(x);
    int IndexOfcolon = 0;
    String Key = "";
    String Value = "";

    for (String L : Lines)
    {
      // Splits at the first colon only. Lines with no colon, or a colon at position 0, are
      // skipped. "Accept: text/xml" sets key "Accept" and value " text/xml", keeping the leading
      // space.
      IndexOfcolon = L.indexOf(":");

      if (IndexOfcolon > 0)
      {
        Key = L.substring(0, IndexOfcolon);
        Value = L.substring(IndexOfcolon + 1, L.length());
        // A header that fails is printed and skipped, so the remaining headers are still applied.
        try
        {
          con.setRequestProperty(Key, Value);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    return con;
  }

  /**
   * This just splits the data and sets as URL query parameters
   */
  private String AddURL(String baseUrl, String paramText)
  {
    // Empty parameter text leaves the URL unchanged, with no '?' added.
    if(paramText.isEmpty())
    {
      return baseUrl;
    }
    
    String[] Lines = SplitHeader(paramText);
    int IndexOfcolon = 0;
    String Key = "";
    String Value = "";
    StringBuilder OutString = new StringBuilder();
    OutString.append(baseUrl);
    OutString.append('?');

    for (String L : Lines)
    {
      // All whitespace is removed, including inside values. "a: 1\nb:2" appended to a url gives
      // "url?a=1&b=2".
      L = L.replaceAll("\\s+", "");
      IndexOfcolon = L.indexOf(":");
      // A blank line or a line with no colon is skipped.
      if (IndexOfcolon < 0)
      {
        continue;
      }
      Key = L.substring(0, IndexOfcolon);
      Value = L.substring(IndexOfcolon + 1);
      OutString.append(Key);
      OutString.append('=');
      OutString.append(Value);      
      OutString.append("&");
    }
    //remove last character as on & character
    OutString.deleteCharAt(OutString.length() - 1);

    return OutString.toString();
  }

  /**
   * break into parts to add as headers in request
   */
  private String[] SplitHeader(String x)
  {
    // this splits lines and returns a array of strings used in multiple functions
    return x.split("\\r?\\n");
  }

  /**
   * Write the body property to the request body
   */
  private void AddBody(HttpURLConnection Connection)
  {
    try
    {
      DataOutputStream wr = new DataOutputStream(Connection.getOutputStream());
      // The body is sent as UTF-8 bytes.
      wr.write(HttpComponentMaster.getBodyProperty().getBytes("UTF-8"));
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

  }
}
