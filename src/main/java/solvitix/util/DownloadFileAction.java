/*
 * An abstract Swing action that saves a file for the selected object from the server into a local
 * file. actionPerformed runs on the event thread: it asks for a target file with the subclass's
 * default name, opens it, then starts DownloadFileProcess. The process sends the subclass's
 * request on a call to serviceName, reads back either an error or the file size, then streams the
 * content with DownloadFileProtocole.receiveFile while reporting progress in KiB. A failure during
 * setup, or a transfer that does not complete, deletes the target file.
 */
package solvitix.util;

import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import solvitix.project.Session;

import palio.application.log.CommonsLogger;
import palio.application.util.ActionBuilder;
import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess3;

import torn.gui.ExtendedAction;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.errors.OmeaIOException;
import torn.omea.gui.selectors.Selector;
import torn.omea.net.Call;
import torn.omea.net.Client;
import torn.omea.net.DownloadFileProtocole;
import torn.omea.net.LargeTransferMonitor;
import torn.util.Property;
import torn.util.ResourceManager;

public abstract class DownloadFileAction extends ExtendedAction {
    private final Selector selector;
    private final String localePrefix;
    private final Session session;
    private final String serviceName;

    /**
     * Title, description and icons come from localePrefix keys and the save icon; the action is
     * enabled only while the selector has a selection.
     */
    public DownloadFileAction(Selector selector, String localePrefix, Session session, String serviceName) {
        super(
            Language.getText(localePrefix+".save"),
            new Property("ShortDescription",Language.getText(localePrefix+".save-description")),
            new Property("MenuItemIcon",ResourceManager.getIcon("small/save.gif")),
            new Property("SmallIcon",ResourceManager.getIcon("small/save.gif"))
        );

        this.selector = selector;
        this.localePrefix = localePrefix;
        this.session = session;
        this.serviceName = serviceName;

        ActionBuilder.enableWhenItemSelected(selector,this);
    }

    public void actionPerformed(ActionEvent e) {
        OmeaObjectId item = (OmeaObjectId)selector.getSelectedItem();

        // No selection means nothing to download.
        if (item==null)
            return;

        File targetFile;
        OutputStream target;

        // A cancelled chooser returns null and ends the action; any error in the dialog or in
        // opening the file is shown and nothing is started. Opening the FileOutputStream creates
        // or truncates the file before the download begins.
        try {
            targetFile = FileOperation.getFileToSave(
                    (JFrame)SwingUtilities.windowForComponent(selector.getPane()),getDefaultName(item)
            );
            if (targetFile==null)
                return;
            target = new BufferedOutputStream(new FileOutputStream(targetFile));
        } catch (Throwable e1) {
            Messages.showErrorMessage(e1);
            return;
        }

        new DownloadFileProcess(target,targetFile,item).start();
    }

    /**
     * Runs the download off the event thread under a progress monitor whose range starts at 0 to
     * 100; the maximum is reset to the file size in KiB once known.
     */
    class DownloadFileProcess extends MonitoredBackgroundProcess3 {
        private final OutputStream target;
        private final File targetFile;
        private final OmeaObjectId object;
        /**
         * Holds the formatted file size for progress notes; the local long of the same name in
         * performProcess shadows it.
         */
        private String fileSize;

        public DownloadFileProcess(OutputStream target, File targetFile, OmeaObjectId object) {
            super(
                    "Downloading file from database",selector.getPane(),
                    Language.getText(localePrefix+".downloading-please-wait"),
                    0,100
            );

            this.target = target;
            this.targetFile = targetFile;
            this.object = object;
        }

        public void performProcess() {
            if (isCanceled())
                return;

            Client client;
            Call call;

            try {
                client = session.getConnection();
                call = client.newCall(serviceName);
                // Progress 1 marks the start of the exchange before the size is known.
                setProgressAndNote(1,Language.getText(localePrefix+".initialize"));

                try {
                    Object response;

                    // An OmeaIOException on the first exchange restarts the call and sends a newly
                    // built request once more; a second failure goes to the catch below.
                    try {
                        call.say(createDownloadRequest(object));
                        response = call.listenTo();
                    } catch (OmeaIOException e1) {
                        client.restartCall(call);
                        call.say(createDownloadRequest(object));
                        response = call.listenTo();
                    }

                    // The server answers with either a Throwable, rethrown here, or the file size
                    // as a Number.
                    if (response instanceof Throwable)
                        throw (Throwable)response;
                    else {
                        long fileSize = ((Number)response).longValue();
                        this.fileSize = Utils.formatBytes(fileSize);
                        // Progress counts KiB: a 5,000,000 byte file gives a maximum of 4882, and
                        // transferProgress reports fileTransferred / 1024 on the same scale.
                        setMaximum((int)(fileSize / 1024));
                    }
                } catch (Throwable throwable) {
                    // The call is finished here because the outer catch returns before reaching
                    // the finally around the transfer.
                    client.finishCall(call);
                    throw throwable;
                }
            } catch (final Throwable e) {
                // The stream is closed before the file is deleted, and the error dialog is skipped
                // if the user already cancelled.
                try {
                    target.close();
                } catch (IOException e1) {
                    // don't care
                }

                if (targetFile.exists())
                    targetFile.delete();

                executeGUI_ifNotCancelled(new Runnable() {
                    public void run() { Messages.showErrorMessage(e); }
                });

                return;
            }

            try {
                boolean completed = DownloadFileProtocole.receiveFile(
                        target,call,new LargeTransferMonitor() {
                            // receiveFile asks this whether to stop; it reports the process's
                            // cancel state.
                            public boolean askForCancel() { return isCanceled(); }

                            public void transferProgress(long fileTransferred) {
                                setProgressAndNote(
                                        (int)(fileTransferred / 1024),
                                        Language.getText(localePrefix+".downloaded",
                                        Utils.formatBytes(fileTransferred),fileSize)
                                );
                            }

                            // Source and target failures each show their own localized message
                            // unless the process was cancelled.
                            public void sourceFailed(Throwable error) {
                                executeGUI_ifNotCancelled(
                                        Messages.runnable_showErrorMessage(
                                                localePrefix+".download-source-failed",error
                                        )
                                );
                            }

                            public void targetFailed(Throwable error) {
                                executeGUI_ifNotCancelled(
                                        Messages.runnable_showErrorMessage(
                                                localePrefix+".download-target-failed",error
                                        )
                                );
                            }
                        }
                );

                // A transfer that did not complete, whether cancelled or failed, leaves no partial
                // file behind.
                if (!completed && targetFile.exists())
                    targetFile.delete();

                if (completed) {
                    // Success is logged through executeGUI_anyway, whereas the error messages use
                    // the if-not-cancelled variant.
                    executeGUI_anyway(new Runnable() {
                        public void run() {
                            CommonsLogger.getLogger("palio.application").log(Level.INFO,Language.getText(
                                    localePrefix+".download-complete"
                            ));
                        }
                    });
                }
            } finally {
                // Finishes the call whether the transfer completes, stops or throws.
                client.finishCall(call);
            }
        }
    }

    /**
     * Subclass hooks: the name proposed in the save dialog, and the request object sent to the
     * service, which is built again for the retry.
     */
    protected abstract String getDefaultName(OmeaObjectId item) throws OmeaException;
    protected abstract Object createDownloadRequest(OmeaObjectId item);
}
