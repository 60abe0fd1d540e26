package solvitix.editor.features;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import solvitix.editor.features.util.SyntaxUtils;
import solvitix.util.Language;

import torn.dynamic.Dynamic;
import torn.dynamic.StaticInvocation;
import torn.editor.common.SegmentCache;
import torn.editor.syntax.SyntaxDocument;
import torn.gui.GenericAction;
import torn.util.Function;
import torn.util.Property;
import torn.util.ResourceManager;

public class AutomatedTextManagement {
  
  /**
   * Transformer for editor lines.
   */
  static abstract class LineTransformer {
    
    /**
     * Processes a line in a document.
     */
    public abstract void transformLine(Segment segment, int lineNumber, Document document, Element lineElement) throws BadLocationException;
  }
  
  
  /**
   * Transforms selected lines. If selection is empty, caret line is transformed.
   * If selection exists all full selected lines are transformed.
   */
  private static void transformSelectedLines(final JTextComponent textComponent, LineTransformer lineTransformer) {
    // Read-only components are left untouched; every per-line command relies on this check.
    if(!textComponent.isEditable())
      return;
    
    int selectionStart = textComponent.getSelectionStart();
    int selectionEnd = textComponent.getSelectionEnd();
    
    Document document = textComponent.getDocument();
    Element root = document.getDefaultRootElement();
    
    Segment text = SegmentCache.getSegment();
    try {
      // A non-empty selection covers each line it touches; an empty one covers only the caret
      // line.
      if(selectionEnd > selectionStart) {
        int firstLine = root.getElementIndex(selectionStart);
        int lastLine = root.getElementIndex(selectionEnd - 1);
        
        // Lines are fetched by index on each pass, so their offsets already reflect earlier edits;
        // the transformers here edit only within a line, which keeps the indexes stable.
        for(int i = firstLine; i <= lastLine; i++)
          lineTransformer.transformLine(text, i, document, root.getElement(i));
      } else {
        int line = root.getElementIndex(textComponent.getCaretPosition());
        lineTransformer.transformLine(text, line, document, root.getElement(line));
      }
    }
    catch(BadLocationException e) {
      // A bad offset stops processing, and lines already changed keep their changes.
      return;
    }
    finally {
      // The segment goes back to the cache on every exit path.
      SegmentCache.releaseSegment(text);
    }
  }
  
  
  public static void shiftLineLeft(final JTextComponent textComponent) {
    transformSelectedLines(textComponent,
      new LineTransformer() {
        public void transformLine(Segment text, int lineNumber, Document document, Element lineElement) throws BadLocationException {
          int startOffset = lineElement.getStartOffset();
          int endOffset = lineElement.getEndOffset();
          
          // Reads the whole line, including its line break, into the shared segment.
          document.getText(startOffset, endOffset - startOffset, text);
          char c;
          // Removes at most one leading space or tab per call, so a line starting with two tabs
          // keeps one after a single shift.
          if(text.count > 0 && ((c = text.array[text.offset]) == ' ' || c == '\t'))
            document.remove(startOffset, 1);
        }
      }
    );
  }
  
  
  /**
   * Inserts one tab at the start of each chosen line, blank lines included.
   */
  public static void shiftLineRight(final JTextComponent textComponent) {
    transformSelectedLines(textComponent,
          new LineTransformer() {
        public void transformLine(Segment text, int lineNumber, Document document, Element lineElement) throws BadLocationException {
          document.insertString(lineElement.getStartOffset(), "\t", null);  // [info] not a line terminator string
        }
      }
    );
  }
  
  
  // -------------------------------------------- Commenting ----------------------------------------------
  
  private static boolean containsNotWhiteChars(Segment text) {
    // Only space, tab and line feed count as white, so a carriage return or any other character
    // makes the text non-blank.
    char[] chars = text.array;
    int i = text.offset;
    int max = text.offset + text.count;
    while(i < max) {
      switch(chars[i]) {
        case '\n' :
        case '\t' :
        case ' ' : i++; continue;
      }
      return true;
    }
    return false;
  }
  
