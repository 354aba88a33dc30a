package edu.gardevia.ece.icoq;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This class contains helper method(s) to find the dependencies of coq objects.
 * 
 */
public class FindDeps {

  /**
   * Given a list of coq objects, returns a dependency map of the given objects.
   * 
   * @param objects
   * @return the dependency map of the given objects.
   */
  public static Map<String, Set<String>> findDependencyMap(Map<String, String> objects) {
    Map<String, Set<String>> dependencyMap = new TreeMap<>();
    // Containment is a plain substring test, so a short name like "f" also matches text containing
    // "foo". An object whose own text holds its name lists itself. Cost grows with the square of
    // the object count.
    for (String object : objects.keySet()) {
      Set<String> dependencies = new TreeSet<>();
      for (Map.Entry<String, String> entry : objects.entrySet()) {
        // collect the objects whose declaration mentions the name of this object
        if (entry.getValue().contains(Utils.getObjectName(object))) {
          dependencies.add(entry.getKey());
        }
      }
      dependencyMap.put(object, dependencies);
    }

    return dependencyMap;
  }
}
