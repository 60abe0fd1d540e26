package solvitix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import solvitix.main.MainFrame;

import palio.server.Server;

import torn.stdframe.LoginDialog;

/**
 * Starts the designer once per test JVM, as Main does, with its home in a temporary folder.
 */
public class TestSupport
{
	private static boolean started = false;

	public static synchronized void startProgram() throws Exception
	{
		if (started)
			return;
		started = true;
		System.setProperty("user.home", Files.createTempDirectory("designer-home").toString());
		Main.main(new String[0]);
		idle();
	}

	/** A server stand-in on a free port with instance "demo" and the given users (login:password:First Last:roles). */
	public static Server startServer(String... users) throws Exception
	{
		String[] args = new String[users.length + 2];
		args[0] = "port=0";
		args[1] = "instances=demo";
		for (int i = 0; i < users.length; i++)
			args[i + 2] = "user=" + users[i];
		Server server = new Server(args);
		server.start();
		return server;
	}

	/** Opens a session as the Sessions window does and answers its login dialog. */
	public static LoginDialog logon(Server server, String login, String password) throws Exception
	{
		startProgram();
		String name = ":" + server.getPort() + "/demo";
		SwingUtilities.invokeAndWait(() -> Application.openSession("127.0.0.1", server.getPort(), "demo"));
		LoginDialog dialog = waitFor(() -> windows(LoginDialog.class).stream()
			.filter(d -> d.getTitle().endsWith(name)).findFirst().orElse(null));
		SwingUtilities.invokeAndWait(() -> {
			dialog.setLogin(login);
			dialog.setPassword(password);
			findAll(dialog.getRootPane(), AbstractButton.class, b -> "OK".equals(b.getText())).get(0).doClick();
		});
		return dialog;
	}

	/** Logs on and returns the session's main window. */
	public static MainFrame logonFrame(Server server, String login, String password) throws Exception
	{
		List<MainFrame> before = windows(MainFrame.class);
		logon(server, login, password);
		String name = login + "@127.0.0.1:" + server.getPort() + "/demo";
		return waitFor(() -> windows(MainFrame.class).stream()
			.filter(f -> f.getTitle().contains(name) && !before.contains(f)).findFirst().orElse(null));
	}

	/** Adds the records of the "solvitix" loggers to the list until the returned handler is removed from them. */
	public static Handler recordLog(List<LogRecord> records)
	{
		Handler handler = new Handler()
		{
			public void publish(LogRecord record) { records.add(record); }
			public void flush() { }
			public void close() { }
		};
		Logger.getLogger("solvitix").addHandler(handler);
		return handler;
	}

	public static void idle() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {});
	}

	public static <T> T waitFor(Supplier<T> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			idle();
			T value = condition.get();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(50);
		}
		throw new AssertionError("condition not reached");
	}

	public static <T extends Component> List<T> findAll(Container root, Class<T> type, Predicate<T> test)
	{
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c) && test.test(type.cast(c)))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(findAll((Container) c, type, test));
		}
		return found;
	}

	public static <T extends Window> List<T> windows(Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				found.add(type.cast(w));
		return found;
	}
}
