// Stand-in for the maker's library class, written from its callers here.
package torn.gui.form;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.Format;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import torn.gui.AbstractControl;
import torn.gui.AbstractControlAdapters;
import torn.plug.DataSource;

/*
 * A grid of labels and controls. Field flags: 1 masked (password), 2 required (bold label, must not be empty),
 * 16 takes the spare height, 32 read-only, 128 wraps lines at words, 1024 scrollable (text areas).
 */
public class StandardForm implements Form{
	private static final int MASKED = 1, REQUIRED = 2, FILL = 16, READ_ONLY = 32, WRAP = 128, SCROLL = 1024;

	private final JPanel pane = new JPanel(new GridBagLayout());
	private final LinkedHashMap<Object, Field> fields = new LinkedHashMap<>();
	private final CopyOnWriteArrayList<FormListener> listeners = new CopyOnWriteArrayList<>();
	private int row, quiet;
	private boolean enabled = true;

	private class Field implements FormField{
		final String id, label;
		final JComponent component;
		final JLabel labelComponent;
		final AbstractControl control;
		final int flags;
		final ArrayList<FieldValidator> validators = new ArrayList<>();
		boolean editable = true;
		Object value; // invisible fields

		Field(String id, String label, JLabel labelComponent, JComponent component, AbstractControl control, int flags){
			this.id = id;
			this.label = label;
			this.labelComponent = labelComponent;
			this.component = component;
			this.control = control;
			this.flags = flags;
		}

		public Object getId(){
			return id;
		}

		public String getLabel(){
			return label;
		}

		public Object getValue(){
			return control != null ? control.getValue() : value;
		}

		void setValue(Object v){
			if(control != null)
				control.setValue(v);
			else
				value = v;
		}

		void applyState(){
			if(component != null)
				applyState(component, enabled && editable && (flags & READ_ONLY) == 0);
			if(labelComponent != null)
				labelComponent.setEnabled(enabled);
		}

		private void applyState(Component c, boolean on){
			if(c instanceof JTextComponent)
				((JTextComponent)c).setEditable(on);
			else if(c instanceof JScrollPane)
				applyState(((JScrollPane)c).getViewport().getView(), on);
			else if(c instanceof JPanel || c instanceof Box)
				for(Component k : ((Container)c).getComponents())
					applyState(k, on);
			else
				c.setEnabled(on);
		}
	}

	public StandardForm(){
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 100000;
		c.weighty = 0.0001;
		pane.add(Box.createGlue(), c); // keeps the rows at the top
	}

	public JComponent getPane(){
		return pane;
	}

	// ---- adding fields

	public void addInvisibleField(String id){
		register(new Field(id, id, null, null, null, 0));
	}

	public void addStringField(String id, String label){
		addStringField(id, label, 0);
	}

	public void addStringField(String id, String label, int flags){
		JTextField f = (flags & MASKED) != 0 ? new JPasswordField(24) : new JTextField(24);
		addField(id, label, f, f, textControl(f, null), flags);
	}

	public void addTextAreaField(String id, String label, int rows, int flags){
		JTextArea a = new JTextArea(rows, 30);
		a.setLineWrap((flags & WRAP) != 0);
		a.setWrapStyleWord(true);
		addField(id, label, (flags & SCROLL) != 0 ? new JScrollPane(a) : a, a, textControl(a, null), flags);
	}

	public void addYesNoField(String id, String label){
		JCheckBox box = new JCheckBox(label);
		addField(id, label, box, null, AbstractControlAdapters.asAbstractControl(box), 0);
	}

	public void addSimpleDateField(String id, String label, Format format, int flags){
		JTextField f = new JTextField(16);
		addField(id, label, f, f, textControl(f, format), flags);
	}

	// a custom field: the component is shown, the control holds the value and reports changes
	public void addField(String id, String label, JComponent component, AbstractControl control){
		addField(id, label, component, component, control, 0);
	}

	public void addBevelSeparator(){
		GridBagConstraints c = constraints(0);
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(6, 0, 6, 0);
		pane.add(new JSeparator(), c);
		row++;
	}

	private void addField(String id, String label, JComponent component, JComponent labelFor, AbstractControl control, int flags){
		JLabel l = null;
		if(!(component instanceof JCheckBox)){
			l = new JLabel(label);
			if((flags & REQUIRED) != 0)
				l.setFont(l.getFont().deriveFont(Font.BOLD));
			l.setLabelFor(labelFor);
			GridBagConstraints c = constraints(0);
			c.anchor = labelFor instanceof JTextArea ? GridBagConstraints.NORTHWEST : GridBagConstraints.WEST;
			c.insets = new Insets(3, 2, 3, 8);
			pane.add(l, c);
		}
		GridBagConstraints c = constraints(1);
		c.weightx = 1;
		c.fill = (flags & FILL) != 0 ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
		c.weighty = (flags & FILL) != 0 ? 1 : 0;
		c.insets = new Insets(3, 0, 3, 2);
		pane.add(component, c);
		row++;
		Field f = new Field(id, label, l, component, control, flags);
		control.addChangeListener(e -> {
			if(quiet == 0)
				fire(false, true);
		});
		register(f);
		f.applyState();
	}

