package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Gradient border painter.
 */
public final class BorderPainter
  extends Painter
{
  /** Orientation of border - top and bottom (1), left and right (0). */
  private int orientation;

  /** Start color of gradient. */
  private int startColor;

  /** Stop color of gradient. */
  private int endColor;

  /** Alpha shift. */
  private int alphaShift;

  /** Border size in pixels. */
  private int borderSize;

  /** Collection of gradients. */
  private final Vector edgeCache = new Vector(10, 10);

  /** Collection of top left gradients. */
  private final Vector topLeftCache = new Vector(10, 10);

  /** Collection of top right gradients. */
  private final Vector topRightCache = new Vector(10, 10);

  /** Collection of bottom left gradients. */
  private final Vector bottomLeftCache = new Vector(10, 10);

  /** Collection of bottom right gradients. */
  private final Vector bottomRightCache = new Vector(10, 10);

  /** Edge image. */
  private Image edgeImage = null;

  /** Top left image. */
  private Image topLeftImage = null;

  /** Top right image. */
  private Image topRightImage = null;

  /** Bottom left image. */
  private Image bottomLeftImage = null;

  /** Bottom right image. */
  private Image bottomRightImage = null;

  /**
   * Cahces image when orientation is set to top-bottom.
   *
   * @param width Width to cache.
   */
  private void cacheByWidth (int width)
  {
    edgeImage = null;

    // The five Vectors are parallel: index k in each holds images built for the same width. A hit
    // on the edge image therefore selects its four corners by the same index.
    for (int k = 0, s = edgeCache.size(); k < s; k++)
    {
      Image img = (Image) edgeCache.elementAt(k);

      if (img.getWidth() == width)
      {
        edgeImage = img;

        // lets also get matching images
        topLeftImage = (Image) topLeftCache.elementAt(k);
        topRightImage = (Image) topRightCache.elementAt(k);
        bottomLeftImage = (Image) bottomLeftCache.elementAt(k);
        bottomRightImage = (Image) bottomRightCache.elementAt(k);

        break;
      }
    }

    if (edgeImage != null)
    {
      // finded out, no need to create
      return;
    }

    // create horizontal gradient - 30 pixels tall and as wide as it width is
    final int height = 30;
    int[] rgbData = new int[width * height];

    for (int x = 0; x < width; x++)
    {
      // One color per column, repeated down all 30 rows. Paint tiles the strip to cover taller
      // areas.
      int c = ResourceUtil.interpolateColor(x, width, startColor, endColor, alphaShift);

      for (int y = 0; y < height; y++)
      {
        rgbData[y * width + x] = c;
      }
    }

    // now construct image and push it into cache
    edgeImage = Image.createRGBImage(rgbData, width, height, true);
    edgeCache.addElement(edgeImage);

    // top left element
    rgbData = new int[borderSize * borderSize];

    // A zero ARGB pixel is fully transparent because the image is created with alpha processing
    // on.
    for (int k = 0, s = rgbData.length; k < s; k++)
    {
      rgbData[k] = 0;
    }

    for (int y = 0; y < borderSize; y++)
    {
      for (int x = 0; x < borderSize; x++)
      {
        // Pixel at row x, column borderSize - 1 - y is set only where row + column >= borderSize,
        // so the triangle toward the outer corner stays transparent. Each column takes the color
        // of the same column in the edge image. With borderSize 4, row 3 keeps columns 1 to 3.
        int c = ResourceUtil.interpolateColor(borderSize - 1 - y, width, startColor, endColor, alphaShift);

        if (y < x)
        {
          rgbData[(borderSize - 1 - y) + x * borderSize] = c;
        }
      }
    }

    topLeftImage = Image.createRGBImage(rgbData, borderSize, borderSize, true);

    // top right element - almost the same as the previous one
    rgbData = new int[borderSize * borderSize];

    for (int k = 0, s = rgbData.length; k < s; k++)
    {
      rgbData[k] = 0;
    }

    for (int y = 0; y < borderSize; y++)
    {
      for (int x = 0; x < borderSize; x++)
      {
        // This image is drawn right-aligned, so its column y sits at column width - borderSize + y
        // of the edge image. With width 100 and borderSize 4, column 0 uses position 96.
        int c = ResourceUtil.interpolateColor(width - borderSize + y, width, startColor, endColor, alphaShift);

        if (y < x)
        {
          rgbData[y + x * borderSize] = c;
        }
      }
    }

    topRightImage = Image.createRGBImage(rgbData, borderSize, borderSize, true);

    // bottom left element
    rgbData = new int[borderSize * borderSize];

    for (int k = 0, s = rgbData.length; k < s; k++)
    {
      rgbData[k] = 0;
    }

    for (int y = 0; y < borderSize; y++)
    {
      for (int x = 0; x < borderSize; x++)
      {
        int c = ResourceUtil.interpolateColor(y, width, startColor, endColor, alphaShift);

        if (y > x)
        {
          rgbData[y + x * borderSize] = c;
        }
      }
    }

    bottomLeftImage = Image.createRGBImage(rgbData, borderSize, borderSize, true);

    // bottom right element
    rgbData = new int[borderSize * borderSize];

    for (int k = 0, s = rgbData.length; k < s; k++)
    {
      rgbData[k] = 0;
    }

    for (int y = 0; y < borderSize; y++)
    {
      for (int x = 0; x < borderSize; x++)
      {
        // Column borderSize - 1 - y of this right-aligned image sits at edge column width - y - 1,
        // so its colors match the bottom strip.
        int c = ResourceUtil.interpolateColor(width - y - 1, width, startColor, endColor, alphaShift);

        if (y > x)
        {
          rgbData[(borderSize - 1 - y) + x * borderSize] = c;
        }
      }
    }

    bottomRightImage = Image.createRGBImage(rgbData, borderSize, borderSize, true);

    // Corners are appended right after the edge image so that indices stay aligned. Entries are
    // never removed, so each distinct width keeps five images.
    topLeftCache.addElement(topLeftImage);
    topRightCache.addElement(topRightImage);
    bottomLeftCache.addElement(bottomLeftImage);
    bottomRightCache.addElement(bottomRightImage);
  }

  /**
   * Cahces image when orientation is set to left-right.
   *
   * @param height Height to cache.
   */
  private void cacheByHeight (int height)
  {
    edgeImage = null;

    for (int k = 0, s = edgeCache.size(); k < s; k++)
    {
      Image img = (Image) edgeCache.elementAt(k);

      if (img.getHeight() == height)
      {
        edgeImage = img;

        // lets also get matching images
        topLeftImage = (Image) topLeftCache.elementAt(k);
        topRightImage = (Image) topRightCache.elementAt(k);
        bottomLeftImage = (Image) bottomLeftCache.elementAt(k);
        bottomRightImage = (Image) bottomRightCache.elementAt(k);

        break;
      }
    }

    if (edgeImage != null)
    {
      // finded out, no need to create
      return;
    }

    // create vertical gradient - 30 pixels wide and as tall as it height is
    final int width = 30;
    int[] rgbData = new int[height * width];

    for (int y = 0; y < height; y++)
    {
      int c = ResourceUtil.interpolateColor(y, height, startColor, endColor, alphaShift);

      for (int x = 0; x < width; x++)
      {
        rgbData[y * width + x] = c;
      }
    }

    // now construct image and push it into cache
    edgeImage = Image.createRGBImage(rgbData, width, height, true);
    edgeCache.addElement(edgeImage);

    // top left element
    rgbData = new int[borderSize * borderSize];

    for (int k = 0, s = rgbData.length; k < s; k++)
    {
      rgbData[k] = 0;
    }

    for (int y = 0; y < borderSize; y++)
    {
      for (int x = 0; x < borderSize; x++)
      {
        // Here the gradient runs down the rows, so the color depends on the row index x. The
        // bottom corners below use height - borderSize + x because they are drawn bottom-aligned.
        int c = ResourceUtil.interpolateColor(x, height, startColor, endColor, alphaShift);

        if (y < x)
        {
          rgbData[(borderSize - 1 - y) + x * borderSize] = c;
        }
      }
    }

    topLeftImage = Image.createRGBImage(rgbData, borderSize, borderSize, true);

    // top right element - the same as top left element
    rgbData = new int[borderSize * borderSize];

    for (int k = 0, s = rgbData.length; k < s; k++)
    {
      rgbData[k] = 0;
    }

    for (int y = 0; y < borderSize; y++)
    {
      for (int x = 0; x < borderSize; x++)
      {
        int c = ResourceUtil.interpolateColor(x, height, startColor, endColor, alphaShift);

        if (y < x)
        {
          rgbData[y + x * borderSize] = c;
        }
      }
    }

    topRightImage = Image.createRGBImage(rgbData, borderSize, borderSize, true);

    // bottom left element
    rgbData = new int[borderSize * borderSize];

    for (int k = 0, s = rgbData.length; k < s; k++)
    {
      rgbData[k] = 0;
    }

    for (int y = 0; y < borderSize; y++)
    {
      for (int x = 0; x < borderSize; x++)
      {
        int c = ResourceUtil.interpolateColor(height - borderSize + x, height, startColor, endColor, alphaShift);

        if (y > x)
        {
          rgbData[y + x * borderSize] = c;
        }
      }
    }

    bottomLeftImage = Image.createRGBImage(rgbData, borderSize, borderSize, true);

    // bottom right element
    rgbData = new int[borderSize * borderSize];

    for (int k = 0, s = rgbData.length; k < s; k++)
    {
      rgbData[k] = 0;
    }

    for (int y = 0; y < borderSize; y++)
    {
      for (int x = 0; x < borderSize; x++)
      {
        int c = ResourceUtil.interpolateColor(height - borderSize + x, height, startColor, endColor, alphaShift);

        if (y > x)
        {
          rgbData[(borderSize - 1 - y) + x * borderSize] = c;
        }
      }
    }

    bottomRightImage = Image.createRGBImage(rgbData, borderSize, borderSize, true);

    topLeftCache.addElement(topLeftImage);
    topRightCache.addElement(topRightImage);
    bottomLeftCache.addElement(bottomLeftImage);
    bottomRightCache.addElement(bottomRightImage);
  }

  /**
   * Constructs the border painter.
   *
   * @param _orientation  Orientation of draw surface.
   * @param _startColor   Start color of gradient.
   * @param _endColor     End color of gradient.
   * @param _borderSize   Size of border.
   * @param _alpha        Gradient alpha value.
   */
  public BorderPainter (int _orientation, int _startColor, int _endColor, int _borderSize, int _alpha)
  {
    orientation = _orientation;
    startColor = _startColor;
    endColor = _endColor;
    borderSize = _borderSize;
    // Maps a 0..100 percentage into the top (alpha) byte, inverted: 100 gives 0, 50 gives (255 -
    // 127) << 24 = 0x80000000, and 0 gives 0xFF000000.
    alphaShift = ((255 - _alpha * 255 / 100) << 24);
  }

  /**
   * Paints an component rectangle.
   *
   * @param x       Absolute X coordinate. 
   * @param y       Absolute Y coordinate.
   * @param width   Width of the rectangle to draw.
   * @param height  Height of rectangle to draw.
   * @param g       Abstract graphics to draw on.
   */
  public final void paint (int x, int y, int width, int height, Graphics g)
  {
    // Zero or negative sizes draw nothing and leave both the cache and the clip untouched.
    if (borderSize <= 0 || width <= 0 || height <= 0)
    {
      // nothing to paint
      return;
    }

    // remember clip
    int cx = g.getClipX();
    int cy = g.getClipY();
    int cw = g.getClipWidth();
    int ch = g.getClipHeight();

    int x1;
    int y1;
    int x2;
    int y2;

    // Orientation is set only in the constructor, so the caches hold images of one orientation and
    // are keyed by a single dimension.
    if (orientation == 1)
    {
      // top and bottom orientation, we have to get image gradient for current width
      if (edgeImage == null || width != edgeImage.getWidth())
      {
        // create cache of that dimension
        cacheByWidth(width);
      }

      // now we are in cache and should simply draw on graphics
      int h = edgeImage.getHeight();

      // draw left and right as rectangle gradient
      if (height > 2 * borderSize)
      {
        // clipRect intersects with the current clip, so the caller's clip is restored before every
        // region. Without this, each region would shrink the next one.
        g.setClip(cx, cy, cw, ch);
        g.clipRect(x, y + borderSize, width, height - 2 * borderSize);

        // The edge image is only h (30) pixels tall, so it is tiled. An inner height of 70 takes
        // tiles at offsets borderSize, +30 and +60, and the clip cuts the last one.
        for (int q = borderSize; q < height - borderSize; q += h)
        {
          g.drawImage(edgeImage, x, y + q, Graphics.TOP | Graphics.LEFT);
        }
      }

      // Splits the rectangle into halves, with the first half taking the odd pixel: width 7 gives
      // x1 = 4 and x2 = 3. Corners and strips are clipped to their half, so opposite pieces never
      // overlap when the rectangle is smaller than two borders.
      x1 = (width + 1) / 2;
      y1 = (height + 1) / 2;
      x2 = width - x1;
      y2 = height - y1;

      // draw top and bottom gradients
      if (width > 2 * borderSize)
      {
        g.setClip(cx, cy, cw, ch);
        g.clipRect(x + borderSize, y, width - 2 * borderSize, y1);

        for (int q = 0; q < borderSize; q += h)
        {
          // Tiles stack upward from y + borderSize, with the bottom of the first tile sitting on
          // the inner edge of the top strip.
          g.drawImage(edgeImage, x, y + borderSize - h - q, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(cx, cy, cw, ch);
        g.clipRect(x + borderSize, y + height - y2, width - 2 * borderSize, y2);

        for (int q = 0; q < borderSize; q += h)
        {
          g.drawImage(edgeImage, x, y + height - borderSize + q, Graphics.TOP | Graphics.LEFT);
        }
      }
    }
    else if (orientation == 0)
    {
      // left and right orientation, we have to get image gradient for current height
      if (edgeImage == null || height != edgeImage.getHeight())
      {
        // create cache of that dimension
        cacheByHeight(height);
      }

      // now we are in cache and should simply draw on graphics
      int w = edgeImage.getWidth();

      // draw top and down as rectangle gradient
      if (width > 2 * borderSize)
      {
        g.setClip(cx, cy, cw, ch);
        g.clipRect(x + borderSize, y, width - 2 * borderSize, height);

        for (int q = borderSize; q < width - borderSize; q += w)
        {
          g.drawImage(edgeImage, x + q, y, Graphics.TOP | Graphics.LEFT);
        }
      }

      x1 = (width + 1) / 2;
      y1 = (height + 1) / 2;
      x2 = width - x1;
      y2 = height - y1;

      // draw left and right gradients
      if (height > 2 * borderSize)
      {
        g.setClip(cx, cy, cw, ch);
        g.clipRect(x, y + borderSize, x1, height - 2 * borderSize);

        for (int q = 0; q < borderSize; q += w)
        {
          // Tiles stack leftward from x + borderSize, so the strip's inner edge lines up with the
          // interior fill drawn from that column.
          g.drawImage(edgeImage, x + borderSize - w - q, y, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(cx, cy, cw, ch);
        g.clipRect(x + width - x2, y + borderSize, x2, height - 2 * borderSize);

        for (int q = 0; q < borderSize; q += w)
        {
          g.drawImage(edgeImage, x + width - borderSize + q, y, Graphics.TOP | Graphics.LEFT);
        }
      }
    }
    else
    {
      // unknown orientation, cannot draw
      return;
    }

    // now draw 4 corners - we have them prepared in left_top, right_top, left_bottom, right_bottom

    // top left corner
    g.setClip(cx, cy, cw, ch);
    g.clipRect(x, y, x1, y1);
    g.drawImage(topLeftImage, x, y, Graphics.TOP | Graphics.LEFT);

    // top right corner
    g.setClip(cx, cy, cw, ch);
    g.clipRect(x + width - x2, y, x2, y1);
    // Anchored at the right edge, so the image's last column lands on x + width - 1. This matches
    // the color offset used when the image was built.
    g.drawImage(topRightImage, x + width, y, Graphics.TOP | Graphics.RIGHT);

    // bottom left corner
    g.setClip(cx, cy, cw, ch);
    g.clipRect(x, y + height - y2, x1, y2);
    g.drawImage(bottomLeftImage, x, y + height, Graphics.BOTTOM | Graphics.LEFT);

    // bottom right corner
    g.setClip(cx, cy, cw, ch);
    g.clipRect(x + width - x2, y + height - y2, x2, y2);
    g.drawImage(bottomRightImage, x + width, y + height, Graphics.BOTTOM | Graphics.RIGHT);
    // Leaves the caller's clip as it was on entry.
    g.setClip(cx, cy, cw, ch);
  }
}
