/*
 * Compiles the current content of the edited object in the background and lists the results.
 * compile reads the text from the edit context, so unsaved edits are compiled too. It cancels any
 * earlier run and fills the list model with either status strings or parsed Message entries.
 * Double-clicking a Message selects its object and moves the caret to the reported line and
 * column, using resolveCaretLocation.
 */
package solvitix.editor;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Scanner;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.CommonList;
import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess;

import torn.editor.context.EditContext;
import torn.gui.CollectionListModel;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.selectors.Selector;
import torn.omea.utils.BackgroundProcess;
import torn.util.VetoException;

public class PalioCompilationsPane extends JPanel
{
    /**
     * Holds plain status strings or Message objects, and only Message entries react to
     * double-clicks.
     */
    private final CollectionListModel messages = new CollectionListModel();
    private final CommonList messagesControl = new CommonList(messages);
    
    private final Session project;
    private final EditContext context;
    private final ObjectContentEditor.TextEditor editor;    
    
    public PalioCompilationsPane
        (
            final Session project, final Selector objectSelector, final EditContext context, 
            ObjectContentEditor.TextEditor editor
        )
    {
        super(new BorderLayout());
        this.project = project;
        this.context = context;
        
        this.editor = editor;
        
        add(new JScrollPane(messagesControl), BorderLayout.CENTER);
        messagesControl.addMouseListener(new MouseAdapter() 
        {
            public void mouseClicked(MouseEvent e) 
            {
                if (e.getClickCount() != 2) return;
                int activeObjectIndex = messagesControl.getSelectedIndex();
                if (activeObjectIndex == -1) return;
               
                Object object = messages.get(activeObjectIndex);    
                if (object instanceof Message)
                {
                    Message message = (Message) object;
                    if (message.object == null) return;        
                    try
                    {
                        // The object is selected before the caret is computed, so editor.getText()
                        // returns that object's text. A VetoException means the selection was
                        // refused, and the click is then ignored.
                        objectSelector.setSelectedItem(message.object);
                        int newCaretPosition = resolveCaretLocation
                            (editor.getText(), message.line, message.column);
                        if (newCaretPosition != -1) 
                            editor.moveCaretTo(newCaretPosition);                    
                    }
                    catch (VetoException error) {}
                }
            }       
        });        
    }

    private BackgroundProcess lastProcess = null;
    public void compile()
    {
        // A run that is still going is cancelled, so only the latest compilation can fill the
        // list.
        if (lastProcess != null) lastProcess.cancel();

        final OmeaObjectId object = (OmeaObjectId)editor.getEditedItem();
        messages.clear();
        if (object == null) return;
        
        // Takes the tag of the edited DOCUMENT content, so what is compiled is the current,
        // possibly unsaved text. Null or empty text leaves the list empty.
        final String palioCode = ((DocumentContent) context.
            getEditedContent(object, "DOCUMENT")).getTag();
        if (palioCode == null || palioCode.length() == 0) return;
        
        messages.add(Language.getText("objects.compiler.progress"));
       
        lastProcess = new MonitoredBackgroundProcess
        (
            "Background palio code compilation", false, this, 
            Language.getText("objects.compiler.progress"))
        {
            public void performProcess() throws CanceledException
            {
                try
                {
                    final String[] logs = project.getCompilationLog(palioCode);
                    // The cancel check after the blocking call keeps a stale result out of the
                    // list.
                    if (isCanceled()) throw new CanceledException();
                    executeGUI_ifNotCancelled(new Runnable() 
                    {
                        public void run()
                        {
                            messages.clear();
                            // An empty log counts as success. Otherwise each log line becomes a
                            // Message tied to the edited object.
                            if (logs.length == 0)
                            messages.add(Language.getText("objects.compiler.successful"));
                            else for (String log: logs)
                            messages.add(new Message(log, object));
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
                            messages.clear();
                            messages.add(Language.getText("objects.compiler.failed"));
                            Messages.showErrorMessage(e);
                        }                        
                    });                
                }    
            }            
        };  
        
        lastProcess.start();        
    }
    
    
    private class Message
    {
        private OmeaObjectId object;
        private int line;
        private int column;
        private String message;
        
        
        public Message(String log, OmeaObjectId actualEditedObject)
        {
            Scanner scanner = new Scanner(log);            

            // The pool lookup runs only when no edited object is passed. It then takes the first
            // long token in the log as the object's key.
            if (actualEditedObject != null) this.object = actualEditedObject;
            else
            {
                while (scanner.hasNext() && ! scanner.hasNextLong()) scanner.next();
                if (scanner.hasNextLong())
                    this.object = ((SimplePool) project.palio().
                        pool("objects")).getObjectId(scanner.nextLong());
            }
            
            while (scanner.hasNext() && ! scanner.hasNextInt()) scanner.next();
            if (scanner.hasNextInt()) this.line = scanner.nextInt();
            
            while (scanner.hasNext() && ! scanner.hasNextInt()) scanner.next();
            if (scanner.hasNextInt()) this.column = scanner.nextInt();
            
            scanner.skip("[^:]*:\\s*");
            scanner.useDelimiter("\n");            
            this.message = scanner.next();
        }
        
        /**
         * Formats the message as the object (or an "unknown object" text), then "(line, column) :
         * message".
         */
        public String toString()
        {
            return (object == null ? 
                Language.getText("objects.compiler.unknown-object") : 
                "$*" + object.toString()) + " (" +
                line + ", " + column + ") : " + message;
        }
    } 
    
    public static int resolveCaretLocation(String text, int line, int column)
    {
        int position = -1;
        for (; line > 1; line--)
        {
            position = text.indexOf('\n', position + 1);
            if (position == -1) return -1;
        }
        
        position += column;
        return Math.min(position, text.length());
    }   
}
