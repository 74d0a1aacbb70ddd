/*
 * Loads a style sheet from XML into shared static tables of named colors, styles and cached
 * images, and looks up styles and localized strings. load passes a fresh handler to XmlParser,
 * which calls startElement and endElement. These track the element path as a slash-joined string
 * and fill the current BoxStyle. Background and border attributes are gathered in a temporary
 * table and turned into painter objects when their element closes. Colors, "extends" parents and
 * focused styles are resolved when the attribute is read, so they only find entries declared
 * earlier in the document.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
* This class contains methods to handle the tasks of managing the application's styles,
* strings and static data (<code>images</code>, <code>colors</code>). The static part
* holds the loaded data; the non-static part is the handler used while parsing the styles.
*/
public final class Resources implements XmlHandler {

/**
 * Element names from the root to the open element, joined by slashes; startElement appends a
 * segment and endElement removes it.
 */
private String path;
/**
 * Non-null only inside a named styles/style element; while null, all style child elements are
 * ignored.
 */
private BoxStyle currentStyle;
/**
 * Newest border built for the current style; each later border links to it, so a style's borders
 * form a chain with the newest first.
 */
private LayoutBox currentBorder;
/**
 * Attributes of an open background or border element, including its par children; consumed and
 * cleared when that element ends.
 */
private Hashtable properties;

private static final Hashtable images = new Hashtable();
private static final Hashtable colors = new Hashtable();
private static final Hashtable styles = new Hashtable();
/**
 * Returned for null or unknown style names, so getStyle never returns null.
 */
private static final BoxStyle defaultStyle = new BoxStyle();
private static Display display = null;
private static Hashtable strings = new Hashtable();
private static ResourceSource resourceProvider;

private Resources() {
}
/**
* Loads the resources
* @param content the content of resources (an XML file)
* @param res ResourceSource that provides images
*/
public static void load(final InputStream content, final ResourceSource res) {
	// Set before parsing because loadImage, called from the handlers, reads it.
	resourceProvider = res;
	try {
		XmlParser.parse(new Resources(), new InputStreamReader(content));
	} catch (final Throwable T) {
		// A parse failure drops every style, so later lookups fall back to defaultStyle; colors
		// and cached images already stored remain.
		styles.clear();
	}
}
/**
* Returns the style with the specified name
* @param name name of the style
* @return BoxStyle based on style name
*/
public static BoxStyle getStyle(final String name) {
	final BoxStyle c;
	if (name == null) {
		return defaultStyle;
	}
	return (c = ((BoxStyle) styles.get(name))) == null ? defaultStyle : c;
}

private static Image loadImage(final String src) {
	if (src == null) {
		return null;
	}
	Image i;
	// Only successful loads are cached, so a failing source is retried on each call and yields
	// null.
	if ((i =  (Image) images.get(src)) == null) {
		try {
			if ((i = Image.createImage(resourceProvider.openStream(src))) != null) {
				images.put(src, i);
			}
		} catch (final Throwable T) { //catches all errors
		}
	}
	return i;
}
/* non-static methods - lots of stuff for the SAX parser */
public final void startElement(final String s2, final Hashtable dataList) throws Exception {
	// For example, "styles" then "style" gives "styles/style".
	path += (path.length() == 0 ? "" : "/") + s2;
	String s, v;
	int i, j, k;
	// The value is hex with a default of 0, e.g. value="FF0000" stores 16711680; a color without a
	// name is skipped.
	if ("styles/colors/color".equals(path)) { // styles/colors/color
		if ((s = (String) dataList.get("name")) == null) {
			return;
		}
		i = getIntAttribute(dataList, "value", 16, 0);
		colors.put(s, new Integer(i));
	} else if ("styles/style".equals(path)) { // styles/style
		// Cleared before the name check so borders never chain across styles; a nameless style
		// leaves currentStyle null, and its children are ignored.
		currentBorder = null;
		if ((s = (String) dataList.get("name")) == null || s.trim().length() == 0) {
			return;
		}
		// Copies the parent style (or defaultStyle if it is absent or unknown); the key is
		// trimmed.
		currentStyle = new BoxStyle(getStyle((String) dataList.get("extends")));
		styles.put(s.trim(), currentStyle);
	} else if (currentStyle == null) { // outside styles/style
	} else if ("styles/style/margin".equals(path)) { // styles/style/margin
		// "default" fills any side not given, e.g. default="4" left="2" gives left 2 and 4 on the
		// other sides.
		i = getIntAttribute(dataList, "default", 10, 0);
		currentStyle.marginLeft = getIntAttribute(dataList, "left", 10, i);
		currentStyle.marginRight = getIntAttribute(dataList, "right", 10, i);
		currentStyle.marginTop = getIntAttribute(dataList, "top", 10, i);
		currentStyle.marginBottom = getIntAttribute(dataList, "bottom", 10, i);
	} else if ("styles/style/padding".equals(path)) { // styles/style/padding
		i = getIntAttribute(dataList, "default", 10, 0);
		currentStyle.paddingLeft = getIntAttribute(dataList, "left", 10, i);
		currentStyle.paddingRight = getIntAttribute(dataList, "right", 10, i);
		currentStyle.paddingTop = getIntAttribute(dataList, "top", 10, i);
		currentStyle.paddingBottom = getIntAttribute(dataList, "bottom", 10, i);
		currentStyle.verticalSpacing = getIntAttribute(dataList, "vertical", 10, i);
		currentStyle.horizontalSpacing = getIntAttribute(dataList, "horizontal", 10, i);
	} else if ("styles/style/layout".equals(path)) { // styles/style/layout
		if ((s = (String) dataList.get("type")) != null) {
			currentStyle.flags = parseLayout(s);
		}
	} else if ("styles/style/content-layout".equals(path)) { // styles/style/content-layout
		if ((s = (String) dataList.get("type")) != null) {
			currentStyle.contentLayout = parseLayout(s);
		}
	} else if ("styles/style/font".equals(path)) { // styles/style/font
		currentStyle.fontColor = getColorAttribute(dataList, "color");
		// For face and size, keywords are matched as substrings, and the first match in the tested
		// order wins.
		i = 0;
		if ((s = (String) dataList.get("face")) != null) {
			if (s.indexOf("monospace") != -1) {
				i = Font.FACE_MONOSPACE;
			} else if (s.indexOf("proportional") != -1) {
				i = Font.FACE_PROPORTIONAL;
			} else if (s.indexOf("system") != -1) {
				i = Font.FACE_SYSTEM;
			}
		}
		k = 0;
		if ((s = (String) dataList.get("style")) != null) {
			if (s.indexOf("plain") != -1) {
				k = Font.STYLE_PLAIN;
			}
			// Bold overwrites k, so "plain bold" gives bold; italic and underline are ORed on top.
			if (s.indexOf("bold") != -1) {
				k = Font.STYLE_BOLD;
			}
			if (s.indexOf("italic") != -1) {
				k |= Font.STYLE_ITALIC;
			}
			if (s.indexOf("underline") != -1) {
				k |= Font.STYLE_UNDERLINED;
			}
		}
		j = 0;
		if ((s = (String) dataList.get("size")) != null) {
			if (s.indexOf("small") != -1) {
				j = Font.SIZE_SMALL;
			} else if (s.indexOf("medium") != -1) {
				j = Font.SIZE_MEDIUM;
			} else if (s.indexOf("large") != -1) {
				j = Font.SIZE_LARGE;
			}
		}
		currentStyle.font = Font.getFont(i, k, j);
	} else if ("styles/style/background".equals(path)) { // styles/style/background
		// A new table per background; par children add entries, and endElement builds the painter.
		properties = new Hashtable();
		if ((s = (String) dataList.get("type")) != null) {
			properties.put("type", s);
		}
		if ((s = (String) dataList.get("color")) != null) {
			properties.put("color", s);
		}
	} else if ("styles/style/background/par".equals(path)) { // styles/style/background/par
		s = (String) dataList.get("name");
		v = (String) dataList.get("value");
		if (s != null && v != null) {
			properties.put(s, v);
		}
	} else if ("styles/style/border".equals(path)) { // styles/style/border
		properties = new Hashtable();
		if ((s = (String) dataList.get("width")) != null) {
			properties.put("width", s);
		}
		if ((s = (String) dataList.get("type")) != null) {
			properties.put("type", s);
		}
		if ((s = (String) dataList.get("color")) != null) {
			properties.put("color", s);
		}
	} else if ("styles/style/border/par".equals(path)) { // styles/style/border/par
		s = (String) dataList.get("name");
		v = (String) dataList.get("value");
		if (s != null && v != null) {
			properties.put(s, v);
		}
	} else if ("styles/style/focused-style".equals(path)) { //styles/style/focused-style
		// The named style must already be defined, or defaultStyle is used.
		currentStyle.focusedStyle = getStyle((String) dataList.get("name"));
	} else if ("styles/style/scrollbar-vertical".equals(path)) {
		// A missing or unloadable slider image is passed as null.
		currentStyle.verticalScrollbar = new ScrollBar(loadImage((String) dataList.get("slider-image-url")),
				getStyle((String) dataList.get("style")));
	} else if ("styles/style/scrollbar-horizontal".equals(path)) {
		currentStyle.horizontalScrollbar = new ScrollBar(loadImage((String) dataList.get("slider-image-url")),
				getStyle((String) dataList.get("style")));
	} else if ("styles/style/par".equals(path)) { // <par>
		currentStyle.store((String) dataList.get("name"), (String) dataList.get("value"));
	}
}
public final void endElement(final String s2) throws Exception {
	int i;
	String s;
	if (currentStyle != null) {
		if ("styles/style".equals(path)) {
			// Runs once every child element has set its fields; clearing currentStyle makes
			// following elements be ignored until the next style starts.
			currentStyle.computeSize();
			currentStyle = null;
		} else if ("styles/style/background".equals(path)) { // styles/style/background
			// A missing or unrecognized type gives a plain Painter.
			s = (String) properties.get("type");
			if ("simple".equals(s)) {
				currentStyle.background = new ColorFill(getColorAttribute(properties, "color"));
			} else if ("roundrect".equals(s)) {
				currentStyle.background = new RoundedBackground(getColorAttribute(properties, "color"),
						getIntAttribute(properties, "radius", 10, 0));
			} else if ("image".equals(s)) {
				// No layout means parseLayout returns its base value 9.
				if ((s = (String) properties.get("layout")) == null) {
					s = "";
				}
				currentStyle.background = new AlignedImage(loadImage((String) properties.get("image-url")),
						parseLayout(s), getColorAttribute(properties, "color"));
			} else if ("gradient".equals(s)) {
				i = getIntAttribute(properties, "radius", 10, 0);
				boolean bool = "horizontal".equals(properties.get("direction"));
				int color = getColorAttribute(properties, "start-color");
				int color2 = getColorAttribute(properties, "end-color");
				int transparency = getIntAttribute(properties, "transparency", 10, 0);
				// A radius of 0 selects GradientFill and any other value selects BorderPainter;
				// "horizontal" direction passes 1, anything else 0.
				if (i == 0) {
					currentStyle.background = new GradientFill(bool ? 1 : 0, color, color2, transparency);
				} else {
					currentStyle.background = new BorderPainter(bool ? 1 : 0, color, color2, i, transparency);
				}
			} else {
				currentStyle.background = new Painter();
			}
			properties = null;
		} else if ("styles/style/border".equals(path)) { // styles/style/border
			s = (String) properties.get("type");
			i = getIntAttribute(properties, "width", 10, 0);
			int color = getColorAttribute(properties, "color");
			if ("simple".equals(s)) {
				currentStyle.border = new BorderFrame(i, color);
			} else if ("simpleshadow".equals(s)) {
				currentStyle.border = new ShadowBorder(i, color);
			} else if ("roundrect".equals(s)) {
				currentStyle.border = new RoundedBorder(i, getIntAttribute(properties, "radius", 10, 0), color);
			} else if ("side".equals(s)) {
				// Position defaults to 15 when absent or unparseable.
				currentStyle.border = new Border(i, color, getIntAttribute(properties, "position", 10, 15));
			} else {
				// An unrecognized type keeps only the width.
				currentStyle.border = new LayoutBox(i);
			}
			/* add the border to the list */
			if (currentBorder != null) {
				// A second border element points to the first, so the chain runs from the
				// last-declared border back to the first.
				currentStyle.border.next = currentBorder;
			}
			currentBorder = currentStyle.border;
			properties = null;
		}
	}
	// Removes the last segment and its slash, e.g. "styles/style/font" closing "font" becomes
	// "styles/style"; closing the root leaves "".
	path = (path.length() > s2.length() ? path.substring(0, path.length() - s2.length() - 1) : "");
}

public final void characters(final String s2) throws Exception {
}

public final void reset() throws Exception {
	// startElement calls path.length(), so this must run before the first element, because path
	// starts null.
	path = "";
	currentStyle = null;
	currentBorder = null;
	properties = null;
}

public final void dispose() throws Exception {
	path = null;
	currentStyle = null;
	currentBorder = null;
	properties = null;
}
/* static methods - non-resource specific utilities */
private static int getIntAttribute(final Hashtable dataList, final String name, final int radix, final int def) {
	// Missing or unparseable values give def, e.g. "12px" in radix 10 returns def.
	if (dataList == null || name == null) {
		return def;
	}
	String v;
	if ((v = (String) dataList.get(name)) == null) {
		return def;
	}
	try {
		return Integer.parseInt(v, radix);
	} catch (final Throwable CE) {
		return def;
	}
}

private static int getColorAttribute(final Hashtable dataList, final String name) {
	String C;
	// An absent attribute gives color 0.
	if ((C = (String) dataList.get(name)) == null) {
		return 0;
	}
	return parseColor(C);
}

public static int parseColor(final String colorRef) {
	Integer IG;
	// Declared color names take precedence over hex parsing; text that is neither gives 0.
	if ((IG = (Integer) colors.get(colorRef)) != null) {
		return IG.intValue();
	}
	try {
		return Integer.parseInt(colorRef, 16);
	} catch (final Throwable T) {
	}
	return 0;
}

private static int parseLayout(String layout) {
	int j;
	layout = layout.trim().toLowerCase();
	/* "left" and "right" replace the whole value, the other keywords add bits */
	j = 9;
	if (layout.indexOf("left") != -1) {
		j = 9;
	}
	if (layout.indexOf("right") != -1) {
		j = 11;
	}
	if (layout.indexOf("top") != -1) {
		j |= 8;
	}
	if (layout.indexOf("bottom") != -1) {
		j |= 0x10;
	}
	if (layout.indexOf("hcenter") != -1) {
		j |= 4;
	}
	if (layout.indexOf("vcenter") != -1) {
		j |= 0x20;
	}
	if (layout.indexOf("hshrink") != -1) {
		j |= 0x40;
	}
	if (layout.indexOf("vshrink") != -1) {
		j |= 0x100;
	}
	if (layout.indexOf("hexpand") != -1) {
		j |= 0x80;
	}
	if (layout.indexOf("vexpand") != -1) {
		j |= 0x200;
	}
	return j;
}

public static Display getDisplay() {
	return display;
}

public static void setDisplay(final Display display) {
	Resources.display = display;
}
/**
* Loads the application's strings
* @param content the content of the strings resource
*/
public static void loadStrings(final InputStream content) {
	// Replaces the whole string table rather than merging into it.
	Resources.strings = ResourceUtil.parseProperties(content);
}
/**
* Returns the strings with the specified identifier
* @param name string name
* @return the string that corresponds to the specified string id
*/
public static String getString(final String name) {
	String s;
	// Unknown names return "" rather than null.
	if ((s = (String) strings.get(name)) != null) {
		return s;
	}
	return "";
}
}
