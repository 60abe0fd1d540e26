/*
 * Inserts references to media items into an editor after the user picks them in a
 * SelectMediaFrame. A pick arrives either as an ImageInfo or as a pool id. An ImageInfo becomes an
 * image tag whose URL and size are filled in from a template. A pool id becomes only a quoted
 * media URL expression. browseMedia opens the frame with a given object selected.
 */
package solvitix.parts;

import java.awt.Window;
import java.text.ParseException;
import java.util.HashMap;

import javax.swing.Action;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Messages;

import torn.gui.GUIUtils;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.util.ResourceManager;
import torn.util.TemplateRealizer;

public class MediaParts extends PartInsertionModule {
    
    public MediaParts(Session context, TextInsertable targetEditor) {
        super(context, targetEditor);
        putValue(Action.NAME, Language.getText("objects.insert-part.media-title"));
        putValue(Action.SHORT_DESCRIPTION, Language.getText("objects.insert-part.media-description"));
        putValue(Action.SMALL_ICON, ResourceManager.getIcon("cool/picture.gif"));
        putValue("MenuItemIcon", ResourceManager.getIcon("cool/picture.gif"));
        }
    
	    
	/**
	 * One scratch map of template parameters is reused by every call, and toString is synchronized
	 * so that two calls cannot mix their values.
	 */
	private final HashMap parameters = new HashMap();
	private final String template = "<image src=\"$URL\" width=\"$WIDTH\" height=\"$HEIGHT\" border=\"0\" />";
    
    protected synchronized String toString(Object value) {
        if (value instanceof ImageInfo) {
            ImageInfo info = (ImageInfo)value;
            // The URL is an expression built around the row id; for rowId 42 it is $mediaURL(42).
            String url = "$mediaURL(" + info.rowId + ")";
            // The keys WIDTH, HEIGHT and URL match the $WIDTH, $HEIGHT and $URL placeholders in
            // the template.
            parameters.put("WIDTH", new Integer(info.width));
            parameters.put("HEIGHT", new Integer(info.height));
            parameters.put("URL", url);
    		try {
				return TemplateRealizer.realizeTemplate(template, parameters);
    			} 
            catch (ParseException ex) { 
                Messages.showErrorMessage(ex);
                return ""; 
                }
            }
        else  {
            // Any value that is not an ImageInfo is treated as a pool id; for key 7 the result is
            // "$mediaURL(7)" with the surrounding quotes included.
            SimplePool.Id entity = (SimplePool.Id)value;
            return "\"$mediaURL(" + entity.getKey() + ")\"";
            }
        }
    
	
    
    protected void prepareWindow(Window window) {
        ((SelectMediaFrame)window).setSelectionDelegate(this);
        }
    
    protected Window createWindow() {        
        SelectMediaFrame frame = new SelectMediaFrame(context);
        GUIUtils.toScreenCorner(frame, 2);
        return frame;
        }
    
    
	public void browseMedia(OmeaObjectId object) {
        showWindow();
        ((SelectMediaFrame)window).selectMedia(object);
        }
    
    
    }
