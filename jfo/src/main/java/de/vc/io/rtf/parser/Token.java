package de.vc.io.rtf.parser;

/**
 * A token of the RTF stream.
 */
public class Token
{
   /** End of input; its state is the last state. */
   public static final int EOF = 0;
   /** "{": its state is the new group's. */
   public static final int GROUP_START = 1;
   /** "}": its state is the one after closing, so level 0 after the last brace. */
   public static final int GROUP_END = 2;
   public static final int TEXT = 3;
   /** A control word: name in {@link #control}, parameter in {@link #param} if {@link #hasParam}. */
   public static final int CONTROL_WORD = 4;
   /** A control symbol: the character in {@link #control}; for \' the byte is the param. */
   public static final int CONTROL_SYMBOL = 5;
   /** The \* marker of an ignorable destination. */
   public static final int IGNORABLE = 10;

   public int type;
   public String control;
   public int param;
   public boolean hasParam;
   public String text;
   /** The state of the group the token belongs to (a ParserState). */
   public ScannerState state;
   /** For "}": the state that the brace closed. */
   ParserState closed;

   public Token(int type, ScannerState state)
   {
      this.type = type;
      this.state = state;
   }
}
