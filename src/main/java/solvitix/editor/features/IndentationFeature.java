/*
 * Installs an IndentationManager on a text component and selects its indent engine by the class
 * name stored under the "indent-engine" preference. A listener reapplies the engine whenever that
 * key changes. Names outside the known list fall back to null. The known names and their localized
 * descriptions are exposed as two parallel arrays, in which the same index refers to the same
 * engine.
 */
package solvitix.editor.features;

import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;
import solvitix.util.Language;

import torn.editor.indent.IndentationManager;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.CollectionUtils;
import torn.util.Disposables;

public class IndentationFeature
{
  public static void install(final JTextComponent textComponent,
                             final Preferences preferencesNode,
                             Disposables disposables)
  {
    final IndentationManager indentationManager = new IndentationManager();
    indentationManager.install(textComponent);

    PreferenceChangeListener updater = new PreferenceChangeListener()
    {
      public void preferenceChange(PreferenceChangeEvent event)
      {
        String name = (String)preferencesNode.get("indent-engine");
        // Null is itself a listed entry, so an absent value and an unknown name both reach the
        // manager as null.
        if (name != null && !CollectionUtils.contains(indentEngineNames, name)) {
          name = null;
        }
        indentationManager.setIndentEngineByName(name);
      }
    };
    // Applies the stored engine once before listening; the listener ignores its event.
    updater.preferenceChange(null);

    preferencesNode.addPreferenceChangeListener("indent-engine", updater);
    if (disposables != null) {
      disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, "indent-engine", updater));
    }
  }

  /**
   * Index order must match indentEngineDescriptions, since entries of the two arrays pair up by
   * position.
   */
  private static final String[] indentEngineNames = {
    null,
    "torn.editor.indent.SimpleIndentEngine",
  };

  private static final String[] indentEngineDescriptions = {
    Language.getText("editor.indent.null"),
    Language.getText("editor.indent.SimpleIndentEngine"),
  };

  public static String[] getAvailableIndentEngineNames()
  {
    // Returns the same array the listener checks names against, not a copy.
    return (indentEngineNames);
  }

  public static String[] getAvailableIndentEngineDescriptions()
  {
    return (indentEngineDescriptions);
  }
}
