/*
 * Finds references between objects of the "objects" pool by scanning each object's text for
 * markers made of "$*" and a number, and shows the results in list or graph windows. Text comes
 * from unsaved edits in modificationInfo when present, and otherwise from the "content" attribute
 * of the object's tag, so setModificationInfo must be called before any lookup. The referee search
 * and the partial graph run on a worker thread under a ProcessMonitor. Its stop sets the shared
 * volatile abort flag that the scanning loops poll, and finished results reach the Swing event
 * thread through invokeLater.
 */
package solvitix.tools.relgraph;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;

import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import solvitix.project.Session;
import solvitix.util.Language;
import solvitix.util.ModificationInfo;

import palio.application.gui.CommonFrame;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.delegate.SelectionDelegate;
import torn.gui.GUIUtils;
import torn.gui.frame.TornFrame;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.util.process.ProcessMonitor;

public class ObjectRelationshipTools {
  static ModificationInfo modificationInfo;

 /**
  * Handed to each list frame and called by GraphView.open; while it is null, GraphView opens
  * nothing.
  */
 static SelectionDelegate selectionDelegate;

  public static void setModificationInfo(ModificationInfo modificationInfo) {
    ObjectRelationshipTools.modificationInfo = modificationInfo;
  }

  public static void setSelectionDelegate(SelectionDelegate selectionDelegate) {
    ObjectRelationshipTools.selectionDelegate = selectionDelegate;
  }

  /**
   * Only ASCII digits count, the same digits the marker parser accepts.
   */
  private static boolean isDigit(int c) {
    return c >= '0' && c <= '9';
  }

  /**
   * Scans every object for the marker built from the root's string form and adds each matching
   * object to output once. Returns output when the scan completes, or null if aborted first.
   * Example: for root 12, the content "x $*123 $*12" skips the first hit because a digit follows
   * it, and counts the second because it ends the text.
   */
  private static Collection grabReferees(Session context, OmeaObjectId root, Collection output) throws OmeaException {
    String referenceText = "$*" + root;
    QueryResult allObjects = context.palio().context().select(Queries.all(context.palio().pool("objects")));
    while (!abort) {
      if (!allObjects.hasNext()) {
        return output;
      }
      OmeaObject object = allObjects.next();
      String content = getContent(context, object.getId());
      if (content != null) {
        // "$*12" but not the start of "$*123"
        for (int at = content.indexOf(referenceText); at != -1; at = content.indexOf(referenceText, at + 1)) {
          int end = at + referenceText.length();
          if (end == content.length() || !isDigit(content.charAt(end))) {
            output.add(object.getId());
            break;
          }
        }
      }
    }
    return null;
  }

  // Collects the objects referenced in the content as "$*<number>".
  private static Collection findObjectReferences(Session context, OmeaObjectId madeByObject, Collection output) throws OmeaException {
    // Parses markers left to right, and null content yields nothing. Each number becomes an id in
    // the "objects" pool, and ids that resolve to no object are skipped. Example: "a$*42b" yields
    // 42, and parsing stops at 'b'.
    String content = getContent(context, madeByObject);
    int len = content == null ? 0 : content.length();
    int i = 0;
    int c = 0;
    // At least three characters must remain, for "$", "*" and a first digit. After a failed "*" or
    // digit test the index is not advanced again, so that character is re-examined as a possible
    // "$", which lets "$$*5" match.
    while (i < len-2) {
      if ((c = content.charAt(i))!='$') {
        i++;
        continue;
      }
      i++;
      if ((c = content.charAt(i))!='*') {
        continue;
      }
      i++;
      if (!isDigit(c = content.charAt(i))) {
        continue;
      }
      i++;
      long number = c - '0';
      // Accumulates further digits, stopping early if the value wraps below zero.
      while (i < len && isDigit(c = content.charAt(i))) {
        number = 10*number + (c - '0'); i++;
        if (number < 0) {
          break;
        }
      }
      OmeaObject object = context.palio().context().get(((SimplePool) context.palio().pool("objects")).getObjectId(new Long(number)), false);
      if (object != null) {
        output.add(object.getId());
      }
    }
    return output;
  }

