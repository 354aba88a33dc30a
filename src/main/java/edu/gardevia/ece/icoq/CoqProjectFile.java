package edu.gardevia.ece.icoq;

import edu.gardevia.ece.icoq.depends.CoqObject;
import edu.gardevia.ece.icoq.depends.CoqScriptFile;
import edu.gardevia.ece.icoq.exec.CoqRun;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.stream.Stream;

/**
 * Parses _CoqProject file.
 *
 */
public class CoqProjectFile {

  /**
   * Map from full path to logical path
   */
  private Map<String, String> logicalDirectories = new TreeMap<>();
  /**
   * Map from full path to logical path of the root directories given with the -R option.
   */
  private Map<String, String> recursiveDirectories = new TreeMap<>();
  /**
   * Map in the form of logical_name -> vernac file
   */
  private Map<String, File> vernacFiles = new TreeMap<>();
  /**
   * Map in the form of vernac_file_path -> logical_name
   */
  private Map<String, String> vernacLogical = new TreeMap<>();
  /**
   * Any flag given through OTHERFLAGS option
   */
  private List<String> otherOptions;

  /**
   * Do we need to include all subdirectories of the physical directory
   */
  private boolean isRecursive;
  /**
   * Path to the coq project file
   */
  private File coqProjectFile;
  /**
   * Root directory where the project is
   */
  private Path rootDirectory;

  /**
   * Creates a new parser for coq project files
   * 
   * @param filePath
   *          Path to the project file
   * @param recursive
   *          Are the modules recursive?
   */
  public CoqProjectFile(String filePath, boolean recursive) {
    this.coqProjectFile = Paths.get(filePath).toFile();
    // The root directory is the directory that holds the project file.
    this.rootDirectory = Paths.get(coqProjectFile.getAbsolutePath()).getParent().normalize();
    this.otherOptions = new ArrayList<>();
    this.isRecursive = recursive;
  }

  /**
   * Parses the given project file. This should be called first before querying information from
   * this class.
   * 
   * @throws IOException
   */
  public void parse() throws IOException {
    try (BufferedReader reader = new BufferedReader(new FileReader(coqProjectFile))) {
      String line;
      // File entries are mapped only against -Q/-R directories seen on earlier lines, so line order
      // matters.
      while ((line = reader.readLine()) != null) {
        line = line.trim();
        if (line.isEmpty()) {
          continue;
        }
        if (line.startsWith("-Q")) {
          parseOptionQ(line);
        } else if (line.startsWith("-R")) {
          parseOptionR(line);
        } else if (line.startsWith("OTHERFLAGS")) {
          parseOptionOtherflags(line);
        } else if (line.startsWith("#")) {
          continue;
        } else {
          // it has to be a coq file
          parseVernacFilePath(line);
        }
      }
    }
  }

  private void parseOptionOtherflags(String line) {
    // OTHERFLAGS = ...
    // parsing "..." after trimming quotes
    String[] options =
        Utils.trimQuotes(line.substring(line.indexOf('=') + 1).trim()).split("\\s+");
    otherOptions.addAll(Arrays.asList(options));

  }

  private void parseVernacFilePath(String line) {
    // Relative entries resolve against the project file's directory.
    Path vernacFilePath = rootDirectory.resolve(line).normalize();
    // Path.startsWith compares whole elements, so /a/b does not match /a/bc/X.v. A file under
    // nested registered directories is added once per enclosing directory. Parents sort before
    // children, so the deepest directory's name is the last one written to vernacLogical.
    for (String fullPath : logicalDirectories.keySet()) {
      if (vernacFilePath.startsWith(fullPath)) {
        // Example: /p/src mapped to Lib and file /p/src/Sub/A.v give Sub/A.v, then Sub.A, then
        // Lib.Sub.A.
        String relativePath = Paths.get(fullPath).relativize(vernacFilePath)
            // normalize to logical path
            .toString().replace('/', '.');
        // drop the file extension
        relativePath = Utils.removeLastExtension(relativePath);
        String logicalPath = logicalDirectories.get(fullPath);
        // An empty logical name yields the bare relative name with no leading dot.
        logicalPath = (logicalPath.isEmpty()) ? "" : logicalPath + ".";
        vernacFiles.put(logicalPath + relativePath, vernacFilePath.toFile());
        vernacLogical.put(vernacFilePath.toString(), logicalPath + relativePath);
      }
    }
  }

