/*
 * Binds Ctrl+Space to code completion in sessions where isJPalio is false, and to a do-nothing
 * action otherwise. In the first case the completion manager is built on the first key press. It
 * uses a PALIOExpansionManager, which finds where an expansion starts from the token before the
 * caret and turns a chosen name into a replacement ending in '(' or '.'.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.project.Session;

import palio.application.session.CommonsSession;

import torn.editor.completion.AbstractExpansionManager;
import torn.editor.completion.CodeCompletionManager;
import torn.editor.completion.ExpansionOpportunity;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;
import torn.util.ResourceManager;

public class CodeCompletionFeature {
  
  /**
   * Shared key for both the lazy installer and the no-op binding.
   */
  private static final KeyStroke CTRL_SPACE = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK);
  
  
  public CodeCompletionFeature() {}
  
  
  /**
   * Installs code completion in a text component.
   */
  public static void installCodeCompletion(final JTextComponent textComponent, final Session context) {
    if(!context.isJPalio()) {
      Action lazyCodeCompletionInstallation = new AbstractAction() {
        boolean initialized = false;
        public void actionPerformed(ActionEvent e) {
          // The flag keeps later presses from creating and activating a second manager; the first
          // press only builds and activates it.
          if(!initialized) {
            CodeCompletionManager manger = new CodeCompletionManager(textComponent, new PALIOExpansionManager(context));
            manger.activate();
            initialized = true;
          }
        }
      };
      // The action object is its own action-map key, which links the input-map entry to it.
      textComponent.getInputMap().put(CTRL_SPACE, lazyCodeCompletionInstallation);
      textComponent.getActionMap().put(lazyCodeCompletionInstallation, lazyCodeCompletionInstallation);
    } else {
      Action dummy = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {}
      };
      // Sessions where isJPalio is true still get Ctrl+Space bound, but to an action with no
      // effect.
      textComponent.getInputMap().put(CTRL_SPACE, dummy);
      textComponent.getActionMap().put(dummy, dummy);
    }
  }
  
  
  static final class PALIOExpansionManager extends AbstractExpansionManager {
    
    private final static Icon functionIcon = ResourceManager.getIcon("bullets/function.gif");
    private final static Icon moduleIcon = ResourceManager.getIcon("bullets/module.gif");
    
    
    private final CommonsSession context;
    
    
    PALIOExpansionManager(CommonsSession context) {
      this.context = context;
    }
    
    
    /**
     * Inspects the token ending just before location. For a PalioFunction or Parameter token, the
     * expansion begins after the token's first character: a token starting at 10 gives 11. In
     * plain text it begins at location when the preceding character is '$', giving an empty
     * prefix. Any other case returns -1.
     */
    protected int getExpantionStart(Document _document, int location) {
      SyntaxDocument document = (SyntaxDocument)_document;
      
      TokenInfo tokenHit = document.getTokenInfoForPosition(location - 1);
      String style = tokenHit.getTokenStyle();
      // Styles are compared by reference, so they must be the tokenizer's own constant strings.
      if(style == "PalioFunction"  ||  style == "Parameter")
        return tokenHit.getTokenStartOffset() + 1;

      // location - 1 - token start is the index, within the token text, of the character just
      // before location.
      return style == "NormalText"
        &&tokenHit.getTokenText().charAt(location - 1 - tokenHit.getTokenStartOffset()) == '$' ? location : -1;
    }
    
    
    protected String[] getPossibleExpansions(String expandedText) {
      return new String[0];
    }
    
    
    /**
     * A name containing a dot gets '(' and the function icon, so "a.b" becomes "a.b(". Any other
     * name gets '.' and the module icon, so "a" becomes "a.".
     */
    protected ExpansionOpportunity createExpansionOpportunity(Document document, int expansionStart, int expansionLength, String replaceWith, String description) {
      return replaceWith.indexOf('.') != -1
        ? new DefaultExpansionOpportunity(document, expansionStart, expansionLength, replaceWith + '(', description, functionIcon)
        : new DefaultExpansionOpportunity(document, expansionStart, expansionLength, replaceWith + '.', description, moduleIcon);
    }
  }
  
  
  private static String[] filter(List list, String prefix) {
    return new String[0];
  }
}
