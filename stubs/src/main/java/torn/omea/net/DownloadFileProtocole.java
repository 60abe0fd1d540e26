// Stand-in for the maker's library class, written from its callers here.
package torn.omea.net;

import java.io.IOException;
import java.io.OutputStream;

import torn.omea.framework.errors.OmeaException;

/** After the size reply the server says byte[] chunks, then END; a Throwable frame means the source failed. */
public class DownloadFileProtocole {
	public static final String END = "torn.omea.net.DownloadFileProtocole.END";

	/** Copies the chunks into out and closes it; false when canceled or failed. */
	public static boolean receiveFile(OutputStream out, Call call, LargeTransferMonitor monitor) {
		try (OutputStream target = out) {
			long done = 0;
			while (!monitor.askForCancel()) {
				Object chunk;
				try {
					chunk = call.listenTo();
				} catch (OmeaException e) {
					monitor.sourceFailed(e);
					return false;
				}
				if (END.equals(chunk)) return true;
				target.write((byte[]) chunk);
				monitor.transferProgress(done += ((byte[]) chunk).length);
			}
			return false;
		} catch (IOException e) {
			monitor.targetFailed(e);
			return false;
		}
	}
}
