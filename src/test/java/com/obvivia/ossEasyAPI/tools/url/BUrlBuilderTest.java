/*
 * Exercises BUrlBuilder inside a started station, with two Recorders listening on its outTrigger
 * and routeOut slots. The first test joins parts, appends query parameters and checks that each
 * change and each generate() call fires both outputs. The second checks how parameter names are
 * cleaned and removed, and that while the builder is disabled neither its URL nor its route events
 * change.
 */
package com.obvivia.ossEasyAPI.tools.url;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.ossEasyAPI.Licensed;
import com.obvivia.ossEasyAPI.tools.Recorder;

import java.util.List;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(Licensed.class)
class BUrlBuilderTest
{
  /**
   * JUnit makes a new test instance per test method by default, so each test starts with a fresh
   * builder and empty recorders.
   */
  private final BUrlBuilder builder = new BUrlBuilder();
  private final Recorder triggers = new Recorder();
  private final Recorder routes = new Recorder();

  @BeforeEach
  void startStation()
  {
    BStation station = new BStation();
    station.add("builder", builder);
    station.add("triggers", triggers.listen(builder, "outTrigger"));
    station.add("routes", routes.listen(builder, "routeOut"));
    // The builder and both listeners are added before the station starts.
    station.startStation();
  }

  @Test
  void partsAndParametersBuildTheUrl()
  {
    BUrlParameters parameters = builder.getParameters();
    builder.setPart1In("http://host");
    builder.setPart2In("/api");
    builder.setPart10In("/items");
    assertEquals("http://host/api/items", builder.getUrlOut());

    parameters.addParameter(BString.make("key"));
    parameters.set("key", BString.make("v1"));
    parameters.addParameter(BString.make("flag"));
    // Parameters follow in the order they were added, and "flag" has no value, so it appears as a
    // bare name without "=".
    assertEquals("http://host/api/items?key=v1&flag", builder.getUrlOut());
    assertEquals(BString.make("http://host/api/items?key=v1&flag"), last(routes.events));
    assertEquals(BBoolean.TRUE, last(triggers.events));

    // Nothing changed here, yet generate() must still fire exactly one more trigger event and one
    // more route event.
    int fired = triggers.events.size();
    builder.generate();
    assertEquals(fired + 1, triggers.events.size());
    assertEquals(fired + 1, routes.events.size());

    parameters.removeParameter(BString.make("key"));
    assertEquals("http://host/api/items?flag", builder.getUrlOut());
    assertEquals(BString.make("http://host/api/items?flag"), last(routes.events));
  }

  @Test
  void parameterNamesAndDisabling()
  {
    BUrlParameters parameters = builder.getParameters();
    builder.setPart1In("a");
    assertEquals("a", builder.getUrlOut());  // no parameters: no "?"

    // A name is cleared of colons and spaces; removal ignores case; an unknown name removes nothing.
    parameters.addParameter(BString.make("my key:x"));
    parameters.set("mykeyx", BString.make("1"));
    assertEquals("a?mykeyx=1", builder.getUrlOut());
    parameters.removeParameter(BString.make("nothing"));
    assertEquals("a?mykeyx=1", builder.getUrlOut());
    parameters.removeParameter(BString.make("MYKEYX"));
    assertEquals("a", builder.getUrlOut());

    builder.setEnabled(false);
    assertTrue(builder.getStatus().isDisabled());
    // While disabled, setPart2In("b") and generate() must leave urlOut at "a" and add no route
    // events.
    int fired = routes.events.size();
    builder.setPart2In("b");
    builder.generate();
    assertEquals("a", builder.getUrlOut());
    assertEquals(fired, routes.events.size());

    builder.setEnabled(true);
    assertTrue(builder.getStatus().isOk());
    builder.generate();
    // After re-enabling, generate() picks up part 2, which was set while disabled: "a" + "b".
    assertEquals("ab", builder.getUrlOut());
  }

  /**
   * On an empty list this calls get(-1), which throws IndexOutOfBoundsException, so a test fails
   * at once if nothing was recorded.
   */
  private static BValue last(List<BValue> events) { return events.get(events.size() - 1); }
}
