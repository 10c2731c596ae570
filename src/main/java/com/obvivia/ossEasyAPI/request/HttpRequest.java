/*
 * Performs one HTTP request from settings held in the object and keeps the outcome for later
 * reading. Constructors or setters fill in the URL, method, headers, optional body, timeouts and
 * size limit. sendRequest then sends the request, reads the body or error body up to the limits,
 * and records the status, headers, timing and a fault text. The getters report that result
 * afterwards. The same instance can be sent again, because sendRequest starts by resetting the
 * status, body, error, timing, fault and redirect fields.
 */
package com.obvivia.ossEasyAPI.request;

import com.obvivia.ossEasyAPI.log.OssEasyApiLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

//
// HttpRequest
//
public class HttpRequest
{

    // --- Parameters --- //

    private String               requestApiUrl        = null;

    private String               requestHttpMethod    = null;
    private HashMap<String,String> headerFields       = null;
    private String               writeBody            = null;

    /**
     * Both timeouts are in milliseconds and go straight to HttpURLConnection, where zero means
     * waiting without limit.
     */
    private int                  connectTimeout       = DEFAULT_CONNECT_TIMEOUT;
    private int                  readTimeout          = DEFAULT_READ_TIMEOUT;
    /**
     * Counted in characters read, not bytes; the default allows 1,000,000.
     */
    private int                  maxResponseSize      = DEFAULT_MAX_RESPONSE_SIZE;
    private boolean              removeNewlines       = false;

    // --- Response Fields --- //

    private boolean              requestSuccess       = false;
    /**
     * Set only for socket timeouts, socket errors and unknown hosts; other exceptions leave it
     * false.
     */
    private boolean              connectionFailure    = false;
    private int                  responseCode         = 0;
    private long                 requestTime          = 0;
    private String               responseBody         = "";
    private String               responseError        = "";
    /**
     * Holds this text only before the first send; sendRequest replaces it with "unknown", and a
     * successful request leaves that value in place.
     */
    private String               faultMessage         = "Unknown request fault";
    private String               redirectLocation     = null;
    private Map<String, List<String>> responseHeaders = null;

    // --- Debug --- //

    private boolean              debugEnabled         = false;
    private String               debugIdent           = "";

    // --- Constants --- //

    private static final int     DEFAULT_CONNECT_TIMEOUT   = 30 * 1000;
    private static final int     DEFAULT_READ_TIMEOUT      = 30 * 1000;
    private static final int     DEFAULT_MAX_RESPONSE_SIZE = 1000 * 1000;
    private static final Logger  log                  = OssEasyApiLog.getLog();

    // --- Constructors --- //

    //
    // HttpRequest - Full arguments
    //
    public HttpRequest(String newApiUrl, String newHttpMethod, HashMap<String,String> newHeaderFields, String newWriteBody, int newConnectTimeout, int newReadTimeout, int newMaxResponseSize)
    {
        requestApiUrl     = newApiUrl;
        requestHttpMethod = newHttpMethod;
        headerFields      = newHeaderFields;
        writeBody         = newWriteBody;
        connectTimeout    = newConnectTimeout;
        readTimeout       = newReadTimeout;
        maxResponseSize   = newMaxResponseSize;
    }

    //
    // HttpRequest - Default timeouts and response size
    //
    public HttpRequest(String newApiUrl, String newHttpMethod, HashMap<String,String> newHeaderFields, String newWriteBody)
    {
        // Leaves both timeouts at 30 seconds and the response limit at its default.
        requestApiUrl     = newApiUrl;
        requestHttpMethod = newHttpMethod;
        headerFields      = newHeaderFields;
        writeBody         = newWriteBody;
    }

    //
    // HttpRequest - With request parameters
    //
    public HttpRequest(String newApiUrl, String newHttpMethod, HashMap<String,String> newHeaderFields)
    {
        // With no body set, sendRequest never opens an output stream.
        requestApiUrl     = newApiUrl;
        requestHttpMethod = newHttpMethod;
        headerFields      = newHeaderFields;
    }

    //
    // HttpRequest - With just URL and method
    //
    public HttpRequest(String newApiUrl, String newHttpMethod)
    {
        // No extra header fields are sent.
        requestApiUrl     = newApiUrl;
        requestHttpMethod = newHttpMethod;
    }

    // --- Request Methods --- //

