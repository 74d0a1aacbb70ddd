package unnamed;

/**
 * Application attachment entity.
 */
public final class AttachmentData {
	/**
	 * Public fields start at zero or null, and nothing here checks them.
	 */
	public int offset, length;
	public byte[] data;
	public String fileName;
}
