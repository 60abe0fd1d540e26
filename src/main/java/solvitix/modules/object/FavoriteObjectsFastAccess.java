/*
 * Toolbar panel for a per-panel list of favorite objects: one button adds the selected object, one
 * removes it, and a pull-down button shows the list and browses the clicked entry. All three
 * buttons share the favorites list model. The add and remove buttons update their enabled state
 * whenever the selection or the list changes. install adds the panel to a toolbar or removes it as
 * a preference changes, and keeps one panel so the favorites survive toggling.
 */
package solvitix.modules.object;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import solvitix.editor.BrowseRequestHandler;
import solvitix.project.Session;
import solvitix.util.Disposal;
import solvitix.util.Language;
import solvitix.util.Utils;

import torn.gui.GUIUtils;
import torn.gui.PopupList;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.ResourceManager;

/**
 *  Panel that contains fast-access-actions to 'favorite objects' collection.<p>
 *  It provides three buttons:
 *  <li>Add object to favorite;</li>
 *  <li>Remove object from favorite;</li>
 *  <li>A pull down-button that pops up list of "favorite objects"</li>
 *
 */
public class FavoriteObjectsFastAccess extends JPanel
{
  public FavoriteObjectsFastAccess(final Session session, final Selector selector, final BrowseRequestHandler browseRequestHandler)
  {
    // The default gridx and gridy are RELATIVE, so the components go left to right in one row;
    // VERTICAL fill stretches each one to the row height.
    super(new GridBagLayout());
    GridBagConstraints bag = new GridBagConstraints();

    bag.fill = GridBagConstraints.VERTICAL;
    bag.gridheight = 1;
    bag.gridwidth = 1;

    add(createSelectionButton(session, browseRequestHandler), bag);
    add(Box.createHorizontalStrut(2), bag);
    add(createAddButton(selector), bag);
    add(Box.createHorizontalStrut(2), bag);
    add(createRemoveButton(selector), bag);
  }

  /** Favorite objects */
  private final DefaultListModel favorites = new DefaultListModel();

  /** Creates and returns button that invokes "Add to favorite" action */
  private Component createAddButton(final Selector selector)
  {
    JButton button = new JButton(ResourceManager.getIcon("small/favorite-add.gif"));

    button.setToolTipText(Language.getText("objects.add-to-favorite"));
    button.setMargin(new Insets(0,4,0,4));
    button.setRequestFocusEnabled(false);
    button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        Object item = selector.getSelectedItem();

        // A null selection is ignored, and an object that is already a favorite is not added a
        // second time.
        if(item!=null && !GUIUtils.contains(favorites, item))
        {
          favorites.addElement(item);
        }
      }
    });

    // With true, the button is enabled only while the selected object is not yet a favorite.
    setupButtonEnabledState(button, selector, true);
    return button;
  }

  /** Sets up enabled/disabled state of button */
  private void setupButtonEnabledState(final JButton button, final Selector selector, final boolean enableForAddItem)
  {
    // One listener reacts to both selection changes and list changes, so the enabled state never
    // goes stale.
    class ButtonUpdater implements SelectedObjectListener, ListDataListener
    {
      public void selectedObjectChanged(Object previous, Object next) { update(); }
      public void intervalAdded(ListDataEvent e) { update(); }
      public void intervalRemoved(ListDataEvent e) { update(); }
      public void contentsChanged(ListDataEvent e) { update(); }

      void update()
      {
        Object item = selector.getSelectedItem();
        // Example: the selected item is already a favorite, so contains is true; the add button
        // gets true!=true, which is disabled, and the remove button gets true!=false, which is
        // enabled. With no selection, both are disabled.
        button.setEnabled(item!=null && GUIUtils.contains(favorites, item)!=enableForAddItem);
      }
    }

    ButtonUpdater buttonUpdater = new ButtonUpdater();
    // The listeners fire only on later changes, so the state is computed once here.
    buttonUpdater.update(); // Initial value
    selector.addObjectSelectionListener(buttonUpdater);
    favorites.addListDataListener(buttonUpdater);
  }

  /** Creates and returns button that invokes "Remove from favorite" action */
  private Component createRemoveButton(final Selector selector)
  {
    JButton button = new JButton(ResourceManager.getIcon("small/favorite-remove.gif"));

    button.setToolTipText(Language.getText("objects.remove-from-favorites"));
    button.setRequestFocusEnabled(false);
    button.setMargin(new Insets(0,4,0,4));
    button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        Object item = selector.getSelectedItem();

        if(item!=null && GUIUtils.contains(favorites, item))
        {
          favorites.removeElement(item);
        }
      }
    });

    setupButtonEnabledState(button, selector, false);
    return button;
  }

  /** Creates and returns a pull down-button that pops up list of "favorite objects" */
  private Component createSelectionButton(final Session session, final BrowseRequestHandler browseRequestHandler)
  {
    final JButton button = new JButton(Language.getText("objects.favorites"), ResourceManager.getIcon("widgets/pull-down.gif"));
    Utils.enableWhenNotEmpty(favorites, button);

    // The list uses the same favorites model, so the popup always shows the current additions and
    // removals.
    final JList list = new AvailableObjectList(session, favorites);

    button.addActionListener(new ActionListener()
    {
      PopupList popup;

      public void actionPerformed(ActionEvent e)
      {
        // The popup and its mouse listener are created on the first click only; doing this on
        // every click would stack duplicate listeners on the list.
        if(popup==null)
        {
          popup = new PopupList(button, list);
          list.addMouseListener(new MouseAdapter()
          {
            public void mousePressed(MouseEvent e)
            {
              Object item = list.getSelectedValue();
              // The popup closes even when the press selected nothing.
              if(item!=null) browseRequestHandler.browse("object", item);
              popup.hide();
            }
          });
        }

        // The popup opens on screen just below the button's lower-left corner.
        Point location = button.getLocationOnScreen();
        popup.show(location.x, location.y + button.getHeight());
      }
    });

    return button;
  }

  /**
   * Pinning the minimum and maximum sizes to the preferred size stops the toolbar from stretching
   * or squeezing the panel.
   */
  public Dimension getMinimumSize() { return getPreferredSize(); }
  public Dimension getMaximumSize() { return getPreferredSize(); }


  /**
   * The pane is created lazily and kept, so its favorites last across toggles; each install call
   * makes its own listener and, so, its own empty list.
   */
  public static void install(final Session session, final JToolBar toolbar, final Selector selector, final BrowseRequestHandler browseRequestHandler,
                             final Preferences preferencesNode, final Disposables disposables)
  {
    PreferenceChangeListener updater = new PreferenceChangeListener()
    {
      JToolBar.Separator separator;
      FavoriteObjectsFastAccess pane;
      public void preferenceChange(PreferenceChangeEvent e)
      {
        boolean enabled = preferencesNode.getBoolean("favorite-objects-fast-access-enabled", true);
        if(enabled)
        {
          if(pane==null)
          {
            pane = new FavoriteObjectsFastAccess(session, selector, browseRequestHandler);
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

    // The null event sets the initial state; later changes to the preference go through the
    // registered listener.
    updater.preferenceChange(null);
    preferencesNode.addPreferenceChangeListener("favorite-objects-fast-access-enabled", updater);
    if(disposables!=null) disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, "favorite-objects-fast-access-enabled", updater));
  }
}
