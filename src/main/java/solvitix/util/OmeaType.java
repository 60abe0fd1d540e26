package solvitix.util;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.models.DefaultContentModel;
import torn.omea.gui.OmeaPoolSpace;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.functions.OmeaToObjectFunctionConverter2;
import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.Spaces;
import torn.util.ResourceManager;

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

	/**
	 * Tresc obiektow poola: ikona oraz tytul, informacja i podpowiedz z atrybutow (null = bez slotu).
	 */
	protected ObjectContentModel<OmeaObjectId> createAttributeContent( String icon, String title, String info, String hint )
	{
		DefaultContentModel<OmeaObjectId> content = new DefaultContentModel<OmeaObjectId>( space() );
		OmeaToObjectFunctionConverter2 builder = Functions.converter( space(), context() );
		content.add( "icon", Functions.fixed( ResourceManager.getIcon( icon ) ) );
		if( title != null ) content.add( "title", builder.attribute( title ) );
		if( info != null ) content.add( "info", builder.attribute( info ) );
		if( hint != null ) content.add( "hint", builder.attribute( hint ) );
		return content;
	}
}
