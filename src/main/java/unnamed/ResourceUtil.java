/*
 * Static helpers for blending packed colours, reading key=value resource files, loading classpath
 * resources into memory and formatting a clock time. Each method stands alone and keeps no state.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;

/**
 * Colour, properties, resource loading and time formatting helpers.
 */
public final class ResourceUtil {

	/**
	 * Blends color1 toward color2, where pos 0 gives color1 and pos total-1 gives color2. Each
	 * channel moves by its difference times pos/(total-1), so low bytes 0 and 200 at pos 1 of
	 * total 3 give 0 + 200*1/2 = 100. alpha is added as is, so it must already sit in the top
	 * byte, such as 0x80000000.
	 */
	public static int interpolateColor(int pos, int total,
			int color1, int color2, int alpha) {

		Display disp = Resources.getDisplay();
		if (disp != null) {
			// Displays with two or fewer alpha levels cannot show partial transparency, so the
			// colour is made fully opaque.
			if (disp.numAlphaLevels() <= 2) {
				alpha = 0xFF000000;
			}
		}
		// Guards the division by total-1 below; fewer than two steps simply returns color1.
		if (total < 2) {
			return (color1 & 0x00FFFFFF) + alpha;
		}
		int r = (color1 & 0xFF) + (((color2 & 0xFF) - (color1 & 0xFF))
				* pos / (total - 1));
		int g = (((color1 >> 8) & 0xFF) + (((color2 >> 8) & 0xFF)
				- ((color1 >> 8) & 0xFF)) * pos / (total - 1));
		int b = (((color1 >> 16) & 0xFF) + (((color2 >> 16) & 0xFF)
				- ((color1 >> 16) & 0xFF)) * pos / (total - 1));
		return r + (g << 8) + (b << 16) + alpha;
	}

	/**
	 * Reads the whole stream into one string, then splits it on newlines. Lines without '=' are
	 * skipped, key and value are trimmed, and a later duplicate key replaces an earlier one. Any
	 * error, including a malformed escape, stops parsing and returns what was read so far.
	 */
	public static Hashtable parseProperties(InputStream stream) {
		Hashtable table = new Hashtable();
		try {
			String content = "";
			int count;
			byte[] buffer = new byte[256];
			while ((count = stream.read(buffer)) != -1) {
				content += new String(buffer, 0, count);
			}
			// An empty stream still runs once with an empty line, giving an empty table.
			do {
				String line;
				if (content.indexOf("\n") != -1) {
					line = content.substring(0, content.indexOf("\n"));
				} else {
					line = content;
				}
				content = content.indexOf("\n") != -1 ? content
					.substring(content.indexOf("\n") + 1) : "";
				int idx = line.indexOf("=");
				if (idx != -1) {
					table.put(line.substring(0, idx).trim(), unescape(
						line.substring(idx + 1).trim()));
				}
			} while (content.length() != 0);
		} catch (Throwable e) {
		}
		return table;
	}

	/** Decodes properties-style backslash escapes. */
	private static String unescape(String content) {

		// A backslash before any other character keeps only that character, so \= becomes =; a
		// backslash at the very end makes charAt throw.
		int src_len = content.length();
		StringBuffer buf = new StringBuffer(src_len);

		for (int i = 0; i < src_len; i++) {

			char c;

			if ((c = content.charAt(i)) == '\\') {

				if ((c = content.charAt(++i)) == 'u') {
					int value = 0;
					for (int n = 0; n < 4; n++) {
						if (('0' <= (c = content.charAt(++i)))
								&& (c <= '9')) {
							c -= '0';
						} else if (('a' <= c) && (c <= 'f')) {
							c -= 'a' - 10;
						} else if (('A' <= c) && (c <= 'F')) {
							c -= 'A' - 10;
						} else {
							throw new IllegalArgumentException(
									"Malformed \\uxxxx encoding.");
						}
						value = (value << 4) + c;
					}
					c = (char) value;
				} else if (c == 't') {
					c = '\t';
				} else if (c == 'r') {
					c = '\r';
				} else if (c == 'n') {
					c = '\n';
				} else if (c == 'f') {
					c = '\f';
				} else if (c == 's') {
					c = ' ';
				} else if (c == '\\') {
					c = '\\';
				}
			}

			buf.append(c);
		}

		return buf.toString();
	}

	/**
	 * Loads a resource from a relative location to a byte array.
	 *
	 * @param uri URI to resource.
	 *
	 * @return Resource as the byte array or NULL when resource does not exist.
	 */
	public static byte[] loadResource (String uri)
	{
		// Paths without a leading slash resolve relative to this class's package. Any read error
		// yields null, and the finally block closes whatever was opened.
		ByteArrayOutputStream baos = null;
		InputStream is = null;

		try
		{
			// create resource input stream
			if ((is = ResourceUtil.class.getResourceAsStream(uri)) == null)
			{
				return null;
			}

			baos = new ByteArrayOutputStream(1024);

			// read to byte array
			byte[] small = new byte[1024];
			int read;

			while ((read = is.read(small)) != -1)
			{
				baos.write(small, 0, read);
			}

			// we are done
			baos.flush();

			byte[] result = baos.toByteArray();

			baos.close();
			baos = null;

			return result;
		}
		catch (Throwable e)
		{
		}
		finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}

				if (baos != null)
				{
					baos.close();
				}
			}
			catch (IOException e)
			{
			}
		}

		return null;
	}

	/**
	 * Formats time in hours:minutes:seconds.
	 */
	public static String formatTime (long time)
	{
		// Uses the default time zone and keeps only the time of day, so 9:05:03 is written as
		// 09:05:03.
		final Calendar calendar = Calendar.getInstance();

		calendar.setTime(new Date(time));

		StringBuffer sb = new StringBuffer();
		int val;

		if ((val = calendar.get(Calendar.HOUR_OF_DAY)) < 10)
		{
			sb.append("0");
		}

		sb.append(val).append(':');

		if ((val = calendar.get(Calendar.MINUTE)) < 10)
		{
			sb.append("0");
		}

		sb.append(val).append(':');

		if ((val = calendar.get(Calendar.SECOND)) < 10)
		{
			sb.append("0");
		}

		sb.append(val);

		return sb.toString();
	}
}
