package unnamed;

/**
* A widget's measured sizes, cached by its style and size limits
*/
public final class LayoutEntry {
	/// Whether the vertical scroll bar is shown
	public final boolean verticalScroll;
	/// Whether the horizontal scroll bar is shown
	public final boolean horizontalScroll;
	/// Outer and content sizes
	public final int outerWidth, outerHeight, contentWidth, contentHeight;

	/// Creates a layout info instance
	public LayoutEntry(int outerWidth, int outerHeight, int contentWidth, int contentHeight, boolean verticalScroll, boolean horizontalScroll) {
		this.outerWidth = outerWidth;
		this.outerHeight = outerHeight;
		this.contentWidth = contentWidth;
		this.contentHeight = contentHeight;
		this.verticalScroll = verticalScroll;
		this.horizontalScroll = horizontalScroll;
	}
}
