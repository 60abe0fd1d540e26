// Stand-in for the maker's library class, written from its callers here.
package palio.services.users;

import java.io.Serializable;

/** A user the server authorized. */
public abstract class PalioUser implements Serializable {
}
