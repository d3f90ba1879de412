package de.vc.jfo.rtf;

import de.vc.jfo.FormattingObject;
import de.vc.util.Strings;

/**
 * Encapsulates the field related data.
 */
public class FieldInfo implements Cloneable {
	private FieldInstructionToken[] instructionTokens;
	private String instructionText;
	private String[] instructionTextTokens;
	private FormattingObject[] defaultResult;

	/**
	 * The text tokens and the joined instruction text are derived immediately, so the token array
	 * must be non-null.
	 */
	public FieldInfo(FieldInstructionToken[] instruction, FormattingObject[] defaultResult) {
		this.instructionTokens = instruction;
		this.defaultResult = defaultResult;
		analyseInstructions();
	}

	/**
	 * Returns the instruction tokens.
	 */
	public FieldInstructionToken[] getInstructionTokens() {
		return instructionTokens;
	}

	/**
	 * Returns the instruction text tokens. The instruction tokens are evaluated
	 * by parser and are typically the tokens of the command string. The tokens will
	 * be separated by space delimiters, but if you union all tokens with a space,
	 * it is not guaranteed that a string identical to the instruction string
	 * will result. The token are arranged that the same quotation marks are regarded,
	 * escaped blanks, etc.
	 *
	 * Note: The token values must not be modified but you can post process
	 * the array or the content.
	 */
	public String[] getInstructionTextTokens() {
		return instructionTextTokens;
	}

	/**
	 * Returns the instruction text tokens concatenated by a space.
	 * @return The instruction text.
	 */
	public String getInstructionText() {
		return instructionText;
	}

	/**
	 * Returns the default result formatting objects.
	 * @return The default result formatting objects or null if no default result is specified.
	 */
	public FormattingObject[] getDefaultResult() {
		return defaultResult;
	}

	/**
	 * Returns the plain text of the default result.
	 *
	 * @return The default result text.
	 */
	public String getDefaultResultText() {
		StringBuffer b = new StringBuffer();
		// The texts of the result objects are joined without a separator; no default result gives "".
		for (int i = 0; defaultResult != null && i < defaultResult.length; i++ ) {
			b.append(defaultResult[i].getContentText(true));
		}

		return b.toString();
	}

	/**
	 * @see #getInstructionTextTokens()
	 */
	public boolean hasInstructionToken(String t, boolean caseSensitive) {
		// Tokens are compared untrimmed here, whereas findSubsequentInstructionIndex trims them.
		for ( int i = 0; i < instructionTextTokens.length; i++ ) {
			String tk = instructionTextTokens[i];
			if ( t.equals(tk)) {
				return true;
			}
			if ( !caseSensitive && t.equalsIgnoreCase(tk)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the next command token after the specified.
	 * @param startIndex The index to start searching. For looking from the beginning, take a 0 (zero) as index. For
	 * stepping to a next occurrence, set this value index of previous occurrence + 1.
	 * @param token The token to search. This argument will not be trimmed before comparing.
	 * @return The text of the following token or null if there is none.
	 */
	public String getNextInstructionTokenText(int startIndex, String token) {
		// Returns the token after the match, not the match itself. Example: for tokens IF, x, =,
		// 1, a search for "if" from 0 yields "x".
		int idx = findSubsequentInstructionIndex(startIndex, token);
		return idx < 0 ?
			   null :
			   instructionTextTokens[idx];
	}

	/**
	 * Gets the next command token object after the specified.
	 *
	 * @param startIndex The index to start searching. For looking from the beginning, take a 0 (zero) as index. For
	 * stepping to a next occurrence, set this value index of previous occurrence + 1.
	 * @param token The token to search. This argument will not be trimmed before comparing.
	 * @return The field instruction token
	 */
	public FieldInstructionToken getNextInstructionToken(int startIndex, String token) {
		int idx = findSubsequentInstructionIndex(startIndex, token);
		return idx < 0 ?
			   null :
			   instructionTokens[idx];
	}

	/**
	 * Returns the instruction text trimmed in the middle if it is longer than the specified maxLength
	 */
	public String getInstructionTextSnippet(int maxLength) {
		return Strings.trimInMiddle(instructionText, maxLength);
	}

	public Object clone() throws CloneNotSupportedException {
		FieldInfo clone = (FieldInfo) super.clone();
		// Tokens and their object trees are deep-copied. The text token array, the instruction
		// text and the default result stay shared with the original.
		clone.instructionTokens = new FieldInstructionToken[ this.instructionTokens.length];

		for ( int i = 0; i < clone.instructionTokens.length; i++ ) {
			clone.instructionTokens[i] = (FieldInstructionToken) instructionTokens[i].clone();
		}
		return clone;
	}

	void analyseInstructions() {
		StringBuffer buffer = new StringBuffer();
		this.instructionTextTokens = new String[ instructionTokens.length];
		for ( int i = 0; i < instructionTokens.length; i++ ) {
			// refreshText replaces each token's cached text. Example: tokens IF and a give the
			// instruction text "IF a".
			instructionTextTokens[i] = instructionTokens[i].refreshText();
			if ( i > 0) {
				buffer.append(' ');
			}
			buffer.append(instructionTextTokens[i]);
		}
		instructionText = buffer.toString();
	}

	private int findSubsequentInstructionIndex(int startIndex, String token) {
		if ( (instructionTextTokens.length == 0 && startIndex >= instructionTextTokens.length)) {
			return -1;
		}
		for ( int i =  startIndex; i < this.instructionTextTokens.length; i++ ) {
			if ( this.instructionTextTokens[i].trim().equalsIgnoreCase(token)) {
				// A match on the last token yields -1 because no token follows it.
				return i + 1 >= instructionTextTokens.length ?
					   -1 : i+1;
			}
		}
		return -1;
	}
}
