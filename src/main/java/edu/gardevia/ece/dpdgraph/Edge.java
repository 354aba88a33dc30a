package edu.gardevia.ece.dpdgraph;

import java.util.Map;
import java.util.TreeMap;

/**
 * A directed edge of a dpd graph, from first to second, with its attributes.
 */
public class Edge {
  private final Node first;
  private final Node second;
  private final Map<String, String> attributes = new TreeMap<>();

  public Edge(Node first, Node second) {
    this.first = first;
    this.second = second;
  }

  public void putAttribute(String key, String value) {
    attributes.put(key, value);
  }

  public Node getSecond() {
    return second;
  }
}
