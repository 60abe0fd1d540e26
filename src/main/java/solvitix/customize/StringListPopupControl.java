package solvitix.customize;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.util.Language;

import torn.gui.AbstractControl;
import torn.gui.input.InputDialog;
import torn.gui.input.InputElement;
import torn.gui.input.InputElements;

/**
 * A control that allows to insert or remove any strings (HTML tags or attributes) to/from list of strings.
 */
class StringListPopupControl implements AbstractControl,ActionListener
	{
	private ChangeListener listener;
	private String value;
	

	private JButton button = new JButton(Language.getText("StringListPopupControl.select"));
	
	
	
	public StringListPopupControl()
		{
		button.addActionListener(this);
		button.setRequestFocusEnabled(false);
		}

	
	
	public void addChangeListener(ChangeListener l)
		{
		// Replaces any earlier listener rather than adding to a list.
		listener=l;
		}

	
	public void removeChangeListener(ChangeListener l)
		{
		// Clears the listener whatever argument is passed.
		listener=null;
		}


	
	public Object getValue()
		{
		return value;
		}

	
	
	public void setValue(Object obj)
		{
		value=(String) obj;
		// Fires even when the new value equals the old one, unlike the dialog path.
		fireStateChanged();
		}

	

	private void fireStateChanged()
		{
		if (listener!=null)
			listener.stateChanged(new ChangeEvent(this));
		}

	
	
	public Component getPane()
		{
		return button;
		}
	
	

	
	public void actionPerformed(ActionEvent e)
		{
		InputElement input=InputElements.createStringInput();
		input.setValue(stdListToUserList(value));
		String newValue = (String) InputDialog.getUserInput
			(
			button,
			Language.getText("StringListPopupControl.input-html-element-list"),
			input
			); 
		// Cancelling the dialog yields null, so nothing changes; an edit that converts back to the
		// same '|' list also fires nothing.
		if (newValue!=null && !userListtoStdList(newValue).equals(value))
			{
			value=userListtoStdList(newValue);
			fireStateChanged();
			}
		}


	
	private static String stdListToUserList(String list)
		{
		return list.replace('|',' ');
		}

	/**
	 * Each run of spaces or tabs becomes a single '|'; for example "a  b\tc" gives "a|b|c", and a
	 * leading or trailing run still yields a '|', so " a" gives "|a".
	 */
	private static String userListtoStdList(String list)
		{
		int i=0;
		final int n=list.length();
		StringBuffer stdList = new StringBuffer(n);
		while (i < n)
			{
			char c = list.charAt(i++);
			if (isWhitespace(c))
				{
				stdList.append('|');
				while (i < n && isWhitespace(list.charAt(i))) i++;
				}
			else
				stdList.append(c);
			}
		return stdList.toString();
		}

	
	private static boolean isWhitespace(int c)
		{
		return c==' ' || c=='\t'; 
		}
	}
