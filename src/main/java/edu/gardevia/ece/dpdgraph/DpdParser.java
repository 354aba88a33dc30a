/*
 * Reads a dependency graph written as ';'-terminated records into a map of nodes keyed by numeric
 * id. Each record is either a node record starting with "N: " or an edge record starting with "E:
 * ". parseGraph splits the stream into records and passes each one to parseNode or parseEdge,
 * which read it token by token and add key=value attributes from a bracketed list. An edge is
 * stored on its first node's dependency list, so nodes must be parsed before any edge that names
 * them. getAllChildren then finds a root by its dotted path and walks those dependency lists
 * breadth first.
 */
package edu.gardevia.ece.dpdgraph;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * 
 * DPD graph parser
 *
 */
public class DpdParser {

  /**
   * Records are split on this character, not on line breaks, so one record may span several lines
   * and one line may hold several records.
   */
  private static final char LINE_SEPARATOR = ';';
  private static final String EDGE_START = "E: ";
  private static final String NODE_START = "N: ";

  /**
   * Sorted by id, so find checks nodes in ascending id order and returns the lowest-id match; a
   * later node record with the same id replaces the earlier entry.
   */
  private Map<Long, Node> nodes = new TreeMap<>();

  public void parseGraph(BufferedReader reader) throws IOException {

    String line;
    while ((line = readLine(reader)) != null) {
      line = line.trim();
      if (line.isEmpty()) {
        continue;
      }
      if (line.startsWith(NODE_START)) {
        parseNode(line);
      } else if (line.startsWith(EDGE_START)) {
        parseEdge(line);
      } else {
        // A non-blank record that is neither a node nor an edge stops the whole parse, and nodes
        // parsed before it stay in the map.
        throw new RuntimeException("Given file isn't in a proper dpd graph format!");
      }
    }
  }

  private void parseEdge(String line) {
    line = line.substring(EDGE_START.length()).trim();

    try (BufferedReader reader = new BufferedReader(
        new InputStreamReader(new ByteArrayInputStream(line.getBytes("UTF-8"))))) {
      // Edge records have the form "id1 id2 [attrs]": each id ends at a single space, and the
      // character right after the second space must be '['.
      long firstNode = Long.valueOf(readToken(reader, ' '));
      long secondNode = Long.valueOf(readToken(reader, ' '));
      if (reader.read() != '[') {
        throw new RuntimeException("Given file isn't in a proper dpd graph format!");
      }
      Node first = nodes.get(firstNode);
      Node second = nodes.get(secondNode);
      // Both ends must already be in the map, which is why node records have to come before the
      // edges that use them.
      if (first == null || second == null) {
        throw new RuntimeException("Given file contains incorrect node ids!");
      }
      Edge edge = new Edge(first, second);
      String attributes = readToken(reader, ']');
      if (!attributes.isEmpty()) {
        StringTokenizer tokenizer = new StringTokenizer(attributes, ",");
        while (tokenizer.hasMoreTokens()) {
          String attribute = tokenizer.nextToken().trim();
          if (!attribute.isEmpty()) {
            int equalIdx = attribute.indexOf('=');
            // Each comma-separated attribute is split at its first '=', and both sides lose their
            // surrounding quotes, so label="uses" gives key label and value uses.
            String key = trimQuotes(attribute.substring(0, equalIdx).trim());
            String value = trimQuotes(attribute.substring(equalIdx + 1).trim());
            edge.putAttribute(key, value);
          }
        }
      }

      // The edge is recorded only on its first node, so edges point from first to second when
      // getAllChildren walks them.
      first.addDependency(edge);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void parseNode(String line) {
    line = line.substring(NODE_START.length()).trim();

    try (BufferedReader reader = new BufferedReader(
        new InputStreamReader(new ByteArrayInputStream(line.getBytes("UTF-8"))))) {
      long id = Long.valueOf(readToken(reader, ' '));
      String name = trimQuotes(readToken(reader, ' '));
      if (reader.read() != '[') {
        throw new RuntimeException("Given file isn't in a proper dpd graph format!");
      }
      Node node = new Node(id, name);
      String attributes = readToken(reader, ']');
      if (!attributes.isEmpty()) {
        StringTokenizer tokenizer = new StringTokenizer(attributes, ",");
        while (tokenizer.hasMoreTokens()) {
          String attribute = tokenizer.nextToken().trim();
          if (!attribute.isEmpty()) {
            int equalIdx = attribute.indexOf('=');
            String key = trimQuotes(attribute.substring(0, equalIdx).trim());
            String value = trimQuotes(attribute.substring(equalIdx + 1).trim());
            node.putAttribute(key, value);
          }
        }
      }
      this.nodes.put(id, node);

    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private String readLine(BufferedReader reader) throws IOException {
    return readToken(reader, LINE_SEPARATOR);
  }

  /**
   * Returns the characters read before terminal, without it; if the stream ends first, it returns
   * null and drops the partial text, which is how readLine signals the end of input.
   */
  private String readToken(BufferedReader reader, char terminal) throws IOException {
    StringBuilder sb = new StringBuilder();
    int c;
    while ((c = reader.read()) != -1) {
      char ch = (char) c;
      if (ch == terminal) {
        return sb.toString();
      }
      sb.append(ch);
    }
    return null;
  }

  private static String trimQuotes(String str) {
    // Removes at most one quote at the start and one at the end, so "\"a\"" and "\"a" both become
    // a.
    return str.replaceAll("^\"|\"$", "");
  }

  /**
   * The root comes first. A node reached by several edges is listed once per edge; the visited set
   * only stops it being expanded again. A name that matches no node gives an empty list.
   */
  public List<Node> getAllChildren(String root) {
    Node rootNode = find(root);
    if (rootNode == null) {
      return new ArrayList<>();
    }

    List<Node> allChildren = new ArrayList<>();
    allChildren.add(rootNode);
    Set<Node> visited = new HashSet<>();
    Deque<Node> toVisit = new ArrayDeque<>();
    toVisit.add(rootNode);
    while (!toVisit.isEmpty()) {
      Node current = toVisit.poll();
      // A node may be queued several times, but only its first poll expands it, which also keeps
      // cycles from looping forever.
      if (!visited.contains(current)) {
        for (Edge edge : current.dependencies) {
          toVisit.add(edge.getSecond());
          allChildren.add(edge.getSecond());
        }
        visited.add(current);
      }
    }

    return allChildren;
  }

  private Node find(String objectPath) {

    for (Node n : nodes.values()) {
      String path = n.getAttribute("path");
      if (path == null) {
        path = n.getName();
      } else {
        // A node with path attribute Coq.Init and name nat matches Coq.Init.nat, compared ignoring
        // case.
        path = path + "." + n.getName();
      }
      if (objectPath.equalsIgnoreCase(path)) {
        return n;
      }
    }
    return null;
  }

  /**
   * Parses one fixed graph file, prints nothing, and then discards the parsed nodes.
   */
  public static void main(String[] args) throws IOException {
    DpdParser parser = new DpdParser();
    parser.parseGraph(new BufferedReader(
        new FileReader("/home/devuser/projects/icoq/coq-tests/graph.dpd")));
  }
}
