/*
 * Runs CoqRun against a temporary folder whose configure script writes a Makefile. It checks that
 * config and then make run in that folder, and that a command ending with a non-zero status raises
 * IOException.
 */
package edu.gardevia.ece.icoq.exec;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoqRunTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void configuresThenMakesInTheProjectDirectory() throws Exception {
    File configure = new File(folder.getRoot(), "configure");
    // The Makefile's all target touches built, so built exists only if make ran after configure in
    // the same folder.
    Files.writeString(configure.toPath(), "#!/bin/sh\nprintf 'all:\\n\\ttouch built\\n' > Makefile\n");
    assertTrue(configure.setExecutable(true));

    CoqRun coqRun = new CoqRun(folder.getRoot().getPath(), "./configure");
    coqRun.config();
    coqRun.make();
    assertTrue(new File(folder.getRoot(), "built").exists());

    // exit 1 ends with status 1, which run turns into an IOException.
    assertThrows(IOException.class, new CoqRun(folder.getRoot().getPath(), "exit 1")::config);
  }
}
