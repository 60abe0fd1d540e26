/*
 * Builds a non-modal dialog for editing the preferences under the "/gui/editor" node. The tabs
 * come from a TabBasedPreferencesEditor, and an anonymous factory maps each known child node's
 * metadata to its matching editor panel. Escape, registered on the root pane, runs the cancel
 * action. An action event from the editor closes the dialog. The dialog's own default button is
 * taken from the editor when it offers one.
 */
package solvitix.editor;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import solvitix.customize.EditorBehaviorPreferencesEditor;
import solvitix.customize.FeaturesPreferencesEditor;
import solvitix.customize.MiscPreferencesEditor;
import solvitix.customize.SearchPreferencesEditor;
import solvitix.customize.TextPreferencesEditor;
import solvitix.util.Language;

import palio.application.session.CommonsSession;

import torn.gui.GUIUtils;
import torn.prefs.NodeDescription;
import torn.prefs.Preferences;
import torn.prefs.gui.PreferencesNodeEditor;
import torn.prefs.gui.PreferencesNodeEditorFactory;
import torn.prefs.gui.TabBasedPreferencesEditor;
import torn.util.GenericActionListener;

public class CustomizeEditorDialog extends JDialog {

    /** Creates the editor customization dialog, owned by
     *  the window containing <code>owner</code>'s pane  */
    public CustomizeEditorDialog(ObjectContentEditor owner,
                                 CommonsSession commonsSession) {
        // The owner is the window that holds the editor's pane, and the final false argument makes
        // the dialog non-modal. The dialog is packed only after setupDialog has installed the
        // content, so the size it gets is the size of the filled editor.
        super((Frame)SwingUtilities.windowForComponent(owner.getPane()),
              Language.getText("editor.customize"), false);
        setupDialog();
        pack();
        GUIUtils.centerOnScreen(this);
    }

    void setupDialog() {
        PreferencesNodeEditorFactory nodeEditorFactory =
            new PreferencesNodeEditorFactory() {
                final Preferences root = Preferences.getGlobalInstance();

                public PreferencesNodeEditor createEditor(NodeDescription node) {
                    // The match compares the metadata objects by identity, so a node matches only
                    // when it is the same instance held for that preferences path.
                    if ( root.node("/gui/editor/text-appeareance").getMetaData() == node )
                        return new TextPreferencesEditor(true);
                    if ( root.node("/gui/editor/misc").getMetaData() == node )
                        return new MiscPreferencesEditor();
                    if ( root.node("/gui/editor/features").getMetaData() == node )
                        return new FeaturesPreferencesEditor();
                    if ( root.node("/gui/editor/search").getMetaData() == node )
                        return new SearchPreferencesEditor();
                    if ( root.node("/gui/editor/behavior").getMetaData() == node )
                        return new EditorBehaviorPreferencesEditor();
                    // Any node the factory does not recognise gets null, and what the tab editor
                    // does with it is left to TabBasedPreferencesEditor.
                    return null;
                }
            };

        final TabBasedPreferencesEditor editor =
            new TabBasedPreferencesEditor(
                Preferences.getGlobalInstance().node("/gui/editor"),
                nodeEditorFactory);

        // Action events from the preferences editor are routed to this dialog's dispose method.
        editor.addActionListener(new GenericActionListener(this, "dispose"));

        final AbstractAction cancel = new AbstractAction("CANCEL") {
                public void actionPerformed(ActionEvent e) {
                    // With pending scratchpad changes, Escape only cancels those edits and leaves
                    // the dialog open. With no changes, it closes the dialog.
                    if ( editor.getScratchpad().getModificationState() )
                        editor.cancel();
                    else
                        dispose();
                }
            };

        KeyStroke ESCAPE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        getRootPane().registerKeyboardAction(
            cancel, ESCAPE, JComponent.WHEN_IN_FOCUSED_WINDOW);

        // The default button is installed only when the editor supplies one, so Enter does nothing
        // special otherwise.
        JButton defaultButton = editor.getDefaultButton();
        if ( defaultButton != null )
            getRootPane().setDefaultButton(defaultButton);

        setContentPane(editor);
    }


}
