/*
 * Inserts function-call text into an editor after the user picks a function in a
 * SelectFunctionFrame. The base class creates and shows the frame, and the frame reports the pick
 * back to this delegate. The chosen FunctionInfo is then turned into text here. browseFunction
 * looks a function up by name and opens the frame with that function already selected.
 */
package solvitix.parts;

import java.awt.Window;

import javax.swing.Action;

import solvitix.modules.functions.FunctionInfo;
import solvitix.modules.functions.FunctionManager;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Messages;

import torn.gui.GUIUtils;
import torn.util.ResourceManager;

public class FunctionParts extends PartInsertionModule {
    public FunctionParts(Session context, TextInsertable targetEditor) {
        super(context, targetEditor);
        putValue(Action.NAME, Language.getText("objects.insert-part.function-title"));
        putValue(Action.SHORT_DESCRIPTION, Language.getText("objects.insert-part.function-description"));
        putValue(Action.SMALL_ICON, ResourceManager.getIcon("small/function.gif"));
        putValue("MenuItemIcon", ResourceManager.getIcon("small/function.gif"));
        }


	/**
	 * Every value arriving here comes from the function frame, so it is cast straight to
	 * FunctionInfo, and the inserted text is whatever that info supplies.
	 */
	protected String toString(Object value) {
        return ((FunctionInfo)value).textToInsert();
        }


	protected Window createWindow() {
        SelectFunctionFrame frame = new SelectFunctionFrame(context);
        // The delegate is set here and again in prepareWindow, which showWindow calls before every
        // show.
        frame.setSelectionDelegate(this);
        GUIUtils.toScreenCorner(frame, 2);
        return frame;
        }

	protected void prepareWindow(Window window) {
        ((SelectFunctionFrame)window).setSelectionDelegate(this);
        }



    public void browseFunction(String name) {
        FunctionInfo function = FunctionManager.getFunctionManager(context).getFunctionInfo(name);
        // An unknown name only shows a message and opens no window.
        if (function == null)
            Messages.showInfoMessage(null, Language.getText("functions.not-found") + " : " + name);
        else {
            // showWindow must run first, because it fills the window field that is cast on the
            // next line.
            showWindow();
            SelectFunctionFrame frame = (SelectFunctionFrame)window;
            frame.setSelectedFunction(function);
            }
        }        


	}
