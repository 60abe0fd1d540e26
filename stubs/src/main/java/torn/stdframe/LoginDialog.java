// Stand-in for the maker's library class, written from its callers here.
package torn.stdframe;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

// Login/password dialog; OK (or Enter) fires the action listeners, Cancel disposes it
public class LoginDialog extends JDialog {
	private final JTextField login = new JTextField(18);
	private final JPasswordField password = new JPasswordField(18);
	private final JButton ok = new JButton("OK"), cancel = new JButton("Cancel");
	private final JLabel status = new JLabel(" ");
	private ActionListener listeners;

	public LoginDialog(Component parent, String title) {
		super(parent instanceof Window ? (Window) parent : parent == null ? null : SwingUtilities.getWindowAncestor(parent), title);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel fields = new JPanel(new GridLayout(2, 2, 4, 4));
		fields.add(new JLabel("Login:"));
		fields.add(login);
		fields.add(new JLabel("Password:"));
		fields.add(password);
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		JPanel pane = new JPanel(new BorderLayout(4, 4));
		pane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		pane.add(fields, BorderLayout.CENTER);
		pane.add(status, BorderLayout.NORTH);
		pane.add(buttons, BorderLayout.SOUTH);
		setContentPane(pane);
		ActionListener fire = e -> { if (ok.isEnabled() && listeners != null) listeners.actionPerformed(new ActionEvent(this, 0, "login")); };
		ok.addActionListener(fire);
		login.addActionListener(fire);
		password.addActionListener(fire);
		cancel.addActionListener(e -> dispose());
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(parent);
	}

	public void addActionListener(ActionListener l) { listeners = java.awt.AWTEventMulticaster.add(listeners, l); }

	public void setLogin(String value) { login.setText(value); }
	public void setPassword(String value) { password.setText(value); }
	public String getLogin() { return login.getText(); }
	public String getPassword() { return new String(password.getPassword()); }

	// While a login attempt runs the fields and buttons are disabled
	public void setBusy(boolean busy, String message) {
		login.setEnabled(!busy);
		password.setEnabled(!busy);
		ok.setEnabled(!busy);
		status.setText(message == null ? " " : message);
		if (getWidth() < getPreferredSize().width) pack();
	}
}