    //
    // sendRequest - Returns true if sent and http response code was success, false otherwise
    //
    public boolean sendRequest()
    {
        // Resetting first keeps values from an earlier send out of this one; responseHeaders is
        // replaced only once a valid status arrives.
        requestSuccess   = false;
        connectionFailure= false;
        responseCode     = 0;
        requestTime      = 0;
        responseBody     = "";
        responseError    = "";
        faultMessage     = "unknown";
        redirectLocation = null;

        try
        {
            dbgMsg("Sending request: " + requestApiUrl);

            // A malformed URL throws here and reaches the general catch, so connectionFailure
            // stays false.
            URL requestUrl = new URL(requestApiUrl);
            HttpURLConnection reqCon = (HttpURLConnection)requestUrl.openConnection();

            reqCon.setDoInput(true);
            reqCon.setConnectTimeout(connectTimeout);
            reqCon.setReadTimeout(readTimeout);
            // The connection follows redirects itself, so a 3xx status is only seen when a
            // redirect is not followed.
            reqCon.setInstanceFollowRedirects(true);

            reqCon.setRequestMethod(requestHttpMethod);

            if (headerFields != null)
            {
                for (String fieldName : headerFields.keySet())
                {
                    // Headers must be applied before the connection starts, because request
                    // properties can no longer be set after that.
                    reqCon.setRequestProperty(fieldName, headerFields.get(fieldName));
                }
            }

            if (writeBody == null)
            {
                reqCon.setDoOutput(false);
            }
            else
            {
                dbgMsg("Request write size = " + writeBody.length());
                reqCon.setDoOutput(true);
                // Content-Length is set before getOutputStream, since that call connects and sends
                // the headers.
                reqCon.setRequestProperty("Content-Length", String.valueOf(writeBody.length()));
                DataOutputStream conOutput = new DataOutputStream(reqCon.getOutputStream());
                conOutput.write(writeBody.getBytes());
            }

            // This completes the request and blocks for the reply within the read timeout.
            responseCode = reqCon.getResponseCode();

            // HttpURLConnection returns -1 when the reply is not valid HTTP; this is reported as a
            // fault with code 0, and nothing is read.
            if (responseCode < 0)
            {
                faultMessage = "Invalid HTTP response";
                responseCode = 0;
            }
            else
            {
                // Wall-clock milliseconds at the moment the response arrived; the value stays 0
                // unless a valid status was read.
                requestTime = System.currentTimeMillis();
                dbgMsg("Request response code: " + responseCode + " = " + reqCon.getResponseMessage());
                // Copied into a new map; HttpURLConnection lists the status line under a null key,
                // which a HashMap can hold.
                responseHeaders = new HashMap<>(reqCon.getHeaderFields());
                long contentLength = 0;
                InputStream inputStrm;

                // Statuses below 400 are read from the normal stream, and 4xx and 5xx from the
                // error stream, which can be null when the server sent no body.
                if (responseCode < 400)
                {
                    inputStrm = reqCon.getInputStream();

                    try
                    {
                        // A missing or non-numeric Content-Length throws and leaves contentLength
                        // at 0, which bounds the read only by end of stream and maxResponseSize;
                        // error bodies never get a length bound.
                        contentLength = Long.parseLong(reqCon.getHeaderField("Content-Length"));
                        dbgMsg("Request response content length = " + contentLength);
                    }
                    catch (Exception parseException)
                    {}
                }
                else
                {
                    inputStrm = reqCon.getErrorStream();
                }

                // The Location is kept only for a final 3xx status and stays null otherwise.
                if (responseCode >= 300 && responseCode < 400)
                {
                    redirectLocation = reqCon.getHeaderField("Location");
                }

                StringBuilder responseStr = new StringBuilder();
                int inputChar;
                // charCount counts every character read, including newlines dropped below, so both
                // limits apply to the raw text.
                long charCount     = 0;
                boolean maxExceeded = false;

                if (inputStrm != null)
                {
                    // A gzip body is decompressed before being decoded as characters; its
                    // Content-Length counts compressed bytes, so it does not bound the text.
                    // Other encodings are read as is.
                    if (reqCon.getContentEncoding() != null && reqCon.getContentEncoding().equalsIgnoreCase("gzip"))
                    {
                        inputStrm = new GZIPInputStream(inputStrm);
                        contentLength = 0;
                    }

                    BufferedReader inputReader = new BufferedReader(new InputStreamReader(inputStrm));

                    while ((inputChar = inputReader.read()) >= 0)
                    {
                        ++charCount;

                        // Dropped newline characters are not appended and skip the limit checks.
                        if (removeNewlines && (inputChar == '\n' || inputChar == '\r'))
                        {
                            // do nothing
                        }
                        else
                        {
                            responseStr.append((char)inputChar);

                            // Stops at the announced length: with Content-Length 5 and body
                            // "hello", reading ends after 'o' without waiting for end of stream.
                            if (contentLength != 0 && charCount >= contentLength)
                            {
                                break;
                            }
                            else if (charCount >= maxResponseSize)
                            {
                                // With maxResponseSize 1000 and no length bound, a 5000-character
                                // body stops at the 1000th character, and the text read so far is
                                // discarded.
                                maxExceeded = true;
                                break;
                            }
                        }
                    }

                    inputReader.close();
                }

                dbgMsg("Request response size = " + responseStr.length());

                // The size limit takes precedence over the status, so even a 200 response is
                // reported as a failure, with an empty body and an empty error.
                if (maxExceeded)
                {
                    faultMessage = "Maximum response size exceeded (" + maxResponseSize + ")";
                }
                else if (responseCode < 400)
                {
                    dbgMsg("Request success");
                    responseBody   = responseStr.toString();
                    requestSuccess = true;
                }
                else
                {
                    // The error body is stored apart from responseBody, which stays empty;
                    // faultMessage becomes text such as "Request failed: 404 - Not Found".
                    responseError = responseStr.toString();

                    faultMessage  = "Request failed: " + responseCode + " - " + reqCon.getResponseMessage();
                }
            }

        }
        catch (SocketTimeoutException requestException)
        {
            // Both connect and read timeouts arrive here.
            faultMessage = "Connection timeout: " + requestException.getMessage();
            connectionFailure = true;
        }
        catch (SocketException requestException)
        {
            faultMessage = "Connection failed: " + requestException.getMessage();
            connectionFailure = true;
        }
        catch (UnknownHostException requestException)
        {
            faultMessage = "Connection failed: Unknown host: " + requestException.getMessage();
            connectionFailure = true;
        }
        catch (Exception requestException)
        {
            // Any other failure, such as a malformed URL or an unsupported method name, records
            // only the message; the stack trace is printed only when debug is enabled.
            faultMessage = "Connection exception: " + requestException.getMessage();

            if (debugEnabled)
            {
                requestException.printStackTrace();
            }
        }

        // getRequestSuccess returns this same value until the next send.
        return requestSuccess;
    }

