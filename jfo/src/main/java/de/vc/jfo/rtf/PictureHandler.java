/*
 * Collects a picture group and turns it into an inline external graphic. While the group is open,
 * the handler takes every token of the state: it records the format and the goal size and scaling,
 * and collects the image bytes from hex digits or from \bin data. When the group closes, the bytes
 * are written to a file in the importer's image path. PNG and JPEG files are used directly; other
 * formats must first pass through the image transcoder configured for them, and are left out with
 * a warning if there is none.
 */
package de.vc.jfo.rtf;

import de.vc.io.rtf.parser.ParserState;
import de.vc.io.rtf.parser.StateLeavedListener;
import de.vc.io.rtf.parser.Token;
import de.vc.io.rtf.parser.TokenHandler;
import de.vc.jfo.env.JFOConfig;
import de.vc.jfo.flow.ExternalGraphic;
import de.vc.jfo.tools.ImageMetaData;
import de.vc.jfo.tools.ImageTranscoder;
import de.vc.util.Measure;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A picture group ({\pict ...}), written into the image directory and added as fo:external-graphic;
 * formats other than PNG and JPEG need an image transcoder.
 */
class PictureHandler implements TokenHandler, StateLeavedListener
{
   private final ImporterContext iContext;
   private final ParserState state;
   private final ByteArrayOutputStream data = new ByteArrayOutputStream();
   private String format;
   private int width, height, scaleX = 100, scaleY = 100;
   /** The high half of a byte whose low half is still to come, or -1. */
   private int high = -1;

   PictureHandler(ImporterContext iContext, ParserState state)
   {
      this.iContext = iContext;
      this.state = state;
      // Registering as handler and listener of the state makes the whole group's content go to
      // this object.
      state.handler = this;
      state.setStateLeavedListener(this, 0);
   }

   public boolean handleToken(Token t)
   {
      if (t.type == Token.CONTROL_WORD)
      {
         switch (t.control)
         {
            case "pngblip" -> format = "png";
            case "jpegblip" -> format = "jpg";
            case "emfblip" -> format = "emf";
            case "wmetafile" -> format = "wmf";
            case "macpict" -> format = "pict";
            case "picwgoal" -> width = t.param;
            case "pichgoal" -> height = t.param;
            case "picscalex" -> scaleX = t.param;
            case "picscaley" -> scaleY = t.param;
            // Raw \bin data: ISO-8859-1 maps each char 0 to 255 back to one byte.
            case "bin" -> data.writeBytes(t.text.getBytes(StandardCharsets.ISO_8859_1));
            default -> { }
         }
      }
      else
         if (t.type == Token.TEXT && t.state == state)
         {
            // Only text of the picture's own state is decoded; text of nested groups is skipped.
            for (int i = 0; i < t.text.length(); i++)
            {
               // Characters that are not hex digits, such as line breaks, are ignored; a pair may
               // span tokens because the pending half is kept in a field, e.g. "4" then "f" writes
               // 0x4F.
               int d = Character.digit(t.text.charAt(i), 16);
               if (d >= 0 && high < 0)
               {
                  high = d;
               }
               else
                  if (d >= 0)
                  {
                     data.write(high << 4 | d);
                     high = -1;
                  }
            }
         }
      return true;
   }

   public void stateClosed(ParserState s, int id)
   {
      byte[] bytes = data.toByteArray();
      ImageTranscoder transcoder = null;
      if (bytes.length == 0)
      {
         // A group without data adds nothing.
         return;
      }
      if (!"png".equals(format) && !"jpg".equals(format))
      {
         // A picture whose format control word was not recognised has a null format and is left
         // out with the warning.
         transcoder = format == null ? null : JFOConfig.instance().getImageTranscoder(format);
         if (transcoder == null)
         {
            // Logged once per import for each message, so repeated pictures of one format warn
            // once.
            iContext.logWarningOnce("A picture of the format " + format
               + " is left out: no image transcoder is configured for it.");
            return;
         }
      }
      try
      {
         File dir = iContext.importer.getImagePath();
         dir.mkdirs();
         // The name comes from the bytes' hash, so identical pictures map to the same file.
         File file = new File(dir, "pict" + Integer.toHexString(Arrays.hashCode(bytes)) + '.' + format);
         Files.write(file.toPath(), bytes);
         if (transcoder != null)
         {
            // From here on, the transcoder's output file is the one referenced.
            file = new File(transcoder.transcodeFile(file.getPath(), true, new ImageMetaData()));
            if (!file.exists())
            {
               iContext.getLogger().error("A picture is left out: " + transcoder + " made no file " + file);
               return;
            }
         }
         ExternalGraphic graphic = new ExternalGraphic(file.getAbsoluteFile().toURI().toString());
         // Example: \picwgoal1440 with \picscalex50 gives 720 twips; no goal but a scale of 50
         // gives 50%; neither gives null.
         Measure w = size(width, scaleX), h = size(height, scaleY);
         graphic.setContentWidth(w);
         graphic.setContentHeight(h);
         if (w != null && h != null)
         {
            // With both sizes given, non-uniform scaling lets width and height be applied
            // independently.
            graphic.setAttribute("scaling", "non-uniform");
         }
         iContext.documentBuilder.addInline(graphic);
      }
      catch (IOException e)
      {
         // On a write failure the picture is left out and the error logged.
         iContext.getLogger().error("Could not write a picture", e);
      }
   }

   /** The goal size (twips) scaled, or the scaling alone without a goal; null for neither. */
   private static Measure size(int goal, int scale)
   {
      return goal > 0 ? Measure.Factory.create(Measure.TWIPS, goal * scale / 100.0)
         : scale != 100 ? Measure.Factory.create(Measure.PERCENTAGE, scale) : null;
   }
}
