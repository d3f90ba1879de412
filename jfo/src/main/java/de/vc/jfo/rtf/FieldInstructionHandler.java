package de.vc.jfo.rtf;

import de.vc.io.rtf.parser.FilterTokenHandler;
import de.vc.io.rtf.parser.ParagraphProperties;
import de.vc.io.rtf.parser.ParserState;
import de.vc.io.rtf.parser.RTFProperties;
import de.vc.io.rtf.parser.ScannerState;
import de.vc.io.rtf.parser.StateLeavedListener;
import de.vc.io.rtf.parser.Token;
import de.vc.jfo.FormattingObject;
import de.vc.util.Strings;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Handles the instruction part of a field. The instruction text is split into
 * tokens, each of them collected in its own object tree, and the field
 * listeners are informed when the field is processed.
 */
class FieldInstructionHandler extends FilterTokenHandler implements StateLeavedListener {

	RTFProperties initialRTFProperties;
	private final ImporterContext iContext;

	private LinkedList instructionTokens = new LinkedList();
	private boolean currentTokenQuoted = false;
	private boolean nextCharacterEscaped = false;
	private TokenHandlingRule[] tokenRules = new TokenHandlingRule[8];
	private static final TokenHandlingRule DEFAULT_RULE = new TokenHandlingRule();

	FieldInstructionHandler(ImporterContext iContext) {
		super(iContext.documentHandler);
		this.iContext = iContext;
		// Register as handler of the current state and get informed when the
		// field instruction state is left
		iContext.documentBuilder.getCurrentState().handler = this;
		// Registers as both handler and leave listener of the current state, so stateClosed runs
		// when the instruction group ends.
		iContext.getParserState().setStateLeavedListener(this, 0);

		// The first token is opened at once, so instructionTokens is never empty while text
		// arrives, and getCurrentToken relies on that.
		startFirstToken();
	}

	public boolean handleControl(Token token) {
		// Outside quotes, these act like blanks. A new token starts only if the current one has
		// content, so repeated breaks never create empty tokens.
		if ( !currentTokenQuoted && ( "par".equals(token.control) || "line".equals(token.control))) {
			if ( !isCurrentTokenEmpty()) {
				startNextToken(token.state);
			}

			return true;
		}
		else
		if ( "formfield".equals(token.control)) {
			// The descriptor goes to the current token, and the group's handler is switched to it,
			// so the group's content goes to the descriptor.
			getCurrentToken().formFieldDescriptor = new FormFieldDescriptor(iContext);
			((ParserState) token.state).handler = getCurrentToken().formFieldDescriptor.getHandler();
			return true;
		}
		return super.handleControl(token);
	}

	public void stateClosed( ParserState parserState, int stateId) {
		// Complete a broken opened quote

		if ( currentTokenQuoted) {
			// An unterminated quote is closed as its own token before endLastToken, so its text is
			// kept.
			iContext.getLogger().warn("A quotation mark is missed in field {" +
									  Strings.trimInMiddle(getInstructionString(), 80) +
									  "}. In some cases this can cause unexpected results.");
			startNextToken(parserState);
		}

		endLastToken(parserState);

		if ( iContext.getLogger() != null && iContext.getLogger().isDebugEnabled()) {
			StringBuffer b = new StringBuffer();
			b.append("Field parsed with following tokens: ");
			for ( Iterator it = instructionTokens.iterator(); it.hasNext(); ) {
				FieldInstructionToken t = (FieldInstructionToken) it.next();
				b.append("\"" + t.getText() + "\"");
				if ( it.hasNext()) {
					b.append(" | ");
				}
			}
			iContext.getLogger().debug(b.toString());
		}

	}

	String getInstructionString() {
		// Build up the instruction text
		StringBuffer b = new StringBuffer();
		for ( Iterator it = instructionTokens.iterator(); it.hasNext(); ) {
			FieldInstructionToken t = (FieldInstructionToken) it.next();
			// A blank follows every token, including the last one.
			b.append(t.getObjectTree().getContentText(true));
			b.append(' ');
		}
		return b.toString();
	}

	/**
	 * Fires field parsed event for current field
	 *
	 * @param defaultResult The default result, if specified in document
	 */
	boolean processField( FormattingObject[] defaultResult) {
		// Nothing is fired when no token remains, which can happen after endLastToken drops an
		// empty last token.
		if ( instructionTokens.isEmpty()) {
			return false;
		}

		RTFProperties initialProps = iContext.getCurrentProperties();
		RTFProperties props = initialProps.copy();
		// Listeners see a copy carrying the first token's text properties. The finally block
		// restores the original properties even if a listener throws.
		try {
			// Use the text properties of the first token for the field.
			// This is done before creating the context, to get the correct properties inside the context object
			RTFProperties propsOfFirst = getFirstToken().getProperties();
			if (propsOfFirst != null) {
				props.text = propsOfFirst.text;
			}

			// All external listeners are called, even after one has marked the field processed.
			FieldContext context = new FieldContext(iContext,
				(FieldInstructionToken[]) instructionTokens.toArray( new FieldInstructionToken[ instructionTokens.size()]),
				defaultResult, props);

			// Replace the current properties so the listeners can use these for analysing
			iContext.setCurrentProperties(props);

			// Inform external field listeners
			for ( Iterator it = iContext.importer.fieldListeners.iterator(); it.hasNext(); ) {
				( (FieldListener) it.next()).fieldEncountered(context);
			}

			// Fire internal field listener if no external listener processed the field
			if ( !context.isProcessed()) {
				iContext.internalFieldListener.fieldEncountered(context);
			}
			return context.isProcessed();
		}
		finally {
			// Always switch the property object back
			iContext.setCurrentProperties(initialProps);
		}
	}

