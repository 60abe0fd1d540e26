// Stand-in for the maker's library class, written from its callers here.
package palio.services.users;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** A designer user of one instance with its roles (designer, designer-readonly, task-manager, versioner, versioner-readonly). */
public class DesignerUser extends PalioUser {
	private final Long id;
	private final String login, instance, name;
	private final HashSet<String> roles;

	/** id = key in the designer-users pool; name = "First Last". */
	public DesignerUser(Long id, String login, String instance, String name, Set<String> roles) {
		this.id = id;
		this.login = login;
		this.instance = instance;
		this.name = name;
		this.roles = roles == null ? new HashSet<>() : new HashSet<>(roles);
	}

	public Long getId() { return id; }
	public String getLogin() { return login; }
	public String getInstance() { return instance; }
	public String getName() { return name; }
	public Set<String> getRoles() { return Collections.unmodifiableSet(roles); }

	public boolean hasAnyRole(String... wanted) {
		for (String r : wanted) {
			if (roles.contains(r)) return true;
		}
		return false;
	}

	public String toString() { return login + "@" + instance; }
}
