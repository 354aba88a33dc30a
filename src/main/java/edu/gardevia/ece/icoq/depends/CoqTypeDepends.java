/*
 * Loads a JSON array of named records that carry prop and opaque flags and a set of type
 * dependency names.
 */
package edu.gardevia.ece.icoq.depends;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class CoqTypeDepends {

    private String name;
    private boolean isProp;
    private boolean isOpaque;

    private Set<String> typeDepends;

    /**
     * Jackson needs this no-argument constructor to build each element before filling it through
     * the setters.
     */
    public CoqTypeDepends() {}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getIsProp() {
        return isProp;
    }

    public void setIsProp(boolean prop) {
        isProp = prop;
    }

    public boolean getIsOpaque() {
        return isOpaque;
    }

    public void setIsOpaque(boolean opaque) {
        isOpaque = opaque;
    }

    public Set<String> getTypeDepends() {
        return typeDepends;
    }

    public void setTypeDepends(Set<String> typeDepends) {
        this.typeDepends = typeDepends;
    }

    @Override
    public String toString() {
        return "CoqDepends{" +
                "name='" + name + '\'' +
                ", getIsProp=" + isProp +
                ", getIsOpaque=" + isOpaque +
                ", typeDepends=" + typeDepends +
                '}';
    }

    public static CoqTypeDepends[] read(File depFile) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        // Unknown properties are skipped, so records carrying more fields than these still load,
        // keeping only name, flags and typeDepends.
        mapper.disable(
                DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES
        );
        // Nothing is cached: the array is returned as read, and a missing or malformed file throws
        // IOException.
        return mapper.readValue(depFile, CoqTypeDepends[].class);
    }
}
