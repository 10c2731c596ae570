/*
 * Checks a JSON array selector running in a started station, where each input, index or option
 * change is followed by an await on the expected result instead of an immediate read. The first
 * test links the selector's routeOut to an object selector's setKey action, so the chosen item
 * becomes the key of a later stage, and it checks how the index picks an item. The second test
 * checks the index start offset, the fault causes and the processOnChange switch.
 */
package com.obvivia.ossEasyAPI.tools.json.jsonDecode;

import static com.obvivia.ossEasyAPI.Licensed.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.ossEasyAPI.Licensed;

import javax.baja.sys.BInteger;
import javax.baja.sys.BLink;
import javax.baja.sys.BStation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(Licensed.class)
class BJsonArraySelectTest
{
  @Test
  void arrayIndexSelectsIntoOutAndSetIndexSetsIt()
  {
    BJsonArraySelect select = new BJsonArraySelect();
    // a later stage that takes the key to select from the array select's routeOut
    BJsonObjectSelect room = new BJsonObjectSelect();
    room.setJsonIn("{\"lab\":21.5,\"hall\":19}");
    BStation station = new BStation();
    station.add("select", select);
    station.add("room", room);
    // routeOut feeds room's setKey action, so room's out shows which item the selector routed, not
    // only its own out.
    room.add("link1", new BLink(select.getHandleOrd(), "routeOut", "setKey", true));
    station.startStation();

    // With the default index settings the first item "lab" is chosen, so the default counting
    // starts at 1; room then looks up "lab" and outputs 21.5.
    select.setJsonIn("[\"lab\",\"hall\",{\"x\":[1]}]");
    await(() -> "21.5".equals(room.getOut()), "routeOut");
    assertEquals("lab", select.getOut());
    assertFalse(select.getLastUpdate().isNull());
    assertTrue(select.getStatus().isOk());

    // The setIndex action also stores its value in arrayIndex, and index 2 counted from 1 is the
    // second item, "hall".
    select.setIndex(BInteger.make(2));
    await(() -> "19".equals(room.getOut()), "the item set by the action");
    assertEquals("hall", select.getOut());
    assertEquals(2, select.getArrayIndex());
    // An item that is an object comes out as compact JSON text, and that text is also routed as
    // room's key.
    select.setIndex(BInteger.make(3));
    await(() -> "{\"x\":[1]}".equals(room.getKeyName()), "the object as text");
    assertEquals("{\"x\":[1]}", select.getOut());

    // Index 4 counted from 1 is position 3, past the last position 2 of a three-item array;
    // clearOutputOnFault is on by default, so out is emptied.
    select.setIndex(BInteger.make(4));
    await(() -> "Array index too large: 3".equals(select.getFaultCause()) && select.getOut().isEmpty(), "the out of range fault");
    assertTrue(select.getStatus().isFault());
  }

  @Test
  void indexStartFaultsAndProcessOnChange()
  {
    BJsonArraySelect select = new BJsonArraySelect();
    select.setJsonIn("[\"a\",\"b\"]");
    BJsonArraySelect control = new BJsonArraySelect();
    BStation station = new BStation();
    station.add("select", select);
    station.add("control", control);
    station.startStation();

    // counting from 0
    select.setArrayIndexStart(0);
    // The default index 1 counted from 0 is the second item, "b".
    await(() -> "b".equals(select.getOut()), "the item counted from 0");
    // Index 1 with start 2 gives position 1 - 2 = -1, which faults as negative.
    select.setArrayIndexStart(2);
    await(() -> "Array index is negative: -1".equals(select.getFaultCause()) && select.getOut().isEmpty(), "the negative index fault");
    // From here on out keeps its last value when a fault occurs.
    select.setClearOutputOnFault(false);
    select.setArrayIndexStart(1);
    await(() -> "a".equals(select.getOut()) && select.getStatus().isOk(), "the item counted from 1");
    // A JSON object parses but is not an array, which gives a fault cause different from the one
    // for unparsable text.
    select.setJsonIn("{\"a\":1}");
    await(() -> "Input is not a JSON array".equals(select.getFaultCause()), "the not an array fault");
    select.setJsonIn("[\"a\"");
    await(() -> "Input is not valid JSON".equals(select.getFaultCause()), "the invalid JSON fault");
    // An empty input faults only once ignoreEmptyInput is off.
    select.setIgnoreEmptyInput(false);
    select.setJsonIn("");
    await(() -> "JSON input is not set".equals(select.getFaultCause()), "the empty input fault");

    // with processOnChange off a change decodes nothing, while a select that processes it faults
    select.setJsonIn("[\"a\",\"b\"]");
    await(() -> select.getStatus().isOk(), "the decode");
    select.setProcessOnChange(false);
    select.setJsonIn("not json");
    // control gets the same bad text with processOnChange on, and its fault shows that the change
    // has had time to be handled by both selectors.
    control.setJsonIn("not json");
    await(() -> control.getStatus().isFault(), "the other select's fault");
    assertTrue(select.getStatus().isOk());
    assertEquals("a", select.getOut());
    // The decodeInput action decodes the stored input even with processOnChange off.
    select.decodeInput();
    await(() -> select.getStatus().isFault(), "the fault on the action");
  }
}
