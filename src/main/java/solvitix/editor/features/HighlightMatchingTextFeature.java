/*
 * Replaces a text component's highlighter with one that, for each painted line, first paints every
 * current search match and then the usual layered highlights. The search feature reports matches
 * through "matchedText" property changes, which this handler follows only while the preference
 * enables it. The preference listener also rebuilds the painter when the colour changes. The
 * handler is initialized with a null preference event before it is installed as the component's
 * highlighter, so the painter exists before any painting.
 */
package solvitix.editor.features;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Segment;
import javax.swing.text.View;

import solvitix.util.Disposal;

import torn.editor.common.Fragment;
import torn.editor.common.SegmentCache;
import torn.editor.search.MatchedTextResolver;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class HighlightMatchingTextFeature
{
  public static void install(final JTextComponent textComponent,
                             final SearchFeature searchFeature,
                             final Preferences preferencesNode,
                             Disposables disposables)
  {
    final
    class HighlightHandler extends DefaultHighlighter
      implements PreferenceChangeListener, PropertyChangeListener
    {
      /**
       * Enabled state, current match resolver and painter are shared between the preference,
       * property and painting callbacks.
       */
      boolean enabled;
      MatchedTextResolver matchedText;
      LayeredHighlighter.LayerPainter painter;

      public void paintLayeredHighlights(Graphics g, int startOffset, int endOffset,
                                         Shape viewBounds, JTextComponent editor, View view)
      {
        // matchedText is null when the feature is disabled, and then only the standard highlights
        // are drawn.
        if (matchedText != null) {
          paintMatchingTextHighlights(g, startOffset, endOffset, viewBounds, editor, view);
        }
        // Matches are painted first, so selection and other highlights are drawn on top of them.
        super.paintLayeredHighlights(g, startOffset, endOffset, viewBounds, editor, view);
      }

      void paintMatchingTextHighlights(Graphics g, int startOffset, int endOffset,
                                       Shape viewBounds, JTextComponent editor, View view)
      {
        Segment text = SegmentCache.getSegment();
        try {
          // The view's element is taken as the line; match offsets are relative to the line text,
          // so a fragment 4..9 on a line starting at offset 120 paints 124..129.
          Element line = view.getElement();
          int line_p0 = line.getStartOffset();
          int lineLength = line.getEndOffset() - line_p0;

          editor.getDocument().getText(line_p0, lineLength, text);

          Fragment[] matchedFragments = matchedText.getMatches(text.array, text.offset, text.count);
          // Null means this line has no matches.
          if (matchedFragments == null) return;
          for (int i = 0; i < matchedFragments.length; i++) {
            Fragment fragment = matchedFragments[i];
            int frag_p0 = (line_p0 + fragment.getStartOffset());
            int frag_p1 = (line_p0 + fragment.getEndOffset());
            painter.paintLayer(g, frag_p0, frag_p1, viewBounds, editor, view);
          }
        } catch (BadLocationException ex) {
          // A bad location just skips match painting for this line; the standard highlights still
          // follow.
          ;
        } finally {
          // The segment goes back to the cache on every path, including the early return for no
          // matches.
          SegmentCache.releaseSegment(text);
        }
      }

      public void propertyChange(PropertyChangeEvent event)
      {
        matchedText = searchFeature.getMatchedText();
        // The whole component is repainted because matches may lie anywhere in the text.
        textComponent.repaint();
      }

      public void preferenceChange(PreferenceChangeEvent event)
      {
        if (event == null) {
          updateEnabled();
        } else if ("highlight-matching-text-enabled".equals(event.getKey())) {
          updateEnabled();
        } else if ("highlight-matching-text-color".equals(event.getKey())) {
          updateColor();
        }
      }

      void updateEnabled()
      {
        // Defaults to true, so matches are highlighted unless the preference turns this off.
        enabled = preferencesNode.getBoolean("highlight-matching-text-enabled", true);
        if (enabled) {
          matchedText = searchFeature.getMatchedText();
          searchFeature.addPropertyChangeListener("matchedText", this);
          updateColor();
        } else {
          // Clearing the resolver is what stops match painting; the painter is kept.
          matchedText = null;
          searchFeature.removePropertyChangeListener("matchedText", this);
        }
        textComponent.repaint();
      }

      void updateColor()
      {
        // The painter is rebuilt only while enabled; updateEnabled calls this on enabling, so a
        // colour changed while disabled applies when the feature is next enabled.
        if (enabled) {
          Color color = (Color)preferencesNode.get("highlight-matching-text-color");
          painter = new DefaultHighlightPainter(color);
        }
      }
    } //class

    HighlightHandler highlightHandler = new HighlightHandler();
    highlightHandler.preferenceChange(null);
    preferencesNode.addPreferenceChangeListener(highlightHandler);
    if (disposables != null) {
      disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, highlightHandler));
    }
    // Installed last, once the painter and match state are ready.
    textComponent.setHighlighter(highlightHandler);
  }
}
