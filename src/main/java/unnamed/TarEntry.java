package unnamed;

/**
 * Entry of a TAR archive read from its header.
 */
public final class TarEntry
{
  /** Entry name. */
  public final String name;

  /** Entry size. */
  public final int size;

  /** TRUE when the entry represents a directory. */
  public final boolean directory;

  /**
   * Constructs the TarEntry from header.
   *
   * @param header TAR header.
   */
  public TarEntry (byte[] header)
  {
    StringBuffer buf = new StringBuffer(256);

    // is there a USTAR prefix?
    if (header[345] != 0)
    {
      for (int k = 345; k < 500; k++)
      {
        if (header[k] == 0)
        {
          break;
        }

        buf.append((char) header[k]);
      }

      buf.append("/");
    }

    // append a name
    for (int k = 0; k < 100; k++)
    {
      if (header[k] == 0)
      {
        break;
      }

      buf.append((char) header[k]);
    }

    name = buf.toString();

    // get the entry size
    int s = 0;
    boolean leading = true;

    for (int k = 124; k < 136; k++)
    {
      if (header[k] == 0)
      {
        break;
      }

      if (header[k] == ' ' || header[k] == '0')
      {
        if (leading)
        {
          continue;
        }

        if (header[k] == ' ')
        {
          break;
        }
      }

      leading = false;
      s = (s << 3) + (header[k] - '0');
    }

    size = s;

    // check for the directory mark
    directory = header[156] == '5' || (buf.length() > 0 && buf.charAt(buf.length() - 1) == '/');
  }
}
