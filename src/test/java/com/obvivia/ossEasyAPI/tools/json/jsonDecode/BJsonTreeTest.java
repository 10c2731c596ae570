package com.obvivia.ossEasyAPI.tools.json.jsonDecode;

import static com.obvivia.ossEasyAPI.Licensed.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.ossEasyAPI.Licensed;

import javax.baja.sys.BComponent;
import javax.baja.sys.BLink;
import javax.baja.sys.BStation;
import javax.baja.sys.BValue;
import javax.baja.util.BFolder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(Licensed.class)
class BJsonTreeTest
{
  /** The value at a slash-separated path of slot names under the component, or null. */
  static BValue at(BComponent component, String path)
  {
    BValue value = component;
    for (String name : path.split("/"))
    {
      if (!(value instanceof BComponent))
      {
        return null;
      }
      value = ((BComponent)value).get(name);
    }
    return value;
  }

  static String text(BComponent component, String path)
  {
    BValue value = at(component, path);
    return value == null ? null : value.toString();
  }

  @Test
  void jsonBecomesDataTreeThatRefreshesClearsAndFaults()
  {
    BJsonTree tree = new BJsonTree();
    // a later stage that decodes when the tree fires outTrigger
    BJsonPath next = new BJsonPath();
    next.setJsonIn("{\"done\":\"yes\"}");
    next.setPathExpression("$.done");
    BStation station = new BStation();
    station.add("tree", tree);
    station.add("next", next);
    next.add("link1", new BLink(tree.getHandleOrd(), "outTrigger", "decodeInput", true));
    station.startStation();

    tree.setJsonIn("{\"site\":{\"name\":\"A\",\"temps\":[20.5,21,{\"x\":null}]},\"on\":true,\"gone\":1}");
    await(() -> "yes".equals(next.getOut()), "outTrigger");
    assertTrue(at(tree, "Data/site/temps") instanceof BFolder);
    assertEquals("A", text(tree, "Data/site/name"));
    assertEquals("20.5", text(tree, "Data/site/temps/Idx0"));
    assertEquals("21", text(tree, "Data/site/temps/Idx1"));
    assertEquals("null", text(tree, "Data/site/temps/Idx2/x"));
    assertEquals("true", text(tree, "Data/on"));
    assertFalse(tree.getLastUpdate().isNull());
    assertTrue(tree.getStatus().isOk());

    // input that is not JSON faults and leaves the tree
    tree.setJsonIn("{\"site\": not json");
    await(() -> "Input is not JSON".equals(tree.getFaultCause()), "the fault");
    assertTrue(tree.getStatus().isFault());
    assertEquals("A", text(tree, "Data/site/name"));

    // a new input refreshes the tree and removes what is gone
    tree.setJsonIn("{\"site\":{\"name\":\"B\",\"temps\":[19]},\"on\":false}");
    await(() -> tree.getStatus().isOk(), "the refreshed tree");
    assertEquals("B", text(tree, "Data/site/name"));
    assertEquals("19", text(tree, "Data/site/temps/Idx0"));
    assertNull(at(tree, "Data/site/temps/Idx1"));
    assertNull(at(tree, "Data/gone"));
    assertEquals("false", text(tree, "Data/on"));

    tree.clearDecode();
    assertNull(tree.get("Data"));
  }

  @Test
  void emptyInputDisabledAndOddKeys()
  {
    BJsonTree tree = new BJsonTree();
    BStation station = new BStation();
    station.add("tree", tree);
    station.startStation();

    // an empty input is ignored; with ignoreEmptyInput off it faults, and so does a lone "-"
    tree.setIgnoreEmptyInput(false);
    tree.setJsonIn("-");
    await(() -> "Empty JSON input".equals(tree.getFaultCause()), "the empty input fault");
    assertTrue(tree.getStatus().isFault());

    // keys that are no slot names are escaped and show their text; a value that changes kind is replaced
    tree.setJsonIn("{\"zone 1\":{\"a\":1},\"2nd\":[\"x\"]}");
    await(() -> tree.getStatus().isOk(), "the decode");
    assertEquals("1", text(tree, "Data/zone$201/a"));
    assertEquals("x", text(tree, "Data/$32nd/Idx0"));

    // a disabled tree shows it and decodes nothing; enabled again, a value that changes kind replaces the folder
    tree.setEnabled(false);
    assertTrue(tree.getStatus().isDisabled());
    tree.setJsonIn("{\"zone 1\":5,\"2nd\":[\"x\"]}");
    tree.decodeInput();
    assertTrue(at(tree, "Data/zone$201") instanceof BFolder);
    tree.setEnabled(true);
    tree.decodeInput();
    await(() -> "5".equals(text(tree, "Data/zone$201")), "the object replaced by a value");
  }
}
