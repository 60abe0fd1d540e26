/*
 * Builds four case-changing actions (upper, lower, capitalize, invert) that run a text transform
 * on the selected text and then select the range the transform returns. One caret listener enables
 * all four only while the selection is non-empty. It runs once before it is registered, so the
 * actions start out matching the current selection.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import solvitix.util.Language;

import torn.editor.common.Fragment;
import torn.editor.transform.TextTransform;
import torn.editor.transform.TextTransformFactory;
import torn.gui.ExtendedAction;
import torn.util.Property;

public class TextTransformFeature {
	// NESTED CLASSES =========================================================================================================
	
	static final class TextTransformAction extends ExtendedAction {
		final JTextComponent textComponent;
		final TextTransform transform;
		
		TextTransformAction(String name, JTextComponent textComponent, TextTransform transform) {
			super(name);

			this.textComponent = textComponent;
			this.transform = transform;
			
			setEnabled(false);
		}

		public TextTransformAction(String name, Property prop, JTextComponent textComponent, TextTransform transform) {
			super(name, prop);

			this.textComponent = textComponent;
			this.transform = transform;

			setEnabled(false);
		}

		/**
		 * Acts only on a non-empty selection, given as a fragment of start and length: a selection
		 * from 4 to 9 becomes Fragment(4, 5). A null result leaves the selection as it was.
		 */
		public void actionPerformed(ActionEvent e) {
			int start = textComponent.getSelectionStart(), end = textComponent.getSelectionEnd();

			if (end > start) {
				try {
					Fragment frag = transform.transformText(textComponent.getDocument(), new Fragment(start, end - start));

					if (frag != null) textComponent.select(frag.getStartOffset(), frag.getEndOffset());
				}
				catch (BadLocationException ex) {}
			}
		}
	} 

	public static Action[] createTextTransformActions(final JTextComponent textComponent) {
		// Only upper case (Ctrl+U) and lower case (Ctrl+L) get accelerators; capitalize and invert
		// have none.
		KeyStroke CTRL_U = KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK), CTRL_L = KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK);

		final Action action_upperCase = new TextTransformAction(Language.getText("editor.transform.upperCase"), new Property(Action.ACCELERATOR_KEY, CTRL_U), textComponent, TextTransformFactory.upperCaseTransform());
		final Action action_lowerCase = new TextTransformAction(Language.getText("editor.transform.lowerCase"), new Property(Action.ACCELERATOR_KEY, CTRL_L), textComponent, TextTransformFactory.lowerCaseTransform());
		final Action action_capitalize = new TextTransformAction(Language.getText("editor.transform.capitalize"), textComponent, TextTransformFactory.capitalizeTransform());
		final Action action_invertCase = new TextTransformAction(Language.getText("editor.transform.invertCase"), textComponent, TextTransformFactory.invertCaseTransform());

		CaretListener updater = new CaretListener() {
			// Starts false to match the actions' disabled state, so setEnabled is called only on a
			// change between no selection and some selection.
			boolean wasSelection = false;
			
			public void caretUpdate(CaretEvent e) {
				boolean isSelection = textComponent.getSelectionEnd() > textComponent.getSelectionStart();
				
				if (isSelection != wasSelection) {
					wasSelection = isSelection;

					action_upperCase.setEnabled(isSelection);
					action_lowerCase.setEnabled(isSelection);
					action_capitalize.setEnabled(isSelection);
					action_invertCase.setEnabled(isSelection);
				}
			}
		};

		// The event is ignored, so null works here to align the actions with any selection made
		// before registration.
		updater.caretUpdate(null);
		textComponent.addCaretListener(updater);
		
		// Actions are returned in this order: upper, lower, capitalize, invert.
		return new Action[] {
				action_upperCase, 
				action_lowerCase, 
				action_capitalize, 
				action_invertCase
		};
	}
}
