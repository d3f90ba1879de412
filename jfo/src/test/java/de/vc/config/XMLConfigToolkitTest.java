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
      root.set("id", "a<&\"b");
      root.set("for-renderer", null);
      Configuration child = new Configuration("transcoding", null);
      child.set("offset", "0100");
      child.setValue("\n    ,00e4\n");
      root.addChild(child);
      root.addChild(new Configuration("font-entry"));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      new XMLConfigToolkit().write(root, out);
      assertFalse(out.toString("UTF-8").contains("for-renderer"));

      Configuration read = new XMLConfigToolkit().read(new ByteArrayInputStream(out.toByteArray()));
      assertEquals("font-mapping", read.getName());
      assertEquals("a<&\"b", read.getString("id"));
      assertFalse(read.containsKey("for-renderer"));
      assertEquals("", read.getValue(""));
      Configuration[] t = read.getChildren("transcoding");
      assertEquals(1, t.length);
      assertEquals("0100", t[0].getString("offset"));
      assertEquals("\n    ,00e4\n", t[0].getValue(null));
      assertEquals(1, read.getChildren("font-entry").length);
      assertEquals(0, read.getChildren("none").length);
   }

   @Test
   void rejectsBadInput()
   {
      assertThrows(ConfigurationException.class,
         () -> new XMLConfigToolkit().read(new ByteArrayInputStream("<a><b></a>".getBytes())));
      Configuration c = new Configuration("renderer");
      c.set("priority", "high");
      assertThrows(ConfigurationException.class, () -> c.getInteger("priority", 1));
   }
}
