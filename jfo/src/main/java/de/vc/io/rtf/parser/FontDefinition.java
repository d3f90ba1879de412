package de.vc.io.rtf.parser;

/**
 * An entry of the font table.
 */
public class FontDefinition
{
   /** The font name, null for an unknown font. */
   public String name;
   /** \fcharset */
   int charset;
   /** \cpg, 0 when not given. */
   int codePage;

   /** Windows code page of the font's text, 0 for the document's; 28591 (Latin-1) for symbol fonts. */
   int getCodePage()
   {
      if (codePage != 0)
      {
         return codePage;
      }
      return switch (charset)
      {
         case 2 -> 28591;
         case 77 -> 10000;
         case 128 -> 932;
         case 129 -> 949;
         case 130 -> 1361;
         case 134 -> 936;
         case 136 -> 950;
         case 161 -> 1253;
         case 162 -> 1254;
         case 163 -> 1258;
         case 177 -> 1255;
         case 178 -> 1256;
         case 186 -> 1257;
         case 204 -> 1251;
         case 222 -> 874;
         case 238 -> 1250;
         case 255 -> 437;
         default -> 0;
      };
   }
}
