/*
 * Adds sticky notes to a text component through one StickyNotesManager per component. The manager
 * is kept under the "sticky-notes" client property, which every action, menu item and popup here
 * looks up again. install registers a source for a show-notes check-box menu item, a popup menu
 * with delete and colour choices, and two actions in the component's action map: one toggles note
 * visibility and one adds a note at the caret. Visibility is shared state; the toggle action and
 * each check-box item listen to the manager and stay in step whichever control changes it.
 */
package solvitix.editor.features;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

import solvitix.util.Language;

import palio.application.util.MenuCapable;

import torn.dynamic.Dynamic;
import torn.dynamic.StaticInvocation;
import torn.editor.sticky.DefaultStickyNotes;
import torn.editor.sticky.StickyNote;
import torn.editor.sticky.StickyNotes;
import torn.editor.sticky.StickyNotesManager;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.util.Property;
import torn.util.ResourceManager;

public class StickyNotesFeature
{
	public static final Color DEFAULT_STICKY_NOTE_COLOR = new Color(255,255,200);


	public static void install(JTextComponent textComponent)
	{
		DefaultStickyNotes data = new DefaultStickyNotes();
		StickyNotesManager stickyNotesManager = new StickyNotesManager(data);
		stickyNotesManager.install(textComponent);
		// Must be stored first, because switchVisibleAction and installStickyNotesPopupMenu read
		// this property at once rather than when used.
		textComponent.putClientProperty("sticky-notes", stickyNotesManager);

		textComponent.putClientProperty("sticky-notes-visible-menu", stickyNotesVisibleMenu(textComponent));
		StickyNotesFeature.installStickyNotesPopupMenu(textComponent);

		final ActionMap actionMap = textComponent.getActionMap();
		actionMap.put("sticky-notes-switch-visible", switchVisibleAction(textComponent));
		actionMap.put("new-sticky-note", newStickyNoteAction(textComponent));
	}


	private static Action newStickyNoteAction(final JTextComponent textComponent)
	{
		return new ExtendedAction(Language.getText("editor.new-sticky-note"),
				new Property("SmallIcon", ResourceManager.getIcon("actions/new-sticky-note.gif")),
				new Property("MenuItemIcon", ResourceManager.getIcon("actions/new-sticky-note.gif")))
		{
			public void actionPerformed(ActionEvent e)
			{
				// A disabled component gets no new note. With no caret position, the note goes at
				// offset 0.
				if (textComponent.isEnabled())
				{
					int position = textComponent.getCaretPosition();
					if (position == -1)
					{
						position = 0;
					}
					StickyNotesManager stickyNotesManager = (StickyNotesManager) textComponent.getClientProperty("sticky-notes");
					StickyNote stickyNote = new StickyNote("", position);
					stickyNote.setColor(StickyNotesFeature.DEFAULT_STICKY_NOTE_COLOR);
					StickyNotes data = stickyNotesManager.getStickyNotes();
					// The note is tied to the component's current document, then opened for
					// editing so its still-empty text can be typed.
					data.add(textComponent.getDocument(), stickyNote);
					stickyNotesManager.editStickyNote(stickyNote);
				}
			}
		};
	}


	private static MenuCapable stickyNotesVisibleMenu(final JTextComponent textComponent)
	{
		return new MenuCapable()
		{
			// Each call builds a new check-box bound to the one manager, so several menus can show
			// it and all stay in step.
			public JMenuItem createMenuElement()
			{
				final StickyNotesManager stickyNotesManager = (StickyNotesManager) textComponent.getClientProperty("sticky-notes");

				final JCheckBoxMenuItem item = new JCheckBoxMenuItem(Language.getText("editor.sticky-notes.show"));
				item.setBorder(new EmptyBorder(0,10,0,0));

				class ItemHandler implements PropertyChangeListener, ActionListener
				{
					public void propertyChange(PropertyChangeEvent e)
					{
						item.setSelected(stickyNotesManager.isVisible());
					}

					public void actionPerformed(ActionEvent e)
					{
						stickyNotesManager.setVisible(item.isSelected());
					}
				}
				ItemHandler itemHandler = new ItemHandler();
				// Sets the initial tick from the manager, since the listener only reacts to later
				// changes.
				itemHandler.propertyChange(null);
				item.addActionListener(itemHandler);
				stickyNotesManager.addPropertyChangeListener("visible", itemHandler);
				return item;
			}
		};
	}


	private static Action switchVisibleAction(JTextComponent textComponent)
	{
		final StickyNotesManager stickyNotesManager = (StickyNotesManager) textComponent.getClientProperty("sticky-notes");
		class SwitchVisibleAction extends AbstractAction implements PropertyChangeListener
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				// A null event, as at setup, refreshes both the enabled state and the icon and
				// tip. A real event refreshes only the part named by its property.
				if (e == null || "content".equals(e.getPropertyName()))
				{
					// The action is enabled only while the manager has content.
					setEnabled(stickyNotesManager.getContent() != null);
				}
				if (e == null || "visible".equals(e.getPropertyName()))
				{
					if (stickyNotesManager.isVisible())
					{
						putValue("SmallIcon", ResourceManager.getIcon("small/sticky-notes-visible.gif"));
						putValue(Action.SHORT_DESCRIPTION, Language.getText("editor.sticky-notes.visible"));
					}
					else
					{
						putValue("SmallIcon", ResourceManager.getIcon("small/sticky-notes-hidden.gif"));
						putValue(Action.SHORT_DESCRIPTION, Language.getText("editor.sticky-notes.hidden"));
					}
				}
			}

