package solvitix.editor.features.syntax;

import torn.editor.syntax.AbstractTokenizer;
import torn.editor.syntax.TextScanner;
import torn.editor.syntax.TokenSet;

/**
 *  A tokenizer for Palio templates. It recognizes $-prefixed parameters and
 * functions, $* object references, $$( ... )$$ script blocks and $// and
 * $/* ... $*&#47; comments inside of regular HTML text.
 *
 * @see     AbstractTokenizer
 */
public class PalioTokenizer extends AbstractTokenizer {

	// Styles
	public static final String Common = "Common";
	/** The style applied to the $ functions. */
	public static final String PalioFunction = "PalioFunction";
	/** The style applied to the $*### sequence. */
	public static final String ObjectReference = "ObjectReference";
	/** The style applied to the $*code sequence. */
	public static final String ObjectReferenceCode = "ObjectReferenceCode";
	/** The style applied to the $$(...)$$ script content. */
	public static final String Script = "Script";
	public static final String ScriptText = "ScriptText";
	public static final String ScriptComment = "ScriptComment";
	/** The style applied to the $$( and )$$ script delimiters. */
	public static final String ScriptMarker = "ScriptMarker";
	/** The parameter name of the $ function. */
	public static final String Parameter = "Parameter";
	/** The style applied to the $// and $/* comments. */
	public static final String PalioComment = "PalioComment";
	/** The style applied to the regular HTML code. */
	public static final String HTMLText = "HTMLText";

	// Tokenizer states
	private static final int DEFAULT = 0;
	/** The default state when the tokenizer is inside of the HTML code. */
	public static final int HTML = 0;
	private static final int SCRIPT_HEADER = 1;
	/** The state when the tokenizer is inside of a $$( ... )$$ script block. */
	public static final int SCRIPT = 2;
	private static final int SCRIPT_FOOTER = 3;
	private static final int OBJECT_REFERENCE = 4;
	private static final int OBJECT_REFERENCE_CODE = 5;
	private static final int FUNCTION_NAME = 6;
	private static final int PARAMETER = 7;
	private static final int SLASH_SLASH_COMMENT = 8;
	private static final int SLASH_STAR_COMMENT = 9;
	private static final int FUNCTION_NAME_JPALIO_SPECIFIC = 10;

	/**
	 * This is the highest state number. The style array holds one more slot, so a new state must
	 * stay at or below it and get a style name.
	 */
	private static final int MAX_TOKEN_TYPE = 10;

	private final boolean allowPalioComments;
	private final boolean allowScript;
	private final boolean allowJPalioStyleFunctions;

	/**
	 * This scanning state lives only during one tokenizeLine call, which is why that method is
	 * synchronized.
	 */
	private TextScanner s;
	private int token;
	private int pos;		// index of the current token without inital offset
	private char[] text;
	private int offset;
	private int count;

	public PalioTokenizer(final boolean allowPalioComments, final boolean allowScript, final boolean allowJPalioStyleFunctions) {
		super(MAX_TOKEN_TYPE+1);
		// DEFAULT and HTML share the value 0, so plain template text gets the HTMLText style.
		styleNames[HTML 		] = HTMLText;
		styleNames[SCRIPT_HEADER] = ScriptMarker;
		styleNames[SCRIPT] = Script;
		styleNames[SCRIPT_FOOTER] = ScriptMarker;
		styleNames[OBJECT_REFERENCE] = ObjectReference;
		styleNames[OBJECT_REFERENCE_CODE] = ObjectReferenceCode;
		styleNames[FUNCTION_NAME] = PalioFunction;
		styleNames[PARAMETER] = Parameter;
		styleNames[SLASH_SLASH_COMMENT] = PalioComment;
		styleNames[SLASH_STAR_COMMENT] = PalioComment;
		styleNames[FUNCTION_NAME_JPALIO_SPECIFIC] = PalioFunction;
		this.allowPalioComments = allowPalioComments;
		this.allowScript = allowScript;
		this.allowJPalioStyleFunctions = allowJPalioStyleFunctions;
	}

	/**
	 * This emits the text from pos up to the scanner as one token of the current state. Nothing is
	 * emitted when no text was scanned, so back-to-back state changes add no empty tokens.
	 */
	private void consumeToken() {
		final int newPos = s.pos();
		if (newPos > pos) {
			addToken(newPos - pos, token);
			pos = newPos;
		}
	}

	private static boolean isWhitespace(int c) {
		switch (c) {
			case ' ':
			case '\t':
			case '\n':
			case '\r':
				return true;
		}
		return false;
	}

	private static boolean isIdentCharacter(int c) {
		return Character.isLetterOrDigit((char) c) || c == '_';
	}

	private static boolean isOperator(int c) {
		switch (c) {
			case '+':
			case '-':
			case '=':
			case '<':
			case '>':
				return true;
		}
		return false;
	}

	private static boolean isWhitespaceOrEnd(int c) {
		switch (c) {
			case ' ':
			case '\t':
			case '\n':
			case -1:
				return true;
		}
		return false;
	}

	private static boolean isDigit(int c) {
		return c >= '0' && c <= '9';
	}

	private static boolean isFirstCodeCharacter(int c) {
		return Character.isLetter((char) c) || c == '_';
	}

	private static boolean isSecondCodeCharacter(int c) {
		return Character.isLetterOrDigit((char) c) || c == '_' || c == '.';
	}

