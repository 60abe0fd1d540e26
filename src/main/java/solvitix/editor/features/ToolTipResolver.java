/*
 * Supplies tool tip text for a given mouse event.
 */
package solvitix.editor.features;

import java.awt.event.MouseEvent;

public interface ToolTipResolver {
	String getToolTipText(MouseEvent e);
}
