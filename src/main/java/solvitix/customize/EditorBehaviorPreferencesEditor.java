/*
 * Builds the editor-behavior preferences page: one checkbox bound to the "smart-home-key-enabled"
 * key, shown as a titled, height-limited row inside the vertical panel that getPane returns. The
 * constructor builds and binds the control, so the page is complete once it has been constructed.
 */
package solvitix.customize;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import solvitix.util.Language;

import torn.gui.AbstractControlAdapters;
import torn.gui.GUIUtils;
import torn.prefs.gui.AbstractPreferencesNodeEditor;

public class EditorBehaviorPreferencesEditor extends AbstractPreferencesNodeEditor {
    private final JPanel pane = GUIUtils.createVerticalPanel();


    /****************************************/
    /* Construction                         */
    /****************************************/

    public EditorBehaviorPreferencesEditor() {
        pane.add(createKeyBehaviorChooser());
    }


    /**
     * The checkbox is bound to its key before it is laid out. The horizontal box sits inside a
     * left-aligned flow panel so it keeps its preferred width, and LimitHeightPanel stops the
     * titled group from growing taller than its contents.
     */
    private Component createKeyBehaviorChooser() {
        JCheckBox smartHomeKeyEnabledChoice = new JCheckBox(Language.getText("prefs.gui.editor.behavior.smart-home-key"));
        addControl("smart-home-key-enabled", AbstractControlAdapters.asAbstractControl(smartHomeKeyEnabledChoice));
        Box pane = Box.createHorizontalBox();
        pane.add(smartHomeKeyEnabledChoice);
        JPanel pane2 = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
        pane2.add(pane);
        setTitle(pane2, Language.getText("prefs.gui.editor.behavior.keys"));
        return pane2;
    }


    /****************************************/
    /* Editor Management                    */
    /****************************************/

    public Component getPane() {
        return pane;
    }


    private static void setTitle(JComponent pane, String title) {
        pane.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), title));
    }
}
