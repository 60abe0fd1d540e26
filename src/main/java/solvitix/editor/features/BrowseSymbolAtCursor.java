/*
 * Provides an editor action that browses the symbol under the caret, handing object references,
 * object codes and PALIO function names to a BrowseRequestHandler. The action listens to its text
 * component's caret and recomputes its enabled state from the token style there. Bursts of caret
 * events are folded into one later update on the event thread. actionPerformed reads the token
 * again and picks the browse kind from its style.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

import solvitix.editor.BrowseRequestHandler;
import solvitix.util.Language;

import palio.services.designer.PalioMetaData;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;
import torn.omea.framework.core.std.SimplePool;
import torn.util.ResourceManager;

/**
 * Action activated when cursor is at some designer symbol. It depends on the style
 * of the token at the caret: object references are browsed as objects, PALIO
 * function tokens as functions.
 */
public class BrowseSymbolAtCursor extends AbstractAction implements Runnable, CaretListener {
  
  private final JTextComponent textComponent;
  private final BrowseRequestHandler browseRequestHandler;
  
  
  public BrowseSymbolAtCursor(JTextComponent textComponent, BrowseRequestHandler browseRequestHandler) {
    super(Language.getText("editor.browse-symbol-at-cursor"));
    
    putValue("MenuItemIcon",  ResourceManager.getIcon("actions/browse-symbol-at-cursor.gif"));
    
    this.textComponent = textComponent;
    this.browseRequestHandler = browseRequestHandler;
    
    // Sets the enabled state before any caret event arrives.
    updateEnabled();
    
    textComponent.addCaretListener(this);
  }
  
  
  public void actionPerformed(ActionEvent e) {
    SyntaxDocument document = (SyntaxDocument)textComponent.getDocument();
    if(document == null)
      return;
    
    TokenInfo tokenHit = document.getTokenInfoForPosition(textComponent.getCaretPosition());
    String style = tokenHit.getTokenStyle();
    if(style.equals("ObjectReference")) {
      String tokenText = tokenHit.getTokenText();
      if(tokenText.length() > 2) {
        try {
          // The text after the first two characters must parse as a long, which is then turned
          // into an id of the objects pool; non-numeric text is ignored.
          Object id = new Long(tokenText.substring(2));
          id = ((SimplePool)PalioMetaData.getInstance().getPool("objects")).getObjectId(id);
          if(browseRequestHandler != null)
            browseRequestHandler.browse("object", id);
        }
        catch(NumberFormatException e1) {}
      }
    } else if(style.equals("ObjectReferenceCode")) {
      String tokenText = tokenHit.getTokenText();
      if(tokenText.length() > 2) {
        // Code references pass the raw text after the first two characters, not an id.
        if(browseRequestHandler != null)
          browseRequestHandler.browse("object", tokenText.substring(2));
      }
    } else if(style.equals("PalioFunction")) {
      String tokenText = tokenHit.getTokenText();
      if(tokenText.length() > 1) {
        // Drops the first character of the function token to get the name.
        String name = tokenText.substring(1, tokenText.length());
        if(browseRequestHandler != null)
          browseRequestHandler.browse("function", name);
      }
    }
  }
  
  
  // -------------------------------------- Enabled state update --------------------------------------
  
  private boolean pending = false;
  
  
  /**
   * Queues at most one update at a time; caret moves before it runs are covered by that same
   * update.
   */
  public void caretUpdate(CaretEvent e) {
    if(pending == false) {
      SwingUtilities.invokeLater(this);
      pending = true;
    }
  }
  
  
  public void run() {
    updateEnabled();
    // Cleared after the update so the next caret event schedules a new one.
    pending = false;
  }
  
  
  private void updateEnabled() {
    SyntaxDocument document = (SyntaxDocument)textComponent.getDocument();

    // The action is disabled when there is no document, no tokenizer or no caret position.
    if(document == null  ||  document.getTokenizer() == null  ||  textComponent.getCaretPosition() == -1) {
      setEnabled(false);
      return;
    }
        
    TokenInfo tokenHit = document.getTokenInfoForPosition(textComponent.getCaretPosition());
    String style = tokenHit.getTokenStyle();
    // Styles are compared by reference here, unlike equals in actionPerformed, so a match needs
    // the tokenizer to return these same constant strings.
    setEnabled(style == "ObjectReference"
             ||style == "ObjectReferenceCode"
             ||style == "PalioFunction");
  }
}
