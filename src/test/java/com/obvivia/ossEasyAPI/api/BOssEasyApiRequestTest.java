/*
 * Runs BOssEasyApiRequest inside a started station against LocalServer and checks what each
 * request leaves behind. The checks cover response slots, the Data tree built from JSON, response
 * headers and cookies as slots, linked triggers and strings, fault cause and status, and slot
 * flags and facets. start builds and starts the station around one request. send fires a request
 * and waits until the server has seen a new one and currentState begins with the expected text.
 * trigger first waits, when the request uses its own task instead of the pool, until that thread
 * is parked for work. task finds that thread so tests can see whether it runs.
 */
package com.obvivia.ossEasyAPI.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.ossEasyAPI.Licensed;
import com.obvivia.ossEasyAPI.LocalServer;
import com.obvivia.ossEasyAPI.tools.general.BTrigger;
import com.obvivia.ossEasyAPI.tools.json.jsonBuilder.BJsonString;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The API request component in a running station, against a server on 127.0.0.1. */
@ExtendWith(Licensed.class)
class BOssEasyApiRequestTest
{
  /**
   * One station per test instance; Licensed stops it after each test.
   */
  private final BStation station = new BStation();

  /** Places a request for the url in the station, lets setup adjust it, starts the station. */
  private BOssEasyApiRequest start(String url, Consumer<BOssEasyApiRequest> setup)
  {
    BOssEasyApiRequest request = new BOssEasyApiRequest();
    request.setApiUrl(url);
    // setup runs before the station starts, so settings such as the pool or the update period hold
    // from the first run.
    setup.accept(request);
    station.add("request", request);
    station.startStation();
    return request;
  }

  /**
   * Returns the live thread named OSS-ApiRequestTask-request, or null when none runs.
   */
  private static Map.Entry<Thread, StackTraceElement[]> task()
  {
    return Thread.getAllStackTraces().entrySet().stream()
        .filter(e -> e.getKey().getName().equals("OSS-ApiRequestTask-request") && e.getKey().isAlive()).findFirst().orElse(null);
  }

  /**
   * Invokes sendRequest. The component's own task only hears it while it waits for a request
   * (not during its startup delay nor while busy), so first wait for that, as a user would.
   */
  private static void trigger(BOssEasyApiRequest request)
  {
    if (!request.getUseThreadPool())
    {
      Licensed.await(() -> {
        Map.Entry<Thread, StackTraceElement[]> task = task();
        // WAITING rules out a timed sleep such as a startup delay, and the first frame past Object
        // must be in ApiRequestTask, so the thread is blocked in the task's own wait.
        return task != null && task.getKey().getState() == Thread.State.WAITING && Arrays.stream(task.getValue())
            .filter(f -> !f.getClassName().equals("java.lang.Object")).findFirst()
            .map(f -> f.getClassName().equals(ApiRequestTask.class.getName())).orElse(false);
      }, "request task waiting for a request");
    }
    request.sendRequest();
  }

  /** Sends a request and waits until the server saw it and the component finished with it. */
  private static void send(BOssEasyApiRequest request, LocalServer server, String state)
  {
    // The count is taken first so the wait needs a new request, because currentState may still
    // hold the previous success text.
    int before = server.requests.size();
    trigger(request);
    Licensed.await(() -> server.requests.size() > before && request.getCurrentState().startsWith(state), state);
  }

  private static BValue at(BComponent component, String... path)
  {
    // Follows slot names down from the component; the result becomes null as soon as a name is
    // missing, and each intermediate value must be a component.
    BValue value = component;
    for (String name : path)
    {
      value = value == null ? null : ((BComponent)value).get(name);
    }
    return value;
  }

  private static void link(BComponent source, String sourceSlot, BComponent target, String targetSlot)
  {
    // The link is added on the target, points at the source by handle ord, gets a generated name
    // from null, and is enabled.
    target.add(null, new BLink(source.getHandleOrd(), sourceSlot, targetSlot, true));
  }

