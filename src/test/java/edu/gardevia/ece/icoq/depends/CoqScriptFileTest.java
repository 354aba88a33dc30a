/*
 * Builds a dependency script for two modules, writes it to a temporary file and compares the whole
 * text: the Require lines, the Depends import, then one ModuleDepends command per argument.
 */
package edu.gardevia.ece.icoq.depends;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoqScriptFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesRequiresImportThenOneCommandPerArg() throws Exception {
        // A TreeSet fixes the order to A.B then C, so the expected text is stable.
        Set<String> modules = new TreeSet<>(Set.of("A.B", "C"));
        CoqScriptFile script = CoqScriptFile.newDepsScriptFile(".", ".deps");
        script.addModules(modules);
        script.addArgs(modules);
        Path path = folder.getRoot().toPath().resolve("deps.v");
        script.write(path);

        // Dots in a module name become dashes in its output file, which is placed under the
        // directory and given the suffix passed to newDepsScriptFile, so A.B gives ./A-B.deps.
        assertEquals("Require A.B.\nRequire C.\n\n"
                + "Require Import Depends.Depends.\n\n"
                + "ModuleDepends \"./A-B.deps\" A.B.\n"
                + "ModuleDepends \"./C.deps\" C.\n\n", Files.readString(path));
    }
}
