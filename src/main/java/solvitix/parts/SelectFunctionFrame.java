/*
 * Shows a window for browsing functions grouped into modules, with a sorted tree on the left and
 * the selected node's declaration and Javadoc on the right. Selecting a tree node calls
 * selectionChanged, which records the current module and function, shows the declaration and calls
 * refreshDocumentation. That method downloads each module's Javadoc page in a background process,
 * caches it per module, and cuts the class description or the function's section out of the cached
 * HTML. The Insert button or a double-click passes the selected function to select; Cancel closes
 * the frame.
 */
package solvitix.parts;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import solvitix.modules.functions.FunctionInfo;
import solvitix.modules.functions.FunctionManager;
import solvitix.modules.functions.ModuleInfo;
import solvitix.project.Session;
import solvitix.util.Language;
import solvitix.util.Utils;

import palio.application.gui.Borders;
import palio.application.gui.CommonTree;
import palio.application.gui.SelectionFrame;
import palio.application.gui.Swing;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.dynamic.MethodInvocation;
import torn.gui.ButtonPane;
import torn.gui.DottedBar;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.TreeSorter;
import torn.omea.utils.BackgroundProcess;
import torn.prefs.Preferences;
import torn.util.GenericTreeSelectionListener;
import torn.util.Property;
import torn.util.ResourceManager;

public class SelectFunctionFrame extends SelectionFrame implements SwingConstants {
    /**
     * Both actions name the frame's method to call as a string, so renaming selectFunction or
     * close would disconnect these buttons.
     */
    private Action  action_selectFunction = new GenericAction(
                        CommonsLanguage.getText("generics.insert"),
                        new Property("SmallIcon", ResourceManager.getIcon("basic/ok.gif")),
                        new MethodInvocation(this, "selectFunction")
                        ),
                    action_cancel = new GenericAction(
                        CommonsLanguage.getText("generics.cancel"),
                        new Property("SmallIcon", ResourceManager.getIcon("basic/cancel.gif")),
                        new MethodInvocation(this, "close")
                        );
     
    
    public SelectFunctionFrame(Session context) {
        super(Language.getText("functions.title"));
        
        // The tree model is wrapped in a TreeSorter for display; this field must be assigned
        // before setupFrame runs, since setupFrame configures it.
        functionTree = new CommonTree(new TreeSorter(FunctionManager.getFunctionManager(context).getFunctionTreeModel()));
        setupFrame();        
        }
    
    
    private final JEditorPane declaration = new JEditorPane("text/html", "");
    private final JEditorPane documentation = new JEditorPane("text/html", "");
    
    private final static Color textPaneBackground = new Color(255, 255, 204);
    
    private void setupFrame() {        
        declaration.setBackground(textPaneBackground);
        documentation.setBackground(textPaneBackground);

        // Selection changes call selectionChanged, which is also referenced by name.
        functionTree.getSelectionModel().addTreeSelectionListener(new GenericTreeSelectionListener(this, "selectionChanged"));
        functionTree.setShowsRootHandles(true);
        // With the root hidden, modules form the visible top level and functions sit under them;
        // setSelectedFunction builds its paths on this root, module, function shape.
        functionTree.setRootVisible(false);
        functionTree.setBorder(Borders.empty2Pixels);

        functionTree.setCellRenderer(new DefaultTreeCellRenderer() {
            private final Icon functionIcon = ResourceManager.getIcon("bullets/function.gif"); 
            private final Icon moduleIcon = ResourceManager.getIcon("bullets/module.gif"); 

            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                // The default renderer sets text and colors first; only the icon is replaced
                // afterward, and nodes of other types keep the default icon.
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                if (value instanceof ModuleInfo)
                    setIcon(moduleIcon);
                else if (value instanceof FunctionInfo)
                    setIcon(functionIcon);                
                return this;
                }
            });

        Component treePane = GUIUtils.createBox(BoxLayout.Y_AXIS, 0, new Component[] {
            GUIUtils.centerHorizontally(new JLabel(Language.getText("functions.title"))),
            Box.createVerticalStrut(2),
            new JScrollPane(functionTree)
            });

        JSplitPane split = Utils.createHorizontalSplit(treePane, createDescriptionPane(), 0.4f);

        ButtonPane buttonBar = GUIUtils.createButtonBar(true, new Object[] { action_selectFunction, action_cancel });
        buttonBar.setAllButtonsHaveEqualSize(true);
        buttonBar.setBorder(Borders.empty6Pixels);

        setContentPane(Swing.borderVertical(0, null, split, buttonBar));
        // pack takes its size from getPreferredSize, which is fixed at 800 by 600, before the
        // frame is centered.
        pack();
        GUIUtils.centerOnScreen(this);