  private void parseOptionR(String line) throws IOException {
    // Fields are split on spaces, so paths and logical names must not contain spaces.
    StringTokenizer tokenizer = new StringTokenizer(line, " ", false);
    tokenizer.nextToken();
    String physicalRelativePath = Utils.trimQuotes(tokenizer.nextToken());
    String logicalPath = Utils.trimQuotes(tokenizer.nextToken());

    Path rootPath = rootDirectory.resolve(physicalRelativePath).normalize();
    // Only the -R root goes here, while every subdirectory goes into logicalDirectories. The two
    // maps therefore differ when isRecursive is set.
    recursiveDirectories.put(rootPath.toString(), logicalPath);
    // Symlinked directories are followed and registered under their link path; a link cycle makes
    // the walk throw.
    try (Stream<Path> paths = Files.walk(rootPath, FileVisitOption.FOLLOW_LINKS)) {
      paths.sorted(Comparator.reverseOrder())
          .map(Path::normalize).forEach(path -> {

            Path relativePath = rootPath.relativize(path);
            String relativePathString = relativePath.toString();
            // Skips subtrees whose relative path starts with '.', such as hidden directories. The
            // root itself has an empty relative path and passes.
            if (path.toFile().isDirectory() && !(relativePathString.startsWith(".")
                || relativePathString.startsWith(".."))) {
              String newLogicalPath = relativePathString.replaceAll("/", ".");
              // With an empty logical name, subdirectory a/b maps to a.b; with Lib it maps to
              // Lib.a.b.
              if (!logicalPath.isEmpty() && !relativePathString.isEmpty()) {
                newLogicalPath = logicalPath + "." + newLogicalPath;
              }
              if (relativePath.toString().isEmpty()) {
                // special case for main directory
                logicalDirectories.put(path.toString(), logicalPath);
              } else {
                logicalDirectories.put(path.toString(), newLogicalPath);
              }
            }
          });
    }

  }

  private void parseOptionQ(String line) {
    StringTokenizer tokenizer = new StringTokenizer(line, " ", false);
    tokenizer.nextToken();
    String physicalRelativePath = Utils.trimQuotes(tokenizer.nextToken());
    String logicalPath = Utils.trimQuotes(tokenizer.nextToken());

    Path rootPath = rootDirectory.resolve(physicalRelativePath).normalize();
    // -Q registers only this directory. Files in its subdirectories still match by prefix and get
    // dotted names from their relative path.
    logicalDirectories.put(rootPath.toString(), logicalPath);
  }

  public Map<String, File> getVernacFiles() {
    return vernacFiles;
  }

  public String getRootDirectory() {
    return rootDirectory.toFile().getAbsolutePath();
  }

  public Map<String, String> getLogicalDirectories() {
    // In recursive mode only -R roots are returned; -Q directories never enter this map.
    if (isRecursive) {
      return recursiveDirectories;
    }
    return logicalDirectories;
  }

  /**
   * Returns logical directories as in the form "-Q \"$physical/path\" \"logical/path\"...
   * 
   * @return
   */
  public String getFlatLogicalDirs() {
    // Always built from logicalDirectories, whatever isRecursive is, so each -R subdirectory
    // becomes its own -Q entry. The result ends with a space.
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> entry : logicalDirectories.entrySet()) {
      sb.append("-Q ");
      sb.append("\"" + entry.getKey() + "\" ");
      sb.append("\"" + entry.getValue() + "\" ");
    }
    return sb.toString();
  }

  public List<String> getOtherOptions() {
    return otherOptions;
  }

  /**
   * Returns logical name of a vernac file, or null if there is no such logical name!
   * 
   * @param pathToVFile
   * @return logical name of pathToVFile
   */
  public String getLogicalName(String pathToVFile) {
    // The key must be the absolute, normalized path exactly as stored by parseVernacFilePath.
    return vernacLogical.get(pathToVFile);
  }

  public static void main(String args[]) throws IOException {
    String projectRootDirectory = "/home/devuser/projects/StructTact";
    CoqRun coqRun = new CoqRun(projectRootDirectory, "./configure");
    coqRun.config();
    coqRun.make();
    CoqProjectFile coq = new CoqProjectFile(projectRootDirectory + "/_CoqProject", false);

    System.setProperty("user.dir", coq.getRootDirectory());
    coq.parse();
    System.out.println("Logic dirs: " + coq.getFlatLogicalDirs());
    CoqScriptFile scriptFile = CoqScriptFile.newDepsScriptFile(".", ".deps");
    scriptFile.addModules(coq.getVernacFiles().keySet());
    scriptFile.addArgs(coq.getVernacFiles().keySet());
    System.out.println();
    scriptFile.write(Paths.get("structtact_deps.v"));


    CoqObject.parseJsonFile(projectRootDirectory + "/structtact-fin.deps");
    CoqScriptFile astScriptFile = CoqScriptFile.newAstScriptFile(".", ".ast");
    astScriptFile.addModule("StructTact.Fin");
    astScriptFile.addArg(CoqObject.COQ_OBJECTS.keySet().iterator().next());
    astScriptFile.write(Paths.get("structtact_fin_ast.v"));

  }
}