	/**
	 * Splits the text into field tokens separated by blanks with respect to quoted
	 * text. An occurence of a blank or the "\par" or "\line" in the instruction text
	 * will built a new token except these are within quoted text
	 * <p>
	 * We will have following rules
	 * <ul>
	 * <li>A quotation mark starts or ends a quoted token; blanks within quoted text are content of the token
	 * <li>A backslash escapes the next character; the backslash is dropped only before a quotation mark or a backslash
	 * <li>Blanks & "\par" & "\line" are separators and build a new token except they are within quoted text.
	 * </ul>
	 */
	 
	public boolean handleText( String text, ParserState state) {
		if ( initialRTFProperties == null) {
			// Only the properties of the first text chunk are kept.
			initialRTFProperties = state.props;
		}

		iContext.documentBuilder.checkParaAutoContainers( state.props.getParagraph());

		FOContainerContext cc = iContext.documentBuilder.getContainerContext();
		if ( cc.getContainer() != getCurrentToken() .getObjectTree()) {
			// We are no longer in a field instruction object but in a nested object,
			// so the text is handled as usual.
			iContext.documentBuilder.handleText( text, state.props);
			return true;
		}
		
		StringBuffer textBuffer = new StringBuffer();
		for ( int i = 0; i < text.length(); i++ ) {
			char c = text.charAt(i);
			// The escape flag is a field, so a backslash ending one chunk escapes the first
			// character of the next. Example: \" becomes ", \\ becomes \, and \a stays \a.
			if ( nextCharacterEscaped) {
				// If escaped quotation mark or backslash, the escaping backslash will be deleted
				// Otherwise we pass both, backslash and escaped character
				if ( c != '"' && c != '\\') {
					textBuffer.append('\\');
				}
				textBuffer.append(c);
				nextCharacterEscaped = false;
			}
			else
			if (Character.isWhitespace(c) && !currentTokenQuoted) {
				// Buffered text is flushed before splitting, so it stays with the token that is
				// ending.
				if ( textBuffer.length() > 0) {
					// Flush buffer content and start a new one
					flushBuffer( textBuffer, state);
					textBuffer = new StringBuffer();
				}
				if ( !isCurrentTokenEmpty()) {
					startNextToken(state);
				}
			}
			else
			if ( c == '"') {
				// Text before a quote is flushed first so it stays in the previous token. Example:
				// "a b" c yields the tokens a b and c.
				flushBuffer( textBuffer, state);
				textBuffer = new StringBuffer();
		 		if ( currentTokenQuoted) {
		 			// End of quoted section
					startNextToken(state);
		 		}
		 		else
		 		if ( !isCurrentTokenEmpty()) {
		 			startNextToken( state);
		 		}
		 		else
		 		if ( !getCurrentToken().objectTree.isEmpty()) {
		 			// Empty current token if it contains only container
		 			getCurrentToken().getObjectTree().removeAll();
		 		}
		 		currentTokenQuoted = !currentTokenQuoted;
			}
			else
			if ( c == '\\') {
				nextCharacterEscaped = true;
			}
			else {
				textBuffer.append(c);
			}
		}
		flushBuffer( textBuffer, state);

		return true;
	}

	private FieldInstructionToken getCurrentToken() {
		// The last token in the list is always the one receiving content.
		return ( FieldInstructionToken) instructionTokens.get( instructionTokens.size() - 1);
	}

	private void flushBuffer( StringBuffer b, ParserState state) {
		if ( b.length() > 0) {
			super.handleText( b.toString(), state);
		}
	}

	private boolean isCurrentTokenEmpty() {
		return getCurrentToken().getObjectTree().isEmpty();
	}

