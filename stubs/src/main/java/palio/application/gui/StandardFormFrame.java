// Stand-in for the maker's library class, written from its callers here.
package palio.application.gui;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JPanel;

import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.gui.form.FieldValidationException;
import torn.gui.form.Form;

// A form with OK (bit 2 of the flags) and Cancel (bit 1); OK validates the form, then performAction() true closes.
// A modal frame disables its parent frame while it is shown.
public abstract class StandardFormFrame extends CommonFrame {
	private final int flags;
	private boolean modal;
	private Form form;
	private Window blocked;

	public StandardFormFrame(String title, int flags) {
		super(title);
		this.flags = flags;
	}

	public void setModal(boolean modal) { this.modal = modal; }
	public Form getForm() { return form; }

	protected abstract Form createForm();
	protected abstract boolean performAction();
	protected boolean canShowFrame() { return true; }

	protected void setupFrame() {
		form = createForm();
		JPanel buttons = new JPanel();
		if ((flags & 2) != 0) {
			JButton ok = new JButton(CommonsLanguage.getText("generics.ok"));
			ok.addActionListener(e -> ok());
			buttons.add(ok);
			getRootPane().setDefaultButton(ok);
		}
		if ((flags & 1) != 0) {
			JButton cancel = new JButton(CommonsLanguage.getText("generics.cancel"));
			cancel.addActionListener(e -> close());
			buttons.add(cancel);
		}
		JPanel pane = Swing.borderVertical(4, null, form.getPane(), buttons);
		pane.setBorder(Borders.empty4Pixels);
		setContentPane(pane);
	}

	private void ok() {
		try {
			form.validateFields();
		} catch (FieldValidationException ex) {
			Messages.showErrorMessage(ex.getMessage());
			return;
		}
		if (performAction()) close();
	}

	public void setVisible(boolean b) {
		if (b && isVisible()) { toFront(); return; }
		if (b && !canShowFrame()) return;
		if (modal) {
			if (b) {
				blocked = getParentFrame();
				if (blocked != null) blocked.setEnabled(false);
			} else if (blocked != null) {
				blocked.setEnabled(true);
				blocked.toFront();
				blocked = null;
			}
		}
		super.setVisible(b);
	}
}