			public void actionPerformed(ActionEvent e)
			{
				stickyNotesManager.setVisible(! stickyNotesManager.isVisible());
			}
		}
		SwitchVisibleAction switchVisibleAction = new SwitchVisibleAction();
		switchVisibleAction.propertyChange(null);
		// Registered for all properties, so the name checks above decide what to update.
		stickyNotesManager.addPropertyChangeListener(switchVisibleAction);
		return switchVisibleAction;
	}


	private static void installStickyNotesPopupMenu(JTextComponent textComponent)
	{
		StickyNotesManager stickyNotesManager = (StickyNotesManager) textComponent.getClientProperty("sticky-notes");
		// The popup builder is named only by a string. createStickyNotesPopupMenu must keep this
		// name, stay public static, and keep its single JTextComponent parameter, which receives
		// this component.
		stickyNotesManager.setPopupMenu(Dynamic.factory(
			new StaticInvocation(StickyNotesFeature.class, "createStickyNotesPopupMenu"),
			new Object[] { textComponent }));
	}


	public static JPopupMenu createStickyNotesPopupMenu(final JTextComponent textComponent)
	{
		Action deleteAction = new ExtendedAction(Language.getText("editor.sticky-notes.delete"))
		{
			public void actionPerformed(ActionEvent e)
			{
				// Looks the manager up at click time and does nothing when no note is selected.
				StickyNotesManager stickyNotes = (StickyNotesManager) textComponent.getClientProperty("sticky-notes");
				StickyNote selectedStickyNote = stickyNotes.getSelectedStickyNote();
				if (selectedStickyNote != null)
				{
					stickyNotes.getStickyNotes().remove(textComponent.getDocument(), selectedStickyNote);
				}
			}
		};
		Color yellow = new Color(255,255,100);
		Color red = new Color(255,100,90);
		Color blue = new Color(100,100,255);
		Color green = new Color(100,255,60);
		Color gray = new Color(128,128,128);

		// Fifteen colour items: five base colours, each followed by two brightened steps. Each
		// assignment brightens the previous step, because array elements are evaluated left to
		// right. Color.brighter divides each component by 0.7 and caps it at 255. So yellow
		// (255,255,100) gives (255,255,142) and then (255,255,202), and a gray of 128 gives 182
		// and then 255.
		return GUIUtils.createPopupMenu(new Object[] {

			deleteAction,

			new Object[] { Language.getText("editor.sticky-notes.color"),

				changeStickyNoteColorMenuItem(textComponent, yellow),
				changeStickyNoteColorMenuItem(textComponent, yellow = yellow.brighter()),
				changeStickyNoteColorMenuItem(textComponent, yellow = yellow.brighter()),

				changeStickyNoteColorMenuItem(textComponent, red),
				changeStickyNoteColorMenuItem(textComponent, red = red.brighter()),
				changeStickyNoteColorMenuItem(textComponent, red = red.brighter()),

				changeStickyNoteColorMenuItem(textComponent, blue),
				changeStickyNoteColorMenuItem(textComponent, blue = blue.brighter()),
				changeStickyNoteColorMenuItem(textComponent, blue = blue.brighter()),

				changeStickyNoteColorMenuItem(textComponent, green),
				changeStickyNoteColorMenuItem(textComponent, green = green.brighter()),
				changeStickyNoteColorMenuItem(textComponent, green = green.brighter()),

				changeStickyNoteColorMenuItem(textComponent, gray),
				changeStickyNoteColorMenuItem(textComponent, gray = gray.brighter()),
				changeStickyNoteColorMenuItem(textComponent, gray = gray.brighter()),
			},
		});
	}


	private static Icon createIcon(final Color color, final int size)
	{
		// Fills a square of the given size at the icon's position; width and height both report
		// that size.
		return new Icon()
		{
			public void paintIcon(Component c, Graphics g, int x, int y)
			{
				g.setColor(color);
				g.fillRect(x, y, size, size);
			}

			public int getIconWidth()
			{
				return size;
			}

			public int getIconHeight()
			{
				return size;
			}
		};
	}


	private static JMenuItem changeStickyNoteColorMenuItem(final JTextComponent textComponent, final Color color)
	{
		final class ColorMenuItem extends JMenuItem implements ActionListener
		{
			ColorMenuItem()
			{
				// Uses a 16-pixel colour swatch as the icon, and the item is its own click
				// listener.
				setIcon(createIcon(color, 16));
				addActionListener(this);
			}

			public void actionPerformed(ActionEvent e)
			{
				// Colours only the note selected at click time; with no note selected, the click
				// does nothing.
				StickyNotesManager stickyNotesManager = (StickyNotesManager) textComponent.getClientProperty("sticky-notes");
				StickyNote selectedStickyNote = stickyNotesManager.getSelectedStickyNote();
				if (selectedStickyNote != null)
				{
					selectedStickyNote.setColor(color);
				}
			}

			/**
			 * Minimum and preferred size are both fixed at 36 by 24, whatever the item contains.
			 */
			public Dimension getMinimumSize()
			{
				return new Dimension(36,24);
			}

			public Dimension getPreferredSize()
			{
				return new Dimension(36,24);
			}
		}
		return new ColorMenuItem();
	}
}
