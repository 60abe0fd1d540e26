/*
 * Builds the named text styles used for syntax highlighting, keeps them in step with preference
 * nodes, and hands out shared tokenizers and an editor kit. Three index-aligned static arrays
 * drive the work: style names, their descriptions, and the five visual attributes that are copied,
 * imported and exported. Styles listed in PLSQL_syntaxStyles hang under "Script" and the rest
 * under "Common". ScriptText is never read from or written to preferences; it mirrors NormalText
 * through a change listener. Tokenizer getters are synchronized and lazily fill static caches, and
 * the Palio variants wrap the cached HTML and PL/SQL tokenizers in a CompoundTokenizer.
 */
package solvitix.editor.features;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import solvitix.editor.features.syntax.PalioTokenizer;
import solvitix.util.Disposal;
import solvitix.util.Language;

import torn.editor.syntax.CSSTokenizer;
import torn.editor.syntax.CompoundTokenizer;
import torn.editor.syntax.GenericTokenizerFactory;
import torn.editor.syntax.HTMLTokenizer;
import torn.editor.syntax.SyntaxEditorKit;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;
import torn.editor.syntax.customize.SyntaxHighlightingCustomizer;
import torn.editor.textblock.FilterableBoxView;
import torn.prefs.HierarchyChangeListener;
import torn.prefs.LazyHierarchyChangeListener;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.CollectionUtils;
import torn.util.Disposables;

/**
 * A collection of methods for handling syntax highlighting
 * related tasks.
 */
public class SyntaxHighlightingFeature {

	//-------------------------------------------------------------------------

	public static StyleContext createStyleContext() {
		// Passing nulls builds only the style hierarchy and the NormalText-to-ScriptText
		// mirroring; no preference listeners are installed.
		return createStyleContext(null, null, null);
	}
	
	/**
	 * Create style context to be used with syntax highlighting docs.
	 */
	public static StyleContext createStyleContext(Preferences syntaxPreferences, Preferences textPreferences, Disposables disposables) {

		// A fresh context on every call, so each caller gets its own Style objects and its own
		// listeners on them.
		StyleContext context = new StyleContext();
		
		// create base styles
		Style common  = context.addStyle("Common", null);
		// "Common" has no parent, so it is the root that every other style resolves to.
		common.addAttribute(SyntaxHighlightingCustomizer.StyleDescriptionAttribute, Language.getText("syntax.Common"));
		Style script  = context.addStyle("Script", common);
		script.addAttribute(SyntaxHighlightingCustomizer.StyleDescriptionAttribute, Language.getText("syntax.Script"));
		
		// create other styles
		for (int i = 2; i < syntaxStyles.length; i++) {
			// The loop starts at index 2 because Common and Script were created above. For example
			// "Keyword" is in PLSQL_syntaxStyles and gets Script as parent, while "TagName" gets
			// Common. syntaxStyleDescr must stay index-aligned with syntaxStyles, with 26 entries
			// each.
			Style parent = CollectionUtils.contains(PLSQL_syntaxStyles, syntaxStyles[i]) ? script : common;
			Style style = context.addStyle(syntaxStyles[i], parent);
			style.addAttribute(SyntaxHighlightingCustomizer.StyleDescriptionAttribute, syntaxStyleDescr[i]);
		}
		
		// initialize styles from preferences and start listen to changes
		installStyleAutoCopy(context.getStyle("NormalText"), context.getStyle("ScriptText"));
		// Both preference nodes are optional. With null disposables, the listeners added below are
		// never removed.
		if (syntaxPreferences != null)
			installSyntaxPreferenceUpdateHandler(syntaxPreferences, context, disposables);
		if (textPreferences != null)
			installTextPreferencesUpdateHandler(textPreferences, context, disposables);
		return context;
	}
	
