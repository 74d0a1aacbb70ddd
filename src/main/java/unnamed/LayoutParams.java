package unnamed;

// Plain holder of layout values.
public final class LayoutParams {
	public String title;
	public int gravity;
	public int weight = -1;
	public int prefWidth;
	public int prefHeight = -1;
	public int maxWidth;
	public int maxHeight = -1;
	public int minWidth;
	public StringPair2[] children = null;
	public ShopItem[] rules = null;
	public int minHeight;
	public int marginTop = -1;
	public int padding;
	public int marginLeft;
	public int marginRight;
	public int kind = -1;
}
