/*
 * Gives a text component undo and redo actions backed by one undo manager per document. Managers
 * sit in a static map, so every component showing the same document shares one. A manager is
 * created lazily: the handler waits for the first undoable edit, creates the manager, passes it
 * that edit, and from then on the manager listens to the document itself. The handler follows
 * document swaps on its component, keeps the actions' enabled state in step with the manager, and
 * moves the caret to the edit offset after an undo or redo. A global preference sets the history
 * limit for all managers, and clear drops a document's manager and tells live handlers to start
 * over.
 */
package solvitix.editor.features;

import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.util.Language;

import torn.dynamic.MethodInvocation;
import torn.editor.context.EditContextAdapter;
import torn.editor.undo.UndoRedoManager;
import torn.gui.GenericAction;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposable;
import torn.util.Disposables;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.WeakCollection;

public class UndoRedoFeature implements Disposable {
	// PRIVATE INSTANCE SCOPE =================================================================================================
	/* *************************************************************************************************************************/

	private final JTextComponent textComponent;
	private final Preferences preferencesNode;

	/**
	 * Manager of the current document; null before that document's first undoable edit and after
	 * clear.
	 */
	private UndoRedoManager undoRedoManager;
	/**
	 * True only during undo or redo, so document events from ordinary typing never move the caret.
	 */
	private boolean isMutating = false;
	/**
	 * -1 means no caret move is pending.
	 */
	private int caretUpdateOffset = -1;
	/**
	 * Static limit applied when each manager is created and pushed to existing managers when the
	 * preference changes.
	 */
	private static int undoRedoLimit;

	// PUBLIC INSTANCE SCOPE ==================================================================================================
	/* *************************************************************************************************************************/

