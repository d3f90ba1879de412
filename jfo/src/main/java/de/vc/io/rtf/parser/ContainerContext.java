package de.vc.io.rtf.parser;

import java.util.HashMap;
import java.util.Map;

/**
 * A context of the content being built, with its parent, page region and bookmarks.
 */
public class ContainerContext
{
   private ContainerContext parent;
   private int region;
   private Map<String, Object> bookmarks;

   /** Places this context below parent (null for a root) in region 0 body, 1 header or 2 footer. */
   public void setParentContext(ContainerContext parent, int region)
   {
      this.parent = parent;
      this.region = region;
   }

   protected ContainerContext getParentContext()
   {
      return parent;
   }

   public int getRegion()
   {
      return region;
   }

   /** The bookmarks collected here: the nearest own collection up the parents. */
   public Map<String, Object> getBookmarks()
   {
      if (bookmarks == null && parent == null)
      {
         bookmarks = new HashMap<>();
      }
      return bookmarks != null ? bookmarks : parent.getBookmarks();
   }

   /** Gives this context its own bookmark collection. */
   public void createNestedBookmarks()
   {
      bookmarks = new HashMap<>();
   }
}
