/*
 * Calls Hasher.findDiffSaveNewHashOfStrings twice to check change detection between runs. Each
 * call compares against the hash file left by the one before and rewrites .coq-deps and .change in
 * the working directory.
 */
package edu.gardevia.ece.icoq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class HasherTest {

  @Test
  public void reportsNewAndChangedObjectsSincePreviousRun() throws Exception {
    // Surefire runs in target/, so the files Hasher writes land there.
    Files.deleteIfExists(Paths.get(".coq-deps"));
    Map<String, String> objects = new TreeMap<>();
    objects.put("a", "Definition a := 1.");
    objects.put("b", "Definition b := 2.");
    // The hash file was deleted just before, so every object counts as new and both names come
    // back in key order.
    assertEquals(Arrays.asList("a", "b"), Hasher.findDiffSaveNewHashOfStrings(objects));

    objects.put("b", "Definition b := 3.");
    objects.put("c", "Definition c := 4.");
    // a is unchanged, the text of b changed and c is new, so only b and c are reported and also
    // written to .change.
    assertEquals(Arrays.asList("b", "c"), Hasher.findDiffSaveNewHashOfStrings(objects));
    assertEquals(Arrays.asList("b", "c"), Files.readAllLines(Paths.get(".change")));
    List<String> hashes = Files.readAllLines(Paths.get(".coq-deps"));
    // The hash file keeps one "name = number" line for each current object, from a to c.
    assertEquals(3, hashes.size());
    assertTrue(hashes.get(0).matches("a = \\d+"));
    assertTrue(hashes.get(2).matches("c = \\d+"));
  }
}
