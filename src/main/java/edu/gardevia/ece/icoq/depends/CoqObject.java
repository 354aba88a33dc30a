/*
 * Models a named record with two flags, hex-encoded type and body digests and two sets of
 * dependency names, plus static maps that gather such records. parseJsonFile reads a JSON array
 * and merges each record by name into COQ_OBJECTS through update, so several input files build one
 * combined map. writeGraph saves that map as one file per name under directory/.icoq/.icoq, and
 * readGraph reads those files into a new map without touching COQ_OBJECTS. writeModules and
 * readModules store MODULES as a single JSON file in directory/.icoq.
 */
package edu.gardevia.ece.icoq.depends;

import edu.gardevia.ece.icoq.utils.HexadecimalDeserializer;
import edu.gardevia.ece.icoq.utils.HexadecimalSerializer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.type.TypeReference;

public class CoqObject {
    private static final String COEXT = ".co";
    private static final String CODIR = ".icoq";
    private static final String COMAP = ".comap";
    /**
     * Keyed by record name and sorted, so writeGraph writes files in name order.
     */
    public static Map<String, CoqObject> COQ_OBJECTS = new TreeMap<>();
    public static Map<String, Set<String>> MODULES = new TreeMap<>();

    private String name;
    private boolean isProp;
    private boolean isOpaque;
    private boolean isAdmitted;
    private int taskNo = -1;

    /**
     * repr and hash are left out of JSON, so objects built by readGraph come back with a null
     * hash.
     */
    @JsonIgnore
    private String repr;
    @JsonIgnore
    private BigInteger hash;

    @JsonSerialize(using = HexadecimalSerializer.class)
    @JsonDeserialize(using = HexadecimalDeserializer.class)
    private BigInteger typeDigest;
    @JsonSerialize(using = HexadecimalSerializer.class)
    @JsonDeserialize(using = HexadecimalDeserializer.class)
    private BigInteger bodyDigest;

    private Set<String> bodyDepends;
    private Set<String> typeDepends;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getIsProp() {
        return isProp;
    }

    public boolean getIsOpaque() {
        return isOpaque;
    }

    public BigInteger getHash() {
        return hash;
    }

    public BigInteger getTypeDigest() {
        return typeDigest;
    }

    public BigInteger getBodyDigest() {
        return bodyDigest;
    }

    public void setHash(BigInteger hash) {
        this.hash = hash;
    }

    public Set<String> getTypeDepends() {
        return typeDepends;
    }

    public Set<String> getBodyDepends() {
        return bodyDepends;
    }

    public void setIsProp(boolean prop) {
        isProp = prop;
    }

    public void setIsOpaque(boolean opaque) {
        isOpaque = opaque;
    }

    public boolean getIsAdmitted() {
        return isAdmitted;
    }

    public void setIsAdmitted(boolean admitted) {
        isAdmitted = admitted;
    }

    public int getTaskNo() {
        return taskNo;
    }

    public void setTaskNo(int taskNo) {
        this.taskNo = taskNo;
    }

