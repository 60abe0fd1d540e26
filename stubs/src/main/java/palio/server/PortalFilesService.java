// Server stand-in: part of a small working jPalio server, written from the designer's calls here.
package palio.server;

import java.io.ByteArrayOutputStream;
import java.util.List;

import torn.omea.framework.errors.OmeaException;
import torn.omea.net.CallParts;
import torn.omea.net.DownloadFileProtocole;

/** palio.portal-files: a version file the designer uploads; the server executes it on the designer data. */
public class PortalFilesService implements Service {
	public String getName() { return "palio.portal-files"; }

	/**
	 * {"palio.portal-files.execute", name, Long size}, then byte[] chunks and DownloadFileProtocole.END; confirmed once
	 * all came, then executed: the notification is the name when done, else the Throwable.
	 */
	public void serve(ServerCall call) throws Exception {
		Object[] r = (Object[]) call.listen();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (Object chunk; !DownloadFileProtocole.END.equals(chunk = call.listen());) data.write((byte[]) chunk);
		if (data.size() != ((Number) r[2]).longValue()) throw new OmeaException("The portal file " + r[1] + " came incomplete");
		DataService.needs(call.getUser(), "the designer data by a portal file", "versioner");
		call.say(CallParts.CONFIRMATION);
		Object result = r[1];
		try {
			VersionFilesService.execute(call.getInstance().designer(), data.toByteArray(), List.of());
		} catch (Exception e) {
			result = e;
		}
		call.notify(getName(), result);
	}
}
