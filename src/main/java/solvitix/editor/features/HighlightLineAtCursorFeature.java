/*
 * Turns a highlight of the line at the caret on and off, and recolours it, as preferences change.
 * One listener keeps a highlighter that is created on first enable, installs or uninstalls it on
 * the enable key, and recolours it on the colour key. The initial call with a null event applies
 * the current settings before the listener is registered.
 */
package solvitix.editor.features;

import java.awt.Color;

import javax.swing.text.JTextComponent;

import solvitix.util.Disposal;

import torn.editor.features.LineAtCursorHighlighter;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class HighlightLineAtCursorFeature
{
  public static void install(final JTextComponent textComponent,
                             final Preferences preferencesNode,
                             Disposables disposables)
  {
    PreferenceChangeListener updater = new PreferenceChangeListener()
    {
      // Created on first enable and then kept, so later enables reuse the same highlighter.
      LineAtCursorHighlighter highlighter;

      public void preferenceChange(PreferenceChangeEvent event)
      {
        if (event == null) {
          updateEnabled();
        } else if ("highlight-line-at-cursor-enabled".equals(event.getKey())) {
          updateEnabled();
        } else if ("highlight-line-at-cursor-color".equals(event.getKey())) {
          updateColor();
        }
      }

      void updateEnabled()
      {
        // Defaults to false, so the highlight is off unless the preference is set.
        boolean enabled = preferencesNode.getBoolean("highlight-line-at-cursor-enabled", false);
        if (enabled) {
          if (highlighter == null) {
            highlighter = new LineAtCursorHighlighter();
            // The colour is read here only at creation; later colour changes go through
            // updateColor.
            highlighter.setHighlighterColor((Color)preferencesNode.get("highlight-line-at-cursor-color"));
          }
          highlighter.install(textComponent);
        } else {
          // A non-null text component on the highlighter shows it is currently installed;
          // otherwise uninstall is skipped.
          if (highlighter != null && highlighter.getTextComponent() != null) {
            highlighter.uninstall(textComponent);
          }
        }
      }

      void updateColor()
      {
        // Before the first enable there is nothing to recolour; the current colour is read when
        // the highlighter is created.
        if (highlighter != null) {
          highlighter.setHighlighterColor((Color)preferencesNode.get("highlight-line-at-cursor-color"));
        }
      }
    };
    updater.preferenceChange(null);
    preferencesNode.addPreferenceChangeListener(updater);
    if (disposables != null) {
      disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, updater));
    }
  }
}
