package unnamed;

/**
* Describes a single entry within the layout
*/
public final class LayoutEntry {
	/// First flag of the entry
	public final boolean clipped;
	/// Second flag of the entry
	public final boolean enabled;
	/// Layout coordinates
	public final int left, top, right, bottom;

	/// Creates a layout info instance
	public LayoutEntry(int left, int top, int right, int bottom, boolean clipped, boolean enabled) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.clipped = clipped;
		this.enabled = enabled;
	}
}
