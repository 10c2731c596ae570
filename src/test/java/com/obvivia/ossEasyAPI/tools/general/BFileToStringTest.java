/*
 * Checks that BFileToString, in a station whose home is a JUnit temp directory, reads the file
 * named by inputFilePath into out. Each successful read also sets the file size and update time,
 * keeps the status ok and fires updateComplete, which a linked Recorder counts. update rereads the
 * same file, and unusable paths fault while keeping the last output.
 */
package com.obvivia.ossEasyAPI.tools.general;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.ossEasyAPI.Licensed;
import com.obvivia.ossEasyAPI.tools.Recorder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.baja.naming.BOrd;
import javax.baja.sys.BStation;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

@ExtendWith(Licensed.class)
class BFileToStringTest
{
  @TempDir
  Path home;

  private final BFileToString reader = new BFileToString();
  private final Recorder completions = new Recorder();

  @BeforeEach
  void startStation() throws Exception
  {
    Files.createDirectories(home.resolve("data"));
    // Written with CRLF, the content is 5 + 2 + 5 = 12 bytes, which is the size asserted later.
    Files.writeString(home.resolve("data/a.txt"), "line1\r\nline2");
    // The station home is the temp directory, so the file:^data/a.txt ord below resolves to the
    // file just written.
    BStation station = new BStation(home.toFile());
    station.add("reader", reader);
    station.add("completions", completions.listen(reader, "updateComplete"));
    station.startStation();
  }

  @Test
  void stationHomeFileIsRead() throws Exception
  {
    reader.setInputFilePath(BOrd.make("file:^data/a.txt"));
    // Line endings become \n and each line gets a trailing \n, while fileSize still reports the
    // raw 12 bytes.
    assertEquals("line1\nline2\n", reader.getOut());
    assertEquals(12, reader.getFileSize());
    assertFalse(reader.getLastUpdateTime().isNull());
    assertEquals(1, completions.events.size());
    assertTrue(reader.getStatus().isOk());

    Files.writeString(home.resolve("data/a.txt"), "new");
    // The reread picks up the new content, and each read fires one more updateComplete.
    reader.update();
    assertEquals("new\n", reader.getOut());
    assertEquals(2, completions.events.size());
  }

  @Test
  void absoluteFileIsRead() throws Exception
  {
    File file = home.resolve("data/a.txt").toFile().getAbsoluteFile();
    reader.setInputFilePath(BOrd.make("file:" + file.getPath()));
    assertTrue(reader.getStatus().isOk(), reader.getFaultCause());
    assertEquals("line1\nline2\n", reader.getOut());

    Files.writeString(file.toPath(), "local");
    // The local:|file: form of the same absolute path is accepted too.
    reader.setInputFilePath(BOrd.make("local:|file:" + file.getPath()));
    assertEquals("local\n", reader.getOut());
  }

  @Test
  void unusablePathsFault()
  {
    // A good read first gives out some content, which the faults below must keep.
    reader.setInputFilePath(BOrd.make("file:^data/a.txt"));

    reader.setInputFilePath(BOrd.make("file:^data/missing.txt"));
    assertTrue(reader.getStatus().isFault());
    assertTrue(reader.getFaultCause().startsWith("File does not exist: "), reader.getFaultCause());
    assertEquals("line1\nline2\n", reader.getOut());

    reader.setInputFilePath(BOrd.make("file:^data"));
    // A path that exists but is a directory gives a different message from a missing one.
    assertTrue(reader.getFaultCause().startsWith("File not valid: "), reader.getFaultCause());

    reader.setInputFilePath(BOrd.make("slot:/reader"));
    assertEquals("File path invalid", reader.getFaultCause());
    // Faults fire no updateComplete, so only the first successful read is counted.
    assertEquals(1, completions.events.size());

    reader.setInputFilePath(BOrd.make("file:^data/a.txt"));
    assertTrue(reader.getStatus().isOk());
    // A later successful read clears the fault cause.
    assertEquals("", reader.getFaultCause());
  }
}
