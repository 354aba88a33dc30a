/*
 * Exercises how CoqObject saves records to JSON and reads them back, and the read methods of
 * CoqOpaqueDigest and CoqTypeDepends. CoqObject keeps its state in two static maps: COQ_OBJECTS by
 * object name, and MODULES from each module to its object names. writeGraph and writeModules read
 * those maps, and parseJsonFile fills COQ_OBJECTS. clearRun therefore empties both before each
 * test. Digests pass through the hexadecimal serializer pair, so their JSON form is checked as
 * text and as numbers.
 */
package edu.gardevia.ece.icoq.depends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JsonRecordsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void clearRun() {
        CoqObject.COQ_OBJECTS.clear();
        CoqObject.MODULES.clear();
    }

    private File json(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.writeString(file.toPath(), text);
        return file;
    }

    /**
     * Each field gets a distinct value: the body digest is the type digest plus one, and the body
     * dependencies also include the object itself, so every field is checked after saving and
     * reading back.
     */
    private static CoqObject object(String name, boolean isProp, long typeDigest, String depend) {
        CoqObject coqObject = new CoqObject();
        coqObject.setName(name);
        coqObject.setIsProp(isProp);
        coqObject.setIsOpaque(!isProp);
        coqObject.setTypeDigest(BigInteger.valueOf(typeDigest));
        coqObject.setBodyDigest(BigInteger.valueOf(typeDigest + 1));
        coqObject.setTypeDepends(Set.of(depend));
        coqObject.setBodyDepends(Set.of(depend, name));
        return coqObject;
    }

    @Test
    public void writesAndReadsGraphAndModules() throws Exception {
        String dir = folder.getRoot().getPath();
        CoqObject.COQ_OBJECTS.put("M.a", object("M.a", true, 255, "M.b"));
        CoqObject.COQ_OBJECTS.put("M.b", object("M.b", false, 16, "M.c"));
        CoqObject.MODULES.put("M", Set.of("M.a", "M.b"));
        CoqObject.writeGraph(dir);
        CoqObject.writeModules(dir);

        // Each object is written to its own .co file, named after it, under .icoq/.icoq; digest
        // 255 appears as "ff" and 256 as "100".
        String written = Files.readString(new File(dir, ".icoq/.icoq/M.a.co").toPath());
        assertTrue(written, written.contains("\"typeDigest\":\"ff\""));
        assertTrue(written, written.contains("\"bodyDigest\":\"100\""));
        // Reading back rebuilds the name keys from the files under the same directory.
        Map<String, CoqObject> read = CoqObject.readGraph(dir);
        assertEquals(Set.of("M.a", "M.b"), read.keySet());
        // The loop checks each stored field of both objects against the copy read back.
        for (CoqObject expected : CoqObject.COQ_OBJECTS.values()) {
            CoqObject actual = read.get(expected.getName());
            assertEquals(expected.getIsProp(), actual.getIsProp());
            assertEquals(expected.getIsOpaque(), actual.getIsOpaque());
            assertEquals(expected.getTypeDigest(), actual.getTypeDigest());
            assertEquals(expected.getBodyDigest(), actual.getBodyDigest());
            assertEquals(expected.getTypeDepends(), actual.getTypeDepends());
            assertEquals(expected.getBodyDepends(), actual.getBodyDepends());
        }
        // The module map comes back with the same object names for each module.
        assertEquals(CoqObject.MODULES, CoqObject.readModules(dir));
    }

    @Test
    public void parseJsonFileMergesPartialRecordsIntoKnownObjects() throws Exception {
        // The first file gives M.a full values, including an "extra" field that parsing must
        // tolerate, and adds M.b with only a name.
        CoqObject.parseJsonFile(json("full.json", "[{\"name\":\"M.a\",\"isProp\":true,"
                + "\"isOpaque\":false,\"typeDigest\":\"a\",\"bodyDigest\":\"b\",\"extra\":1,"
                + "\"typeDepends\":[\"M.b\"],\"bodyDepends\":[\"M.c\"]},{\"name\":\"M.b\"}]").getPath());
        // The second file names M.a again with only its two flags.
        CoqObject[] partial = CoqObject.parseJsonFile(json("partial.json",
                "[{\"name\":\"M.a\",\"isProp\":false,\"isOpaque\":true}]").getPath());

        // The returned array holds only the records of this file, which is one.
        assertEquals(1, partial.length);
        // No key is added, because the repeated name updates the object already known.
        assertEquals(Set.of("M.a", "M.b"), CoqObject.COQ_OBJECTS.keySet());
        CoqObject merged = CoqObject.COQ_OBJECTS.get("M.a");
        // The flags from the second file replace the first ones, while the digests "a" and "b" (10
        // and 11) and both dependency sets missing from it are kept from the first file.
        assertFalse(merged.getIsProp());
        assertTrue(merged.getIsOpaque());
        assertEquals(BigInteger.valueOf(10), merged.getTypeDigest());
        assertEquals(BigInteger.valueOf(11), merged.getBodyDigest());
        assertEquals(Set.of("M.b"), merged.getTypeDepends());
        assertEquals(Set.of("M.c"), merged.getBodyDepends());
    }

    @Test
    public void readsOpaqueDigestsAndTypeDepends() throws Exception {
        CoqOpaqueDigest[] digests = CoqOpaqueDigest.read(json("opaque.json",
                "[{\"name\":\"M.a\",\"isAdmitted\":true,\"bodyDigest\":\"1f\"},"
                + "{\"name\":\"M.b\",\"isAdmitted\":false,\"bodyDigest\":\"ff\"}]"));
        assertEquals(2, digests.length);
        // The JSON has no task numbers, so they follow the position in the array, 0 and 1.
        assertEquals(0, digests[0].getTaskNo());
        assertEquals(1, digests[1].getTaskNo());
        assertEquals("M.b", digests[1].getName());
        assertTrue(digests[0].getIsAdmitted());
        assertFalse(digests[1].getIsAdmitted());
        // In hexadecimal, "1f" is 31 and "ff" is 255.
        assertEquals(BigInteger.valueOf(31), digests[0].getBodyDigest());
        assertEquals(BigInteger.valueOf(255), digests[1].getBodyDigest());

        // A bodyDigest field in the type-dependency file is accepted even though this record
        // exposes only the name, the flags and typeDepends.
        CoqTypeDepends[] depends = CoqTypeDepends.read(json("types.json",
                "[{\"name\":\"M.a\",\"isProp\":true,\"isOpaque\":true,\"typeDepends\":[\"M.b\"],"
                + "\"bodyDigest\":\"ff\"}]"));
        assertEquals("M.a", depends[0].getName());
        assertTrue(depends[0].getIsProp());
        assertTrue(depends[0].getIsOpaque());
        assertEquals(Set.of("M.b"), depends[0].getTypeDepends());
    }
}
