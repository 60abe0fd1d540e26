/*
 * Edit context for object records: it loads two kinds of content per object id and saves edited
 * contents back as one batch. "DOCUMENT" content is the text of the object's tag plus its sticky
 * notes; any other type is the object's data as Data. storeContent writes everything into the
 * shared local context and commits once, cancelling the changes on an OmeaException. A listener
 * added in the constructor drops or reloads items after each committed transaction, and dispose
 * removes it.
 */
package solvitix.modules.object;

import java.awt.Color;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.SwingUtilities;

import solvitix.editor.DocumentContent;
import solvitix.project.Session;
import solvitix.util.Data;
import solvitix.util.Language;
import solvitix.util.ModificationInfo;

import palio.application.util.DataTransfer;

import torn.editor.context.EditContext;
import torn.editor.context.StorageErrorHandler;
import torn.editor.context.StorageException;
import torn.editor.sticky.StickyNote;
import torn.omea.framework.core.ContextListener;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionNotice;
import torn.util.Disposable;
import torn.util.FormatHandlers;

/**
 *  Implementation of Object-editing context.
 */
public class ObjectEditContext extends EditContext implements ModificationInfo, Disposable
{
  private final StorageErrorHandler storageErrorHandler;
  /**
   * Despite its name, this field holds the Session; the object context is reached through
   * palio().context().
   */
  private final Session context;

  public ObjectEditContext(final Session context, final StorageErrorHandler storageErrorHandler)
  {
    this.context = context;
    this.storageErrorHandler = storageErrorHandler;
    // The listener field is initialized before this body runs, so it is non-null here; dispose
    // must be called to unregister it.
    context.palio().context().addContextListener(contextListener);
  }

