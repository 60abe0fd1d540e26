/*
 * Adds two history-navigation buttons and a separator to a toolbar, and shows or hides them as the
 * "object-editor-history-enabled" preference changes. One listener object keeps the history and
 * its buttons, so they are built once and then reused each time the preference is turned back on.
 */
package solvitix.modules.object;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

import solvitix.editor.BrowseRequestHandler;
import solvitix.gui.History;
import solvitix.project.Session;
import solvitix.util.Disposal;

import palio.application.gui.Borders;

import torn.gui.GUIUtils;
import torn.omea.gui.selectors.Selector;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

/**
 *  Feature of editor's history.
 */
public class EditorHistoryFeature
{
  
  /**
   *  Installs feature to the specified toolbar component.
   */
  public static void install(final Session project, final JToolBar toolbar, final Selector selector, final BrowseRequestHandler browseRequestHandler,
                             final Preferences preferencesNode, final Disposables disposables)
  {
    // The listener's fields persist between calls, so the history and its buttons outlive any
    // number of on/off toggles.
    PreferenceChangeListener updater = new PreferenceChangeListener()
    {
      JToolBar.Separator separator;
      History history;
      JButton firstActionButton;
      JButton secondActionButton;
      public void preferenceChange(PreferenceChangeEvent e)
      {
        boolean enabled = preferencesNode.getBoolean("object-editor-history-enabled", true);
        if(enabled)
        {
          // The history, its two actions and the separator are built only on the first enable;
          // later enables re-add the same components.
          if(history==null)
          {
            history = History.createHistory(project, selector, browseRequestHandler);
            // If no value is stored, the history keeps 20 items.
            history.setMaxItems(preferencesNode.getInt("object-editor-history-max-items", 20));

            Action actions[] = history.createActions();
            firstActionButton = GUIUtils.createToolBarButton(actions[0]);
            secondActionButton = GUIUtils.createToolBarButton(actions[1]);
            separator = new JToolBar.Separator();
          }

          // Each enable appends the components at the end of the toolbar, so after a toggle they
          // may sit in a different place than before.
          toolbar.add(separator);
          toolbar.add(firstActionButton);
          toolbar.add(secondActionButton);

          firstActionButton.setBorder(Borders.empty2Pixels);
          secondActionButton.setBorder(Borders.empty2Pixels);
          toolbar.revalidate();
          toolbar.repaint();
        }
        else
        { 
          // If the feature was never enabled, nothing was added, so there is nothing to remove.
          if(history!=null)
          {
            toolbar.remove(secondActionButton);
            toolbar.remove(firstActionButton);
            toolbar.remove(separator);
            toolbar.revalidate();
            toolbar.repaint();
          }
        }
      }
    };

    // Called once with a null event to set the initial state; the listener never reads its event
    // argument.
    updater.preferenceChange(null);
    preferencesNode.addPreferenceChangeListener("object-editor-history-enabled", updater);
    // With a null disposables, the listener stays registered on the preferences node.
    if(disposables!=null) disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, "object-editor-history-enabled", updater));
  }
}
