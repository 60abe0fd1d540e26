package solvitix.modules;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import solvitix.TestSupport;
import solvitix.util.Language;

import palio.server.Store;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.gui.swing.SwingModels;

/** Drives the designer's windows as a user does: buttons, form fields, tables, message dialogs. */
class Drive
{
	static Container root(Object window)
	{
		return ((RootPaneContainer) window).getRootPane();
	}

	/** Clicks a button of the toolbar: the module opens. */
	static void open(Object frame, String titleKey) throws Exception
	{
		click(root(frame), Language.getText(titleKey));
		TestSupport.idle();
	}

	static AbstractButton button(Container root, String text) throws Exception
	{
		return TestSupport.waitFor(() -> TestSupport.findAll(root, AbstractButton.class,
			b -> text.equals(b.getText()) && b.isShowing()).stream().findFirst().orElse(null));
	}

	/** Clicks later, so a modal dialog the click opens does not hold the test. */
	static void click(Container root, String text) throws Exception
	{
		AbstractButton b = button(root, text);
		TestSupport.waitFor(b::isEnabled);
		SwingUtilities.invokeLater(b::doClick);
	}

	/** The button in the bar titled by the label (e.g. "Add" of one pair editor). */
	static void clickIn(Container root, String label, String text) throws Exception
	{
		JLabel l = TestSupport.waitFor(() -> TestSupport.findAll(root, JLabel.class, x -> label.equals(x.getText()) && x.isShowing())
			.stream().findFirst().orElse(null));
		click(l.getParent(), text);
	}

	/** The list under the bar titled by the label (null: the first list). */
	static JList list(Container root, String label) throws Exception
	{
		if (label == null)
			return TestSupport.waitFor(() -> TestSupport.findAll(root, JList.class, x -> true).stream().findFirst().orElse(null));
		JLabel l = TestSupport.waitFor(() -> TestSupport.findAll(root, JLabel.class, x -> label.equals(x.getText()) && x.isShowing())
			.stream().findFirst().orElse(null));
		return TestSupport.findAll(l.getParent().getParent(), JList.class, x -> true).get(0);
	}

	static Window window(String title) throws Exception
	{
		return TestSupport.waitFor(() -> List.of(Window.getWindows()).stream().filter(w -> w.isShowing()
			&& title.equals(w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null))
			.findFirst().orElse(null));
	}

	static void type(Container root, String label, String text) throws Exception
	{
		JTextComponent field = (JTextComponent) TestSupport.waitFor(() -> TestSupport.findAll(root, JLabel.class,
			l -> label.equals(l.getText()) && l.isShowing()).stream().findFirst().orElse(null)).getLabelFor();
		SwingUtilities.invokeAndWait(() -> field.setText(text));
	}

	static String text(Container root, String label)
	{
		return ((JTextComponent) TestSupport.findAll(root, JLabel.class, l -> label.equals(l.getText()) && l.isShowing())
			.get(0).getLabelFor()).getText();
	}

	/** Answers the message or confirmation dialog that shows: returns its message. */
	static String answer(int option) throws Exception
	{
		JOptionPane pane = TestSupport.waitFor(() -> TestSupport.windows(Dialog.class).stream()
			.flatMap(d -> TestSupport.findAll(((RootPaneContainer) d).getRootPane(), JOptionPane.class, p -> true).stream())
			.findFirst().orElse(null));
		SwingUtilities.invokeAndWait(() -> pane.setValue(option));
		return String.valueOf(pane.getMessage());
	}

	static JTable table(Container root) throws Exception
	{
		return TestSupport.waitFor(() -> TestSupport.findAll(root, JTable.class, t -> t.isShowing()).stream().findFirst().orElse(null));
	}

	static int row(JTable table, Object id)
	{
		SwingModels.ObjectTableModel model = (SwingModels.ObjectTableModel) table.getModel();
		for (int i = 0; i < model.getRowCount(); i++)
			if (id.equals(model.getObject(i)))
				return i;
		return -1;
	}

	/** Selects the object's row as a click does, once the row is there. */
	static void select(JTable table, Object id) throws Exception
	{
		TestSupport.waitFor(() -> row(table, id) >= 0);
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row(table, id), row(table, id)));
	}

	static void select(JList list, Object id) throws Exception
	{
		TestSupport.waitFor(() -> { for (int i = 0; i < list.getModel().getSize(); i++) if (id.equals(list.getModel().getElementAt(i))) return true; return false; });
		SwingUtilities.invokeAndWait(() -> list.setSelectedValue(id, true));
	}

	/** Rows written on the server as a designer would, e.g. data another designer made earlier. */
	static OmeaObjectId create(Store store, String pool, Object... values) throws Exception
	{
		TransactionContext tx = new TransactionContext(store);
		OmeaObject o = tx.newTransitoryObject(Queries.all(store.pool(pool)));
		o.makePermanent();
		for (int i = 0; i < values.length; i += 2)
			if (values[i + 1] instanceof OmeaObjectId)
				o.setReference((String) values[i], (OmeaObjectId) values[i + 1]);
			else
				o.setAttribute((String) values[i], values[i + 1]);
		tx.commit();
		return o.getId();
	}

	/** The server's row of the pool whose attribute has the value, or null. */
	static OmeaObject find(Store store, String pool, String attribute, Object value)
	{
		try
		{
			QueryResult r = store.select(Queries.isEqual(OmeaFunctions.attribute(store.pool(pool), attribute), OmeaFunctions.fixed(value)), 1);
			return r.hasNext() ? r.next() : null;
		}
		catch (OmeaException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
