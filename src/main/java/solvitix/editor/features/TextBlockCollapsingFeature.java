/*
 * Computes which lines of a syntax-highlighted document start collapsible blocks, and puts a block
 * collapser into an editor gutter under the control of preferences. The nested block builder scans
 * the tokens of one start line for two kinds of block. One is a script opener whose closer lies on
 * a later line. The other is an opening tag whose name is in a configured list and whose matching
 * tag starts on a later line. The install method adds a preference listener that runs once at
 * install and again on each change, turning the collapser on or off, recolouring its gutter
 * component, or rebuilding its block model when the script or tag settings change.
 */
package solvitix.editor.features;

import java.awt.Color;
import java.awt.Component;

import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import solvitix.editor.features.util.SyntaxUtils;
import solvitix.util.Disposal;
import solvitix.util.Utils;

import torn.editor.common.SegmentUtilities;
import torn.editor.gutter.Gutter;
import torn.editor.syntax.Keywords;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenWalker;
import torn.editor.syntax.util.TagInfo;
import torn.editor.syntax.util.TagParser;
import torn.editor.syntax.util.TagWalker;
import torn.editor.textblock.DefaultTextBlockModel;
import torn.editor.textblock.TextBlockCollapser;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.TextUtils;

public class TextBlockCollapsingFeature {
	/**
	 * Finds block ends by walking tokens, not raw text, and keeps one token walker between calls
	 * during a model update.
	 */
	static final class PalioBlockBuilder extends DefaultTextBlockModel.BasicBlockBuilder {
		final Segment text = new Segment();
		final boolean script;
		/**
		 * Null when tag blocks are turned off; TagMarker and TagName tokens are then skipped
		 * entirely.
		 */
		final Keywords keywords_tagList;
		
		/**
		 * Kept across findBlockEndLine calls so a later start line can go on from the current
		 * position without repositioning; cleared after every model update so the next update
		 * starts from a fresh walker.
		 */
		TokenWalker token;
		
		PalioBlockBuilder(boolean script, String[] tagList) {
			this.script = script;

			if (tagList != null) {
				keywords_tagList = new Keywords(false);

				for (int i=0; i<tagList.length; i++)
					keywords_tagList.put(tagList[i]);
			}
			else
				keywords_tagList = null;
		}

		public void updateModel(DefaultTextBlockModel model, DefaultTextBlockModel.ModelChanges changes, int changeStartLine, int changeEndLine) {
			super.updateModel(model, changes, changeStartLine, changeEndLine);

			// Reset only after the base update has finished all its findBlockEndLine calls.
			token = null;
		}
		
		protected int findBlockEndLine(Element root, int blockStartLine) {
			SyntaxDocument document = (SyntaxDocument)root.getDocument();
			
			if (document.getTokenizer() == null) return -1;
			
			Element element = root.getElement(blockStartLine);
			int startOffset = element.getStartOffset();
			int endOffset = element.getEndOffset();
			int documentEndOffset = document.getLength();
			
			// A walker still at or past this line's start is reused; one that lies before it is
			// replaced by a walker positioned at the line start.
			if (token == null || token.getTokenStartOffset() < startOffset)
				token = document.getTokenWalkerForPosition(startOffset);

			// Records whether the last tag marker seen on this line marked a closing tag, so that
			// the tag name that follows is not treated as an opener.
			boolean isCloseTag = false;
			
			do {
				String tokenStyle = token.getTokenStyle();
				
				if (tokenStyle == "ScriptMarker") {
					// Only the "$$(" marker opens a script block; the closer search starts just
					// after that token and may run to the end of the document.
					if (script && SegmentUtilities.equals(token.getTokenText(text), "$$(")) {
						int tagCloserOffset = findScriptCloser(document, token.getTokenStartOffset() + token.getTokenLength(), documentEndOffset);
						int blockEndLine;

						// A closer on the same line makes no block; the scan then goes on with the
						// next token of the line.
						if (tagCloserOffset != -1 && (blockEndLine = root.getElementIndex(tagCloserOffset)) > blockStartLine) {
							return blockEndLine;
						}
					}
				}
				else if (tokenStyle == "TagMarker") {
					if (keywords_tagList != null) {
						// Loads the marker text into the shared segment; markers matched by
						// neither helper leave the flag as it was.
						token.getTokenText(text);

						if (isOpenTagStartMarker(text))
							isCloseTag = false;
						else if (isCloseTagStartMarker(text))
							isCloseTag = true;
					}
				}
				else if (tokenStyle == "TagName") {
					if (keywords_tagList != null && !isCloseTag && isTagNameListed(token.getTokenText(text))) {
						// Parses the whole tag around the name token so that its type and its
						// complementary tag can be found.
						TagWalker tag = TagParser.getTagWalkerForPosition(document, token.getTokenStartOffset());
						TagInfo current = tag.current();
						TagInfo end;
						int blockEndLine;

						// tag type 1 is an opening tag
						if (current != null && current.getTagType() == 1 && (end = TagParser.findComplementaryTag(tag)) != null && (blockEndLine = root.getElementIndex(end.getTagStartOffset())) > blockStartLine) {
							// The block ends on the line holding the start offset of the
							// complementary tag.
							return blockEndLine;
						}
					}
				}
			} while (token.next() && token.getTokenStartOffset() < endOffset);

			return -1;
		}
		
