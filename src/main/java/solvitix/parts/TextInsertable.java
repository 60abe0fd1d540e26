package solvitix.parts;

import java.awt.Component;

/**
 * An editor into which the part insertion modules put their text.
 */
public interface TextInsertable
{
	/** False when nothing is edited or the text is read-only. */
	boolean canInsert();

	/** Inserts the text at the caret. */
	void insertText( String text );

	Component getPane();
}
