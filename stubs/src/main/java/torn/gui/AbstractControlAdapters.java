// Stand-in for the maker's library class, written from its callers here.
package torn.gui;

import java.awt.Color;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

// Swing controls seen as AbstractControls.
public class AbstractControlAdapters{
	abstract static class Adapter implements AbstractControl{
		private final CopyOnWriteArrayList<ChangeListener> listeners = new CopyOnWriteArrayList<>();

		public void addChangeListener(ChangeListener l){
			listeners.add(l);
		}

		public void removeChangeListener(ChangeListener l){
			listeners.remove(l);
		}

		void fire(){
			ChangeEvent e = new ChangeEvent(this);
			for(ChangeListener l : listeners)
				l.stateChanged(e);
		}
	}

	// Boolean
	public static AbstractControl asAbstractControl(final JCheckBox box){
		final Adapter a = new Adapter(){
			public Object getValue(){
				return Boolean.valueOf(box.isSelected());
			}

			public void setValue(Object value){
				box.setSelected(Boolean.TRUE.equals(value));
			}
		};
		box.addItemListener(e -> a.fire());
		return a;
	}

	public static AbstractControl asAbstractControl(final ColorField field){
		final Adapter a = new Adapter(){
			public Object getValue(){
				return field.getValue();
			}

			public void setValue(Object value){
				field.setValue((Color)value);
			}
		};
		field.addChangeListener(e -> a.fire());
		return a;
	}

	public static AbstractControl asAbstractControl(final NumericField field){
		final Adapter a = new Adapter(){
			public Object getValue(){
				return field.getValue();
			}

			public void setValue(Object value){
				field.setValue((Number)value);
			}
		};
		field.addChangeListener(e -> a.fire());
		return a;
	}

	// String; every edit is a change
	public static AbstractControl asAbstractControl(final JTextComponent field){
		final Adapter a = new Adapter(){
			public Object getValue(){
				return field.getText();
			}

			public void setValue(Object value){
				field.setText(value == null ? "" : value.toString());
			}
		};
		field.getDocument().addDocumentListener(new DocumentListener(){
			public void insertUpdate(DocumentEvent e){
				a.fire();
			}

			public void removeUpdate(DocumentEvent e){
				a.fire();
			}

			public void changedUpdate(DocumentEvent e){
			}
		});
		return a;
	}

	// the selected (or, when editable, typed) item; typed text becomes an Integer when the items are numbers
	public static AbstractControl asAbstractControl(final JComboBox combo){
		final Adapter a = new Adapter(){
			public Object getValue(){
				Object v = combo.isEditable() ? combo.getEditor().getItem() : combo.getSelectedItem();
				if(v != null && !(v instanceof Number) && combo.getItemCount() > 0 && combo.getItemAt(0) instanceof Number)
					try{
						v = Integer.valueOf(v.toString().trim());
					}catch(NumberFormatException ex){
						v = combo.getSelectedItem();
					}
				return v;
			}

			public void setValue(Object value){
				combo.setSelectedItem(value);
			}
		};
		combo.addActionListener(e -> a.fire());
		return a;
	}

	// values[selected index]; null is a valid value
	public static AbstractControl asAbstractControl(final JComboBox combo, final String[] values){
		final Adapter a = new Adapter(){
			public Object getValue(){
				int i = combo.getSelectedIndex();
				return i >= 0 && i < values.length ? values[i] : null;
			}

			public void setValue(Object value){
				for(int i = 0; i < values.length; i++)
					if(Objects.equals(values[i], value) && i < combo.getItemCount()){
						combo.setSelectedIndex(i);
						return;
					}
			}
		};
		combo.addActionListener(e -> a.fire());
		return a;
	}
}
