/*
 * Toolbar panel with one pull-down button that lists the objects an edit context reports as
 * modified; clicking an entry asks the browse handler to open it. A set model is refilled from the
 * context's modified-item list on every modification-state change, and the popup list is built
 * over that model. install adds the panel to a toolbar or removes it as a preference changes, and
 * creates it at most once.
 */
package solvitix.modules.object;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.editor.BrowseRequestHandler;
import solvitix.gui.GenericComponents;
import solvitix.project.Session;
import solvitix.util.Disposal;
import solvitix.util.Language;
import solvitix.util.Utils;

import torn.editor.context.EditContext;
import torn.gui.PopupList;
import torn.omea.framework.models.OmeaModels;
import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.models.StaticOmeaSetModel;
import torn.omea.gui.selectors.ListSelector;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.ResourceManager;

/**
 *  Panel that contains a pull down-button that pops up list of "modified objects"
 */
public class ModifiedObjectsFastAccess extends JPanel
{
  public ModifiedObjectsFastAccess(final Session session, final EditContext context, final BrowseRequestHandler browseRequestHandler)
  {
    // The BoxLayout needs a reference to this panel, which cannot be passed to the super call, so
    // the layout is set afterwards.
    super(null);
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(createSelectionButton(session, context, browseRequestHandler));
  }

  /** Creates and returns a pull down-button that pops up list of "modified objects" */
  private Component createSelectionButton(final Session session, final EditContext context, final BrowseRequestHandler browseRequestHandler)
  {
    final JButton button = new JButton(Language.getText("objects.modified"), ResourceManager.getIcon("widgets/pull-down.gif"));
    // The model holds a copy of the modified items; the listener and the initial call below keep
    // it in step with the context.
    final StaticOmeaSetModel items = new StaticOmeaSetModel(session.palio().context(), "objects");

    context.addModificationStateListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        OmeaModels.setContent(items, context.getModifiedItemList());
      }
    });
    // The listener fires only on later changes, so the current modified items are copied in once
    // here.
    OmeaModels.setContent(items, context.getModifiedItemList());

    ListSelector selector = GenericComponents.createDefaultListSelector(session.palio(), (ObjectSetModel)items, false);
    // The selector's control is cast to JList, so the list, the model and the popup all come from
    // the selector.
    final JList list = (JList)selector.getControl();

    // The watched model is the list's own model, so it reflects the refilled set.
    Utils.enableWhenNotEmpty(list.getModel(), button);

    button.addActionListener(new ActionListener()
    {
      PopupList popup;

      public void actionPerformed(ActionEvent e)
      {
        // The popup and its mouse listener are created once, on the first click, so presses are
        // not handled more than once.
        if(popup==null)
        {
          popup = new PopupList(button, list);
          list.addMouseListener(new MouseAdapter()
          {
            public void mousePressed(MouseEvent e)
            {
              Object item = list.getSelectedValue();
              // Clicking an entry browses it as an "object"; the popup closes even when nothing
              // was selected.
              if(item!=null) browseRequestHandler.browse("object", item);
              popup.hide();
            }
          });
        }

        Point location = button.getLocationOnScreen();
        popup.show(location.x, location.y + button.getHeight());
      }
    });

    return button;
  }

  /**
   * The minimum and maximum sizes are fixed to the preferred size, so the toolbar keeps the panel
   * at its natural width.
   */
  public Dimension getMinimumSize() { return getPreferredSize(); }
  public Dimension getMaximumSize() { return getPreferredSize(); }

  /**
   * This follows the same toggle pattern as the favorites panel: one pane and one separator are
   * created lazily and then re-added or removed as the preference changes.
   */
  public static void install(final Session session, final JToolBar toolbar, final EditContext context, final BrowseRequestHandler browseRequestHandler,
                             final Preferences preferencesNode, final Disposables disposables)
  {
    PreferenceChangeListener updater = new PreferenceChangeListener()
    {
      ModifiedObjectsFastAccess pane;
      JToolBar.Separator separator;
      public void preferenceChange(PreferenceChangeEvent e)
      {
        boolean enabled = preferencesNode.getBoolean("modified-objects-fast-access-enabled", true);
        if(enabled)
        {
          if(pane==null)
          {
            pane = new ModifiedObjectsFastAccess(session, context, browseRequestHandler);
            separator = new JToolBar.Separator();
          }
          toolbar.add(separator);
          toolbar.add(pane);
          toolbar.revalidate();
          toolbar.repaint();
        }
        else
        {
          if(pane!=null)
          {
            toolbar.remove(pane);
            toolbar.remove(separator);
            toolbar.revalidate();
            toolbar.repaint();
          }
        }
      }
    };

    updater.preferenceChange(null);
    preferencesNode.addPreferenceChangeListener("modified-objects-fast-access-enabled", updater);
    if(disposables!=null) disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, "modified-objects-fast-access-enabled", updater));
  }
}