	public final Action undoAction = new GenericAction(Language.getText("editor.undo"), 
			new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK)),
			new Property(Action.SMALL_ICON, ResourceManager.getIcon("actions/undo.gif")),
			new Property("MenuItemIcon", ResourceManager.getIcon("actions/undo.gif")),
			new MethodInvocation(this, "undo")
	);
	
	/**
	 * Ctrl+Shift+Z; like undoAction, it invokes this object's method by name.
	 */
	public final Action redoAction = new GenericAction(Language.getText("editor.redo"), 
			new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)),
			new Property(Action.SMALL_ICON, ResourceManager.getIcon("actions/redo.gif")),
			new Property("MenuItemIcon", ResourceManager.getIcon("actions/redo.gif")),
			new MethodInvocation(this, "redo")
	);
	
	// STATIC SCOPE ===========================================================================================================
	/* *************************************************************************************************************************/
	
	private static final HashMap undoRedoManagers = new HashMap(17);
	
	// STATIC INITIALIZER =====================================================================================================
	/* *************************************************************************************************************************/
	
	static {
		Preferences preferencesNode = Preferences.getGlobalInstance().node("/gui/editor/misc");

		PreferenceChangeListener undoRedoLimitUpdater = new PreferenceChangeListener() {
			public void preferenceChange(PreferenceChangeEvent e) {
				// Defaults to 20 when the preference is unset.
				undoRedoLimit = preferencesNode.getInt("undo-redo-limit", 20);

				for (Iterator i=undoRedoManagers.values().iterator(); i.hasNext(); ) {
					UndoRedoManager undoRedoManager = (UndoRedoManager)i.next();

					undoRedoManager.setMaxUndoItems(undoRedoLimit);
				}
			}
		};

		// Loads the limit once before any manager can be created.
		undoRedoLimitUpdater.preferenceChange(null);

		preferencesNode.addPreferenceChangeListener("undo-redo-limit", undoRedoLimitUpdater);
	}
	
	// PRIVATE STATIC SCOPE ===================================================================================================
	/* *************************************************************************************************************************/
	
	private static WeakCollection documentChangeHandlers = new WeakCollection(new ArrayList()); 

	// CONSTRUCTORS ===========================================================================================================
	/* *************************************************************************************************************************/
	
	public UndoRedoFeature(JTextComponent textComponent, Preferences preferencesNode, Disposables disposables) {
		this.textComponent = textComponent;
		this.preferencesNode = preferencesNode;
		
		// Field initializers run before this body, so the handler and the state listener already
		// exist here.
		documentChangeHandler.install();
		
		if (disposables != null) disposables.add(this);
	}

	// PRIVATE INSTANCE SCOPE =================================================================================================
	/* *************************************************************************************************************************/
	
	private final DocumentChangeHandler documentChangeHandler = new DocumentChangeHandler();
	
	/**
	 * Each feature instance owns one handler, which tracks one document at a time.
	 */
	final class DocumentChangeHandler extends EditContextAdapter implements PropertyChangeListener, DocumentListener, UndoableEditListener {
		Document document = null;
	
		/**
		 * On a document swap it detaches from the old document and manager. If the new document
		 * already has a manager, created through another component, it subscribes to that
		 * manager's changes; otherwise it waits for the first undoable edit. It then refreshes the
		 * actions.
		 */
		public void propertyChange(PropertyChangeEvent e) {
			if (document != null) {
				document.removeDocumentListener(this);
				document.removeUndoableEditListener(this);
			}

			if (undoRedoManager != null) {
				undoRedoManager.removeChangeListener(undoRedoStateChangeHandler);
				undoRedoManager = null;
			}

			document = textComponent.getDocument();
			
			if (document != null) {
				document.addDocumentListener(this);

				undoRedoManager = (UndoRedoManager)undoRedoManagers.get(document);

				if (undoRedoManager == null)
					document.addUndoableEditListener(this);
				else
					undoRedoManager.addChangeListener(undoRedoStateChangeHandler);
			}
			
			undoRedoStateChangeHandler.stateChanged(null);
		}
		
		public void insertUpdate(DocumentEvent e) {
			// Insertions and removals both feed the caret update; only those made during undo or
			// redo have any effect.
			updateCaretAfterUndoRedo(e);
		}
		
		public void removeUpdate(DocumentEvent e) {
			updateCaretAfterUndoRedo(e);
		}

		public void changedUpdate(DocumentEvent e) {
			// ignore
		}
		
		/**
		 * Only the handler that creates the manager passes it this first edit; a handler that
		 * finds a manager already there just subscribes, so the edit is recorded once. Either way
		 * the handler stops listening, because the manager now receives later edits directly.
		 */
		public void undoableEditHappened(UndoableEditEvent e) {
			undoRedoManager = (UndoRedoManager)undoRedoManagers.get(document);

			if (undoRedoManager == null) {
				undoRedoManager = createUndoRedoManager(document);
				undoRedoManager.undoableEditHappened(e);
			}
			
			undoRedoManager.addChangeListener(undoRedoStateChangeHandler);
			document.removeUndoableEditListener(this);
			
			undoRedoStateChangeHandler.stateChanged(null);
		}
		
		void install() {
			// A null event attaches to whatever document the component holds now.
			propertyChange(null);
			
			textComponent.addPropertyChangeListener("document", this);

			// Registered so that clear can reach every live handler.
			documentChangeHandlers.add(this);
		}
		
		void uninstall() {
			if (document != null) {
				document.removeUndoableEditListener(this);
				document.removeDocumentListener(this);
				document = null;
			}
			
			if (undoRedoManager != null) {
				undoRedoManager.removeChangeListener(undoRedoStateChangeHandler);
				undoRedoManager = null;
			}
			
			textComponent.removePropertyChangeListener("document", this);
			
			documentChangeHandlers.remove(this);
		}
		
		/**
		 * Only a handler whose manager was cleared resets. It listens for edits again, so a new
		 * manager is created on the next undoable edit.
		 */
		void clearNotify(UndoRedoManager clearedUndoRedoManager) {
			if (undoRedoManager == clearedUndoRedoManager) {
				undoRedoManager.removeChangeListener(undoRedoStateChangeHandler);
				undoRedoManager = null;
				
				document.addUndoableEditListener(this);
				
				undoRedoStateChangeHandler.stateChanged(null);
			}
		}
	}
	
	public void undo() {
		isMutating = true;
		// Needs a manager; the undo action stays disabled while there is none.
		undoRedoManager.undo();
		isMutating = false;
	}
	
	public void redo() {
		isMutating = true;
		undoRedoManager.redo();
		isMutating = false;
	}
	
	/**
	 * Each event during undo or redo stores its offset and schedules a caret move; the first
	 * runnable applies it and resets the offset to -1, so later ones do nothing. The offset is
	 * clamped to the current length: a stored 120 in a document now 100 long puts the caret at
	 * 100.
	 */
	private void updateCaretAfterUndoRedo(DocumentEvent e) {
		if (isMutating) {
			caretUpdateOffset = e.getOffset();
			
			SwingUtilities.invokeLater(new Runnable() { 
				public void run() {
					if (caretUpdateOffset != -1) {
						caretUpdateOffset = Math.min(caretUpdateOffset, textComponent.getDocument().getLength());
						
						if (caretUpdateOffset != -1) {
							textComponent.setCaretPosition(caretUpdateOffset);
							caretUpdateOffset = -1;
						}
					}
				}
			});
		}
	}
	
	private final ChangeListener undoRedoStateChangeHandler = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			// A null manager disables both actions.
			undoAction.setEnabled(undoRedoManager != null && undoRedoManager.canUndo());
			redoAction.setEnabled(undoRedoManager != null && undoRedoManager.canRedo());
		}
	};
	
	// PRIVATE STATIC SCOPE ===================================================================================================
	/* *************************************************************************************************************************/
	
	private static UndoRedoManager createUndoRedoManager(Document document) {
		// A new manager takes the current limit, then listens to the document itself and is stored
		// under it for sharing.
		UndoRedoManager undoRedoManager = new UndoRedoManager();
		
		undoRedoManager.setMaxUndoItems(undoRedoLimit);

		document.addUndoableEditListener(undoRedoManager);
		
		undoRedoManagers.put(document, undoRedoManager);
		
		return undoRedoManager;
	}
	
	// INTERFACE: torn.util.Disposable ========================================================================================
	/* *************************************************************************************************************************/
	
	public void dispose() {
		// Detaches from the document, the manager and the handler registry.
		documentChangeHandler.uninstall();
	}

	// PUBLIC STATIC SCOPE ====================================================================================================
	/* *************************************************************************************************************************/
	
	public static void clear(Document document) {
		// Removing the map entry first means handlers told below cannot find this manager again.
		UndoRedoManager removedUndoRedoManager = (UndoRedoManager)undoRedoManagers.remove(document);
		
		if (removedUndoRedoManager != null) {
			// Stops the old manager from recording further edits before the handlers are reset and
			// its history is cleared.
			document.removeUndoableEditListener(removedUndoRedoManager);
			
			for (Iterator i = documentChangeHandlers.iterator(); i.hasNext(); )
				((DocumentChangeHandler)i.next()).clearNotify(removedUndoRedoManager);
			
			removedUndoRedoManager.clear();
		}
	}
}
