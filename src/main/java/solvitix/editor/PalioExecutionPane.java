/*
 * Runs a stored object on the session, either showing its output in a text area or starting it in
 * the background without feedback. Both entry points save unsaved edits first, after the user
 * confirms, because only the object's pool key is sent to the session. execute tracks its
 * MonitoredBackgroundProcess in lastProcess so that a new run cancels the old one.
 * executeBackground is not tracked and only logs failures.
 */
package solvitix.editor;

import java.awt.BorderLayout;
import java.util.logging.Level;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import solvitix.project.Session;
import solvitix.util.DesignerLogger;
import solvitix.util.Language;

import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess;

import torn.editor.context.EditContext;
import torn.editor.context.StorageException;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.utils.BackgroundProcess;

public class PalioExecutionPane extends JPanel
{
    private final JTextArea responseArea = new JTextArea();
    private final Session project;
    private final EditContext context;
    private final ObjectContentEditor.TextEditor editor;
    
    public PalioExecutionPane
        (
            final Session project, final EditContext context, ObjectContentEditor.TextEditor editor
        )
    {
        super(new BorderLayout());
        this.project = project;
        this.context = context;
        this.editor = editor;

        add(new JScrollPane(responseArea), BorderLayout.CENTER);        
    }

    private BackgroundProcess lastProcess = null;
    /**
     * Fire-and-forget: the process is not stored in lastProcess, so execute never cancels it, and
     * an OmeaException is only logged, never shown.
     */
    public void executeBackground()
    {
        final OmeaObjectId object = (OmeaObjectId)editor.getEditedItem();
        if (object == null) return;
        
        // If the user declines the save, or the save fails, nothing runs.
        if (context.isItemModified(object))
        {
            if (! Messages.confirm(this, Language.getText("objects.executor.need-save"))) return;
            try {context.saveChanges(object);}
            catch (StorageException e)
            {
                Messages.showErrorMessage(e);
                return;
            }
        }
       
        new BackgroundProcess("Background palio code execution")
        {
            public void performProcess() throws CanceledException
            {
                try
                {
                    // The pool key is cast to Long and passed as the object's identifier.
                    project.startExecution(((Long) ((SimplePool.Id) object).getKey()));
                }
                catch (final OmeaException e)
                {
                    DesignerLogger.getLogger("solvitix.services.executor").log(Level.SEVERE, 
                        "cannot-execute-object", e);
                }    
            }            
        }.start();
    }    
    
    /**
     * Cancels the previous tracked run, clears the output, saves if needed, and then shows a
     * progress text until the result arrives.
     */
    public void execute()
    {
        if (lastProcess != null) lastProcess.cancel();

        final OmeaObjectId object = (OmeaObjectId)editor.getEditedItem();
        responseArea.setText("");
        if (object == null) return;
        
        if (context.isItemModified(object))
        {
            if (! Messages.confirm(this, Language.getText("objects.executor.need-save"))) return;
            try {context.saveChanges(object);}
            catch (StorageException e)
            {
                Messages.showErrorMessage(e);
                return;
            }
        }
        
        responseArea.setText(Language.getText("objects.executor.progress"));
       
        lastProcess = new MonitoredBackgroundProcess
        (
            "Palio code execution", false, this, 
            Language.getText("objects.executor.progress"))
        {
            public void performProcess() throws CanceledException
            {
                try
                {
                    final String logs = project.getExecutionResult(
                        ((Long) ((SimplePool.Id) object).getKey()));
                    // A cancelled run throws here, so the output of a superseded execution never
                    // replaces the newer one.
                    if (isCanceled()) throw new CanceledException();
                    executeGUI_ifNotCancelled(new Runnable() 
                    {
                        public void run()
                        {
                            responseArea.setText(logs);
                        }                        
                    });
                }
                catch (final OmeaException e)
                {
                    if (isCanceled()) throw new CanceledException();
                    executeGUI_ifNotCancelled(new Runnable() 
                    {
                        public void run()
                        {
                            // On failure the area is cleared and the error is shown in a dialog.
                            responseArea.setText("");
                            Messages.showErrorMessage(e);
                        }                        
                    });                
                }    
            }            
        };  
        
        lastProcess.start();        
    }
}
