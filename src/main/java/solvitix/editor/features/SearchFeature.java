/*
 * Gives a text component find, find-again, search-and-replace and go-to-line commands, each
 * offered as a Swing Action with a shortcut and icons. The three dialogs are built on first use,
 * owned by the component's window, and then kept and reused, so their search state lasts between
 * openings. Opening the find or the replace dialog records which one was used last, and findNext
 * repeats that dialog's search. Both search panes report their current match into one shared
 * matchedText property, which outside code can watch through the listener methods.
 */
package solvitix.editor.features;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import solvitix.util.Language;

import torn.dynamic.MethodInvocation;
import torn.editor.search.FindTextPane;
import torn.editor.search.MatchedTextResolver;
import torn.editor.search.Search;
import torn.editor.search.SearchAndReplacePane;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.util.Property;
import torn.util.ResourceManager;

public class SearchFeature
{
	private final JTextComponent textComponent;
	/**
	 * Picks which dialog findNext repeats: true for the find dialog, false for search-and-replace.
	 * It starts true, so a fresh feature targets the find dialog.
	 */
	private boolean searchNextChoosesFindText = true;


	public SearchFeature(JTextComponent textComponent)
	{
		this.textComponent = textComponent;
	}


	/**
	 * Null until getFindTextDialog first needs it; findNext treats null as nothing to repeat.
	 */
	private JDialog findTextDialog = null;


	private JDialog getFindTextDialog()
	{
		if (findTextDialog == null)
		{
			// The cast requires the component's window to be a Frame or absent. The dialog is
			// built once here and kept, so later calls reuse the same dialog and pane.
			findTextDialog = Search.createFindTextDialog((Frame) SwingUtilities.windowForComponent(textComponent),
				Language.getText("editor.find-text-dialog"), textComponent, true);

			final FindTextPane findTextPane = (FindTextPane) findTextDialog.getContentPane();
			// Copies each match the pane reports into this object's matchedText property, so
			// listeners here see matches from either dialog.
			findTextPane.addPropertyChangeListener("matchedText", new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent e)
				{
					setMatchedText(findTextPane.getMatchedText());
				}
			});
			Search.installUseSelectedTextFeature((FindTextPane) findTextDialog.getContentPane(), textComponent);
			// Packed before centering, so the centered position uses the dialog's final size.
			findTextDialog.pack();

