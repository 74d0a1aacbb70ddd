/*
 * One animation step that moves a widget's content offset toward a requested offset. The target is
 * clamped to the content's scrollable range and recorded on the widget, and midpoint computes each
 * new position.
 */
package unnamed;

public final class ScrollAnimation extends Animation {
   private int offsetX;
   private int offsetY;

   public ScrollAnimation(int offsetX, int offsetY) {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
   }

   /**
    * Returns false once the widget's current offset equals the requested one; otherwise it clamps,
    * sets the target and steps toward it.
    */
   public final boolean animate(Widget widget) {
      if(this.offsetX == widget.contentOffsetX && this.offsetY == widget.contentOffsetY) {
         return false;
      } else {
         int contentWidth = widget.getContentWidth();
         int contentHeight = widget.getContentHeight();
         int innerWidth = widget.getInnerWidth();
         int innerHeight = widget.getInnerHeight();
         int newX = this.offsetX;
         int newY = this.offsetY;
         // Clamps to the range from inner minus content up to 0. With inner height 100 and content
         // 300, a request of -250 becomes -200 and 20 becomes 0. The zero bound is applied last,
         // so content shorter than the view stays at 0.
         if(newY + contentHeight < innerHeight) {
            newY = innerHeight - contentHeight;
         }

         if(newY > 0) {
            newY = 0;
         }

         if(newX + contentWidth < innerWidth) {
            newX = innerWidth - contentWidth;
         }

         if(newX > 0) {
            newX = 0;
         }

         widget.targetOffsetX = newX;
         widget.targetOffsetY = newY;
         widget.contentOffsetX = midpoint(widget.contentOffsetX, newX);
         widget.contentOffsetY = midpoint(widget.contentOffsetY, newY);
         return true;
      }
   }
}
