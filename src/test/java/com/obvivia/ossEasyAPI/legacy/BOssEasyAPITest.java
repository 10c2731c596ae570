/*
 * Exercises the legacy BOssEasyAPI component inside a started station against a LocalServer or a
 * raw socket. It covers the method and headers for each request type, licence and error outcomes,
 * one request at a time, the Master folder tree built from each response, links kept across tree
 * rebuilds, automatic updates, and which inputs each request type shows. Requests finish on the
 * component's own requestThread, so the tests poll with Licensed.await. The getData helper waits
 * for the previous thread to end before asking again. Each component gets a fresh name from the
 * static counter, and the station Sys holds is stopped after every test.
 */
package com.obvivia.ossEasyAPI.legacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.ossEasyAPI.Licensed;
import com.obvivia.ossEasyAPI.LocalServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The legacy request component in a running stand-in station against a local HTTP server. */
class BOssEasyAPITest
{
  @AfterEach
  void stopStation()
  {
    // The null check covers a test that failed before it could start a station.
    if (Sys.getStation() != null)
    {
      Sys.getStation().stopStation();
    }
  }

  // new names in each station, so a request thread left from an earlier test resolves nothing here
  private static int names;

  /** Starts a station holding the components, then lets them past their own licence check. */
  private static void start(BOssEasyAPI... apis)
  {
    BStation station = new BStation();
    for (BOssEasyAPI api : apis)
    {
      // Because names is static, ++names yields api1, api2, … across every test in the JVM run,
      // never reusing a name.
      station.add("api" + ++names, api);
    }
    station.startStation();
    for (BOssEasyAPI api : apis)
    {
      // Set only after startStation, because starting runs the component's own licence check,
      // which refuses here as licenceAndErrorPaths shows.
      api.isLicensedFlag = true;
    }
  }

  private static BOssEasyAPI api(LocalServer server, String endpoint)
  {
    BOssEasyAPI api = new BOssEasyAPI();
    // The base URL and the endpoint are set apart, so a test can later swap either one alone, as
    // licenceAndErrorPaths does.
    api.setUrl(server.url(""));
    api.setApiEndpoint(endpoint);
    return api;
  }

  /** The value at a slash-separated path under the component's Master folder, or null. */
  private static String leaf(BOssEasyAPI api, String path)
  {
    BValue value = api;
    // Master is put in front, so leaf(api, "list/Idx0/v") looks up Master, list, Idx0 and v in
    // turn.
    for (String name : ("Master/" + path).split("/"))
    {
      // Once a step reaches a missing slot or a non-component, value becomes null and stays null
      // for the remaining names.
      value = value instanceof BComponent ? ((BComponent)value).get(name) : null;
    }
    // Leaf values come back as their text, such as "true" or "null".
    return value == null ? null : value.toString();
  }

  /** Calls getData once the previous request's thread has ended, as a user asks again after a result. */
  private static void getData(BOssEasyAPI api)
  {
    // A getData made while a request is still running sends nothing (see
    // getDataWhileARequestRunsSendsNoSecondRequest), so without this wait a repeated call could be
    // dropped.
    Licensed.await(() -> api.requestThread == null || !api.requestThread.isAlive(), "the previous request");
    api.getData();
  }

  private static long count(LocalServer server, String path)
  {
    // Paths are compared exactly, so a request to "/d?a=1&b=2" is not counted as "/d".
    return server.requests.stream().filter(r -> r.path().equals(path)).count();
  }

