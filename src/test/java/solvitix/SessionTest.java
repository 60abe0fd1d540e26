/*
 * UI tests for sessions and accounts against one in-process server with two designers and two
 * versioners. They check which module buttons each role gets (plus the admin account, which logs
 * on though not listed), opening a session by hand in the Sessions pane, changing a password,
 * closing a session and logging on again as another user, and the exit confirmation and About
 * window. Sessions opened by the tests stay open in the shared program until stopServer closes
 * them.
 */
package solvitix;

import static org.junit.jupiter.api.Assertions.*;
import static solvitix.TestSupport.*;

import java.awt.Window;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solvitix.main.MainFrame;
import solvitix.util.Language;

import palio.application.util.CommonsLanguage;
import palio.server.Server;

import torn.stdframe.LoginDialog;

class SessionTest
{
	static Server server;

	@BeforeAll
	static void start() throws Exception
	{
		// Each option is login:password:full name:role.
		server = startServer("user=jan:jan1:Jan Kowalski:designer", "user=vera:vera1:Vera Nowak:versioner",
			"user=nina:nina1:Nina Lis:versioner", "user=olek:olek1:Olek Mak:designer");
	}

	@AfterAll
	static void stop()
	{
		stopServer(server);
	}

	/** Opens the Sessions window from the main window's toolbar. */
	static Window sessions(MainFrame frame) throws Exception
	{
		// The same language text captions the toolbar button and titles the window it opens;
		// window polls for that title.
		click(root(frame), Language.getText("sessions.title"));
		return window(Language.getText("sessions.title"));
	}

	/** Fills the login dialog that shows and presses OK. */
	static LoginDialog answerLogon(String login, String password) throws Exception
	{
		// Takes the first showing login dialog, so a refused dialog left open would be picked up
		// by later calls.
		LoginDialog dialog = waitFor(() -> windows(LoginDialog.class).stream().findFirst().orElse(null));
		onEdt(() -> { dialog.setLogin(login); dialog.setPassword(password); return null; });
		// The deferred click lets the test continue whether the logon succeeds or the dialog stays
		// open.
		click(root(dialog), "OK");
		return dialog;
	}

	@Test
	void rolesDecideTheModuleButtons() throws Exception
	{
		Set<Object> designer = buttons(logonFrame(server, "jan", "jan1"));
		assertTrue(designer.contains(Language.getText("objects.module-title")));
		assertTrue(designer.contains(Language.getText("privs.module-title")));
		assertFalse(designer.contains(Language.getText("versions.local.module-title")));

		Set<Object> versioner = buttons(logonFrame(server, "vera", "vera1"));
		assertTrue(versioner.contains(Language.getText("versions.local.module-title")));
		assertFalse(versioner.contains(Language.getText("objects.module-title")));

		// "admin" is not in the server options, yet it logs on and gets the users module but not
		// the privileges one.
		Set<Object> admin = buttons(logonFrame(server, "admin", "admin"));
		assertTrue(admin.contains(Language.getText("users.module-title")));
		assertFalse(admin.contains(Language.getText("privs.module-title")));
	}

	@Test
	void sessionsPaneListsTheServersInstancesLogsOnAndShowsTheAccount() throws Exception
	{
		// Needed in case this test runs first; any main window can open the Sessions pane.
		startProgram();
		Window pane = sessions(windows(MainFrame.class).get(0));
		onEdt(() -> {
			java.util.List<JTextField> fields = findAll(root(pane), JTextField.class, f -> f.isEditable()); // server, port
			fields.get(0).setText("127.0.0.1");
			// The server was started with port=0, so its actual port is read back from it.
			fields.get(1).setText(String.valueOf(server.getPort()));
			return null;
		});
		click(root(pane), Language.getText("sessions.list-instances"));
		JComboBox instances = findAll(root(pane), JComboBox.class, c -> true).get(0);
		// Listing the instances fills the combo with the server's single instance, "demo".
		waitFor(() -> instances.getItemCount() == 1 && "demo".equals(instances.getItemAt(0)));
		// Exactly one label shows the server version, formatted by the language text.
		assertEquals(1, findAll(root(pane), JLabel.class, l -> Language.getText("sessions.server-version", Server.VERSION).equals(l.getText())).size());
		onEdt(() -> { instances.setSelectedIndex(0); return null; });
		click(root(pane), Language.getText("sessions.open"));
		answerLogon("nina", "nina1");
		// The new main window is recognised by login@host:port/instance in its title.
		MainFrame frame = waitFor(() -> windows(MainFrame.class).stream()
			.filter(f -> f.getTitle().contains("nina@127.0.0.1:" + server.getPort() + "/demo")).findFirst().orElse(null));

		click(root(sessions(frame)), Language.getText("sessions.your-account"));
		Window account = window(Language.getText("sessions.your-account.frame-title"));
		assertEquals("nina", text(root(account), Language.getText("sessions.your-account.login")));
		assertEquals("Nina Lis", text(root(account), Language.getText("sessions.your-account.names")));
		click(root(account), "OK");
	}

