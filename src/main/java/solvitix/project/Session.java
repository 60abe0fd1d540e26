/*
 * Keeps one client session to the server: three data environments, a table of notification
 * consumers keyed by service name, the logged-in user and the live DesignerClient connection.
 * startLogon runs a LoginProcess. Its createSession builds a DesignerClient, initializeSession
 * fetches the authorized user, and loginAttemptFinished calls openSession. openSession connects
 * the environments (only the palio one for admin users), attaches each registered consumer to the
 * connection and fires the session-opened event; closeSession undoes this. The remaining public
 * methods send queries or messages through getConnection, which throws while no connection is set,
 * and most queries rethrow a returned Throwable wrapped in OmeaException.
 */
package solvitix.project;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import solvitix.Globals;
import solvitix.main.MainFrame;
import solvitix.prefs.TimeoutsManager;
import solvitix.types.VersionerEnvironment;
import solvitix.util.DesignerLogger;
import solvitix.util.Language;

import palio.application.log.Reports;
import palio.application.session.CommonsSession;
import palio.application.session.DefaultSessionSource;
import palio.application.session.LoginProcess;
import palio.application.session.SessionSource;
import palio.connectors.SQLConnector;
import palio.services.ServiceCenter;
import palio.services.modules.PalioFunctionEntry;
import palio.services.modules.PalioModuleEntry;
import palio.services.users.AdminUser;
import palio.services.users.DesignerUser;
import palio.services.users.PalioUser;

import torn.omea.framework.errors.OmeaErrors;
import torn.omea.framework.errors.OmeaException;
import torn.omea.net.Call;
import torn.omea.net.CallCases;
import torn.omea.net.CallParts;
import torn.omea.net.Client;
import torn.omea.net.DefaultClient;
import torn.omea.net.GenericClient;
import torn.omea.net.NotificationConsumer;
import torn.stdframe.LoginDialog;
import torn.util.ResourceManager;
import torn.util.process.ProcessMonitor;

/**
 * Jest klasą stanowiaca podstawowy dostep do sesji.
 */
public class Session extends CommonsSession {
    
    /**
     * The environments are created with the session and live as long as it; openSession and
     * refreshData connect them to the current connection, and closeSession disconnects them.
     */
    private final PalioEnvironment palioEnvironment 
    = new PalioEnvironment("palio.designer-sql", this);

    private final VersionerEnvironment versionerEnvironment 
    = new VersionerEnvironment("palio.versioner-sql", this, false);

    private final VersionerEnvironment versionerSourceEnvironment 
    = new VersionerEnvironment("palio.versioner-source-sql", this, true);

    /**
     * Keyed by service name, so a later registration for the same service replaces the earlier
     * consumer; every access locks on the map itself, both here and in openSession's loop.
     */
    private final Map<String, NotificationConsumer> consumers = new HashMap<String, NotificationConsumer>(7);
    /**
     * Stores the consumer so that openSession attaches it to any future connection, and also
     * attaches it at once when a connection already exists.
     */
    public void registerConsumer(String service, NotificationConsumer consumer) {
        synchronized (consumers) {
            consumers.put(service, consumer);
        }
        // jesli sesja jest polaczona, to nalezy zarejestrowac nowego konsumenta
        if (connection != null) {
            connection.setReaderForService(service, consumer);
        }
    }
           
    /**
     * Expects an Object[] whose first element is the object id (a Long) and whose second is the
     * response text, logged as a report; a message of any other shape fails with
     * ClassCastException.
     */
    private final NotificationConsumer executionResults = new NotificationConsumer() {
        public void subscriptionStarted() {
        }
        public void subscriptionStoped() {
        }
        public void consumeNotification(final Object message) {
            final Long objectId = (Long)((Object[])message)[0];
            String response = (String)((Object[])message)[1];
            
            DesignerLogger.getLogger("solvitix.services.executor")
            .log(Level.INFO, Language.getText("objects.executor.successful-background", objectId.toString()), 
                    Reports.createStaticReport(response));
        }
    };
    