  private void checkGet(boolean pool) throws Exception
  {
    try (LocalServer server = new LocalServer())
    {
      // The body mixes a non-ASCII character, a nested object, an array, and a key with a space
      // holding null, each of which maps to a slot checked below.
      String body = "{ \"name\": \"pump \u20ac\", \"info\": { \"speed\": 42 }, \"list\": [1, 2], \"a b\": null }";
      server.answer("/data", 200, body);
      BTrigger onSuccess = new BTrigger();
      BJsonString routed = new BJsonString();
      station.add("onSuccess", onSuccess);
      station.add("routed", routed);
      BOssEasyApiRequest request = start(server.url("/data"), r -> r.setUseThreadPool(pool));
      link(request, "successTrigger", onSuccess, "sendTrigger");
      link(request, "routeJson", routed, "assign");

      send(request, server, "Request success @ ");
      assertEquals("GET", server.requests.get(0).method());
      assertEquals(200, request.getResponseCode());
      assertEquals(body, request.getResponseBody());
      // responseJson is the body written again without whitespace, with the key order kept.
      assertEquals("{\"name\":\"pump \u20ac\",\"info\":{\"speed\":42},\"list\":[1,2],\"a b\":null}", request.getResponseJson());
      assertTrue(request.getRequestSuccess());
      assertFalse(request.getLastRequestSuccess().isNull());
      assertEquals("Request success @ " + request.getLastRequestSuccess(), request.getCurrentState());
      assertEquals("pump \u20ac", at(request, "Data", "name").toString());
      assertEquals("42", at(request, "Data", "info", "speed").toString());
      // Array elements become slots Idx0, Idx1 and so on, so the list [1, 2] gives Idx1 = 2.
      assertEquals("2", at(request, "Data", "list", "Idx1").toString());
      // The key a b is stored under the escaped slot name a$20b, and the JSON null as the text
      // null.
      assertEquals("null", at(request, "Data", "a$20b").toString());
      Licensed.await(() -> !onSuccess.getLastTrigger().isNull(), "success trigger at the linked trigger");
      Licensed.await(() -> routed.getValue().equals(request.getResponseJson()), "JSON routed to the linked string");

      // The next response refreshes the tree; keys it no longer has are removed.
      server.answer("/data", 200, "{\"name\":\"fan\",\"info\":\"off\",\"list\":[5]}");
      send(request, server, "Request success @ ");
      assertEquals("fan", at(request, "Data", "name").toString());
      assertEquals("off", at(request, "Data", "info").toString());
      assertEquals("5", at(request, "Data", "list", "Idx0").toString());
      // The shorter list and the missing key remove their slots.
      assertNull(at(request, "Data", "list", "Idx1"));
      assertNull(at(request, "Data", "a$20b"));

      // Switched while running, the requests go the other way.
      request.setUseThreadPool(!pool);
      send(request, server, "Request success @ ");
      // After the switch, the own task runs exactly when the pool is no longer used, which is when
      // pool was true.
      Licensed.await(() -> (task() != null) == pool, "own task only without the pool");
    }
  }

  @Test
  void getWithOwnTask() throws Exception
  {
    checkGet(false);
  }

  @Test
  void getThroughSharedPool() throws Exception
  {
    checkGet(true);
  }

  @Test
  void automaticUpdateRepeatsUntilStoppedOrDisabled() throws Exception
  {
    try (LocalServer server = new LocalServer())
    {
      server.answer("/data", 200, "{\"a\":1}");
      // A 1000 ms period, so three requests take about two periods once automatic update starts.
      BOssEasyApiRequest request = start(server.url("/data"), r -> r.setUpdatePeriod(BRelTime.make(1000)));
      request.setAutomaticUpdate(true);
      Licensed.await(() -> server.requests.size() >= 3, "repeated requests");

      request.stopRequestTask();
      Licensed.await(() -> task() == null, "task ended");
      int stopped = server.requests.size();
      // With the task stopped, a sendRequest reaches nothing.
      request.sendRequest();
      assertEquals(stopped, server.requests.size());

      request.startRequestTask();
      // Restarting resumes the periodic requests.
      Licensed.await(() -> server.requests.size() > stopped + 1, "requests after restart");

      request.setEnabled(false);
      assertTrue(request.getStatus().isDisabled());
      Licensed.await(() -> task() == null, "task ended when disabled");
      int disabled = server.requests.size();
      request.sendRequest();
      // While disabled, neither sendRequest nor startRequestTask sends or starts anything.
      request.startRequestTask();
      assertNull(task());
      assertEquals(disabled, server.requests.size());
    }
  }

