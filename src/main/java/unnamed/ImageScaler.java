/*
 * Builds a resized copy of an MIDP Image by reading blocks of source pixels with getRGB and
 * averaging each colour channel, with or without alpha, into one packed int per target pixel.
 * scale works out the target size and block size, then visits every target pixel and calls
 * averageRgb or averageArgb. Each of those maps the pixel to a source origin, clips the block at
 * the right and bottom edges, and reads it through the shared RgbCache. The cache and the sum
 * arrays are instance state that is reused from pixel to pixel and from call to call.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Scales images by averaging blocks of source pixels.
 */
public final class ImageScaler {

    public Image source;
    public int sourceWidth;
    public int sourceHeight;
    /**
     * Null until the first pixel is averaged. It is replaced whenever the clipped block size
     * changes and is refilled in place otherwise.
     */
    public RgbCache cache;
    /**
     * Per-channel totals for averageRgb, indexed blue, green, red, and zeroed at the start of each
     * block.
     */
    public int[] channelSums = new int[3];
    /**
     * The same totals for averageArgb, with alpha at index 3.
     */
    public int[] argbSums = new int[4];

    /**
     * Reads the source dimensions once, so a null source fails here with a NullPointerException.
     */
    public ImageScaler(Image source) {
        this.source = source;
        this.sourceWidth = this.source.getWidth();
        this.sourceHeight = this.source.getHeight();
    }

    /**
     * This method scales Image.
     *
     * If one dimension is -1, the other is calculated to maintain ratio. If
     * both are -1, an IllegalArgumentException is thrown.
     *
     * If sampling is -1, each target pixel averages a block of source pixels.
     * Otherwise a single source pixel is taken for each target pixel.
     *
     * @param width The new width or -1 if height is used for ratio
     * @param height The new height or -1 if width is used for ratio
     * @param sampling -1 or 1
     * @param hasAlpha Whether the alpha channel is averaged and kept in the
     * result.
     *
     * @return The scaled image.
     */
    public final Image scale(int width, int height, int sampling, boolean hasAlpha) throws IllegalArgumentException, OutOfMemoryError {
        if (width == -1 && height == -1) {
            throw new IllegalArgumentException("Both height & width cannot be -1.");
        } else if (width == -1) {
            // Keeps the aspect ratio using truncating integer division; for a 200x100 source and
            // height 50, width becomes 50*200/100 = 100.
            width = height * sourceWidth / sourceHeight;
        } else if (height == -1) {
            height = width * sourceHeight / sourceWidth;
        }

        // Estimates the result buffer at four bytes per int pixel and refuses to start when the
        // free heap is smaller than that.
        if (Runtime.getRuntime().freeMemory() < width * height * 4) {
            throw new OutOfMemoryError();
        }

        final int[] rawInput = new int[width * height];
        int blockWidth = 1;
        int blockHeight = 1;

        if (sampling == -1) {
            // The block spans the source extent per target pixel plus one; for 100 source columns
            // into 30, that is 100/30 + 1 = 4 columns. With any other sampling value the 1x1 block
            // reads only the source pixel at the mapped origin.
            blockWidth = (sourceWidth / width) + 1;
            blockHeight = (sourceHeight / height) + 1;

        }

        if (!hasAlpha) {
            for (int x = 0; x < width; ++x) {
                for (int y = 0; y < height; ++y) {
                    // Pixels are stored row-major with stride width, which is the layout
                    // createRGBImage reads.
                    rawInput[x + (y * width)] = averageRgb(x, y, source, width, height, blockWidth, blockHeight);
                }
            }
        } else {
            for (int x = 0; x < width; ++x) {
                for (int y = 0; y < height; ++y) {
                    rawInput[x + (y * width)] = averageArgb(x, y, source, width, height, blockWidth, blockHeight);
                }
            }
        }

        // When hasAlpha is false, the alpha byte is ignored and the image is opaque, so the zero
        // top byte from averageRgb does no harm.
        return javax.microedition.lcdui.Image.createRGBImage(rawInput, width, height, hasAlpha);
    }

