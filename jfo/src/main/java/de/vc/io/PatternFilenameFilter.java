package de.vc.io;

import de.vc.util.StringPattern;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows directories and the files whose names match a wildcard pattern
 * such as "*.xml", ignoring case.
 */
public class PatternFilenameFilter extends FileFilter
{
   private final StringPattern pattern;

   public PatternFilenameFilter(String pattern)
   {
      this.pattern = new StringPattern(pattern, false);
   }

   @Override
   public boolean accept(File f)
   {
      return f.isDirectory() || pattern.isMatching(f.getName());
   }

   /** Returns the pattern, for example "*.xml". */
   @Override
   public String getDescription()
   {
      return pattern.toString();
   }
}
