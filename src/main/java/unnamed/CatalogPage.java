/*
 * Groups the values one catalog page carries as public fields, with no behaviour of its own.
 */
package unnamed;

// A catalog page: its title, links, items and colours.
public final class CatalogPage {
	public String title;
	public int linkBgColor2;
	/**
	 * The fields set to -1 here start with that value; the others start at 0.
	 */
	public int linkSelectionBgColor2 = -1;
	public int pathBgColor2;
	public int pathFontColor = -1;
	public int selectColor2;
	public int pathBgColor = -1;
	public int mainBgColor2;
	public CatalogLink[] links = null;
	public ShopItem[] items = null;
	public int selectColor;
	public int linkFontColor = -1;
	public int linkBgColor;
	public int linkSelectionColor;
	public int linkSelectionBgColor;
	public int mainBgColor1 = -1;
}
