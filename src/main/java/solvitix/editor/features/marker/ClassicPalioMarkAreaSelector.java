/*
 * Picks a matcher from the style of the token at the cursor and returns the fragment that partners
 * that token. HTML-styled or plain text first tries a parenthesis partner of the same style, then
 * falls back to HTML tag matching. Operators accept only a parenthesis partner that is also an
 * operator. Keywords go to the PL/SQL block matcher, and any other style accepts a same-style
 * parenthesis partner or nothing.
 */
package solvitix.editor.features.marker;

import javax.swing.text.Document;

import solvitix.editor.features.util.SyntaxUtils;

import torn.editor.common.Fragment;
import torn.editor.marker.BracketMarkAreaSelector;
import torn.editor.marker.HTMLMarkAreaSelector;
import torn.editor.marker.MarkAreaSelector;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;

/**
 *  Selects matching parentheses, PL/SQL block keywords and HTML tags.
 */
public class ClassicPalioMarkAreaSelector implements MarkAreaSelector {

    /**
     * Shared static instance used for keyword pairs, such as a block opener and its end.
     */
    private static final BeginEndMarkAreaSelector beginEndMarkAreaSelector = new BeginEndMarkAreaSelector();
    private static final HTMLMarkAreaSelector htmlMarkAreaSelector = new HTMLMarkAreaSelector();
    private static final BracketMarkAreaSelector bracketMarkAreaSelector = new BracketMarkAreaSelector();

    static {
        // Runs once at class load, before any lookup, and sets the bracket matcher to round
        // parentheses.
        bracketMarkAreaSelector.setBrackets(new char[] {'(', ')'});
    }

    /**
     *  Gets the fragment matching the token at the cursor.
     *
     * @param  _document  the document where cursor is
     * @param  offset    the location of the cursor
     * @return           the matching fragment, <code>null</code>
     *      otherwise.
     */
    public Fragment getFragmentToMark(Document _document, int offset) {
        if (_document instanceof SyntaxDocument
                && ((SyntaxDocument) _document).getTokenizer() != null) {
            SyntaxDocument document = (SyntaxDocument) _document;
            TokenInfo token = document.getTokenInfoForPosition(offset);
            // first check if we are inside of the HTML
            if (SyntaxUtils.isHTMLStyle(token.getTokenStyle()) ||
            		token.getTokenStyle() == "NormalText") {
            	String style = token.getTokenStyle();
            	Fragment fragment = bracketMarkAreaSelector.getFragmentToMark(document, offset);
            	// A partner with a different style is rejected, for example a parenthesis in HTML
            	// text paired with one inside a script. This keeps each match within one kind of
            	// text.
            	if (fragment != null && document.getTokenInfoForPosition(fragment.getStartOffset()).getTokenStyle() == style) {
            		return fragment;
            	}
            	return htmlMarkAreaSelector.getFragmentToMark(document, offset);
            }
            if (token.getTokenStyle() == "Operator") {
            	Fragment fragment = bracketMarkAreaSelector.getFragmentToMark(document, offset);
            	if (fragment != null) {
            		if (document.getTokenInfoForPosition(fragment.getStartOffset()).getTokenStyle() == "Operator") {
            			return fragment;
            		}
            	}
            	// An operator with no operator-styled partner gets no mark, and the HTML matcher
            	// is not tried.
            	return null;
            }
            // Language tokens
            if (token.getTokenStyle() == "Keyword") {
            	return beginEndMarkAreaSelector.getFragmentToMark(document, offset);
            }
            // Keywords return earlier, so only the remaining styles, such as script tokens, reach
            // this same-style parenthesis check.
            String style = token.getTokenStyle();
        	Fragment fragment = bracketMarkAreaSelector.getFragmentToMark(document, offset);
        	if (fragment != null && document.getTokenInfoForPosition(fragment.getStartOffset()).getTokenStyle() == style) {
        		return fragment;
        	}
        }
        return null;
    }
}
