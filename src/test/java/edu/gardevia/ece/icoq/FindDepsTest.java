/*
 * Checks that findDependencyMap maps each qualified object name to the set of objects whose text
 * mentions its short name.
 */
package edu.gardevia.ece.icoq;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Test;

public class FindDepsTest {

  @Test
  public void mapsEachObjectToTheObjectsMentioningItsOwnName() {
    Map<String, String> objects = new TreeMap<>();
    objects.put("Lib.M.foo", "Definition foo := 1.");
    objects.put("Lib.M.bar", "Definition bar := foo + 1.");
    objects.put("Lib.M.baz", "Definition baz := 2.");

    Map<String, Set<String>> deps = FindDeps.findDependencyMap(objects);
    // The text of bar mentions foo, so foo maps to itself and bar, and each object lists itself
    // because its own definition names it.
    assertEquals(Set.of("Lib.M.foo", "Lib.M.bar"), deps.get("Lib.M.foo"));
    assertEquals(Set.of("Lib.M.bar"), deps.get("Lib.M.bar"));
    assertEquals(Set.of("Lib.M.baz"), deps.get("Lib.M.baz"));
  }
}
