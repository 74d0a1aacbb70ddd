package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * Resource loading and time formatting helpers.
 */
public final class ResourceUtil2
{
  /**
   * Loads a resource from a relative location to a byte array.
   *
   * @param uri URI to resource.
   *
   * @return Resource as the byte array or NULL when resource does not exist.
   */
  public static byte[] loadResource (String uri)
  {
    ByteArrayOutputStream baos = null;
    InputStream is = null;

    try
    {
      // create resource input stream
      if ((is = ResourceUtil2.class.getResourceAsStream(uri)) == null)
      {
          return null;
      }

      baos = new ByteArrayOutputStream(1024);

      // read to byte array
      byte[] small = new byte[1024];
      int read;

      while ((read = is.read(small)) != -1)
      {
        baos.write(small, 0, read);
      }

      // we are done
      baos.flush();

      byte[] result = baos.toByteArray();

      baos.close();
      baos = null;

      return result;
    }
    catch (Throwable e)
    {
    }
    finally
    {
      try
      {
        if (is != null)
        {
          is.close();
        }

        if (baos != null)
        {
          baos.close();
        }
      }
      catch (IOException e)
      {
      }
    }

    return null;
  }

  /**
   * Formats time in hours:minutes:seconds.
   */
  public static String formatTime (long time)
  {
    final Calendar calendar = Calendar.getInstance();

    calendar.setTime(new Date(time));

    StringBuffer sb = new StringBuffer();
    int val;

    if ((val = calendar.get(Calendar.HOUR_OF_DAY)) < 10)
    {
      sb.append("0");
    }

    sb.append(val).append(':');

    if ((val = calendar.get(Calendar.MINUTE)) < 10)
    {
      sb.append("0");
    }

    sb.append(val).append(':');

    if ((val = calendar.get(Calendar.SECOND)) < 10)
    {
      sb.append("0");
    }

    sb.append(val);

    return sb.toString();
  }
}
