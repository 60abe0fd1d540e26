/*
 * Classifies editor style names as HTML-markup or PL/SQL script styles. It checks a fixed set of
 * markup names first, otherwise the style's resolve parent in a Swing StyleContext.
 */
package solvitix.editor.features.util;

import java.util.HashSet;

import javax.swing.text.Style;
import javax.swing.text.StyleContext;

public class SyntaxUtils {
  private static HashSet htmlStyles;

  static {
    htmlStyles = new HashSet(17);
    htmlStyles.add("AttributeEquals");
    htmlStyles.add("AttributeName");
    htmlStyles.add("AttributeValue");
    htmlStyles.add("CharacterReference");
    htmlStyles.add("Entity");
    htmlStyles.add("TagMarker");
    htmlStyles.add("TagName");
  }

  public static boolean isHTMLStyle(String styleName) {
    return htmlStyles.contains(styleName);
  }

  public static boolean isHTMLStyle(StyleContext context, String styleName) {
    if (htmlStyles.contains(styleName)) {
      return true;
    }
    Style style = context.getStyle(styleName);
    // Other styles count as HTML when they inherit from Common.
    return (style.getResolveParent() == context.getStyle("Common"));
  }

  public static boolean isPLSQLStyle(StyleContext context, String styleName) {
    // Names in the markup set are never script styles; others count when their parent is Script.
    if (htmlStyles.contains(styleName)) {
      return false;
    }
    Style style = context.getStyle(styleName);
    return (style.getResolveParent() == context.getStyle("Script"));
  }
}
