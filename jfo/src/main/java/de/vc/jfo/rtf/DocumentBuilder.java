package de.vc.jfo.rtf;

import de.vc.io.rtf.parser.ParagraphBorder;
import de.vc.io.rtf.parser.ParagraphProperties;
import de.vc.io.rtf.parser.ParserState;
import de.vc.io.rtf.parser.RTFBorderProperties;
import de.vc.io.rtf.parser.RTFProperties;
import de.vc.io.rtf.parser.StateLeavedListener;
import de.vc.io.rtf.parser.TokenInputUtilities;
import de.vc.jfo.Document;
import de.vc.jfo.FormattingObject;
import de.vc.jfo.attributes.Values;
import de.vc.jfo.flow.Block;
import de.vc.jfo.flow.FlowObjectWithElements;
import de.vc.jfo.flow.Inline;
import de.vc.jfo.flow.StaticContent;
import de.vc.jfo.flow.Wrapper;
import de.vc.jfo.pagination.PageSequence;
import de.vc.jfo.pagination.SimplePageMaster;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Builds the FO document from the events of the {@link de.vc.io.rtf.parser.DocumentHandler}: one
 * page master and page sequence per section, static content for headers and footers, blocks and
 * inlines for paragraphs and text, frames for bordered and positioned paragraphs.
 * <p>
 * The content goes into a stack of container contexts. Target contexts (flow, header, footer, field
 * token) are opened explicitly; auto containers (frames) are opened and closed by the paragraph
 * properties ({@link #checkParaAutoContainers}).
 */
public class DocumentBuilder implements StateLeavedListener
{
   /** Context types; the first three are also the region of the context. */
   static final int BODY = 0, HEADER = 1, FOOTER = 2, FRAME = 3;
   /** Tab stops are not mapped; a tab becomes this fixed space. */
   private static final String TAB = "\u00a0\u00a0\u00a0\u00a0 ";

   /** The text language (\lang) of the current section. */
   int sectionLanguage;
   /** Fields and bookmarks; also the internal field listener. */
   final FieldBuilder fields;
   /** Tables and lists. */
   private final TableListBuilder structures;
   private final ImporterContext iContext;
   private final PropertyMapper mapper;
   private final Document document = new Document();
   private final LinkedList<Entry> stack = new LinkedList<Entry>();
   private ParserState currentState;
   private RTFProperties sectionProps;
   private SimplePageMaster pageMaster;
   private PageSequence pageSequence;
   /** The last header and footer; a section without its own uses those of the section before. */
   private StaticContent header, footer;
   private int sections;
   /** A page break waits for the next block of the body. */
   private boolean pageBreak;

   /** A container context with the builder's data about it. */
   private class Entry
   {
      final FOContainerContext cc;
      final boolean target;
      /** 0 body, 1 header, 2 footer. */
      final int region;
      /** The initial paragraph properties of a frame, else null. */
      ParagraphProperties frameProps;

      Entry(FOContainerContext cc, boolean target, int region)
      {
         this.cc = cc;
         this.target = target;
         this.region = region;
         cc.setParentContext(stack.isEmpty() ? null : stack.peek().cc, region);
      }
   }

   DocumentBuilder(ImporterContext iContext)
   {
      this.iContext = iContext;
      mapper = iContext.propertyMapper;
      fields = new FieldBuilder(iContext);
      structures = new TableListBuilder(iContext, this);
      iContext.internalFieldListener = fields;
      if (iContext.baseDir != null)
      {
         document.setBaseURL(new File(iContext.baseDir).toURI().toString());
      }
   }

   /**
    * Finishes the document and returns it.
    */
   Document getDocument()
   {
      if (sections == 0)
      {
         getContainerContext();
      }
      finishSection();
      fields.endDocument(pageSequence.getFlow());
      return document;
   }

   /**
    * Does a header or footer have no visible content?
    */
   static boolean isEmpty(FormattingObject fo)
   {
      if (fo != null)
      {
         for (Object e : fo.getElements())
         {
            if (e instanceof String ? !((String) e).replace('\u00a0', ' ').isBlank()
               : !(e instanceof FlowObjectWithElements || e instanceof ParagraphFrame) || !isEmpty((FormattingObject) e))
            {
               return false;
            }
         }
      }
      return true;
   }

   /**
    * The state of the token being handled.
    */
   public ParserState getCurrentState()
   {
      return currentState;
   }

   /**
    * Set by the document handler for each token it gets.
    */
   public void setCurrentState(ParserState state)
   {
      currentState = state;
   }

   /**
    * Returns the current context; the first content of a section opens the section.
    */
   FOContainerContext getContainerContext()
   {
      if (stack.isEmpty())
      {
         openSection();
      }
      return stack.peek().cc;
   }

   /**
    * Opens a context for the container.
    * @param type {@link #BODY}, {@link #HEADER}, {@link #FOOTER}, {@link #FRAME} or another kind (e.g. 8
    *        for a field token) that keeps the region of the enclosing context
    * @param target true for an explicit content target, false for an auto container
    */
   FOContainerContext pushContext(FormattingObject container, int type, boolean target)
   {
      if (type != BODY)
      {
         getContainerContext();
      }
      FOContainerContext cc = new FOContainerContext(iContext);
      cc.setContainer(container);
      stack.push(new Entry(cc, target, type <= FOOTER ? type : stack.peek().region));
      return cc;
   }

   /**
    * Leaves the current target context together with the auto containers opened in it.
    */
   FOContainerContext popContext()
   {
      while (!stack.peek().target)
      {
         pop();
      }
      return stack.pop().cc;
   }

   /** Closes the top context. */
   void pop()
   {
      finishParagraph(stack.peek().cc, iContext.getCurrentProperties());
      structures.closed(stack.pop().cc);
   }

   /**
    * Ends the open paragraph of the current context.
    * @param paragraphEnd true for \par: a paragraph is made if none is open, and an empty one keeps its line
    * @param keepAutoContainers false: the auto containers above the target context are closed as well
    * @param pageBreak true: the next block of the body starts a new page
    */
   void finishCurrentContainer(boolean paragraphEnd, boolean keepAutoContainers, boolean pageBreak)
   {
      RTFProperties props = iContext.getCurrentProperties();
      FOContainerContext cc = getContainerContext();
      if (paragraphEnd)
      {
         FlowObjectWithElements p = paragraph(props);
         if (p instanceof Wrapper || isEmpty(p))
         {
            p.addElement(p instanceof Wrapper ? new Block() : "\u00a0");
         }
         cc = getContainerContext();
      }
      finishParagraph(cc, props);
      while (!keepAutoContainers && !stack.peek().target)
      {
         pop();
      }
      this.pageBreak |= pageBreak && stack.peek().region == BODY;
   }

   /**
    * Closes the auto containers above the target context that do not fit the paragraph properties.
    */
   void closeInvalidNonTargetContainers(ParagraphProperties pp)
   {
      while (!stack.isEmpty() && !stack.peek().target && !isValid(stack.peek(), pp))
      {
         pop();
      }
   }

   private boolean isValid(Entry e, ParagraphProperties pp)
   {
      return (!(e.cc.getContainer() instanceof ParagraphFrame) || ((ParagraphFrame) e.cc.getContainer()).isShared(pp))
         && structures.isValid(e.cc, pp);
   }

   /**
    * Opens and closes the auto containers a new paragraph with these properties needs; does nothing
    * while a paragraph is open.
    */
   void checkParaAutoContainers(ParagraphProperties pp)
   {
      FOContainerContext cc = getContainerContext();
      if (cc.getParagraph() != null || cc.getContainer() instanceof Wrapper)
      {
         return;
      }
      closeInvalidNonTargetContainers(pp);
      // Tables and lists open their containers here, outside the frames.
      structures.open(iContext.getCurrentProperties());
      cc = stack.peek().cc;
      if (needsFrame(pp) && !(cc.getContainer() instanceof ParagraphFrame))
      {
         ParagraphFrame frame = new ParagraphFrame(iContext, iContext.getCurrentProperties(), cc);
         cc.getContainer().addElement(frame);
         pushContext(frame, FRAME, false);
         stack.peek().frameProps = pp.copy();
      }
   }

   private static boolean needsFrame(ParagraphProperties pp)
   {
      ParagraphBorder b = pp.getBorder();
      return pp.getPosition() != null
         || b != null && (visible(b.top) || visible(b.bottom) || visible(b.left) || visible(b.right));
   }

   private static boolean visible(RTFBorderProperties b)
   {
      return b != null && b.type != 0;
   }

   /**
    * Adds text to the current paragraph.
    */
   public void handleText(String text, RTFProperties props)
   {
      if (!text.isEmpty())
      {
         addText(mapper.transcodeText(text, props.text), props);
      }
   }

   private void addText(String text, RTFProperties props)
   {
      // Blanks between groups before a paragraph starts are not content.
      if (props.text.isHidden() && !isForcedVisible() || text.isBlank() && (stack.isEmpty()
         || stack.peek().cc.getParagraph() == null && !(stack.peek().cc.getContainer() instanceof Wrapper)))
      {
         return;
      }
      FlowObjectWithElements p = paragraph(props);
      Block block = p instanceof Block && !getContainerContext().forceInlineFontProperties ? (Block) p : null;
      Inline inline = new Inline(text);
      Object last = p.isEmpty() ? null : p.lastElement();
      if (!mapper.setAll4Inline(props, inline, block))
      {
         if (last instanceof String)
         {
            p.setElement(p.getElementCount() - 1, last + text);
         }
         else
         {
            p.addElement(text);
         }
      }
      else
         if (last instanceof Inline && ((Inline) last).getAttributeMap().equals(inline.getAttributeMap())
            && !(((Inline) last).lastElement() instanceof FormattingObject))
         {
            ((Inline) last).add(text);
         }
         else
         {
            p.addElement(inline);
         }
   }

   private boolean isForcedVisible()
   {
      for (Entry e : stack)
      {
         if (e.cc.forceAsVisibleText || e.target)
         {
            return e.cc.forceAsVisibleText;
         }
      }
      return false;
   }

   /**
    * Returns the open paragraph of the current context; opens one (and the auto containers) if none
    * is open. In a wrapper (a field token or result) the content goes into the wrapper itself.
    */
   private FlowObjectWithElements paragraph(RTFProperties props)
   {
      checkParaAutoContainers(props.getParagraph());
      FOContainerContext cc = getContainerContext();
      if (cc.getContainer() instanceof Wrapper)
      {
         return (Wrapper) cc.getContainer();
      }
      if (cc.getParagraph() == null)
      {
         Block block = new Block();
         mapper.updateFont4Block(props, block, true);
         if (pageBreak && stack.peek().region == BODY)
         {
            block.setBreakBefore(Values.BREAK_PAGE);
            pageBreak = false;
         }
         cc.getContainer().addElement(block);
         cc.setParagraph(block);
      }
      return cc.getParagraph();
   }

   /**
    * Applies the paragraph properties to the open paragraph of the context and closes it.
    */
   private void finishParagraph(FOContainerContext cc, RTFProperties props)
   {
      if (cc.getParagraph() != null)
      {
         if (!structures.finishParagraph(cc, props))
         {
            mapper.setAll4Block(props, cc.getParagraph(), frameProperties());
         }
         cc.unsetParagraph();
      }
   }

   /** The initial properties of the frame the current paragraph is in, if any. */
   private ParagraphProperties frameProperties()
   {
      for (Entry e : stack)
      {
         if (e.frameProps != null || e.target)
         {
            return e.frameProps;
         }
      }
      return null;
   }

   /** \par */
   public void paragraphEnd()
   {
      finishCurrentContainer(true, true, false);
      structures.paragraphEnd();
   }

   /** \line: a line break in the paragraph (an empty block); an empty line gets a blank. */
   public void lineBreak(RTFProperties props)
   {
      FlowObjectWithElements p = paragraph(props);
      if (!p.isEmpty() && p.lastElement() instanceof Block)
      {
         p.addElement("\u00a0");
      }
      p.addElement(new Block());
   }

   /** \tab */
   public void tab(RTFProperties props)
   {
      addText(TAB, props);
   }

   /** \page: ends the paragraph; the next one starts a new page. */
   public void pageBreak()
   {
      finishCurrentContainer(false, true, true);
   }

   /** \cell, \nestcell */
   public void cellEnd(boolean nested)
   {
      structures.cellEnd(nested);
   }

   /** \row, \nestrow */
   public void rowEnd(boolean nested)
   {
      structures.rowEnd(nested);
   }

   /** \sect */
   public void sectionEnd()
   {
      finishSection();
   }

   /**
    * \header, \footer: the group becomes the static content of the current section.
    */
   public void startRegion(boolean isFooter)
   {
      StaticContent sc = new StaticContent(isFooter ? "xsl-region-after" : "xsl-region-before");
      pushContext(isFooter ? structures.footer(sc) : sc, isFooter ? FOOTER : HEADER, true);
      if (isFooter)
      {
         footer = sc;
      }
      else
      {
         header = sc;
      }
      currentState.setStateLeavedListener(this, HEADER);
   }

   /**
    * Ends a header or footer group.
    */
   public void stateClosed(ParserState state, int stateId)
   {
      finishCurrentContainer(false, false, false);
      popContext();
   }

   /**
    * \pict: the group is a picture.
    */
   public boolean picture()
   {
      new PictureHandler(iContext, currentState);
      return true;
   }

   /**
    * \field: the group is a field.
    */
   public boolean field()
   {
      fields.field(currentState);
      return true;
   }

   /**
    * \fldinst: the group is the instruction of the current field.
    */
   public boolean fieldInstruction() throws IOException
   {
      return fields.instruction() || skipDestination();
   }

   /**
    * \fldrslt: the group is the result of the current field.
    */
   public boolean fieldResult()
   {
      return fields.result(currentState);
   }

   /**
    * \bkmkstart becomes an id; \bkmkend is skipped.
    */
   public boolean bookmark(boolean start) throws IOException
   {
      if (start)
      {
         fields.bookmark(currentState);
         return true;
      }
      return skipDestination();
   }

   /**
    * Adds an object (a field result, bookmark or picture) to the current paragraph.
    */
   void addInline(Object o)
   {
      paragraph(iContext.getCurrentProperties()).addElement(o);
   }

   /**
    * Skips the rest of the current group.
    */
   private boolean skipDestination() throws IOException
   {
      new TokenInputUtilities(iContext.tokenInput).skipCurrentDestination();
      return true;
   }

   private void openSection()
   {
      RTFProperties props = iContext.getCurrentProperties();
      sectionProps = props.copy();
      sectionLanguage = props.text.getLanguage();
      String name = "section" + ++sections;
      pageMaster = new SimplePageMaster(name);
      pageSequence = new PageSequence(name);
      if (iContext.config.isEnableLanguageSupport() && iContext.getLanguage() != null)
      {
         pageSequence.setAttribute("language", iContext.getLanguage());
      }
      document.addPageMaster(pageMaster);
      document.addPageSequence(pageSequence);
      pushContext(pageSequence.getFlow(), BODY, true);
   }

   /**
    * Completes the open section: closes its contexts, sets up the page master and adds the headers
    * and footers.
    */
   private void finishSection()
   {
      if (pageMaster == null)
      {
         return;
      }
      while (!stack.isEmpty())
      {
         finishCurrentContainer(false, false, false);
         popContext();
      }
      mapper.set4Body(sectionProps, pageMaster);
      if (!isEmpty(header))
      {
         header = unused(header);
         mapper.set4Header(sectionProps, pageMaster, header);
         pageSequence.addStaticContent(header);
      }
      if (!isEmpty(footer))
      {
         footer = unused(footer);
         mapper.set4Footer(sectionProps, pageMaster, footer);
         pageSequence.addStaticContent(footer);
      }
      mapper.set4Sequence(sectionProps, pageSequence);
      if (pageSequence.getFlow().isEmpty())
      {
         pageSequence.getFlow().addElement(new Block());
      }
      pageMaster = null;
      pageBreak = false;
   }

   /** Returns the content, or a copy if a section uses it already. */
   private static StaticContent unused(StaticContent content)
   {
      try
      {
         return content.getParent() == null ? content : (StaticContent) content.clone();
      }
      catch (CloneNotSupportedException e)
      {
         throw new IllegalStateException(e);
      }
   }
}
