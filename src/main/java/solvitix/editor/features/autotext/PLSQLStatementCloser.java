package solvitix.editor.features.autotext;

import javax.swing.text.Document;

import solvitix.editor.features.util.PLSQLUtils;

import torn.editor.autotext.AutoTextGenerator;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenWalker;

/**
 *  A provider of the autocompletion for PLSQL code editor. When an
 * <code>end</code> keyword closes a <code>loop</code> or <code>if</code>
 * block, the matching block word is generated after it.
 *
 */
public class PLSQLStatementCloser implements AutoTextGenerator {

    /**
     *  Generates the word completing the <code>end</code> keyword just before
     * the cursor.
     *
     * @param  document  the document where cursor is
     * @param  position  the location of the cursor
     * @return           the text to insert, <code>null</code>
     *      otherwise.
     */
    public String getAutoText(Document document, int position) {
        if (document instanceof SyntaxDocument && ((SyntaxDocument) document).getTokenizer() != null) {
            // The walker is taken one character back so it lands on the word typed just before the
            // cursor.
            return getAutoText(((SyntaxDocument) document).getTokenWalkerForPosition(position - 1), position);
        }
        return null;
    }

    private static String getAutoText(TokenWalker walker, int position) {

        // If that token runs past the cursor, the cursor sits inside a word, not after it, so
        // nothing is generated.
        if (walker.getTokenStartOffset() + walker.getTokenLength() > position) {
            return null;
        }

        if (!PLSQLUtils.isKeyword(walker, "end")) {
            return null;
        }

        if (PLSQLUtils.getEndStyle(walker) != "begin") {
            return null;
        }
        // Find the block opened by the matching keyword
        String beginStyle = PLSQLUtils.findBeginStyle(walker);
        if ("loop".equalsIgnoreCase(beginStyle) || "if".equalsIgnoreCase(beginStyle)) {
            // The leading space keeps the generated word apart, so "end" becomes "end loop".
            return ' ' + beginStyle;
        }
        return null;
    }
}
