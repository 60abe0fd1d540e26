// Stand-in for the maker's library class, written from its callers here.
package palio.application.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

import palio.application.session.OmeaEnvironment;

import torn.dynamic.Factory;
import torn.gui.form.FieldValidationException;
import torn.gui.form.Form;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.gui.models.ObjectSetModel;
import torn.omea.gui.selectors.Selector;
import torn.util.Function;
import torn.util.ResourceManager;

// Standard actions over a selector: create and edit through a form dialog, delete, refresh
public class ActionBuilder {
	private static Action action(String name, String icon, Consumer<ActionEvent> body) {
		Action a = new AbstractAction(name, ResourceManager.getIcon(icon)) {
			public void actionPerformed(ActionEvent e) { body.accept(e); }
		};
		a.putValue(Action.SHORT_DESCRIPTION, name);
		return a;
	}

	public static Action defaultRefreshAction(ObjectSetModel set) {
		return action(CommonsLanguage.getText("generics.refresh"), "cool/refresh.gif", e -> set.refresh());
	}

	public static Action action_create_form(Selector selector, String poolId, OmeaEnvironment env, Factory formFactory, ActionLocale locale) {
		return action(locale.creation(), "cool/plus.gif", e -> {
			Form form = (Form) formFactory.createObject();
			OmeaPool pool = env.pool(poolId);
			// a reference field the form has (e.g. an invisible "parent") takes the selected object of its pool
			Object sel = selector.getSelectedItem();
			if (sel instanceof OmeaObjectId)
				for (Object f : form.getFields()) {
					String name = String.valueOf(f);
					if (pool.isReference(name) && form.getField(f) == null && pool.getReferencePool(name) == ((OmeaObjectId) sel).getPool())
						form.setField(f, sel);
				}
			formDialog(selector.getPane(), locale.creation(), form, () -> {
				TransactionContext tx = new TransactionContext(env.context());
				try {
					OmeaObject o = tx.newTransitoryObject(Queries.all(pool));
					o.makePermanent();
					DataTransfer.exportDataToObject(o, form);
					tx.commit();
				} catch (OmeaException ex) {
					tx.rollback();
					throw ex;
				}
			});
		});
	}

	public static Action action_edit_form(Selector selector, String poolId, OmeaEnvironment env, Factory formFactory, ActionLocale locale) {
		Action a = action(locale.edition(), "small/document.gif", e -> {
			Object sel = selector.getSelectedItem();
			if (!(sel instanceof OmeaObjectId)) return;
			OmeaObjectId id = (OmeaObjectId) sel;
			Form form = (Form) formFactory.createObject();
			java.util.Map<Object, Object> loaded = new java.util.HashMap<>();
			try {
				DataTransfer.importDataFromObject(form, env.context().get(id));
				for (Object f : form.getFields()) loaded.put(f, form.getField(f));
			} catch (OmeaException ex) {
				Messages.showErrorMessage(selector.getPane(), ex);
				return;
			}
			formDialog(selector.getPane(), locale.edition(), form, () -> {
				TransactionContext tx = new TransactionContext(env.context());
				try {
					DataTransfer.exportDataToObject(tx.getEditable(id), DataTransfer.changedFields(form, loaded));
					tx.commit();
				} catch (OmeaException ex) {
					tx.rollback();
					throw ex;
				}
			});
		});
		enableWhenItemSelected(selector, a);
		return a;
	}

	public static Action action_delete_selected(Selector selector, OmeaEnvironment env, ActionLocale locale) {
		return delete(selector, new Function(1) {
			public Object invoke(Object arg) {
				TransactionContext tx = new TransactionContext(env.context());
				try {
					for (Object id : arg instanceof Collection ? (Collection) arg : java.util.List.of(arg))
						tx.getEditable((OmeaObjectId) id).makeTransitory();
					tx.commit();
				} catch (OmeaException ex) {
					tx.rollback();
					Messages.showErrorMessage(selector.getPane(), ex);
				}
				return null;
			}
		}, locale, id -> {
			try {
				OmeaObject o = env.context().get((OmeaObjectId) id);
				for (String n : new String[] { "name", "code", "login" })
					if (o.getId().getPool().isAttribute(n) && o.getAttribute(n) != null) return String.valueOf(o.getAttribute(n));
			} catch (OmeaException ex) { }
			return String.valueOf(id);
		});
	}

	// Confirms, then gives fn the selected id, or the collection of ids when several are selected
	public static Action action_delete(Selector selector, Function fn, ActionLocale locale) {
		return delete(selector, fn, locale, String::valueOf);
	}

	private static Action delete(Selector selector, Function fn, ActionLocale locale, java.util.function.Function<Object, String> namer) {
		Action a = action(locale.deletion(), "basic/cancel.gif", e -> {
			Collection ids = selectedItems(selector);
			if (ids.isEmpty()) return;
			Object one = ids.iterator().next();
			String question = ids.size() == 1 ? locale.confirmItemDeletion(namer.apply(one)) : locale.confirmItemsDeletion();
			if (!Messages.confirm(selector.getPane(), question)) return;
			fn.invoke(ids.size() == 1 ? one : ids);
		});
		enableWhenItemSelected(selector, a);
		return a;
	}

	public static void enableWhenItemSelected(Selector selector, Action action) {
		action.setEnabled(selector.getSelectedItem() != null);
		selector.addObjectSelectionListener((previous, next) -> action.setEnabled(next != null));
	}

	private static Collection selectedItems(Selector selector) {
		java.util.List items = new java.util.ArrayList();
		for (Object o : selector.getSelectedItems()) if (o instanceof OmeaObjectId) items.add(o);
		return items;
	}

	interface Commit { void run() throws OmeaException; }

	// A modal OK/Cancel dialog over the form; OK validates and commits, and stays open on a failure
	private static void formDialog(Component parent, String title, Form form, Commit commit) {
		JOptionPane pane = new JOptionPane(form.getPane(), JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		javax.swing.JDialog d = pane.createDialog(parent, title);
		d.setResizable(true);
		while (true) {
			d.setVisible(true);
			if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue())) break;
			try {
				form.validateFields();
				commit.run();
				break;
			} catch (FieldValidationException ex) {
				Messages.showErrorMessage(ex.getMessage());
			} catch (OmeaException ex) {
				Messages.showErrorMessage(parent, ex);
			}
			pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
		}
		d.dispose();
	}
}
