/*
 * Builds a CatalogPage from shop XML as events arrive from an XML reader. startElement and
 * endElement keep a stack of open tag names, and its slash-joined path, such as
 * shop/page/items/item, decides what each event means. Page and style attributes go into the page,
 * each item element becomes a ShopItem, and description text is collected across characters calls.
 * reset must run before parsing because it creates the stack, and dispose hands the finished page
 * to listener, which must be set beforehand.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class ShopPageParser implements XmlHandler {

	/**
	 * Accumulates one item's description while its element is open; null otherwise.
	 */
	private StringBuffer description;
	/**
	 * Filled while their elements are open and copied into the page's arrays when those elements
	 * close.
	 */
	public Vector links;
	public Vector items;
	public String currentPath;
	public Stack tagStack;
	public ShopItem item;
	public CatalogPage page;
	public CatalogController listener;

	public final void startElement(String name, Hashtable attrs)
			throws Exception {
		this.tagStack.push(name);
		// Computed after the push, so the path includes the element being opened.
		this.currentPath = buildPath(this.tagStack);
		// This branch creates page and both vectors. The branches below assume it ran first, and
		// the item style and type branches also assume an open item.
		if ("shop/page".equals(this.currentPath)) {
			this.page = new CatalogPage();
			this.links = null;
			this.links = new Vector();
			this.items = null;
			this.items = new Vector();

			String pageUrl = (String) attrs.get("url");
			this.page.title = (String) attrs.get("path");
			String pageName = (String) attrs.get("name");
		} else if ("shop/page/stylemain".equals(this.currentPath)) {
			// Colours are hex text; an attribute that is missing or not hex leaves the given
			// default.
			this.page.mainBgColor1 = parseHexColor(attrs, "mainbgcolor1", 0xffffff);
			this.page.mainBgColor2 = parseHexColor(attrs, "mainbgcolor2", 0xffffff);
			// colorselect1 wins when present, otherwise colorselect, otherwise 0x121212; the path
			// background and selection background colours use the same fallback chain.
			this.page.selectColor = parseHexColor(attrs, "colorselect", 0x121212);
			this.page.selectColor = parseHexColor(attrs, "colorselect1",
					this.page.selectColor);
			this.page.selectColor2 = parseHexColor(attrs, "colorselect2", 0x121212);
			this.page.pathBgColor = parseHexColor(attrs, "pathbgcolor", 0x545353);
			this.page.pathBgColor = parseHexColor(attrs, "pathbgcolor1",
					this.page.pathBgColor);
			this.page.pathBgColor2 = parseHexColor(attrs, "pathbgcolor2", 0x545353);
			this.page.pathFontColor = parseHexColor(attrs, "pathfontcolor",
					0xffffff);
		} else if ("shop/page/links/style".equals(this.currentPath)) {
			this.page.linkBgColor = parseHexColor(attrs, "bgcolor", 0xffffff);
			this.page.linkBgColor = parseHexColor(attrs, "bgcolor1",
					this.page.linkBgColor);
			this.page.linkBgColor2 = parseHexColor(attrs, "bgcolor2", 0xffffff);
			this.page.linkFontColor = parseHexColor(attrs, "fontcolor", 0x000000);
			this.page.linkSelectionColor = parseHexColor(attrs, "selectioncolor",
					0x2222dd);
			this.page.linkSelectionBgColor = parseHexColor(attrs, "selectionbgcolor",
					0xffffff);
			this.page.linkSelectionBgColor = parseHexColor(attrs, "selectionbgcolor1",
					this.page.linkSelectionBgColor);
			this.page.linkSelectionBgColor2 = parseHexColor(attrs, "selectionbgcolor2",
					0xffffff);
		} else if ("shop/page/links/link".equals(this.currentPath)) {
			String linkName = (String) attrs.get("name");
			String linkUrl = (String) attrs.get("url");
			this.links.addElement(new CatalogLink(linkName, linkUrl));
		} else if ("shop/page/items/item".equals(this.currentPath)) {
			String itemName = (String) attrs.get("name");
			String itemPrice = (String) attrs.get("price");
			String inAppProductId = (String) attrs.get("ft_id");
			// Rating is parsed as hexadecimal too, so "10" gives 16; -1 marks a missing rating.
			int rating = ShopPageParser
					.parseHexColor(attrs, "rating", -1);
			String itemThumbnail_Url = (String) attrs.get("thumb_url");
			this.item = new ShopItem(itemName, itemPrice, null, inAppProductId,
					rating, itemThumbnail_Url, null, null);
		} else if ("shop/page/items/item/style".equals(this.currentPath)) {
			this.item.backgroundColor = parseHexColor(attrs, "bgcolor", 0x000000);
			this.item.backgroundColor = parseHexColor(attrs, "bgcolor1",
					this.item.backgroundColor);
			parseHexColor(attrs, "bgcolor2", 0x000000);
			this.item.textColor = parseHexColor(attrs, "fontcolor", 0xffffff);
			this.item.titleColor = parseHexColor(attrs, "titlecolor", 0xffffff);
		} else if ("shop/page/items/item/description"
				.equals(this.currentPath)) {
			this.description = new StringBuffer();
		} else if ("shop/page/items/item/type".equals(this.currentPath)) {
			String itemKindName = (String) attrs.get("id");
			String itemKindDesc = (String) attrs.get("desc");
			this.item.type = itemKindName;
			this.item.typeName = itemKindDesc;
		}
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null as well as for non-hex text, so both
	 * fall back to defaultValue.
	 */
	private static int parseHexColor(Hashtable attrs, String key,
			int defaultValue) {
		try {
			return Integer.parseInt((String) attrs.get(key), 16);
		} catch (NumberFormatException ex) {
		}
		return defaultValue;
	}

	/**
	 * Joins the stack from bottom to top, so pushing shop and then page gives shop/page; an empty
	 * stack gives the empty string.
	 */
	private static String buildPath(Stack st) {
		if (st.size() > 0) {
			StringBuffer sb = new StringBuffer((String) st.firstElement());
			for (int i = 1; i < st.size(); i++) {
				sb.append('/').append(st.elementAt(i));
			}
			return sb.toString();
		}
		return "";
	}

	public final void endElement(String name) throws Exception {
		// Computed before the pop, so the path still ends with the element being closed. The
		// separate ifs never match more than one path.
		this.currentPath = buildPath(this.tagStack);
		if ("shop/page/items".equals(this.currentPath)) {
			this.page.items = new ShopItem[this.items.size()];
			this.items.copyInto(this.page.items);
		} if ("shop/page/links".equals(this.currentPath)) {
			this.page.links = new CatalogLink[this.links.size()];
			this.links.copyInto(this.page.links);
		} if ("shop/page/items/item".equals(this.currentPath)) {
			this.items.addElement(this.item);
			this.item = null;
		} if ("shop/page/items/item/description".equals(this.currentPath)) {
			this.item.description = this.description.toString();
			this.description = null;
		} if ("shop/page".equals(this.currentPath)) {
			// A page with no items or links element still gets empty arrays rather than null.
			if (this.page.items == null) {
				this.page.items = new ShopItem[0];
			}
			if (this.page.links == null) {
				this.page.links = new CatalogLink[0];
			}
		} this.tagStack.pop();
	}

	public final void reset() throws Exception {
		this.tagStack = new Stack();
		this.currentPath = null;
	}

	/**
	 * Passes the page to listener, which is null if no shop/page element was seen, and then drops
	 * the stack, so reset is needed before reuse.
	 */
	public final void dispose() throws Exception {
		this.listener.setCatalog(this.page);
		this.tagStack.removeAllElements();
		this.tagStack = null;
		this.currentPath = null;
	}

	public final void characters(String s) throws Exception {
		// Text may arrive in several pieces; only the pieces inside an item description are kept.
		if ("shop/page/items/item/description"
				.equals(buildPath(this.tagStack)))
			this.description.append(s);
	}

}
