// Stand-in for the maker's library class, written from its callers here.
package torn.omea.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import torn.omea.framework.errors.OmeaException;

/** Wire constants, and the frame codec both halves use: an int length, then the serialized Object[]{callId, service, payload}. */
public class CallParts {
	public static final Object CONFIRMATION = "torn.omea.net.CONFIRMATION";
	/** Payload the client sends when it finishes a call. */
	public static final Object FINISH = "torn.omea.net.FINISH";

	public static void listenForConfirmationOrError(Call call) throws OmeaException {
		Object reply = call.listenTo();
		if (!CONFIRMATION.equals(reply)) throw new OmeaException("Unexpected reply from the server: " + reply);
	}

	public static byte[] encode(Object[] frame) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(frame);
		}
		return bytes.toByteArray();
	}

	public static void write(DataOutputStream out, byte[] frame) throws IOException {
		out.writeInt(frame.length);
		out.write(frame);
		out.flush();
	}

	public static Object[] read(DataInputStream in) throws IOException, ClassNotFoundException {
		byte[] frame = new byte[in.readInt()];
		in.readFully(frame);
		try (ObjectInputStream objects = new ObjectInputStream(new ByteArrayInputStream(frame))) {
			return (Object[]) objects.readObject();
		}
	}
}
