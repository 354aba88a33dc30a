/*
 * Writes a BigInteger digest as a JSON string of hexadecimal digits; it pairs with the hexadecimal
 * deserializer so that digests survive a write and read.
 */
package edu.gardevia.ece.icoq.utils;

import java.io.IOException;
import java.math.BigInteger;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * Writes a digest as a JSON string of hexadecimal digits.
 */
public class HexadecimalSerializer extends JsonSerializer<BigInteger> {

  @Override
  public void serialize(BigInteger value, JsonGenerator generator, SerializerProvider provider)
      throws IOException {
    // toString(16) gives lowercase digits with no prefix or leading zeros, so 255 becomes "ff" and
    // 256 becomes "100", and a negative value keeps its minus sign.
    generator.writeString(value.toString(16));
  }
}