	@Test
	void changedPasswordIsTheOneThatLogsOn() throws Exception
	{
		MainFrame frame = logonFrame(server, "olek", "olek1");
		click(root(sessions(frame)), Language.getText("sessions.change-password"));
		Window change = window(Language.getText("users.change-password-for-user"));
		type(root(change), CommonsLanguage.getText("password.previous"), "olek1");
		type(root(change), CommonsLanguage.getText("password.new"), "olek2");
		type(root(change), CommonsLanguage.getText("password.repetition"), "olek2");
		click(root(change), "OK");
		waitFor(() -> !change.isShowing());

		// Logging on with the old password must fail: the dialog is still showing once its OK
		// button is enabled again.
		LoginDialog refused = logon(server, "olek", "olek1");
		waitFor(() -> findAll(refused.getRootPane(), AbstractButton.class, b -> "OK".equals(b.getText()) && b.isEnabled()).size() == 1);
		assertTrue(refused.isShowing());
		// Disposed on the event thread so it no longer counts among the showing login dialogs.
		onEdt(() -> { refused.dispose(); return null; });
		assertNotNull(logonFrame(server, "olek", "olek2"));
	}

	@Test
	void closedSessionChecksTheNextLogonAndShowsTheNewUser() throws Exception
	{
		MainFrame frame = logonFrame(server, "jan", "jan1");
		click(root(sessions(frame)), Language.getText("sessions.close-session"));
		// The confirmation names the session in the same login@host:port/instance form as the
		// window title.
		assertEquals(Language.getText("sessions.close-confirm", "jan@127.0.0.1:" + server.getPort() + "/demo"), answer(JOptionPane.YES_OPTION));

		click(root(sessions(frame)), Language.getText("sessions.log-on"));
		// A wrong password leaves the same dialog open, and the next answerLogon reuses it for
		// vera.
		LoginDialog dialog = answerLogon("jan", "wrong");
		waitFor(() -> findAll(dialog.getRootPane(), AbstractButton.class, b -> "OK".equals(b.getText()) && b.isEnabled()).size() == 1);
		assertTrue(dialog.isShowing());

		answerLogon("vera", "vera1");
		MainFrame vera = waitFor(() -> windows(MainFrame.class).stream()
			.filter(f -> f.getTitle().contains("vera@127.0.0.1:" + server.getPort() + "/demo")).findFirst().orElse(null));
		// After logging on as vera, the module buttons follow her versioner role.
		Set<Object> buttons = buttons(vera);
		assertTrue(buttons.contains(Language.getText("versions.local.module-title")));
		assertFalse(buttons.contains(Language.getText("objects.module-title")));
		Window pane = sessions(vera);
		// The Sessions pane shows the logged-on user's full name.
		assertEquals(1, findAll(root(pane), JLabel.class, l -> "Vera Nowak".equals(l.getText())).size());
		click(root(pane), Language.getText("sessions.close-window"));
	}

	@Test
	void exitAsksFirstAndAboutShowsTheVersion() throws Exception
	{
		MainFrame frame = logonFrame(server, "nina", "nina1");
		menu(frame.getJMenuBar().getComponents(), Language.getText("app.exit"));
		// Answering No to the exit question keeps the main window open.
		assertEquals(Language.getText("app.confirm-exit"), answer(JOptionPane.NO_OPTION));
		assertTrue(frame.isShowing());

		menu(frame.getJMenuBar().getComponents(), Language.getText("app.about.title"));
		Window about = window(Language.getText("app.about.title"));
		assertEquals(1, findAll(root(about), JLabel.class, l -> (Language.getText("app.about.version") + " 1.0 (1)").equals(l.getText())).size());
		// This button's caption is padded with spaces, so it must be matched exactly.
		click(root(about), "    OK    ");
	}
}