  @Test
  void writeMethodsSendBodyAndGetSendsNone() throws Exception
  {
    try (LocalServer server = new LocalServer())
    {
      server.answer("/data", 200, "{}");
      BOssEasyApiRequest request = start(server.url("/data"), r -> r.setHttpBody("{\"on\":true}"));
      // GET comes last, so its empty body is checked while httpBody is still set.
      for (BHttpRequestMethod method : new BHttpRequestMethod[] { BHttpRequestMethod.post, BHttpRequestMethod.put, BHttpRequestMethod.delete, BHttpRequestMethod.get })
      {
        request.setHttpMethod(method);
        send(request, server, "Request success @ ");
        LocalServer.Request seen = server.requests.get(server.requests.size() - 1);
        // The method tag in upper case is the HTTP method sent.
        assertEquals(method.getTag().toUpperCase(), seen.method());
        assertEquals(method == BHttpRequestMethod.get ? "" : "{\"on\":true}", seen.body());
      }
    }
  }

  @Test
  void authorisationHeaderEntriesAndCookiesReachServer() throws Exception
  {
    try (LocalServer server = new LocalServer())
    {
      server.answer("/data", 200, "{}");
      BOssEasyApiRequest request = start(server.url("/data"), r -> { });
      BHttpRequestHeader header = request.getHttpHeader();
      header.addHeaderEntry(BString.make("X-Api-Key"));
      header.addHeaderEntry(BString.make("X-Old"));
      // The entry X-Api-Key is held in a slot whose name has each hyphen escaped as $2d.
      header.set("X$2dApi$2dKey", BString.make("k1"));
      // A removed entry is not sent.
      header.removeHeaderEntry(BString.make("X-Old"));
      header.getHttpCookies().addCookie(BString.make("session"));
      header.getHttpCookies().set("session", BString.make("abc"));

      request.setAuthorisation(BHttpAuthType.basicAuth);
      request.setCredentials(new BUsernameAndPassword("user", "pass"));
      send(request, server, "Request success @ ");
      LocalServer.Request seen = server.requests.get(0);
      // Basic followed by the Base64 of user:pass.
      assertEquals("Basic dXNlcjpwYXNz", seen.headers().getFirst("Authorization"));
      assertEquals("k1", seen.headers().getFirst("X-Api-Key"));
      assertNull(seen.headers().getFirst("X-Old"));
      // Cookies go out as one Cookie header of name=value.
      assertEquals("session=abc", seen.headers().getFirst("Cookie"));

      request.setAuthorisation(BHttpAuthType.bearerToken);
      request.setBearerToken("t0k");
      send(request, server, "Request success @ ");
      assertEquals("Bearer t0k", server.requests.get(1).headers().getFirst("Authorization"));
    }
  }

  @Test
  void responseHeadersAndCookiesBecomeSlots() throws Exception
  {
    try (LocalServer server = new LocalServer())
    {
      // Two Set-Cookie values: one with attributes, one plain.
      server.answer("/data", 200, "{}", Map.of("X-Unit", List.of("bar"),
          "Set-Cookie", List.of("session=abc; Path=/; HttpOnly", "lang=en")));
      BOssEasyApiRequest request = start(server.url("/data"), r -> { });
      send(request, server, "Request success @ ");
      BHttpResponseHeader headers = request.getResponseHeader();
      // The slot name is the received header name X-unit with its hyphen escaped.
      assertEquals("bar", headers.get("X$2dunit").toString());
      BHttpResponseCookies cookies = headers.getResponseCookies();
      BHttpCookie session = (BHttpCookie)cookies.get("session");
      assertEquals("abc", session.getCookieValue());
      // Cookie attributes become child slots: Path keeps its value, and the flag HttpOnly reads
      // true.
      assertEquals("/", at(session, "attributes", "Path").toString());
      assertEquals("true", at(session, "attributes", "HttpOnly").toString());
      assertEquals("en", ((BHttpCookie)cookies.get("lang")).getCookieValue());

      server.answer("/data", 200, "{}", Map.of("Set-Cookie", List.of("lang=fr")));
      send(request, server, "Request success @ ");
      // Headers and cookies absent from the next response lose their slots, while lang takes the
      // new value.
      assertNull(headers.get("X$2dunit"));
      assertNull(cookies.get("session"));
      assertEquals("fr", ((BHttpCookie)cookies.get("lang")).getCookieValue());
    }
  }

