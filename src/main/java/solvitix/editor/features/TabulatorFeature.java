/*
 * Keeps a SyntaxDocument's root "TabSize" attribute equal to the tab-size preference (default 4)
 * times the rounded-up width of a space in the given style's font. install computes the value
 * once, then recomputes it when the component's document is replaced, the style changes, or the
 * tab-size preference changes. When disposables is given, it also registers removal of all three
 * listeners.
 */
package solvitix.editor.features;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;

import solvitix.util.Disposal;

import torn.editor.syntax.SyntaxDocument;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class TabulatorFeature {

	public static void install(
		final JTextComponent 			textComponent,
		final Style 					style, 
		final Preferences 				preferencesNode,
		Disposables						disposables
	) {
		/**
		 * Multiple purpose listener to update tab settings. 
		 */
		final class TabulatorUpdater implements ChangeListener, PreferenceChangeListener, PropertyChangeListener {
			
			/**
			 * A single attribute set is reused across updates and holds only TabSize.
			 */
			final SimpleAttributeSet attr = new SimpleAttributeSet();
			
			public void propertyChange(PropertyChangeEvent e) {
				updateTabSize();
			}
			
			public void stateChanged(ChangeEvent e) {
				updateTabSize();
			}
			
			public void preferenceChange(PreferenceChangeEvent e) {
				updateTabSize();
			}
			
			/**
			 * When the component is not displayed, getGraphics yields no Graphics2D, so it falls
			 * back to an identity-transform context without antialiasing or fractional metrics.
			 */
			FontRenderContext getFontRenderContext() {
				Graphics g = textComponent.getGraphics();
				if (g instanceof Graphics2D)
					return ((Graphics2D)g).getFontRenderContext();
				return new FontRenderContext(null, false, false);
			}
			
			void updateTabSize() {
				
				Document doc = textComponent.getDocument();
				// Documents that are not SyntaxDocuments are left untouched.
				if (!(doc instanceof SyntaxDocument))
					return;
				SyntaxDocument document = (SyntaxDocument)doc;

				// get current tab size
				Integer oldTabSize =
					(Integer)document.getDefaultRootElement()
					.getAttributes().getAttribute("TabSize");
				
				// get new tab size
				int tabCount = preferencesNode.getInt("tab-size", 4);
				Font font = document.getStyleContext().getFont(style);
				// The space width is rounded up before multiplying, for example 4 × ceil(7.2) =
				// 32.
				Integer newTabSize = tabCount * (int)Math.ceil(font.getStringBounds(" ", getFontRenderContext()).getWidth());
				
				// update tabsize if needed
				if (oldTabSize == null || !oldTabSize.equals(newTabSize)) {
					attr.addAttribute("TabSize", newTabSize);	
					document.setRootAttributes(attr, false);
				}
			}
		}
		
		TabulatorUpdater updater = new TabulatorUpdater();

		// The initial computation runs before any listener is attached.
		updater.updateTabSize();
		textComponent.addPropertyChangeListener("document", updater);
		style.addChangeListener(updater);
		preferencesNode.addPreferenceChangeListener("tab-size", updater);
		
		if (disposables != null) {
			disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, "tab-size", updater));
			disposables.add(Disposal.propertyChangeListenerDisposal(textComponent, "document", updater));
			disposables.add(Disposal.changetListenerDisposal(style, updater));
		}
	}
}
