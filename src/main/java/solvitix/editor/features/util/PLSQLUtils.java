/*
 * Finds which PL/SQL keyword (loop, if or begin) opens the block around a TokenWalker's position
 * by walking tokens backwards and skipping nested blocks that end closes. Helpers look one
 * significant token behind or ahead, skipping comment and text tokens, then step the walker back
 * to where it was. Style names are compared with ==, so a match needs the walker to return the
 * same String instances as these literals.
 */
package solvitix.editor.features.util;

import torn.editor.syntax.TokenInfo;
import torn.editor.syntax.TokenWalker;

public class PLSQLUtils {
  public static final String LOOP = "loop";
  public static final String BEGIN = "begin";
  public static final String IF = "if";

  /**
   * True for a keyword-styled token whose text matches, ignoring case.
   */
  public static boolean isKeyword(TokenInfo token, String text) {
    return (token.getTokenStyle() == "Keyword" && text.equalsIgnoreCase(token.getTokenText()));
  }

  public static boolean isPrecededByEnd(TokenWalker tokens) {
    // Counts every backward step so that next(...) puts the walker back on its starting token on
    // both exits. Reaching the start of the stream gives false.
    int nPrevious = 0;
    for (;;) {
      if (!tokens.previous()) {
        next(tokens, nPrevious);
        return false;
      }
      nPrevious++;
      if (!isIgnorable(tokens)) {
        break;
      }
    }
    boolean isEnd = (tokens.getTokenStyle() == "Keyword" && "end".equalsIgnoreCase(tokens
      .getTokenText()));
    next(tokens, nPrevious);
    return isEnd;
  }

  public static boolean isIgnorable(TokenInfo token) {
    String style = token.getTokenStyle();
    return (style == "ScriptComment" || style == "ScriptText");
  }

  public static String getEndStyle(TokenWalker tokens) {
    // Looks at the significant token after an end to see which block it closes. For example, end
    // loop gives LOOP, while end; or end followed by a name gives BEGIN, and so does running off
    // the stream.
    int nNexts = 0;
    for (;;) {
      if (!tokens.next()) {
        previous(tokens, nNexts);
        return BEGIN;
      }
      nNexts++;
      if (!isIgnorable(tokens)) {
        break;
      }
    }
    String style;
    if (tokens.getTokenStyle() == "Keyword") {
      String text = tokens.getTokenText();
      if (IF.equalsIgnoreCase(text)) {
        style = IF;
      } else if (LOOP.equalsIgnoreCase(text)) {
        style = LOOP;
      } else {
        style = BEGIN;
      }
    } else {
      style = BEGIN;
    }
    previous(tokens, nNexts);
    return style;
  }

  public static String findBeginStyle(TokenWalker tokens) {
    // A null end style accepts the first unmatched opener found.
    return findBeginStyle(tokens, null);
  }

  // Walks backwards to the keyword opening the current block, skipping nested blocks closed by "end".
  private static String findBeginStyle(TokenWalker tokens, String endStyle) {
    while (tokens.previous()) {
      String style = tokens.getTokenStyle();
      // A tag or attribute token means the scan has left the script, so there is no opener.
      if (SyntaxUtils.isHTMLStyle(style)) {
        return null;
      }
      if (style == "Keyword") {
        String text = tokens.getTokenText();
        String beginStyle = blockOpener(text);
        if (beginStyle != null) {
          // blockOpener returns the constants themselves, so == works here.
          if ((beginStyle == IF || beginStyle == LOOP) && isPrecededByEnd(tokens)) {
            // "end if" / "end loop": step back onto the "end" and skip the whole nested block
            do {
              tokens.previous();
            } while (tokens.getTokenStyle() != "Keyword");
            // The recursive call consumes tokens back to the matching opener. In begin if x then
            // y; end if; it stops on the inner if, and this loop then goes on to return begin.
            if (findBeginStyle(tokens, beginStyle) == null) {
              return null;
            }
          } else {
            // An opener of the wrong kind for the end being matched gives null. Otherwise the
            // token's own text is returned, in its original case.
            if (endStyle != null && !endStyle.equalsIgnoreCase(text)) {
              return null;
            }
            return text;
          }
        } else if ("end".equalsIgnoreCase(text)) {
          // A bare end, as in end;, is matched against its opener before the scan continues.
          if (findBeginStyle(tokens, getEndStyle(tokens)) == null) {
            return null;
          }
        }
      }
    }
    return null;
  }

  public static String blockOpener(String keyword) {
    // Maps a keyword to its constant, ignoring case; any other word gives null.
    return (LOOP.equalsIgnoreCase(keyword)) ? LOOP
      : (IF.equalsIgnoreCase(keyword)) ? IF : (BEGIN.equalsIgnoreCase(keyword)) ? BEGIN : null;
  }

  private static void previous(TokenWalker tokens, int n) {
    // Steps n times; zero or a negative n does nothing.
    while (--n >= 0) {
      tokens.previous();
    }
  }

  private static void next(TokenWalker tokens, int n) {
    while (--n >= 0) {
      tokens.next();
    }
  }
}
