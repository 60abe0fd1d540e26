/*
 * Shows, as a list, those ids from a given list model that are currently among all objects of the
 * session's "objects" set. An inner updater rebuilds the shown model whenever the source list or
 * that set changes, keeping the source order.
 */
package solvitix.modules.object;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import solvitix.project.Session;

import torn.omea.gui.models.ObjectSetModel;

/**
 *  List of object ids that shows only those still present among the objects of the session.
 */
class AvailableObjectList extends JList
{
  AvailableObjectList(Session session, final ListModel items)
  {
    final ObjectSetModel objects = session.palio().all("objects");
    final DefaultListModel available = new DefaultListModel();

    class Updater implements ListDataListener, ChangeListener
    {
      public void intervalAdded(ListDataEvent e) { update(); }
      public void intervalRemoved(ListDataEvent e) { update(); }
      public void contentsChanged(ListDataEvent e) { update(); }
      public void stateChanged(ChangeEvent e) { update(); }

      void update()
      {
        // Cleared and refilled rather than patched, so any change to either model gives the same
        // result; an id present twice in the source is shown twice.
        available.clear();
        for(int i=0; i<items.getSize(); i++)
          if(objects.containsObject(items.getElementAt(i))) available.addElement(items.getElementAt(i));
      }
    }

    Updater updater = new Updater();
    updater.update();
    items.addListDataListener(updater);
    objects.addChangeListener(updater);

    setModel(available);
    setCellRenderer(session.palio().listCellRenderer());
  }
}
