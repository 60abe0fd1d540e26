/*
 * Lets the user pick a local file and streams it to the server in a monitored background process.
 * Progress is counted in kilobytes, and cancellation is checked before each chunk. One call
 * carries a header with the file name and length, then the raw chunks, then the END marker, and
 * then waits for the server's confirmation or error. Failures are shown in an error message unless
 * the upload was cancelled, and the finally block finishes the call and closes the file on every
 * path.
 */
package solvitix.portal;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.logging.Level;

import solvitix.project.Session;
import solvitix.util.DesignerLogger;
import solvitix.util.FileOperation;
import solvitix.util.Language;
import solvitix.util.Utils;

import palio.application.gui.CommonFrame;
import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess3;

import torn.gui.ExtendedAction;
import torn.omea.net.Call;
import torn.omea.net.CallParts;
import torn.omea.net.Client;
import torn.omea.net.DownloadFileProtocole;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Sends a local portal file to the server, which executes it; the result comes back as the palio.portal-files
 * notification. It travels as the downloads do: its name and size, then its bytes in chunks, then END.
 */
public class UploadAndExecutePortalFileAction extends ExtendedAction {
    private final Session session;
    private final CommonFrame frame;

    public UploadAndExecutePortalFileAction(Session session, CommonFrame frame) {
        super(
            Language.getText("portal-files.upload"),
            new Property("ShortDescription",Language.getText("portal-files.upload-description")),
            new Property("MenuItemIcon",ResourceManager.getIcon("cool/pages.gif")),
            new Property("SmallIcon",ResourceManager.getIcon("cool/pages.gif"))
        );
        this.session = session;
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        final File file = FileOperation.getFileToOpen(frame);
        // No upload starts when no file is returned.
        if (file==null)
            return;

        final String size = Utils.formatBytes(file.length());
        // Progress runs from 0 to the size in whole kilobytes, so a 150000-byte file gives a
        // maximum of 146.
        new MonitoredBackgroundProcess3(
                "Uploading portal file",frame,Language.getText("portal-files.uploading-please-wait"),
                0,(int)(file.length() / 1024)
        ) {
            public void performProcess() {
                Client client = null;
                Call call = null;
                InputStream source = null;
                try {
                    source = new FileInputStream(file);
                    client = session.getConnection();
                    call = client.newCall("palio.portal-files");
                    call.say(new Object[] { "palio.portal-files.execute", file.getName(), Long.valueOf(file.length()) });
                    byte[] buffer = new byte[65536];
                    long sent = 0;
                    // read returns -1 at the end of the file, which ends the loop. Each chunk is
                    // trimmed to the bytes read, so a 150000-byte file goes out as 65536, 65536
                    // and 18928 bytes.
                    for (int read; (read = source.read(buffer)) > 0; ) {
                        // Cancelling returns before END is sent, and the finally block still
                        // finishes the call and closes the file.
                        if (isCanceled())
                            return;
                        call.say(Arrays.copyOf(buffer,read));
                        sent += read;
                        setProgressAndNote((int)(sent / 1024),Language.getText("portal-files.uploaded",Utils.formatBytes(sent),size));
                    }
                    call.say(DownloadFileProtocole.END);
                    CallParts.listenForConfirmationOrError(call);
                    DesignerLogger.getLogger("solvitix.portal-files").log(Level.INFO,Language.getText("portal-files.sent",file.getName()));
                } catch (final Throwable ex) {
                    // The error dialog runs on the GUI thread and is skipped if the user
                    // cancelled.
                    executeGUI_ifNotCancelled(new Runnable() {
                        public void run() { Messages.showErrorMessage(ex); }
                    });
                } finally {
                    // call is only set after client, so a non-null call means client is set too.
                    if (call!=null)
                        client.finishCall(call);
                    try {
                        if (source!=null)
                            source.close();
                    } catch (IOException ex) {
                        // don't care
                    }
                }
            }
        }.start();
    }
}
