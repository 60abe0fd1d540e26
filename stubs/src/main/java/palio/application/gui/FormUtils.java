// Stand-in for the maker's library class, written from its callers here.
package palio.application.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import torn.gui.AbstractControl;
import torn.gui.form.FieldValidators;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupProxy;

// Form fields with their validators
public class FormUtils {
	private static void validators(StandardForm form, String id, boolean notNull, int maxChars) {
		if (notNull) form.addFieldValidator(id, FieldValidators.notNull());
		if (maxChars > 0) form.addFieldValidator(id, FieldValidators.maxChars(maxChars));
	}

	public static void addStringField(StandardForm form, String id, String label, boolean notNull, int maxChars) {
		form.addStringField(id, label);
		validators(form, id, notNull, maxChars);
	}

	public static void addTextAreaField(StandardForm form, String id, String label, boolean notNull, int maxChars) {
		form.addTextAreaField(id, label, 6, 1152); // scrollable, wrapped at words
		validators(form, id, notNull, maxChars);
	}

	// A combo box over the list model, with the chooser (e.g. a button) at its right
	public static void addChoiceField(StandardForm form, String id, String label, boolean notNull, ListModel model, Component chooser) {
		final ListComboModel m = new ListComboModel(model);
		final JComboBox combo = new JComboBox(m);
		final EventListenerList listeners = new EventListenerList();
		combo.addActionListener(e -> {
			for (ChangeListener l : listeners.getListeners(ChangeListener.class)) l.stateChanged(new ChangeEvent(combo));
		});
		JPanel pane = new JPanel(new BorderLayout(2, 0));
		pane.add(combo, BorderLayout.CENTER);
		if (chooser != null) pane.add(chooser, BorderLayout.EAST);
		form.addField(id, label, pane, new AbstractControl() {
			public void addChangeListener(ChangeListener l) { listeners.add(ChangeListener.class, l); }
			public void removeChangeListener(ChangeListener l) { listeners.remove(ChangeListener.class, l); }
			public Object getValue() { return combo.getSelectedItem(); }
			public void setValue(Object value) { m.setSelectedItem(value); } // also a value the list does not show (yet)
		});
		if (notNull) form.addFieldValidator(id, FieldValidators.notNull());
	}

	// Pops the proxy's selection frame; the object chosen there becomes the field's value
	public static JButton createChoiceButton(final StandardForm form, final String fieldId, final WindowPopupProxy proxy) {
		final JButton b = new JButton("...");
		b.addActionListener(e -> {
			Window w = proxy.popupWindow();
			w.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE); // usable beside the modal form that opened it
			if (w instanceof SelectionFrame) {
				SelectionFrame f = (SelectionFrame) w;
				f.setParentFrameFromComponent(b);
				f.setSelectionDelegate(o -> form.setField(fieldId, o));
			}
		});
		return b;
	}

	// A combo box model over a list model; the selection may be any value (null too)
	private static class ListComboModel extends AbstractListModel implements ComboBoxModel, ListDataListener {
		private final ListModel list;
		private Object selected;

		ListComboModel(ListModel list) {
			this.list = list;
			list.addListDataListener(this);
		}

		public int getSize() { return list.getSize(); }
		public Object getElementAt(int i) { return list.getElementAt(i); }
		public Object getSelectedItem() { return selected; }

		public void setSelectedItem(Object o) {
			if (o == null ? selected == null : o.equals(selected)) return;
			selected = o;
			fireContentsChanged(this, -1, -1);
		}

		public void intervalAdded(ListDataEvent e) { fireIntervalAdded(this, e.getIndex0(), e.getIndex1()); }
		public void intervalRemoved(ListDataEvent e) { fireIntervalRemoved(this, e.getIndex0(), e.getIndex1()); }
		public void contentsChanged(ListDataEvent e) { fireContentsChanged(this, e.getIndex0(), e.getIndex1()); }
	}
}
