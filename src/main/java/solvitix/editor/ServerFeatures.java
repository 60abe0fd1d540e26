/*
 * Combines the compilation and execution panes as tabs along the bottom edge, with a vertical
 * toolbar of three actions on the west side. All three panes share the same text editor and edit
 * context. Each action calls the public method of the same name through MethodInvocation, and
 * those methods bring the right tab forward before delegating to the pane.
 */
package solvitix.editor;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.gui.Swing;

import torn.dynamic.MethodInvocation;
import torn.editor.context.EditContext;
import torn.gui.GenericAction;
import torn.omea.gui.selectors.Selector;
import torn.util.Property;
import torn.util.ResourceManager;

public class ServerFeatures extends JPanel {
    
    private final JTabbedPane tabs;
    private final PalioCompilationsPane compilator;
    private final PalioExecutionPane executor;
    
    public ServerFeatures
        (
            ObjectContentEditor.TextEditor rootEditorWrapper, final Session context, Selector objectSelector, 
            EditContext editContext
        )
    {
        super(new BorderLayout());
        
        tabs = new JTabbedPane(JTabbedPane.BOTTOM);

        tabs.add(Language.getText("objects.compiler.title"), 
            compilator = new PalioCompilationsPane(context, objectSelector, editContext, 
                rootEditorWrapper));
        tabs.add(Language.getText("objects.executor.title"), 
            executor = new PalioExecutionPane(context, editContext, rootEditorWrapper));

        // The action fields are already set here because field initializers run before the
        // constructor body.
        Object[] toolBarData = {action_compile, action_execute, action_executeBackground};
        JToolBar bar = Swing.toolBar(false, false, toolBarData);
        bar.setFloatable(false);
        bar.setOrientation(JToolBar.VERTICAL);
        add(bar, BorderLayout.WEST);
        add(tabs, BorderLayout.CENTER);
    }
    
    /**
     * Ctrl+D runs compile. The method is invoked by its name as a string, so renaming compile
     * would break the action.
     */
    private final Action action_compile = new GenericAction
    (
        Language.getText("objects.compiler.compile"),
        new Property("ShortDescription", Language.getText("objects.compiler.compile-description")),
        new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK)),
        new Property("SmallIcon", ResourceManager.getIcon("cool/refresh.gif")),
        new MethodInvocation(this, "compile")
    );

    /**
     * Ctrl+E runs execute, which is also bound by name.
     */
    private final Action action_execute = new GenericAction
    (
        Language.getText("objects.executor.execute"),
        new Property("ShortDescription", Language.getText("objects.executor.execute-description")),
        new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_DOWN_MASK)),
        new Property("SmallIcon", ResourceManager.getIcon("small/gearwheel.gif")),
        new MethodInvocation(this, "execute")
    );    

    /**
     * This action has no accelerator key, and it calls executeBackground by name.
     */
    private final Action action_executeBackground = new GenericAction
    (
        Language.getText("objects.executor.execute-background"),
        new Property("ShortDescription", Language.getText("objects.executor.execute-background-description")),
        new Property("SmallIcon", ResourceManager.getIcon("small/gearwheel.gif")),
        new MethodInvocation(this, "executeBackground")
    );    

            
    
    /**
     * Selects the compiler tab first so that the progress text and results are visible.
     */
    public void compile()
    {
        tabs.setSelectedComponent(compilator);
        compilator.compile();
    }
     
    public void execute()
    {
        tabs.setSelectedComponent(executor);
        executor.execute();
    }
    
    /**
     * The tab is not switched because background execution writes nothing to the pane.
     */
    public void executeBackground()
    {
        executor.executeBackground();
    }
}
