package edu.gardevia.ece.icoq.exec;

import java.io.File;
import java.io.IOException;

/**
 * Builds a Coq project in its directory: runs its configure command, then make. The commands'
 * output goes to the console.
 */
public class CoqRun {
  private final File directory;
  private final String configureCommand;

  public CoqRun(String directory, String configureCommand) {
    this.directory = new File(directory);
    this.configureCommand = configureCommand;
  }

  public void config() throws IOException {
    run(configureCommand);
  }

  public void make() throws IOException {
    run("make");
  }

  /**
   * Runs the command through the shell in the project directory and waits for it.
   * 
   * @throws IOException
   *           if the command cannot start or ends with a non-zero status
   */
  private void run(String command) throws IOException {
    Process process = new ProcessBuilder("sh", "-c", command).directory(directory).inheritIO()
        .start();
    int status;
    try {
      status = process.waitFor();
    } catch (InterruptedException e) {
      process.destroy();
      Thread.currentThread().interrupt();
      throw new IOException("Interrupted while running " + command, e);
    }
    if (status != 0) {
      throw new IOException(command + " ended with status " + status + " in " + directory);
    }
  }
}
