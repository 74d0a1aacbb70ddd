package unnamed;

import java.util.Hashtable;

/**
 * Listener which is called when a resource has been loaded or loading failed.
 */
public interface LoadListener
{
  /**
   * Called when resource is loaded or when error during load has been occured.
   *
   * @param _data     Loaded resource data.
   * @param _headers  Response headers.
   * @param _uri      Full resource url.
   * @param _code     Result code.
   */
  public void onLoaded (byte[] _data, Hashtable _headers, String _uri, int _code);
}
