package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public final class ThemeResourceSource extends ResourceSource 
{
	private static final String BACKGROUND = "background.jpg";
	private static final String BACKGROUND_THUMB = "background_thumb.jpg";
	private static final String STYLES = "styles.xml";

	private static final String INFO_STRING = "joker.properties";
	
	public static boolean loaded = false;
	private static final String RS_ID = "ic$i09";
	private static final String COMPLETE_ID = "&kcw1q";
	private static final String NAME_ID = "oxew98";

	public TarArchive archive;

	public ThemeResourceSource() throws RuntimeException
	{
		try {
			byte[] nameBytes = HashStore.read(NAME_ID);
			try {
				new String(nameBytes, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				new String(nameBytes);
			}
			this.archive = new TarArchive(HashStore.read(RS_ID));
			HashStore.read(COMPLETE_ID);
			"1".getBytes();
			return;
		} catch (IOException e) {
			throw new RuntimeException();
		}
	}

	public static String loadSavedString() {
		try {
			byte[] b = HashStore.read(NAME_ID);
			try {
				return new String(b, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return new String(b);
			}
		} catch (Throwable t) {
			return null;
		}
	}

	public static TarArchive save(FileData fileData) throws RuntimeException, OutOfMemoryError, IOException {
		TarArchive newArchive = new TarArchive(fileData.data);
		try 
		{
			HashStore.write(RS_ID, fileData.data);
			HashStore.write(COMPLETE_ID, (fileData.complete ? "1" : "0").getBytes());
			HashStore.write(NAME_ID, fileData.name.getBytes("UTF-8"));
		} catch (RecordStoreException e) {
			throw new IOException(e.getMessage());
		}
		return newArchive;
	}
	
	public final InputStream openPropertiesStream() {
		return openStream(INFO_STRING);
	}
	
	public final InputStream openStream(String paramString)
	{
		try
		{
			return new ByteArrayInputStream(this.archive.data, this.archive.getOffset(paramString), this.archive.getSize(paramString));
		} catch (Exception localException) { }
		return super.openStream(paramString);
	}

	public final InputStream openStylesStream()
	{
		try {
			return new ByteArrayInputStream(this.archive.data, this.archive.getOffset(STYLES), this.archive.getSize(STYLES));
		} catch (Exception localException) {
			this.archive = null;
		}
		return super.openStylesStream();
	}

	public final byte[] loadBackground(boolean thumb)
	{
		try
		{
			return readEntry(this.archive, thumb ? BACKGROUND_THUMB : BACKGROUND);
		} catch (IOException localIOException) { }
		return super.loadBackground(thumb);
	}

	public final Image loadImage(String paramString)
			throws IllegalArgumentException, IOException
	{
		try
		{
			return Image.createImage(this.archive.data, this.archive.getOffset(paramString), this.archive.getSize(paramString));
		}
		catch (Exception localException) {
		}
		return super.loadImage(paramString);
	}

	private static byte[] readEntry(TarArchive paramArchive, String paramString) throws IOException
	{
		try {
			int i = paramArchive.getOffset(paramString);
			int j = paramArchive.getSize(paramString);
			if (j <= 0) return null;
			byte[] arrayOfByte = new byte[j];
			System.arraycopy(paramArchive.data, i, arrayOfByte, 0, j);
			return arrayOfByte;
		} catch (Throwable e) {
		}
		throw new IOException();
	}
}
