package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopItem {
   public String title;
   public String category;
   public String description;
   public Image image;
   public String price;
   public int sortOrder = -1;
   public String thumbnailUrl;
   public String imageUrl;
   public String author;
   public int downloadProgress = 0;
   public int backgroundColor = 16777215;
   public int textColor = 16777215;
   public byte[] imageData = null;
   private static Image placeholderImage;

   public ShopItem(String title, String price, String author, String category, int sortOrder, String description, String thumbnailUrl, String imageUrl) {
      this.imageUrl = imageUrl;
      this.author = author;
      this.category = category;
      this.title = title;
      this.price = price;
      this.sortOrder = sortOrder;
      this.description = description;
      this.thumbnailUrl = thumbnailUrl;
      this.image = placeholderImage;
   }

   public final void setImage(Image newImage) {
      this.image = newImage != null?newImage:placeholderImage;
   }

   public final boolean hasImage() {
      return this.image != placeholderImage;
   }

   static {
      try {
         placeholderImage = Image.createImage("/placeholder.png");
      } catch (Throwable e) {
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