    /**
     * Returns 0x00RRGGBB averaged over the block whose top-left corner is the source pixel that
     * proportionally matches (x, y).
     */
    private int averageRgb(int x, int y, Image src, int outWidth, int outHeight, int sampleWidth, int sampleHeight) {
        try {
            // Maps target to source by proportion; target column 29 of 30 over 100 source columns
            // starts at 100*29/30 = 96.
            int startX = (sourceWidth * x) / outWidth;
            int startY = (y * sourceHeight) / outHeight;

            // Clips the block so it ends at the source edge; a block starting at column 98 with
            // width 4 in a 100-wide source shrinks to 2.
            if (startX + sampleWidth >= sourceWidth) {
                sampleWidth = sourceWidth - startX;
            }

            if (startY + sampleHeight >= sourceHeight) {
                sampleHeight = sourceHeight - startY;
            }

            // Blocks of one size refill the existing array, while a block with a clipped size gets
            // a fresh cache, and the next full-size block builds another.
            if (cache != null) {
                if (sampleWidth != cache.width || sampleHeight != cache.height) {
                    cache = null;
                }
            }

            if (cache == null) {
                cache = new RgbCache(src, startX, startY, sampleWidth, sampleHeight);
            } else {
                cache.fill(src, startX, startY, sampleWidth, sampleHeight);
            }

            channelSums[0] = channelSums[1] = channelSums[2] = 0;

            for (int sx = 0; sx < sampleWidth; sx++) {
                for (int sy = 0; sy < sampleHeight; sy++) {
                    // Uses sampleWidth as the row stride, matching the scanlength that fill passed
                    // to getRGB.
                    int c = cache.pixels[sx + sy * sampleWidth];
                    channelSums[0] += (0x000000FF & c);                           // blue
                    channelSums[1] += (0x0000FF00 & c) >> 8;                      // green
                    channelSums[2] += (0x00FF0000 & c) >> 16;                     // red
                }
            }

            // Integer division truncates each average, and count equals sampleWidth *
            // sampleHeight, so every channel stays within 0..255.
            return (channelSums[0] / cache.count) | ((channelSums[1] / cache.count) << 8) | ((channelSums[2] / cache.count) << 16);
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Same steps as averageRgb, but it also averages alpha into the top byte, giving 0xAARRGGBB.
     */
    private int averageArgb(int x, int y, Image src, int outWidth, int outHeight, int sampleWidth, int sampleHeight) {
        try {
            int startX = (sourceWidth * x) / outWidth;
            int startY = (y * sourceHeight) / outHeight;

            if (startX + sampleWidth >= sourceWidth) {
                sampleWidth = sourceWidth - startX;
            }

            if (startY + sampleHeight >= sourceHeight) {
                sampleHeight = sourceHeight - startY;
            }

            if (cache != null) {
                if (sampleWidth != cache.width || sampleHeight != cache.height) {
                    cache = null;
                }
            }

            if (cache == null) {
                cache = new RgbCache(src, startX, startY, sampleWidth, sampleHeight);
            } else {
                cache.fill(src, startX, startY, sampleWidth, sampleHeight);
            }

            argbSums[0] = argbSums[1] = argbSums[2] = argbSums[3] = 0;

            for (int sx = 0; sx < sampleWidth; sx++) {
                for (int sy = 0; sy < sampleHeight; sy++) {
                    int c = cache.pixels[sx + sy * sampleWidth];
                    argbSums[0] += (0x000000FF & c);                           // Blue
                    argbSums[1] += (0x0000FF00 & c) >> 8;                      // Green
                    argbSums[2] += (0x00FF0000 & c) >> 16;                     // Red
                    // The unsigned shift keeps alpha in 0..255 rather than letting the sign bit
                    // make it negative.
                    argbSums[3] += (0xFF000000 & c) >>> 24;                    // Alpha
                }
            }

            return (argbSums[0] / cache.count) | ((argbSums[1] / cache.count) << 8) | ((argbSums[2] / cache.count) << 16) | ((argbSums[3] / cache.count) << 24);
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Holds a block of source pixels; reused while the block size stays the same.
     */
    private final class RgbCache {

        public int[] pixels;
        public int width;
        public int height;
        public int count;

        /**
         * Sets width and height before calling fill so that its size check passes on first use.
         */
        RgbCache(Image src, int x, int y, int width, int height) {
            this.width = width;
            this.height = height;
            this.count = width * height;
            try {
                this.pixels = new int[width * height];
            } catch (Exception e) {
                throw new RuntimeException("Out of memory");
            }
            fill(src, x, y, width, height);
        }

        /**
         * Rejects a block whose size differs from the allocated one, because pixels and count were
         * sized for the original dimensions.
         */
        public final void fill(Image src, int x, int y, int width, int height) {
            if (width != this.width || height != this.height) {
                throw new RuntimeException("To reuse ImageRGB width and height MUST BE the same.");
            }

            // Copies the block row by row into pixels from offset 0, with scanlength equal to the
            // block width.
            src.getRGB(pixels, 0, width, x, y, width, height);
        }
    }
}
