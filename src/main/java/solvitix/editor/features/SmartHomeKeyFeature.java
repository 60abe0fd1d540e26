/*
 * Replaces the Home key action of a text component. While the "smart-home-key-enabled" preference
 * is on (the default), Home alternates the caret between the line's first non-blank character and
 * the line start. With the preference off, Home simply goes to the line start. A preference
 * listener keeps the flag current, and when disposables are given they receive a disposal that
 * removes that listener.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import solvitix.util.Disposal;

import torn.editor.common.SegmentCache;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class SmartHomeKeyFeature
{
	public static void install(final JTextComponent textComponent, final Preferences preferencesNode, Disposables disposables)
	{
		class HomeKeyHandler extends AbstractAction implements PreferenceChangeListener
		{
			boolean enabled;


			public void preferenceChange(PreferenceChangeEvent e)
			{
				// Ignores the event and rereads the flag, defaulting to true when the preference
				// is unset.
				enabled = preferencesNode.getBoolean("smart-home-key-enabled", true);
			}


			public void actionPerformed(ActionEvent e)
			{
				int caretPosition = textComponent.getCaretPosition();
				if (caretPosition != -1)
				{
					Document document = textComponent.getDocument();
					Element root = document.getDefaultRootElement();
					Element line = root.getElement(root.getElementIndex(caretPosition));
					if (enabled)
					{
						Segment text = SegmentCache.getSegment();
						try
						{
							int lineStartOffset = line.getStartOffset();
							int lineEndOffset = line.getEndOffset();
							document.getText(lineStartOffset, lineEndOffset - lineStartOffset, text);

							int firstWordChar = getFirstWordChar(text);
							// Example: a line starts at offset 100 with four leading blanks. From
							// 110 the caret goes to 104, from 104 it goes to 100, then back to
							// 104. A line with no indent (result 0) or only blanks (result -1)
							// always goes to its start.
							int newCaretPosition = firstWordChar > 0 && caretPosition != lineStartOffset + firstWordChar ? lineStartOffset + firstWordChar : lineStartOffset;
							textComponent.setCaretPosition(newCaretPosition);
						}
						catch (BadLocationException ex)
						{
						}
						finally
						{
							// Returns the borrowed segment even when getText throws; on that
							// exception the caret stays where it was.
							SegmentCache.releaseSegment(text);
						}
					}
					else
					{
						textComponent.setCaretPosition(line.getStartOffset());
					}
				}
			}


			int getFirstWordChar(Segment text)
			{
				char[] chars = text.array;
				// Scans only the segment's own window of the shared array. The result is relative
				// to the line start, and spaces, newlines and tabs are skipped.
				for (int i = text.offset, n = text.offset + text.count; i < n; i++)
				{
					switch (chars[i])
					{
						case ' ' :
						case '\n' :
						case '\t' :
							continue;
						default :
							return i - text.offset;
					}
				}
				return -1;
			}
		}

		final HomeKeyHandler homeKeyHandler = new HomeKeyHandler();
		// Reads the preference once now, because the listener only fires on later changes.
		homeKeyHandler.preferenceChange(null);
		preferencesNode.addPreferenceChangeListener("smart-home-key-enabled", homeKeyHandler);
		if (disposables != null)
			disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, "smart-home-key-enabled", homeKeyHandler));
		textComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "home");
		textComponent.getActionMap().put("home", homeKeyHandler);
	}
}
