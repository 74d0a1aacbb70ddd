/*
 * Reads an image URL's jpeg flag and its width and height query values, and derives a pixel area
 * from them.
 */
package unnamed;

public final class ImageEncoding {

	public int width = 0;
	public int height = 0;
	public boolean jpeg = false;
	public int area;
	public String url;

	public ImageEncoding(String url) {
		this.url = url;

		if ((url.indexOf("jpeg") != -1) || (url.indexOf("jpg") != -1)) {
			this.jpeg = true;
		} else {
			this.jpeg = false;
		}

		int start;
		int end;
		// The value runs from just after the key to the next & or the end of the URL; non-numeric
		// text makes parseInt throw.
		if ((start = url.indexOf("height=")) != -1) {
			start += "height=".length();
			if ((end = url.indexOf("&", start)) == -1)
				end = url.length();

			this.height = Integer.parseInt(url.substring(start, end));
		}

		if ((start = url.indexOf("width=")) != -1) {
			start += "width=".length();
			if ((end = url.indexOf("&", start)) == -1)
				end = url.length();

			this.width = Integer.parseInt(url.substring(start, end));
		}

		this.area = this.width * this.height;
		// A missing or zero dimension gives area 0, which is stored as Integer.MAX_VALUE;
		// width=120&height=80 gives 9600.
		if (this.area <= 0) this.area = Integer.MAX_VALUE;
	}

	public final String toString() {
		return "Encoding: w=" + this.width + " h=" + this.height;
	}

}
