/*
 * Writes a Configuration to XML in memory and reads it back, checking escaping, null attributes
 * and exact whitespace. It also checks that malformed XML and an attribute that does not convert
 * to an integer raise ConfigurationException.
 */
package de.vc.config;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class XMLConfigToolkitTest
{
   @Test
   void writesAndReadsBack() throws Exception
   {
      Configuration root = new Configuration("font-mapping", null);
      // Quote, ampersand and less-than must be escaped when written and restored on reading.
      root.set("id", "a<&\"b");
      // A null value must not be written at all, as the assertion after reading checks.
      root.set("for-renderer", null);
      Configuration child = new Configuration("transcoding", null);
      // Newlines and leading spaces must come back exactly as set.
      child.setValue("\n ,00e4\n");
      root.addChild(child);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      new XMLConfigToolkit().write(root, out);

      Configuration read = new XMLConfigToolkit().read(new ByteArrayInputStream(out.toByteArray()));
      assertEquals("a<&\"b", read.getString("id"));
      assertFalse(read.containsKey("for-renderer"));
      assertEquals("\n ,00e4\n", read.getChildren("transcoding")[0].getValue(null));
      assertThrows(ConfigurationException.class,
         () -> new XMLConfigToolkit().read(new ByteArrayInputStream("<a><b></a>".getBytes())));
      read.set("priority", "high");
      // "high" is not an integer, so an exception is expected and the default 1 is not returned.
      assertThrows(ConfigurationException.class, () -> read.getInteger("priority", 1));
   }
}
