package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class BoxStyle
{
	private final Hashtable attributes = new Hashtable();

	public int marginLeft;
	public int marginRight;
	public int marginTop;
	public int marginBottom;
	public int paddingLeft;
	public int paddingRight;
	public int paddingTop;
	public int paddingBottom;
	public int spacingX;
	public int spacingY;
	public int flags;
	public Painter background;
	public LayoutBox border;
	public ScrollBar verticalScrollbar;
	public ScrollBar horizontalScrollbar;
	public Font font = Font.getFont(0, 0, 8);
	public int fontStyle = 0;
	public int minWidth = 0;
	public BoxStyle parent;
	public int fontHeight;
	public int outerWidth;
	public int outerHeight;

	public final String lookup(String x)
	{
		synchronized (this.attributes) {
			if (x == null) return null; 
			return (String)this.attributes.get(x);
		}
	}

	public final void store(String x, String y)
	{
		synchronized (this.attributes) {
			if (x != null) this.attributes.put(x, y); 
			return;
		}
	}

	public BoxStyle()
	{
		this(0, null, 0);
	}

	public BoxStyle(int flags, Font font, int fontStyle)
	{
		this(0, 0, null, null, flags, font, fontStyle);
	}

	private BoxStyle(int margin, int padding, Painter background, LayoutBox border, int flags, Font font, int fontStyle)
	{
		this(margin, margin, margin, margin, padding, padding, padding, padding, 0, 0, background, border, null, null, flags, null, font, fontStyle);
	}

	private BoxStyle(int marginLeft, int marginRight, int marginTop, int marginBottom, int paddingLeft, int paddingRight, int paddingTop, int paddingBottom, int spacingX, int spacingY, Painter background, LayoutBox border, ScrollBar verticalScrollbar, ScrollBar horizontalScrollbar, int flags, BoxStyle parent, Font font, int fontStyle)
	{
		new Vector();
		this.marginLeft = marginLeft;
		this.marginRight = marginRight;
		this.marginTop = marginTop;
		this.marginBottom = marginBottom;
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
		this.paddingTop = paddingTop;
		this.paddingBottom = paddingBottom;
		this.spacingX = spacingX;
		this.spacingY = spacingY;
		this.background = (background != null ? background : new Painter());
		this.border = (border != null ? border : new LayoutBox());
		this.verticalScrollbar = verticalScrollbar;
		this.horizontalScrollbar = horizontalScrollbar;
		this.flags = flags;
		this.parent = parent;

		setFont(font, fontStyle);

		computeSize();
	}

	public BoxStyle(BoxStyle selector)
	{
		this(selector.marginLeft, selector.marginRight, selector.marginTop, selector.marginBottom, selector.paddingLeft, selector.paddingRight, selector.paddingTop, selector.paddingBottom, selector.spacingX, selector.spacingY, selector.background, selector.border, selector.verticalScrollbar, selector.horizontalScrollbar, selector.flags, selector.parent, selector.font, selector.fontStyle);
	}

	public final boolean hasFlag(int flag)
	{
		return (this.flags & flag) == flag;
	}

	public final void computeSize()
	{
		this.outerWidth = (this.marginLeft + this.paddingLeft + this.marginRight + this.paddingRight + this.border.totalLeft() + this.border.totalRight());
		this.outerHeight = (this.marginTop + this.paddingTop + this.marginBottom + this.paddingBottom + this.border.totalTop() + this.border.totalBottom());
		this.fontHeight = this.font.getHeight();
	}

	public final void setFont(Font font, int paramInt)
	{
		if (font == null) font = Font.getFont(0, 0, 8); 
		this.font = font;
		this.fontStyle = paramInt;
		this.fontHeight = font.getHeight();
	}
}