		/**
		 * Walks tokens from startOffset and returns the start offset of the first ")$$" script
		 * marker. It returns -1 at the first HTML-style token or at endOffset, so a script block
		 * never spans HTML. The local walker shadows the field, which leaves the outer scan
		 * position untouched.
		 */
		private int findScriptCloser(SyntaxDocument document, int startOffset, int endOffset) {
			TokenWalker token = document.getTokenWalkerForPosition(startOffset);

			do {
				String tokenStyle = token.getTokenStyle();

				if (tokenStyle == "ScriptMarker" && SegmentUtilities.equals(token.getTokenText(text), ")$$")) {
					return token.getTokenStartOffset();
				}

				if (SyntaxUtils.isHTMLStyle(tokenStyle)) {
					return -1;
				}
			} while (token.next() && token.getTokenStartOffset() < endOffset);

			return -1;
		}

		private boolean isTagNameListed(Segment text) {
			// Matches the segment's characters in place, without building a String.
			return keywords_tagList.isKeyword(text.array, text.offset, text.count);
		}

		private static boolean isOpenTagStartMarker(Segment text) {
			// True only for a one-character "<" marker.
			return text.count == 1 && text.array[ text.offset ] == '<';
		}

		private static boolean isCloseTagStartMarker(Segment text) {
			// True only for a two-character marker whose characters are '/' then '>'.
			return text.count == 2 && text.array[ text.offset ] == '/' && text.array[ text.offset + 1 ] == '>';
		}
	} 

	// PUBLIC STATIC SCOPE ====================================================================================================
	
	public static void install(JTextComponent textComponent, Preferences preferencesNode, Gutter gutter, boolean jPalio, Disposables disposables) {
		// The collapser is created on the first enable and kept after a disable, so enabling again
		// reuses it; the filler takes gutter slot 1 while the collapser is off.
		class Installer implements PreferenceChangeListener {
			TextBlockCollapser textBlockCollapser;
			Component filler;
			
			boolean enabled = false;
		
			public void preferenceChange(PreferenceChangeEvent e) {
				String key;
				
				// A null event, sent at install, only applies the enabled state; colour and block
				// settings are read when the collapser is first created.
				if (e == null || "text-block-collapsing-enabled".equals(key = e.getKey()))
					updateEnabled();
				else if ("text-block-collapsing-color".equals(key))
					updateColor();
				else if ("text-block-collapsing-script".equals(key) || "text-block-collapsing-tags".equals(key) || "text-block-collapsing-tag-list".equals(key))
					updateBlockBuilder();
			}
			
			void updateEnabled() {
				boolean newEnabled = preferencesNode.getBoolean("text-block-collapsing-enabled", true);
				
				// Nothing runs unless the state flips; enabled starts false, so an install with
				// collapsing turned off skips this block.
				if (newEnabled != enabled) {
					enabled = newEnabled;
					
					if (enabled) {
						if (textBlockCollapser == null) createTextBlockCollapser();
						
						textBlockCollapser.install(textComponent);
						
						// The filler is taken out but kept, so a later disable puts the same
						// component back.
						if (filler != null)
							gutter.remove(filler);
						
						gutter.add(textBlockCollapser.getGutterComponent(), 1);
					}
					else {
						textBlockCollapser.uninstall(textComponent);
						gutter.remove(textBlockCollapser.getGutterComponent());
						
						if (filler == null)
							filler = Utils.createFiller();
						
						gutter.add(filler, 1);
					}
					
					Component parent;
					
					// Revalidates the container so the change in gutter width takes effect at
					// once.
					if ( (parent = gutter.getParent()) != null) {
						parent.invalidate();
						parent.validate();
						parent.repaint();
					}
					else
						gutter.invalidate();
				}
				
				// Handles an install with collapsing off: the block above did not run, so the
				// filler is created and added here, once.
				if ( ! enabled && filler == null) {
					filler = Utils.createFiller();
					gutter.add(filler, 1);
				}
			}
			
			void createTextBlockCollapser() {
				textBlockCollapser = new TextBlockCollapser(new DefaultTextBlockModel(createBlockBuilder()));
				updateColor();
			}
			
			DefaultTextBlockModel.BlockBuilder createBlockBuilder() {
				boolean script = preferencesNode.getBoolean("text-block-collapsing-script", true);
				boolean tags = preferencesNode.getBoolean("text-block-collapsing-tags", true);
				
				// With tags off the list is null and the builder ignores tag tokens; otherwise the
				// stored string is split on '|' into tag names.
				String[] tagList = tags ? TextUtils.split( (String) preferencesNode.get("text-block-collapsing-tag-list", ""), '|') : null;
				
				return new PalioBlockBuilder(script, tagList);
			}

			void updateColor() {
				if (textBlockCollapser != null) {
					Color color = (Color)preferencesNode.get("text-block-collapsing-color");
					Component gutterComponent = textBlockCollapser.getGutterComponent();
					// Changes only the gutter component's foreground, then repaints it.
					gutterComponent.setForeground(color);
					gutterComponent.repaint();
				}
			}

			void updateBlockBuilder() {
				if (textBlockCollapser != null)
					textBlockCollapser.setTextBlockModel(new DefaultTextBlockModel(createBlockBuilder()));
			}
		}

		Installer installer = new Installer();
		// Applies the current settings before the listener is registered.
		installer.preferenceChange(null);
		preferencesNode.addPreferenceChangeListener(installer);
		
		// Removes the listener when the owner disposes, if a Disposables was given.
		if (disposables != null) disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode, installer));
	}
}
