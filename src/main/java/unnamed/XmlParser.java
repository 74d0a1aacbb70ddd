/*
 * Reads the whole input into one string, then walks it from one '<' to the next. Text with
 * non-blank content and CDATA go to characters, start and end tags go to startElement and
 * endElement, and comments, processing instructions and declarations are skipped. reset is called
 * before the first event and dispose after the last.
 */
package unnamed;

import java.io.Reader;
import java.util.Hashtable;

/**
 * Reads a whole XML document and hands its elements and text to an
 * XmlHandler, SAX style.
 */
public final class XmlParser {

	public static void parse(XmlHandler handler, Reader reader) throws Exception {
		StringBuffer sb = new StringBuffer();
		char[] chunk = new char[1024];
		int n;
		while ((n = reader.read(chunk, 0, chunk.length)) != -1)
			sb.append(chunk, 0, n);
		String xml = sb.toString();

		handler.reset();
		int pos = 0;
		int length = xml.length();
		while (pos < length) {
			int lt = xml.indexOf('<', pos);
			if (lt == -1)
				lt = length;
			// Text keeps its surrounding whitespace and is unescaped; whitespace-only text between
			// tags is dropped.
			if (lt > pos) {
				String text = xml.substring(pos, lt);
				if (text.trim().length() > 0)
					handler.characters(unescape(text));
			}
			if (lt == length)
				break;
			if (xml.startsWith("<!--", lt)) {
				pos = xml.indexOf("-->", lt) + 3;
			} else if (xml.startsWith("<![CDATA[", lt)) {
				int end = xml.indexOf("]]>", lt);
				// CDATA content is passed without unescaping.
				handler.characters(xml.substring(lt + 9, end));
				pos = end + 3;
			} else if (xml.startsWith("<?", lt) || xml.startsWith("<!", lt)) {
				pos = xml.indexOf('>', lt) + 1;
			} else if (xml.startsWith("</", lt)) {
				int gt = xml.indexOf('>', lt);
				handler.endElement(xml.substring(lt + 2, gt).trim());
				pos = gt + 1;
			} else {
				pos = parseStartTag(handler, xml, lt + 1);
			}
			// A missing terminator makes indexOf return -1, so pos falls back: an unclosed comment
			// at 10 gives pos 2, and parsing stops with an error instead of looping.
			if (pos <= lt)
				throw new Exception("Malformed XML");
		}
		handler.dispose();
	}

	/**
	 * Reads the tag name up to whitespace, '/' or '>', then key=value pairs quoted with either '
	 * or "; a self-closing tag sends both a start and an end.
	 */
	private static int parseStartTag(XmlHandler handler, String xml, int pos) throws Exception {
		int start = pos;
		while (pos < xml.length() && " \t\r\n/>".indexOf(xml.charAt(pos)) == -1)
			pos++;
		String name = xml.substring(start, pos);
		Hashtable attributes = new Hashtable();
		while (true) {
			while (" \t\r\n".indexOf(xml.charAt(pos)) != -1)
				pos++;
			char c = xml.charAt(pos);
			if (c == '>') {
				handler.startElement(name, attributes);
				return pos + 1;
			}
			if (c == '/') {
				handler.startElement(name, attributes);
				handler.endElement(name);
				return xml.indexOf('>', pos) + 1;
			}
			int eq = xml.indexOf('=', pos);
			String key = xml.substring(pos, eq).trim();
			pos = eq + 1;
			while (" \t\r\n".indexOf(xml.charAt(pos)) != -1)
				pos++;
			char quote = xml.charAt(pos);
			int end = xml.indexOf(quote, pos + 1);
			attributes.put(key, unescape(xml.substring(pos + 1, end)));
			pos = end + 1;
		}
	}

	/**
	 * Handles the five named entities and decimal or hex character references, so "&#65;" and
	 * "&#x41;" both give A. Unknown names such as "&nbsp;", and an '&' with no later ';', stay as
	 * written.
	 */
	private static String unescape(String s) {
		if (s.indexOf('&') == -1)
			return s;
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int semi = s.indexOf(';', i);
			if (c != '&' || semi == -1) {
				sb.append(c);
				i++;
				continue;
			}
			String entity = s.substring(i + 1, semi);
			if (entity.equals("lt"))
				sb.append('<');
			else if (entity.equals("gt"))
				sb.append('>');
			else if (entity.equals("amp"))
				sb.append('&');
			else if (entity.equals("quot"))
				sb.append('"');
			else if (entity.equals("apos"))
				sb.append('\'');
			else if (entity.startsWith("#x"))
				sb.append((char) Integer.parseInt(entity.substring(2), 16));
			else if (entity.startsWith("#"))
				sb.append((char) Integer.parseInt(entity.substring(1)));
			else
				sb.append('&').append(entity).append(';');
			i = semi + 1;
		}
		return sb.toString();
	}
}
