/*
 * Feeds dpd graph text to a fresh DpdParser through a StringReader and checks two things. One test
 * checks the node list that getAllChildren returns on a diamond-shaped graph. The other checks the
 * exact messages thrown for an unknown record tag and for an edge to an undeclared node id.
 */
package edu.gardevia.ece.dpdgraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class DpdParserTest {

  /**
   * Each call builds a new parser, so no nodes carry over from one parsed graph to the next.
   */
  private static DpdParser parse(String graph) throws IOException {
    DpdParser parser = new DpdParser();
    parser.parseGraph(new BufferedReader(new StringReader(graph)));
    return parser;
  }

  @Test
  public void listsRootThenEveryChildReachedPerEdge() throws Exception {
    // A diamond: root -> a -> c and root -> b -> c, with b lacking a path.
    DpdParser parser = parse("N: 1 \"root\" [path=\"Lib.M\", kind=cnst, ];\n"
        + "N: 2 \"a\" [path=\"Lib.M\", ];\nN: 3 \"b\" [];\n"
        + "N: 4 \"c\" [path=\"Lib.N\", ];\n"
        + "E: 1 2 [weight=1, ];\nE: 1 3 [weight=1, ];\nE: 2 4 [];\nE: 3 4 [];\n");

    // The root is looked up by its path attribute joined to its name, so "Lib.M.root" finds node
    // 1.
    List<String> names = parser.getAllChildren("Lib.M.root").stream().map(Node::getName)
        .collect(Collectors.toList());
    // The root comes first, then a and b, then c once for each edge that reaches it (via a and via
    // b), so children are not deduplicated.
    assertEquals(Arrays.asList("root", "a", "b", "c", "c"), names);
    // Node b has no path attribute, so it is found by its bare name, and its list starts with
    // itself.
    assertEquals(Arrays.asList("b", "c"), parser.getAllChildren("b").stream().map(Node::getName)
        .collect(Collectors.toList()));
    // An unknown name gives an empty list rather than an exception.
    assertEquals(Collections.emptyList(), parser.getAllChildren("Lib.M.missing"));
  }

  @Test
  public void rejectsMalformedRecordsAndUnknownIds() {
    RuntimeException format = assertThrows(RuntimeException.class,
        () -> parse("N: 1 \"a\" [];\nX: 1 1 [];"));
    assertEquals("Given file isn't in a proper dpd graph format!", format.getMessage());
    // Edge 1 to 9 names a node that was never declared.
    RuntimeException ids = assertThrows(RuntimeException.class,
        () -> parse("N: 1 \"a\" [];\nE: 1 9 [];"));
    assertEquals("Given file contains incorrect node ids!", ids.getMessage());
  }
}
