// Stand-in for the app's backend server (a stub, not the real one): a small JSON reader and writer.
// Reads to Map (LinkedHashMap) / List / String / Long / Double / Boolean / null; writes those back.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Json {
	private final String s;
	private int p;

	private Json(String s) {
		this.s = s;
	}

	public static Object parse(String text) {
		Json j = new Json(text);
		Object v = j.value();
		j.ws();
		if (j.p != text.length()) throw j.err();
		return v;
	}

	private RuntimeException err() {
		return new IllegalArgumentException("bad JSON at " + p);
	}

	private void ws() {
		while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
	}

	private boolean eat(char c) {
		ws();
		if (p < s.length() && s.charAt(p) == c) {
			p++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!eat(c)) throw err();
	}

	private Object value() {
		ws();
		if (p >= s.length()) throw err();
		char c = s.charAt(p);
		if (c == '{') {
			p++;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			if (eat('}')) return m;
			do {
				ws();
				String k = string();
				expect(':');
				m.put(k, value());
			} while (eat(','));
			expect('}');
			return m;
		}
		if (c == '[') {
			p++;
			List<Object> l = new ArrayList<Object>();
			if (eat(']')) return l;
			do {
				l.add(value());
			} while (eat(','));
			expect(']');
			return l;
		}
		if (c == '"') return string();
		for (String w : new String[] { "true", "false", "null" }) {
			if (s.startsWith(w, p)) {
				p += w.length();
				return w.equals("null") ? null : Boolean.valueOf(w.equals("true"));
			}
		}
		int st = p;
		while (p < s.length() && "+-0123456789.eE".indexOf(s.charAt(p)) >= 0) p++;
		String n = s.substring(st, p);
		if (n.isEmpty()) throw err();
		if (n.matches("-?\\d{1,18}")) return Long.valueOf(n);
		return Double.valueOf(n);
	}

	private String string() {
		if (p >= s.length() || s.charAt(p) != '"') throw err();
		p++;
		StringBuilder b = new StringBuilder();
		while (true) {
			if (p >= s.length()) throw err();
			char c = s.charAt(p++);
			if (c == '"') return b.toString();
			if (c != '\\') {
				b.append(c);
				continue;
			}
			char e = s.charAt(p++);
			switch (e) {
			case 'n': b.append('\n'); break;
			case 't': b.append('\t'); break;
			case 'r': b.append('\r'); break;
			case 'b': b.append('\b'); break;
			case 'f': b.append('\f'); break;
			case 'u': b.append((char) Integer.parseInt(s.substring(p, p + 4), 16)); p += 4; break;
			// Any escape letter other than those handled above is kept as the bare letter in this
			// stub. Standard JSON allows only \" \\ / b f n r t u, and a strict parser rejects any
			// other escape.
			default: b.append(e);
			}
		}
	}

	/** Writes a value; a Double with no fraction is written as an integer. */
	public static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(v, b);
		return b.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(Object v, StringBuilder b) {
		if (v == null) {
			b.append("null");
		} else if (v instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				if (!first) b.append(',');
				first = false;
				quote(e.getKey(), b);
				b.append(':');
				write(e.getValue(), b);
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			boolean first = true;
			for (Object o : (List<Object>) v) {
				if (!first) b.append(',');
				first = false;
				write(o, b);
			}
			b.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			b.append(num(v));
		} else {
			quote(v.toString(), b);
		}
	}

	/** The text of a number: "20" for 20.0, "19.9" for 19.9. */
	public static String num(Object v) {
		if (v instanceof Double || v instanceof Float) {
			double d = ((Number) v).doubleValue();
			if (d == Math.rint(d) && Math.abs(d) < 1e15) return Long.toString((long) d);
		}
		return String.valueOf(v);
	}

	private static void quote(String s, StringBuilder b) {
		b.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			default:
				if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
		}
		b.append('"');
	}
}
