/*
 * Builds a text script that loads a list of modules, imports one helper library and runs one
 * command per argument, each command naming its own output file. A factory method fixes the helper
 * import and command string; callers then add modules and arguments and call write, which emits
 * module requires, then helper imports, then commands, each block ended by a blank line.
 */
package edu.gardevia.ece.icoq.depends;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class CoqScriptFile {
    private static final String IMPORTPRINTAST = "AST.AST";
    private static final String IMPORTDEPENDS = "Depends.Depends";
    private static final String CMDPRINTAST = "PrintAST";
    private static final String CMDPRINTASTHASH = "ModuleDigest ADLER32";
    private static final String CMDDIGESTVIO = "ModuleDigest VIO ADLER32";
    private static final String CMDDEPENDS = "ModuleDepends";
    private static final String CMDALLDEPENDS = "Depends";
    private static final String CMDTYPEDEPENDS = "TypeDepends";

    private final List<String> commandImports;
    private final String command;
    private final List<String> modules;
    private final List<String> commandArg;
    private final String outputExt;
    private final String outputDir;
    private final boolean isHash;
    private final String REQUIRE_FORMAT = "Require %s.\n";
    /**
     * Fills in command, quoted output path and argument; COMMAND_NOOUT_FORMAT is the same with @
     * before the argument.
     */
    private final String COMMAND_FORMAT = "%s \"%s\" %s.\n";
    private final String COMMAND_NOOUT_FORMAT = "%s \"%s\" @%s.\n";
    private final String COMMAND_IMPORT = "Require Import %s.\n";

    private CoqScriptFile(List<String> commandImports, String command, String outputExt, String outputDir, boolean isHash) {
        this.commandImports = commandImports;
        this.command = command;
        this.outputExt = outputExt;
        this.outputDir = outputDir;
        this.isHash = isHash;
        // Modules and arguments start empty and are kept in insertion order; duplicates are not
        // removed.
        commandArg = new ArrayList<>();
        modules = new ArrayList<>();
    }

    /**
     * The factories differ only in helper import and command string; outputDir and extension shape
     * every output path.
     */
    public static CoqScriptFile newDepsScriptFile(String outputDir, String extension) {
        return new CoqScriptFile(Arrays.asList(IMPORTDEPENDS), CMDDEPENDS, extension, outputDir, false);
    }

    public static CoqScriptFile newObjectDepsScriptFile(String outputDir, String extension) {
        return new CoqScriptFile(Arrays.asList(IMPORTDEPENDS), CMDALLDEPENDS, extension, outputDir, false);
    }

    public static CoqScriptFile newTypeDepsScriptFile(String outputDir, String extension) {
        return new CoqScriptFile(Arrays.asList(IMPORTDEPENDS), CMDTYPEDEPENDS, extension, outputDir, false);
    }

    public static CoqScriptFile newAstScriptFile(String outputDir, String extension) {
        return new CoqScriptFile(Arrays.asList(IMPORTPRINTAST), CMDPRINTAST, extension, outputDir, false);
    }

    public static CoqScriptFile newAstHashScriptFile(String outputDir, String extension) {
        return new CoqScriptFile(Arrays.asList(IMPORTPRINTAST), CMDPRINTASTHASH, extension, outputDir, false);
    }

    public static CoqScriptFile newQuickHashScriptFile(String outputDir, String extension) {
        return new CoqScriptFile(Arrays.asList(IMPORTPRINTAST), CMDDIGESTVIO, extension, outputDir, false);
    }

    public void addModule(String module) {
        modules.add(module);
    }

    /**
     * Modules are appended in the set's iteration order, which becomes the order of the require
     * lines.
     */
    public void addModules(Set<String> modules) {
        for(String module : modules) {
            addModule(module);
        }
    }

    /**
     * Any existing file is deleted first because createFile throws if the path exists; the try
     * block closes the writer, which flushes the buffered output.
     */
    public void write(Path filePath) throws IOException {
        Files.deleteIfExists(filePath);
        File file = Files.createFile(filePath).toFile();
        try(PrintWriter out = new PrintWriter(new BufferedOutputStream(new FileOutputStream(file)))) {
            writeRequires(out);
            writeCommandImports(out);
            writeCommands(out);
        }
    }

    private void writeRequires(PrintWriter out) throws IOException {
        for(String module : modules) {
            out.printf(REQUIRE_FORMAT, module);
        }
        // The blank line is written even when there are no modules.
        out.println();
    }

    private void writeCommandImports(PrintWriter out) throws IOException {
        for(String commandImport : commandImports) {
            out.printf(COMMAND_IMPORT, commandImport);
        }
        out.println();
    }

    /**
     * Example: command ModuleDepends, outputDir out, extension .dep and argument A.B give the line
     * ModuleDepends "out/A-B.dep" A.B. on a system whose separator is /.
     */
    private void writeCommands(PrintWriter out) {
        for(String arg : commandArg) {
            if(!isHash) {
                out.printf(COMMAND_FORMAT, command,
                        outputDir + File.separator +
                                arg.replaceAll("\\.", "-") + outputExt, arg);
            } else {
                out.printf(COMMAND_NOOUT_FORMAT, command,
                        outputDir + File.separator +
                                arg.replaceAll("\\.", "-") + outputExt, arg);
            }
        }
        out.println();
    }

    /**
     * Arguments are appended in the set's iteration order, which becomes the order of command
     * lines.
     */
    public void addArgs(Set<String> args) {
        for(String arg : args) {
            addArg(arg);
        }
    }

    public void addArg(String arg) {
        commandArg.add(arg);
    }


}