	/**
	 * Only foreground and font family come from the text preferences. They are set on Common, so
	 * every style that does not override them inherits them.
	 */
	private static void installTextPreferencesUpdateHandler(final Preferences textPreferences, StyleContext styleContext, Disposables disposables) {
		
		final Style common = styleContext.getStyle("Common");

		PreferenceChangeListener updater = new PreferenceChangeListener() {
			public void preferenceChange(PreferenceChangeEvent e) {
				
				// A null event is the initial load and applies both keys. A real event reapplies
				// only the key it names, and other keys are ignored.
				if (e == null) {
					setAttribute(StyleConstants.Foreground, textPreferences.get("foreground"));
					setAttribute(StyleConstants.FontFamily, textPreferences.get("font-family"));

				} else if ("foreground".equals(e.getKey())) {
					setAttribute(StyleConstants.Foreground, textPreferences.get("foreground"));

				} else if ("font-family".equals(e.getKey())) {
					setAttribute(StyleConstants.FontFamily, textPreferences.get("font-family"));
				}
			}
			
			void setAttribute(Object attrName, Object value) {
				// A null preference value removes the attribute, so Common falls back to the
				// context's defaults instead of keeping a stale value.
				if (value != null)
					common.addAttribute(attrName, value);
				else
					common.removeAttribute(attrName);
			}
		};
		
		// initialize style
		updater.preferenceChange(null);
		
		// install listeners
		textPreferences.addPreferenceChangeListener(updater);
		
		if (disposables != null)
			disposables.add(Disposal.preferenceChangeListenerDisposal(textPreferences, updater));
	}
			
