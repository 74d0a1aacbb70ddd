package unnamed;

public final class Rect {
   public final int x;
   public final int y;
   public final int width;
   public final int height;

   /**
    * Every field gets the same value; intersect returns this instance when the two rectangles do
    * not overlap.
    */
   public Rect() {
      this.x = 1073741823;
      this.y = 1073741823;
      this.width = 1073741823;
      this.height = 1073741823;
   }

   public Rect(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public Rect(int width, int height) {
      this(0, 0, width, height);
   }

   /**
    * Used only by offset, which keeps the size and returns a new instance instead of changing this
    * one.
    */
   private Rect(Rect base, int dx, int dy) {
      this(base.x + dx, base.y + dy, base.width, base.height);
   }

   public final Rect offset(int dx, int dy) {
      return new Rect(this, dx, dy);
   }

   public final Rect intersect(Rect other) {
      int left = Math.max(this.x, other.x);
      int right;
      // Only a negative span counts as no overlap, so touching edges give a zero-size rect. For
      // example, x=0,w=10 with x=10,w=5 gives left=10, right=10, width 0.
      if((right = Math.min(this.x + this.width, other.x + other.width)) - left < 0) {
         return new Rect();
      }
      int top = Math.max(this.y, other.y);
      int bottom;
      if((bottom = Math.min(this.y + this.height, other.y + other.height)) - top < 0) {
         return new Rect();
      }
      return new Rect(left, top, right - left, bottom - top);
   }

   /**
    * The edges are inclusive, so any rect contains an equal rect.
    */
   public final boolean contains(Rect other) {
      return other.x >= this.x && other.y >= this.y && other.x + other.width <= this.x + this.width && other.y + other.height <= this.y + this.height;
   }
}
