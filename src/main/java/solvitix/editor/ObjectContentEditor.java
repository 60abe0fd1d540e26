/*
 * Shows and edits an object's source text in a JEditorPane whose document is swapped per object
 * from documents shared through DocumentSharingContext. The inner TextEditor is what the edit
 * context registers and drives. Its setContent and clearContent pick a shared document and put it
 * in the pane, and its document and sticky-note listeners report edits back as content changes.
 * The constructor wires the features, toolbar and status line, plus a lower ServerFeatures panel
 * that also works through textEditor. Menus are built lazily from the actions the features put in
 * the pane's action map.
 */
package solvitix.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.StyleContext;

import solvitix.editor.features.BrowseSymbolAtCursor;
import solvitix.editor.features.Features;
import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.editor.features.TextTransformFeature;
import solvitix.editor.features.ToolTipResolver;
import solvitix.parts.TextInsertable;
import solvitix.project.Session;
import solvitix.util.DescriptionResolver;
import solvitix.util.Language;
import solvitix.util.Utils;

import palio.application.gui.Swing;
import palio.application.util.MenuCapable;
import palio.application.util.Messages;

import torn.dynamic.MethodInvocation;
import torn.editor.context.AbstractEditor;
import torn.editor.context.EditContext;
import torn.editor.context.StorageException;
import torn.editor.features.TextInsertionModeSwitch;
import torn.editor.gutter.Gutter;
import torn.editor.sticky.StickyNote;
import torn.editor.sticky.StickyNotes;
import torn.editor.sticky.StickyNotesManager;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.selectors.Selector;
import torn.prefs.Preferences;
import torn.util.Disposable;
import torn.util.Disposables;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Editor of the objects' source (the DOCUMENT content of the edit context):
 * the text over documents shared per object, with the editor's features,
 * the status line and the server's compilation and execution below.
 */
public class ObjectContentEditor implements Editor, Disposable, TextInsertable
{
    private final Session session;
    private final EditContext editContext;
    private final DocumentSharingContext documents;
    private final TextEditor textEditor = new TextEditor();
    private final JPanel pane = new JPanel(new BorderLayout());

    /**
     * Tooltips come from whatever ToolTipResolver is stored under the "tool-tip-resolver" client
     * property; when none is stored the pane shows no tooltip.
     */
    private final JEditorPane textPane = new JEditorPane()
    {
        public String getToolTipText(MouseEvent e)
        {
            ToolTipResolver resolver = (ToolTipResolver) getClientProperty("tool-tip-resolver");
            return resolver == null ? null : resolver.getToolTipText(e);
        }
    };

