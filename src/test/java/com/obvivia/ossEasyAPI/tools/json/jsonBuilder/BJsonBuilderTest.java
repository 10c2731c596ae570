/*
 * Checks that BJsonBuilder turns its root folder of JSON members into JSON text in out. Folders
 * become objects or arrays, and members follow their precision, enum mode and isNull settings.
 * generate, or a change on a member with generateOnCov, rebuilds out, stamps lastUpdate and fires
 * updatedTrigger. A builder with no root faults, and a disabled one leaves out untouched. Output
 * is written asynchronously, so the tests poll with awaitOut.
 */
package com.obvivia.ossEasyAPI.tools.json.jsonBuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.ossEasyAPI.Licensed;

import javax.baja.status.BStatusEnum;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLink;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The JSON builder in a running stand-in station: its folder model becomes JSON text in out. */
@ExtendWith(Licensed.class)
class BJsonBuilderTest
{
  /**
   * Ordinal 1 is tagged off and ordinal 2 highSpeed.
   */
  private static final BEnumRange SPEED = BEnumRange.make(new int[]{1, 2}, new String[]{"off", "highSpeed"});

  private static BJsonBuilder startBuilder(BJsonFolder root)
  {
    BJsonBuilder builder = new BJsonBuilder();
    if (root != null)
    {
      // The root is added before the station starts, under the slot name root.
      builder.add("root", root);
    }
    BStation station = new BStation();
    station.add("builder", builder);
    station.startStation();
    return builder;
  }

  private static void awaitOut(BJsonBuilder builder, String expected)
  {
    try
    {
      Licensed.await(() -> expected.equals(builder.getOut()), "out " + expected);
    }
    catch (AssertionError timedOut)
    {
      // On a timeout this repeats the check as a plain equality, so the failure shows the expected
      // text against the actual text.
      assertEquals(expected, builder.getOut());
    }
  }

  /**
   * Returning the member with its own type lets a caller chain setValue or keep a typed reference.
   */
  private static <T extends BJsonPrimitive> T member(BJsonFolder folder, String name, T member)
  {
    folder.add(name, member);
    return member;
  }

  private static BStatusEnum speed(int ordinal) { return new BStatusEnum(BDynamicEnum.make(ordinal, SPEED)); }

  @Test
  void generateWritesNestedModelStampsAndFiresTrigger()
  {
    BJsonObjectFolder root = new BJsonObjectFolder();
    member(root, "name", new BJsonString()).setValue("pump");
    member(root, "flow", new BJsonNumeric()).setValue(1.5);
    BJsonArrayFolder items = new BJsonArrayFolder();
    root.add("items", items);
    member(items, "b", new BJsonInteger()).setValue(7);
    member(items, "a", new BJsonBoolean()).setValue(true);
    BJsonObjectFolder inner = new BJsonObjectFolder();
    items.add("inner", inner);
    member(inner, "mode", new BJsonEnum()).setValue(speed(2));
    BJsonBuilder builder = startBuilder(root);
    BJsonBoolean updated = new BJsonBoolean();
    Sys.getStation().add("updated", updated);
    // Links updatedTrigger to the assign action of a BJsonBoolean, whose value turning true proves
    // the trigger arrived.
    updated.add("link1", new BLink(builder.getHandleOrd(), "updatedTrigger", "assign", true));

    builder.generate();

    // Object keys keep the order they were added in, array items drop their slot names, and the
    // enum's default mode writes the tag.
    awaitOut(builder, "{\"name\":\"pump\",\"flow\":1.5,\"items\":[7,true,{\"mode\":\"highSpeed\"}]}");
    Licensed.await(updated::getValue, "updatedTrigger to reach the linked assign action");
    assertFalse(builder.getLastUpdate().isNull());
    assertTrue(builder.getStatus().isOk());
  }

  @Test
  void memberWithGenerateOnCovRegeneratesThroughFoldersAndAssignSetsValues()
  {
    BJsonObjectFolder root = new BJsonObjectFolder();
    BJsonArrayFolder list = new BJsonArrayFolder();
    root.add("list", list);
    BJsonObjectFolder point = new BJsonObjectFolder();
    list.add("point", point);
    BJsonString text = member(point, "text", new BJsonString());
    BJsonInteger count = member(point, "count", new BJsonInteger());
    BJsonBoolean on = member(point, "on", new BJsonBoolean());
    BJsonEnum mode = member(point, "mode", new BJsonEnum());
    BJsonNumeric value = member(point, "value", new BJsonNumeric());
    // Only this member regenerates on change, so the four assigns before it must not touch out.
    value.setGenerateOnCov(true);
    BJsonBuilder builder = startBuilder(root);

    text.assign(BString.make("t"));
    count.assign(BInteger.make(-4));
    on.assign(BBoolean.TRUE);
    mode.assign(speed(1));
    assertEquals("", builder.getOut());
    value.assign(BDouble.make(2.25));

    // A change two folders below the root still regenerates the whole document, carrying every
    // value set by assign.
    awaitOut(builder, "{\"list\":[{\"text\":\"t\",\"count\":-4,\"on\":true,\"mode\":\"off\",\"value\":2.25}]}");
  }