  @Test
  void getDataSendsTheRequestTypeAndWritesTheResult() throws Exception
  {
    try (LocalServer server = new LocalServer())
    {
      BOssEasyAPI api = api(server, "/d");
      start(api);
      // All inputs are set once for the whole loop, and each request type must pick out only the
      // ones it uses.
      api.setCredentials(new BUsernameAndPassword("user", "pw"));
      api.setBearerToken("tok");
      api.setParamProperty("a: 1\nb:2");
      // The line without a colon must not stop X-Test from arriving.
      api.setHeaderProperty("X-Test:yes\nnocolon");
      api.setBodyProperty("{\"q\":\"é\"}");
      // The expected Basic header is built independently as the Base64 of "user:pw".
      String basic = "Basic " + Base64.getEncoder().encodeToString("user:pw".getBytes(StandardCharsets.UTF_8));
      // Each row holds the request type, the expected HTTP method and the expected Authorization
      // header, where null means none was sent.
      Object[][] cases = {
        { BAPIAuthType.StandardGET, "GET", null },
        { BAPIAuthType.GETWithBasicAuth, "GET", basic },
        { BAPIAuthType.GETWithBearerToken, "GET", "Bearer tok" },
        { BAPIAuthType.GETWithParam, "GET", null },
        { BAPIAuthType.StandardPOST, "POST", null },
        { BAPIAuthType.POSTWithBasicAuth, "POST", basic },
        { BAPIAuthType.POSTWithBearerToken, "POST", "Bearer tok" },
        { BAPIAuthType.StandardPUT, "PUT", null },
        { BAPIAuthType.PUTWithBasicAuth, "PUT", basic },
        { BAPIAuthType.PUTWithBearerToken, "PUT", "Bearer tok" } };
      for (int i = 0; i < cases.length; i++)
      {
        // The body carries the row index, so the await below waits for this response's tree rather
        // than the one from the row before.
        String body = "{\"n\":\"" + i + "\"}";
        server.answer("/d", 200, body);
        api.setRequestType((BAPIAuthType)cases[i][0]);
        getData(api);
        String n = Integer.toString(i);
        Licensed.await(() -> n.equals(leaf(api, "n")), "response " + i);
        // Indexing by i relies on exactly one request per row, in order.
        LocalServer.Request request = server.requests.get(i);
        assertEquals(cases[i][1], request.method(), n);
        assertEquals(cases[i][2], request.headers().getFirst("Authorization"), n);
        assertEquals("yes", request.headers().getFirst("X-Test"), n);
        // Only row 3, GETWithParam, adds the parameters: "a: 1\nb:2" becomes "?a=1&b=2", so the
        // space after the colon is dropped.
        assertEquals(i == 3 ? "/d?a=1&b=2" : "/d", request.path(), n);
        // Rows 4 to 9 are POST and PUT types and send the body; the GET rows send none.
        assertEquals(i >= 4 ? "{\"q\":\"é\"}" : "", request.body(), n);
        assertEquals(200, api.getResponseCode());
        assertEquals(body, api.getOutString());
        // The JSON output wraps the response body in square brackets.
        assertEquals("[" + body + "]", api.getJsonString());
        assertFalse(api.getErrorFlag());
        assertEquals(BSelectParseType.Type_JSON, api.getDataType());
      }
      assertFalse(api.getLastUpdate().isNull());

      // an XML answer is detected once the data type is back on detect
      server.answer("/d", 201, "<r><n>x</n></r>");
      // Without this reset the type would still be Type_JSON from the loop.
      api.setDataType(BSelectParseType.Type_Detect);
      getData(api);
      // The XML root element r becomes a folder holding n.
      Licensed.await(() -> "x".equals(leaf(api, "r/n")), "xml tree");
      assertEquals(BSelectParseType.Type_XML, api.getDataType());
      // A 201 is handled as a success, like 200.
      assertEquals(201, api.getResponseCode());
    }
  }

