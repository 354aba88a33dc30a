package edu.gardevia.ece.icoq;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Adler32;

/**
 * 
 * Hashes object and records the result to detect changes for incremental runs
 *
 */
public class Hasher {
  private static final String FILENAME = ".coq-deps";
  private static final String CHANGED_OBJECTS = ".change";
  /**
   * One shared checksum instance. hash is synchronized so that reset, update and getValue from
   * different threads cannot interleave.
   */
  private static final Adler32 ADLER_32 = new Adler32();

  /**
   * Hashes byte data.
   * 
   * @param bytes
   * @return hash
   */
  private static synchronized long hash(byte[] bytes) {
    // using Adler32 for hashing
    ADLER_32.reset();
    ADLER_32.update(bytes);
    // Adler-32 gives a 32-bit value, so different contents can share a hash and then count as
    // unchanged.
    return ADLER_32.getValue();
  }

  /**
   * Finds differences between previous call of the hasher and current call.
   * 
   * @param strings
   * @return strings that are changed
   * @throws IOException
   */
  public static synchronized List<String> findDiffSaveNewHashOfStrings(Map<String, String> strings)
      throws IOException {
    // hashes of the previous run are located in .coq-deps
    List<String> changedObjects = new ArrayList<>();
    // Old hashes must be loaded before FILENAME is reopened below, because opening it for output
    // truncates it.
    Map<String, Long> oldHashes = loadHashOfStrings();
    // The file is rewritten with only the current keys. Objects absent in this run drop out and
    // count as new if they return.
    try (PrintStream hashOut = new PrintStream(new FileOutputStream(FILENAME))) {
      for (final Map.Entry<String, String> entry : strings.entrySet()) {
        String object = entry.getKey();
        long hash = hash(entry.getValue().getBytes(StandardCharsets.UTF_8));
        Long oldHash = oldHashes.get(object);

        // this checks two things:
        // 1- new object?
        // 2- old hash exists and new one is different?
        if (oldHash == null || (oldHash != null && oldHash != hash)) {
          changedObjects.add(object);
        }
        // Serialize the object and its new hash
        hashOut.printf("%s = %d\n", object, hash);
      }
    }
    // Serialize modified objects
    try (PrintStream changeOut = new PrintStream(new FileOutputStream(CHANGED_OBJECTS))) {
      for (String object : changedObjects) {
        changeOut.println(object);
      }
    }
    return changedObjects;
  }

  /**
   * Loads hashed values of the strings recorded by previous calls of the hasher
   * 
   * @return map of objects and their hashes
   * @throws IOException
   */
  private static synchronized Map<String, Long> loadHashOfStrings() throws IOException {
    Map<String, Long> hashes = new HashMap<>();
    if (!new File(FILENAME).exists()) {
      return hashes;
    }

    try (BufferedReader reader = new BufferedReader(new FileReader(FILENAME))) {
      String line;
      while ((line = reader.readLine()) != null) {
        int equalAt = line.indexOf('=');
        if (equalAt != -1) {
          String object = line.substring(0, equalAt).trim();
          // Lines without '=' are skipped. A non-numeric value makes Long.valueOf throw
          // NumberFormatException.
          Long hash = Long.valueOf(line.substring(equalAt + 1).trim());
          hashes.put(object, hash);
        }
      }
    }
    return hashes;
  }

}
