/*
 * Handles startup, shutdown and the opening of sessions. init must run before start. It loads the
 * parameters, then the preferences, then sets up the GUI and the look and feel, which reads the
 * global preferences set up just before it. start registers a workspace listener that makes each
 * connected session the active context, and then shows an empty main frame. exit saves the profile
 * and the home data only if every session agrees to close.
 */
package solvitix;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;

import javax.swing.SwingUtilities;

import solvitix.main.MainFrame;
import solvitix.project.ProfileExchanger;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.Home;
import palio.application.gui.CommonUIManager;
import palio.application.session.CommonsSession;
import palio.application.session.DefaultSessionSource;
import palio.application.session.SessionListener;
import palio.application.session.SessionSource;
import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;
import palio.application.util.Messages;

import torn.dynamic.Dynamic;
import torn.prefs.Preferences;
import torn.prefs.PreferencesExchanger;
import torn.util.FileFormatException;

public class Application{

	private static void initPreferences(){
		try{
			URL definition = Main.class.getResource("/solvitix/preferences-definition.xml");
			PreferencesExchanger exchanger = PreferencesExchanger.getGlobalInstance();
			// Lenient mode is set on the shared global exchanger before the definition is parsed,
			// so it applies to this load.
			exchanger.setLenient(true);
			Preferences preferences = exchanger.loadPreferencesMetaData(definition.openStream()).createPreferences();
			Preferences.setGlobalInstance(preferences);
		}catch(FileFormatException ex){
			// Both parse and I/O failures of the bundled definition end startup with an
			// InternalError instead of a checked exception.
			throw new InternalError("Loading preferences definition failed : " + ex);
		}catch(IOException ex){
			throw new InternalError("Loading preferences definition failed : " + ex);
		}
		// Runs only after the global Preferences instance is installed.
		ProfileExchanger.loadProfile();
	}

	public static void init(){
		Globals.initParameters();
		initPreferences();
		CommonUIManager.initGUI();
		// Must follow initPreferences, because installLookAndFeel reads the gui/general node of
		// the global preferences.
		LookAndFeelHandler.installLookAndFeel();
	}

	public static void start(){
		// The workspace listener is registered before the frame starts, so no session added
		// afterwards is missed.
		manageSessionSwitching();
		MainFrame.installFrameHandler();
		MainFrame.startEmptyFrame();
	}

	public static void maybeExit(){
		if(Messages.confirm(null, Language.getText("app.confirm-exit")))
			exit();
	}

	public static void exit(){
		// If closeAllSessions returns false, nothing is saved and the process keeps running.
		if(WorkspaceManager.closeAllSessions()){
			ProfileExchanger.saveProfile();
			Home.saveAll();
			System.exit(0);
		}
	}

	private static void manageSessionSwitching(){
		// One object serves as both workspace and session listener. It subscribes to each added
		// session so that sessionStarted fires later. A session that is already connected when
		// added is handled at once.
		class Handler implements WorkspaceListener, SessionListener{
			public void sessionAdded(CommonsSession session){
				session.addSessionListener(this);
				if(session.isConnected())
					sessionStarted(session);
			}

			public void sessionRemoved(CommonsSession session){
				session.removeSessionListener(this);
			}

			public void activeSessionChanged(CommonsSession oldContext, CommonsSession newContext){
			}

			// ==========================================================
			// sessionStarted
			// ==========================================================

			public void sessionStarted(final CommonsSession project){
				// The active context is switched later, on the event dispatch thread. The test
				// below runs right away on the calling thread.
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){
						WorkspaceManager.setActiveContext(project);
					}
				});
				// In "run_test" mode, each session start instantiates the class named by
				// debug.test_base_class as a Runnable and runs it.
				if("run_test".equals(Globals.getStringParameter("application.mode"))){
					Runnable test = (Runnable)Dynamic.instantiate(Globals.getStringParameter("debug.test_base_class"), Runnable.class);
					test.run();
				}
			}

			public void sessionFinished(CommonsSession project){
			}

			public void connectionEstablished(CommonsSession project){
			}

			public void connectionLost(CommonsSession project, Exception cause){
			}
		}
		WorkspaceManager.addWorkspaceListener(new Handler());
	}

	// ==========================================================
	// session handling
	// ==========================================================

	public static void closeSessionWithConfirm(Component context, Session session){
		if(Messages.confirm(context, Language.getText("sessions.close-confirm", session.getName())))
			session.closeSession();
	}

	public static void openSession(String host, int port, String instance){
		// Passes null as the first two arguments. startDefaultSession instead supplies the user
		// part of the target as the first argument.
		startLogon(new DefaultSessionSource(null, null, host, port, instance));
	}

	public static void startLogon(SessionSource source){
		Session openedProject;
		try{
			openedProject = new Session(source);
		}catch(Exception e){
			Messages.showErrorMessage(null, e);
			return;
		}
		// The listener is attached before startLogon so that it sees the first login.
		openedProject.addSessionListener(WorkspaceManager.registerOnFirstLogin);
		openedProject.startLogon();
	}
}
