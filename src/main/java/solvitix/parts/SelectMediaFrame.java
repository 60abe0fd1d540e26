/*
 * A window for choosing an item of the media pool from a list, with insert and cancel buttons.
 * Insert, or a double click in the list, runs selectItem. It hands the chosen item to select: an
 * ImageInfo when a width and height are stored or can be read from the item's content, and the
 * plain id otherwise.
 */
package solvitix.parts;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import solvitix.gui.GenericComponents;
import solvitix.project.PalioEnvironment;
import solvitix.project.Session;
import solvitix.util.Language;
import solvitix.util.Utils;

import palio.application.gui.Borders;
import palio.application.gui.SelectionFrame;
import palio.application.gui.Swing;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.dynamic.MethodInvocation;
import torn.gui.ButtonPane;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.framework.core.std.SimplePool;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.VetoException;

/**
 * Chooses a media item: an image gives its ImageInfo (with its size), anything else its id.
 */
public class SelectMediaFrame extends SelectionFrame
{
	private final PalioEnvironment env;
	private final ListSelector selector;

	public SelectMediaFrame( Session context )
	{
		super( Language.getText("media.title") );
		env = context.palio();
		selector = GenericComponents.createDefaultListSelector( env, env.all("media"), false );

		// The buttons call selectItem and close on this frame by name, so both must stay reachable
		// under those names.
		GenericAction selectAction = new GenericAction( CommonsLanguage.getText("generics.insert"),
			new Property( "SmallIcon", ResourceManager.getIcon("basic/ok.gif") ), new MethodInvocation( this, "selectItem" ) );
		GenericAction cancelAction = new GenericAction( CommonsLanguage.getText("generics.cancel"),
			new Property( "SmallIcon", ResourceManager.getIcon("basic/cancel.gif") ), new MethodInvocation( this, "close" ) );
		ButtonPane buttonBar = GUIUtils.createButtonBar( true, new Object[] { selectAction, cancelAction } );
		buttonBar.setAllButtonsHaveEqualSize( true );
		buttonBar.setBorder( Borders.empty6Pixels );
		setContentPane( Swing.borderVertical( 0, null, selector.getPane(), buttonBar ) );
		Utils.onDoubleClick( selector.getControl(), selectAction );
		setSize( 350, 450 );
	}

	public void
	selectMedia( OmeaObjectId media )
	{
		// If the selector refuses the change, the current selection simply stays.
		try { selector.setSelectedItem( media ); }
		catch( VetoException e ) { }
	}

	public void
	selectItem()
	{
		OmeaObjectId id = (OmeaObjectId)selector.getSelectedItem();
		// With no selection the window stays as it is.
		if( id == null )
			return;
		try
		{
			OmeaObject media = env.context().get( id );
			Integer width = (Integer)media.getAttribute("width");
			Integer height = (Integer)media.getAttribute("height");
			// Stored width and height are used as they are; the content is decoded only when
			// either is missing, for example for a media item with no height attribute.
			if( width == null || height == null )
			{
				// the size of the image in the media's contents; not an image: its id
				OmeaObjectId content = media.getReference("content");
				byte[] data = content == null ? null : (byte[])env.context().get( content ).getAttribute("data");
				// ImageIO returns null for data that no installed reader understands, so a missing
				// content, missing data or a non-image all end in the plain-id branch.
				BufferedImage image = data == null ? null : ImageIO.read( new ByteArrayInputStream( data ) );
				if( image == null )
				{
					select( id );
					return;
				}
				width = image.getWidth();
				height = image.getHeight();
			}
			// The cast to SimplePool.Id supplies the key; the code attribute and the size complete
			// the ImageInfo.
			select( new ImageInfo( (String)media.getAttribute("code"), ((SimplePool.Id)id).getKey(), width, height ) );
		}
		catch( Exception e ) { Messages.showErrorMessage( e ); }
	}
}
