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

import javax.swing.SwingUtilities;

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
