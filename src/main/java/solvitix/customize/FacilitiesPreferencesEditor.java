/*
 * Builds the facilities preferences page from two titled groups of checkboxes, one for tree
 * behaviour and one for the objects module. Each checkbox is bound to a preference key through
 * addControl. The constructor stacks the groups top to bottom in a vertical Box, trees first, and
 * getPane hands that Box to the caller. Each group is a LimitHeightPanel, so the vertical Box
 * cannot stretch it beyond its preferred height.
 */
package solvitix.customize;

import java.awt.Component;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import solvitix.util.Language;

import torn.gui.AbstractControlAdapters;
import torn.prefs.gui.AbstractPreferencesNodeEditor;

public class FacilitiesPreferencesEditor extends AbstractPreferencesNodeEditor {
    private final Container pane = Box.createVerticalBox();


    /****************************************/
    /* Construction                         */
    /****************************************/

    public FacilitiesPreferencesEditor() {
        pane.add(createTreeBehaviorFacilitiesChooser());
        pane.add(createObjectModuleFacilitiesChooser());
    }


    /**
     * Binds the three checkboxes to their keys, then stacks them in a column. BoxLayout needs the
     * panel it lays out as a constructor argument, so the panel is first created with a null
     * layout and given the Y-axis layout afterwards.
     */
    private Component createObjectModuleFacilitiesChooser() {
        JCheckBox   objectEditorHistoryChoice       = new JCheckBox(Language.getText("prefs.gui.facilities.object-editor-history-enabled"));
        JCheckBox   modifiedObjectsfastAccessChoice = new JCheckBox(Language.getText("prefs.gui.facilities.modified-objects-fast-access-enabled"));
        JCheckBox   favoriteObjectsfastAccessChoice = new JCheckBox(Language.getText("prefs.gui.facilities.favorite-objects-fast-access-enabled"));

        addControl("object-editor-history-enabled",       AbstractControlAdapters.asAbstractControl(objectEditorHistoryChoice));
        addControl("modified-objects-fast-access-enabled", AbstractControlAdapters.asAbstractControl(modifiedObjectsfastAccessChoice));
        addControl("favorite-objects-fast-access-enabled", AbstractControlAdapters.asAbstractControl(favoriteObjectsfastAccessChoice));


        JPanel pane = new LimitHeightPanel(null);
        pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));

        pane.add(objectEditorHistoryChoice);
        pane.add(modifiedObjectsfastAccessChoice);
        pane.add(favoriteObjectsfastAccessChoice);

        setTitle(pane, Language.getText("prefs.gui.facilities.objects-module"));
        return pane;
    }


    /**
     * Follows the same pattern as the objects-module group, with two checkboxes: each is bound to
     * its key and then laid out in a single Y-axis column under an etched, titled border.
     */
    private Component createTreeBehaviorFacilitiesChooser() {
        JCheckBox   selectingTypeSelectsSubtypesChoice = new JCheckBox(Language.getText("prefs.gui.facilities.selecting-type-selects-subtypes"));
        JCheckBox   autoExpandCategoryTreesChoice      = new JCheckBox(Language.getText("prefs.gui.facilities.auto-expand-category-trees-enabled"));

        addControl("selecting-type-selects-subtypes",      AbstractControlAdapters.asAbstractControl(selectingTypeSelectsSubtypesChoice));
        addControl("auto-expand-category-trees-enabled", AbstractControlAdapters.asAbstractControl(autoExpandCategoryTreesChoice));


        JPanel pane = new LimitHeightPanel(null);
        pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));

        pane.add(selectingTypeSelectsSubtypesChoice);
        pane.add(autoExpandCategoryTreesChoice);

        setTitle(pane, Language.getText("prefs.gui.facilities.trees"));
        return pane;
    }


    /****************************************/
    /* Editor Management                    */
    /****************************************/

    public Component getPane() {
        return pane;
    }


    /**
     * Gives the group an etched border that carries the localized title.
     */
    private static void setTitle(JComponent pane, String title) {
        pane.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), title));
    }
}
