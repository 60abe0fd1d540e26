/*
 * Builds the features preferences page from four titled groups, stacked in a vertical Box in the
 * order auto text, marker, text-block collapsing and CSS syntax highlighting. Each group binds its
 * checkboxes, colour fields or tag list to preference keys through addControl and then lays them
 * out. Two groups also install a change listener, so that a master checkbox enables or disables
 * its dependent controls. Each group ends in a left-aligned, flow-layout LimitHeightPanel, which
 * keeps the inner controls at their preferred size and stops the vertical Box from stretching the
 * group taller.
 */
package solvitix.customize;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.util.Language;

import torn.gui.AbstractControlAdapters;
import torn.gui.ColorField;
import torn.prefs.gui.AbstractPreferencesNodeEditor;

public class FeaturesPreferencesEditor extends AbstractPreferencesNodeEditor {
    private final Container pane = Box.createVerticalBox();


    /****************************************/
    /* Construction                         */
    /****************************************/

    public FeaturesPreferencesEditor() {
        pane.add(createAutoTextChooser());
        pane.add(createMarkerChooser());
        pane.add(createTextBlockCollapsingChooser());
        pane.add(createSyntaxHighlightingChooser());
    }


    private Component createAutoTextChooser() {
        final JCheckBox enabledChoice    = new JCheckBox(Language.getText("prefs.gui.features.auto-text-enabled"));
        final JCheckBox htmlAutoTextChoice = new JCheckBox(Language.getText("prefs.gui.features.auto-text-html"));
        final JCheckBox plsqlAutoTextChoice = new JCheckBox(Language.getText("prefs.gui.features.auto-text-plsql"));


        // Whenever the master checkbox changes state, the listener copies its selection into the
        // enabled state of the HTML and PL/SQL boxes, so those boxes can be edited only while auto
        // text is on.
        enabledChoice.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                boolean enabled = enabledChoice.isSelected();
                htmlAutoTextChoice.setEnabled(enabled);
                plsqlAutoTextChoice.setEnabled(enabled);
            }
        });


        addControl("auto-text-enabled", AbstractControlAdapters.asAbstractControl(enabledChoice));
        addControl("auto-text-html",    AbstractControlAdapters.asAbstractControl(htmlAutoTextChoice));
        addControl("auto-text-plsql",   AbstractControlAdapters.asAbstractControl(plsqlAutoTextChoice));


        // REMAINDER width gives each checkbox its own row, anchored west. The left inset is raised
        // to 20 only after the master checkbox has been added, so the two dependent boxes appear
        // indented beneath it.
        JPanel                  pane = new JPanel(new GridBagLayout());
        GridBagConstraints     bag  = new GridBagConstraints();
        bag.anchor  = GridBagConstraints.WEST;
        bag.weightx = -1;
        bag.fill    = GridBagConstraints.NONE;
        bag.gridwidth = GridBagConstraints.REMAINDER;
        pane.add(enabledChoice, bag);
        bag.insets.left = 20;
        pane.add(htmlAutoTextChoice, bag);
        pane.add(plsqlAutoTextChoice, bag);

        JPanel pane2 = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
        pane2.add(pane);
        setTitle(pane2, Language.getText("prefs.gui.features.auto-text"));
        return pane2;
    }


    /**
     * Places one checkbox, bound to the CSS highlighting key, in a left-aligned, height-limited
     * row.
     */
    private Component createSyntaxHighlightingChooser() {
        JCheckBox cssChoice = new JCheckBox(Language.getText("prefs.gui.features.css-syntax-highlighting-enabled"));

        addControl("css-syntax-highlighting-enabled", AbstractControlAdapters.asAbstractControl(cssChoice));

        JPanel pane = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
        pane.add(cssChoice);

        setTitle(pane, Language.getText("prefs.gui.features.css-syntax-highlighting"));
        return pane;
    }


    /**
     * Binds the enabled flag and the colour to separate keys. The row shows the checkbox, a
     * 20-pixel gap, a label with a trailing space and then the colour field, all in one horizontal
     * Box.
     */
    private Component createMarkerChooser() {
        JCheckBox           enabledChoice = new JCheckBox(Language.getText("prefs.gui.features.marker-enabled"));
        final ColorField colorChoice   = new ColorField();

        addControl("marker-enabled",  AbstractControlAdapters.asAbstractControl(enabledChoice));
        addControl("marker-color",    AbstractControlAdapters.asAbstractControl(colorChoice));


        final Box topPane = Box.createHorizontalBox();
        topPane.add(enabledChoice);
        topPane.add(Box.createHorizontalStrut(20));
        topPane.add(new JLabel(Language.getText("prefs.gui.features.marker-color") + " "));
        topPane.add(colorChoice);


        JPanel pane = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
        pane.add(topPane);

        setTitle(pane, Language.getText("prefs.gui.features.marker"));
        return pane;
    }


    /**
     * Binds five controls. The tag list control is passed to addControl directly, while the others
     * are wrapped by AbstractControlAdapters. The colour field is not tied to the master checkbox;
     * only the script box, the tags box and the tag list pane are switched by it.
     */
    private Component createTextBlockCollapsingChooser() {
        final JCheckBox         enabledChoice  = new JCheckBox(Language.getText("prefs.gui.features.text-block-collapsing-enabled"));
        final ColorField        colorChoice    = new ColorField();
        final JCheckBox         scriptChoice   = new JCheckBox(Language.getText("prefs.gui.features.text-block-collapsing-script"));
        final JCheckBox         tagsChoice     = new JCheckBox(Language.getText("prefs.gui.features.text-block-collapsing-tags"));
        final StringListPopupControl tagListChoice  = new StringListPopupControl();

        addControl("text-block-collapsing-enabled",   AbstractControlAdapters.asAbstractControl(enabledChoice));
        addControl("text-block-collapsing-color",  AbstractControlAdapters.asAbstractControl(colorChoice));
        addControl("text-block-collapsing-script", AbstractControlAdapters.asAbstractControl(scriptChoice));
        addControl("text-block-collapsing-tags",   AbstractControlAdapters.asAbstractControl(tagsChoice));
        addControl("text-block-collapsing-tag-list",   tagListChoice);


        Box topPane = Box.createHorizontalBox();
        topPane.add(enabledChoice);
        topPane.add(Box.createHorizontalStrut(20));
        topPane.add(new JLabel(Language.getText("prefs.gui.features.text-block-collapsing-color") + " "));
        topPane.add(colorChoice);


        // Enables the script box, the tags box and the tag-list pane only while collapsing is
        // selected. The tag list is toggled through its pane, which is the component actually
        // placed in the layout.
        enabledChoice.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                boolean enabled = enabledChoice.isSelected();
                scriptChoice.setEnabled(enabled);
                tagsChoice.setEnabled(enabled);
                tagListChoice.getPane().setEnabled(enabled);
            }
        });


        JPanel             pane = new JPanel(new GridBagLayout());
        GridBagConstraints bag  = new GridBagConstraints();
        bag.anchor  = GridBagConstraints.WEST;
        bag.weightx = -1;
        bag.fill    = GridBagConstraints.NONE;
        bag.gridwidth = GridBagConstraints.REMAINDER;
        // Row one holds the checkbox-and-colour row, and from then on the left inset is 20, which
        // indents everything below it. The script box takes a full row. The tags box uses width 1
        // and the tag-list pane uses REMAINDER, so those two share the third row.
        pane.add(topPane, bag);
        bag.insets.left = 20;
        pane.add(scriptChoice, bag);
        bag.gridwidth = 1;
        pane.add(tagsChoice, bag);
        bag.gridwidth = GridBagConstraints.REMAINDER;
        pane.add(tagListChoice.getPane(), bag);

        JPanel pane2 = new LimitHeightPanel(new FlowLayout(FlowLayout.LEFT));
        pane2.add(pane);
        setTitle(pane2, Language.getText("prefs.gui.features.text-block-collapsing"));
        return pane2;
    }


    /****************************************/
    /* Editor Management                    */
    /****************************************/

    public Component getPane() {
        return pane;
    }


    /**
     * Applies an etched, titled border to a group.
     */
    private static void setTitle(JComponent pane, String title) {
        pane.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), title));
    }
}
