// Server stand-in: part of a small working jPalio server, written from the designer's calls here.
package palio.server;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.net.CallParts;

/**
 * palio.executor: runs an object, i.e. gives its source with every $*id reference replaced by the referenced object's
 * output. A query with the Long id answers the output; a message {Long id} is confirmed, then answered with the
 * notification {id, output} (or the failure's text).
 */
public class ExecutorService implements Service {
	private static final Pattern REFERENCE = Pattern.compile("\\$\\*(\\d+)");

	public String getName() { return "palio.executor"; }

	public void serve(ServerCall call) throws Exception {
		Object r = call.listen();
		Store store = call.getInstance().designer();
		if (!(r instanceof Object[])) {
			call.say(execute(store, (Long) r, new HashSet<>()));
			return;
		}
		Long id = (Long) ((Object[]) r)[0];
		call.say(CallParts.CONFIRMATION);
		String output;
		try {
			output = execute(store, id, new HashSet<>());
		} catch (OmeaException e) {
			output = e.getMessage();
		}
		call.notify(getName(), new Object[] { id, output });
	}

	static String execute(Store store, Long key, Set<Long> running) throws OmeaException {
		OmeaObject o = store.get(((SimplePool) store.pool("objects")).getObjectId(key), false);
		if (o == null) throw new OmeaException("There is no object " + key);
		if (!running.add(key)) throw new OmeaException("The object " + key + " refers to itself");
		OmeaObjectId tag = o.getReference("tag");
		Object source = tag == null ? null : store.get(tag).getAttribute("content");
		Matcher m = REFERENCE.matcher(source == null ? "" : (String) source);
		StringBuffer out = new StringBuffer();
		while (m.find()) m.appendReplacement(out, Matcher.quoteReplacement(execute(store, Long.valueOf(m.group(1)), running)));
		m.appendTail(out);
		running.remove(key);
		return out.toString();
	}
}