	/**
	 * Does nothing if either style is missing from the context.
	 */
	private static void installStyleAutoCopy(final Style fromStyle, final Style toStyle) {
		
		if (fromStyle == null || toStyle == null)
			return;
		
		fromStyle.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Only the five attributes in syntaxStyleAttributes are mirrored; font family and
				// size are not copied.
				for (int i = 0; i < syntaxStyleAttributes.length; i++) {
					Object attrName = syntaxStyleAttributes[i];
					Object oldValue = toStyle.getAttribute(attrName);
					Object newValue = fromStyle.getAttribute(attrName);
					// Values are compared first so that an unchanged attribute is not re-added,
					// which would fire toStyle's own change listeners for nothing.
					if (!eq(oldValue, newValue)) {
						if (newValue != null)
							toStyle.addAttribute(attrName, newValue);
						else
							toStyle.removeAttribute(attrName);
					}
				}
			}
		});
		
	}
	
	/**
	 * Initialize all syntax highlighting styles from preferences
	 * and register preferences updater.
	 */
	private static void installSyntaxPreferenceUpdateHandler(
		final Preferences syntaxEditorPreferences,
		final StyleContext styleContext, 
		Disposables disposables)
	{
		// initialize current styles
		importPreferences(syntaxEditorPreferences, styleContext);
		
		// add updater
		HierarchyChangeListener lazyUpdater = new LazyHierarchyChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Any change under the syntax node re-imports every style wholesale, rather than
				// just the changed key.
				importPreferences(syntaxEditorPreferences, styleContext);
			}
		});
		syntaxEditorPreferences.addHierarchyChangeListener(lazyUpdater);
		if (disposables != null)
			disposables.add(Disposal.preferenceHierarchyChangeListenerDisposal(syntaxEditorPreferences, lazyUpdater));
	}
	
	//-------------------------------------------------------------------------
	
	private static final String[] PLSQL_syntaxStyles =
	{	"Operator",          "Keyword",          "Keyword2",          "Literal",       "ScriptText",           "ScriptComment"
	};
	
	private static final String[] syntaxStyles =
	{	"Common",            "Script",           "ObjectReference",   "ObjectReferenceCode", "PalioFunction",        "Parameter",     	"ScriptMarker", 		
		"NormalText",        "TagMarker",        "TagName",           "Comment",       "PalioComment",        "ScriptComment",       "AttributeName", 
		"AttributeEquals",   "Entity",           "CharacterReference","AttributeValue",
		"Operator",          "Keyword",          "Keyword2",          "Literal",       "ScriptText",          "Selector", 		   "PropertyName",
		"PropertyValue",
	};

	private static final String[] syntaxStyleDescr =
	{	"<special>",				Language.getText("syntax.Script"),          Language.getText("syntax.ObjectReference"),
		Language.getText("syntax.ObjectReferenceCode"), Language.getText("syntax.PalioFunction"), Language.getText("syntax.Parameter"),        	Language.getText("syntax.ScriptMarker"),         
		Language.getText("syntax.NormalText"),           Language.getText("syntax.TagMarker"),        Language.getText("syntax.TagName"),
		Language.getText("syntax.Comment"),              Language.getText("syntax.PalioComment"),     Language.getText("syntax.ScriptComment"),        
		Language.getText("syntax.AttributeName"),        Language.getText("syntax.AttributeEquals"),  Language.getText("syntax.Entity"),               
		Language.getText("syntax.CharacterReference"),   Language.getText("syntax.AttributeValue"),
		Language.getText("syntax.Operator"),        Language.getText("syntax.Keyword"),      Language.getText("syntax.Keyword2"),  Language.getText("syntax.Literal"), "<special>",
		Language.getText("syntax.Selector"),        Language.getText("syntax.PropertyName"), Language.getText("syntax.PropertyValue"),
	};
	
	private static final Object[] syntaxStyleAttributes =
	{	StyleConstants.Foreground,	StyleConstants.Background, StyleConstants.Italic, StyleConstants.Bold, StyleConstants.Underline
	};
	
	//-------------------------------------------------------------------------

	private static boolean isSpecialStyle(String styleName) {
		// ScriptText is excluded from import and export because its values come only from
		// NormalText through installStyleAutoCopy.
		return (styleName == "ScriptText");
	}
	
	/**
	 * Writes one child node per style, keyed by each attribute's toString(). isDefined looks only
	 * at the style's own attributes, so inherited values are written as null rather than copied
	 * down.
	 */
	public static void exportPreferences(Preferences syntaxPrefs, StyleContext context) {
		for (int i = 0; i < syntaxStyles.length; i++) {
			
			String styleName = syntaxStyles[i];
			Style style;
			// Styles that are absent from the context are skipped without creating a preference
			// node for them.
			if (!isSpecialStyle(styleName) && ((style = context.getStyle(styleName)) != null)) {
				Preferences styleNode = syntaxPrefs.node(styleName);
	
				for (int j = 0; j < syntaxStyleAttributes.length; j++) {
					Object attribute = syntaxStyleAttributes[j];
					styleNode.put(attribute.toString(), style.isDefined(attribute) ? style.getAttribute(attribute) : null);
				}
			}
		}
	}
	
	/**
	 * For each style it collects the keys to add and the keys to remove, then applies them in at
	 * most two bulk calls. A style therefore changes in two batches instead of once per attribute.
	 */
	public static void importPreferences(Preferences syntaxPrefs, StyleContext context) {

		SimpleAttributeSet addAttr = new SimpleAttributeSet();
		ArrayList removeAttr = new ArrayList();

		for (int i = 0; i < syntaxStyles.length; i++) {
			
			String styleName = syntaxStyles[i];
			Style style;
			if (!isSpecialStyle(styleName) && ((style = context.getStyle(styleName)) != null)) {
				Preferences styleNode = syntaxPrefs.node(styleName);
				
				for (int j = 0; j < syntaxStyleAttributes.length; j++) {
					Object attribute = syntaxStyleAttributes[j];
					// A missing preference key turns into a removal, so the style reverts to the
					// value inherited from its parent.
					Object value = styleNode.get(attribute.toString());
					if (value == null)
						removeAttr.add(attribute);
					else
						addAttr.addAttribute(attribute, value);
				}
				
				if (!removeAttr.isEmpty())
					style.removeAttributes(Collections.enumeration(removeAttr));
				if (!addAttr.isEmpty())
					style.addAttributes(addAttr);
				
				// Both buffers are reused across styles and must be emptied here. Otherwise the
				// next style would receive this style's additions and removals.
				addAttr.removeAttributes(addAttr);
				removeAttr.clear();
			}
		}
	}
	
	//-------------------------------------------------------------------------
	
	public static synchronized Tokenizer getHTMLTokenizer(boolean cssEnabled) {
		// Two cached instances exist, one plain and one with CSS support. Every caller and every
		// Palio compound shares the same instance for a given flag.
		if (cssEnabled) {
			if (htmlTokenizer_cssEnabled  == null)
				htmlTokenizer_cssEnabled  = HTMLTokenizer.addCSSSupport(new HTMLTokenizer(), new CSSTokenizer());
			return htmlTokenizer_cssEnabled;
		} else {
			if (htmlTokenizer == null)
				htmlTokenizer  = new HTMLTokenizer();
			return htmlTokenizer;
		}
	}
	
	public static synchronized Tokenizer getPLSQLTokenizer() {
		if (plsqlTokenizer == null) {
			try {
				// The grammar is read from a classpath resource next to this class. On any failure
				// the cache stays null, so a later call tries again.
				final Tokenizer tokenizer = new GenericTokenizerFactory()
					.constructTokenizer(SyntaxHighlightingFeature.class.getResourceAsStream("syntax/pl-sql.xml"));
				
				// The wrapper delegates tokenizing and renames two styles, so PL/SQL text and
				// comments use ScriptText and ScriptComment under Script rather than the HTML-side
				// NormalText and Comment.
				plsqlTokenizer = new Tokenizer() {

					public TokenSet tokenizeLine(int state, char[] text, int offset, int length) {
						return tokenizer.tokenizeLine(state, text, offset, length);
					}
	
					public String getStyleName(int token) {
						String style = tokenizer.getStyleName(token);
						if (style == "NormalText")
							return "ScriptText";
						if (style == "Comment")
							return "ScriptComment";
						return style;
					}
	
					public int getMaxTokenType() {
						return tokenizer.getMaxTokenType();
					}
				};
			} catch (Exception ex) {
				throw new RuntimeException("Creating PL/SQL tokenizer failed : " + ex);
			}
		}
		return plsqlTokenizer;
	}

	//-------------------------------------------------------------------------
	
	public static synchronized Tokenizer getPalioTokenizer(boolean jPalio, boolean cssEnabled) {
		// There are four cache slots, one for each combination of jPalio and cssEnabled, and each
		// is built on its first request.
		if (!jPalio) {
			if (cssEnabled) {
				if (palioTokenizer_cssEnabled == null)
					palioTokenizer_cssEnabled = createPalioTokenizer(false, cssEnabled);
				return palioTokenizer_cssEnabled;
			} else {
				if (palioTokenizer == null)
					palioTokenizer = createPalioTokenizer(false, cssEnabled);
				return palioTokenizer;
			}
		} else {
			if (cssEnabled) {
				if (jpalioTokenizer_cssEnabled == null)
					jpalioTokenizer_cssEnabled = createPalioTokenizer(true, cssEnabled);
				return jpalioTokenizer_cssEnabled;
			} else {
				if (jpalioTokenizer == null)
					jpalioTokenizer = createPalioTokenizer(true, cssEnabled);
				return jpalioTokenizer;
			}
		}
	}
	
	private static Tokenizer createPalioTokenizer(boolean jPalio, boolean cssEnabled) {
		Tokenizer masterTokenizer = new PalioTokenizer(jPalio, !jPalio, jPalio);
		// These calls take the class lock that getPalioTokenizer already holds, which is fine
		// because Java monitors are reentrant.
		final Tokenizer htmlTokenizer = getHTMLTokenizer(cssEnabled);
		final Tokenizer plsqlTokenizer = getPLSQLTokenizer();
		
		// The bound has to cover the token types of whichever sub-tokenizer is active. For
		// example, HTML at 20 and PL/SQL at 30 give 30.
		int maxSubtokenType = Math.max(htmlTokenizer.getMaxTokenType(), plsqlTokenizer.getMaxTokenType());
		return new CompoundTokenizer(masterTokenizer, maxSubtokenType, htmlTokenizer) {
			
			// master token types: 0 is HTML content, 2 is PL/SQL content
			protected Tokenizer getSubTokenizerForTokenType(int token) {
				switch (token) {
					case PalioTokenizer.HTML: return htmlTokenizer;
					case PalioTokenizer.SCRIPT: return plsqlTokenizer;
					// Any other master token type has no sub-tokenizer.
					default:
						return null;
				}
			}
			
		};
	}
	
	//-------------------------------------------------------------------------

	private static Tokenizer htmlTokenizer;
	private static Tokenizer htmlTokenizer_cssEnabled;
	
	private static Tokenizer plsqlTokenizer;
	private static Tokenizer palioTokenizer;
	private static Tokenizer palioTokenizer_cssEnabled;
	
	private static Tokenizer jpalioTokenizer;
	private static Tokenizer jpalioTokenizer_cssEnabled;

	//-------------------------------------------------------------------------

	private static boolean eq(Object a, Object b) {
		// Null-safe equality: two nulls are equal, and null never equals a non-null value.
		return (a == null) ? b == null : a.equals(b);
	}

	//-------------------------------------------------------------------------

	public static EditorKit createEditorKit() {
		
		// The kit acts as its own ViewFactory: "section" elements get a vertical
		// FilterableBoxView, and every other element goes to SyntaxEditorKit's factory.
		class PalioEditorKit extends SyntaxEditorKit implements ViewFactory {
			
			/**
			 * The call has to go through super. Since getViewFactory is overridden to return this,
			 * calling it without super. would make create delegate to itself forever.
			 */
			ViewFactory superViewFactory = super.getViewFactory();
					
			public View create (Element elem) {
				String kind = elem.getName();
				if (kind != null && kind.equals("section"))
					return new FilterableBoxView(elem, View.Y_AXIS);
				else
					return superViewFactory.create(elem);
			}
			
			public ViewFactory getViewFactory() {
				return this;
			}
		}
	
		return new PalioEditorKit();
	}
	//------------------------------------------------------------------------------
	
}