    private final NotificationConsumer versionerResults = new NotificationConsumer() {
        public void subscriptionStarted() {
        }
        public void subscriptionStoped() {
        }
        // A Throwable message means file creation failed and is logged as SEVERE; any other
        // message counts as success and its content is not read.
        public void consumeNotification(final Object message) {
            if (message instanceof Throwable) {
                DesignerLogger.getLogger("solvitix.services.versioner")
                .log(Level.SEVERE, Language.getText("versions.cannot-create-file"), (Throwable)message);
            } else {
                DesignerLogger.getLogger("solvitix.services.versioner")
                .log(Level.INFO, Language.getText("versions.file-created"));
            }
        }
    };
    
    private final NotificationConsumer portalFileResults = new NotificationConsumer() {
        public void subscriptionStarted() {
        }
        public void subscriptionStoped() {
        }
        // Same scheme as the versioner consumer: a Throwable is logged as a failure with its
        // stack, and anything else as completion.
        public void consumeNotification(final Object message) {
            if (message instanceof Throwable) {
                DesignerLogger.getLogger("solvitix.portal-files")
                .log(Level.SEVERE, Language.getText("portal-files.execute-failed"), (Throwable)message);
            } else {
                DesignerLogger.getLogger("solvitix.portal-files")
                .log(Level.INFO, Language.getText("portal-files.execute-completed"));
            }
        }
    };
    
    /**
     * Null while logged out; set by openSession and cleared by closeSession. connectionError holds
     * the last subscription failure and is reset when a subscription starts.
     */
    private DesignerClient connection;
    private PalioUser user;
    private Exception connectionError;
    
    public PalioEnvironment palio() {
        return palioEnvironment;
    }
    
    public VersionerEnvironment versioner() {
        return versionerEnvironment;
    }

    public VersionerEnvironment versionerSource() {
        return versionerSourceEnvironment;
    }
    
    /**
     * Konstruktor sesji.
     * @param source Źródło danych do sesji.
     */
    public Session(SessionSource source) {
        // No connection exists yet, so registerConsumer only stores these three consumers;
        // openSession attaches them after login.
        super(source);
        registerConsumer("palio.executor", executionResults);
        registerConsumer("palio.versioner-files", versionerResults);
        registerConsumer("palio.portal-files", portalFileResults);
    }

    /**
     * Sygnalizuje istnienie JPalio w systemie. U nas zawsze true.
     */
    public boolean isJPalio() {
        return true;
    }
    
    /**
     * Every remote-call method below goes through here, so all of them fail with the same
     * not-connected error when the session is logged out.
     */
    public synchronized DesignerClient getConnection() throws OmeaException {
        if (connection == null) {
            throw OmeaErrors.contextNotConnected();
        }
        return connection;
    }

    public PalioUser getUser() {
        return user;
    }
    
    public Set<String> getRoles() {
        // Only a DesignerUser carries roles; an admin user and a null user (logged out) both get
        // an empty set.
        return (user instanceof DesignerUser) ? ((DesignerUser)user).getRoles() : Collections.<String>emptySet();
    }
    
    public boolean isAdminUser() {
        return user instanceof AdminUser;
    }
    
    public String getUserName() {
        // Any non-DesignerUser, including a null user, gets the localized admin label.
        return (user instanceof DesignerUser) ? ((DesignerUser)user).getName() : Language.getText("sessions.admin-user");
    }
    
    /**
     * Must run after DesignerClient.initialize has set user, because isAdminUser chooses which
     * environments to connect. The field is assigned before the environments connect and before
     * fireSessionOpened, so listeners that call getConnection get this client.
     */
    private void openSession(final DesignerClient connection) {
        this.connection = connection;
        
        if (isAdminUser()) {
            palioEnvironment.connect(connection);
        } else {
            palioEnvironment.connect(connection);
            versionerEnvironment.connect(connection);
            versionerSourceEnvironment.connect(connection);
        }
        
        // Consumers registered before login are attached here, and each new connection gets the
        // whole current table.
        synchronized (consumers) {
            for (Map.Entry<String, NotificationConsumer> entry: consumers.entrySet()) {
                connection.setReaderForService(entry.getKey(), entry.getValue());
            }
        }
        
        fireSessionOpened();
    }