	private GridBagConstraints constraints(int x){
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = row;
		c.anchor = GridBagConstraints.WEST;
		return c;
	}

	private void register(Field f){
		fields.put(f.id, f);
		pane.revalidate();
		fire(true, false);
	}

	// text as value (null when empty), or through a Format
	private static AbstractControl textControl(final JTextComponent text, final Format format){
		final CopyOnWriteArrayList<ChangeListener> ls = new CopyOnWriteArrayList<>();
		text.getDocument().addDocumentListener(new DocumentListener(){
			public void insertUpdate(DocumentEvent e){
				changedUpdate(e);
			}

			public void removeUpdate(DocumentEvent e){
				changedUpdate(e);
			}

			public void changedUpdate(DocumentEvent e){
				ChangeEvent ce = new ChangeEvent(text);
				for(ChangeListener l : ls)
					l.stateChanged(ce);
			}
		});
		return new AbstractControl(){
			public void addChangeListener(ChangeListener l){
				ls.add(l);
			}

			public void removeChangeListener(ChangeListener l){
				ls.remove(l);
			}

			public Object getValue(){
				String s = text.getText();
				if(s.isEmpty())
					return null;
				if(format == null)
					return s;
				try{
					return format.parseObject(s.trim());
				}catch(ParseException ex){
					return null;
				}
			}

			public void setValue(Object value){
				text.setText(value == null ? "" : format != null ? format.format(value) : value.toString());
				text.setCaretPosition(0);
			}
		};
	}

	// ---- field settings

	public void addFieldValidator(String id, FieldValidator validator){
		field(id).validators.add(validator);
	}

	public void setFieldToolTipText(String id, String text){
		Field f = field(id);
		if(f.component != null)
			f.component.setToolTipText(text);
		if(f.labelComponent != null)
			f.labelComponent.setToolTipText(text);
	}

	public void setFieldEditable(String id, boolean editable){
		Field f = field(id);
		f.editable = editable;
		f.applyState();
	}

	// sets the renderer of the JComboBox or JList inside the field's component
	public void setRendererForField(String id, ListCellRenderer renderer){
		Component c = find(field(id).component);
		if(c instanceof JComboBox)
			((JComboBox)c).setRenderer(renderer);
		else if(c instanceof JList)
			((JList)c).setCellRenderer(renderer);
	}

	private static Component find(Component c){
		if(c instanceof JComboBox || c instanceof JList)
			return c;
		if(c instanceof Container)
			for(Component k : ((Container)c).getComponents()){
				Component found = find(k);
				if(found != null)
					return found;
			}
		return null;
	}

	private Field field(Object id){
		Field f = fields.get(id);
		if(f == null)
			throw new IllegalArgumentException("No field " + id);
		return f;
	}

	// ---- Form

	public void setEnabled(boolean enabled){
		this.enabled = enabled;
		for(Field f : fields.values())
			f.applyState();
	}

	public void addFormListener(FormListener l){
		listeners.add(l);
	}

	private void fire(boolean added, boolean user){
		FormEvent e = new FormEvent(this, user);
		for(FormListener l : listeners)
			if(added)
				l.fieldAdded(e);
			else
				l.dataChanged(e);
	}

	public Collection getFields(){
		return new ArrayList<>(fields.keySet());
	}

	public Object getField(Object id){
		Field f = fields.get(id);
		return f == null ? null : f.getValue();
	}

	public void setField(Object id, Object value){
		Field f = fields.get(id);
		if(f == null)
			return;
		quiet++;
		try{
			f.setValue(value);
		}finally{
			quiet--;
		}
		fire(false, false);
	}

	public void importData(DataSource source){
		quiet++;
		try{
			for(Object id : source.getFields()){
				Field f = fields.get(id);
				if(f != null)
					f.setValue(source.getField(id));
			}
		}finally{
			quiet--;
		}
		fire(false, false);
	}

	public void clear(){
		quiet++;
		try{
			for(Field f : fields.values())
				f.setValue(null);
		}finally{
			quiet--;
		}
		fire(false, false);
	}

	public void validateFields() throws FieldValidationException{
		for(Field f : fields.values()){
			try{
				if((f.flags & REQUIRED) != 0)
					FieldValidators.notNull().validate(f);
				for(FieldValidator v : f.validators)
					v.validate(f);
			}catch(FieldValidationException ex){
				if(f.component != null)
					f.component.requestFocusInWindow();
				throw ex;
			}
		}
	}
}
