/*
 * Base for the insert-part actions. Running the action creates the subclass's selection window on
 * first use, lets the subclass register itself as its delegate, and shows it. The window calls
 * objectSelected back. The subclass turns the value into text, which goes into the target editor,
 * and the editor's window is then brought to the front.
 */
package solvitix.parts;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Messages;

import torn.delegate.SelectionDelegate;
import torn.omea.framework.core.OmeaObjectId;

public abstract class PartInsertionModule extends AbstractAction implements SelectionDelegate 
{
	public PartInsertionModule(Session context, TextInsertable targetEditor) {
        this.context = context;
        this.targetEditor = targetEditor;
        }


    public void objectSelected(Object value) {
        // When the editor refuses insertion, the user is told and the value is never converted.
        if (!targetEditor.canInsert())
            Messages.showInfoMessage(window, Language.getText("objects.insert-part.cannot-insert"));
        else {
            String text = toString(value);
            // A null text from toString skips both the insertion and raising the editor window.
            if (text != null) {
                targetEditor.insertText(text);
                Window parentWindow = getTargetEditorWindow();
                if (parentWindow != null)
                    parentWindow.toFront();
                }
            }
        }
    
    
    protected Window getTargetEditorWindow() {
        // An editor that is itself a window is used directly; otherwise the window holding its
        // pane is looked up, which can be null and is then skipped.
        if (targetEditor instanceof Window)
            return (Window)targetEditor;
        else
            return SwingUtilities.windowForComponent(targetEditor.getPane());
        }

    
    public void actionPerformed(ActionEvent event) {
        if (!isEnabled())
            return;

        showWindow();
        }
    
    
    protected void showWindow() {
        if (window == null)
            window = createWindow();
        // prepareWindow runs on every show, not just after creation, so a reused window is wired
        // up again each time.
        prepareWindow(window);
        window.setVisible(true);
        }
    
    
    protected void handleDefaultSelection(Window window, OmeaObjectId object) { }
    
    protected abstract String toString(Object value);
    protected abstract Window createWindow();
    protected abstract void prepareWindow(Window window);
        
    
    
    protected final TextInsertable targetEditor;
    protected final Session context;
    protected Window window;
	}