  /** Listening events from a context */
  private final ContextListener contextListener = new ContextListener()
  {
    // Drop deleted items and reload changed items after transaction commit
    public void transactionCommited(final TransactionNotice notice)
    {
      // The work is deferred to the Swing event thread; deleted items are dropped first, then
      // changed items are reloaded.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          for(Iterator i=notice.getDeletedObjects().iterator(); i.hasNext(); )
            notifyItemDeleted(i.next());

          for(Iterator i=notice.getChangedObjects().iterator(); i.hasNext(); )
            reload(i.next(), storageErrorHandler);
        }
      });
    }

    public void contextClosed() { }

    public void contextOpened()
    {
      // When the context is reopened, every open item is reloaded.
      reloadAll(storageErrorHandler);
    }
  };

  /**
   *  Loads content from storage.
   */
  protected Object loadContent(Object itemID, String contentType) throws StorageException
  {
    try
    {
      OmeaObject object = context.palio().context().get((OmeaObjectId)itemID, false);
      // A missing object is reported as a StorageException rather than returned as null.
      if(object==null) throw new StorageException(Language.getText("objects.does-not-exist") + " : " + itemID);

      if("DOCUMENT".equals(contentType))
      {
        // The document text lives in the "content" attribute of the object that the "tag"
        // reference points to.
        String tag = (String)context.palio().context().get(object.getReference("tag")).getAttribute("content");
        ArrayList stickyNotes = new ArrayList(1);

        // This selects the entries in the "sticky notes" pool whose "object" reference points at
        // this item.
        QueryResult stickyNoteSet = context.palio().context().select(Queries.refAccess(OmeaFunctions.path(context.palio().pool("sticky notes"), "object"), (OmeaObjectId) itemID));
        while(stickyNoteSet.hasNext()) stickyNotes.add(toStickyNote(stickyNoteSet.next()));

        // When there are no notes, null is passed instead of an empty array.
        return new DocumentContent(tag, stickyNotes.isEmpty() ? null : (StickyNote[])stickyNotes.toArray(new StickyNote[stickyNotes.size()]));
      }
      else
      {
        // Every content type other than "DOCUMENT", such as "PROPERTIES", is loaded as the
        // object's data.
        Data data = new Data();
        DataTransfer.importDataFromObject(data, object);
        return data;
      }
    }
    catch(OmeaException ex)
    {
      throw new StorageException(ex);
    }
  }

  /**
   *  Stores list of edited contents
   */
  protected void storeContent(Object[] itemIDList) throws StorageException
  {
    try
    {
      for(int i=0; i<itemIDList.length; i++)
      {
        OmeaObjectId id = (OmeaObjectId)itemIDList[i];
        if(id==null) throw new StorageException(Language.getText("objects.does-not-exist") + " : " + id);

        // Each id can have edited properties, an edited document, or both; a null entry means that
        // part was not edited and is skipped.
        Data modifiedProperties = (Data) getEditedContent(id, "PROPERTIES");
        DocumentContent modifiedContent = (DocumentContent)getEditedContent(id, "DOCUMENT");
        if(modifiedProperties!=null)
        {
          DataTransfer.exportDataToObject(context.palio().sharedLocalContext().getEditable(id), modifiedProperties);
        }

        if(modifiedContent!=null)
        {
          context.palio().sharedLocalContext().getEditable(context.palio().context().get(id).getReference("tag")).setAttribute("content", modifiedContent.getTag());

          // Sticky notes are replaced rather than merged: every stored note of the object is
          // discarded, then each current note is written as a new entity.
          StickyNote[] stickyNotes = modifiedContent.getStickyNotes();

          // Delete previously created sticky notes
          QueryResult stickyNoteSet = context.palio().context().select(Queries.refAccess(OmeaFunctions.path(context.palio().pool("sticky notes"), "object"), id));
          while(stickyNoteSet.hasNext()) context.palio().sharedLocalContext().getEditable(stickyNoteSet.next().getId()).makeTransitory();


          // Create newely created sticky notes
          if(stickyNotes!=null) for(int j=0; j<stickyNotes.length; j++) toEntity(stickyNotes[j]).setReference("object", id);
        }
      }

      // All ids share one commit; if an OmeaException occurs, cancelChanges discards the whole
      // batch pending in the shared local context.
      context.palio().sharedLocalContext().commitChanges();
    }
    catch(OmeaException e)
    {
      context.palio().sharedLocalContext().cancelChanges();
      throw new StorageException(e);
    }
  }

  public Collection getModifiedItems()
  {
    // Fixed-size list view over the modified-item array.
    return Arrays.asList(getModifiedItemList());
  }

  public Object getItemContent(Object itemID)
  {
    // For a document, the tag text is returned without its sticky notes; other content is returned
    // as is, or null if nothing was edited.
    Object content = getEditedContent(itemID, "DOCUMENT");

    if(content instanceof DocumentContent) return ((DocumentContent)content).getTag();
    return content;
  }

  /** Disposes of this context. */
  public void dispose()
  {
    context.palio().context().removeContextListener(contextListener);
  }

  /** Reads sticky note data from entity */
  private StickyNote toStickyNote(OmeaObject entity)
  {
    String text = (String)entity.getAttribute("text");
    int position = 0;

    // A missing position defaults to 0.
    if(entity.getAttribute("position")!=null) position = ((Integer)entity.getAttribute("position")).intValue();

    StickyNote stickyNote = new StickyNote(text, position);
    try
    {
      // A missing or unparseable color leaves the note's default color, because the ParseException
      // is ignored.
      if(entity.getAttribute("color")!=null)
      {
        Color color = (Color)FormatHandlers.colorFormatHandler().parse((String) entity.getAttribute("color"));
        stickyNote.setColor(color);
      }
    }
    catch(ParseException ex) { }

    return stickyNote;
  }

  /**
   *  Writes sticky note data to entity.
   *
   *  @throws OmeaException  if anything goes wrong
   */
  private OmeaObject toEntity(StickyNote stickyNote) throws OmeaException
  {
    // The note is created in the shared local context and made permanent, so the commit in
    // storeContent saves it; the caller sets its "object" reference.
    OmeaObject entity = context.palio().sharedLocalContext().newTransitoryObject(Queries.all(context.palio().pool("sticky notes")));
    entity.makePermanent();

    entity.setAttribute("text", stickyNote.getText());
    entity.setAttribute("position", new Integer(stickyNote.getPosition()));
    // The color is stored as text in the same format that toStickyNote parses back.
    entity.setAttribute("color", FormatHandlers.colorFormatHandler().format(stickyNote.getColor()));
    return entity;
  }
}
