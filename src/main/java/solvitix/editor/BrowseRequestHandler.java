/*
 * Declares a single callback that receives a name and an untyped object to browse.
 */
package solvitix.editor;

public interface BrowseRequestHandler {

    void browse(String name, Object method);

}
