/*
 * Connects auto text to a text component and keeps it in step with three boolean preferences. A
 * local handler is both the preference listener and the generator behind one AutoText instance. It
 * runs once with a null event to apply the current settings, and is then registered for later
 * changes. getAutoText asks the HTML tag closer first and the PL/SQL statement closer second, each
 * only while its flag is on. When a Disposables is given, the listener is handed to it for later
 * removal.
 */
package solvitix.editor.features;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.autotext.PLSQLStatementCloser;
import solvitix.util.Disposal;

import torn.editor.autotext.AutoText;
import torn.editor.autotext.AutoTextGenerator;
import torn.editor.autotext.HTMLTagCloser;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class AutoTextFeature {
  
  /**
   * Installs auto text feature in a text component.
   */
  public static void install(final JTextComponent textComponent, final Preferences preferencesNode, Disposables disposables) {
    class AutoTextHandler implements PreferenceChangeListener, AutoTextGenerator {
      final AutoText autoText = new AutoText(this);
      
      /** invoked when some auto text preference is changed. */
      public void preferenceChange(PreferenceChangeEvent e) {
        // A null event, as sent by install, leaves key null, so every setting is read again.
        String key = e == null ? null : e.getKey();
        
        if(key == null || "auto-text-enabled".equals(key)) {
          boolean autoTextEnabled = preferencesNode.getBoolean("auto-text-enabled", true);
          if(autoTextEnabled) {
            // Checking the current component keeps repeated enable events from installing twice,
            // and keeps disable events from uninstalling when nothing is installed.
            if(autoText.getTextComponent() == null)
              autoText.install(textComponent);
          } else {
            if(autoText.getTextComponent() != null)
              autoText.uninstall(textComponent);
          }
        }
        
        html = preferencesNode.getBoolean("auto-text-html", true);
        plsql = preferencesNode.getBoolean("auto-text-plsql", true);
        // Generators are built on first enable and kept afterwards, so turning a flag off only
        // stops their use; getAutoText reads a generator only while its flag is true.
        if(html && htmlAutoTextGenerator == null)
          htmlAutoTextGenerator = new HTMLTagCloser();
        if(plsql && plsqlAutoTextGenerator == null)
          plsqlAutoTextGenerator = new PLSQLStatementCloser();
      }
      
      
      AutoTextGenerator htmlAutoTextGenerator;
      AutoTextGenerator plsqlAutoTextGenerator;
      
      boolean html;
      boolean plsql;
      
      /**
       * The first non-null result wins, so HTML closing takes priority over PL/SQL; null means
       * neither enabled generator produced text.
       */
      public String getAutoText(Document document, int currentPosition) {
        String s;
        if(html)
          if((s = htmlAutoTextGenerator.getAutoText(document, currentPosition)) != null)
            return s;
          
        if(plsql)
          if((s = plsqlAutoTextGenerator.getAutoText(document, currentPosition)) != null)
            return s;
          return null;
      }
    }
    
    AutoTextHandler autoTextHandler = new AutoTextHandler();
    // Runs before registration so the initial state is applied even if no preference ever changes.
    autoTextHandler.preferenceChange(null);
    preferencesNode.addPreferenceChangeListener(autoTextHandler);
    
    if(disposables != null)
      disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, autoTextHandler));
    
  }
}
