package solvitix.util;

import java.util.Collection;

/**
 * Dostep do niezapisanych zmian: identyfikatory zmienionych elementow
 * i ich biezaca (edytowana) tresc.
 */
public interface ModificationInfo
{
	Collection getModifiedItems();

	/**
	 * Returns the edited content for an id taken from getModifiedItems.
	 */
	Object getItemContent( Object itemId );
}