  private static String getContent(Session context, OmeaObjectId object) throws OmeaException {
    // unsaved text; an object with only its properties changed has none
    if (modificationInfo.getModifiedItems().contains(object) && modificationInfo.getItemContent(object) != null) {
      // Otherwise the object is loaded, its "tag" reference followed, and that object's "content"
      // attribute returned.
      return (String) modificationInfo.getItemContent(object);
    } else {
      return (String) context.palio().context().get(
          context.palio().context().get(object).getReference("tag")
      ).getAttribute("content");
    }
  }

  /**
   * Shared by every monitored search; reset when a process starts and set when the monitor stops
   * it.
   */
  private static volatile boolean abort;

  /**
   * Runs process under a ProcessMonitor with a wait dialog over parent. Stopping does not
   * interrupt the thread; it only sets abort, which the scanning loops check between objects.
   */
  private static void startMonitoredProcess(Frame parent, Runnable process) {
    abort = false;
    ProcessMonitor monitor = new ProcessMonitor(2000, process) {
      protected void stopProcess(Thread processThread) {
        abort = true;
      }
    };
    monitor.setWaitDialogTitle(Language.getText("objects.graph.please-wait-title"));
    monitor.setWaitDialogText(Language.getText("objects.graph.please-wait-text"));
    monitor.setWaitDialogParent(parent);
    monitor.setWaitDialogStopButtonText(CommonsLanguage.getText("generics.cancel"));
    monitor.start();
  }

  /**
   * Reads one object's content on the calling thread, without a monitor, and lists the distinct
   * referenced ids, or shows a message when there are none.
   */
  public static void showReferencedObjects(Frame parent, Session context, OmeaObjectId object) {
    try {
      Collection referencedObjects = findObjectReferences(context, object, new HashSet());
      if (referencedObjects.isEmpty()) {
        Messages.showInfoMessage(parent, Language.getText("objects.relationship.no-references"));
        return;
      }
      ObjectsListFrame frame = new ObjectsListFrame(context, Language.getText("objects.relationship.reference-list", object.toString()));
      frame.setParentFrameFromComponent(parent);
      frame.setContent(referencedObjects);
      frame.setSelectionDelegate(selectionDelegate);
      frame.pack();
      GUIUtils.toScreenCorner(frame, SwingConstants.NORTH_WEST);
      frame.show();
      frame.toFront();
    } catch (OmeaException ex) {
      Messages.showErrorMessage(ex);
    }
  }

