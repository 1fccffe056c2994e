/*
 * Holds one box with a shape code and a layer, serving both as a drawn outline and as a collision
 * volume. collidesWith chooses a rectangle, circle–rectangle or circle–circle test from the two
 * shape codes and leaves the arithmetic to the static helpers. The per-index accessors and
 * fillRects ignore the index and report this single box.
 */
import javax.microedition.lcdui.Graphics;

public class Bounds extends Drawable {
   public int x;
   public int y;
   public int width;
   public int height;
   /**
    * 3 is tested as a rectangle and any other value as a circle; paint draws an ellipse only for
    * 4.
    */
   public int shape = 3;
   public int layer;
   public static final Bounds DEFAULT = new Bounds();

   public void copyTo(Bounds target) {
      target.x = this.x;
      target.y = this.y;
      target.width = this.width;
      target.height = this.height;
      target.layer = this.layer;
      target.shape = this.shape;
   }

   public void translate(int dx, int dy) {
      this.x += dx;
      this.y += dy;
   }

   public boolean collidesWith(Bounds other) {
      boolean hit = false;
      int radius;
      // shape 3 is a rectangle, anything else is treated as a circle
      if(this.shape == 3) {
         if(other.shape == 3) {
            // Overlap is strict, so boxes that only share an edge, such as x 0 width 10 against x
            // 10, do not hit; a box with no area never hits.
            if(other.width + other.x > this.x && other.height + other.y > this.y && this.x + this.width > other.x && this.y + this.height > other.y && other.width > 0 && other.height > 0 && this.width > 0 && this.height > 0) {
               hit = true;
            }
         } else {
            // A circle's radius is half its width, with height ignored, and its center is x + r, y
            // + r.
            radius = other.width >> 1;
            hit = circleIntersectsRect(other.x + radius, other.y + radius, radius, this);
         }
      } else if(other.shape == 3) {
         radius = this.width >> 1;
         hit = circleIntersectsRect(this.x + radius, this.y + radius, radius, other);
      } else {
         radius = this.width >> 1;
         int centerX = this.x + radius;
         int centerY = this.y + radius;
         int otherRadius = other.width >> 1;
         hit = circlesIntersect(centerX, centerY, radius, other.x + otherRadius, other.y + otherRadius, otherRadius);
      }

      return hit;
   }

   public String toString() {
      return (new StringBuffer()).append("x,y:").append(this.x).append(",").append(this.y).append(", WxH:").append(this.width).append(",").append(this.height).toString();
   }

   /**
    * Offsets the box only for this one paint and then restores x and y.
    */
   public void draw(Graphics g, int dx, int dy, int anchor) {
      this.x += dx;
      this.y += dy;
      this.paint(g);
      this.x -= dx;
      this.y -= dy;
   }

   public void paint(Graphics g) {
      if(this.width > 0 && this.height > 0) {
         int style = 0;
         if(this.shape == 4) {
            // MIDP outlines span width + 1 by height + 1 pixels, so subtracting 1 keeps the
            // outline inside the box.
            g.drawArc(this.x, this.y, this.width - 1, this.height - 1, 0, 360);
         } else {
            g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
         }

      }
   }

   public int getOffsetX(int index) {
      return this.x;
   }

   public int getOffsetY(int index) {
      return this.y;
   }

   public int getWidth(int index) {
      return this.width;
   }

   public int getHeight(int index) {
      return this.height;
   }

   public static boolean circlesIntersect(int x1, int y1, int r1, int x2, int y2, int r2) {
      boolean hit = false;
      int dx = x1 - x2;
      int dy = y1 - y2;
      int distanceSquared = dx * dx + dy * dy;
      int radiusSum = r1 + r2;
      // Comparing squared distances avoids a square root; circles that just touch count as a hit.
      if(distanceSquared <= radiusSum * radiusSum) {
         hit = true;
      }

      return hit;
   }

   /**
    * Measures from the rectangle's center: too far on either axis misses, within the half-size on
    * one axis hits, and otherwise the nearest corner decides. Example: center 15,15 with radius 5
    * against 0,0,10,10 gives 10,10, then 5,5 past the corner, and 50 > 25, so no hit.
    */
   public static boolean circleIntersectsRect(int cx, int cy, int radius, Bounds rect) {
      boolean hit = false;
      int halfWidth = rect.width >> 1;
      int halfHeight = rect.height >> 1;
      int distX = Math.abs(cx - rect.x - halfWidth);
      int distY = Math.abs(cy - rect.y - halfHeight);
      if(distX > halfWidth + radius) {
         ;
      } else if(distY > halfHeight + radius) {
         ;
      } else if(distX <= halfWidth) {
         hit = true;
      } else if(distY <= halfHeight) {
         hit = true;
      } else {
         // circle is near a corner
         distX -= halfWidth;
         distY -= halfHeight;
         if(distX * distX + distY * distY <= radius * radius) {
            hit = true;
         }
      }

      return hit;
   }

   public int hasArea() {
      return this.width > 0 && this.height > 0?1:0;
   }

   public int fillRects(int index, Bounds[] out, int layer) {
      // A negative layer matches any layer; out[0] must already hold a Bounds, which is filled in
      // place.
      int count = this.width > 0 && this.height > 0 && (layer < 0 || layer == this.layer)?1:0;
      if(count == 1 && out.length > 0) {
         this.copyTo(out[0]);
      }

      return count;
   }

}
