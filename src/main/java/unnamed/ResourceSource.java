/*
 * Opens bundled resources from the classpath: the fixed properties, styles and background files,
 * plus images and streams named by a path.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceSource {

	public ResourceSource() {

	}

	public InputStream openPropertiesStream() {
		return getClass().getResourceAsStream("/joker.properties");
	}

	public InputStream openStylesStream() {
		return getClass().getResourceAsStream("/styles.xml");
	}

	public byte[] loadBackground(final boolean thumbnail) {
		if (!thumbnail)
			return ResourceUtil.loadResource("/background.jpg");
		else
			return ResourceUtil.loadResource("/background_thumb.jpg");
	}

	public Image loadImage(final String absoluteURL)
			throws IllegalArgumentException, IOException {
		if (absoluteURL == null)
			throw new IllegalArgumentException("URL cannot be null");
		return Image.createImage(toAbsolutePath(absoluteURL));
	}

	public InputStream openStream(final String absoluteURL) {
		final String absolutePath = toAbsolutePath(absoluteURL);
		return getClass().getResourceAsStream(absolutePath);
	}

	/**
	 * Class.getResourceAsStream resolves paths without a leading slash relative to the class's
	 * package, so "img/a.png" becomes "/img/a.png".
	 */
	private static String toAbsolutePath(final String absoluteURL) {
		if (!absoluteURL.startsWith("/"))
			return "/" + absoluteURL;
		else
			return absoluteURL;
	}

}