        // A double-click in the tree runs the same insert action as the button.
        Utils.onDoubleClick(functionTree, action_selectFunction);
        }
    
    
    private Component createHeader(String text) {
        final JLabel label = new JLabel(text);
        final DottedBar  leftBar = new DottedBar(1, new Insets(2, 2, 2, 6));
        final DottedBar  rightBar = new DottedBar(1, new Insets(2, 6, 2, 2));
        label.setForeground(Color.black);
        JPanel box = GUIUtils.createHorizontalPanel();
        box.add(leftBar);
        box.add(label);
        box.add(rightBar);
        // Width is unbounded but height is capped at the preferred height, so the vertical panel
        // does not stretch the header.
        box.setMaximumSize(new Dimension(Integer.MAX_VALUE, box.getPreferredSize().height));
        return box;
        }

    
    private Component createDescriptionPane() {
        declaration.setEditable(false);
        declaration.setBorder(Borders.empty2Pixels);
        
        documentation.setEditable(false);
        documentation.setBorder(Borders.empty2Pixels);
        
        JScrollPane declarationScroller = new JScrollPane(declaration);
        JScrollPane documentationScroller = new JScrollPane(documentation);
        
        // Preferred heights of 100 and 400 give the documentation four times the declaration's
        // space, and both scrollers may grow without limit.
        declarationScroller.setPreferredSize(new Dimension(300, 100));
        declarationScroller.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));

        documentationScroller.setPreferredSize(new Dimension(300, 400));
        documentationScroller.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));

        JPanel pane = GUIUtils.createVerticalPanel();
        pane.add(createHeader(Language.getText("functions.declaration")));
        pane.add(Utils.createRigidVerticalStrut(2));
        pane.add(declarationScroller);
        pane.add(Utils.createRigidVerticalStrut(4));
        pane.add(createHeader(Language.getText("functions.documentation")));
        pane.add(Utils.createRigidVerticalStrut(2));
        pane.add(documentationScroller);
        pane.setBorder(Borders.empty4Pixels);
        return pane;
        }  
    
    
        
    /**
     * Only function nodes can be inserted; with a module selected or nothing selected this does
     * nothing.
     */
    public void selectFunction() {
        TreePath path = functionTree.getSelectionPath();
        if ((path != null) && (path.getLastPathComponent() instanceof FunctionInfo))
            select(path.getLastPathComponent());
        }
    
    
    public void setSelectedFunction(FunctionInfo function) {
        // The path is root, module, function, matching the tree with modules directly under the
        // hidden root; changing the selection triggers selectionChanged, which loads the
        // documentation.
        TreePath path = new TreePath(new Object[] { functionTree.getModel().getRoot(), function.getModule(), function });
        functionTree.setSelectionPath(path);
        }    
    
    
    /**
     * A fixed size regardless of content.
     */
    public Dimension getPreferredSize() {
        return new Dimension(800, 600);
        }
    
    
    public void selectionChanged() {
        TreePath path = functionTree.getSelectionPath();
        if (path != null) {
            // Any node that is not a FunctionInfo is assumed to be a ModuleInfo.
            if (path.getLastPathComponent() instanceof FunctionInfo) {
                currentFunction = (FunctionInfo)path.getLastPathComponent();
                currentModule = currentFunction.getModule();
                declaration.setText(currentFunction.getDeclarationAsHTML());
                // Moving the caret to 0 scrolls the pane to the top of the new text.
                declaration.setCaretPosition(0);
                refreshDocumentation();
                }
            else  {
                currentModule = (ModuleInfo)path.getLastPathComponent();
                currentFunction = null;
                declaration.setText(currentModule.getDeclarationAsHTML());
                declaration.setCaretPosition(0);
                refreshDocumentation();
                }
            functionTree.scrollPathToVisible(path);
            }
        }
    
    
    /**
     * Maps each module to its downloaded Javadoc HTML, or to LOADING while its download runs; a
     * missing entry means no page and no pending download.
     */
    private final HashMap<ModuleInfo, String> pageCache = new HashMap<ModuleInfo, String>();
    // placeholder in pageCache while a module's javadoc page is being downloaded
    private static final String LOADING = "LOADING";
    
    /**
     * The node last selected; currentFunction stays null while a module is selected, which makes
     * showDocumentation show the class description.
     */
    private ModuleInfo currentModule = null;
    private FunctionInfo currentFunction = null;
    
    private void refreshDocumentation() {
        String page = pageCache.get(currentModule);
        // LOADING is compared by identity with the constant stored below.
        if ((page == null) || (page == LOADING)) {
            // The URL is the javadoc-base preference, then the class name with dots turned into
            // slashes, then .html; for base B and class a.b.C it is B followed by a/b/C.html.
            final String moduleClass = currentModule.getClassName().replace('.', '/');
            StringBuffer  buffer = new StringBuffer(128);
            buffer.append(Preferences.getGlobalInstance().node("/javadoc").getString("javadoc-base"));
            buffer.append(moduleClass);
            buffer.append(".html");
            final String url = buffer.toString();

            // The loading notice appears both when a download starts and while one is already
            // pending; only a null entry starts a new download, so a module is not fetched twice
            // at once.
            documentation.setText("<center>" + Language.getText("functions.loading-javadoc") + ": <strong>" + url + "</strong> ...</center>");
            if (page == null) {
                // Captured so the result is cached under the module that was current when the
                // download began, even if the user has moved on since.
                final ModuleInfo loadedModule = currentModule;
                BackgroundProcess process = new BackgroundProcess("Documentation downloader") {
                    public void performProcess() throws BackgroundProcess.CanceledException {
                        try {
                            final StringBuffer content = new StringBuffer(16384);
                            BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openConnection().getInputStream(), "ISO-8859-2"));
                            try {
                                char[] buffer = new char[1024];
                                while (true) {
                                    // The page is read in 1024-char chunks until end of stream and
                                    // decoded as ISO-8859-2.
                                    int loaded = in.read(buffer, 0, buffer.length);
                                    if (loaded == -1)
                                        break;
                                    else if (loaded > 0)
                                        content.append(buffer, 0, loaded);
                                    }
                                }
                            finally {
                                in.close();
                                }
                            // The cache update and redisplay run on the GUI thread;
                            // refreshDocumentation then shows whichever module is current at that
                            // moment, which may differ from loadedModule and may start that
                            // module's download.
                            executeGUI_anyway(new Runnable() {
                                public void run() {
                                    pageCache.put(loadedModule, content.toString());
                                    refreshDocumentation();
                                    }
                                });
                            }
                        catch (IOException e) {
                            // On failure the entry is removed so a later selection retries; the
                            // error text replaces the notice only if the failed module is still
                            // current.
                            Messages.showErrorMessage(Language.getText("functions.cannot-load-javadoc"), e);
                            executeGUI_anyway(new Runnable() {
                                public void run() {
                                    pageCache.remove(loadedModule);
                                    if (loadedModule == currentModule)
                                        documentation.setText("<center><strong>" + Language.getText("functions.cannot-load-javadoc") + "</strong></center>");
                                    }
                                });
                            }
                        }
                    };
                // The placeholder is stored before the process starts, so a repeated selection
                // during the download sees LOADING and does not start another.
                pageCache.put(loadedModule, LOADING);
                process.start();
                }
            }
        else {
            // A cached page that lacks the expected markers shows a parse-failure notice instead.
            if (!showDocumentation(page, currentFunction))
                documentation.setText("<center><strong>" + Language.getText("functions.cannot-parse-javadoc") + "</strong></center>");
            }
        }



    /**
     * Cuts a section out of the Javadoc HTML by plain string search for markers, returning false
     * without touching the pane when any marker is missing.
     */
    private boolean showDocumentation(String page, FunctionInfo function) {
        if (function == null) {
            // With no function, the class description is used: the text after the first <P> that
            // follows the class-data marker, up to the constructor summary marker.
            String marker = "<!-- ======== START OF CLASS DATA ======== -->";
            int start = page.indexOf(marker);
            if (start == -1)
                return false;
            start += marker.length();

            marker = "<P>";
            start = page.indexOf(marker, start);
            if (start == -1)
                return false;
            start += marker.length();

            marker = "<!-- ======== CONSTRUCTOR SUMMARY ======== -->";
            int end = page.indexOf(marker, start);
            if (end == -1)
                return false;

            documentation.setText("<html><body>" + page.substring(start, end) + "</body></html>");
            return true;
            }
        else {
            // The anchor is built from the function name and its parameter type names; for name f
            // with parameters String and int[] it is <A NAME="f(java.lang.String,
            // java.lang.Object[])"><!-- --></A>, since every array type is written as
            // java.lang.Object[].
            StringBuffer buffer = new StringBuffer(128);
            buffer.append("<A NAME=\"");
            buffer.append(function.getName());
            buffer.append('(');
            boolean next = false;
            for (Iterator iterator = function.getParameterTypes().iterator(); iterator.hasNext(); ) {
                Class argument = (Class)iterator.next();
                if (next)
                    buffer.append(", ");
                else
                    next = true;
                buffer.append(argument.isArray() ? "java.lang.Object[]" : argument.getName());
                }
            buffer.append(")\"><!-- --></A>");
            int start = page.indexOf(buffer.toString());
            if (start == -1)
                return false;
            start += buffer.length();

            // The function's section runs from the first <PRE> after the anchor up to the next
            // <HR>, and the <PRE> tag itself is kept in the output.
            start = page.indexOf("<PRE>", start);
            if (start == -1)
                return false;
                
            int end = page.indexOf("<HR>", start);
            if (end == -1)
                return false;
                
            documentation.setText("<html><body>" + page.substring(start, end) + "</body></html>");
            return true;
            }                        
        }
    
    
    private final JTree functionTree;
    
	}
