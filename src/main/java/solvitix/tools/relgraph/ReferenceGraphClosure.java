/*
 * Declares an empty package-private class with no members.
 */
package solvitix.tools.relgraph;

class ReferenceGraphClosure {
}
