/*
 * Inserts a reference to a chosen object into an editor. A categorized selection frame over the
 * "objects" category lets the user pick one, and the picked pool id becomes "$*" followed by its
 * key. The frame closes itself on OK and is kept by the base class for later shows.
 */
package solvitix.parts;

import java.awt.Window;

import javax.swing.Action;

import solvitix.project.Session;
import solvitix.select.CategorizedSelectionFrame;
import solvitix.util.Language;

import palio.application.gui.SelectionFrame;

import torn.gui.GUIUtils;
import torn.omea.framework.core.std.SimplePool;
import torn.util.ResourceManager;

public class ObjectParts extends PartInsertionModule {
    public ObjectParts(Session context, TextInsertable targetEditor) {
        super(context, targetEditor);
        putValue(Action.NAME, Language.getText("objects.insert-part.object-title"));
        putValue(Action.SHORT_DESCRIPTION, Language.getText("objects.insert-part.object-description"));
        putValue(Action.SMALL_ICON, ResourceManager.getIcon("small/objects.gif"));
        putValue("MenuItemIcon", ResourceManager.getIcon("small/objects.gif"));
        }


	protected String toString(Object value) {
        // For key 12 this yields $*12.
        return "$*" + ((SimplePool.Id)value).getKey();
        }


	protected void prepareWindow(Window window) {
        ((SelectionFrame)window).setSelectionDelegate(this);
        }


	/**
	 * The base class builds this frame only once, and prepareWindow registers this module as its
	 * delegate again before each show.
	 */
	protected Window createWindow() {
        CategorizedSelectionFrame frame = new CategorizedSelectionFrame(context.palio(), "objects");
        frame.setCloseOnOk(true);
        GUIUtils.toScreenCorner(frame, 2);
        return frame;
        }

	}
