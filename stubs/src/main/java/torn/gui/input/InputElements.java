// Stand-in for the maker's library class, written from its callers here.
package torn.gui.input;

import java.awt.Component;

import javax.swing.JTextField;

public class InputElements{
	// a text field holding a String
	public static InputElement createStringInput(){
		final JTextField field = new JTextField(30);
		return new InputElement(){
			public Component getComponent(){
				return field;
			}

			public Object getValue(){
				return field.getText();
			}

			public void setValue(Object value){
				field.setText(value == null ? "" : value.toString());
			}
		};
	}
}
