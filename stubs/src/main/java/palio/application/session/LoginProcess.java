// Stand-in for the maker's library class, written from its callers here.
package palio.application.session;

import java.awt.Component;
import java.awt.Image;

import javax.swing.SwingUtilities;

import palio.application.util.Messages;

import torn.omea.framework.errors.OmeaException;
import torn.omea.net.Client;
import torn.stdframe.LoginDialog;
import torn.util.process.ProcessMonitor;

// Shows the login dialog; each OK runs createSession + initializeSession under a login monitor
public abstract class LoginProcess {
	private final Component parent;
	private String title = "Log in";
	private Image icon;
	private LoginDialog dialog;
	private volatile Client session;
	private volatile String failure;

	public LoginProcess(boolean unusedA, boolean unusedB, Component parent) {
		this.parent = parent;
	}

	public void setLoginDialogIcon(Image icon) { this.icon = icon; }
	public void setLoginDialogTitle(String title) { this.title = title; }
	public String getLoginDialogTitle() { return title; }

	// The connected client after a successful login, else null
	public Client getSession() { return session; }

	public void start() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this::start);
			return;
		}
		dialog = createLoginDialog();
		dialog.addActionListener(e -> attempt());
		dialog.setVisible(true);
	}

	private void attempt() {
		final String login = dialog.getLogin(), password = dialog.getPassword();
		dialog.setBusy(true, "Logging in...");
		createLoginMonitor(() -> {
			Client c = null;
			boolean ok = false;
			try {
				c = createSession(login, password);
				session = c;
				initializeSession(c);
				ok = true;
			} catch (Exception ex) {
				session = null;
				showErrorMessage(ex);
				if (c != null) c.shutdown();
				failure = ex.getMessage() != null ? ex.getMessage() : ex.toString();
			}
			final boolean success = ok;
			SwingUtilities.invokeLater(() -> {
				dialog.setBusy(false, success ? null : "Login failed: " + failure);
				if (success) dialog.dispose();
				loginAttemptFinished();
			});
		}).start();
	}

	protected LoginDialog createLoginDialog() {
		LoginDialog d = new LoginDialog(parent, title);
		if (icon != null) d.setIconImage(icon);
		return d;
	}

	protected ProcessMonitor createLoginMonitor(Runnable process) {
		ProcessMonitor monitor = new ProcessMonitor(1000, process);
		monitor.setWaitDialogTitle(title);
		monitor.setWaitDialogText("Logging in, please wait...");
		monitor.setWaitDialogStopButtonText("Cancel");
		return monitor;
	}

	protected void showErrorMessage(Exception ex) {
		Messages.showErrorMessage(ex);
	}

	protected void loginAttemptFinished() { }

	protected abstract Client createSession(String login, String password) throws OmeaException;

	protected abstract void initializeSession(Client session) throws OmeaException;
}
