/*
 * Reads and writes the global preferences as profile.xml inside a .solviTix folder in the user's
 * home directory. Both methods report I/O and format errors through Messages dialogs instead of
 * throwing, so callers get no failure signal.
 */
package solvitix.project;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import palio.application.util.Messages;

import torn.prefs.Preferences;
import torn.prefs.PreferencesExchanger;
import torn.util.FileFormatException;

public class ProfileExchanger
{
    public static void loadProfile()
    {
        try
        {
            File home = new File(System.getProperty("user.home"));
            File dir = new File(home, ".solviTix");
            // A missing folder or file leaves the current preferences unchanged, with no message.
            if (!dir.exists())
                return;

            File file = new File(dir, "profile.xml");
            if (file.exists())
            {
                InputStream input = new BufferedInputStream(new FileInputStream(file));
                try
                {
                    PreferencesExchanger.getGlobalInstance().loadPreferences(Preferences.getGlobalInstance(), input);
                }
                finally
                {
                    // The stream is closed even when parsing fails; the format error is then
                    // reported by the catch below.
                    input.close();
                }
            }
        }
        catch (FileFormatException ex)
        {
            Messages.showErrorMessage("Wrong file format : " + ex.getNestedException().getMessage());
        }
        catch (IOException ex)
        {
            Messages.showErrorMessage(null, ex);
        }
    }

    public static void saveProfile()
    {
        try
        {
            File home = new File(System.getProperty("user.home"));
            File dir  = new File(home, ".solviTix");
            if (!dir.exists())
                dir.mkdir();

            File file = new File(dir, "profile.xml");
            if (!file.exists())
                file.delete();

            // FileOutputStream truncates an existing profile, so each save replaces the whole
            // file.
            OutputStream output = new BufferedOutputStream(new FileOutputStream(file));
            try
            {
                PreferencesExchanger.getGlobalInstance().storePreferences(Preferences.getGlobalInstance(), output);
            }
            finally
            {
                // Buffered bytes are flushed and the file closed even if storing fails part way.
                output.flush();
                output.close();
            }
        }
        catch (IOException ex)
        {
            Messages.showErrorMessage(null, ex);
        }
    }
}
