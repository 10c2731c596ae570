/*
 * Checks a JSON object selector that puts the value of one key into out, running in a started
 * station with each change followed by an await. In the first test, out and outTrigger feed an
 * array selector that decodes only when triggered, so the later stage reads the selected value.
 * The second test steps through each fault cause, the clearOutputOnFault and processOnChange
 * switches, and the order in which the checks are reported.
 */
package com.obvivia.ossEasyAPI.tools.json.jsonDecode;

import static com.obvivia.ossEasyAPI.Licensed.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.ossEasyAPI.Licensed;

import javax.baja.sys.BLink;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(Licensed.class)
class BJsonObjectSelectTest
{
  @Test
  void keyNameSelectsIntoOutAndSetKeySetsIt()
  {
    BJsonObjectSelect select = new BJsonObjectSelect();
    // a later stage: takes out as its input and decodes when outTrigger fires
    BJsonArraySelect item = new BJsonArraySelect();
    // item decodes only on its decodeInput action, which is fired by select's outTrigger, so it
    // reads out only after out has been written.
    item.setProcessOnChange(false);
    // Index 2 counted from the default start of 1 picks the second array item, 21.5.
    item.setArrayIndex(2);
    BStation station = new BStation();
    station.add("select", select);
    station.add("item", item);
    item.add("link1", new BLink(select.getHandleOrd(), "out", "jsonIn", true));
    item.add("link2", new BLink(select.getHandleOrd(), "outTrigger", "decodeInput", true));
    station.startStation();

    // The key is set before the input, so the decode triggered by the input already has the key.
    select.setKeyName("temps");
    select.setJsonIn("{\"temps\":[20,21.5,22],\"unit\":\"C\",\"meta\":{\"a\":1}}");
    await(() -> "21.5".equals(item.getOut()), "the next stage to decode out");
    assertEquals("[20,21.5,22]", select.getOut());
    assertFalse(select.getLastUpdate().isNull());
    assertTrue(select.getStatus().isOk());

    // The setKey action stores the key in keyName and decodes again with it.
    select.setKey(BString.make("unit"));
    await(() -> "C".equals(select.getOut()), "the key set by the action");
    assertEquals("unit", select.getKeyName());
    // An object value is given as its compact JSON text.
    select.setKey(BString.make("meta"));
    await(() -> "{\"a\":1}".equals(select.getOut()), "the object as text");
  }

  @Test
  void faultsAndProcessOnChange()
  {
    BJsonObjectSelect select = new BJsonObjectSelect();
    select.setJsonIn("{\"a\":\"ant\"}");
    BJsonObjectSelect control = new BJsonObjectSelect();
    // control is given the key now but gets no input until the processOnChange check at the end.
    control.setKeyName("a");
    BStation station = new BStation();
    station.add("select", select);
    station.add("control", control);
    station.startStation();

    select.setKeyName("a");
    await(() -> "ant".equals(select.getOut()), "the decode");
    // a fault clears out
    select.setKeyName("b");
    // The missing key gives its own cause, and out is emptied because clearOutputOnFault is on by
    // default.
    await(() -> "Input does not contain key: b".equals(select.getFaultCause()) && select.getOut().isEmpty(), "the missing key fault");
    assertTrue(select.getStatus().isFault());
    // From here on a fault keeps out unchanged.
    select.setClearOutputOnFault(false);
    // A JSON array parses but is not an object, which gives a cause separate from the one for
    // invalid text.
    select.setJsonIn("[\"a\"]");
    await(() -> "Input is not a JSON object".equals(select.getFaultCause()), "the not an object fault");
    select.setJsonIn("{\"a\":");
    await(() -> "Input is not valid JSON".equals(select.getFaultCause()), "the invalid JSON fault");
    // The input is still invalid JSON, yet the empty key is what gets reported, so the key is
    // checked before the input is parsed.
    select.setKeyName("");
    await(() -> "Key name is not set".equals(select.getFaultCause()), "the empty key fault");
    // With a key set again, the same invalid input shows its own fault once more.
    select.setKeyName("a");
    await(() -> "Input is not valid JSON".equals(select.getFaultCause()), "the invalid JSON fault again");
    select.setIgnoreEmptyInput(false);
    // A lone "-" counts as an empty input, which faults once ignoreEmptyInput is off.
    select.setJsonIn("-");
    await(() -> "JSON input is not set".equals(select.getFaultCause()), "the empty input fault");

    // with clearOutputOnFault off a fault keeps out
    select.setJsonIn("{\"a\":\"ant\"}");
    await(() -> "ant".equals(select.getOut()) && select.getStatus().isOk(), "the decode");
    select.setKeyName("b");
    await(() -> select.getStatus().isFault(), "the fault");
    assertEquals("ant", select.getOut());

    // with processOnChange off a change decodes nothing, while a select that processes it faults
    select.setKeyName("a");
    await(() -> select.getStatus().isOk(), "the decode");
    select.setProcessOnChange(false);
    select.setJsonIn("not json");
    // control has processOnChange on, so its fault shows that the same change has been handled by
    // both selectors.
    control.setJsonIn("not json");
    await(() -> control.getStatus().isFault(), "the other select's fault");
    assertTrue(select.getStatus().isOk());
    // The decodeInput action decodes the stored text even with processOnChange off, and it faults.
    select.decodeInput();
    await(() -> select.getStatus().isFault(), "the fault on the action");
  }
}