	private void startNextToken(ScannerState state) {
		// endFirstToken runs exactly when the second token starts, so the command rules are in
		// place before getRule(1) is consulted below.
		if ( instructionTokens.size() == 1 ) {
			endFirstToken();
		}

		ParagraphProperties pp = ((ParserState) state).props.getParagraph();

		// The previous token's containers are finished and closed before popContext, so trailing
		// content lands in that token's tree.
		iContext.documentBuilder.checkParaAutoContainers(pp);

		// Ensure current container really ends
		iContext.documentBuilder.finishCurrentContainer(false, true, false);

		iContext.documentBuilder.closeInvalidNonTargetContainers(pp);

		// Leave the context of the previous instruction token
		iContext.documentBuilder.popContext();

		// Store the properties valid at the end of the previous token
		FieldInstructionToken prev = (FieldInstructionToken) instructionTokens.getLast();
		// Snapshot of the properties at the end of the previous token, used later by processField.
		prev.properties = iContext.getCurrentProperties().copy();
		FieldInstructionToken currentToken = new FieldInstructionToken();
		// Handling depends on number of token which has been build already
		int instNo = instructionTokens.size();
		TokenHandlingRule rule = getRule(instNo);

		instructionTokens.add(currentToken);

		iContext.documentBuilder.closeInvalidNonTargetContainers(pp);

		// Switch the content target to the new token
		FOContainerContext cc = iContext.documentBuilder.pushContext(currentToken.getObjectTree(), 8, true);
		// A rule can only switch visibility on, never off, for a context that is already forced
		// visible.
		if ( !cc.forceAsVisibleText) {
			cc.forceAsVisibleText = rule.forceAsVisible;

			if ( cc.forceAsVisibleText && iContext.getLogger().isTraceEnabled()) {
				iContext.getLogger().trace("Hidden field token no. " + instNo + " will be processed as visible.");
			}
		}

		if ( rule.nestedBookmarks) {
			cc.createNestedBookmarks();
		}
		currentToken.bookmarks = cc.getBookmarks();

		// Ensure that we get the first property of a new block as text property
		cc.forceInlineFontProperties = true;
	}

	private void startFirstToken() {
		FieldInstructionToken currentToken = new FieldInstructionToken();

		// Register token
		instructionTokens.add(currentToken);

		// We switch the container to the current instruction token
		FOContainerContext cc = iContext.documentBuilder.pushContext(currentToken.getObjectTree(), 8, true);
		// Forced visible so the command word is read even when the field text is hidden.
		cc.forceAsVisibleText =  true; // First token is handled always as visible text!
		iContext.documentBuilder.getContainerContext().forceInlineFontProperties = true;
		currentToken.bookmarks = cc.getBookmarks();
	}

	private void endFirstToken() {
		// The command is matched case-insensitively. Example: in IF a = b "yes" "no", tokens 1 to
		// 3 are a, =, b, and tokens 4 and 5 are the alternatives.
		String cmd = ( (FieldInstructionToken) instructionTokens.getFirst()).getText();
		// Lower case to ignore the case of the command
		cmd = cmd.trim().toLowerCase();

		// Set the rules for the subsequent tokens depending on the command
		if ( cmd.equals("if")) {
			// The first three tokens after the command are processed as visible
			TokenHandlingRule r = new TokenHandlingRule();
			r.forceAsVisible = true;
			setRule( 1, r);
			setRule( 2, r);
			setRule( 3, r);

			// The alternatives get nested bookmarks
			r = new TokenHandlingRule();
			r.nestedBookmarks = true;
			setRule( 4, r);
			setRule( 5, r);
		}
	}

	private void endLastToken( ScannerState state) {
		ParagraphProperties pp = ((ParserState) state).props.getParagraph();

		iContext.documentBuilder.checkParaAutoContainers(pp);

		// Ensure current container really ends
		iContext.documentBuilder.finishCurrentContainer(false, false, false);

		iContext.documentBuilder.closeInvalidNonTargetContainers(pp);

		// Leave the context of the last instruction token
		iContext.documentBuilder.popContext();

		// Remove an empty last token
		FieldInstructionToken last = (FieldInstructionToken) instructionTokens.getLast();
		// A trailing blank or break leaves an empty token behind, and that token is dropped here.
		if ( last.getObjectTree().isEmpty()) {
			instructionTokens.removeLast();
			// A form field group after the command's trailing blank: its descriptor goes to the token before.
			if ( last.formFieldDescriptor != null && !instructionTokens.isEmpty()) {
				( (FieldInstructionToken) instructionTokens.getLast()).formFieldDescriptor = last.formFieldDescriptor;
			}
		}
	}

	private  FieldInstructionToken getFirstToken() {
		return (FieldInstructionToken) instructionTokens.get(0);
	}

	private TokenHandlingRule getRule(int tokenNo) {
		// Token numbers outside the table of 8 entries, or without a rule set, get the default
		// rule: not forced visible and no nested bookmarks.
		if ( tokenNo >= 0 && tokenNo < tokenRules.length) {
			TokenHandlingRule r = tokenRules[tokenNo];
			return r == null ?
				   DEFAULT_RULE :
				   r;
		}
		return DEFAULT_RULE;
	}

	private void setRule( int tokenNo, TokenHandlingRule r) {
		// tokenNo must be below 8, or the array index throws.
		tokenRules[ tokenNo] = r;
	}

	private static class TokenHandlingRule {
		private boolean forceAsVisible = false;
		private boolean nestedBookmarks = false;
	}
}