			GUIUtils.centerOnScreen(findTextDialog);
		}
		return findTextDialog;
	}


	private JDialog searchAndReplaceDialog = null;


	private JDialog getSearchAndReplaceDialog()
	{
		// Built the same way as the find dialog. Its pane feeds the same matchedText property, so
		// whichever dialog matched last sets the value.
		if (searchAndReplaceDialog == null)
		{
			searchAndReplaceDialog = Search.createSearchAndReplaceDialog((Frame) SwingUtilities.windowForComponent(textComponent),
				Language.getText("editor.search-and-replace-dialog"), textComponent, true);

			final SearchAndReplacePane searchAndReplacePane = (SearchAndReplacePane) searchAndReplaceDialog.getContentPane();
			searchAndReplacePane.addPropertyChangeListener("matchedText", new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent e)
				{
					setMatchedText(searchAndReplacePane.getMatchedText());
				}
			});
			Search.installUseSelectedTextFeature((SearchAndReplacePane) searchAndReplaceDialog.getContentPane(), textComponent);
			searchAndReplaceDialog.pack();

			GUIUtils.centerOnScreen(searchAndReplaceDialog);
		}
		return searchAndReplaceDialog;
	}


	public void findText()
	{
		// Set before showing, so findNext repeats this dialog's search until searchAndReplace is
		// used.
		searchNextChoosesFindText = true;
		getFindTextDialog().setVisible(true);
	}


	public void searchAndReplace()
	{
		searchNextChoosesFindText = false;
		getSearchAndReplaceDialog().setVisible(true);
	}


	/**
	 * Repeats the search of the dialog opened last. If that dialog was never created, it does
	 * nothing, even when the other dialog exists. For example, after searchAndReplace and then
	 * findText, this repeats the find dialog's search.
	 */
	public void findNext()
	{
		if (searchNextChoosesFindText)
		{
			if (findTextDialog != null)
			{
				((FindTextPane) findTextDialog.getContentPane()).repeatSearch();
			}
		}
		else
		{
			if (searchAndReplaceDialog != null)
			{
				((SearchAndReplacePane) searchAndReplaceDialog.getContentPane()).repeatSearch();
			}
		}
	}


	private JDialog goToLineDialog = null;


	private JDialog getGoToLineDialog()
	{
		if (goToLineDialog == null)
		{
			// This dialog gets no matchedText listener, so going to a line never changes
			// matchedText.
			goToLineDialog = Search.createGoToLineDialog((Frame) SwingUtilities.windowForComponent(textComponent),
				Language.getText("editor.go-to-line-dialog"), textComponent);
			goToLineDialog.pack();

			GUIUtils.centerOnScreen(goToLineDialog);
		}
		return goToLineDialog;
	}


	public void goToLine()
	{
		getGoToLineDialog().setVisible(true);
	}


	/**
	 * Bound to Ctrl+F. The target method is given only as the string "findText", so that string
	 * must keep matching the method's name.
	 */
	public final Action findTextAction =
		new GenericAction(Language.getText("editor.find-text"),
			new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_F,
				KeyEvent.CTRL_MASK)),
			new Property("SmallIcon", ResourceManager.getIcon("actions/find-text.gif")),
			new Property("MenuItemIcon", ResourceManager.getIcon("actions/find-text.gif")),
			new MethodInvocation(this, "findText"));


	/**
	 * F3 with no modifier runs findNext.
	 */
	public final Action findNextAction =
		new GenericAction(Language.getText("editor.find-next"),
			new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_F3,
				0)),
			new Property("SmallIcon", ResourceManager.getIcon("actions/find-next.gif")),
			new Property("MenuItemIcon", ResourceManager.getIcon("actions/find-next.gif")),
			new MethodInvocation(this, "findNext"));


	public final Action searchAndReplaceAction =
		new GenericAction(Language.getText("editor.search-and-replace"),
			new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_R,
				KeyEvent.CTRL_MASK)),
			new Property("SmallIcon", ResourceManager.getIcon("actions/search-and-replace.gif")),
			new Property("MenuItemIcon", ResourceManager.getIcon("actions/search-and-replace.gif")),
			new MethodInvocation(this, "searchAndReplace"));


	public final Action goToLineAction =
		new GenericAction(Language.getText("editor.go-to-line"),
			new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_G,
				KeyEvent.CTRL_MASK)),
			new Property("SmallIcon", ResourceManager.getIcon("actions/go-to-line.gif")),
			new Property("MenuItemIcon", ResourceManager.getIcon("actions/go-to-line.gif")),
			new MethodInvocation(this, "goToLine"));


	////////////////////////////////////////////////////////////////////////////////
	///
	///  matchedText property
	///
	////////////////////////////////////////////////////////////////////////////////


	private MatchedTextResolver matchedText;
	/**
	 * Created by the first addPropertyChangeListener call. While it is null, setMatchedText
	 * updates the value without notifying anyone.
	 */
	private PropertyChangeSupport propertyChangeSupport;


	public MatchedTextResolver getMatchedText()
	{
		return matchedText;
	}


	/**
	 * Listeners are keyed by property name, and "matchedText" is the only name this class fires.
	 */
	public void addPropertyChangeListener(String key, PropertyChangeListener l)
	{
		if (propertyChangeSupport == null)
		{
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(key, l);
	}


	/**
	 * Returns quietly when no listener was ever added.
	 */
	public void removePropertyChangeListener(String key, PropertyChangeListener l)
	{
		if (propertyChangeSupport == null)
		{
			return;
		}
		propertyChangeSupport.removePropertyChangeListener(key, l);
	}


	private void setMatchedText(MatchedTextResolver newMatchedText)
	{
		// This is an identity check, so any new object is stored. PropertyChangeSupport still
		// skips the event when the old and new values are equal and non-null.
		if (matchedText != newMatchedText)
		{
			MatchedTextResolver oldMatchedText = matchedText;
			matchedText = newMatchedText;
			if (propertyChangeSupport != null)
			{
				propertyChangeSupport.firePropertyChange("matchedText", oldMatchedText, newMatchedText);
			}
		}
	}
}