  /**
   * Returns the length from segment start through a leading "--" after skipping spaces, tabs and
   * line feeds, or -1 when the first other character does not begin "--". For "\t--x" the result
   * is 3, so removing that many characters also strips the indentation before the marker.
   */
  private static int getCommentOffset_plsql(Segment text) {
    char[] chars = text.array;
    int i = text.offset;
    int max = text.offset + text.count;
    while(i < max) {
      switch(chars[i]) {
        case '-' :
          // A lone '-' at the end, or a '-' followed by anything else, is not a comment marker.
          return i + 1 < max  &&  chars[i + 1] == '-' ? i + 2 - text.offset : -1;
        case '\n' :
        case '\t' :
        case ' ' : i++; continue;
          
      }
      return -1;
    }
    return -1;
  }
  
  
  private static int[] getCommentOffset_html(Segment text) {
    char[] chars = text.array;
    int start = -1;
    int end = -1;
    
    int i = text.offset;
    int max = text.offset + text.count;
  loop: 
    while(i < max) {
      switch(chars[i]) {
        case '\n' :
        case '\t' :
        case ' ' : i++; continue;
        case '<' : 
          if(i + 3 < max  &&  chars[i + 1] == '!'  &&  chars[i + 2] == '-'  &&  chars[i + 3] == '-') {
            start = i + 4 - text.offset;
            break loop;
          } else return null;
        default  : 
          return null;
      }
    }
    
    i = text.offset + text.count - 1;
    int min = text.offset;
  loop:
    while(i >= min) {
      switch(chars[i]) {
        case '\n' :
        case '\t' :
        case ' ' : i--; continue;
        case '>' : 
          if(i - 2 >= min  &&  chars[i - 1] == '-'  &&  chars[i - 2] == '-') {
            end = text.offset + text.count - 1 - (i - 2);
            break loop;
          } else return null;
        default  : 
          return null;
      }
    }
    
    return start == -1 ? null : new int[]{start, end};
  }
  
  private static int[] getCommentOffset_palioBlock(Segment text) {
    char[] chars = text.array;
    int start = -1;
    int end = -1;
    
    int i = text.offset;
    int max = text.offset + text.count;
  loop: 
    while(i < max) {
      switch(chars[i]) {
        case '\n' :
        case '\t' :
        case ' ' : i++; continue;
        case '$' : 
          if(i + 2 < max  &&  chars[i + 1] == '/'  &&  chars[i + 2] == '*') {
            start = i + 3 - text.offset;
            break loop;
          } else return null;
        default  : 
          return null;
      }
    }
    
    i = text.offset + text.count - 1;
    int min = text.offset;
  loop:
    while(i >= min) {
      switch(chars[i]) {
        case '\n' :
        case '\t' :
        case ' ' : i--; continue;
        case '/' : 
          if(i - 2 >= min  &&  chars[i - 1] == '*'  &&  chars[i - 2] == '$') {
            end = text.offset + text.count - 1 - (i - 2);
            break loop;
          } else return null;
        default  : 
          return null;
      }
    }
    
    // start stays -1 only when every character is blank, in which case both loops fall through and
    // null is returned.
    return start == -1 ? null : new int[]{start, end};
  }
  