    public ObjectContentEditor
        (
            Session session, EditContext editContext, Selector objectSelector,
            DescriptionResolver describer, BrowseRequestHandler browser, Disposables disposables
        )
    {
        this.session = session;
        this.editContext = editContext;
        Preferences appearance = Preferences.getGlobalInstance().node("/gui/editor/text-appeareance");
        StyleContext styles = SyntaxHighlightingFeature.createStyleContext(appearance.node("syntax"), appearance, disposables);
        // The shared documents must exist before clearContent below, which asks them for the
        // document of no item. They are added to disposables so they are released along with the
        // rest of the editor.
        documents = new DocumentSharingContext(session, styles, editContext);
        disposables.add(documents);

        JScrollPane scroll = new JScrollPane(textPane);
        Gutter gutter = new Gutter(textPane);
        scroll.setRowHeaderView(gutter);
        // This runs before the action-map lookups and the notes() call below, which read state
        // held by textPane.
        Features.installAllFeatures(session, textPane, styles, gutter, describer, disposables);
        transforms = TextTransformFeature.createTextTransformActions(textPane);
        browseSymbol = new BrowseSymbolAtCursor(textPane, browser);
        // textEditor listens to the sticky notes so that a change of notes can mark the shown item
        // as changed; stateChanged filters these events by document.
        notes().addChangeListener(textEditor);
        // This starts on the shared document for a null item, so the pane and textEditor have a
        // document before the edit context ever calls textEditor.
        textEditor.clearContent();
        editContext.register(textEditor);

        ActionMap actions = textPane.getActionMap();
        JPanel text = new JPanel(new BorderLayout());
        text.add(Swing.toolBar(false, false, actions.get("undo"), actions.get("redo"), "-", actions.get("find-text"),
            actions.get("find-next"), actions.get("search-and-replace"), "-", actions.get("comment"),
            actions.get("new-sticky-note")), BorderLayout.NORTH);
        text.add(scroll, BorderLayout.CENTER);
        text.add(new EditorStatusLine(textPane, new TextInsertionModeSwitch(textPane),
            new Object[] { actions.get("sticky-notes-switch-visible"), customizeAction }), BorderLayout.SOUTH);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, text,
            new ServerFeatures(textEditor, session, objectSelector, editContext));
        // ServerFeatures works through the same textEditor as the text above it. A resize weight
        // of 0.8 gives the text area 80% of any extra height.
        split.setResizeWeight(0.8);
        pane.add(split, BorderLayout.CENTER);
    }

    /**
     * These are assigned in the constructor. getMenus reads entries 0 to 3 of transforms, so the
     * transform feature must yield at least four actions.
     */
    private final Action[] transforms;
    private final Action browseSymbol;
    /**
     * Field initializers run before the constructor body whatever their position in the class, so
     * this is already set when the status line receives it. It calls customize() by name through
     * MethodInvocation, so renaming that method breaks the action.
     */
    private final Action customizeAction = new GenericAction(Language.getText("editor.customize"),
        new Property("SmallIcon", ResourceManager.getIcon("small/gearwheel.gif")),
        new Property("MenuItemIcon", ResourceManager.getIcon("small/gearwheel.gif")),
        new MethodInvocation(this, "customize"));
    /**
     * This is null until the first getMenus call; after that the same array is returned every
     * time.
     */
    private Component[] menus;

    /**
     * The editor's menus (Edit, Search, View), built once from the features'
     * actions and the menu items they leave in the text component.
     */
    public Component[] getMenus()
    {
        if (menus == null)
        {
            ActionMap actions = textPane.getActionMap();
            // The "-" strings separate groups of entries. Entries produced by item() are null when
            // no menu object is stored under that key.
            menus = new Component[] {
                GUIUtils.createMenu(Language.getText("editor.menu.edit"), new Object[] {
                    actions.get("undo"), actions.get("redo"), "-", actions.get("cut-to-clipboard"),
                    actions.get("copy-to-clipboard"), actions.get("paste-from-clipboard"), "-",
                    actions.get("shift-line-left"), actions.get("shift-line-right"), actions.get("comment"),
                    actions.get("commentBlock"), "-", transforms[0], transforms[1], transforms[2], transforms[3], "-",
                    actions.get("new-sticky-note") }),
                GUIUtils.createMenu(Language.getText("editor.menu.search"), new Object[] {
                    actions.get("find-text"), actions.get("find-next"), actions.get("search-and-replace"),
                    actions.get("go-to-line"), "-", actions.get("jump-to-related-token"), browseSymbol }),
                GUIUtils.createMenu(Language.getText("editor.menu.view"), new Object[] {
                    item("line-numbering-menu"), item("line-wrap-menu"), item("quick-font-size-adjust-menu"),
                    item("sticky-notes-visible-menu"), "-", item("html-text-conversion-menu"),
                    item("plsql-text-conversion-menu"), "-", customizeAction }) };
        }
        return menus;
    }

    private Component item(String key)
    {
        // This returns null when the key holds nothing. Otherwise it returns a new menu element
        // made by the stored MenuCapable on each call.
        MenuCapable item = (MenuCapable) textPane.getClientProperty(key);
        return item == null ? null : item.createMenuElement();
    }

    public void customize()
    {
        // This is invoked through customizeAction from the status line and the View menu.
        new CustomizeEditorDialog(this, session).setVisible(true);
    }

    private StickyNotes notes()
    {
        // This expects the "sticky-notes" client property to hold a StickyNotesManager.
        return ((StickyNotesManager) textPane.getClientProperty("sticky-notes")).getStickyNotes();
    }

    /**
     * The object's text in the editor, as the edit context sees it.
     */
    public class TextEditor extends AbstractEditor implements DocumentListener, ChangeListener
    {
        /**
         * The item and the document change together in show(), so the document is always the one
         * shown for editedItem.
         */
        private Object editedItem;
        private Document document;

        public String getContentType() { return "DOCUMENT"; }

        public Object getEditedItem() { return editedItem; }

        public String getText() { return textPane.getText(); }

        public void moveCaretTo(int offset)
        {
            textPane.setCaretPosition(offset);
            textPane.requestFocusInWindow();
        }

        public Object getContent()
        {
            // An empty note array is stored as null, so content without notes carries null rather
            // than an empty array.
            StickyNote[] stickyNotes = notes().getStickyNotes(document);
            return new DocumentContent(textPane.getText(), stickyNotes.length == 0 ? null : stickyNotes);
        }

        public void setContent(Object itemID, Object newContent)
        {
            DocumentContent content = (DocumentContent) newContent;
            // A null content or null tag counts as empty text, so an object with no stored source
            // opens as an empty document.
            String tag = content == null || content.getTag() == null ? "" : content.getTag();
            // The same itemID gives back the same shared document, so it may still hold unsaved
            // edits. Those edits are kept because the tag overwrites the document only for an
            // unmodified item. For example, an unmodified item whose document holds "x" and whose
            // stored text is "y" gets "y".
            Document d = documents.getSharedDocument(itemID, tag);
            // a shared document kept from before may hold an older text
            if (!editContext.isItemModified(itemID) && !tag.equals(textOf(d)))
                Utils.setText(d, tag);
            show(itemID, d);
            // The notes are set for the document just shown. A null content passes null notes.
            notes().setStickyNotes(d, content == null ? null : content.getStickyNotes());
        }

        public void clearContent()
        {
            // The shared document for a null item serves as the blank state.
            show(null, documents.getSharedDocument(null, null));
        }

        private void show(Object itemID, Document d)
        {
            // The listener leaves the previous document first, so later edits to that still-shared
            // document don't fire content changes for the new item.
            if (document != null) document.removeDocumentListener(this);
            editedItem = itemID;
            document = d;
            d.addDocumentListener(this);
            // the caret of the object shown till now is kept before its document goes
            textPane.putClientProperty("content", itemID);
            textPane.setDocument(d);
        }

        private String textOf(Document d)
        {
            // This is used only for comparison with the stored text, so a range error yields ""
            // instead of propagating.
            try { return d.getText(0, d.getLength()); }
            catch (BadLocationException e) { return ""; }
        }

        public void insertUpdate(DocumentEvent e) { fireContentChanged(); }
        public void removeUpdate(DocumentEvent e) { fireContentChanged(); }
        /**
         * Attribute-only changes are not reported, so they never mark the item as modified.
         */
        public void changedUpdate(DocumentEvent e) { }

        // the sticky notes of the edited document changed
        public void stateChanged(ChangeEvent e)
        {
            // The notes manager reports changes for any document; only notes of the document now
            // shown count as a content change.
            if (e.getSource() == document) fireContentChanged();
        }
    }

    public Component getPane() { return pane; }

    public void startEditing(Object item)
    {
        try
        {
            editContext.setEditedItem(textEditor, item);
        }
        catch (StorageException e)
        {
            // On failure the editor is cleared so it shows no item rather than a partly set one,
            // and then the error is reported.
            editContext.clearEditedItem(textEditor);
            Messages.showErrorMessage(e);
        }
    }

    public void stopEditing() { editContext.clearEditedItem(textEditor); }

    public void cancelEditing() { }

    /**
     * This only unregisters textEditor. The shared documents are released through the disposables
     * given to the constructor.
     */
    public void dispose() { editContext.unregister(textEditor); }

    // the part insertion modules' target: the edited object's text, at the caret
    public boolean canInsert() { return textPane.isEditable() && textEditor.getEditedItem() != null; }

    public void insertText(String text)
    {
        // replaceSelection overwrites the selected text, or inserts at the caret when nothing is
        // selected. Focus then returns to the text.
        textPane.replaceSelection(text);
        textPane.requestFocusInWindow();
    }
}
