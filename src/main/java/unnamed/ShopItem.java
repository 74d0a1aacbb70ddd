/*
 * A shop catalog entry holding text, price, rating, colours and an image that starts as a shared
 * placeholder; setImage(null) restores the placeholder, and hasImage tells real images from it by
 * identity.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopItem {
   public String title;
   public String fileId;
   public String thumbnailUrl;
   public Image image;
   public String price;
   public int rating = -1;
   public String type;
   public String typeName;
   public String description;
   public int backgroundColor = 0;
   /**
    * 16777215 is 0xFFFFFF, so text and title default to white on the default black background.
    */
   public int textColor = 16777215;
   public int titleColor = 16777215;
   public byte[] thumbnailData = null;
   private static Image placeholderImage;

   public ShopItem(String title, String price, String description, String fileId, int rating, String thumbnailUrl, String type, String typeName) {
      this.typeName = typeName;
      this.description = description;
      this.fileId = fileId;
      this.title = title;
      this.price = price;
      this.rating = rating;
      this.thumbnailUrl = thumbnailUrl;
      this.type = type;
      this.image = placeholderImage;
   }

   public final void setImage(Image newImage) {
      this.image = newImage != null?newImage:placeholderImage;
   }

   public final boolean hasImage() {
      // Reference comparison, so only the shared placeholder instance counts as having no image.
      return this.image != placeholderImage;
   }

   static {
      try {
         placeholderImage = Image.createImage("/placeholder.png");
      } catch (Throwable e) {
         // If the bundled image cannot be loaded, a 70x70 image is drawn instead. It holds a white
         // 30x30 box with a grey border and "No image" in the small plain proportional font,
         // centred horizontally with its baseline at y 15.
         placeholderImage = Image.createImage(70, 70);
         Graphics graphics;
         (graphics = placeholderImage.getGraphics()).setColor(16777215);
         graphics.fillRect(0, 0, 30, 30);
         graphics.setColor(5526355);
         graphics.drawRect(0, 0, 30, 30);
         graphics.setColor(0);
         graphics.setFont(Font.getFont(64, 0, 8));
         graphics.drawString("No image", 15, 15, 65);
      }
   }
}
