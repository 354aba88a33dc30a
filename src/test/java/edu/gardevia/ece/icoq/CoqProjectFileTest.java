/*
 * Writes a _CoqProject file into a temporary folder, parses it, and checks the results. These are
 * the logical name of each .v entry, the directory-to-name map, its flat -Q string and the
 * unquoted OTHERFLAGS options. A second parse with the constructor flag set to true checks that
 * the directory map then holds only the src mapping.
 */
package edu.gardevia.ece.icoq;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoqProjectFileTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void parsesOptionsAndFilesRelativeToTheProjectRoot() throws Exception {
    // The working directory is target/, so relative entries must resolve against the root.
    String root = folder.getRoot().getCanonicalPath();
    folder.newFolder("src", "Sub");
    folder.newFolder("theories");
    File projectFile = new File(root, "_CoqProject");
    // The file mixes a comment, a blank line, a quoted logical name, a -R and a -Q mapping, an
    // OTHERFLAGS assignment and three source entries.
    Files.writeString(projectFile.toPath(), String.join("\n", "# comment", "", "-R src \"Lib\"",
        "-Q theories Th", "OTHERFLAGS = \"-w -notation\"", "src/A.v", "src/Sub/B.v",
        "theories/C.v"));

    CoqProjectFile coq = new CoqProjectFile(projectFile.getPath(), false);
    coq.parse();
    // A logical name joins the mapped prefix to the path below the mapped directory, minus .v, so
    // src/Sub/B.v under -R src Lib gives Lib.Sub.B.
    assertEquals(Set.of("Lib.A", "Lib.Sub.B", "Th.C"), coq.getVernacFiles().keySet());
    assertEquals(new File(root, "src/Sub/B.v"), coq.getVernacFiles().get("Lib.Sub.B"));
    assertEquals("Lib.Sub.B", coq.getLogicalName(root + "/src/Sub/B.v"));
    // The -R entry yields one mapping per directory, src and src/Sub, while -Q theories stays a
    // single mapping.
    assertEquals(Map.of(root + "/src", "Lib", root + "/src/Sub", "Lib.Sub", root + "/theories",
        "Th"), coq.getLogicalDirectories());
    // Each mapping is printed as -Q with the path and the name both quoted, and each is followed
    // by a space.
    assertEquals("-Q \"" + root + "/src\" \"Lib\" -Q \"" + root + "/src/Sub\" \"Lib.Sub\" -Q \""
        + root + "/theories\" \"Th\" ", coq.getFlatLogicalDirs());
    // The quoted OTHERFLAGS value loses its quotes and is split on whitespace.
    assertEquals(Arrays.asList("-w", "-notation"), coq.getOtherOptions());

    CoqProjectFile recursive = new CoqProjectFile(projectFile.getPath(), true);
    recursive.parse();
    assertEquals(Map.of(root + "/src", "Lib"), recursive.getLogicalDirectories());
  }
}
