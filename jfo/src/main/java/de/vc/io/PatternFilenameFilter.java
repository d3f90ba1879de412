package de.vc.io;

import de.vc.util.StringPattern;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** A file chooser filter for directories and files matching a wildcard pattern such as "*.xml". */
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

   @Override
   public String getDescription()
   {
      return pattern.toString();
   }
}
