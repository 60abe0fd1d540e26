package solvitix.util;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.gui.OmeaPoolSpace;
import torn.omea.gui.models.Spaces;

/**
 * Wspolna baza typow EO: nazwa typu, kontekst i pool zrodlowych obiektow.
 */
public abstract class OmeaType
{
	public abstract String type();
	public abstract OmeaContext context();
	public abstract SimplePool pool();

	/**
	 * Przestrzen identyfikatorow obiektow poola.
	 */
	public OmeaPoolSpace space() { return Spaces.omeaPool( pool() ); }
}
