/*
 * Starting the program without a session shows a main window whose toolbar still offers the
 * Sessions action and the preferences module. The window is found by polling, because startup
 * opens it asynchronously.
 */
package solvitix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;

import org.junit.jupiter.api.Test;

import solvitix.main.MainFrame;
import solvitix.modules.start.SessionsPane;
import solvitix.util.Language;

class StartTest
{
	@Test
	void startReachesEmptyMainWindowWithBothToolbarActions() throws Exception
	{
		TestSupport.startProgram();
		MainFrame frame = TestSupport.waitFor(() -> TestSupport.windows(MainFrame.class).stream().findFirst().orElse(null));
		assertTrue(frame.getTitle().startsWith("jPalio Designer"), frame.getTitle());
		List<AbstractButton> buttons = TestSupport.findAll(frame.getRootPane(), AbstractButton.class, b -> b.getAction() != null);
		// The Sessions button is matched by its action's class, the preferences button by its
		// action name.
		assertTrue(buttons.stream().anyMatch(b -> b.getAction() instanceof SessionsPane.SessionAction));
		assertTrue(buttons.stream().anyMatch(b -> Language.getText("prefs.module-title").equals(b.getAction().getValue(Action.NAME))));
	}
}