  @Test
  void plainDoublesFollowBuilderPrecisionStringsAreEscapedAndIsNullGivesNull()
  {
    BJsonArrayFolder root = new BJsonArrayFolder();
    // Plain BDouble and BString slots are written too, not only BJson members.
    root.add("d", BDouble.make(1.25));
    root.add("s", BString.make("a\"b\\c"));
    member(root, "js", new BJsonString()).setValue("q\"\\");
    // isNull writes null whatever value the member holds.
    member(root, "none", new BJsonString()).setIsNull(true);
    BJsonBuilder builder = startBuilder(root);

    builder.generate();
    // A plain double uses the builder's precision, 3 digits by default, so 1.25 becomes 1.250 and,
    // at precision 1, 1.3.
    awaitOut(builder, "[1.250,\"a\\\"b\\\\c\",\"q\\\"\\\\\",null]");

    builder.setNumericPrecision(1);
    builder.generate();
    awaitOut(builder, "[1.3,\"a\\\"b\\\\c\",\"q\\\"\\\\\",null]");
  }

  @Test
  void controlCharactersInStringsAreEscapedSoTheOutputParsesBack()
  {
    BJsonObjectFolder root = new BJsonObjectFolder();
    member(root, "js", new BJsonString()).setValue("Zeile 1\nZeile 2\tTab \u00fc");
    root.add("s", BString.make("a\r\nb"));
    BJsonBuilder builder = startBuilder(root);

    builder.generate();

    // Newlines, tabs and carriage returns are escaped, while ü is kept as is.
    awaitOut(builder, "{\"js\":\"Zeile 1\\nZeile 2\\tTab \u00fc\",\"s\":\"a\\r\\nb\"}");
    // Parsing with org.json proves the output is valid JSON that gives back the original strings.
    JSONObject parsed = new JSONObject(builder.getOut());
    assertEquals("Zeile 1\nZeile 2\tTab \u00fc", parsed.getString("js"));
    assertEquals("a\r\nb", parsed.getString("s"));
  }

  @Test
  void noRootFaultsUntilARootIsAddedAndADisabledBuilderDoesNotGenerate()
  {
    BJsonBuilder builder = startBuilder(null);

    builder.generate();
    // the root-less build has also written out, so it cannot overwrite the next build's text
    Licensed.await(() -> builder.getStatus().isFault() && !builder.getLastUpdate().isNull(), "the no-root fault");
    assertEquals("No root JSON folder", builder.getFaultCause());
    // The fault leaves out empty.
    assertEquals("", builder.getOut());

    BJsonObjectFolder root = new BJsonObjectFolder();
    member(root, "s", new BJsonString()).setValue("x");
    // A root added while the station runs is used by the next generate.
    builder.add("root", root);
    builder.generate();
    awaitOut(builder, "{\"s\":\"x\"}");
    Licensed.await(() -> builder.getStatus().isOk(), "the fault to clear");
    assertEquals("", builder.getFaultCause());

    builder.setEnabled(false);
    ((BJsonString)root.get("s")).setValue("y");
    builder.generate();
    assertTrue(builder.getStatus().isDisabled());
    // A disabled builder keeps its old text even though s now holds y.
    assertEquals("{\"s\":\"x\"}", builder.getOut());
  }

  @Test
  void memberRulesEnumModesNullsAndSkippedSlots()
  {
    BJsonArrayFolder root = new BJsonArrayFolder();
    BJsonEnum tag = member(root, "tag", new BJsonEnum());
    BJsonEnum text = member(root, "text", new BJsonEnum());
    BJsonEnum ordinal = member(root, "ordinal", new BJsonEnum());
    for (BJsonEnum e : new BJsonEnum[]{tag, text, ordinal})
    {
      e.setValue(speed(2));
    }
    // Text mode writes the display name and ordinal mode writes the number, next to tag's default
    // tag output.
    text.setEnumMode(BDynamicEnum.make(BJsonEnum.ENUM_MODE_TEXT, tag.getEnumMode().getRange()));
    ordinal.setEnumMode(BDynamicEnum.make(BJsonEnum.ENUM_MODE_ORDINAL, tag.getEnumMode().getRange()));
    // A plain enum slot is written as its ordinal, 2.
    root.add("plainEnum", BDynamicEnum.make(2, SPEED));
    root.add("plainBoolean", BBoolean.FALSE);
    // A plain BInteger is skipped, which leaves no item between false and 3.142.
    root.add("unsupported", BInteger.make(9));
    BJsonNumeric precise = member(root, "precise", new BJsonNumeric());
    precise.setValue(3.14159);
    precise.setNumericPrecision(3);
    // NaN is written as null.
    member(root, "nan", new BJsonNumeric()).setValue(Double.NaN);
    member(root, "nullNumeric", new BJsonNumeric()).setIsNull(true);
    member(root, "nullInteger", new BJsonInteger()).setIsNull(true);
    member(root, "nullBoolean", new BJsonBoolean()).setIsNull(true);
    member(root, "nullEnum", new BJsonEnum()).setIsNull(true);
    BJsonBuilder builder = startBuilder(root);
    // This extra folder adds nothing to the output, which shows only the root array.
    builder.add("ignoredSecondRoot", new BJsonObjectFolder());

    builder.generate();

    awaitOut(builder, "[\"highSpeed\",\"High Speed\",2,2,false,3.142,null,null,null,null,null]");
  }
}
