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
 * Builds the FO document in a stack of contexts: targets (flow, header, footer, field token) opened
 * explicitly, auto containers (frames, tables, lists) by the paragraph properties.
 */
public class DocumentBuilder implements StateLeavedListener
{
   /** Context types; BODY, HEADER and FOOTER are also regions. */
   static final int BODY = 0, HEADER = 1, FOOTER = 2, FRAME = 3;
   /** Tab stops are not mapped; a tab becomes this fixed space. */
   private static final String TAB = "\u00a0\u00a0\u00a0\u00a0 ";

   /** The \lang of the current section. */
   int sectionLanguage;
   final FieldBuilder fields;
   private final TableListBuilder structures;
   private final ImporterContext iContext;
   private final PropertyMapper mapper;
   private final Document document = new Document();
   private final LinkedList<Entry> stack = new LinkedList<>();
   private ParserState currentState;
   private RTFProperties sectionProps;
   private SimplePageMaster pageMaster;
   private PageSequence pageSequence;
   /** The last header and footer; a section without its own uses these. */
   private StaticContent header, footer;
   private int sections;
   /** A page break waits for the next block of the body. */
   private boolean pageBreak;

   private class Entry
   {
      final FOContainerContext cc;
      final boolean target;
      /** The initial paragraph properties of a frame, else null. */
      ParagraphProperties frameProps;

      Entry(FOContainerContext cc, boolean target, int region)
      {
         this.cc = cc;
         this.target = target;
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

   /** Finishes the document and returns it. */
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

   /** Does a header or footer have no visible content? */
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

   /** The state of the token being handled. */
   public ParserState getCurrentState()
   {
      return currentState;
   }

   public void setCurrentState(ParserState state)
   {
      currentState = state;
   }

   /** The current context; the first content of a section opens the section. */
   FOContainerContext getContainerContext()
   {
      if (stack.isEmpty())
      {
         openSection();
      }
      return stack.peek().cc;
   }

   /** Opens a context for a target or an auto container; types above FOOTER keep the enclosing region. */
   FOContainerContext pushContext(FormattingObject container, int type, boolean target)
   {
      if (type != BODY)
      {
         getContainerContext();
      }
      FOContainerContext cc = new FOContainerContext(iContext);
      cc.setContainer(container);
      stack.push(new Entry(cc, target, type <= FOOTER ? type : stack.peek().cc.getRegion()));
      return cc;
   }

   /** Leaves the current target context together with the auto containers opened in it. */
   FOContainerContext popContext()
   {
      while (!stack.peek().target)
      {
         pop();
      }
      return stack.pop().cc;
   }

   void pop()
   {
      finishParagraph(stack.peek().cc, iContext.getCurrentProperties());
      structures.closed(stack.pop().cc);
   }

   /**
    * Ends the open paragraph (for \par one is made if none is open); pageBreak: the next block of the
    * body starts a new page.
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
      this.pageBreak |= pageBreak && stack.peek().cc.getRegion() == BODY;
   }

   /** Closes the auto containers above the target context that do not fit the paragraph properties. */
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

   /** Opens and closes the auto containers a new paragraph needs; not while a paragraph is open. */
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

   public void handleText(String text, RTFProperties props)
   {
      addText(mapper.transcodeText(text, props.text), props);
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

   /** The open paragraph of the current context, opened if needed; in a wrapper the wrapper itself. */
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
         if (pageBreak && stack.peek().cc.getRegion() == BODY)
         {
            block.setBreakBefore(Values.BREAK_PAGE);
            pageBreak = false;
         }
         cc.getContainer().addElement(block);
         cc.setParagraph(block);
      }
      return cc.getParagraph();
   }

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

   /** The initial properties of the current paragraph's frame, if any. */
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

   /** The structure words of the body (\par, \cell, \field ...); false for other words. */
   public boolean handleControl(String word) throws IOException
   {
      RTFProperties props = currentState.props;
      switch (word)
      {
         case "par" ->
         {
            finishCurrentContainer(true, true, false);
            structures.paragraphEnd();
         }
         case "line" ->
         {
            // an empty block; an empty line gets a blank
            FlowObjectWithElements p = paragraph(props);
            if (!p.isEmpty() && p.lastElement() instanceof Block)
            {
               p.addElement("\u00a0");
            }
            p.addElement(new Block());
         }
         case "tab" -> addText(TAB, props);
         case "page" -> finishCurrentContainer(false, true, true);
         case "sect" -> finishSection();
         case "header", "headerr", "footer", "footerr" -> startRegion(word.startsWith("footer"));
         case "cell", "nestcell" -> structures.cellEnd(word.equals("nestcell"));
         case "row", "nestrow" -> structures.rowEnd(word.equals("nestrow"));
         // the row definition of a nested table; the picture inside \shppict (\nonshppict is filtered)
         case "nesttableprops", "shppict" -> { }
         case "pict" -> new PictureHandler(iContext, currentState);
         case "shptxt" ->
         {
            // a text box: its frame goes beside the open paragraph or field result, into their body
            getContainerContext();
            pushContext(stack.stream().filter(e -> e.target && !(e.cc.getContainer() instanceof Wrapper))
               .findFirst().orElseThrow().cc.getContainer(), FRAME, true);
            currentState.setStateLeavedListener(this, FRAME);
         }
         case "field" -> fields.field(currentState);
         case "fldinst" ->
         {
            if (!fields.instruction())
            {
               skipDestination();
            }
         }
         case "fldrslt" ->
         {
            return fields.result(currentState);
         }
         case "bkmkstart" -> fields.bookmark(currentState);
         case "bkmkend" -> skipDestination();
         default ->
         {
            return false;
         }
      }
      return true;
   }

   /** \header, \footer: the group becomes the static content of the current section. */
   private void startRegion(boolean isFooter)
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

   /** Ends a header, footer or field result group. */
   public void stateClosed(ParserState state, int stateId)
   {
      finishCurrentContainer(false, false, false);
      popContext();
   }

   /** Adds a field result, bookmark or picture to the current paragraph. */
   void addInline(Object o)
   {
      paragraph(iContext.getCurrentProperties()).addElement(o);
   }

   private void skipDestination() throws IOException
   {
      new TokenInputUtilities(iContext.tokenInput).skipCurrentDestination();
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

   /** Completes the open section: its contexts, page master, headers and footers. */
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