    /**
     * Zamyka sesje.
     */
    public void closeSession() {
        // Environments are disconnected before the client is shut down. The connection is only
        // shut down when one exists, while the user is always cleared and the closed event is
        // always fired.
        palioEnvironment.disconnect();
        versionerEnvironment.disconnect();
        versionerSourceEnvironment.disconnect();
        
        if (connection != null) {
            connection.shutdown();
            connection = null;
        }
        user = null;
        
        fireSessionClosed();
    }
    
    /**
     * Sprawdza czy istnieje aktywne polaczenie.
     * @return true gdy polaczenie istnieje i dziala, false w przeciwnym przypadku.
     */
    @Override
    public boolean isConnected() {
        // A client that has stopped operating counts as disconnected even though getConnection
        // still returns it until closeSession runs.
        return (connection != null && connection.isOperating());
    }
    
    /**
     * Zwraca wyjatek zwiazany z niepowodzeniem polaczenia z serwerem.
     * @return Ostatni blad polaczenia albo null.
     */
    public Exception getConnectionError() {
        return connectionError;
    }

    /**
     * Reconnects each environment to the same client, with the same admin split as openSession;
     * does nothing while logged out.
     */
    public void refreshData() {
        if (connection == null) {
            return;
        }
        
        if (isAdminUser()) {
            palioEnvironment.disconnect();
            palioEnvironment.connect(connection);
        } else {
            palioEnvironment.disconnect();
            palioEnvironment.connect(connection);
            versionerEnvironment.disconnect();
            versionerEnvironment.connect(connection);
            versionerSourceEnvironment.disconnect();
            versionerSourceEnvironment.connect(connection);
        }
    }
    
    /**
     * Otwarte okna logowania dla poszczegolnych sesji.
     */
    private static final HashMap<CommonsSession, LoginDialog> existingLoginDialogs = new HashMap<CommonsSession, LoginDialog>();
    
