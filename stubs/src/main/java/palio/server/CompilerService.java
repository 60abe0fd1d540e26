// Server stand-in: part of a small working jPalio server, written from the designer's calls here.
package palio.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import torn.omea.framework.errors.OmeaException;

/**
 * palio.compiler: a String of Palio source -> String[] log, one line per fault, "line L column C : text" (1-based).
 * It checks that every $name( call and every $$( script block is closed.
 */
public class CompilerService implements Service {
	private static final Pattern CALL = Pattern.compile("\\$([\\w.]+|[-+=<>]+)\\(");

	public String getName() { return "palio.compiler"; }

	public void serve(ServerCall call) throws Exception {
		Object code = call.listen();
		if (!(code instanceof String)) throw new OmeaException("palio.compiler expects the source text of an object");
		call.say(compile((String) code));
	}

	static String[] compile(String s) {
		TreeMap<Integer, String> log = new TreeMap<>(); // faults by offset
		Deque<Object[]> open = new ArrayDeque<>(); // {kind: 0 parenthesis, 1 call, 2 script block; offset; text}
		Matcher m = CALL.matcher(s);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int top = open.isEmpty() ? -1 : (Integer) open.peek()[0];
			if (s.startsWith("$$(", i)) {
				open.push(new Object[] { 2, i, "$$(" });
				i += 2;
			} else if (s.startsWith(")$$", i) && (top == -1 || top == 2)) {
				if (top == 2) open.pop();
				else log.put(i, "end of a script block )$$ without its $$(");
				i += 2;
			} else if (c == '$' && m.region(i, s.length()).lookingAt()) {
				open.push(new Object[] { 1, i, m.group() });
				i = m.end() - 1;
			} else if (c == '(' && top >= 0) {
				open.push(new Object[] { 0, i, "(" });
			} else if (c == ')' && (top == 0 || top == 1)) {
				open.pop();
			} else if ((c == '"' || c == '\'') && (top == 0 || top == 1)) {
				int end = s.indexOf(c, i + 1);
				if (end < 0) {
					log.put(i, "unclosed string " + c);
					break;
				}
				i = end;
			}
		}
		for (Object[] o : open)
			if ((Integer) o[0] != 0) log.put((Integer) o[1], ((Integer) o[0] == 1 ? "unclosed call " : "unclosed script block ") + o[2]);
		List<String> lines = new ArrayList<>();
		for (Map.Entry<Integer, String> f : log.entrySet()) {
			int at = f.getKey(), line = 1;
			for (int i = 0; i < at; i++) if (s.charAt(i) == '\n') line++;
			lines.add("line " + line + " column " + (at - s.lastIndexOf('\n', at - 1)) + " : " + f.getValue());
		}
		return lines.toArray(new String[0]);
	}
}
