/*
 * Wires every editor feature onto one text component. It installs the syntax editor kit first when
 * the component is a JEditorPane. Then each feature is installed with its preference node and the
 * shared Disposables. Objects that build menus are stored as client properties. Entries in the
 * component's action map are added or replaced. The preference nodes are static, so every editor
 * built here reads and listens to the same settings.
 */
package solvitix.editor.features;

import javax.swing.ActionMap;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;

import solvitix.project.Session;
import solvitix.util.DescriptionResolver;
import solvitix.util.Language;

import palio.application.util.MenuCapable;

import torn.editor.gutter.Gutter;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class Features
{
  /**
   * Fetched once when the class loads and shared by every editor this class configures.
   */
  private static final Preferences textPreferences =
    Preferences.getGlobalInstance().node("/gui/editor/text-appeareance");

  private static final Preferences syntaxPreferences =
    Preferences.getGlobalInstance().node("/gui/editor/text-appeareance/syntax");

  private static final Preferences miscPreferences =
    Preferences.getGlobalInstance().node("/gui/editor/misc");

  private static final Preferences featuresPreferences =
    Preferences.getGlobalInstance().node("/gui/editor/features");

  private static final Preferences searchPreferences =
    Preferences.getGlobalInstance().node("/gui/editor/search");

  private static final Preferences behaviorPreferences =
    Preferences.getGlobalInstance().node("/gui/editor/behavior");

  public static void installAllFeatures(Session session,
                                        final JTextComponent textComponent,
                                        final StyleContext styleContext,
                                        final Gutter gutter,
                                        final DescriptionResolver describer,
                                        Disposables disposables)
  {
    // Setting an editor kit gives a JEditorPane a new document, so this must precede the features
    // below, which attach to the component and its content.
    if (textComponent instanceof JEditorPane) {
      ((JEditorPane)textComponent).setEditorKit(SyntaxHighlightingFeature.createEditorKit());
    }

    IndentationFeature.install(textComponent, miscPreferences, disposables);
    CodeCompletionFeature.installCodeCompletion(textComponent, session);
    AutoTextFeature.install(textComponent, featuresPreferences, disposables);
    TabulatorFeature.install(textComponent, styleContext.getStyle("Common"), miscPreferences, disposables);
    MultipleContentSupportFeature.install(textComponent);

    HighlightLineAtCursorFeature.install(textComponent, miscPreferences, disposables);
    EditorPropertiesHandler.installSelectionPreferencesHandler(textComponent, miscPreferences, disposables);
    EditorPropertiesHandler.installColorPreferencesHandler(textComponent, textPreferences, disposables);

    // Stored as client properties so that code holding only the text component can fetch these
    // objects by key.
    textComponent.putClientProperty("line-numbering-menu",
      new LineNumberingFeature(textComponent, gutter, miscPreferences, disposables));

    // The session's isJPalio flag selects language-specific behaviour for block collapsing,
    // markers and the related-token action.
    TextBlockCollapsingFeature.install(textComponent, featuresPreferences, gutter, session.isJPalio(), disposables);
    MarkerFeature.install(textComponent, featuresPreferences, gutter, session.isJPalio(), disposables);

    textComponent.putClientProperty("line-wrap-menu",
      new LineWrapFeature(textComponent, miscPreferences, false, disposables));

    textComponent.putClientProperty("quick-font-size-adjust-menu",
      new QuickFontSizeAdjustFeature(styleContext.getStyle("Common"), textPreferences, disposables));

    ReplaceTabsWithSpacesFeature.install(textComponent, miscPreferences, disposables);
    SmartHomeKeyFeature.install(textComponent, behaviorPreferences, disposables);
    SmartToolTipFeature.install(textComponent, describer);
    StickyNotesFeature.install(textComponent);

    // These three are created before the action map is filled; CopyPasteActions in particular must
    // read the editor kit's clipboard actions before they are replaced below.
    SearchFeature searchFeature = new SearchFeature(textComponent);
    UndoRedoFeature undoRedoFeature = new UndoRedoFeature(textComponent, miscPreferences, disposables);
    CopyPasteActions copyPasteActions = new CopyPasteActions(textComponent);

    // Needs the search feature instance because it highlights the matches that search reports.
    HighlightMatchingTextFeature.install(textComponent, searchFeature, searchPreferences, disposables);

    // Each put replaces any entry of the same name, including the editor kit's clipboard actions.
    ActionMap actionMap = textComponent.getActionMap();

    actionMap.put("shift-line-left", AutomatedTextManagement.shiftLineLeftAction(textComponent));
    actionMap.put("shift-line-right", AutomatedTextManagement.shiftLineRightAction(textComponent));
    actionMap.put("comment", AutomatedTextManagement.commentAction(textComponent));
    actionMap.put("commentBlock", AutomatedTextManagement.commentBlockAction(textComponent));

    actionMap.put("find-text", searchFeature.findTextAction);
    actionMap.put("find-next", searchFeature.findNextAction);
    actionMap.put("go-to-line", searchFeature.goToLineAction);
    actionMap.put("search-and-replace", searchFeature.searchAndReplaceAction);
    actionMap.put("undo", undoRedoFeature.undoAction);
    actionMap.put("redo", undoRedoFeature.redoAction);

    actionMap.put("copy-to-clipboard", copyPasteActions.copyAction);
    actionMap.put("cut-to-clipboard", copyPasteActions.cutAction);
    actionMap.put("paste-from-clipboard", copyPasteActions.pasteAction);

    actionMap.put("jump-to-related-token",
      MarkerFeature.createJumpToRelatedTokenAction(textComponent, session.isJPalio()));

    // The menu is built anew on each createMenuElement call and affects only the "TagName" style.
    textComponent.putClientProperty("html-text-conversion-menu", new MenuCapable()
    {
      public JMenuItem createMenuElement()
      {
        return (ContextSensitiveTextConversionFeature.createMenu(
          Language.getText("editor.html-text-conversion-menu"),
          new Style[]{ styleContext.getStyle("TagName") }));
      }
    });

    // The keyword conversion menu exists only outside JPalio sessions; it changes "Keyword" and
    // "Keyword2" together, and its check marks follow "Keyword", the first style in the array.
    if (!session.isJPalio()) {
      textComponent.putClientProperty("plsql-text-conversion-menu", new MenuCapable()
      {
        public JMenuItem createMenuElement()
        {
          return (ContextSensitiveTextConversionFeature.createMenu(
            Language.getText("editor.plsql-text-conversion-menu"),
            new Style[]{ styleContext.getStyle("Keyword"), styleContext.getStyle("Keyword2") }));
        }
      });
    }
  }
}