  @Test
  void xmlBodyBecomesJsonAndOtherBodiesAreNotValid() throws Exception
  {
    try (LocalServer server = new LocalServer())
    {
      server.answer("/data", 200, "<pump><speed>42</speed></pump>");
      BOssEasyApiRequest request = start(server.url("/data"), r -> { });
      send(request, server, "Request success @ ");
      // XML is turned into JSON, with 42 as a number.
      assertEquals("{\"pump\":{\"speed\":42}}", request.getResponseJson());
      assertEquals("", request.getResponseError());

      server.answer("/data", 200, "just text");
      send(request, server, "Request success @ ");
      // Non-JSON text still succeeds at the HTTP level, but it sets responseError and leaves
      // responseJson empty.
      assertEquals("Response not valid JSON", request.getResponseError());
      assertEquals("", request.getResponseJson());
    }
  }

  @Test
  void gzipBodyWithContentLengthIsReadWhole() throws Exception
  {
    try (LocalServer server = new LocalServer())
    {
      // Twenty repeats make the body compress well, so the Content-Length sent is the compressed
      // size and shorter than the decoded body, which must still come back whole.
      String body = "{\"items\":[" + "{\"name\":\"pump\",\"speed\":42},".repeat(20) + "{}]}";
      server.answer("/data", 200, body, Map.of("Content-Encoding", List.of("gzip")));
      BOssEasyApiRequest request = start(server.url("/data"), r -> { });
      send(request, server, "Request success @ ");
      assertEquals(body, request.getResponseBody());
      assertEquals("", request.getResponseError());
      assertEquals(body, request.getResponseJson());
    }
  }

  @Test
  void relativeRedirectLocationIsResolvedAgainstTheUrl() throws Exception
  {
    try (LocalServer server = new LocalServer())
    {
      // A 308 with a relative Location and no body.
      server.answer("/rd/start", 308, "", Map.of("Location", List.of("/rd/final")));
      server.answer("/rd/final", 200, "{\"ok\":true}");
      BOssEasyApiRequest request = start(server.url("/rd/start"), r -> { });
      send(request, server, "Request success @ ");
      // The second request followed the Location resolved against the server's address.
      assertEquals("/rd/final", server.requests.get(1).path());
      assertEquals(200, request.getResponseCode());
      assertEquals("{\"ok\":true}", request.getResponseJson());
    }
  }

