/*
 * Keeps a text component's selection colours and background in step with a preferences node. Each
 * installer builds a listener, runs it once with a null event to apply the current values, and
 * registers it on the node. Each installer then records a disposal in the given Disposables that
 * unregisters the listener.
 */
package solvitix.editor.features;

import java.awt.Color;

import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;

import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class EditorPropertiesHandler
{
  public static void installSelectionPreferencesHandler(final JTextComponent textComponent,
                                                        final Preferences preferencesNode,
                                                        Disposables disposables)
  {
    PreferenceChangeListener updater = new PreferenceChangeListener()
    {
      public void preferenceChange(PreferenceChangeEvent event)
      {
        // A null event is the initial application; afterwards only the two selection keys trigger
        // an update, since this listener hears every key of the node.
        if (event == null ||
            "selection-foreground".equals(event.getKey()) ||
            "selection-background".equals(event.getKey()))
        {
          textComponent.setSelectionColor((Color)preferencesNode.get("selection-background"));
          textComponent.setSelectedTextColor((Color)preferencesNode.get("selection-foreground"));
        }
      }
    };
    updater.preferenceChange(null);
    preferencesNode.addPreferenceChangeListener(updater);
    // Disposables is optional here, and without it the listener stays registered on the node.
    if (disposables != null) {
      disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, updater));
    }
  }

  public static void installColorPreferencesHandler(final JTextComponent textComponent,
                                                    final Preferences preferencesNode,
                                                    Disposables disposables)
  {
    PreferenceChangeListener updater = new PreferenceChangeListener()
    {
      public void preferenceChange(PreferenceChangeEvent event)
      {
        // The listener is registered for the "background" key only, so it ignores the event and
        // always reads the value.
        textComponent.setBackground((Color)preferencesNode.get("background"));
      }
    };
    updater.preferenceChange(null);
    preferencesNode.addPreferenceChangeListener("background", updater);
    // Unlike the selection handler, this call has no null check, so callers must pass a
    // Disposables instance.
    disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, "background", updater));
  }
}
