/*
 * Base class for elements drawn as a box: margin, background, border, padding, optional scrollbars
 * and a content area that subclasses supply through measureContent and paintContent. Sizes are
 * computed lazily. The first getter or paint after a change runs ensureMeasured, and invalidate
 * clears that state up the parent chain so the next query measures again. Measurement results are
 * shared between widgets through a static cache keyed by the style and every value measure depends
 * on. onShow swaps in the style's focused variant and registers the widget's commands with its
 * screen, and onHide reverses both.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Widget
{
	/**
	 * Maps a measurement key to a LayoutEntry. It is static, so widgets with the same style object
	 * and the same measured inputs reuse one result.
	 */
	private static final Hashtable layoutCache = new Hashtable();

	public BoxStyle style = null;
	public ScreenCanvas screen = null;
	public Widget parent = null;
	public boolean attached = false;
	public boolean focusable = true;
	
	public int x = 0, y = 0;
	
	/**
	 * Scroll position added to the content origin when painting. Children read the parent's
	 * targetOffset values in getScreenBounds.
	 */
	public int contentOffsetX = 0, contentOffsetY = 0;
	public int targetOffsetX = 0, targetOffsetY = 0;
	
	public int minContentWidth = 0, preferredWidth = 0;
	public int minContentHeight = 0, preferredHeight = 0;

	public String title = null;

	/**
	 * Unfocused style kept while the focused variant is active, restored by onHide.
	 */
	private BoxStyle savedStyle = null;

	/**
	 * Visible content viewport: outer size minus style chrome and any visible scrollbar.
	 */
	private int bodyWidth = 0, bodyHeight = 0;
	private int maxWidth = Integer.MAX_VALUE;
	private int maxHeight = Integer.MAX_VALUE;
	
	private int outerWidth = 0;
	private int outerHeight = 0;

	/**
	 * Outer size minus margins, the area filled by background and border.
	 */
	private int paintWidth = 0, paintHeight = 0;
	
	private int contentWidth = 0, contentHeight = 0;
	
	private boolean laidOut = false;
	/**
	 * layingOut makes nested calls during measurement return at once instead of recursing.
	 */
	private boolean layingOut = false;
	private boolean decorated = false;
	
	private boolean verticalScrollNeeded = false;
	private boolean horizontalScrollNeeded = false;

	public DoneListener doneListener = null;
	public ChoiceList keyHandler = null;
	public int order = 0;
	public Animation animation = null;
	
	private final Vector commands = new Vector(5, 5);
	private final Vector commandImages = new Vector(5, 5);
	public CommandHandler commandListener = null;

	private void measure()
	{
		// Subclasses fill these four in measureContent. They start at zero and are reset to zero
		// if it throws, so a failing widget measures as empty content.
		this.preferredHeight = (this.preferredWidth = this.minContentHeight = this.minContentWidth = 0);

		try
		{
			measureContent();
		}
		catch (Throwable e)
		{
			this.preferredHeight = (this.preferredWidth = this.minContentHeight = this.minContentWidth = 0);
		}

		// The key is the style's identity hash followed by the measured and limiting values. For
		// example, hash 77, min 10x5, preferred 40x12, no limits and undecorated give
		// "77_10_5_40_12_2147483647_2147483647_false".
		String key = new StringBuffer(64).append(this.style.hashCode()).append('_').append(this.minContentWidth).append('_').append(this.minContentHeight).append('_').append(this.preferredWidth).append('_').append(this.preferredHeight).append('_').append(this.maxWidth).append('_').append(this.maxHeight).append('_').append(this.decorated).toString();
	
		LayoutEntry cacheEntry;
		synchronized (layoutCache) {
			cacheEntry = (LayoutEntry)layoutCache.get(key);
		}
		
		// A hit restores the stored sizes and rederives the paint and body areas from the style's
		// current chrome instead of recomputing them.
		if (cacheEntry != null) {
			this.outerWidth = cacheEntry.outerWidth;
			this.outerHeight = cacheEntry.outerHeight;
			this.contentWidth = cacheEntry.contentWidth;
			this.contentHeight = cacheEntry.contentHeight;
			this.verticalScrollNeeded = cacheEntry.verticalScroll;
			this.horizontalScrollNeeded = cacheEntry.horizontalScroll;
			
			this.paintWidth = (this.outerWidth - this.style.marginLeft - this.style.marginRight);
			this.paintHeight = (this.outerHeight - this.style.marginTop - this.style.marginBottom);
			
			this.bodyWidth = (this.outerWidth - this.style.outerWidth);
			this.bodyHeight = (this.outerHeight - this.style.outerHeight);

			if (this.verticalScrollNeeded) this.bodyWidth -= this.style.verticalScrollbar.getPaddedWidth();
			if (this.horizontalScrollNeeded) this.bodyHeight -= this.style.horizontalScrollbar.getPaddedHeight();
			
			return;
		}
				
		// Vertical scrolling is needed when the minimum content height exceeds the room under a
		// bounded maxHeight. For example, maxHeight 100, style outerHeight 10 and minContentHeight
		// 120 give 120 > 90. A horizontal bar takes height away, so the vertical need is checked
		// again with that bar's padded height subtracted.
		if (this.decorated) {
			this.verticalScrollNeeded = false;
			this.horizontalScrollNeeded = false;

			if ((this.style.verticalScrollbar != null) && (this.maxHeight != Integer.MAX_VALUE) && (this.minContentHeight > this.maxHeight - this.style.outerHeight)) {
				this.verticalScrollNeeded = true;
			}
	
			if ((this.style.horizontalScrollbar != null) && (this.maxWidth != Integer.MAX_VALUE) && (this.minContentWidth > this.maxWidth - this.style.outerWidth - (this.verticalScrollNeeded ? this.style.verticalScrollbar.getPaddedWidth() : 0))) {
				this.horizontalScrollNeeded = true;
				
				if ((!this.verticalScrollNeeded) && (this.style.verticalScrollbar != null) && (this.maxHeight != Integer.MAX_VALUE) && (this.minContentHeight > this.maxHeight - this.style.outerHeight - this.style.horizontalScrollbar.getPaddedHeight()))
				{
					this.verticalScrollNeeded = true;
				}
			}
		}
		
		if (this.preferredWidth < this.minContentWidth) this.preferredWidth = this.minContentWidth;
		if (this.preferredHeight < this.minContentHeight) this.preferredHeight = this.minContentHeight;

		// Flag 64 shrinks the width to the minimum, flag 128 stretches it to fill a bounded
		// maxWidth, and otherwise the preferred width is used. Flags 256 and 512 do the same for
		// height below. Neither result goes under the minimum.
		this.contentWidth = (this.style.hasFlag(64) ? this.minContentWidth : 
			this.style.hasFlag(128) && (this.maxWidth != Integer.MAX_VALUE) ? this.maxWidth - this.style.outerWidth : this.preferredWidth);

		if (this.contentWidth < this.minContentWidth) this.contentWidth = this.minContentWidth;
		
		this.contentHeight = (this.style.hasFlag(256) ? this.minContentHeight : 
			this.style.hasFlag(512) && (this.maxHeight != Integer.MAX_VALUE) ? this.maxHeight - this.style.outerHeight : this.preferredHeight);

		if (this.contentHeight < this.minContentHeight) this.contentHeight = this.minContentHeight;

		// Outer size adds the style chrome and, when decorated, each visible scrollbar's padded
		// size.
		this.outerWidth = (this.contentWidth + this.style.outerWidth);
		this.outerHeight = (this.contentHeight + this.style.outerHeight);
		
		if (this.decorated) {
			if (this.verticalScrollNeeded) this.outerWidth += this.style.verticalScrollbar.getPaddedWidth();
			if (this.horizontalScrollNeeded) this.outerHeight += this.style.horizontalScrollbar.getPaddedHeight(); 
		}
		
		// Clamping gives content only what the maximum leaves, but never less than its minimum.
		// For example, maxWidth 50, chrome 12 and content 60 give outer 50 and content 38, or
		// content 45 if minContentWidth is 45.
		if (this.outerWidth > this.maxWidth) {
			this.outerWidth = this.maxWidth;
			this.contentWidth = (this.outerWidth - this.style.outerWidth);
	
			if (this.contentWidth < this.minContentWidth) this.contentWidth = this.minContentWidth;
		}

		if (this.outerHeight > this.maxHeight) {
			this.outerHeight = this.maxHeight;
			this.contentHeight = (this.outerHeight - this.style.outerHeight);

			if (this.contentHeight < this.minContentHeight) this.contentHeight = this.minContentHeight;
		}

		this.paintWidth = (this.outerWidth - this.style.marginLeft - this.style.marginRight);
		this.paintHeight = (this.outerHeight - this.style.marginTop - this.style.marginBottom);

		// Margins larger than the outer size would make these negative, so they are floored at
		// zero.
		if (this.paintWidth < 0) this.paintWidth = 0; 
		if (this.paintHeight < 0) this.paintHeight = 0;

		this.bodyWidth = (this.outerWidth - this.style.outerWidth);
		this.bodyHeight = (this.outerHeight - this.style.outerHeight);
		if (this.decorated) {
			if (this.verticalScrollNeeded) this.bodyWidth -= this.style.verticalScrollbar.getPaddedWidth();
			if (this.horizontalScrollNeeded) this.bodyHeight -= this.style.horizontalScrollbar.getPaddedHeight();
		}

		if (this.bodyWidth < 0) this.bodyWidth = 0;
		if (this.bodyHeight < 0) this.bodyHeight = 0;

		synchronized (layoutCache) {
			layoutCache.put(key, new LayoutEntry(this.outerWidth, this.outerHeight, this.contentWidth, this.contentHeight, this.verticalScrollNeeded, this.horizontalScrollNeeded));
		}
	}

	public abstract void measureContent();
	
	private synchronized void ensureMeasured()
	{
		if ((this.laidOut) || (this.layingOut)) return;
		this.layingOut = true;
		
		try {
			measure();
			// Decorated widgets measure twice. The first pass sets the scroll flags, so in the
			// second pass measureContent can see the narrower getAvailableWidth and
			// getAvailableHeight those flags produce.
			if (decorated) measure(); 
		} catch (Throwable e) {
		}
		// laidOut is set even when measurement throws, so a failure is not retried until the next
		// invalidate.
		this.laidOut = true;
		this.layingOut = false;
	}
	
	public final synchronized void paint(int x, int y, Graphics g)
	{
		if (!laidOut) ensureMeasured();

		x += this.style.marginLeft;
		y += this.style.marginTop;
		
		// Margins lie outside the painted area, and nothing is drawn when the margin-shifted box
		// is outside the current clip.
		if (!ClipStack.isVisible(x, y, this.paintWidth, this.paintHeight, g)) return;

		try {
			// Every push has a matching pop: the inner ones in finally blocks, and the outer one
			// on both the normal path and the exception path.
			ClipStack.pushClip(g);
			
			g.clipRect(x, y, paintWidth, paintHeight);
			try
			{
				ClipStack.pushClip(g);
				// Background and border errors are swallowed so the content still paints.
				style.background.paint(x, y, paintWidth, paintHeight, g);
			} 
			catch (Throwable e) {
			} finally {
				ClipStack.popClip(g);
			}
			
			try {
				ClipStack.pushClip(g);
				this.style.border.paintChain(x, y, paintWidth, paintHeight, g);
			} catch (Throwable e) {
			} finally {
				ClipStack.popClip(g);
			}
			
			// Moves to the body origin inside the border and padding.
			x += (this.style.border.totalLeft() + this.style.paddingLeft);
			y += (this.style.border.totalTop() + this.style.paddingTop);
	
			if (this.decorated) {
				if (this.verticalScrollNeeded) {
					// The vertical bar sits right of the body beyond the right padding, and the
					// horizontal bar sits below it beyond the bottom padding.
					this.style.verticalScrollbar.scrollVertically(x + this.bodyWidth + this.style.paddingRight, y, 
						this.contentHeight, this.bodyHeight, contentOffsetY, g);
				}
	
				if (this.horizontalScrollNeeded) {
					this.style.horizontalScrollbar.scrollHorizontally(x, y + this.bodyHeight + this.style.paddingBottom, 
						this.contentWidth, this.bodyWidth, contentOffsetX, g);
				}
			}
	
			if ((this.bodyWidth > 0) && (this.bodyHeight > 0)) {
				try
				{
					ClipStack.pushClip(g);
					g.clipRect(x, y, this.bodyWidth, this.bodyHeight);
					
					// Content is drawn shifted by the scroll offset and clipped to the body.
					paintContent(x + this.contentOffsetX, y + this.contentOffsetY, g);
				} catch (Throwable e) {
				} finally {
					ClipStack.popClip(g);
				}
			}
		} catch (Throwable e) {
			ClipStack.popClip(g);
			return;
		}
		ClipStack.popClip(g);
	}

	public abstract void paintContent(int x, int y, Graphics g);

	public final void setTitle(String title)
	{
		this.title = title;
		invalidate();
	}

	public final void invalidate()
	{
		// Returns early when not laid out, so an already invalid or never-measured widget does not
		// notify its parent.
		if (!this.laidOut) return;

		Widget parent = this.parent;
		if (parent != null) parent.invalidate();

		this.laidOut = false;
	}

	public void setScreen(ScreenCanvas screen)
	{
		if (this.screen == screen) return;

		// Commands move between screens only while attached: the old screen loses them and the new
		// one gains them.
		if (this.attached) detachCommands();

		this.screen = screen;

		if (this.attached) attachCommands();
	}

	public final void setStyle(BoxStyle style)
	{
		// A null style means the "default" resource style. While attached, the focused variant is
		// applied at once and the given style is kept to restore on hide.
		if (style == null) style = Resources.getStyle("default");

		this.savedStyle = null;
		if (this.attached && style.focusedStyle != null) {
			this.savedStyle = style;
			style = style.focusedStyle;
		}

		this.style = style;
		
		invalidate();
	}

	public abstract String getResourceKey();

	public Widget()
	{
		// Calls the abstract getResourceKey during construction, so the subclass's version runs
		// before that subclass's field initializers.
		setStyle(Resources.getStyle(getResourceKey()));
	}

	public Widget(BoxStyle style)
	{
		setStyle(style);
	}

	public final int getOuterWidth()
	{
		if (!laidOut) ensureMeasured();
		
		return this.outerWidth;
	}

	public final int getOuterHeight()
	{
		if (!laidOut) ensureMeasured();

		return this.outerHeight;
	}

	public final int getMinOuterWidth()
	{
		if (!this.laidOut) ensureMeasured();
		// Minimum and preferred totals add the style chrome and, when a scrollbar is showing, that
		// bar's outer size.
		return this.minContentWidth + this.style.outerWidth + (this.verticalScrollNeeded ? this.style.verticalScrollbar.getOuterWidth() : 0);
	}

	public final int getMinOuterHeight()
	{
		if (!this.laidOut) ensureMeasured();
		return this.minContentHeight + this.style.outerHeight + (this.horizontalScrollNeeded ? this.style.horizontalScrollbar.getOuterHeight() : 0);
	}
	
	public final int getPreferredOuterWidth()
	{
		if (!this.laidOut) ensureMeasured();
		return this.preferredWidth + this.style.outerWidth + (this.verticalScrollNeeded ? this.style.verticalScrollbar.getOuterWidth() : 0);
	}

	public final int getPreferredOuterHeight()
	{
		if (!this.laidOut) ensureMeasured();
		return this.preferredHeight + this.style.outerHeight + (this.horizontalScrollNeeded ? this.style.horizontalScrollbar.getOuterHeight() : 0);
	}

	public final int getInnerWidth()
	{
		if (!laidOut) ensureMeasured();
		
		return this.bodyWidth;
	}

	public final int getInnerHeight()
	{
		if (!laidOut) ensureMeasured();
		
		return this.bodyHeight;
	}

	public final int getContentWidth() {
		if (!laidOut) ensureMeasured();
		
		return this.contentWidth;
	}

	public final int getContentHeight()
	{
		if (!laidOut) ensureMeasured();
		
		return this.contentHeight;
	}

	public final int getAvailableWidth()
	{
		// Room left for content under maxWidth after the chrome and a visible vertical bar. An
		// unbounded limit stays Integer.MAX_VALUE. This does not trigger measurement, so it
		// reflects the scroll flags of the last pass.
		return (this.maxWidth != Integer.MAX_VALUE ? this.maxWidth - this.style.outerWidth - (this.decorated && this.verticalScrollNeeded ? this.style.verticalScrollbar.getPaddedWidth() : 0) : Integer.MAX_VALUE);
	}

	public final int getAvailableHeight()
	{
		return (this.maxHeight != Integer.MAX_VALUE ? this.maxHeight - this.style.outerHeight - (this.decorated && this.horizontalScrollNeeded ? this.style.horizontalScrollbar.getPaddedHeight() : 0) : Integer.MAX_VALUE);
	}

	public final void setMaxWidth(int maxWidth)
	{
		if (this.maxWidth == maxWidth) { return; }
		this.maxWidth = maxWidth;
		invalidate();
	}

	public final void setMaxHeight(int maxHeight)
	{
		if (this.maxHeight == maxHeight) { return; }
		this.maxHeight = maxHeight;
		invalidate();
	}

	public final void setDecorated(boolean decorated)
	{
		if (this.decorated == decorated) return;

		// Clears the scroll flags so the next measurement decides them afresh.
		this.verticalScrollNeeded = false;
		this.horizontalScrollNeeded = false;

		this.decorated = decorated;
		invalidate();
	}

	public final Rect getScreenBounds()
	{
		// Starts from the body size, shifts the parent's visible bounds by minus this widget's
		// position, the parent's scroll target and its own chrome, and intersects the two.
		// Recursing through each parent limits the result by every ancestor.
		Rect screen = new Rect(getInnerWidth(), getInnerHeight());
	
		Widget parent;
		if ((parent = this.parent) != null) {
			int x = this.x + parent.targetOffsetX + this.style.marginLeft + this.style.border.totalLeft() + this.style.paddingLeft,
				y = this.y + parent.targetOffsetY + this.style.marginTop + this.style.border.totalTop() + this.style.paddingTop;

			Rect parentBounds = parent.getScreenBounds();
			return parentBounds.offset(-x, -y).intersect(screen);
		}

		return screen;
	}
	
	public final Rect getBounds() {
		return new Rect(this.x, this.y, getOuterWidth(), getOuterHeight());
	}
	
	public synchronized void onShow()
	{
		// Unfocusable or already attached widgets are skipped.
		if ((this.attached == true) || (!isFocusable())) return;

		this.attached = true;

		attachCommands();
		
		if (this.style.focusedStyle == null) return;

		this.savedStyle = this.style;
		this.style = this.style.focusedStyle;
		
		invalidate();
	}

	public synchronized void onHide()
	{
		if (!this.attached) return;
		this.attached = false;

		detachCommands();
		
		if (this.savedStyle == null) return;

		this.style = this.savedStyle;
		this.savedStyle = null;

		invalidate();
	}

	public boolean isFocusable() {
		return this.focusable;
	}
	
	public final void dispatchCommand(Command command)
	{
		CommandHandler commandHandler;
		if ((commandHandler = this.commandListener) != null) commandHandler.onCommand(command, this); 
	}

	public final void addCommand(Command command) {
		addCommandWithImage(command, null);
	}
	
	public final void addCommandWithImage(Command command, Image image)
	{
		synchronized (this.commands) {
			// Duplicates are ignored. commands and commandImages stay index-aligned, with a null
			// image when none is given. A command reaches the screen at once only while attached;
			// otherwise attachCommands adds it on show.
			if (this.commands.indexOf(command) != -1) return;
			
			this.commands.addElement(command);
			this.commandImages.addElement(image);

			ScreenCanvas screen;
			if ((screen = this.screen) != null && this.attached) {
				screen.addCommandWithListener(command, image, this);
			}
			return;
		}
	}
	
	private void attachCommands()
	{
		synchronized (this.commands)
		{
			ScreenCanvas screen;
			if ((screen = this.screen) != null) {
				int i = this.commands.size();
				for (int j = 0; j < i; j++)
					screen.addCommandWithListener((Command)this.commands.elementAt(j), (Image)this.commandImages.elementAt(j), this);
			}
		}
	}

	private void detachCommands()
	{
		synchronized (this.commands) {
			ScreenCanvas screen;
			if ((screen = this.screen) != null) {
				int i = this.commands.size();
				for (int j = 0; j < i; j++)
					screen.removeCommand((Command)this.commands.elementAt(j));
			}
		}
	}

	public final void fireDone() {
		DoneListener listener;
		if ((listener = this.doneListener) != null) listener.onDone(); 
	}

	public boolean handleKey(int keyCode, int keyAction) {
		ChoiceList h;
		// With a key handler set, only keyAction is passed to it; otherwise the key counts as
		// unhandled.
		if ((h = keyHandler) != null) return h.handleFireKey(keyAction);
		return false;
	}

	public boolean isInteractive()
	{
		// True if an animation is running, Painter.needsRedraw reports true, or the border
		// hasContent. The animation is advanced on every call.
		boolean ret = false;
		Animation animation;
		if ((animation = this.animation) != null) {
			// an animation that has ended is dropped
			if (animation.animate(this)) ret = true;
			else this.animation = null;
		}
	
		if (Painter.needsRedraw()) ret = true;
		if (this.style.border.hasContent()) ret = true;
				
		return ret;
	}
}
