/*
 * Installs a token marker on a text component, shows its gutter component in gutter slot 2 and
 * paints its marks while "marker-enabled" (default true) is set, and builds a Ctrl-J action that
 * moves the caret to the end of the current mark. One Marker per text component is shared through
 * its "marker" client property and created lazily by getMarker, so install and the action use the
 * same marker whichever runs first. The install listener swaps the marker's gutter component with
 * a filler and follows "marker-color".
 */
package solvitix.editor.features;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import solvitix.editor.features.marker.ClassicPalioMarkAreaSelector;
import solvitix.editor.features.marker.GenericPalioMarkAreaSelector;
import solvitix.util.Disposal;
import solvitix.util.Language;
import solvitix.util.Utils;

import torn.editor.common.Fragment;
import torn.editor.gutter.Gutter;
import torn.editor.marker.DefaultMarkPainter;
import torn.editor.marker.MarkAreaSelector;
import torn.editor.marker.Marker;
import torn.gui.ExtendedAction;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.Property;
import torn.util.ResourceManager;

public class MarkerFeature {

    /**
     * Creates the marker once and caches it in the client property; jPalio picks the area selector
     * only on that first creation, and later calls return the cached marker whatever flag they
     * pass. The painter starts as null, so nothing is painted until install enables it.
     */
    private static Marker getMarker(JTextComponent textComponent,
                                    boolean jPalio) {

        Marker marker = (Marker) textComponent.getClientProperty("marker");
        if (marker == null) {
            MarkAreaSelector markAreaSelector = jPalio ? new GenericPalioMarkAreaSelector() : new ClassicPalioMarkAreaSelector();
            marker = new Marker(markAreaSelector);
            marker.setMarkPainter(null);
            marker.install(textComponent);
            textComponent.putClientProperty("marker", marker);
        }

        return marker;
    }


    public static void install(final JTextComponent textComponent,
                               final Preferences preferencesNode,
                               final Gutter gutter,
                               final boolean jPalio,
                               final Disposables disposables) {

        // All marker objects stay null until the first enable; enabled starts false, so a first
        // call that finds the preference true installs the marker.
        PreferenceChangeListener updater = new PreferenceChangeListener() {

            Marker marker;

            JComponent markerGutterComponent;

            Component filler;

            DefaultMarkPainter markPainter;

            boolean enabled = false;


            public void preferenceChange(PreferenceChangeEvent e) {
                // A null event (the initial call) is handled as an enable change.
                if (e == null || "marker-enabled".equals(e.getKey())) {
                    updateInstalled();
                } else if ("marker-color".equals(e.getKey())) {
                    updateColor();
                }
            }


            void updateInstalled() {

                boolean newEnabled = preferencesNode.getBoolean("marker-enabled", true);
                if (newEnabled != enabled) {
                    enabled = newEnabled;

                    if (enabled) {
                        if (marker == null)
                            createMarker();

                        // Disabling only clears the painter, and the marker stays installed on the
                        // component, so re-enabling just reattaches the painter and the gutter
                        // component.
                        marker.setMarkPainter(markPainter);
                        if (filler != null)
                            gutter.remove(filler);
                        // The filler is replaced in place at index 2, so the slot always holds
                        // exactly one of the two components.
                        gutter.add(markerGutterComponent, 2);

                    } else {
                        // Reached only after an earlier enable, so marker and
                        // markerGutterComponent are set.
                        marker.setMarkPainter(null);
                        gutter.remove(markerGutterComponent);
                        if (filler == null)
                            filler = Utils.createFiller();
                        gutter.add(filler, 2);
                    }

                    Component parent = gutter.getParent();
                    if (parent != null) {
                        parent.invalidate();
                        parent.validate();
                        parent.repaint();
                    } else {
                        gutter.invalidate();
                    }
                }

                // Covers a first run with the preference false, when the flip block above is
                // skipped.
                if (!enabled && filler == null) {
                    // Marker is hidden, so keep a placeholder in the gutter:
                    filler = Utils.createFiller();
                    gutter.add(filler, 2);
                }
            }


            void createMarker() {

                // May return a marker already created by createJumpToRelatedTokenAction.
                marker = MarkerFeature.getMarker(textComponent, jPalio);
                markerGutterComponent = marker.createGutterComponent();

                markPainter = new DefaultMarkPainter();

                // Gives the newly made gutter component and painter the current colour.
                updateColor();
            }


            void updateColor() {

                Color color = (Color) preferencesNode.get("marker-color");

                // Colour events can arrive before the marker was ever enabled, when both objects
                // are still null.
                if (markerGutterComponent != null)
                    markerGutterComponent.setForeground(color);

                if (markPainter != null)
                    markPainter.setColor(color);

                // Repaints only while marks are painted.
                if (enabled)
                    textComponent.repaint();
            }
        };

        updater.preferenceChange(null);
        preferencesNode.addPreferenceChangeListener(updater);
        if (disposables != null)
            disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, updater));
    }


    public static Action createJumpToRelatedTokenAction(final JTextComponent textComponent,
                                                        final boolean jPalio) {

        // Calling this installs the shared marker on the component even if install never enabled
        // it; it then has no painter, but marks can still be found.
        final Marker marker = MarkerFeature.getMarker(textComponent, jPalio);

        final Action action = new ExtendedAction(Language.getText("editor.jump-to-related-token"),
                                           new Property("MenuItemIcon", ResourceManager.getIcon("actions/jump-to-related-token.gif")),
                                           new Property(Action.SMALL_ICON, ResourceManager.getIcon("actions/jump-to-related-token.gif")),
                                           new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_DOWN_MASK))) {

            public void actionPerformed(ActionEvent e) {
                // With no mark, the caret stays where it is.
                Fragment mark = marker.getMark();
                if (mark != null)
                    textComponent.setCaretPosition(mark.getEndOffset());
            }
        };

        // Keeps the action enabled only while a mark exists; this is checked once now and again on
        // each marker change.
        ChangeListener actionUpdater = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                action.setEnabled(marker.getMark() != null);
            }
        };
        actionUpdater.stateChanged(null);
        marker.addChangeListener(actionUpdater);

        // Install Ctrl-J keystroke to the text component:
        textComponent.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_DOWN_MASK), "jump-to-related-token");

        return action;
    }

}
