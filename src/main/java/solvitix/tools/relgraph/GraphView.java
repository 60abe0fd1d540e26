/*
 * Draws a reference graph as boxes on a grid of fixed-size cells, with an arrow from each node to
 * every node it references. The constructor assigns each node a row and column once, breadth-first
 * from the root objects. Painting, hit-testing and repainting all derive pixel positions from
 * those fields plus the border insets. Mouse presses select the node under the cursor, a
 * right-button release opens a popup menu, and a left double-click passes the selected object to
 * the selection delegate held by ObjectRelationshipTools. Removing nodes repaints without
 * recomputing the layout, so the remaining nodes keep their cells.
 */
package solvitix.tools.relgraph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import solvitix.project.Session;
import solvitix.util.Language;

import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.errors.OmeaException;

/**
 * Graphical view of a reference graph. The panel uses expicit
 * {@link ReferenceGraph} to paint references to an object.
 */
public class GraphView extends JPanel {
 
  /**
   * Each node fills the top-left NODE_WIDTH by NODE_HEIGHT corner of its cell, and arrows run
   * through the rest of the cell.
   */
  private static final int CELL_WIDTH = 80;

  private static final int CELL_HEIGHT = 200;

  private static final int NODE_WIDTH = 30;

  private static final int NODE_HEIGHT = 30;

  private static final Color NODE_BACKGROUND = new Color(0xFF, 0xFF, 0xD2);

  private static final Color NODE_FOREGROUND = new Color(0, 0, 0);

  private static final Color NOT_SELECTED_CONNECTION_COLOR = new Color(0x14, 0x14, 0x14);

  private static final Color SELECTED_CONNECTION_COLOR = new Color(0, 0, 0);

  /**
   * Used only to load the object shown in a tooltip.
   */
  private final Session context;

  /**
   * Each action names, as a string, the public method of this view it is built for.
   */
  private final Action action_open = new GenericAction(Language.getText("objects.graph.open"),
      new MethodInvocation(this, "open"));

  private final Action action_removeSelectedNode = new GenericAction(Language.getText("objects.graph.remove"),
      new MethodInvocation(this, "removeSelectedNode"));

  private final Action action_removeMostReferenced = new GenericAction(Language
      .getText("objects.graph.remove-most-referenced"), new MethodInvocation(this, "removeMostReferenced"));

  private final ReferenceGraph referenceGraph;

  /**
   * Grid size in cells, set by setupReferenceGraph and read only by getPreferredSize.
   */
  private int rowCount;

  private int columnCount;

  /**
   * Feeds the operations menu of the enclosing frame: the same open and remove actions as the
   * popup, plus removeMostReferenced.
   */
  public Object[] getActions() {
    return new Object[] {
      action_removeMostReferenced,
      "-",
      action_open,
      action_removeSelectedNode
    };
  }

