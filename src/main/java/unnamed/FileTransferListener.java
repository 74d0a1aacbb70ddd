package unnamed;

/** Callback that receives the result of an operation */
public interface FileTransferListener {
	/**
	* Called to return the result of an operation
	* @param error Error code
	* @param result depends on the error code
	*/
	public void onTransferEvent(final int error, final Object result);
}