    // --- Returned Response Fields --- //

    //
    // getRequestSuccess
    //
    public boolean getRequestSuccess()
    {
        return requestSuccess;
    }

    //
    // getConnectionFailure - Return if connection failed (cannot connect to host)
    //
    public boolean getConnectionFailure()
    {
        // True only when the last sendRequest failed with a socket timeout, a socket error or an
        // unknown host.
        return connectionFailure;
    }

    //
    // getResponseCode
    //
    public int getResponseCode()
    {
        return responseCode;
    }

    //
    // getRequestTime
    //
    public long getRequestTime()
    {
        return requestTime;
    }

    //
    // getResponseBody
    //
    public String getResponseBody()
    {
        return responseBody;
    }

    //
    // getResponseError - Returns content returned on HTTP error response
    //
    public String getResponseError()
    {
        return responseError;
    }

    //
    // getFaultMessage
    //
    public String getFaultMessage()
    {
        return faultMessage;
    }

    //
    // getRedirectLocation
    //
    public String getRedirectLocation()
    {
        // Null unless the last response had a 3xx status.
        return redirectLocation;
    }

    //
    // getResponseHeaders
    //
    public Map<String, List<String>> getResponseHeaders()
    {
        // Null until a send has read a valid status.
        return responseHeaders;
    }

    // --- Parameter Setting Methods --- //

    //
    // Various set parameter methods
    //
    public void setApiUrl(String newApiUrl)
    {
        requestApiUrl = newApiUrl;
    }

    public void setHttpMethod(String newHttpMethod)
    {
        requestHttpMethod = newHttpMethod;
    }

    public void setHeaderFields(HashMap<String,String> newHeaderFields)
    {
        headerFields = newHeaderFields;
    }

    public void setWriteBody(String newWriteBody)
    {
        writeBody = newWriteBody;
    }

    public void setConnectTimeout(int newConnectTimeout)
    {
        connectTimeout = newConnectTimeout;
    }

    public void setReadTimeout(int newReadTimeout)
    {
        readTimeout = newReadTimeout;
    }

    public void setMaxResponseSize(int newMaxResponseSize)
    {
        maxResponseSize = newMaxResponseSize;
    }

    //
    // setRemoveNewlines - When reading response body, remove newline characters
    //
    public void setRemoveNewlines(boolean newRemoveNewlines)
    {
        removeNewlines = newRemoveNewlines;
    }

    // --- Debug Methods --- //

    //
    // Methods for setting debug display status and id string
    //
    public void setDebugEnabled(boolean newDebugEnabled)
    {
        debugEnabled = newDebugEnabled;
    }

    public void setDebugIdent(String newDebugIdent)
    {
        // Wraps the id, so "pump1" produces the prefix "[pump1] " on every debug line.
        debugIdent = "[" + newDebugIdent + "] ";
    }

    //
    // dbgMsg
    //
    public void dbgMsg(String debugMessage)
    {
        // Logged at FINEST, so lines appear only when debug is enabled here and the logger level
        // also lets FINEST through.
        if (debugEnabled)
        {
            log.finest(debugIdent + debugMessage);
        }
    }

}
