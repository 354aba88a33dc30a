package edu.gardevia.ece.dpdgraph;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A node of a dpd graph: its id, name, attributes and outgoing edges.
 */
public class Node {
  private final long id;
  private final String name;
  private final Map<String, String> attributes = new TreeMap<>();
  /**
   * Outgoing edges in the order they were added.
   */
  final List<Edge> dependencies = new ArrayList<>();

  public Node(long id, String name) {
    this.id = id;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void putAttribute(String key, String value) {
    attributes.put(key, value);
  }

  /**
   * Returns the attribute's value, or null if the node has none.
   */
  public String getAttribute(String key) {
    return attributes.get(key);
  }

  public void addDependency(Edge edge) {
    dependencies.add(edge);
  }
}
