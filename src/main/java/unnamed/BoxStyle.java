/*
 * Holds the box-model settings for one element (margins, padding, spacing, border, background,
 * scrollbars, font, flags) plus a string attribute table. Every constructor ends in the full
 * private one. That constructor puts a new Painter or LayoutBox in place of a missing background
 * or border, applies the font, then calls computeSize. The derived outerWidth, outerHeight and
 * fontHeight are not refreshed when the public fields change later, so callers must call
 * computeSize again after editing margins, padding or border.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

public final class BoxStyle
{
	/**
	 * Both accessors lock this table. A null key reads as null and is skipped on write, because
	 * Hashtable rejects null keys.
	 */
	private final Hashtable attributes = new Hashtable();

	public int marginLeft;
	public int marginRight;
	public int marginTop;
	public int marginBottom;
	public int paddingLeft;
	public int paddingRight;
	public int paddingTop;
	public int paddingBottom;
	public int verticalSpacing;
	public int horizontalSpacing;
	public int flags;
	public Painter background;
	public LayoutBox border;
	public ScrollBar verticalScrollbar;
	public ScrollBar horizontalScrollbar;
	public Font font = Font.getFont(0, 0, 8);
	public int fontColor = 0;
	public int contentLayout = 0;
	public BoxStyle focusedStyle;
	public int fontHeight;
	/**
	 * Sum of both margins, both paddings and both border totals on one axis. For example, margins
	 * 2, padding 3 and border totals 1 per side give outerWidth 2+3+2+3+1+1 = 12.
	 */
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

	public BoxStyle(int flags, Font font, int fontColor)
	{
		this(0, 0, null, null, flags, font, fontColor);
	}

	private BoxStyle(int margin, int padding, Painter background, LayoutBox border, int flags, Font font, int fontColor)
	{
		this(margin, margin, margin, margin, padding, padding, padding, padding, 0, 0, background, border, null, null, flags, null, font, fontColor);
	}

	private BoxStyle(int marginLeft, int marginRight, int marginTop, int marginBottom, int paddingLeft, int paddingRight, int paddingTop, int paddingBottom, int verticalSpacing, int horizontalSpacing, Painter background, LayoutBox border, ScrollBar verticalScrollbar, ScrollBar horizontalScrollbar, int flags, BoxStyle focusedStyle, Font font, int fontColor)
	{
		this.marginLeft = marginLeft;
		this.marginRight = marginRight;
		this.marginTop = marginTop;
		this.marginBottom = marginBottom;
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
		this.paddingTop = paddingTop;
		this.paddingBottom = paddingBottom;
		this.verticalSpacing = verticalSpacing;
		this.horizontalSpacing = horizontalSpacing;
		this.background = (background != null ? background : new Painter());
		this.border = (border != null ? border : new LayoutBox());
		this.verticalScrollbar = verticalScrollbar;
		this.horizontalScrollbar = horizontalScrollbar;
		this.flags = flags;
		this.focusedStyle = focusedStyle;

		setFont(font, fontColor);

		computeSize();
	}

	/**
	 * The copy shares the background, border, scrollbars, focused style and font objects with base
	 * rather than cloning them, and its attribute table starts empty.
	 */
	public BoxStyle(BoxStyle base)
	{
		this(base.marginLeft, base.marginRight, base.marginTop, base.marginBottom, base.paddingLeft, base.paddingRight, base.paddingTop, base.paddingBottom, base.verticalSpacing, base.horizontalSpacing, base.background, base.border, base.verticalScrollbar, base.horizontalScrollbar, base.flags, base.focusedStyle, base.font, base.fontColor);
	}

	public final boolean hasFlag(int flag)
	{
		// True only when all bits of flag are set, so a multi-bit mask needs every one of its
		// bits.
		return (this.flags & flag) == flag;
	}

	public final void computeSize()
	{
		this.outerWidth = (this.marginLeft + this.paddingLeft + this.marginRight + this.paddingRight + this.border.totalLeft() + this.border.totalRight());
		this.outerHeight = (this.marginTop + this.paddingTop + this.marginBottom + this.paddingBottom + this.border.totalTop() + this.border.totalBottom());
		this.fontHeight = this.font.getHeight();
	}

	public final void setFont(Font font, int fontColor)
	{
		// A null font falls back to the same default as the field initializer, so font is never
		// null when computeSize calls getHeight.
		if (font == null) font = Font.getFont(0, 0, 8); 
		this.font = font;
		this.fontColor = fontColor;
		this.fontHeight = font.getHeight();
	}
}
