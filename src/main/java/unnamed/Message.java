/*
 * Holds one chat message: its sender, text, delivery state and creation time, plus an optional
 * media payload, with helpers that label the media type and decode image bytes.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final public class Message {
    public String source;
    public String text;
    public int state;
    public long timestamp;
    public int mediaType;
    public byte[] data;
    public String contentType;
    public String fileId;
    public int dataLength;
    public String fileName;
    public Image image;
    public String sourceKey;

    /**
     * The timestamp is taken at construction, and sourceKey is the sender passed through
     * Buddy.stripResource.
     */
    public Message(String source) {
        this.state = 0;
        this.mediaType = 0;
        this.data = null;
        this.fileId = null;
        this.dataLength = 0;
        this.fileName = null;
        this.image = null;
        this.source = new String(source);
        this.sourceKey = Buddy.stripResource(source);
        this.text = "";
        this.timestamp = System.currentTimeMillis();
    }

    public final void setText(String text) {
        this.text = new String(text);
    }

    /**
     * Chooses the label by MIME prefix, so "image/png" gives "Photo". A null or unmatched type
     * gives "unknown".
     */
    public final String getTypeLabel() {
        if (this.contentType == null) {
            return "unknown";
        } else {
            return this.contentType.startsWith("image/") ? "Photo" : (this.contentType.startsWith("audio/") ? "Audio message" : (this.contentType.startsWith("binary/postcard") ? "Postcard" : "unknown"));
        }
    }

    /**
     * Decodes only when mediaType is 1 and bytes exist. Undecodable data yields null rather than
     * an exception, and each call decodes anew.
     */
    public final Image getImage() {
        if (this.data != null && this.data.length != 0 && this.mediaType == 1) {
            try {
                return Image.createImage(this.data, 0, this.data.length);
            } catch (Throwable t) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Data is compared by reference, so two messages holding equal copies of the bytes are not
     * equal.
     */
    final public boolean equals(Object o) {
        if (o != null && o instanceof Message) {
            Message msg = (Message)o;
            return super.equals(o) || this.text.equals(msg.text) && this.timestamp == msg.timestamp && this.source.equals(msg.source) && this.state == msg.state && this.data == msg.data;
        } else {
            return false;
        }
    }

    final public String toString() {
        return new StringBuffer().append("MSG: txt=").append(this.text).toString();
    }
}
