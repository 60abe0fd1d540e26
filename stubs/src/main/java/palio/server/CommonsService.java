// Server stand-in: part of a small working jPalio server, written from the designer's calls here.
package palio.server;

import palio.services.ServiceCenter;
import palio.services.users.DesignerUser;

import torn.omea.framework.errors.OmeaException;
import torn.omea.net.CallParts;

/** palio.commons: instance names and version (anonymous too), and the logged-in designer user's password change. */
public class CommonsService implements Service {
	public String getName() { return "palio.commons"; }
	public boolean isAnonymous() { return true; }

	public void serve(ServerCall call) throws Exception {
		Object r = call.listen();
		if (ServiceCenter.COMMONS_INSTANCES.equals(r)) {
			call.say(call.getServer().getInstanceNames());
		} else if (ServiceCenter.COMMONS_VERSION.equals(r)) {
			call.say(Server.VERSION);
		} else if (r instanceof Object[] && ServiceCenter.COMMONS_PASSWD.equals(((Object[]) r)[0])) {
			Object[] a = (Object[]) r;
			if (!(call.getUser() instanceof DesignerUser)) throw new OmeaException("Only a designer user can change a password here");
			DesignerUser me = (DesignerUser) call.getUser();
			if (a[1] != null && !me.getLogin().equals(((DesignerUser) a[1]).getLogin())) throw new OmeaException("You can change only your own password");
			call.getInstance().changePassword(me, (String) a[2], (String) a[3]);
			call.say(CallParts.CONFIRMATION);
		} else {
			throw new OmeaException("Unknown palio.commons request: " + r);
		}
	}
}