    /**
     * Rozpoczyna sesje.
     */
    public void startLogon() {
        // Already connected: nothing to do. If a login dialog for this session is still open, it
        // is shown again instead of starting a second login.
        if (isConnected()) {
            return;
        }
        
        LoginDialog existingDialog = existingLoginDialogs.get(this);
        if (existingDialog != null) {
            existingDialog.show();
            return;
        }

        // Read before the dialog exists and used by createLoginDialog to prefill it.
        final String defaultLogin = source.getDefaultLogin();
        final String defaultPassword = source.getDefaultPassword();
        final boolean attemptAutoLogon = false;
        
        final LoginProcess loginProcess = new LoginProcess(true, true, null) {

            private ProcessMonitor processMonitor;
            
            protected void showErrorMessage(final Exception ex) {
                DesignerLogger.getLogger("solvitix.session").log(Level.SEVERE, "cannot-start-session", ex);
            }
            
            // Fetches the authorized user before loginAttemptFinished calls openSession, which
            // depends on it.
            protected void initializeSession(final Client session) throws OmeaException {
                ((DesignerClient)session).initialize();
            }
            
            protected void loginAttemptFinished() {
                // getSession is null when login did not succeed, and then no session is opened.
                if (getSession() != null) {
                    openSession((DesignerClient)getSession());
                }
            }
            
            protected Client createSession(final String login, final String password) {
                // Replaces the session source with one built from the typed login and password,
                // keeping the old host, port and instance; the DesignerClient built next reads
                // host and port from this source.
                Session.this.source = new DefaultSessionSource(
                    login, password, Session.this.source.getHost(), Session.this.source.getPort(), Session.this.source.getInstance());
                return new DesignerClient(login, password);
            }
            
            @Override
            protected ProcessMonitor createLoginMonitor(final Runnable process) {
                processMonitor = super.createLoginMonitor(process);
                final String applicationMode = Globals.getStringParameter("application.mode");
                // In multiple-sites mode the wait dialog is parented to this session's main frame.
                if ("multiple-sites".equals(applicationMode) ) {
                    processMonitor.setWaitDialogParent(MainFrame.getFrame(Session.this));
                }
                return processMonitor;
            }
            
            @Override
            protected LoginDialog createLoginDialog() {
                LoginDialog dialog = super.createLoginDialog();
                // Registers the dialog so a repeated startLogon reuses it; the windowClosed
                // listener removes it, so the next logon after the dialog is disposed builds a new
                // one.
                existingLoginDialogs.put(Session.this, dialog);
                dialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosed(final WindowEvent e) {
                        existingLoginDialogs.remove(Session.this);
                    }
                });
                dialog.setLogin(defaultLogin);
                dialog.setPassword(defaultPassword);
                return dialog;
            }
            
        };
        
        
        loginProcess.setLoginDialogIcon(ResourceManager.getIcon("icon/designer16x16.gif").getImage());
        // Appends the source name to the title, for example "Login : site".
        loginProcess.setLoginDialogTitle(loginProcess.getLoginDialogTitle() + " : " + source.getName());
        loginProcess.start();
    }
    
    
    /**
     * An inner class, so its delegate callbacks can update this session's connectionError and fire
     * its connection events.
     */
    class DesignerClient extends DefaultClient {
        
        public DesignerClient(final String login, final String password) {
            // The delegate clears the error and fires connection-established when the subscription
            // starts, records the exception and fires connection-lost when it fails, and answers
            // authorization with the instance, login and password in one array.
            super(source.getHost(), source.getPort(), 2, new GenericClient.Delegate() {
                public void subscriptionStarted() {
                    connectionError = null;
                    fireConnectionEstablished();
                }
                public void subscriptionFailed(final OmeaException ex) {
                    DesignerLogger.getLogger("solvitix.session").log(Level.FINE, "subscription-failed", ex);
                    connectionError = ex;
                    fireConnectionLost(ex);
                }
                public void authorization(final Call call) throws OmeaException {
                    call.say(new Object[] { source.getInstance(), login, password });
                }
            }, TimeoutsManager.getInstance()); 
        }
        
        private void initialize() throws OmeaException{
            // The user is fetched only once; it stays set until closeSession clears it.
            if (user == null) {
                user = (PalioUser)CallCases.getAuthorizedUser(this).call();
            }        
        }
    }

    /**
     * Zwraca wszystkie moduly dostepne na serwerze.
     * @return Tablica wszystkich modulow.
     * @throws OmeaException Gdy brak polaczenia lub zapytanie sie nie powiedzie.
     */
    public PalioModuleEntry[] getAllModules() throws OmeaException {
        // Both this and getFunctions query "palio.modules": a null argument returns the modules,
        // while a module name returns that module's functions.
        return (PalioModuleEntry[]) CallCases.query(getConnection(), "palio.modules", null).call();
    }
    
    /**
     * Zwraca funkcje wskazanego modulu.
     */
    public PalioFunctionEntry[] getFunctions(final String module) throws OmeaException {
        return (PalioFunctionEntry[]) CallCases.query(getConnection(), "palio.modules", module).call();
    }
    
    /**
     * Zwraca log kompilacji wszystkich obiektow.
     */
    public String[] getAllObjectsCompilationLog() throws OmeaException  {
        // A null code asks the compiler service for every object's log, and getCompilationLog
        // passes one object's code instead.
        Object result = CallCases.query(getConnection(), "palio.compiler", null).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable)result);
        }
        return (String[])result;
    }
    
    /**
     * Zwraca log kompilacji wskazanego obiektu.
     */
    public String[] getCompilationLog(final String code) throws OmeaException  {
        Object result = CallCases.query(getConnection(), "palio.compiler", code).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable)result);
        }
        return (String[])result;
    }
    
    /**
     * Zwraca wynik wykonania uslugi.
     */
    public String getExecutionResult(final Long objectId) throws OmeaException {
        Object result = CallCases.query(getConnection(), "palio.executor", objectId).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable)result);
        }
        return (String)result;
    }
    
    /**
     * Rezpoczyna wykonanie uslugi.
     */
    public void startExecution(final Long objectId) throws OmeaException {
        // Sent as a message, not a query. The background result is logged by the executionResults
        // consumer registered for the same "palio.executor" service.
        DesignerLogger.getLogger("solvitix.services.executor")
            .log(Level.INFO, Language.getText("objects.executor.background-execution-started", objectId.toString()));
        CallCases.message(getConnection(), "palio.executor", new Object[] { objectId }).call();
    }
    
    public void startVersionFileCreation(final Long version, final Long diffVersion, final String name) throws OmeaException {
        // Messages to "palio.versioner-files" carry an operation key first, then its arguments;
        // outcomes are logged by the versionerResults consumer for that service.
        CallCases.message(getConnection(), "palio.versioner-files", new Object[] { 
                "palio.versioner-files.create", version, diffVersion }).call();
    }

    public void dropVersionFile(final Long versionFile) throws OmeaException {
        CallCases.message(getConnection(), "palio.versioner-files", new Object[] { 
                "palio.versioner-files.drop", versionFile }).call();

    }

    public void executeVersionFile(final Long versionFile, final String[] options) throws OmeaException {
        CallCases.message(getConnection(), "palio.versioner-files", new Object[] { 
                "palio.versioner-files.execute", versionFile, options }).call();
    }
 
    public void executeSourceVersionFile(final Long versionFile, final String[] options) throws OmeaException {
        CallCases.message(getConnection(), "palio.versioner-files", new Object[] { 
                "palio.versioner-files.source-execute", versionFile, options }).call();
    }

    
    /**
     * Tworzy uzytkownika.
     * @param login ...
     * @param firstName ...
     * @param lastName ...
     * @param password ...
     * @param description ...
     * @return Index stworzonego uzytkownika.
     * @throws OmeaException ...
     */
    public Long createDesignerUser(final String login, final String firstName, final String lastName, final String password, final String description) throws OmeaException {
        // The operation key goes first in the argument array; the server returns either a
        // Throwable or the new user's index.
        Object result = CallCases.query(getConnection(), "palio.admin-users",
                new Object[] { "palio.admin-users.create", login, firstName, lastName, password, description }).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable)result);
        }
        return (Long)result;
    }
    
    public void changeUserPassword(final String login, final String oldPassword, final String newPassword) throws OmeaException {
        // The account is identified by a DesignerUser built from only the login and this session's
        // instance. The assert checks for a confirmation reply only when assertions are enabled.
        Object result = CallCases.query(getConnection(), 
                "palio.commons", new Object[] { ServiceCenter.COMMONS_PASSWD, 
                new DesignerUser(null, login, source.getInstance(), null, null), oldPassword, newPassword }).call(); 
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable)result);
        }
        assert CallParts.CONFIRMATION.equals(result);
    }
    
    public Map<String, String> getConnectors() throws OmeaException {
        // The service name itself is passed as the query argument; the returned map is cast
        // without a type check.
        Object result = CallCases.query(getConnection(), 
                "palio.connectors", "palio.connectors").call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable)result);
        }
        return (Map<String,String>)result;
    }
    
    public SQLConnector.QueryResult executeSQLquery(final String connector, final String query, final long start, final int count) throws OmeaException {
        // start and count select a page of the result; both are boxed into the argument array.
        Object result = CallCases.query(getConnection(), 
                "palio.connectors", new Object[] { connector, query, start, count }).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable)result);
        }
        return (SQLConnector.QueryResult)result;
    }
}
