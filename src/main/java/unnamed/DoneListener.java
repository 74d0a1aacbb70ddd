package unnamed;

/**
 * Listener to notify when some operation has been done.
 */
public interface DoneListener
{
  /**
   * Called when operation has been done.
   */
  public void onDone ();
}
