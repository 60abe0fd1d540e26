/*
 * Declares an empty public class with no fields or methods.
 */
package solvitix.gui;

public class AdvancedComponents {
}
