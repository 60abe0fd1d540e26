// Stand-in for the maker's library class, written from its callers here.
package torn.gui.input;

import java.awt.Component;

import javax.swing.JOptionPane;

public class InputDialog{
	// a modal OK/Cancel dialog showing the element; its value on OK, null when cancelled
	public static Object getUserInput(Component parent, String message, InputElement input){
		int answer = JOptionPane.showConfirmDialog(parent, new Object[]{ message, input.getComponent() }, javax.swing.UIManager.getString("OptionPane.inputDialogTitle"),
			JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		return answer == JOptionPane.OK_OPTION ? input.getValue() : null;
	}
}
