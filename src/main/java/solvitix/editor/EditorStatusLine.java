/*
 * Lays out three parts left to right with a horizontal BoxLayout: a caret position label, a label
 * for the text insertion mode, and a toolbar built from the given actions. Rigid struts of 4 and 8
 * pixels separate the parts.
 */
package solvitix.editor;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import solvitix.util.Utils;

import palio.application.gui.Swing;

import torn.editor.features.CaretPositionPane;
import torn.editor.features.TextInsertionModeSwitch;

/**
 * Status bar, the control at the bottom of editor panel.
 * It shows caret position and allows
 * user to change the text insertion mode form here. 
 */
class EditorStatusLine extends JPanel
{
    EditorStatusLine
    (
        JTextComponent editor, TextInsertionModeSwitch textInsertionModeSwitch,
        Object[] actions
    )
    {
        // Starts with no layout because BoxLayout needs the panel itself as its target, which
        // exists only after the superclass constructor returns.
        super(null);
        
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        JLabel lineAndColumnInfo = new CaretPositionPane(editor);
        lineAndColumnInfo.setForeground(Color.black);
        // Minimum, preferred and maximum widths are all 60, so the label keeps a fixed width while
        // its height may grow. The mode label below does the same with a width of 40.
        lineAndColumnInfo.setMinimumSize(new Dimension(60, 24)); 
        lineAndColumnInfo.setPreferredSize(new Dimension(60, 24)); 
        lineAndColumnInfo.setMaximumSize
            (new Dimension(60, Integer.MAX_VALUE));     
        lineAndColumnInfo.setBorder(new InsetBorder());

        JLabel modeInfo = textInsertionModeSwitch.createLabelComponent();
        modeInfo.setForeground(Color.black);
        modeInfo.setMinimumSize(new Dimension(40, 24));
        modeInfo.setPreferredSize(new Dimension(40, 24));
        modeInfo.setMaximumSize(new Dimension(40, Integer.MAX_VALUE));           
        modeInfo.setBorder(new InsetBorder());

        add(lineAndColumnInfo);
        add(Utils.createRigidHorizontalStrut(4));
        add(modeInfo);
        add(Utils.createRigidHorizontalStrut(8));
        add(Swing.toolBar(false, false, actions));
    }

    /**
     * Lets the bar stretch to any width but caps its height at the preferred height, so a vertical
     * box layout around it will not make it taller.
     */
    public Dimension getMaximumSize()
    {
        Dimension size = getPreferredSize();
        return new Dimension(Integer.MAX_VALUE, size.height);
    }
}
