// Stand-in for the maker's library class, written from its callers here.
package palio.application.editors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import palio.application.util.CommonsLanguage;
import palio.application.util.DataTransfer;
import palio.application.util.Messages;

import torn.gui.form.FieldValidationException;
import torn.gui.form.Form;
import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.framework.transaction.TransactionNotice;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.selectors.Selector;

// Editors of one object at a time, driven by a selector
public class Editors {
	// A titled form over an editable context: startEditing loads the object into the form,
	// Save validates, writes the fields and commits, Cancel drops the changes and reloads
	public static class Module {
		private final EditableContext ctx;
		private final Form form;
		private final JPanel pane = new JPanel(new BorderLayout(4, 4));
		private final JButton save = new JButton(CommonsLanguage.getText("generics.save")), cancel = new JButton(CommonsLanguage.getText("generics.cancel"));
		private OmeaObjectId id;
		private final Map<Object, Object> loaded = new HashMap<>(); // the field values as loaded

		Module(String title, EditableContext ctx, Form form, JComponent extra) {
			this.ctx = ctx;
			this.form = form;
			JPanel buttons = new JPanel();
			buttons.add(save);
			buttons.add(cancel);
			JPanel top = new JPanel(new BorderLayout());
			top.add(form.getPane(), BorderLayout.CENTER);
			top.add(buttons, BorderLayout.SOUTH);
			pane.add(top, BorderLayout.NORTH);
			if (extra != null) pane.add(extra, BorderLayout.CENTER);
			pane.setBorder(BorderFactory.createTitledBorder(title));
			save.addActionListener(e -> save());
			cancel.addActionListener(e -> cancel());
			stopEditing();
			// a commit (also another designer's) of the edited object reloads it, unless the form holds unsaved changes
			if (ctx instanceof TransactionContext) ((TransactionContext) ctx).getContext().addContextListener(new ContextListener() {
				public void transactionCommited(TransactionNotice n) {
					SwingUtilities.invokeLater(() -> {
						if (id != null && n.getChangedObjects().contains(id) && DataTransfer.changedFields(form, loaded).getFields().isEmpty()) load();
					});
				}
				public void contextClosed() { }
				public void contextOpened() { }
			});
		}

		public JComponent getPane() { return pane; }
		public Form getForm() { return form; }

		public void startEditing(Object item) {
			if (!(item instanceof OmeaObjectId)) { stopEditing(); return; }
			id = (OmeaObjectId) item;
			load();
		}

		public void stopEditing() {
			id = null;
			form.clear();
			setEnabled(false);
		}

		private void setEnabled(boolean b) {
			form.setEnabled(b);
			save.setEnabled(b);
			cancel.setEnabled(b);
		}

		private void load() {
			try {
				form.clear();
				// the current row, not an edited copy the shared context may still hold
				DataTransfer.importDataFromObject(form, ctx instanceof TransactionContext ? ((TransactionContext) ctx).getContext().get(id) : ctx.getEditable(id));
				loaded.clear();
				for (Object f : form.getFields()) loaded.put(f, form.getField(f));
				setEnabled(true);
			} catch (OmeaException ex) {
				setEnabled(false);
				Messages.showErrorMessage(pane, ex);
			}
		}

		public boolean save() {
			if (id == null) return false;
			try {
				form.validateFields();
			} catch (FieldValidationException ex) {
				Messages.showErrorMessage(ex.getMessage());
				return false;
			}
			try {
				DataTransfer.exportDataToObject(ctx.getEditable(id), DataTransfer.changedFields(form, loaded));
				ctx.commitChanges();
			} catch (OmeaException ex) {
				ctx.cancelChanges();
				Messages.showErrorMessage(pane, ex);
				return false;
			}
			load();
			return true;
		}

		public void cancel() {
			ctx.cancelChanges();
			if (id != null) load();
		}
	}

	public static Module createFormEditorModule(String title, EditableContext ctx, Form form) {
		return new Module(title, ctx, form, null);
	}

	public static Module createFormEditorModule(String title, EditableContext ctx, Form form, JComponent extra) {
		return new Module(title, ctx, form, extra);
	}

	// An editor showing the module; it follows the selector
	public static Editor createDefaultEntityEditor(EditableContext ctx, Selector selector, final Module module) {
		Editor editor = new EntityEditor(module);
		connectSelectorToEditor(editor, selector);
		return editor;
	}

	private static class EntityEditor implements Editor {
		final Module module;
		final List<Selector> selectors = new ArrayList<>();

		EntityEditor(Module module) { this.module = module; }

		public Component getPane() { return module.getPane(); }
		public void startEditing(Object item) { module.startEditing(item); }
		public void stopEditing() { module.stopEditing(); }
		public void cancelEditing() { module.cancel(); }
	}

	// The selected item is edited; no selection stops editing. An entity editor is connected to a selector once.
	public static void connectSelectorToEditor(final Editor editor, Selector selector) {
		if (editor instanceof EntityEditor) {
			List<Selector> done = ((EntityEditor) editor).selectors;
			if (done.contains(selector)) return;
			done.add(selector);
		}
		selector.addObjectSelectionListener((previous, next) -> {
			if (next != null) editor.startEditing(next);
			else editor.stopEditing();
		});
		if (selector.getSelectedItem() != null) editor.startEditing(selector.getSelectedItem());
	}
}
