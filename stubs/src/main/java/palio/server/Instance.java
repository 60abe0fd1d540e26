// Server stand-in: part of a small working jPalio server, written from the designer's calls here.
package palio.server;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import palio.services.designer.PalioMetaData;
import palio.services.portal.agents.VersionerMetaData;
import palio.services.users.AdminUser;
import palio.services.users.DesignerUser;
import palio.services.users.PalioUser;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.PairPool;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.net.CallParts;
import torn.omea.utils.JavaUtils;

/** One jPalio instance: its designer and versioner data, its logged-in connections, and state services keep. */
public class Instance {
	static final String[] ROLES = { "designer", "designer-readonly", "task-manager", "versioner", "versioner-readonly" };

	private final Server server;
	private final String name;
	private final Store designer, versioner, versionerSource;
	final Set<Connection> connections = ConcurrentHashMap.newKeySet();
	/** Per-instance state of services, by a key of their choice. */
	public final Map<String, Object> state = new ConcurrentHashMap<>();

	Instance(Server server, String name) {
		this.server = server;
		this.name = name;
		designer = new Store(this, "palio.designer-sql", PalioMetaData.getInstance());
		versioner = new Store(this, "palio.versioner-sql", VersionerMetaData.getInstance());
		versionerSource = new Store(this, "palio.versioner-source-sql", VersionerMetaData.getInstance());
		try {
			designer.seeding = true;
			TransactionContext tx = new TransactionContext(designer);
			for (String role : ROLES) {
				OmeaObject o = tx.newTransitoryObject(Queries.all(designer.pool("designer-roles")));
				o.makePermanent();
				o.setAttribute("name", role);
			}
			tx.commit();
			for (String u : server.options("user")) {
				String[] f = (u + ":::").split(":", -1);
				String[] names = f[2].trim().split(" +", 2);
				createDesignerUser(f[0], f[1], names[0], names.length > 1 ? names[1] : "", "", Arrays.asList((f[3].isEmpty() ? "designer" : f[3]).split("[+,]")));
			}
		} catch (OmeaException e) {
			throw new IllegalArgumentException("Cannot set up instance " + name + ": " + e.getMessage(), e);
		} finally {
			designer.seeding = false;
		}
	}

	public String getName() { return name; }
	public Server getServer() { return server; }
	/** palio.designer-sql data. */
	public Store designer() { return designer; }
	/** palio.versioner-sql data. */
	public Store versioner() { return versioner; }
	/** palio.versioner-source-sql data: the versions of the source instance, if there is one. */
	public Store versionerSource() {
		Instance s = source();
		return s == null ? versionerSource : s.versioner;
	}

	/** The instance whose versions this one takes as its source versions (option source.<name>=<instance>), or null. */
	public Instance source() {
		String s = server.option("source." + name, null);
		return s == null ? null : server.instance(s);
	}

	/** The store behind a data service, or null. */
	public Store store(String service) {
		return service.equals(designer.getService()) ? designer : service.equals(versioner.getService()) ? versioner
			: service.equals(versionerSource.getService()) ? versionerSource() : null;
	}

	/** Pushes a notification to every client logged in to this instance except one (may be null). */
	public void broadcast(String service, Object payload, Object except) {
		byte[] frame;
		try {
			frame = CallParts.encode(new Object[] { -1L, service, payload });
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot serialize " + payload, e);
		}
		for (Connection c : connections) {
			if (c == except) continue;
			try {
				c.write(frame);
			} catch (IOException e) {
				c.close();
			}
		}
	}

	/** AdminUser for "admin" with the admin password, else the designer user with these credentials. */
	public PalioUser login(String login, String password) throws OmeaException {
		if ("admin".equals(login)) {
			if (JavaUtils.comparePasswords(password, server.option("admin-password", "admin"))) return new AdminUser();
		} else {
			OmeaObject u = findUser(login);
			if (u != null && JavaUtils.comparePasswords(password, (String) u.getAttribute("password"))) return designerUser(u);
		}
		throw new OmeaException("Wrong login or password for instance " + name);
	}

	private OmeaObject findUser(String login) throws OmeaException {
		QueryResult r = designer.select(Queries.isEqual(OmeaFunctions.attribute(designer.pool("designer-users"), "login"), OmeaFunctions.fixed(login)), 1);
		return r.hasNext() ? r.next() : null;
	}

	/** The DesignerUser of a designer-users row, with its roles. */
	public DesignerUser designerUser(OmeaObject u) throws OmeaException {
		Set<String> roles = new HashSet<>();
		QueryResult r = designer.select(Queries.refAccess(designer.pool("designer-users roles"), "user", u.getId()));
		while (r.hasNext()) roles.add((String) designer.get(r.next().getReference("role")).getAttribute("name"));
		String fullName = (JavaUtils.format(u.getAttribute("firstName")) + " " + JavaUtils.format(u.getAttribute("lastName"))).trim();
		return new DesignerUser((Long) ((SimplePool.Id) u.getId()).getKey(), (String) u.getAttribute("login"), name, fullName, roles);
	}

	/** Creates a designer user with its roles (role names as in designer-roles); returns its key. */
	public Long createDesignerUser(String login, String password, String firstName, String lastName, String description, Collection<String> roles) throws OmeaException {
		if (JavaUtils.isEmpty(login) || "admin".equals(login) || findUser(login) != null) throw new OmeaException("Login " + login + " is empty or already used");
		TransactionContext tx = new TransactionContext(designer);
		OmeaObject u = tx.newTransitoryObject(Queries.all(designer.pool("designer-users")));
		u.makePermanent();
		u.setAttribute("login", login);
		u.setAttribute("password", password);
		u.setAttribute("firstName", firstName);
		u.setAttribute("lastName", lastName);
		u.setAttribute("description", description);
		PairPool pairs = (PairPool) designer.pool("designer-users roles");
		OmeaPool rolePool = designer.pool("designer-roles");
		for (String role : roles) {
			QueryResult r = designer.select(Queries.isEqual(OmeaFunctions.attribute(rolePool, "name"), OmeaFunctions.fixed(role.trim())), 1);
			if (!r.hasNext()) throw new OmeaException("Unknown role " + role + ", roles are " + String.join(", ", ROLES));
			tx.newTransitoryObject(Queries.is(pairs.getObjectId(u.getId(), r.next().getId()))).makePermanent();
		}
		tx.commit();
		return (Long) ((SimplePool.Id) u.getId()).getKey();
	}

	/** Checks the old password of the user and stores the new one. */
	public void changePassword(DesignerUser user, String oldPassword, String newPassword) throws OmeaException {
		OmeaObjectId id = ((SimplePool) designer.pool("designer-users")).getObjectId(user.getId());
		if (!JavaUtils.comparePasswords(oldPassword, (String) designer.get(id).getAttribute("password"))) throw new OmeaException("The previous password is wrong");
		TransactionContext tx = new TransactionContext(designer);
		tx.getEditable(id).setAttribute("password", newPassword);
		tx.commit();
	}
}
