package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.modules.functions.FunctionInfo;
import solvitix.modules.functions.FunctionManager;
import solvitix.modules.functions.ModuleInfo;
import solvitix.project.Session;

import palio.application.session.CommonsSession;

import torn.editor.completion.AbstractExpansionManager;
import torn.editor.completion.CodeCompletionManager;
import torn.editor.completion.ExpansionOpportunity;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;
import torn.util.ResourceManager;

public class CodeCompletionFeature {
  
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
          if(!initialized) {
            CodeCompletionManager manger = new CodeCompletionManager(textComponent, new PALIOExpansionManager(context));
            manger.activate();
            initialized = true;
          }
        }
      };
      textComponent.getInputMap().put(CTRL_SPACE, lazyCodeCompletionInstallation);
      textComponent.getActionMap().put(lazyCodeCompletionInstallation, lazyCodeCompletionInstallation);
    } else {
      Action dummy = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {}
      };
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
    
    
    protected int getExpantionStart(Document _document, int location) {
      SyntaxDocument document = (SyntaxDocument)_document;
      
      TokenInfo tokenHit = document.getTokenInfoForPosition(location - 1);
      String style = tokenHit.getTokenStyle();
      if(style == "PalioFunction"  ||  style == "Parameter")
        return tokenHit.getTokenStartOffset() + 1;

      int start;
      return style == "NormalText"
        &&tokenHit.getTokenText().charAt(location - 1 - (start = tokenHit.getTokenStartOffset())) == '$' ? location : -1;
    }
    
    
    // "pre": the modules; "module.pre": the module's functions, as "module.function"
    protected String[] getPossibleExpansions(String expandedText) {
      FunctionManager functionManager = FunctionManager.getFunctionManager((Session)context);
      int dot = expandedText.indexOf('.');
      if(dot == -1)
        return filter(functionManager.getModules(), expandedText);
      ModuleInfo module = functionManager.getModuleInfo(expandedText.substring(0, dot));
      if(module == null)
        return new String[0];
      List names = new ArrayList();
      for(Iterator i = module.getFunctions().iterator(); i.hasNext(); )
        names.add(module.getName() + '.' + ((FunctionInfo)i.next()).getName());
      return filter(names, expandedText);
    }
    
    
    protected ExpansionOpportunity createExpansionOpportunity(Document document, int expansionStart, int expansionLength, String replaceWith, String description) {
      return replaceWith.indexOf('.') != -1
        ? new DefaultExpansionOpportunity(document, expansionStart, expansionLength, replaceWith + '(', description, functionIcon)
        : new DefaultExpansionOpportunity(document, expansionStart, expansionLength, replaceWith + '.', description, moduleIcon);
    }
  }
  
  
  // the names (toString) of the list that start with the prefix, ignoring case; sorted, without repeats
  private static String[] filter(List list, String prefix) {
    TreeSet names = new TreeSet();
    for(Iterator i = list.iterator(); i.hasNext(); ) {
      String name = i.next().toString();
      if(name.regionMatches(true, 0, prefix, 0, prefix.length()))
        names.add(name);
    }
    return (String[])names.toArray(new String[names.size()]);
  }
}