	/**
	 *  Get the a set of tokens representing the matching style of the given
	 * line of text. Also returns a new state to be used in tokenizing the next
	 * line of text.
	 * <NL>
	 * Overrides tokenizeLine() of AbstractTokenizer
	 *
	 * @param  lastTokenType  the token type from the previous token
	 * @param  text           the text to match
	 * @param  offset         the offset of the text in the given char array
	 * @param  count          the number of chars of text in the given char array
	 * @return                a set of tokens representing the matching where
	 *      each token holds an int to be associated with a textual description
	 *      of what kind of language element it represents
	 */
	@Override
	public synchronized TokenSet tokenizeLine(int lastTokenType, char[] text, int offset, int count) {

		// Prepare the field variables

		s = new TextScanner(text, offset, count);

		// Only the low 16 bits of the previous line's value are used as the state.
		token = lastTokenType & 0xFFFF;
		pos = 0;

		this.text  = text;
		this.offset = offset;
		this.count = count;

		// A $// comment does not continue on the next line
		if (token == SLASH_SLASH_COMMENT) {
			token = HTML;
		}

		// Now run the main loop which scans for tokens

		int la0;

		while ((la0 = s.LA(0)) != -1) {

			switch (token) {

				case DEFAULT:

					if (la0 == '$') {
						int la1 = s.LA(1);
						int la2 = s.LA(2);

						if (la1 == '*' && isDigit(la2)) {
							consumeToken();
							token = OBJECT_REFERENCE;
							// Skipping all three characters makes the $, the * and the first
							// character part of the new token.
							s.skip(3);
							continue;
						}
						else if (la1 == '*' && isFirstCodeCharacter(la2)) {
							consumeToken();
							token = OBJECT_REFERENCE_CODE;
							s.skip(3);
							continue;
						}
						else if (allowScript && la1 == '$' && la2 == '(') {
							consumeToken();
							token = SCRIPT_HEADER;
							s.skip(3);
							continue;
						}
						else if (allowPalioComments && la1 == '/') {
							if (la2 == '/') {
								consumeToken();
								token = SLASH_SLASH_COMMENT;
								s.skip(3);
								continue;
							} else if (la2 == '*') {
								consumeToken();
								token = SLASH_STAR_COMMENT;
								s.skip(3);
								continue;
							}
							// A "$/" that starts no comment skips only the $, and scanning stays
							// in plain text.
							s.skip(1);
							continue;
						}
						else if (isIdentCharacter(la1)) {
							consumeToken();
							token = PARAMETER;
							s.skip(2);
							continue;
						}
						else if (allowJPalioStyleFunctions && isOperator(la1)) {
							consumeToken();
							token = FUNCTION_NAME_JPALIO_SPECIFIC;
							s.skip(2);
							continue;
						}
					}
					s.skip(1);
					continue;

				case SCRIPT_HEADER:

					// The three marker characters were skipped already, so they are emitted as one
					// ScriptMarker token before the script starts.
					consumeToken();
					token = SCRIPT;
					continue;

				case SCRIPT:
					// The script content is emitted first, then the ")$$" becomes the footer
					// marker.
					if (la0 == ')' && s.LA(1) == '$' && s.LA(2) == '$') {
						consumeToken();
						token = SCRIPT_FOOTER;
						s.skip(3);
						continue;
					}
					s.skip(1);
					continue;

				case SCRIPT_FOOTER:

					consumeToken();
					token = DEFAULT;
					continue;

				case OBJECT_REFERENCE:

					if (isDigit(la0)) {
						s.skip(1);
						continue;
					}
					consumeToken();
					token = DEFAULT;
					continue;

				case OBJECT_REFERENCE_CODE:
					// A dot continues the reference only before a letter or underscore. For
					// "$*a.b" all of it is one reference, while in "$*a. " the dot ends it.
					if (la0 == '.') {
						if (isFirstCodeCharacter(s.LA(1))) {
							s.skip(2);
							continue;
						}
						consumeToken();
						token = DEFAULT;
						continue;
					}
					if (isSecondCodeCharacter(la0)) {
						s.skip(1);
						continue;
					}
					consumeToken();
					token = DEFAULT;
					continue;

				case FUNCTION_NAME:

					if (la0 == '(') {
						consumeToken();
						token = DEFAULT;
						continue;
					}
					if (la0 == '.' || isIdentCharacter(la0)) {
						s.skip(1);
						continue;
					}
					consumeToken();
					token = DEFAULT;
					continue;

				case PARAMETER:
					if (la0 == '(') {
						// This switches without emitting, so the whole "$name" gets the
						// PalioFunction style, and the "(" is left for the next case.
						token = FUNCTION_NAME;
						continue;
					}
					if (la0 == '.' || isIdentCharacter(la0)) {
						s.skip(1);
						continue;
					}
					consumeToken();
					token = DEFAULT;
					continue;

				case FUNCTION_NAME_JPALIO_SPECIFIC:
					if (la0 == '(') {
						consumeToken();
						token = DEFAULT;
						continue;
					}
					if (isOperator(la0)) {
						s.skip(1);
						continue;
					}
					consumeToken();
					token = DEFAULT;
					continue;

				case SLASH_SLASH_COMMENT:

					if (la0 == '\n') {
						// The newline does not belong to comment
						consumeToken();
						token = DEFAULT;
						continue;
					}
					s.skip(1);
					continue;

				case SLASH_STAR_COMMENT:

					if (la0 == '$' && s.LA(1) == '*' && s.LA(2) == '/') {
						s.skip(3);
						consumeToken();
						token = DEFAULT;
						continue;
					}
					s.skip(1);
					continue;
			}
		}

		// This flushes whatever remains of the line under the current state.
		consumeToken();

		// This drops the references to the caller's buffer and the scanner once the line is done.
		s = null;
		this.text = null;

		return getTokens();
	}

	@Override
	public int getMaxTokenType() {
		return MAX_TOKEN_TYPE;
	}
}