  /**
   * Like the PL/SQL scanner but for "$//": for "  $//x" it returns 5, the length to remove,
   * indentation included.
   */
  private static int getCommentOffset_palioLine(Segment text) {
    char[] chars = text.array;
    int i = text.offset;
    int max = text.offset + text.count;
    while(i < max) {
      switch(chars[i]) {
        case '$' :
          return i + 2 < max  &&  chars[i + 1] == '/'  &&  chars[i + 2] == '/' ? i + 3 - text.offset : -1;
        case '\n' :
        case '\t' :
        case ' ' : i++; continue;
          
      }
      return -1;
    }
    return -1;
  }
  
  
  /**
   * Toggles a line comment on each chosen line; the document must be a SyntaxDocument, and nothing
   * happens when it has no tokenizer.
   */
  public static void comment(final JTextComponent textComponent) {
    transformSelectedLines(textComponent,
      new LineTransformer() {
        public void transformLine(Segment text, int lineNumber, Document _document, Element lineElement) throws BadLocationException {
          SyntaxDocument document = (SyntaxDocument)_document;
          if(document.getTokenizer() == null)
            return;
          
          int startOffset = lineElement.getStartOffset();
          int endOffset = lineElement.getEndOffset();
          
          document.getText(startOffset, endOffset - startOffset, text);  // text = [clear line data]
          // Blank lines are skipped, so toggling a range never adds markers to empty lines.
          if(!containsNotWhiteChars(text))
            return;
          
          // The style of the token at the line start picks the comment syntax for the whole line.
          String style = document.getTokenInfoForPosition(startOffset).getTokenStyle();
          if(SyntaxUtils.isPLSQLStyle(document.getStyleContext(), style)) {
            int commentOffset = getCommentOffset_plsql(text);
            // A commented line loses its marker and the blanks before it; otherwise the marker
            // goes at column zero, ahead of any indentation.
            if(commentOffset == - 1) // insert [--] comment start
              document.insertString(startOffset, "--", null);
            else                    // remove comment start
              document.remove(startOffset, commentOffset);
            
          } else {
            int commentOffset = getCommentOffset_palioLine(text);
            if(commentOffset == -1)  // insert [$//] comment start
              document.insertString(startOffset, "$//",  null);
            else                    // remove comment start
              document.remove(startOffset, commentOffset);
          }
        }
      }
    );
  }
  
  
  /**
   * Toggles one comment around the whole selection; with no selection, a blank selection or no
   * tokenizer, it does nothing.
   */
  public static void commentBlock(final JTextComponent textComponent) {
    if(!textComponent.isEditable())
      return;
      
    SyntaxDocument document = (SyntaxDocument)textComponent.getDocument();
    if(document.getTokenizer() == null)
      return;
    
    int selectionStart = textComponent.getSelectionStart();
    int selectionEnd = textComponent.getSelectionEnd();
    
    Segment text = SegmentCache.getSegment();
    try {
      if(selectionEnd > selectionStart) {
        document.getText(selectionStart, selectionEnd - selectionStart, text);
        if(!containsNotWhiteChars(text))
          return;
        
        String style = document.getTokenInfoForPosition(selectionStart).getTokenStyle();
        if(SyntaxUtils.isPLSQLStyle(document.getStyleContext(), style)) {

          // In PL/SQL the block form falls back to a single "--" at the selection start, which
          // affects only its first line.
          int commentOffset = getCommentOffset_plsql(text);
          if(commentOffset == -1)  // insert [--] comment start
              document.insertString(selectionStart, "--", null);
          else                     // remove comment start
              document.remove(selectionStart, commentOffset);
            
        } else {
          int[] commentOffset = getCommentOffset_palioBlock(text);
          if(commentOffset == null) {             // insert [$/* */] comment block
              // The closing marker goes in first so selectionEnd still points at the intended
              // place; inserting at the start first would shift it by three.
              document.insertString(selectionEnd, "$*/", null);
              document.insertString(selectionStart, "$/*",  null);
              textComponent.setSelectionStart(selectionStart);
          } else {                                // remove comment block
            document.remove(selectionEnd - commentOffset[1] - 1, commentOffset[1] + 1);
            document.remove(selectionStart, commentOffset[0]);
          }
        }
      } else return;
    }
    catch(BadLocationException e) {
      return;
    }
    finally {
      SegmentCache.releaseSegment(text);
    }
  }
  
  
  // -------------------------------------------- Actions ----------------------------------------------
  
  public static Action shiftLineLeftAction(JTextComponent textComponent) {
    // Ctrl+Shift+T; the target method is named by string, so this string must stay in step with
    // shiftLineLeft's name.
    return new GenericAction(
      Language.getText("editor.shift-line-left"),
      new Property(GenericAction.SMALL_ICON,           ResourceManager.getIcon("actions/shift-line-left.gif")),
      new Property(GenericAction.ACCELERATOR_KEY,      KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.SHIFT_MASK + InputEvent.CTRL_MASK)),
      (Function)Dynamic.curry(new StaticInvocation(AutomatedTextManagement.class, "shiftLineLeft"), new Object[] {textComponent})
    );
  }
  
  /**
   * Ctrl+T, the counterpart of the outdent key without Shift.
   */
  public static Action shiftLineRightAction(JTextComponent textComponent) {
    return new GenericAction(
      Language.getText("editor.shift-line-right"),
      new Property(GenericAction.SMALL_ICON,           ResourceManager.getIcon("actions/shift-line-right.gif")),
      new Property(GenericAction.ACCELERATOR_KEY,      KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK)),
      (Function)Dynamic.curry(new StaticInvocation(AutomatedTextManagement.class, "shiftLineRight"), new Object[] {textComponent})
    );
  }
  
  /**
   * Ctrl+/ toggles line comments; the icon is shared with the block action.
   */
  public static Action commentAction(JTextComponent textComponent) {
    return new GenericAction(
      Language.getText("editor.comment"),
      new Property(GenericAction.SMALL_ICON,           ResourceManager.getIcon("actions/comment.gif")),
      new Property(GenericAction.ACCELERATOR_KEY,      KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.CTRL_MASK)),
      (Function)Dynamic.curry(new StaticInvocation(AutomatedTextManagement.class, "comment"), new Object[] {textComponent})
    );
  }
  
  /**
   * Ctrl+Shift+/ toggles a block comment.
   */
  public static Action commentBlockAction(JTextComponent textComponent) {
    return new GenericAction(
      Language.getText("editor.comment-block"),
      new Property(GenericAction.SMALL_ICON,           ResourceManager.getIcon("actions/comment.gif")),
      new Property(GenericAction.ACCELERATOR_KEY,      KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.CTRL_MASK + InputEvent.SHIFT_MASK)),
      (Function)Dynamic.curry(new StaticInvocation(AutomatedTextManagement.class, "commentBlock"), new Object[] {textComponent})
    );
  }
}
