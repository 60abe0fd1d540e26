/*
 * Opens an object by its code, preferring the session's code-to-object mapping and falling back to
 * a background query. Only one query is meant to be live, because each browse call cancels the
 * previous process first. Results and query errors reach the GUI through the process, and are
 * dropped if the process was cancelled meanwhile.
 */
package solvitix.editor.features;

import solvitix.modules.ObjectManager;
import solvitix.project.PalioEnvironment;
import solvitix.util.Language;

import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;
import torn.omea.utils.BackgroundProcess;

public class BrowseObjectByCode {
  private final ObjectManager manager;
  
  
  public BrowseObjectByCode(ObjectManager manager) {
    this.manager = manager;
  }
  
  
  /**
   * The most recent lookup, kept so a newer request can cancel it.
   */
  private BackgroundProcess lastProcess = null;
  public void browse(final String code) {
    // Cancelled even when the mapping below answers directly, so an older query cannot open its
    // object later.
    if(lastProcess != null)
      lastProcess.cancel();
    
    Object id = manager.getSession().palio().codeToObject().getObjectForValue(code);
    if(id != null) {
      manager.showItem((OmeaObjectId)id);
      return;
    }
    
    lastProcess = new MonitoredBackgroundProcess("Quering for object by code", false, manager.getContentEditor(), 
      Language.getText("objects.quering-object-by-code")) {
      public void performProcess() throws CanceledException {
        try {
          PalioEnvironment palio = manager.getSession().palio();
          
          // Searches the objects pool on the code attribute with a limit argument of 1; only the
          // first result, if any, is used.
          QueryResult queryResult = palio.context().select(Queries.isLike(OmeaFunctions.attribute(palio.pool("objects"), "code"), code, true)
            , 1);
          
          final OmeaObjectId id = queryResult.hasNext() ? queryResult.next().getId() : null;
          
          // A cancel that arrives during the query skips the GUI step.
          if(isCanceled())
            throw new CanceledException();
          
          executeGUI_ifNotCancelled(
            new Runnable() {
              public void run() {
                // A null id means the query found no match, which is reported as an error message
                // naming the code.
                if(id == null)
                  Messages.showErrorMessage(Language.getText("objects.there-is-no-object-with-code", code));
                else manager.showItem(id);
              }
            }
          );
        } catch(final OmeaException e) {
          // An error from a cancelled lookup is not reported.
          if(isCanceled())
            throw new CanceledException();
          
          executeGUI_ifNotCancelled(
            new Runnable() {
              public void run() {
                Messages.showErrorMessage(Language.getText("objects.cannot-query-for-object"), e);
              }
            }
          );
        }
      }
    };
    
    lastProcess.start();
  }
}
