// Stand-in for the maker's library class, written from its callers here.
package palio.application.util;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import torn.omea.gui.models.ObjectTransferModel;

// Modal message dialogs, callable from any thread (shown on the EDT)
public class Messages {
	private static <T> T onEDT(Callable<T> c) {
		try {
			if (SwingUtilities.isEventDispatchThread()) return c.call();
			Object[] r = new Object[1];
			SwingUtilities.invokeAndWait(() -> {
				try { r[0] = c.call(); } catch (Exception e) { throw new RuntimeException(e); }
			});
			return (T) r[0];
		} catch (InterruptedException | InvocationTargetException e) {
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void show(Component parent, Object message, String title, int type) {
		onEDT(() -> { JOptionPane.showMessageDialog(parent, message, title, type); return null; });
	}

	static String describe(Throwable t) {
		while (t.getCause() != null && t.getMessage() != null && t.getMessage().equals(String.valueOf(t.getCause()))) t = t.getCause();
		return t.getMessage() != null ? t.getMessage() : t.getClass().getName();
	}

	public static void showErrorMessage(Throwable t) {
		showErrorMessage(null, t);
	}

	public static void showErrorMessage(String message) {
		show(null, message, CommonsLanguage.getText("generics.error"), JOptionPane.ERROR_MESSAGE);
	}

	// parentOrMessage: a Component to anchor the dialog, or a message text put before the error
	public static void showErrorMessage(Object parentOrMessage, Throwable t) {
		Component parent = parentOrMessage instanceof Component ? (Component) parentOrMessage : null;
		String text = parentOrMessage instanceof String ? parentOrMessage + "\n" + describe(t) : describe(t);
		show(parent, text, CommonsLanguage.getText("generics.error"), JOptionPane.ERROR_MESSAGE);
	}

	public static void showInfoMessage(Component parent, String message) {
		show(parent, message, "Information", JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showWarningMessage(Component parent, String message) {
		show(parent, message, "Warning", JOptionPane.WARNING_MESSAGE);
	}

	public static boolean confirm(Component parent, String message) {
		Integer r = onEDT(() -> JOptionPane.showConfirmDialog(parent, message, CommonsLanguage.getText("generics.confirm"), JOptionPane.YES_NO_OPTION));
		return r != null && r == JOptionPane.YES_OPTION;
	}

	public static Runnable runnable_showErrorMessage(String messageOrKey, Throwable t) {
		return () -> showErrorMessage(CommonsLanguage.getText(messageOrKey), t);
	}

	// Reports every loading error of the model, anchored at the component
	public static void showTransferErrors(Component parent, ObjectTransferModel model) {
		model.addTransferListener(e -> {
			Throwable t = model.getTransferError();
			if (t == null) return;
			synchronized (reported) { if (!reported.add(t)) return; } // one dialog per error, however many views share the model
			showErrorMessage(parent, t);
		});
	}

	private static final Set<Throwable> reported = Collections.newSetFromMap(new WeakHashMap<>());
}
