// Server stand-in: part of a small working jPalio server, written from the designer's calls here.
package palio.server;

import java.util.List;

import palio.services.users.AdminUser;

import torn.omea.framework.errors.OmeaException;

/** palio.admin-users: {"palio.admin-users.create", login, first, last, password, description} -> the new user's Long key (admin only; roles are paired later). */
public class AdminUsersService implements Service {
	public String getName() { return "palio.admin-users"; }

	public void serve(ServerCall call) throws Exception {
		Object[] r = (Object[]) call.listen();
		if (!(call.getUser() instanceof AdminUser)) throw new OmeaException("Only the administrator can create designer users");
		if (!"palio.admin-users.create".equals(r[0])) throw new OmeaException("Unknown palio.admin-users request: " + r[0]);
		call.say(call.getInstance().createDesignerUser((String) r[1], (String) r[4], (String) r[2], (String) r[3], (String) r[5], List.of()));
	}
}
