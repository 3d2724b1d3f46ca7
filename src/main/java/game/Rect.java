/*
 * Axis-aligned rectangle whose width or height may be negative. The getters normalise it so that
 * left and top are the smaller edges and sizes are absolute, and intersects compares those
 * normalised edges.
 */
package game;

public final class Rect {
   public int left;
   public int top;
   public int width;
   public int height;

   public Rect(int left, int top, int width, int height) {
      this.setBounds(left, top, width, height);
   }

   public final void setBounds(int left, int top, int width, int height) {
      this.left = left;
      this.top = top;
      this.width = width;
      this.height = height;
   }

   public final int getTop() {
      // Example: top 10 with height -4 gives top 6 and bottom 10.
      return this.height < 0 ? this.top + this.height : this.top;
   }

   public final int getBottom() {
      return this.height < 0 ? this.top : this.top + this.height;
   }

   public final int getLeft() {
      return this.width < 0 ? this.left + this.width : this.left;
   }

   public final int getRight() {
      return this.width < 0 ? this.left : this.left + this.width;
   }

   public final int getWidth() {
      return Math.abs(this.width);
   }

   public final int getHeight() {
      return Math.abs(this.height);
   }

   public final boolean intersects(Rect other) {
      // Edges count as inclusive, so rectangles that only touch still intersect.
      return other.getRight() >= this.getLeft() && other.getLeft() <= this.getRight() && other.getBottom() >= this.getTop() && other.getTop() <= this.getBottom();
   }
}