  @Test
  void faultsSetCauseErrorAndTrigger() throws Exception
  {
    // The server is closed straight away, so its url points at a port where nothing answers.
    String refused;
    try (LocalServer closed = new LocalServer())
    {
      refused = closed.url("/data");
    }
    try (LocalServer server = new LocalServer())
    {
      server.answer("/data", 200, "{\"a\":1}");
      server.answer("/big", 200, "{\"text\":\"more than ten characters\"}");
      BTrigger onFailure = new BTrigger();
      station.add("onFailure", onFailure);
      // With an empty URL, the first request faults without reaching the server.
      BOssEasyApiRequest request = start("", r -> { });
      link(request, "failureTrigger", onFailure, "sendTrigger");

      trigger(request);
      Licensed.await(() -> request.getCurrentState().startsWith("Fault @ "), "no URL fault");
      assertEquals("API URL is not set", request.getFaultCause());
      assertTrue(request.getStatus().isFault());
      assertTrue(server.requests.isEmpty());

      request.setApiUrl(server.url("/data"));
      send(request, server, "Request success @ ");
      assertFalse(request.getStatus().isFault());
      assertEquals("", request.getFaultCause());
      // Reset so the next fault's trigger can be seen.
      onFailure.setLastTrigger(BAbsTime.NULL);

      request.setApiUrl(server.url("/missing"));
      send(request, server, "Fault @ ");
      Licensed.await(() -> !onFailure.getLastTrigger().isNull(), "failure trigger at the linked trigger");
      // The cause joins the code and the reason phrase, while responseError holds the server's
      // body.
      assertEquals("Request failed: 404 - Not Found", request.getFaultCause());
      assertEquals("not found", request.getResponseError());
      assertEquals(404, request.getResponseCode());
      assertFalse(request.getRequestSuccess());
      // With clearOutputOnFault left as it is, a fault empties responseBody and responseJson.
      assertEquals("", request.getResponseBody());
      assertEquals("", request.getResponseJson());

      // Without clearOutputOnFault the last good body and JSON stay.
      request.setClearOutputOnFault(false);
      request.setApiUrl(server.url("/data"));
      send(request, server, "Request success @ ");
      // The 35-character body of /big exceeds the 10 allowed, and the limit appears in the cause.
      request.setMaxResponseSize(10);
      request.setApiUrl(server.url("/big"));
      trigger(request);
      Licensed.await(() -> request.getFaultCause().equals("Maximum response size exceeded (10)"), "size fault");
      // The fault keeps the last good output because clearOutputOnFault is off.
      assertEquals("{\"a\":1}", request.getResponseBody());
      assertEquals("{\"a\":1}", request.getResponseJson());

      request.setApiUrl(refused);
      trigger(request);
      // A refused connection gives a cause starting with Connection failed.
      Licensed.await(() -> request.getFaultCause().startsWith("Connection failed: "), "refused connection fault");
    }
  }

  /**
   * Tests the HIDDEN bit of the slot's flags on this component.
   */
  private static boolean hidden(BOssEasyApiRequest request, Property property)
  {
    return (request.getFlags(property) & Flags.HIDDEN) != 0;
  }

  @Test
  void settingsShowTheirSlotsAndFacets() throws Exception
  {
    BOssEasyApiRequest request = start("", r -> { });
    // With the method that start leaves, httpBody is hidden; post shows it and get hides it again.
    assertTrue(hidden(request, BOssEasyApiRequest.httpBody));
    request.setHttpMethod(BHttpRequestMethod.post);
    assertFalse(hidden(request, BOssEasyApiRequest.httpBody));
    request.setHttpMethod(BHttpRequestMethod.get);
    assertTrue(hidden(request, BOssEasyApiRequest.httpBody));

    request.setAuthorisation(BHttpAuthType.basicAuth);
    // Each auth type shows only its own input: basicAuth the credentials, bearerToken the token,
    // none neither.
    assertFalse(hidden(request, BOssEasyApiRequest.credentials));
    assertTrue(hidden(request, BOssEasyApiRequest.bearerToken));
    request.setAuthorisation(BHttpAuthType.bearerToken);
    assertTrue(hidden(request, BOssEasyApiRequest.credentials));
    assertFalse(hidden(request, BOssEasyApiRequest.bearerToken));
    request.setAuthorisation(BHttpAuthType.none);
    assertTrue(hidden(request, BOssEasyApiRequest.credentials));
    assertTrue(hidden(request, BOssEasyApiRequest.bearerToken));

    request.setAutomaticUpdate(true);
    // updatePeriod is shown only while automatic update is on.
    assertFalse(hidden(request, BOssEasyApiRequest.updatePeriod));
    request.setAutomaticUpdate(false);
    assertTrue(hidden(request, BOssEasyApiRequest.updatePeriod));

    for (boolean multi : new boolean[] { true, false })
    {
      request.setMultilineResults(multi);
      for (Property slot : new Property[] { BOssEasyApiRequest.responseBody, BOssEasyApiRequest.responseJson, BOssEasyApiRequest.responseError })
      {
        // The multiLine facet of all three response slots follows multilineResults.
        assertEquals(BBoolean.make(multi), request.getFacets(slot).get("multiLine"));
      }
    }
  }
}
