// Stand-in for the maker's library class, written from its callers here.
package torn.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import torn.util.NumberRange;

// Number input of one Number class, kept within a range (clamped when focus leaves).
public class NumericField extends JTextField{
	private final Class numberClass;
	private final CopyOnWriteArrayList<ChangeListener> listeners = new CopyOnWriteArrayList<>();
	private NumberRange range;

	public NumericField(Class numberClass, int columns){
		super(columns);
		this.numberClass = numberClass;
		setHorizontalAlignment(RIGHT);
		getDocument().addDocumentListener(new DocumentListener(){
			public void insertUpdate(DocumentEvent e){
				fire();
			}

			public void removeUpdate(DocumentEvent e){
				fire();
			}

			public void changedUpdate(DocumentEvent e){
			}
		});
		addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent e){
				Number v = getValue();
				setText(v == null ? "" : v.toString());
			}
		});
	}

	public void setRange(NumberRange range){
		this.range = range;
	}

	// the typed number converted to the class and clamped to the range; null when empty or not a number
	public Number getValue(){
		BigDecimal v;
		try{
			v = new BigDecimal(getText().trim());
		}catch(NumberFormatException ex){
			return null;
		}
		if(range != null && range.getMin() != null && v.compareTo(new BigDecimal(range.getMin().toString())) < 0)
			v = new BigDecimal(range.getMin().toString());
		if(range != null && range.getMax() != null && v.compareTo(new BigDecimal(range.getMax().toString())) > 0)
			v = new BigDecimal(range.getMax().toString());
		if(numberClass == Long.class)
			return Long.valueOf(v.longValue());
		if(numberClass == Double.class)
			return Double.valueOf(v.doubleValue());
		if(numberClass == Float.class)
			return Float.valueOf(v.floatValue());
		if(numberClass == BigDecimal.class)
			return v;
		return Integer.valueOf(v.intValue());
	}

	public void setValue(Number value){
		setText(value == null ? "" : value.toString());
	}

	public void addChangeListener(ChangeListener l){
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l){
		listeners.remove(l);
	}

	private void fire(){
		ChangeEvent e = new ChangeEvent(this);
		for(ChangeListener l : listeners)
			l.stateChanged(e);
	}
}