    public static CoqObject[] parseJsonFile(String filename) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        // Unknown properties are skipped here; the mapper in readGraph keeps the default, so an
        // extra field in a .co file makes that file fail to load.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        CoqObject[] coqObjects = mapper.readValue(new File(filename), CoqObject[].class);
        // Each object is also recorded in COQ_OBJECTS, merged into the one already known.
        for(CoqObject coqObject : coqObjects) {
            // The first record with a name creates an empty object that update then fills; later
            // records with that name are merged into it.
            COQ_OBJECTS.computeIfAbsent(coqObject.getName(), key -> new CoqObject()).update(coqObject);
        }
        return coqObjects;
    }

    /**
     * Name and both flags are always overwritten, while the two sets and two digests are taken
     * only when non-null, so a partial record cannot erase them; for example, after one record
     * with typeDepends {a} and another with typeDepends null, typeDepends stays {a}. isAdmitted,
     * taskNo, hash and repr are not touched, and the sets are assigned, not copied, so both
     * objects share them.
     */
    public void update(CoqObject coqObject) {
        name = coqObject.getName();
        isProp = coqObject.getIsProp();
        isOpaque = coqObject.getIsOpaque();

        if(coqObject.bodyDepends != null)
            bodyDepends = coqObject.getBodyDepends();
        if(coqObject.typeDepends != null)
            typeDepends = coqObject.getTypeDepends();
        if(coqObject.typeDigest != null)
            typeDigest = coqObject.getTypeDigest();
        if(coqObject.bodyDigest != null)
            bodyDigest = coqObject.getBodyDigest();
    }

    public void setTypeDigest(BigInteger typeDigest) {
        this.typeDigest = typeDigest;
    }

    public void setBodyDigest(BigInteger bodyDigest) {
        this.bodyDigest = bodyDigest;
    }

    public void setBodyDepends(Set<String> bodyDepends) {
        this.bodyDepends = bodyDepends;
    }

    public void setTypeDepends(Set<String> typeDepends) {
        this.typeDepends = typeDepends;
    }

    public static void writeGraph(String directory) throws IOException {
        // CODIR appears twice, giving directory/.icoq/.icoq as the folder for record files.
        String outDir = directory + File.separator + CODIR + File.separator + CODIR;
        File outDirFile = new File(outDir);
        if(outDirFile.exists()) {
            // Files already there are deleted one by one so no record from an earlier run is left
            // behind; a failed delete is printed and the loop goes on.
            Arrays.stream(outDirFile.listFiles()).map(File::toPath).forEach(outPath -> {
                try {
                    Files.delete(outPath);
                } catch(IOException e) {
                    e.printStackTrace();
                }
            });
        }
        outDirFile.mkdirs();
        for(Map.Entry<String, CoqObject> entry : COQ_OBJECTS.entrySet()) {
            Path path = Paths.get(outDir, entry.getKey() + COEXT);

            ObjectMapper mapper = new ObjectMapper();
            mapper.writeValue(path.toFile(), entry.getValue());
        }
    }

    public static void writeModules(String directory) throws IOException {
        // The map file sits in directory/.icoq beside the record folder; nothing here creates that
        // folder, so it must already exist, as it does after writeGraph.
        String outFile = directory + File.separator + CODIR + File.separator + COMAP;
        ObjectMapper mapper = new ObjectMapper();
        mapper.writeValue(new File(outFile), MODULES);

    }

    public static Map<String, CoqObject> readGraph(String directory) throws IOException {
        String outDir = directory + File.separator + CODIR + File.separator + CODIR;
        ObjectMapper mapper = new ObjectMapper();
        Map<String, CoqObject> coqObjectMap = new TreeMap<>();
        // Only .co files are read; a missing folder makes listFiles return null, which gives an
        // empty map.
        File[] files =  new File(outDir).listFiles((dir, filename) -> filename.endsWith(COEXT));
        if(files != null) {
            Arrays.stream(files).forEach(
                    coFile -> {
                        try {
                            CoqObject coqObject = mapper.readValue(coFile, CoqObject.class);
                            // Records are keyed by the name inside the file, not the file name; if
                            // two files hold one name, whichever listFiles returned last wins. A
                            // file that fails to parse is printed and skipped.
                            coqObjectMap.put(coqObject.getName(), coqObject);
                        } catch(IOException e) {
                            e.printStackTrace();
                        }
                    }
            );
        }
        return coqObjectMap;
    }

    /**
     * Reads the map that writeModules wrote, with each value decoded as a Set<String>.
     */
    public static Map<String, Set<String>> readModules(String directory) throws IOException {
        // Unlike readGraph, a missing map file is not treated as empty: readValue throws
        // IOException.
        String inFile = directory + File.separator + CODIR + File.separator + COMAP;
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(new File(inFile), new TypeReference<Map<String, Set<String>>>() {});
    }

    @Override
    public String toString() {
        return "CoqObject{" +
                "name='" + name + '\'' +
                ", getIsProp=" + isProp +
                ", getIsOpaque=" + isOpaque +
                ", typeDigest=" + typeDigest +
                ", bodyDigest=" + bodyDigest +
                ", bodyDepends=" + bodyDepends +
                ", typeDepends=" + typeDepends +
                '}';
    }
}
