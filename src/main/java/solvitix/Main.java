/*
 * Entry point. It sets the title and home directory, registers the image pool, and copies
 * key=value arguments into system properties. It then selects the locale, starts logging, runs
 * Application.init and Application.start, and finally logs on to the session given by the "target"
 * property, if any.
 */
package solvitix;

import java.io.File;
import java.util.logging.Level;

import solvitix.util.DesignerLogger;

import palio.application.Home;
import palio.application.session.DefaultSessionSource;
import palio.application.util.LocaleSelection;

import torn.omea.utils.JavaUtils;
import torn.util.ResourceManager;
import torn.util.SimpleImageResourcePool;

public class Main{
	public static void main(String[] args){
		Home.setApplicationTitle("jPalio Designer");
		Home.setHomeDirectory(new File(System.getProperty("user.home"), ".torn/solvitix"));

		ResourceManager.addResourcePool(new SimpleImageResourcePool(Main.class.getClassLoader(), "/solvitix/images"));
		// Must come before the reads of "disable-security-manager" and "target", and before
		// Globals reads system properties, so that command-line values are visible.
		extractProperties(args);

		// Only the exact value "yes" removes the security manager.
		if("yes".equals(System.getProperty("disable-security-manager")))
			System.setSecurityManager(null);

		LocaleSelection.selectLocaleAtStartup();
		DesignerLogger.initialize();
		Application.init();
		Application.start();

		startDefaultSession();
	}

	// target format: user@host:port/instance
	private static void startDefaultSession(){
		String session = System.getProperty("target");
		if(JavaUtils.isEmpty(session))
			return;
		// Splits on '@', ':' and '/' with limit -1, so empty parts are kept. For example,
		// "u@h:7000/db" gives [u,h,7000,db]. "u@h/db" gives three parts, which are padded below
		// with a null port.
		String[] params = session.split("@|:|/", -1);
		if(params.length==3)
			params = new String[]{params[0], params[1], null, params[2]};
		// A null or empty port, as in "u@h:/db", falls back to 5465.
		int port = params[2]==null||params[2].length()==0 ? 5465 : Integer.parseInt(params[2]);
		Application.startLogon(new DefaultSessionSource(params[0], null, params[1], port, params[3]));
	}

	// ==========================================================
	// Properties extraction
	// ==========================================================

	private static void extractProperties(String[] args){
		for(int i=0;i<args.length;i++){
			String arg = args[i];
			int equals = arg.indexOf('=');
			// equals <= 0 covers an argument with no '=' (-1) and one with an empty name ('=' at
			// 0). Such arguments are logged as warnings and skipped. "a=" sets property a to an
			// empty string.
			if(equals <= 0)
				DesignerLogger.getLogger("solvitix.Main").log(Level.WARNING, "invalid-argument", arg);
			else
				System.setProperty(arg.substring(0, equals), arg.substring(equals+1, arg.length()));
		}
	}
}
