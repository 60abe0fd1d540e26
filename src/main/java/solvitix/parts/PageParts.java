/*
 * Inserts a page URL expression into an editor after the user picks a page in a categorized
 * selection frame over the "pages" category. The selected pool id is turned into a $page.pageURL
 * call on its key. The frame closes itself on OK and is reused on later shows.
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

public class PageParts extends PartInsertionModule {
    public PageParts(Session context, TextInsertable targetEditor) {
        super(context, targetEditor);
        putValue(Action.NAME, Language.getText("objects.insert-part.page-title"));
        putValue(Action.SHORT_DESCRIPTION, Language.getText("objects.insert-part.page-description"));
        putValue(Action.SMALL_ICON, ResourceManager.getIcon("small/document.gif"));
        putValue("MenuItemIcon", ResourceManager.getIcon("small/document.gif"));
        }


    protected String toString(Object value) {
        // For key 5 this yields $page.pageURL(5); the closing parenthesis is appended as a char.
        return "$page.pageURL(" + ((SimplePool.Id)value).getKey() + ')';
        }


    protected void prepareWindow(Window window) {
        ((SelectionFrame)window).setSelectionDelegate(this);
        }


    protected Window createWindow() {
        // The frame is created once per module and kept by the base class, so it is not rebuilt on
        // each show.
        CategorizedSelectionFrame frame = new CategorizedSelectionFrame(context.palio(), "pages");
        frame.setCloseOnOk(true);
        GUIUtils.toScreenCorner(frame, 2);
        return frame;
        }
    }
