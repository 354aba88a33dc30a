package edu.gardevia.ece.icoq;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

/**
 * Statistics over the module graph read from .deps files, printed as DefMacro lines.
 */
public class DepsGraph {

  /**
   * Computes dependency graph where each key is the label of a Coq module and values are set of
   * labels of the modules that depend on the key node. Dependencies and the mappings are specified
   * in .deps files.
   * 
   * @param directory
   * @return dependencies of each module
   * @throws IOException
   */
  public static Map<String, Set<String>> depsOfDirectory(String directory) throws IOException {
    Map<String, Set<String>> allDeps = new TreeMap<>();
    List<Integer> indegrees = new ArrayList<>();
    // Every regular file in the directory is read as a deps file whatever its extension;
    // subdirectories are ignored.
    try (Stream<Path> paths = Files.list(Paths.get(directory))) {
      paths.forEach(path -> {
        if (Files.isRegularFile(path)) {
          // Records each file's line count, which includes the module's own line if it is present.
          indegrees.add(depsOf(allDeps, path));

        }
      });
    }
    System.out.println("%in" + indegrees);
    return allDeps;
  }

  public static int depsOf(Map<String, Set<String>> depsMap, Path filepath) {
    List<String> dependencies = null;
    try {
      dependencies = Files.readAllLines(filepath);
    } catch (IOException e) {
      e.printStackTrace();
      // A file that cannot be read adds no edges and counts as 0.
      return 0;
    }
    // Example: "A.B.deps" gives module name "A.B".
    String depName = Utils.removeLastExtension(filepath.getFileName().toString());
    for (String dep : dependencies) {
      // skip the line for the object itself
      if (!dep.equals(depName)) {
        // Edges are stored reversed: the key is the dependency and the set holds the modules that
        // depend on it.
        Set<String> depSet = depsMap.get(dep);
        if (depSet == null) {
          depSet = new TreeSet<>();
          depsMap.put(dep, depSet);
        }
        depSet.add(depName);
      }
    }
    return dependencies.size();
  }

  /**
   * Node for a tree
   */
  private static class Node {
    /**
     * Label of the node
     */
    String node;
    /**
     * Node depth in a tree
     */
    int depth;

    /**
     * Nodes are defined with given labels and depths
     */
    public Node(String node, int depth) {
      this.node = node;
      this.depth = depth;
    }
  }

  /**
   * @param depsMap
   * @param zeroInDegrees
   */
  public static void maxHeight(Map<String, Set<String>> depsMap, Set<String> zeroInDegrees) {
    int maxHeight = 0;
    int sumHeight = 0;
    for (String root : zeroInDegrees) {
      int height = bfs(depsMap, root);
      sumHeight += height;
      maxHeight = Math.max(maxHeight, height);
    }
    // Integer division. An empty root set makes this throw ArithmeticException.
    System.out.println("DefMacro{AvgMaxHeightsInGraph}{" + sumHeight / zeroInDegrees.size() + "}");
    System.out.println("DefMacro{MaxHeightInGraph}{" + maxHeight + "}");
    // Uses the static counters filled by every bfs call. A node reachable from several roots is
    // counted once per root.
    System.out.println(
        "DefMacro{AvgDistanceToZeroIndegreesInGraph}{" + sumHeightAll / countAll + "}");

  }

  /**
   * Accumulated by bfs across all calls; nothing here resets them.
   */
  static int sumHeightAll = 0;
  static int countAll = 0;

  /**
   * A Breadth-First search implementation over the dependency map, i.e. children are the labels
   * of the modules depending on the node. Walks over a label and all its dependents.
   * This is also basically no search since there is no target node.
   * 
   * @param depsMap
   * @param start
   * @return height of the tree rooted at start
   */
  public static int bfs(Map<String, Set<String>> depsMap, String start) {
    Set<String> marked = new HashSet<>();
    Queue<Node> toVisit = new ArrayDeque<>();
    toVisit.add(new Node(start, 0));
    int maxHeight = 0;
    while (!toVisit.isEmpty()) {
      Node current = toVisit.poll();
      // A node is expanded on its first dequeue, which is its shortest distance from start.
      // Example: with A to B, A to C and C to B, B gets depth 1, not 2.
      boolean isVisited = marked.contains(current.node);
      if (!isVisited) {
        maxHeight = Math.max(current.depth, maxHeight);
        sumHeightAll += current.depth;
        countAll++;
        Set<String> children = depsMap.get(current.node);
        if (children != null) {
          for (String child : children) {
            toVisit.offer(new Node(child, current.depth + 1));
          }
        }
        marked.add(current.node);
      }
    }
    return maxHeight;
  }

  /**
   * Finds the maximum outdegree node, i.e. the node having most direct dependents, in the graph,
   * and prints it together with the outdegrees of all nodes.
   * 
   * @param depsMap
   */
  public static void maxOutDegree(Map<String, Set<String>> depsMap) {
    String maxDep = "";
    int maxDegree = 0;
    List<Integer> depSizes = new ArrayList<>();
    for (String dep : depsMap.keySet()) {
      int size = depsMap.get(dep).size();
      depSizes.add(size);
      // Strict '>' keeps the first key in sorted order on ties. An empty map prints 0 and an empty
      // name.
      if (size > maxDegree) {
        maxDegree = size;
        maxDep = dep;
      }
    }
    System.out.println("DefMacro{MaxOutdegreeInGraph}{" + maxDegree + "} %" + maxDep);
    System.out.println("%out" + depSizes);
  }

  /**
   * Finds the zero (in)degree nodes in the graph. The result can be used to calculate the
   * root-height of a graph.
   * 
   * @param depsMap
   * @return zero in-degree nodes
   */
  public static Set<String> zeroInDegrees(Map<String, Set<String>> depsMap) {
    // Only keys are candidates, so modules with no dependents never count. A key survives only if
    // it depends on no other key.
    Set<String> zeroDegrees = new HashSet<>(depsMap.keySet());
    for (String from : depsMap.keySet()) {
      for (String to : depsMap.get(from)) {
        zeroDegrees.remove(to);
      }
    }
    System.out.println("DefMacro{NumOfZeroIndegreesInGraph}{" + zeroDegrees.size() + "}");
    return zeroDegrees;
  }

  /**
   * Build DepsGraph from a given root directory.
   * 
   * @param args
   * @throws IOException
   */
  public static void main(String[] args) throws IOException {
    Map<String, Set<String>> allDeps = depsOfDirectory(args[0]);
    System.out.println("DefMacro{NumOfNodesInGraph}{" + allDeps.keySet().size() + "}");
    maxOutDegree(allDeps);
    Set<String> roots = zeroInDegrees(allDeps);
    maxHeight(allDeps, roots);
  }

}
