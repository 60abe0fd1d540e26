/*
 * UI tests for the preferences window and the profile file. The first test toggles settings and
 * shows that Cancel discards them, that OK applies them at once (the look and feel switches), and
 * that saving the profile and running Application.init again reloads them. The second writes a
 * truncated profile, restarts, dismisses the format error and checks that defaults are used. Both
 * tests change the global Preferences instance and the profile under the temporary home, so each
 * restores them in a finally block.
 */
package solvitix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import solvitix.main.MainFrame;
import solvitix.modules.PreferencesEditor;
import solvitix.project.ProfileExchanger;
import solvitix.util.Language;

import torn.prefs.Preferences;

class PreferencesTest
{
	/**
	 * Preference key under /gui/facilities; its check box caption is the language text
	 * "prefs.gui.facilities." plus this key.
	 */
	static final String FAST_ACCESS = "modified-objects-fast-access-enabled";

	@Test
	void preferencesSetInTheWindowReachTheirListenersAndSurviveTheProfile() throws Exception
	{
		PreferencesEditor window = openPreferences();
		// Kept so the test can prove init replaced the instance and can put it back afterwards.
		Preferences old = Preferences.getGlobalInstance();
		try
		{
			// Cancel drops a change
			SwingUtilities.invokeAndWait(() -> {
				box(window, "prefs.gui.facilities." + FAST_ACCESS).doClick();
				// Cancel is found by the look and feel's own caption for option-pane cancel
				// buttons.
				TestSupport.findAll(window.getRootPane(), JButton.class,
					b -> b.getText().equals(UIManager.getString("OptionPane.cancelButtonText"))).get(0).doClick();
			});
			assertFalse(window.isDisplayable());
			// Stored value is still true: with a default of false, only a stored true passes.
			assertTrue(old.node("/gui/facilities").getBoolean(FAST_ACCESS, false));

			// OK applies: the look and feel follows at once
			PreferencesEditor window2 = openPreferences();
			SwingUtilities.invokeAndWait(() -> {
				// The look-and-feel chooser is the combo currently showing "Metal".
				TestSupport.findAll(window2.getRootPane(), JComboBox.class, c -> "Metal".equals(c.getSelectedItem())).get(0).setSelectedItem("Nimbus");
				box(window2, "prefs.gui.facilities." + FAST_ACCESS).doClick();
				box(window2, "prefs.gui.features.marker-enabled").doClick();
				// The root pane's default button is OK.
				window2.getRootPane().getDefaultButton().doClick();
			});
			assertFalse(window2.isDisplayable());
			// OK applies the look and feel at once, before any restart.
			assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
			assertFalse(old.node("/gui/facilities").getBoolean(FAST_ACCESS, true));

			// saved as on exit, loaded as on the next start
			ProfileExchanger.saveProfile();
			Application.init();
			Preferences now = Preferences.getGlobalInstance();
			assertNotSame(old, now);
			assertEquals("Nimbus", now.node("/gui/general").get("look-and-feel"));
			assertFalse(now.node("/gui/facilities").getBoolean(FAST_ACCESS, true));
			assertFalse(now.node("/gui/editor/features").getBoolean("marker-enabled", true));
			// Untouched keys keep their values across the save and reload.
			assertTrue(now.node("/gui/editor/features").getBoolean("auto-text-enabled", false));
		}
		finally
		{
			// Runs even when an assertion fails, so later tests start from the original settings.
			restore(old);
		}
	}

	@Test
	void aMalformedProfileIsReportedAndTheDefaultsAreUsed() throws Exception
	{
		TestSupport.startProgram();
		Preferences old = Preferences.getGlobalInstance();
		// The profile folder may not exist yet in the temporary home.
		profile().getParentFile().mkdirs();
		// The XML is cut off after the first value, so the file cannot be parsed.
		Files.writeString(profile().toPath(), "<preferences><node name=\"gui\"><node name=\"general\"><value key=\"look-and-feel\">Nimbus</value></node>");
		// Init runs on its own thread because it stops at a modal error message that the test must
		// find and dismiss.
		Thread start = new Thread(Application::init);
		start.start();
		try
		{
			JOptionPane message = TestSupport.waitFor(() -> TestSupport.windows(JDialog.class).stream()
				.flatMap(d -> TestSupport.findAll(d.getRootPane(), JOptionPane.class, p -> true).stream())
				.filter(p -> String.valueOf(p.getMessage()).startsWith("Wrong file format")).findFirst().orElse(null));
			// The message offers a single button; clicking it lets init go on.
			SwingUtilities.invokeAndWait(() -> TestSupport.findAll(message, JButton.class, b -> true).get(0).doClick());
			// Bounded wait, then the thread must have finished.
			start.join(20000);
			assertFalse(start.isAlive());
			Preferences now = Preferences.getGlobalInstance();
			assertNotSame(old, now);
			// Nimbus from the broken file is not applied; both the stored value and the active
			// look and feel fall back to Metal.
			assertEquals("Metal", now.node("/gui/general").get("look-and-feel"));
			assertEquals("Metal", UIManager.getLookAndFeel().getName());
		}
		finally
		{
			restore(old);
		}
	}

	static PreferencesEditor openPreferences() throws Exception
	{
		TestSupport.startProgram();
		MainFrame frame = TestSupport.waitFor(() -> TestSupport.windows(MainFrame.class).stream().findFirst().orElse(null));
		// The toolbar button is matched by its action's name, the preferences module title.
		AbstractButton button = TestSupport.findAll(frame.getRootPane(), AbstractButton.class, b -> b.getAction() != null
			&& Language.getText("prefs.module-title").equals(b.getAction().getValue(Action.NAME))).get(0);
		SwingUtilities.invokeAndWait(button::doClick);
		// The editor opens after the click, so this polls until it is showing.
		return TestSupport.waitFor(() -> TestSupport.windows(PreferencesEditor.class).stream().findFirst().orElse(null));
	}

	static JCheckBox box(PreferencesEditor window, String key)
	{
		return TestSupport.findAll(window.getRootPane(), JCheckBox.class, b -> b.getText().equals(Language.getText(key))).get(0);
	}

	static File profile()
	{
		// Resolved against user.home, which startProgram points to a temporary folder.
		return new File(System.getProperty("user.home"), ".solviTix/profile.xml");
	}

	/** Puts back the program's preferences and their look and feel for the other tests. */
	static void restore(Preferences old) throws Exception
	{
		// Puts the old instance back before the reset, so the reset writes into the preferences
		// the program uses.
		Preferences.setGlobalInstance(old);
		SwingUtilities.invokeAndWait(() -> {
			// These are the three values the tests change, reset to the values the tests expect at
			// the start.
			old.node("/gui/general").put("look-and-feel", "Metal");
			old.node("/gui/facilities").put(FAST_ACCESS, Boolean.TRUE);
			old.node("/gui/editor/features").put("marker-enabled", Boolean.TRUE);
		});
		// Deleting the file lets the next init start without a saved profile.
		profile().delete();
	}
}
