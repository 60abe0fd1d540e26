/*
 * Gives a text component hover tips for two token styles by storing a resolver under the
 * "tool-tip-resolver" client property. The resolver finds the token under the mouse and asks the
 * given DescriptionResolver for its text. An "ObjectReference" token is passed as a Long parsed
 * from its text after the first two characters. A "PalioFunction" token is passed as the name
 * after its first character. Any other spot yields null.
 */
package solvitix.editor.features;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import solvitix.util.DescriptionResolver;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;

public class SmartToolTipFeature
{
	public static void install(JTextComponent textComponent, final DescriptionResolver describer)
	{
		class DefaultResolver implements ToolTipResolver
		{
			public String getToolTipText(MouseEvent e)
			{
				TokenInfo tokenHit = getTokenInfo(e);
				if (tokenHit != null)
				{
					String style = tokenHit.getTokenStyle();
					if (style.equals("ObjectReference"))
					{
						Object objectId = new Long(tokenHit.getTokenText().substring(2));
						return describer.describe("object", objectId);
					}
					else if (style.equals("PalioFunction"))
					{
						String functionName = tokenHit.getTokenText().substring(1);
						return describer.describe("function", functionName);
					}
				}
				return null;
			}


			TokenInfo getTokenInfo(MouseEvent e)
			{
				JTextComponent source = (JTextComponent) e.getSource();
				SyntaxDocument document = (SyntaxDocument) source.getDocument();
				if (document.getTokenizer() == null)
					return null;
				try
				{
					Point p = e.getPoint();
					int pos = source.viewToModel(p);
					if (pos == -1)
						return null;
					Rectangle rect = source.modelToView(pos);
					// viewToModel returns the nearest position even for points above or below the
					// text. A point outside that position's row height therefore gives no token,
					// but a point right of the line end still does.
					if (p.y < rect.y || p.y >= rect.y+rect.height)
					{
						return null;
					}
					return document.getTokenInfoForPosition(pos);
				}
				catch (BadLocationException ex)
				{
					return null;
				}
			}
		}

		textComponent.putClientProperty("tool-tip-resolver", new DefaultResolver());
		// A non-null tip, even an empty one, registers the component with Swing's tool tip manager
		// so it gets hover events.
		textComponent.setToolTipText("");
	}
}
