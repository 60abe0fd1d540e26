package solvitix.editor.features.marker;

import javax.swing.text.Document;

import solvitix.editor.features.util.PLSQLUtils;
import solvitix.editor.features.util.SyntaxUtils;

import torn.editor.common.Fragment;
import torn.editor.marker.MarkAreaSelector;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenWalker;

/**
 *  Selects the matching PL/SQL block keywords (block opener and its
 * <code>end</code>).
 */
public class BeginEndMarkAreaSelector implements MarkAreaSelector {

    /**
     *  Gets the fragment of the block keyword matching the one at the cursor.
     *
     * @param  document  the document where cursor is
     * @param  offset    the location of the cursor
     * @return           the matching keyword fragment, <code>null</code>
     *      otherwise.
     */
    public Fragment getFragmentToMark(Document document, int offset) {
        if (document instanceof SyntaxDocument  && ((SyntaxDocument) document).getTokenizer() != null) {
            // The token at the offset itself is used, unlike the auto text, which looks one
            // character back.
            return findComplementaryToken(((SyntaxDocument) document).getTokenWalkerForPosition(offset));
        }
        return null;
    }

    private static Fragment findComplementaryToken(TokenWalker walker) {
        // Only keyword tokens can open or close a block; any other token gives no mark.
        if (walker.getTokenStyle() == "Keyword") {
            // Found the keyword
            final String matchingWord = PLSQLUtils.blockOpener(walker.getTokenText());
            if (matchingWord != null) {
                // this is 'end if' / 'end loop'? Then step back to the 'end' and find its opener
                if ((matchingWord == "if" || matchingWord == "loop") && PLSQLUtils.isPrecededByEnd(walker)) {
                    // The walker moves back at least once and stops at the first keyword, which
                    // skips anything between the end and its word.
                    do {
                        walker.previous();
                    } while (!(walker.getTokenStyle() == "Keyword"));
                    return findBegin(walker, matchingWord);
                }
                return findEnd(walker, matchingWord);
            } else {
                final String tokenText = walker.getTokenText();
                if ("end".equalsIgnoreCase(tokenText)) {
                    return findBegin(walker, PLSQLUtils.getEndStyle(walker));
                }
            }
        }
        return null;
    }

    /**
     * Walks backward. Each nested closer starts a recursive search that passes over its whole
     * block, so only an opener at the same depth is compared with endStyle. A different opener, an
     * HTML token or the document start gives null.
     */
    private static Fragment findBegin(TokenWalker walker, String endStyle) {
        while (walker.previous()) {
            // stop searching at the html token
            String style = walker.getTokenStyle();
            if (SyntaxUtils.isHTMLStyle(style)) {
                return null;
            }
            // Found the keyword
            if (style == "Keyword") {
                final String tokenText = walker.getTokenText();
                String matchingWord = PLSQLUtils.blockOpener(tokenText);
                if (matchingWord != null) {
                    // this is 'end if' / 'end loop'? Then step back to the 'end' and skip its block
                    if ((matchingWord == "if" || matchingWord == "loop") && PLSQLUtils.isPrecededByEnd(walker)) {
                        do {
                            walker.previous();
                        } while (!(walker.getTokenStyle() == "Keyword"));
                        // The recursive call leaves the walker on the nested opener, so scanning
                        // goes on just before it.
                        if (findBegin(walker, matchingWord) != null) {
                            continue;
                        }
                        else {
                            return null;
                        }
                    }
                    // The opener's own text is compared, ignoring case, so a mismatched opener
                    // ends the search instead of being skipped.
                    if (endStyle.equalsIgnoreCase(tokenText)) {
                        return new Fragment(walker.getTokenStartOffset(), walker.getTokenLength());
                    }
                    return null;
                }
                else {
                    if ("end".equalsIgnoreCase(tokenText)) {
                        if (findBegin(walker, PLSQLUtils.getEndStyle(walker)) != null)
                            continue;
                        else
                            return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Walks forward. A nested opener's recursive search consumes its closer, and an unclosed
     * nested block makes the whole match fail.
     */
    private static Fragment findEnd(TokenWalker walker, String beginStyle) {
        while (walker.next()) {
            // stop searching at the html token
            String style = walker.getTokenStyle();
            if (SyntaxUtils.isHTMLStyle(style)) {
                return null;
            }
            // Found the keyword
            if (style == "Keyword") {
                final String tokenText = walker.getTokenText();
                final String matchingWord = PLSQLUtils.blockOpener(tokenText);
                if (matchingWord != null) {
                    // After the nested match the walker sits on that block's closer, so scanning
                    // resumes after it.
                    if (findEnd(walker, matchingWord) == null)
                        return null;
                } else {
                    if ("end".equalsIgnoreCase(tokenText)) {
                        int startOffset = walker.getTokenStartOffset();
                        // A "begin" block is closed by the bare end keyword
                        if (beginStyle == "begin") {
                            return new Fragment(startOffset, walker.getTokenLength());
                        }
                        // Skip the ignorable tokens following the end keyword
                        do {
                            // Running off the document while skipping gives no match.
                            if (!walker.next()) return null;
                        } while (PLSQLUtils.isIgnorable(walker));
                        // corresponding PL/SQL style token?
                        if (PLSQLUtils.isKeyword(walker, beginStyle)) {
                            // For example, end at 100 and loop at 104 with length 4 gives 104 + 4
                            // - 100 = 8.
                            int endLength = walker.getTokenStartOffset() + walker.getTokenLength() - startOffset;
                            return new Fragment(startOffset, endLength);
                        }
                        else {
                            return null;
                        }
                    }
                }
            }
        }
        return null;
    }
}
