/*
 * Loads a JSON array of named records, each with an admitted flag and a body digest decoded from
 * hexadecimal, and numbers every record by its place in the array.
 */
package edu.gardevia.ece.icoq.depends;

import edu.gardevia.ece.icoq.utils.HexadecimalDeserializer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class CoqOpaqueDigest {
    /**
     * Never read from JSON; only read sets it, so an object built another way keeps 0.
     */
    @JsonIgnore
    private int taskNo;
    private String name;
    private boolean isAdmitted;
    @JsonDeserialize(using = HexadecimalDeserializer.class)
    private BigInteger bodyDigest;

    /**
     * Jackson needs this no-argument constructor to build each element.
     */
    public CoqOpaqueDigest() {
    }

    public static CoqOpaqueDigest[] read(File file) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        // Unknown properties are not disabled here, so any extra field in the file makes readValue
        // throw.
        CoqOpaqueDigest[] coqOpaqueDigests = mapper.readValue(file, CoqOpaqueDigest[].class);

        for(int i = 0; i < coqOpaqueDigests.length; ++i) {
            // Numbering starts at zero: the third element gets taskNo 2.
            coqOpaqueDigests[i].setTaskNo(i);
        }
        return coqOpaqueDigests;
    }

    @Override
    public String toString() {
        return "CoqOpaqueDigest{" +
                "taskNo=" + taskNo +
                ", name='" + name + '\'' +
                ", isAdmitted=" + isAdmitted +
                ", bodyDigest=" + bodyDigest +
                '}';
    }

    public int getTaskNo() {
        return taskNo;
    }

    public void setTaskNo(int taskNo) {
        this.taskNo = taskNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getIsAdmitted() {
        return isAdmitted;
    }

    public void setIsAdmitted(boolean admitted) {
        isAdmitted = admitted;
    }

    public BigInteger getBodyDigest() {
        return bodyDigest;
    }

    public void setBodyDigest(BigInteger bodyDigest) {
        this.bodyDigest = bodyDigest;
    }

}
