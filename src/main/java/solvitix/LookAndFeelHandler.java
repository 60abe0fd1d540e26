/*
 * Applies the look and feel named by the "look-and-feel" preference in gui/general, and applies it
 * again whenever that preference changes.
 */
package solvitix;

import javax.swing.UIManager;

import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;

public class LookAndFeelHandler{
	public static void installLookAndFeel(){
		// The Metal theme property is set before any look and feel is installed.
		System.setProperty("swing.metalTheme", "steel");

		final Preferences preferencesNode = Preferences.getGlobalInstance().node("gui/general");

		PreferenceChangeListener updater = new PreferenceChangeListener(){
			public void preferenceChange(PreferenceChangeEvent e){
				try{
					String name = (String)preferencesNode.get("look-and-feel");
					String className = getLookAndFeelClassName(name);
					// Switching happens only when the resolved class differs from the one in use,
					// so an unchanged value causes no reinstall.
					if(!className.equals(UIManager.getLookAndFeel().getClass().getName()))
						UIManager.setLookAndFeel(className);
				}catch(RuntimeException ex){
					throw ex;
				}catch(Exception ex){
					// Checked failures from setLookAndFeel become an InternalError with no
					// message. Runtime exceptions pass through unchanged.
					throw new InternalError();
				}
			}

			String getLookAndFeelClassName(String name){
				UIManager.LookAndFeelInfo[] installedLookAndFeels = UIManager.getInstalledLookAndFeels();
				for(int i = 0; i < installedLookAndFeels.length; i++){
					UIManager.LookAndFeelInfo info = installedLookAndFeels[i];
					// Names match case-insensitively. If nothing matches, the first installed look
					// and feel is used.
					if(info.getName().equalsIgnoreCase(name))
						return info.getClassName();
				}
				return installedLookAndFeels[0].getClassName();
			}

		};
		// Called once with a null event to apply the current value at startup; the handler never
		// reads the event.
		updater.preferenceChange(null);
		preferencesNode.addPreferenceChangeListener("look-and-feel", updater);
	}
}
