/*
 * Wraps JFileChooser for picking files to load or save and for running a callback on a buffered
 * stream over the chosen file. Loading and saving each remember, in a static field shared by all
 * callers, the directory of the last approved dialog, where the next dialog of that kind opens.
 * The performFileOperation overloads return the callback's result, or null when the dialog is
 * cancelled or an IOException occurs, after showing an error that names the file; the stream is
 * closed on every path, and other exceptions from the callback propagate.
 */
package solvitix.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import palio.application.util.Messages;

public class FileOperation {
    public interface FileLoadOperation {
        public Object perform(InputStream from, File file) throws IOException;
    }

    public interface SaveFileOperation {
        public Object perform(OutputStream to, File file) throws IOException;
    }

    /**
     * Null makes JFileChooser open in its default directory until a load is approved.
     */
    private static File lastLoadDirectory = null;
    public static File getFileToOpen(JFrame parent) {
        JFileChooser fileDialog = new JFileChooser(lastLoadDirectory);
        fileDialog.setDialogTitle(Language.getText("FileOperation.select-file-to-load"));

        // A cancelled or failed dialog returns null and leaves the remembered directory unchanged.
        if (JFileChooser.APPROVE_OPTION!=fileDialog.showOpenDialog(parent))
            return null;

        File selected = fileDialog.getSelectedFile();
        if (selected==null)
            return null;

        lastLoadDirectory = fileDialog.getCurrentDirectory();
        return selected;
    }

    public static File [] getFilesToOpen(JFrame parent) {
        JFileChooser fileDialog = new JFileChooser(lastLoadDirectory);
        fileDialog.setDialogTitle(Language.getText("FileOperation.select-files-to-load"));
        fileDialog.setMultiSelectionEnabled(true);

        if (JFileChooser.APPROVE_OPTION!=fileDialog.showOpenDialog(parent))
            return null;

        File [] selected = fileDialog.getSelectedFiles();
        // An empty selection is also returned as null, so callers see either null or at least one
        // file.
        if (selected==null || selected.length==0)
            return null;

        lastLoadDirectory = fileDialog.getCurrentDirectory();
        return selected;
    }

    /**
     * Reads through an 8192-byte buffer; a null result cannot tell a cancel, a load error and a
     * callback that returned null apart.
     */
    public static Object performFileOperation(JFrame parent, FileLoadOperation fileOperation) {
        File targetFile = getFileToOpen(parent);
        if (targetFile==null)
            return null;

        InputStream stream = null;
        try {
            stream = new BufferedInputStream(new FileInputStream(targetFile),8192);
            // The result is returned after the finally block below has closed the stream.
            return fileOperation.perform(stream,targetFile);
        } catch (IOException ex) {
            Messages.showErrorMessage(Language.getText("FileOperation.cannot-load-file",targetFile.getName()),ex);
            return null;
        } finally {
            if (stream!=null)
                try {
                    stream.close();
                } catch (IOException e) {
                    // don't care
                }
        }
    }

    /**
     * Passes no default name, so the save dialog starts without a proposed file.
     */
    public static Object performFileOperation(JFrame parent, SaveFileOperation fileOperation) {
        return performFileOperation(parent,null,fileOperation);
    }

    private static File lastSaveDirectory = null;
    public static File getFileToSave(JFrame parent, String defaultFileName) {
        JFileChooser fileDialog = new JFileChooser(lastSaveDirectory);
        fileDialog.setDialogTitle(Language.getText("FileOperation.select-file-to-save"));
        // The proposed name is placed in the chooser's current directory, which is the last save
        // directory when one is remembered.
        if (defaultFileName!=null)
            fileDialog.setSelectedFile(new File(fileDialog.getCurrentDirectory(),defaultFileName));

        if (JFileChooser.APPROVE_OPTION!=fileDialog.showSaveDialog(parent))
            return null;

        File selectedFile = fileDialog.getSelectedFile();
        if (selectedFile==null)
            return null;

        lastSaveDirectory = fileDialog.getCurrentDirectory();
        return selectedFile;
    }

    public static Object performFileOperation(JFrame parent, String defaultFileName, SaveFileOperation fileOperation) {
        File targetFile = getFileToSave(parent,defaultFileName);
        if (targetFile==null)
            return null;

        OutputStream stream = null;
        try {
            stream = new BufferedOutputStream(new FileOutputStream(targetFile),8192);
            Object result = fileOperation.perform(stream,targetFile);
            stream.close(); // a failed final flush is a failed save
            return result;
        } catch (IOException ex) {
            Messages.showErrorMessage(Language.getText("FileOperation.cannot-save-file",targetFile.getName()),ex);
            return null;
        } finally {
            // Closes the stream when the callback or the explicit close failed; exceptions from
            // this close are ignored.
            if (stream!=null)
                try {
                    stream.close();
                } catch (IOException e) {
                    // don't care
                }
        }
    }
}
