// Stand-in for the maker's library class, written from its callers here.
package torn.omea.gui.models;

/** The value is not loaded yet; a change event follows when it is. */
public class ResultUnavailableException extends Exception {
	public ResultUnavailableException() {}
}
