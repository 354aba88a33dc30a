/*
 * Turns a JSON string of hexadecimal digits back into a BigInteger digest for the Jackson 1.x
 * mapper, so digests written as hex text read back as numbers.
 */
package edu.gardevia.ece.icoq.utils;

import java.io.IOException;
import java.math.BigInteger;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

/**
 * Reads a digest from a JSON string of hexadecimal digits.
 */
public class HexadecimalDeserializer extends JsonDeserializer<BigInteger> {

  @Override
  public BigInteger deserialize(JsonParser parser, DeserializationContext context)
      throws IOException {
    // Radix 16 with no prefix, so "1f" gives 31 and "ff" gives 255; text that is not hexadecimal
    // makes the BigInteger constructor throw NumberFormatException.
    return new BigInteger(parser.getText(), 16);
  }
}
