package de.vc.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;

import org.junit.jupiter.api.Test;

class TemporaryStorageTest
{
   @Test
   void spillsToFileAndRereads() throws Exception
   {
      byte[] data = new byte[1000];
      for (int i = 0; i < data.length; i++)
      {
         data[i] = (byte) i;
      }
      TemporaryStorage temp = new TemporaryStorage(100);
      temp.write(data, 0, 60);
      temp.write(data[60]);
      try (InputStream in = temp.inputStream())
      {
         assertEquals(61, in.readAllBytes().length);
      }
      temp.write(data, 61, data.length - 61);
      for (int pass = 0; pass < 2; pass++)
      {
         try (InputStream in = temp.inputStream())
         {
            assertArrayEquals(data, in.readAllBytes());
         }
      }
      temp.dispose();
   }
}