  @Test
  void licenceAndErrorPaths() throws Exception
  {
    try (LocalServer server = new LocalServer())
    {
      BOssEasyAPI api = api(server, "/d");
      // The start helper is skipped here, so isLicensedFlag stays as the start-time check left it.
      BStation station = new BStation();
      station.add("api" + ++names, api);
      station.startStation();
      // the stand-in licence manager refuses: the component's own check stays in force
      assertEquals("Component not licensed for this host", api.getOutString());
      // While unlicensed, getData writes its error text at once and contacts no server.
      api.getData();
      assertEquals("Error: component not licenced", api.getOutString());
      assertTrue(server.requests.isEmpty());
      api.isLicensedFlag = true;

      server.answer("/d", 200, "{\"k\":\"v\"}");
      getData(api);
      Licensed.await(() -> "v".equals(leaf(api, "k")), "first tree");
      // Kept so the next step can show that an error response leaves lastUpdate unchanged.
      BAbsTime first = api.getLastUpdate();

      // an error status sets the flag and the error text, and keeps the tree
      server.answer("/d", 500, "boom");
      getData(api);
      Licensed.await(api::getErrorFlag, "error flag");
      // The error text combines the status code with its reason phrase.
      assertEquals("Error: 500 - Internal Server Error", api.getOutString());
      assertEquals(500, api.getResponseCode());
      assertEquals("v", leaf(api, "k"));
      assertEquals(first, api.getLastUpdate());

      // no content clears the error and the output
      server.answer("/d", 204, "");
      getData(api);
      Licensed.await(() -> !api.getErrorFlag(), "204 clears the error");
      Licensed.await(() -> api.getResponseCode() == 204 && api.getOutString().isEmpty(), "204 output");

      // a body that the chosen type cannot parse: no tree change, data type back to detect
      server.answer("/d", 200, "not json");
      getData(api);
      // A parse failure sets the data type back to detect without raising the error flag, so the
      // next response is detected afresh.
      Licensed.await(() -> api.getDataType() == BSelectParseType.Type_Detect && !api.getErrorFlag(), "detect again");
      assertEquals("v", leaf(api, "k"));

      String closed;
      // The server is opened only for its URL and closed at once, so that port then refuses
      // connections and the component reports an IO exception.
      try (LocalServer gone = new LocalServer())
      {
        closed = gone.url("/d");
      }
      api.setUrl(closed);
      // The endpoint is emptied because the closed URL already ends in "/d".
      api.setApiEndpoint("");
      getData(api);
      Licensed.await(() -> "Connection Failed: IO Exception".equals(api.getOutString()) && api.getErrorFlag(), "refused");

      // A string with no protocol makes the URL fail to parse, which gives the malformed-URL
      // message rather than the IO one.
      api.setUrl("no url");
      getData(api);
      Licensed.await(() -> "Connection Failed: Malformed URL Exception".equals(api.getOutString()), "malformed");
    }
  }