  /**
   * Layout runs before any listener is added, so the grid is fixed before the panel can be painted
   * or clicked. The empty tooltip text registers the panel with Swing's tooltip manager, so
   * getToolTipText(MouseEvent) below is consulted.
   */
  public GraphView(Session context, ReferenceGraph referenceGraph, Collection rootObjects) {
    this.context = context;
    this.referenceGraph = referenceGraph;
    setupReferenceGraph(rootObjects);
    setToolTipText("");
    setOpaque(true);
    setBackground(Color.white);

    addMouseListener(new MouseAdapter() {
      public void mouseReleased(MouseEvent e) {
        // Only a single right-button release opens the menu, and a release outside any node does
        // nothing (see showPopupMenu).
        if (e.getClickCount() == 1 && SwingUtilities.isRightMouseButton(e)) {
          showPopupMenu(e);
        }
      }

      public void mousePressed(MouseEvent e) {
        // Pressing on empty space keeps the current selection instead of clearing it.
        ReferenceGraph.Node node = getNodeAt(e.getX(), e.getY());
        if (node != null) {
          setSelectedNode(node);
        }
      }

      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
          // The first press of the double click has already selected the node under the cursor, so
          // open acts on that node.
          open();
        }
      }
    });
  }

  private ReferenceGraph.Node selectedNode = null;

  /**
   * The old and new selection areas are both repainted, because the selected node gets an inner
   * frame and heavier outgoing arrows. Open and remove are enabled only while a node is selected.
   */
  public void setSelectedNode(ReferenceGraph.Node node) {
    if (node != selectedNode) {
      if (selectedNode != null) {
        repaintNode(selectedNode);
      }
      selectedNode = node;
      if (selectedNode != null) {
        repaintNode(selectedNode);
      }
      action_open.setEnabled(selectedNode != null);
      action_removeSelectedNode.setEnabled(selectedNode != null);
    }
  }

  /**
   * Invalidates the node box and the bounds of each outgoing connection, the same areas
   * paintComponent tests against the clip. Incoming arrows do not change with selection, so they
   * are not repainted.
   */
  private void repaintNode(ReferenceGraph.Node node) {
    Rectangle nodeRect = new Rectangle();
    Rectangle referencedNodeRect = new Rectangle();
    Rectangle connectionRect = new Rectangle();

    getNodeRect(node, nodeRect);
    repaint(nodeRect);
    // connections to the referenced nodes
    for (Iterator iter = node.getReferencedObjects().iterator(); iter.hasNext();) {
      ReferenceGraph.Node referencedNode = referenceGraph.getNodeWith(iter.next());
      getNodeRect(referencedNode, referencedNodeRect);
      getConnectionRect(nodeRect, referencedNodeRect, connectionRect);
      repaint(connectionRect);
    }
  }

  public ReferenceGraph.Node getSelectedNode() {
    return selectedNode;
  }

  /**
   * Places nodes breadth-first: the roots form row 0 in their given order, the unplaced objects
   * they reference form row 1, and so on, with columns counted per row. A row of -1 marks an
   * unplaced node, so an object reached twice keeps its first cell, and objects without a node are
   * skipped. Example: roots A and B both referencing C give A at (0,0), B at (0,1) and C at (1,0);
   * the second C is ignored.
   */
  private void setupReferenceGraph(Collection initialObjects) {
    ArrayList currentRowObjects = new ArrayList();
    ArrayList referencedObjects = new ArrayList();

    currentRowObjects.addAll(initialObjects);

    int maxColumns = 0;
    int row = 0;
    // Ends once a row places nothing new, because only newly placed nodes add their references for
    // the next row.
    while (!currentRowObjects.isEmpty()) {
      int column = 0;
      for (int i = 0, n = currentRowObjects.size(); i < n; i++) {
        Object object = currentRowObjects.get(i);
        ReferenceGraph.Node node = referenceGraph.getNodeWith(object);
        if (node != null && node.row == -1) {
          node.row = row;
          node.column = column++;
          referencedObjects.addAll(node.getReferencedObjects());
        }
      }

      row++; maxColumns = Math.max(maxColumns, column);
      currentRowObjects.clear();
      currentRowObjects.addAll(referencedObjects);
      referencedObjects.clear();
    }

    // Nodes not reachable from the roots share one extra row after the last reached one. The final
    // row++ counts this row even when no node lands on it.
    int column = 0;
    for (Iterator iter = referenceGraph.getNodes().iterator(); iter.hasNext();) {
      ReferenceGraph.Node node = (ReferenceGraph.Node) iter.next();
      if (node.row == -1) {
        node.row = row;
        node.column = column++;
      }
    }
    
    maxColumns = Math.max(maxColumns, column); row++;
    rowCount = row;
    columnCount = maxColumns;
  }

  public Dimension getMaximumSize() {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  /**
   * Example: with a 20-pixel empty border on each side, 3 columns and 2 rows give 40 + 240 = 280
   * by 40 + 400 = 440 pixels.
   */
  public Dimension getPreferredSize() {
    Insets insets = getInsets();

    return new Dimension(
        insets.left + insets.right    + columnCount * CELL_WIDTH,
        insets.top + insets.bottom    + rowCount * CELL_HEIGHT);
  }

  public Rectangle getNodeRect(ReferenceGraph.Node node) {
    return getNodeRect(node, new Rectangle());
  }

  /**
   * Starts a third of a node size above and to the left of the upper-left of the two boxes, and
   * spans their offset plus a fixed margin. Both node rectangles must already be filled in, and
   * the result is written into rect.
   */
  public Rectangle getConnectionRect(Rectangle nodeRect, Rectangle referencedNodeRect, Rectangle rect) {
    rect.x = Math.min(nodeRect.x, referencedNodeRect.x) - NODE_WIDTH/3;
    rect.y = Math.min(nodeRect.y, referencedNodeRect.y) - NODE_HEIGHT/3;

    rect.width = Math.abs(nodeRect.x - referencedNodeRect.x) + 21;
    rect.height = Math.abs(nodeRect.y - referencedNodeRect.y) + 21;

    return rect;
  }

  /**
   * Example: column 2, row 1 with 20-pixel insets starts at (180, 220). The extra pixel of width
   * and height covers the right and bottom edges, which drawRect paints one pixel past NODE_WIDTH
   * and NODE_HEIGHT.
   */
  public Rectangle getNodeRect(ReferenceGraph.Node node, Rectangle rect) {
    Insets insets = getInsets();

    rect.x = CELL_WIDTH*node.column + insets.left;
    rect.y = CELL_HEIGHT*node.row + insets.top;
    rect.width = NODE_WIDTH + 1; rect.height = NODE_HEIGHT + 1;

    return rect;
  }

  /**
   * Inverse of getNodeRect: removes the insets, rejects points in the empty part of a cell, then
   * asks the graph for the node at that column and row. Example: x = 95 gives 95 % 80 = 15, inside
   * column 1's box, while x = 120 gives 40, past the 30-pixel box, so null. Using > keeps offset
   * 30 inside, matching the 31-pixel rect.
   */
  public ReferenceGraph.Node getNodeAt(int x, int y) {
    Insets insets = getInsets();

    x -= insets.left;
    y -= insets.top;

    if ( x < 0 || y < 0 || (x % CELL_WIDTH) > NODE_WIDTH ||
         (y % CELL_HEIGHT) > NODE_HEIGHT) {
      return null;
    }

    return referenceGraph.getNodeAt(x/CELL_WIDTH, y/CELL_HEIGHT);
  }

  /**
   * Clears only the clipped area, then paints each node whose box meets the clip and each outgoing
   * arrow whose bounds meet it, so a partial repaint from repaintNode redraws just those parts.
   */
  public void paintComponent(Graphics g) {
    Rectangle clip = g.getClipBounds();
    g.setColor(Color.white);
    g.fillRect(clip.x, clip.y, clip.width, clip.height);

    Insets insets = getInsets();
    Rectangle nodeRect = new Rectangle();
    Rectangle referencedNodeRect = new Rectangle();
    Rectangle connectionRect = new Rectangle();

    for (Iterator iter = referenceGraph.getNodes().iterator(); iter.hasNext();) {
      ReferenceGraph.Node node = (ReferenceGraph.Node) iter.next();
      getNodeRect(node, nodeRect);
      if (clip.intersects(nodeRect)) {
        paintNode(g, node, nodeRect.x, nodeRect.y);
      }
      // connections to the referenced nodes
      for (Iterator iter2 = node.getReferencedObjects().iterator(); iter2.hasNext();) {
        // References to objects that have no node in the graph are not drawn.
        ReferenceGraph.Node referencedNode = referenceGraph.getNodeWith(iter2.next());
        if (referencedNode != null) {
          getNodeRect(referencedNode, referencedNodeRect);
          // Arrows run from the bottom centre of the referring box to the top centre of the
          // referenced one.
          int x1 = nodeRect.x + NODE_WIDTH /2;
          int y1 = nodeRect.y + NODE_HEIGHT;
          int x2 = referencedNodeRect.x + NODE_WIDTH/2;
          int y2 = referencedNodeRect.y;

          getConnectionRect(nodeRect, referencedNodeRect, connectionRect);
          if (clip.intersects(connectionRect)) {
            paintConnection(g, node, x1, y1, x2, y2);
          }
        }
      }
    }
  }

  /**
   * Fills and then outlines the box, adds an inner frame for the selected node, and centres the
   * object's text. Text wider than the box spills out equally on both sides.
   */
  private void paintNode(Graphics g, ReferenceGraph.Node node, int x, int y) {
    g.setColor(NODE_BACKGROUND);
    g.fillRect(x, y, NODE_WIDTH, NODE_HEIGHT);

    g.setColor(NODE_FOREGROUND);
    g.drawRect(x, y, NODE_WIDTH, NODE_HEIGHT);

    if (node == selectedNode) {
      g.drawRect(x+2, y+2, NODE_WIDTH - 4, NODE_HEIGHT - 4);
    }

    FontMetrics fm = g.getFontMetrics();
    String text = node.getObject().toString();
    int textWidth = fm.stringWidth(text);
    int textHeight = fm.getHeight();
    // The baseline is the top plus half the spare height plus the ascent, which centres the full
    // line height vertically.
    g.drawString(text, x + (NODE_WIDTH - textWidth)/2, y + (NODE_HEIGHT - textHeight)/2 + fm.getAscent());
  }

  private static final GeneralPath path = new GeneralPath();

  /**
   * Reused by every paint call of every view and reset before each shape, so no state carries
   * between calls.
   */
  private static final Polygon polygon = new Polygon();

  private static final Stroke fatStroke = new BasicStroke(3.0f);

  /**
   * Draws the arrow head as a filled triangle at (x2, y2) and a shaft from (x1, y1) to the head's
   * base. (w, h)/z is the unit direction and (h, -w)/z a perpendicular, so the base corners lie 4
   * pixels to either side of the point 12 pixels back. Example: from (15, 30) to (15, 200), z =
   * 170, the base centre is (15, 188) and the corners are (19, 188) and (11, 188).
   */
  private void paintConnection(Graphics g, ReferenceGraph.Node node, int x1, int y1, int x2, int y2) {

    g.setColor(node == selectedNode ? SELECTED_CONNECTION_COLOR : NOT_SELECTED_CONNECTION_COLOR);
    
    double h = y2 - y1;
    double w = x2 - x1;

    double z = Math.sqrt(w*w + h*h);

    // base of the arrow head, 12 pixels back from the target point
    double x0 = (x2 - 12.0 * w / z);
    double y0 = (y2 - 12.0 * h / z);

    polygon.reset();
    polygon.addPoint(x2, y2);
    polygon.addPoint((int)Math.round(x0 + 4*h/z), (int)Math.round(y0 - 4*w/z));
    polygon.addPoint((int)Math.round(x0 - 4*h/z), (int)Math.round(y0 + 4*w/z));
    polygon.addPoint(x2, y2);

    g.fillPolygon(polygon);

    // Shortening the shaft to the head's base keeps the line out of the head. A selected
    // connection becomes a filled band two pixels wide instead of a one-pixel black line.
    x2 = (int) Math.round(x0);
    y2 = (int) Math.round(y0);
    if (node == selectedNode) {
      polygon.reset();
      polygon.addPoint(x1-1, y1); polygon.addPoint(x1+1, y1);
      polygon.addPoint(x2+1, y2); polygon.addPoint(x2-1, y2);
      g.fillPolygon(polygon);
    } else {
      g.setColor(Color.black);
      g.drawLine(x1, y1, x2, y2);
    }
  }

  /**
   * Shows the string form of the session object behind the node under the cursor. Empty space, an
   * object that does not load, or a lookup error all return null, which shows no tooltip.
   */
  public String getToolTipText(MouseEvent e) {
    try {
      ReferenceGraph.Node node = getNodeAt(e.getX(), e.getY());
      if (node == null) {
        return null;
      }
      OmeaObject object = context.palio().context().get(node.getObject(), false);
      if (object == null) {
        return null;
      }
      return object.toString();
    } catch (OmeaException ex) {
      return null;
    }
  }

  /**
   * Does nothing until a selection delegate has been set on ObjectRelationshipTools.
   */
  public void open() {
    if (selectedNode != null && ObjectRelationshipTools.selectionDelegate != null) {
      ObjectRelationshipTools.selectionDelegate.objectSelected(selectedNode.getObject());
    }
  }

  /**
   * Clears the selection while the node is still in the graph, so its old area is repainted from
   * its references. It then removes the node and repaints everything.
   */
  public void removeSelectedNode() {
    if (selectedNode != null) {
      ReferenceGraph.Node node = selectedNode;
      setSelectedNode(null);
      referenceGraph.removeNode(node);
      repaint();
    }
  }

  /**
   * Removes the node with the most referees, taking the first in iteration order on a tie. Nodes
   * with no referees never qualify, so if none has any, nothing is removed.
   */
  public void removeMostReferenced() {
    int maxRefereeCount = 0;
    ReferenceGraph.Node bestNode = null;
    for (Iterator iter = referenceGraph.getNodes().iterator(); iter.hasNext();) {
      ReferenceGraph.Node node = (ReferenceGraph.Node) iter.next();
      int refereeCount = node.getRefereeObjects().size();
      if (refereeCount > maxRefereeCount) {
        maxRefereeCount = refereeCount;
        bestNode = node;
      }
    }
    if (bestNode != null) {
      if (bestNode == selectedNode) {
        setSelectedNode(null);
      }
      referenceGraph.removeNode(bestNode);
      repaint();
    }
  }

  /**
   * The popup is built on first use and reused afterwards. It opens only over a node, which it
   * selects first so its actions target that node.
   */
  private void showPopupMenu(MouseEvent e) {
    ReferenceGraph.Node node = getNodeAt(e.getX(), e.getY());
    if (node != null) {
      setSelectedNode(node);
      if (popupMenu == null) {
        popupMenu = createPopupMenu();
      }
      popupMenu.show(this, e.getX(), e.getY());        
    }
  }

  private JPopupMenu createPopupMenu() {
    return GUIUtils.createPopupMenu(new Object[] {
      action_open,
      action_removeSelectedNode
    });
  }

  private JPopupMenu popupMenu;
}