  /**
   * Runs on the monitor's worker thread. An aborted scan shows nothing; otherwise the window or
   * the no-referee message is created on the event thread, where parent must be a TornFrame for
   * the cast.
   */
  public static void doShowRefereeObjects(final Frame parent, final Session context, final OmeaObjectId object) {
    try {
      final Collection refereeObjects = grabReferees(context, object, new ArrayList());
      if (abort) {
        return;
      }

      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if (refereeObjects.isEmpty()) {
            Messages.showInfoMessage(parent, Language.getText("objects.relationship.no-referee"));
            return;
          }
          ObjectsListFrame frame = new ObjectsListFrame(context, Language.getText("objects.relationship.referee-list",object.toString()));
          frame.setParentFrame((TornFrame) parent);
          frame.setContent(refereeObjects);
          frame.setSelectionDelegate(selectionDelegate);
          frame.pack();
          GUIUtils.toScreenCorner(frame, SwingConstants.NORTH_WEST);
          frame.show();
          frame.toFront();
        }
      });
    } catch (final OmeaException ex) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          Messages.showErrorMessage(ex);
        }
      });
    }
  }

  /**
   * The referee scan reads every object, so it runs on the monitored worker rather than on the
   * caller's thread.
   */
  public static void showRefereeObjects(final Frame parent, final Session context, final OmeaObjectId object) {
    startMonitoredProcess(parent, new Runnable() {
      public void run() {
        doShowRefereeObjects(parent, context, object);
      }
    });
  }

  /**
   * Adds one node per object with the ids it references, reusing one list that is cleared for each
   * object. Returns null if aborted before all objects are read.
   */
  private static ReferenceGraph buildFullReferenceGraph(Session context) throws OmeaException {
    Collection referencedObjects = new ArrayList();
    ReferenceGraph referenceGraph = new ReferenceGraph();
    QueryResult allObjects = context.palio().context().select(Queries.all(context.palio().pool("objects")));
    while (!abort) {
      if (!allObjects.hasNext()) {
        return referenceGraph;
      }
      OmeaObjectId object = allObjects.next().getId();
      referencedObjects.clear();
      findObjectReferences(context, object, referencedObjects);
      referenceGraph.insertNode(object, referencedObjects);
    }
    return null;
  }

  /**
   * Walks the objects reachable from forObject breadth-first, through a worklist that grows while
   * it is read. scannedObjects keeps cycles and shared targets from being scanned twice. Example:
   * if A references B and B references A, each is scanned once and the third entry, A, is skipped.
   * Returns null when aborted.
   */
  private static ReferenceGraph buildPartialReferenceGraph(Session context, OmeaObjectId forObject) throws OmeaException {
    ArrayList objectsToScan = new ArrayList();
    objectsToScan.add(forObject);
    HashSet scannedObjects = new HashSet();
    Collection referencedObjects = new LinkedHashSet(); // each referenced object once
    ReferenceGraph referenceGraph = new ReferenceGraph();
    for (int i = 0 ; i < objectsToScan.size(); i++) {
      if (abort) {
        return null;
      }
      OmeaObjectId object = (OmeaObjectId) objectsToScan.get(i);
      if (scannedObjects.contains(object)) {
        continue;
      }
      referencedObjects.clear();
      findObjectReferences(context, object, referencedObjects);
      referenceGraph.insertNode(object, referencedObjects);
      objectsToScan.addAll(referencedObjects);
      scannedObjects.add(object);
    }
    return referenceGraph;
  }

  /**
   * Wraps a GraphView in a scroll pane. The 20-pixel empty border becomes the insets GraphView
   * adds to every cell position, and the menu bar holds the view's actions.
   */
  private static final class ReferenceGraphFrame extends CommonFrame {

    private final GraphView graphView;

    public ReferenceGraphFrame(Frame parent, Session context, ReferenceGraph referenceGraph, Collection rootObjects) {
      super(Language.getText("objects.graph.frame-title"));
      setParentFrame((TornFrame) parent);
      graphView = new GraphView(context, referenceGraph, rootObjects);
      graphView.setBorder(new EmptyBorder(20, 20, 20, 20));
      setContentPane(new JScrollPane(graphView));
      setJMenuBar(createMenuBar());
      pack();
    }

    private JMenuBar createMenuBar() {
      return GUIUtils.createMenuBar(new Object[] {
        GUIUtils.createMenu(Language.getText("objects.graph.operations-menu"), graphView.getActions())
      });
    }
  }

  /**
   * forObject is the only root, so it forms row 0 and nodes further from it sit lower. The frame
   * is built on the event thread, and nothing is shown if the scan was aborted.
   */
  private static void doShowPartialReferenceGraph(final Frame parent, final Session context, final OmeaObjectId forObject) {
    try {
      final ReferenceGraph referenceGraph = buildPartialReferenceGraph(context, forObject);
      if (abort) {
        return;
      }
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          ReferenceGraphFrame frame = new ReferenceGraphFrame(parent, context, referenceGraph, Collections.singleton(forObject));
          GUIUtils.maximize(frame);
          frame.show();
          frame.toFront();
        }
      });
    } catch (final OmeaException ex) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          Messages.showErrorMessage(ex);
        }
      });
    }
  }

  /**
   * Builds the partial graph in the background behind the wait dialog.
   */
  public static void showPartialReferenceGraph(final Frame parent, final Session context, final OmeaObjectId forObject) {
    startMonitoredProcess(parent, new Runnable() {
      public void run() {
        doShowPartialReferenceGraph(parent, context, forObject);
      }
    });
  }
}
