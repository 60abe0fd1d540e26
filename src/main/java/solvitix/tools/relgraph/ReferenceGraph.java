/*
 * Keeps a directed graph of object ids, with one Node per id held in nodesByObject. Each node
 * stores its outgoing references in an append-only list, so repeated inserts and repeated
 * references add duplicate entries. Incoming (referee) lists and a lookup by grid position are
 * built lazily for all nodes on first request and are reused afterwards. removeNode is the only
 * method that updates those built caches. Row and column are public fields set from outside. The
 * position map captures whatever values the nodes hold when it is built.
 */
package solvitix.tools.relgraph;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import torn.omea.framework.core.OmeaObjectId;

public class ReferenceGraph {

	public final class Node {
		private OmeaObjectId object;
		private final ArrayList referredObjects = new ArrayList();
		/**
		 * Null until the first getRefereeObjects call on any node, which fills these lists for
		 * every node at once.
		 */
		private ArrayList refereeObjects = null;
		/**
		 * Grid position. Both start at -1, meaning the node has not been placed yet.
		 */
		public int row = -1;
		public int column = -1;
		private Node(OmeaObjectId object) {
			this.object = object;
		}
		public Collection getReferencedObjects() {
			return referredObjects;
		}
		public Collection getRefereeObjects() {
			if (refereeObjects == null) {
				buildRefereeCollections();
			}
			return refereeObjects;
		}
		public OmeaObjectId getObject() {
			return object;
		}
	}

	private final HashMap nodesByObject = new HashMap();
	private HashMap nodesByLocation;

	/**
	 * Creates the node on first sight of an id. Later calls for the same id append to its existing
	 * references.
	 */
	public void insertNode(OmeaObjectId object, Collection referencedObjects) {
		Node node = (Node)nodesByObject.get(object);
		if (node == null) {
			node = new Node(object);
			nodesByObject.put(object, node);
		}
		node.referredObjects.addAll(referencedObjects);
	}

	/**
	 * Takes the node out of both maps, then deletes the removed id from every other node's
	 * outgoing and incoming lists.
	 */
	public void removeNode(Node node) {
		nodesByObject.values().remove(node);
		if (nodesByLocation != null) {
			nodesByLocation.values().remove(node);
		}
		Object object = node.getObject();
		for (Iterator nodeIterator = nodesByObject.values().iterator(); nodeIterator.hasNext();) {
			Node otherNode = (Node)nodeIterator.next();
			// Incoming lists exist only after they have been built, so nodes still holding null
			// are skipped.
			if (otherNode.refereeObjects != null) {
				otherNode.refereeObjects.removeAll(Collections.singleton(object));
			}
			otherNode.referredObjects.removeAll(Collections.singleton(object)); // every repeated reference
		}
	}

	public Node getNodeWith(Object object) {
		return (Node)nodesByObject.get(object);
	}

	/**
	 * The key is Point(row, column), matching how buildNodeByLocationMap stores entries. For
	 * example, the node at column 3, row 1 is stored under Point(1, 3).
	 */
	public Node getNodeAt(int column, int row) {
		if (nodesByLocation == null) {
			nodesByLocation = buildNodeByLocationMap();
		}
		return (Node)nodesByLocation.get(new Point(row, column));
	}

	public Collection getNodes() {
		return nodesByObject.values();
	}

	private HashMap buildNodeByLocationMap() {
		HashMap nodesByLocation = new HashMap();
		for (Iterator nodeIterator = nodesByObject.values().iterator(); nodeIterator.hasNext();) {
			Node node = (Node)nodeIterator.next();
			nodesByLocation.put(new Point(node.row, node.column), node);
		}
		return nodesByLocation;
	}

	/**
	 * Makes two passes. The first gives every node a fresh empty list. The second adds each
	 * referrer's id to the target's list once per reference. So if A refers to B twice, B's
	 * incoming list holds A twice.
	 */
	private void buildRefereeCollections() {
		for (Iterator nodeIterator = nodesByObject.values().iterator(); nodeIterator.hasNext();) {
			Node node = (Node)nodeIterator.next();
			node.refereeObjects = new ArrayList();
		}
		for (Iterator referrerIterator = nodesByObject.values().iterator(); referrerIterator.hasNext();) {
			Node node = (Node)referrerIterator.next();
			ArrayList referredObjects = node.referredObjects;
			for (int i = 0, n = referredObjects.size(); i < n; i++) {
				Object referredObject = referredObjects.get(i);
				// Looks up each referenced id with getNodeWith, so every referenced object must
				// already have a node of its own at this point.
				getNodeWith(referredObject).refereeObjects.add(node.getObject());
			}
		}
	}
}
