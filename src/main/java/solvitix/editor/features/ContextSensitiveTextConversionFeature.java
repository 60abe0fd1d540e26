/*
 * Builds a check-box menu and a combo box that switch a "TextConversion" attribute on a group of
 * styles between none, upper case and lower case. Each control writes the user's choice to every
 * style through setTextConversion. Each control also listens for changes on the first style of the
 * array, so its display follows changes made by any other control or code. The first style is the
 * only one consulted for the current state, so the array must not be empty. Each control is synced
 * once, before it is returned, by calling its stateChanged with a null event.
 */
package solvitix.editor.features;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Style;

import solvitix.util.Language;

import torn.editor.syntax.TextConversion;
import torn.editor.syntax.TextConversionFactory;
import torn.gui.DataModels;
import torn.util.ResourceManager;

public class ContextSensitiveTextConversionFeature
{
  private static JMenuItem createMenuItem(String text, final Style[] styles, final TextConversion textConversion)
  {
    final JCheckBoxMenuItem item = new JCheckBoxMenuItem(text);

    final
    class ChangeHandler implements ActionListener, ChangeListener
    {
      public void actionPerformed(ActionEvent event)
      {
        // Only a click that leaves this item checked writes anything; the other items uncheck
        // themselves when the resulting style change reaches their stateChanged.
        if (item.isSelected()) setTextConversion(styles, textConversion);
      }

      public void stateChanged(ChangeEvent event)
      {
        // Identity comparison: the item is checked exactly when the first style holds this same
        // conversion object, and for the "normal" item, whose conversion is null, when the
        // attribute is absent.
        item.setSelected(styles[0].getAttribute("TextConversion") == textConversion);
      }
    } //class
    ChangeHandler changeHandler = new ChangeHandler();
    item.addActionListener(changeHandler);
    // Only styles[0] is observed, so changes made only to later styles in the array are not
    // reflected in the check marks.
    styles[0].addChangeListener(changeHandler);
    // The handler ignores its event argument, so a null event is enough to set the initial check
    // state before the item is shown.
    changeHandler.stateChanged(null);
    return (item);
  }

  public static JMenu createMenu(String text, Style[] styles)
  {
    JMenu menu = new JMenu(text);
    menu.setIcon(ResourceManager.getIcon("small/blank.gif"));
    // A null conversion stands for "normal": choosing it removes the attribute instead of storing
    // a value.
    menu.add(createMenuItem(Language.getText("editor.transform.normal"), styles, null));
    menu.add(createMenuItem(Language.getText("editor.transform.upperCase"), styles,
      TextConversionFactory.upperCaseConversion()));
    menu.add(createMenuItem(Language.getText("editor.transform.lowerCase"), styles,
      TextConversionFactory.lowerCaseConversion()));
    return (menu);
  }

  public static Component createComboBoxPane(String text, Style[] styles)
  {
    Box pane = Box.createHorizontalBox();
    pane.add(new JLabel(text));
    pane.add(Box.createHorizontalStrut(2));
    pane.add(createComboBox(styles));
    // Capping the maximum size at the preferred size keeps a stretching parent layout from
    // widening the label and combo.
    pane.setMaximumSize(pane.getPreferredSize());
    return (pane);
  }

  public static JComboBox createComboBox(final Style[] styles)
  {
    // The item order fixes the index mapping used by both handlers below: 0 is none, 1 is upper
    // case, 2 is lower case.
    final JComboBox combo = new JComboBox<>(DataModels.createComboBoxModel(new Object[]{
      Language.getText("editor.transform.normal"),
      Language.getText("editor.transform.upperCase"),
      Language.getText("editor.transform.lowerCase"),
    }));

    final
    class ChangeHandler implements ActionListener, ChangeListener
    {
      public void actionPerformed(ActionEvent event)
      {
        TextConversion textConversion;
        switch (combo.getSelectedIndex()) {
          case 1:
            textConversion = TextConversionFactory.upperCaseConversion();
            break;
          case 2:
            textConversion = TextConversionFactory.lowerCaseConversion();
            break;
          default:
            textConversion = null;
        }
        setTextConversion(styles, textConversion);
      }

      public void stateChanged(ChangeEvent event)
      {
        // Matching below uses ==, so an entry is selected only when the factory call returns the
        // very object stored in the style; any other value leaves the current selection as it is.
        Object textConversion = styles[0].getAttribute("TextConversion");
        if (textConversion == null) {
          combo.setSelectedIndex(0);
        } else if (textConversion == TextConversionFactory.upperCaseConversion()) {
          combo.setSelectedIndex(1);
        } else if (textConversion == TextConversionFactory.lowerCaseConversion()) {
          combo.setSelectedIndex(2);
        }
      }
    } //class

    ChangeHandler changeHandler = new ChangeHandler();
    combo.addActionListener(changeHandler);
    styles[0].addChangeListener(changeHandler);
    // Syncs the combo to the current attribute; if this fires the action listener,
    // setTextConversion finds the value already in place and writes nothing.
    changeHandler.stateChanged(null);
    return (combo);
  }

  private static void setTextConversion(Style[] styles, TextConversion textConversion)
  {
    for (int i = 0; i < styles.length; i++) {
      Style style = styles[i];
      // Skipping styles that already hold this value avoids needless attribute writes and the
      // change events they would fire back into the controls.
      if (style.getAttribute("TextConversion") != textConversion) {
        if (textConversion != null) {
          style.addAttribute("TextConversion", textConversion);
        } else {
          style.removeAttribute("TextConversion");
        }
      }
    }
  }
}
