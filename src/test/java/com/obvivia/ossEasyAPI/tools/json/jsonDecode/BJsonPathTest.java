/*
 * Checks a JSON path component that evaluates pathExpression against jsonIn and writes the match
 * to out, running in a started station with each change followed by an await. In the first test,
 * routeOut feeds an object selector's setKey, so the matched text becomes the key of a later
 * stage. The second test covers the array options, the fault causes and their order, and the
 * processOnChange switch.
 */
package com.obvivia.ossEasyAPI.tools.json.jsonDecode;

import static com.obvivia.ossEasyAPI.Licensed.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.ossEasyAPI.Licensed;

import javax.baja.sys.BLink;
import javax.baja.sys.BStation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(Licensed.class)
class BJsonPathTest
{
  /**
   * Two rooms, plus a "pick" value that is a key of the later stage's object in the first test.
   */
  static final String ROOMS = "{\"rooms\":[{\"name\":\"lab\",\"temp\":21.5},{\"name\":\"hall\",\"temp\":19}],\"pick\":\"b\"}";

  @Test
  void pathExpressionSelectsIntoOut()
  {
    BJsonPath path = new BJsonPath();
    // a later stage that takes the key to select from the path's routeOut
    BJsonObjectSelect select = new BJsonObjectSelect();
    select.setJsonIn("{\"a\":\"ant\",\"b\":\"bee\"}");
    BStation station = new BStation();
    station.add("path", path);
    station.add("select", select);
    // routeOut drives select's setKey action, so select's out shows what the path routed.
    select.add("link1", new BLink(path.getHandleOrd(), "routeOut", "setKey", true));
    station.startStation();

    path.setPathExpression("$.pick");
    path.setJsonIn(ROOMS);
    // "$.pick" matches "b", which select looks up to give "bee".
    await(() -> "bee".equals(select.getOut()), "routeOut");
    assertEquals("b", path.getOut());
    assertFalse(path.getLastUpdate().isNull());
    assertTrue(path.getStatus().isOk());

    // a filter gives an array; one item is unwrapped
    path.setPathExpression("$.rooms[?(@.name=='lab')].temp");
    // The filter matches one room, so its one-item result array is unwrapped to the bare value
    // 21.5.
    await(() -> "21.5".equals(path.getOut()), "the unwrapped item");
    path.setPathExpression("$.rooms[*].temp");
    // Two matches stay a JSON array.
    await(() -> "[21.5,19]".equals(path.getOut()), "the array");
  }

  @Test
  void arrayOptionsFaultsAndProcessOnChange()
  {
    BJsonPath path = new BJsonPath();
    path.setJsonIn(ROOMS);
    BJsonPath control = new BJsonPath();
    control.setPathExpression("$.pick");
    BStation station = new BStation();
    station.add("path", path);
    station.add("control", control);
    station.startStation();

    // With unwrapping off, a single match stays wrapped as a one-item array.
    path.setUnwrapSingletonArray(false);
    path.setPathExpression("$.rooms[?(@.name=='lab')].name");
    await(() -> "[\"lab\"]".equals(path.getOut()), "the singleton array");
    // an empty array is given as [] when ignoreEmptyArrays is off
    path.setIgnoreEmptyArrays(false);
    path.setPathExpression("$.rooms[?(@.name=='none')].name");
    await(() -> "[]".equals(path.getOut()), "the empty array");

    path.setPathExpression("$.missing");
    // The fault cause carries the PathNotFound prefix with a detail after it, and out is emptied
    // because clearOutputOnFault is on by default.
    await(() -> path.getFaultCause().startsWith("PathNotFound: ") && path.getOut().isEmpty(), "the path not found fault");
    assertTrue(path.getStatus().isFault());
    // From here on out keeps its last value on a fault.
    path.setClearOutputOnFault(false);
    path.setPathExpression("$[");
    await(() -> path.getFaultCause().startsWith("InvalidPath: "), "the invalid path fault");
    // The invalid path "$[" is still set, yet the invalid input is reported, so the input is
    // checked before the path.
    path.setJsonIn("{\"rooms\": oops");
    await(() -> "Input is not valid JSON".equals(path.getFaultCause()), "the invalid JSON fault");
    path.setIgnoreEmptyInput(false);
    path.setJsonIn("");
    await(() -> "JSON input is not set".equals(path.getFaultCause()), "the empty input fault");
    // The input is still empty, yet the empty path is reported, so the path is checked for
    // emptiness before the input.
    path.setPathExpression("");
    await(() -> "Path Expression is not set".equals(path.getFaultCause()), "the empty path fault");

    // with processOnChange off a change decodes nothing, while a path that processes it faults
    path.setIgnoreEmptyInput(true);
    path.setPathExpression("$.pick");
    path.setJsonIn(ROOMS);
    await(() -> "b".equals(path.getOut()) && path.getStatus().isOk(), "the decode");
    path.setProcessOnChange(false);
    path.setJsonIn("not json");
    // control processes the same bad text, and its fault shows that the change has been handled.
    control.setJsonIn("not json");
    await(() -> control.getStatus().isFault(), "the other path's fault");
    assertTrue(path.getStatus().isOk());
    assertEquals("b", path.getOut());
    path.decodeInput();
    await(() -> path.getStatus().isFault(), "the fault on the action");
    // The action faults, but out keeps "b" because clearOutputOnFault is off.
    assertEquals("b", path.getOut());
  }
}
