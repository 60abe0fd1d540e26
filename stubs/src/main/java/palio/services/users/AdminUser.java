// Stand-in for the maker's library class, written from its callers here.
package palio.services.users;

/** The server's administrator (login "admin"). */
public class AdminUser extends PalioUser {
	public String toString() { return "admin"; }
}