  @Test
  void getDataWhileARequestRunsSendsNoSecondRequest() throws Exception
  {
    // A raw ServerSocket lets the test hold the first request open without answering it.
    try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()))
    {
      BOssEasyAPI api = new BOssEasyAPI();
      api.setUrl("http://127.0.0.1:" + server.getLocalPort());
      api.setApiEndpoint("/d");
      start(api);
      server.setSoTimeout(10000);
      api.getData();
      try (Socket first = server.accept())
      {
        BufferedReader request = new BufferedReader(new InputStreamReader(first.getInputStream(), StandardCharsets.UTF_8));
        // Reads the request line and headers up to the blank line, so the first request has
        // arrived in full before the second getData.
        while (!request.readLine().isEmpty()) { }
        // This call comes while the first request thread is still blocked waiting for an answer.
        api.getData();
        server.setSoTimeout(500);
        // No second connection within 500 ms shows the second getData sent nothing.
        assertThrows(SocketTimeoutException.class, server::accept);
        // Content-Length 9 matches the 9 bytes of {"k":"v"}.
        first.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 9\r\n\r\n{\"k\":\"v\"}".getBytes(StandardCharsets.UTF_8));
        Licensed.await(() -> "v".equals(leaf(api, "k")), "the first answer");
      }
    }
  }

  @Test
  void responseBecomesMasterTreeRebuiltEachTimeAndFiresPassThrough() throws Exception
  {
    try (LocalServer server = new LocalServer())
    {
      // The body covers a key with a space, an array of objects, an array of numbers, a
      // one-element array of objects and a JSON null.
      server.answer("/d", 200, "{\"name\":\"x\",\"a b\":true,\"list\":[{\"v\":1},{\"v\":2}],\"nums\":[1,2],"
          + "\"one\":[{\"w\":3}],\"obj\":{\"k\":null}}");
      server.answer("/next", 200, "{}");
      BOssEasyAPI api = api(server, "/d");
      BOssEasyAPI chained = api(server, "/next");
      start(api, chained);
      // a user joins PassThrough to the next request
      chained.add("link1", new BLink(api.getHandleOrd(), "PassThrough", "getData", true));
      getData(api);
      // the chained request ends before the next pass through, else that one is not sent
      Licensed.await(() -> count(server, "/next") == 1 && !chained.requestThread.isAlive(), "pass through after the first tree");
      assertEquals("x", leaf(api, "name"));
      // The space in "a b" is escaped as $20 in the slot name.
      assertEquals("true", leaf(api, "a$20b"));
      // Objects inside an array are named Idx0, Idx1 and so on, counting from zero.
      assertEquals("1", leaf(api, "list/Idx0/v"));
      assertEquals("2", leaf(api, "list/Idx1/v"));
      // Primitive array items are named Var1, Var2 and so on, counting from one.
      assertEquals("1", leaf(api, "nums/Var1"));
      assertEquals("2", leaf(api, "nums/Var2"));
      // A one-element array of objects is flattened, giving one/w rather than one/Idx0/w.
      assertEquals("3", leaf(api, "one/w"));
      assertEquals("null", leaf(api, "obj/k"));

      // A top-level array response replaces the whole tree.
      server.answer("/d", 200, "[{\"name\":\"y\"},[5]]");
      getData(api);
      Licensed.await(() -> count(server, "/next") == 2, "pass through after the rebuild");
      assertEquals("y", leaf(api, "Idx0/name"));
      assertEquals("5", leaf(api, "Idx1/Var1"));
      // Names from the earlier tree are gone, and Master keeps just the two new children.
      assertNull(leaf(api, "name"));
      assertNull(leaf(api, "list"));
      assertEquals(2, ((BComponent)api.get("Master")).getDynamicPropertiesArray().length);
    }
  }

  @Test
  void linksFromTheTreeToCompositeSlotsSurviveEachRebuild() throws Exception
  {
    try (LocalServer server = new LocalServer())
    {
      server.answer("/d", 200, "{\"t\":\"t0\",\"obj\":{\"k\":\"v0\"}}");
      BOssEasyAPI api = api(server, "/d");
      start(api);
      getData(api);
      Licensed.await(() -> "v0".equals(leaf(api, "obj/k")), "first tree");
      // the user exposes Master.t and Master/obj/k on the component as composite slots
      BComponent master = (BComponent)api.get("Master");
      BComponent obj = (BComponent)master.get("obj");
      // Both targets are composite slots on api itself, and the links that feed them are children
      // of api.
      api.add("temp", BString.make(""), Flags.COMPOSITE);
      api.add("link1", new BLink(obj.getHandleOrd(), "k", "temp", true));
      api.add("direct", BString.make(""), Flags.COMPOSITE);
      api.add("link2", new BLink(master.getHandleOrd(), "t", "direct", true));
      // The link carries v0 as soon as it is added.
      assertEquals("v0", api.get("temp").toString());
      for (int i = 1; i <= 3; i++)
      {
        String value = "v" + i;
        server.answer("/d", 200, "{\"t\":\"t" + i + "\",\"obj\":{\"k\":\"" + value + "\"}}");
        getData(api);
        String direct = "t" + i;
        // Each rebuild creates new tree components, yet both links must reach them again.
        Licensed.await(() -> value.equals(api.get("temp").toString()) && direct.equals(api.get("direct").toString()),
            "links restored " + i);
        // One link per target and two links in all show that relinking does not pile up
        // duplicates.
        assertEquals(1, api.getLinks(api.getSlot("temp")).length);
        assertEquals(1, api.getLinks(api.getSlot("direct")).length);
        assertEquals(2, api.getChildren(BLink.class).length);
        // Empty pending lists mean that no link is waiting for its source.
        assertEquals("", api.getOrigNav() + api.getOrigSource() + api.getOrigTarget());
        // the restored links keep working
        BComponent rebuilt = (BComponent)((BComponent)api.get("Master")).get("obj");
        // A value set on the rebuilt component reaches temp, so the restored link points at the
        // new component.
        rebuilt.set("k", BString.make("set" + i));
        assertEquals("set" + i, api.get("temp").toString());
      }

      // a source slot missing from a response stays pending in OrigNav/OrigSource/OrigTarget ...
      server.answer("/d", 200, "{\"t\":\"p\",\"obj\":{\"other\":\"o\"}}");
      getData(api);
      Licensed.await(() -> !api.getOrigSource().isEmpty(), "pending link");
      // Each pending part is held in a comma-terminated list: the source folder's nav ord, the
      // source slot and the target slot.
      assertEquals(api.getNavOrd() + "/Master/obj,", api.getOrigNav());
      assertEquals("k,", api.getOrigSource());
      assertEquals("temp,", api.getOrigTarget());
      // While its source is missing, the link is removed rather than left dangling.
      assertEquals(0, api.getLinks(api.getSlot("temp")).length);
      // ... and is linked again when it comes back
      server.answer("/d", 200, "{\"t\":\"b\",\"obj\":{\"k\":\"back\"}}");
      getData(api);
      Licensed.await(() -> "back".equals(api.get("temp").toString()), "pending link restored");
      // The pending list empties once the link is restored.
      assertEquals("", api.getOrigSource());
    }
  }

  @Test
  void automaticUpdateRepeatsGetDataUntilTurnedOff() throws Exception
  {
    try (LocalServer server = new LocalServer())
    {
      server.answer("/a", 200, "{\"k\":1}");
      server.answer("/b", 200, "{\"k\":2}");
      BOssEasyAPI api = api(server, "/a");
      BOssEasyAPI other = api(server, "/b");
      start(api, other);
      api.setUpdatePeriod(BRelTime.make(200));
      // A 200 ms period is raised to 1000 ms, the lowest value the component keeps.
      assertEquals(1000, api.getUpdatePeriod().getMillis());
      api.setAutomaticUpdate(true);
      // UpdatePeriod is shown while automatic update is on and hidden when it is off.
      assertEquals(0, api.getFlags(BOssEasyAPI.UpdatePeriod) & Flags.HIDDEN);
      Licensed.await(() -> count(server, "/a") >= 2, "two automatic updates");

      api.setAutomaticUpdate(false);
      assertTrue((api.getFlags(BOssEasyAPI.UpdatePeriod) & Flags.HIDDEN) != 0);
      // while the other component updates on the same period, the first stays still
      other.setUpdatePeriod(BRelTime.make(1000));
      other.setAutomaticUpdate(true);
      Licensed.await(() -> count(server, "/b") >= 1, "other updates");
      // The count is read after other has started, then compared after two more /b requests,
      // giving any leftover /a update time to show.
      long stopped = count(server, "/a");
      Licensed.await(() -> count(server, "/b") >= 3, "other updates twice more");
      assertEquals(stopped, count(server, "/a"));
    }
  }

  @Test
  void requestTypeShowsOnlyItsInputs() throws Exception
  {
    BOssEasyAPI api = new BOssEasyAPI();
    start(api);
    // The order of this array sets the order of the digits in each expected string.
    Property[] inputs = { BOssEasyAPI.BodyProperty, BOssEasyAPI.credentials, BOssEasyAPI.bearerToken,
      BOssEasyAPI.ParamProperty, BOssEasyAPI.HeaderProperty };
    // shown inputs, in the order above; the GET types leave HeaderProperty as it was (null)
    Object[][] cases = {
      { BAPIAuthType.GETWithBasicAuth, "01000", "hidden" },
      { BAPIAuthType.StandardPOST, "10001", null },
      { BAPIAuthType.GETWithBearerToken, "00100", "shown" },
      { BAPIAuthType.POSTWithBasicAuth, "11001", null },
      { BAPIAuthType.GETWithParam, "00010", "shown" },
      { BAPIAuthType.POSTWithBearerToken, "10101", null },
      { BAPIAuthType.StandardGET, "00000", "shown" },
      { BAPIAuthType.StandardPUT, "10001", null },
      { BAPIAuthType.PUTWithBasicAuth, "11001", null },
      { BAPIAuthType.PUTWithBearerToken, "10101", null } };
    for (Object[] c : cases)
    {
      api.setRequestType((BAPIAuthType)c[0]);
      StringBuilder shown = new StringBuilder();
      for (Property input : inputs)
      {
        int flags = api.getFlags(input);
        // Every input keeps the SUMMARY flag whether or not it is hidden.
        assertTrue((flags & Flags.SUMMARY) != 0);
        shown.append((flags & Flags.HIDDEN) == 0 ? '1' : '0');
      }
      String expected = (String)c[1];
      if (c[2] != null)
      {
        // For GET rows the fifth digit is replaced by the header state the row before left behind:
        // hidden at first, shown after any POST row.
        expected = expected.substring(0, 4) + ("shown".equals(c[2]) ? '1' : '0');
      }
      assertEquals(expected, shown.toString(), c[0].toString());
    }
  }
}
