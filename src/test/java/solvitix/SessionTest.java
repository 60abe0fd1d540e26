package solvitix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.Action;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solvitix.main.MainFrame;
import solvitix.util.Language;

import palio.server.Server;

import torn.stdframe.LoginDialog;

class SessionTest
{
	static Server server;

	@BeforeAll
	static void start() throws Exception
	{
		server = TestSupport.startServer("jan:jan1:Jan Kowalski:designer", "vera:vera1:Vera Nowak:versioner",
			"nina:nina1:Nina Lis:versioner");
	}

	@AfterAll
	static void stop()
	{
		server.stop();
	}

	static Set<Object> buttonNames(MainFrame frame)
	{
		return TestSupport.findAll(frame.getRootPane(), AbstractButton.class, b -> b.getAction() != null).stream()
			.map(b -> b.getAction().getValue(Action.NAME)).collect(Collectors.toSet());
	}

	@Test
	void rolesDecideTheModuleButtons() throws Exception
	{
		Set<Object> designer = buttonNames(TestSupport.logonFrame(server, "jan", "jan1"));
		assertTrue(designer.contains(Language.getText("objects.module-title")));
		assertTrue(designer.contains(Language.getText("privs.module-title")));
		assertFalse(designer.contains(Language.getText("versions.local.module-title")));

		Set<Object> versioner = buttonNames(TestSupport.logonFrame(server, "vera", "vera1"));
		assertTrue(versioner.contains(Language.getText("versions.local.module-title")));
		assertFalse(versioner.contains(Language.getText("objects.module-title")));

		Set<Object> admin = buttonNames(TestSupport.logonFrame(server, "admin", "admin"));
		assertTrue(admin.contains(Language.getText("users.module-title")));
		assertFalse(admin.contains(Language.getText("privs.module-title")));
	}

	@Test
	void serverNotificationsReachTheLog() throws Exception
	{
		List<LogRecord> records = new CopyOnWriteArrayList<LogRecord>();
		Handler handler = TestSupport.recordLog(records);
		try
		{
			TestSupport.logonFrame(server, "nina", "nina1"); // a user with no frame yet: logonFrame waits for this one
			server.instance("demo").broadcast("palio.portal-files", new IllegalStateException("broken file"), null);
			server.instance("demo").broadcast("palio.executor", new Object[]{ 7L, "output" }, null);
			TestSupport.waitFor(() -> records.stream().anyMatch(r -> r.getLevel() == Level.SEVERE
				&& Language.getText("portal-files.execute-failed").equals(r.getMessage())));
			TestSupport.waitFor(() -> records.stream().anyMatch(r -> r.getLoggerName().equals("solvitix.services.executor")));
		}
		finally
		{
			Logger.getLogger("solvitix").removeHandler(handler);
		}
	}

	@Test
	void wrongPasswordKeepsTheLoginDialog() throws Exception
	{
		int frames = TestSupport.windows(MainFrame.class).size();
		LoginDialog dialog = TestSupport.logon(server, "jan", "wrong");
		TestSupport.waitFor(() -> TestSupport.findAll(dialog.getRootPane(), AbstractButton.class,
			b -> "OK".equals(b.getText()) && b.isEnabled()).size() == 1);
		assertTrue(dialog.isShowing());
		assertEquals(frames, TestSupport.windows(MainFrame.class).size());
		dialog.dispose();
	}
}
