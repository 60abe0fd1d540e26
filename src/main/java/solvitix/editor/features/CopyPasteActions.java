/*
 * Wraps a text component's existing cut, copy and paste actions in actions that carry a title, a
 * mnemonic, an accelerator and an icon, and only forward each event to the wrapped action. The
 * constructor also adds extra key bindings and a caret listener that enables cut and copy only
 * while text is selected. Paste is never disabled here. Features stores the three wrappers in the
 * component's action map under the same names the editor kit uses.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

import palio.application.util.CommonsLanguage;

import torn.gui.ExtendedAction;
import torn.util.Property;
import torn.util.ResourceManager;

public class CopyPasteActions
{
  private final JTextComponent textComponent;

  public final Action cutAction;
  public final Action copyAction;
  public final Action pasteAction;

  final
  class ActionForwarder extends ExtendedAction
  {
    final Action action;

    public ActionForwarder(Action action, String title, Property mnemonic)
    {
      super(title, mnemonic);
      this.action = action;
    }

    public ActionForwarder(Action action, String title, Property mnemonic, Property icon)
    {
      super(title, mnemonic, icon);
      this.action = action;
    }

    public void actionPerformed(ActionEvent event)
    {
      action.actionPerformed(event);
    }
  } //class

  public CopyPasteActions(JTextComponent textComponent)
  {
    this.textComponent = textComponent;

    // Read before any wrapper is stored under these names, so each wrapper captures the editor
    // kit's own action rather than another wrapper.
    final ActionMap oldActions = textComponent.getActionMap();

    this.cutAction = new ActionForwarder(oldActions.get(DefaultEditorKit.cutAction),
      CommonsLanguage.getText("copy-paste.cut"),
      new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK)),
      new Property("MenuItemIcon", ResourceManager.getIcon("actions/cut-to-clipboard.gif")));

    this.copyAction = new ActionForwarder(oldActions.get(DefaultEditorKit.copyAction),
      CommonsLanguage.getText("copy-paste.copy"),
      new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK)),
      new Property("MenuItemIcon", ResourceManager.getIcon("actions/copy-to-clipboard.gif")));

    this.pasteAction = new ActionForwarder(oldActions.get(DefaultEditorKit.pasteAction),
      CommonsLanguage.getText("copy-paste.paste"),
      new Property("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK)),
      new Property("MenuItemIcon", ResourceManager.getIcon("actions/paste-from-clipboard.gif")));

    installKeyBindings();
    installCopyPasteActionsUpdater();
  }

  private void installKeyBindings()
  {
    InputMap inputMap = textComponent.getInputMap();
    // The bindings name action-map keys, not actions, so these keystrokes reach whatever is stored
    // under those keys, here the wrappers once Features installs them.
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_MASK), "cut-to-clipboard");
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK), "copy-to-clipboard");
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_MASK), "paste-from-clipboard");
  }

  private void installCopyPasteActionsUpdater()
  {
    CaretListener updater = new CaretListener()
    {
      // Starting at true makes the first call see a change when nothing is selected, which
      // disables cut and copy; if text is already selected, they stay enabled.
      boolean isSelection = true;

      public void caretUpdate(CaretEvent event)
      {
        // A selection exists only when its end lies past its start; a plain caret has both equal.
        boolean newIsSelection = textComponent.getSelectionEnd() > textComponent.getSelectionStart();
        // Enabled state is touched only on a transition between selected and unselected, not on
        // every caret move.
        if (newIsSelection != isSelection) {
          isSelection = newIsSelection;
          cutAction.setEnabled(isSelection);
          copyAction.setEnabled(isSelection);
        }
      }
    };
    // The listener ignores its event, so calling it with null sets the initial enabled state
    // before it is registered.
    updater.caretUpdate(null);
    textComponent.addCaretListener(updater);
  }
}
