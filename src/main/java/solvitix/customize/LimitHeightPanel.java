/*
 * JPanel that is capped at its preferred height but unbounded in width, so a box layout can widen
 * it but never stretch it taller.
 */
package solvitix.customize;

import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JPanel;

class LimitHeightPanel extends JPanel {
    public LimitHeightPanel() {
    }

    public LimitHeightPanel(LayoutManager layout) {
        super(layout);
    }

    public Dimension getMaximumSize() {
        return new Dimension(Integer.MAX_VALUE, super.getPreferredSize().height);
    }
}
