/*
 * Provides two modal form windows for the logged-in user: one changes the password and one shows
 * login and name. Each window class is produced by a static proxy built with
 * WindowPopupManager.reuseOneWindow; changePassword and yourAccount pop the window up and then
 * pass it the session. PasswordChangeFrame reads the old and new passwords from its form and calls
 * Session.changeUserPassword. YourAccountFrame declines to show while no session is set, and
 * otherwise fills its fields from the session.
 */
package solvitix.project;

import java.awt.KeyboardFocusManager;

import solvitix.util.Language;

import palio.application.gui.StandardFormFrame;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.dynamic.Dynamic;
import torn.gui.GUIUtils;
import torn.gui.form.FieldValidationException;
import torn.gui.form.FieldValidator;
import torn.gui.form.Form;
import torn.gui.form.FormField;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupManager;
import torn.gui.frame.WindowPopupProxy;
import torn.omea.framework.errors.OmeaException;
import torn.omea.utils.JavaUtils;

/**
 * Klasa jest odzwierciedleniem systemu uzytkownikow.
 */
public class UserManager {

    /**
     * Metoda wprowadza do formularza czesci zwiazane z haslem.
     */
    private static void insertPasswordParts(final StandardForm form) {
        // The field names set here are the keys performAction reads back with getField.
        form.addStringField("old_password", CommonsLanguage.getText("password.previous"), 1);
        form.addBevelSeparator();
        form.addStringField("password", CommonsLanguage.getText("password.new"), 1);
        form.addStringField("password_repeat", CommonsLanguage.getText("password.repetition"), 1);
        // Attached to "password" but reads both fields from the form directly; a mismatch by
        // comparePasswords raises a localized validation error.
        form.addFieldValidator("password", new FieldValidator() {
            public void validate(final FormField field) throws FieldValidationException {
                String first = (String)form.getField("password");
                String second = (String)form.getField("password_repeat");
                if (!JavaUtils.comparePasswords(first, second)) {
                    throw new FieldValidationException(CommonsLanguage.getText("password.wrong-repetition"));
                }
            }
        });
    }
    
    /**
     * performAction dereferences session, so setActiveSession must have been called before the
     * form is submitted.
     */
    public static class PasswordChangeFrame extends StandardFormFrame {

        private Session session;
        
        public PasswordChangeFrame() {
            super(Language.getText("users.change-password-for-user"), 75);
            setModal(true);
            // The parent is whichever window holds focus when the frame is constructed.
            setParentFrameFromComponent(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
            setupFrame();
            pack();
            GUIUtils.centerOnScreen(this);
        }
        
        protected Form createForm() {
            StandardForm form = new StandardForm();
            insertPasswordParts(form);
            return form;
        }
        
        public void setActiveSession(Session session) {
            this.session = session;
        }

        /**
         * Returns true only after the server accepted the change; declining the empty-password
         * prompt or an OmeaException, which is shown to the user first, returns false.
         */
        protected boolean performAction() {
            try {
                // The login comes from the session source, which Session's createSession replaced
                // with one built from the credentials typed at logon.
                final String login = session.getSource().getDefaultLogin();
                final String password = (String)getForm().getField("password");
                final String old_password = (String)getForm().getField("old_password");

                // puste haslo wymaga potwierdzenia
                if (JavaUtils.comparePasswords(password, null)) {
                    // Declining returns false without contacting the server.
                    if (!Messages.confirm(getForm().getPane(),
                        Language.getText("users.no-password-confirm"))) {
                        return false;
                    }
                }
                
                session.changeUserPassword(login, old_password, password);
                return true;
            } catch (OmeaException ex) {
                Messages.showErrorMessage(ex);
                return false;
            }
        }
        
    }
    
    /**
     * Created once when the class loads; the Dynamic factory builds PasswordChangeFrame through
     * its no-argument constructor.
     */
    private final static WindowPopupProxy passwordChangeFrameProxy = WindowPopupManager.reuseOneWindow(Dynamic.factory(PasswordChangeFrame.class)); 
    
    /**
     * Wymuszenie okna.
     */
    public static void changePassword(final Session session) {
        ((PasswordChangeFrame)passwordChangeFrameProxy.popupWindow()).setActiveSession(session);
    }    
    
    /**
     * Okno z danymi konta uzytkownika.
     */
    public static class YourAccountFrame extends StandardFormFrame {

        /**
         * Stays null until setActiveSession; canShowFrame checks for that.
         */
        private Session session;
        
        public YourAccountFrame() {
            super(Language.getText("sessions.your-account.frame-title"), 2);
            setModal(true);
            setParentFrameFromComponent(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
            setupFrame();
            pack();
            GUIUtils.centerOnScreen(this);
        }
        
        public void setActiveSession(Session session) {
            this.session = session;
        }
        
        protected Form createForm() {
            StandardForm form = new StandardForm();
            form.addStringField("login", Language.getText("sessions.your-account.login"), 32);
            form.addStringField("name", Language.getText("sessions.your-account.names"), 32);
            return form;
        }
        
        @Override
        protected boolean canShowFrame() {
            if (!super.canShowFrame()) {
                return false;
            }
            // With no session the window is not shown, whatever the superclass allowed.
            if (session == null) {
                return false;
            }
            // Filled on each showing, so the fields follow the current source login; getUserName
            // gives the admin label for a user who is not a DesignerUser.
            getForm().setField("login", session.getSource().getDefaultLogin());
            getForm().setField("name", session.getUserName());
            return true;
        }

        protected boolean performAction() {
            // The window only displays data, so confirming submits nothing and always succeeds.
            return true;
        }
        
    }
    
    private final static WindowPopupProxy yourAccountFrameProxy = WindowPopupManager.reuseOneWindow(Dynamic.factory(YourAccountFrame.class));

    /**
     * Metoda wymusza pokazanie okna zawierajacego dane uzytkownika.
     * @param session
     */
    public static void yourAccount(final Session session) {
        ((YourAccountFrame)yourAccountFrameProxy.popupWindow()).setActiveSession(session);
    }
    
}
