/*
 * Runs DepsGraph.main on a folder of .deps files and checks the DefMacro statistics it prints. In
 * each file the first line names the module and the remaining lines name its dependencies.
 * System.out is swapped for a buffer and then restored in finally, so that later tests still print
 * to the console.
 */
package edu.gardevia.ece.icoq;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DepsGraphTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void printsStatisticsOfChainAndBranch() throws Exception {
    // A <- B <- C is a chain, and D also depends on A.
    write("A.deps", "A\n");
    write("B.deps", "B\nA\n");
    write("C.deps", "C\nB\n");
    write("D.deps", "D\nA\n");
    // main adds to these static totals, so they are zeroed to keep sums from earlier runs out of
    // the averages.
    DepsGraph.sumHeightAll = 0;
    DepsGraph.countAll = 0;

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream console = System.out;
    System.setOut(new PrintStream(out, true));
    try {
      DepsGraph.main(new String[] {folder.getRoot().getPath()});
    } finally {
      System.setOut(console);
    }
    String printed = out.toString();
    // Only modules with dependents are keys of the graph: A and B.
    assertTrue(printed, printed.contains("DefMacro{NumOfNodesInGraph}{2}\n"));
    // A has two dependents, B and D, which is the largest out-degree, and it is named after the %.
    assertTrue(printed, printed.contains("DefMacro{MaxOutdegreeInGraph}{2} %A\n"));
    // Out-degrees are listed from high to low: 2 for A and 1 for B.
    assertTrue(printed, printed.contains("%out[2, 1]\n"));
    // Only A depends on nothing, so it is the single zero in-degree key.
    assertTrue(printed, printed.contains("DefMacro{NumOfZeroIndegreesInGraph}{1}\n"));
    // From the single root A, the longest chain runs A, B, C, which is two steps, so the average
    // and the maximum height are both 2.
    assertTrue(printed, printed.contains("DefMacro{AvgMaxHeightsInGraph}{2}\n"));
    assertTrue(printed, printed.contains("DefMacro{MaxHeightInGraph}{2}\n"));
    // Depths 0 (A), 1 (B, D) and 2 (C) average to 1.
    assertTrue(printed, printed.contains("DefMacro{AvgDistanceToZeroIndegreesInGraph}{1}\n"));
  }

  private void write(String name, String text) throws Exception {
    Files.writeString(new File(folder.getRoot(), name).toPath(), text);
  }
}
