package solvitix.editor;

import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * A thin sunken frame around a field of the status line.
 */
class InsetBorder extends CompoundBorder
{
    InsetBorder()
    {
        super(new BevelBorder(BevelBorder.LOWERED), new EmptyBorder(0, 2, 0, 2));
    }
}
