package de.vc.io.rtf.parser;

import java.awt.Color;
import java.io.IOException;

/**
 * Reads \deff, \fonttbl, \colortbl, \listtable and \listoverridetable into the Definitions.
 */
public class DefinitionHandler implements TokenHandler
{
   private final Definitions definitions;
   private final TokenInput input;
   private boolean enableStylesheetTable = true;
   /** The font table's level. */
   private int tableLevel;
   private FontDefinition font;
   private final StringBuilder name = new StringBuilder();
   private int red, green, blue;
   private boolean rgb;
   private RTFList list;
   private ListLevel level;
   /** The group of the \leveltext being read. */
   private ScannerState levelText;
   private ListOverride override;
   /** The \lfolevel being read (its index is the level) and whether it has \listoverridestartat. */
   private int lfoLevel;
   private boolean startAt;

   public DefinitionHandler(Definitions definitions, TokenInput input)
   {
      this.definitions = definitions;
      this.input = input;
   }

   /** Off: the \stylesheet group is skipped; on: it is left to the other handlers. */
   public void setEnableStylesheetTable(boolean enable)
   {
      enableStylesheetTable = enable;
   }

   public boolean handleToken(Token t) throws IOException
   {
      if (t.type != Token.CONTROL_WORD)
      {
         return false;
      }
      ParserState state = (ParserState) t.state;
      switch (t.control)
      {
         case "deff" ->
         {
            // text without \f has the default font; the font table names it later
            definitions.defaultFont = t.param;
            state.props.text.set(TextProperties.FONT,
               definitions.fonts.computeIfAbsent(t.param, k -> new FontDefinition()));
         }
         case "fonttbl" ->
         {
            tableLevel = state.level;
            state.handler = this::fontTable;
         }
         case "colortbl" -> state.handler = this::colorTable;
         case "listtable" -> state.handler = this::listTable;
         case "listoverridetable" ->
         {
            definitions.listOverrideTable = new ListOverrideTable();
            state.handler = this::overrideTable;
         }
         case "stylesheet" ->
         {
            if (enableStylesheetTable)
            {
               return false;
            }
            new TokenInputUtilities(input).skipCurrentDestination();
         }
         default ->
         {
            return false;
         }
      }
      return true;
   }

   /** Entries "\fN \fcharsetN name;", each in its own group or one after another. */
   private boolean fontTable(Token t)
   {
      if (t.type == Token.TEXT && font != null && t.state.level <= tableLevel + 1)
      {
         for (char c : t.text.toCharArray())
         {
            if (c == ';')
            {
               font.name = name.toString().trim();
               name.setLength(0);
            }
            else
            {
               name.append(c);
            }
         }
      }
      else if (t.type == Token.CONTROL_WORD && t.control.equals("f"))
      {
         font = definitions.fonts.computeIfAbsent(t.param, k -> new FontDefinition());
         name.setLength(0);
      }
      else if (t.type == Token.CONTROL_WORD && t.control.equals("fcharset") && font != null)
      {
         font.charset = t.param;
         // the name is decoded in the font's charset
         ((ParserState) t.state).props.text.set(TextProperties.FONT, font);
      }
      else if (t.type == Token.CONTROL_WORD && t.control.equals("cpg") && font != null)
      {
         font.codePage = t.param;
      }
      else
      {
         return t.type == Token.TEXT;
      }
      return true;
   }

   /** Entries "\redN\greenN\blueN;", an empty entry for automatic. */
   private boolean colorTable(Token t)
   {
      if (t.type == Token.TEXT)
      {
         for (char c : t.text.toCharArray())
         {
            if (c == ';')
            {
               definitions.colors.add(rgb ? new Color(red, green, blue) : null);
               rgb = false;
               red = green = blue = 0;
            }
         }
         return true;
      }
      if (t.type != Token.CONTROL_WORD)
      {
         return false;
      }
      switch (t.control)
      {
         case "red" -> red = t.param;
         case "green" -> green = t.param;
         case "blue" -> blue = t.param;
         default ->
         {
            return false;
         }
      }
      rgb = true;
      return true;
   }

   /** \list groups with \listlevel groups and the \listid. */
   private boolean listTable(Token t)
   {
      if (t.type == Token.TEXT)
      {
         if (t.state == levelText)
         {
            level.text.append(t.text);
         }
         return true;
      }
      // words out of place (a level word outside a level ...) are left alone
      if (t.type != Token.CONTROL_WORD || list == null && !t.control.equals("list")
         || level == null && t.control.startsWith("level"))
      {
         return false;
      }
      switch (t.control)
      {
         case "list" ->
         {
            list = new RTFList();
            level = null;
         }
         case "listid" -> definitions.lists.put(t.param, list);
         case "listlevel" ->
         {
            // the level's group keeps only what the level sets
            RTFProperties p = ((ParserState) t.state).props;
            p.text = new TextProperties();
            p.paragraph = new ParagraphProperties();
            level = new ListLevel();
            level.properties = p;
            list.levels.add(level);
         }
         case "levelnfc", "levelnfcn" -> level.format = t.param;
         case "levelstartat" ->
         {
            level.startAt = t.param;
            level.value = t.param - 1;
         }
         case "levelnorestart" -> level.noRestart = true;
         case "leveltext" -> levelText = t.state;
         default ->
         {
            return false;
         }
      }
      return true;
   }

   /** \listoverride groups: \listid, \ls and the levels that start again (\lfolevel). */
   private boolean overrideTable(Token t)
   {
      if (t.type == Token.TEXT)
      {
         return true;
      }
      if (t.type != Token.CONTROL_WORD || override == null && !t.control.equals("listoverride"))
      {
         return false;
      }
      switch (t.control)
      {
         case "listoverride" ->
         {
            override = new ListOverride();
            lfoLevel = -1;
         }
         case "listid" -> override.list = definitions.lists.get(t.param);
         case "lfolevel" ->
         {
            lfoLevel++;
            startAt = false;
         }
         case "listoverridestartat" -> startAt = true;
         case "levelstartat" ->
         {
            if (startAt)
            {
               override.restart(lfoLevel, t.param);
            }
         }
         case "ls" -> definitions.listOverrideTable.overrides.put(t.param, override);
         default ->
         {
            return false;
         }
      }
      return true;
   }
}
