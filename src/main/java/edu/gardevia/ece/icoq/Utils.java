package edu.gardevia.ece.icoq;

/**
 * String helpers shared by the parsers.
 */
public class Utils {

  /**
   * Returns the object's own name, e.g. "foo" for "Lib.Mod.foo". A name without a dot comes back
   * whole.
   */
  public static String getObjectName(String qualifiedName) {
    return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
  }

  /**
   * Removes at most one leading and one trailing quote, so "\"a\"" becomes a.
   */
  public static String trimQuotes(String str) {
    return str.replaceAll("^\"|\"$", "");
  }

  /**
   * Drops the text from the last dot on, e.g. "A.B.deps" gives "A.B". A string without a dot comes
   * back whole.
   */
  public static String removeLastExtension(String fileName) {
    int dotAt = fileName.lastIndexOf('.');
    return (dotAt == -1) ? fileName : fileName.substring(0, dotAt);
  }
}
