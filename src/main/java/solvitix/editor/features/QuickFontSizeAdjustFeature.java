/*
 * Keeps a style's font size equal to the "font-size" preference times a scale factor stored in the
 * same style under "FontScale", and offers a menu of five check items that set that factor. An
 * Updater recomputes the size whenever the style or the preference changes. A menu item writes its
 * scale into the style, which fires the style's change listeners and so triggers the recompute,
 * and every item re-selects itself from the style on each change.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import solvitix.util.Disposal;
import solvitix.util.Language;

import palio.application.util.MenuCapable;

import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.ResourceManager;

public class QuickFontSizeAdjustFeature implements MenuCapable {

    public static final String FontScaleAttribute = "FontScale";


    public QuickFontSizeAdjustFeature(final Style style, final Preferences preferencesNode,
                                      final Disposables disposables) {

        // The style is assigned here and read by the menu items; the field is declared after the
        // constructor.
        this.style = style;

        class Updater implements ChangeListener, PreferenceChangeListener {

            public void stateChanged(ChangeEvent e) {
                udjustFontSize();
            }


            public void preferenceChange(PreferenceChangeEvent e) {
                udjustFontSize();
            }


            void udjustFontSize() {

                Integer oldFontSize = (Integer) style.getAttribute(StyleConstants.FontSize);
                Integer unscaledFontSize = (Integer) preferencesNode.get("font-size");

                Float scale = (Float) style.getAttribute(QuickFontSizeAdjustFeature.FontScaleAttribute);
                // A missing scale or a scale of 1 keeps the preference size. Otherwise the scaled
                // value is rounded, for example 12 at 1.3 gives 15.6 and becomes 16, and 12 at .75
                // gives 9.
                Integer newFontSize = scale != null && scale.floatValue() != 1
                                      ? new Integer(Math.round(unscaledFontSize.intValue() * scale.floatValue()))
                                      : unscaledFontSize;
                // Writing to the style fires its change listeners, including this updater; this
                // equality check makes the second pass stop instead of looping.
                if (!newFontSize.equals(oldFontSize))
                    style.addAttribute(StyleConstants.FontSize, newFontSize);
            }
        }

        Updater updater = new Updater();
        // Applies the current scale and preference once before listening.
        updater.udjustFontSize();

        style.addChangeListener(updater);
        preferencesNode.addPreferenceChangeListener("font-size", updater);

        if (disposables != null) {
            disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, "font-size", updater));
            // When a Disposables is given, both registrations are removed on disposal.
            disposables.add(Disposal.changetListenerDisposal(style, updater));
        }
    }
    
    private final Style style;


    /**
     * Each item uses the enclosing style; it listens both to its own clicks and to style changes.
     */
    final class QuickFontSizeAdjustMenuItem
            extends JCheckBoxMenuItem implements ActionListener, ChangeListener {

        private final Float fontScale;


        public QuickFontSizeAdjustMenuItem(String name,
                                           float fontScale) {

            super(name);
            this.fontScale = new Float(fontScale);

            addActionListener(this);
            // Sets the initial check mark before the item starts listening to the style.
            stateChanged(null);
            style.addChangeListener(this);
        }


        public void actionPerformed(ActionEvent e) {

            // Only stores the scale; the size is recomputed by the Updater through the style's
            // change event.
            style.addAttribute(QuickFontSizeAdjustFeature.FontScaleAttribute, fontScale);
        }


        public void stateChanged(ChangeEvent e) {

            Object scale = style.getAttribute(QuickFontSizeAdjustFeature.FontScaleAttribute);
            // A style with no scale counts as scale 1, so by default the 1f item is the checked
            // one.
            setSelected(scale == null ? fontScale.floatValue() == 1 : fontScale.equals(scale));
        }
    }


    /**
     * Each call builds a new menu whose items register themselves on the shared style.
     */
    public JMenuItem createMenuElement() {

        JMenu menu = new JMenu(Language.getText("editor.font-size.title"));
        menu.setIcon(ResourceManager.getIcon("small/font.gif"));

        menu.add(new QuickFontSizeAdjustMenuItem(Language.getText("editor.font-size.1"), .75f));
        menu.add(new QuickFontSizeAdjustMenuItem(Language.getText("editor.font-size.2"), .9f));
        menu.add(new QuickFontSizeAdjustMenuItem(Language.getText("editor.font-size.3"), 1f));
        menu.add(new QuickFontSizeAdjustMenuItem(Language.getText("editor.font-size.4"), 1.3f));
        menu.add(new QuickFontSizeAdjustMenuItem(Language.getText("editor.font-size.5"), 1.75f));

        return menu;
    }

}
