// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models;

/** object -> value; change events tell views to repaint. */
public interface ObjectFunctionModel<O, V> extends ChangeSource {
	V getResult(O object) throws ResultUnavailableException;
}
