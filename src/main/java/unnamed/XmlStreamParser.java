package unnamed;

import java.io.InputStream;
import java.util.Vector;

/**
 * Simple non-validating XML parser.
 */
public final class XmlStreamParser
{
  // normal text
  private static final int ST_TEXT = 0;
  // tag opening read
  private static final int ST_TAG = 1;
  // XML tag name read
  private static final int ST_TAG_NAME = 2;
  // waiting for attribute or end of tag
  private static final int ST_ATTRS = 3;
  // XML attribute name read
  private static final int ST_ATTR_NAME = 4;
  // waiting for equal sign
  private static final int ST_ATTR_EQUAL = 5;
  // waiting for quote
  private static final int ST_ATTR_QUOTE = 6;
  // XML quote reading
  private static final int ST_ATTR_VALUE_QUOTE = 7;
  // XML single quote reading
  private static final int ST_ATTR_VALUE_SINGLE_QUOTE = 8;
  // waiting for end of tag
  private static final int ST_SLASH = 10;

  /** Input stream which is parsed. */
  private InputStream input;

  /** XML handler. */
  private XmppSession handler;

  /** State of parser. */
  private int state = ST_TEXT;

  /** Current text. */
  private StringBuffer text = new StringBuffer();

  /** Current tag. */
  private StringBuffer tagName = new StringBuffer();

  /** TRUE when we are in closing tag. */
  private boolean closing = false;

  /** TRUE when we are in self closing tag. */
  private boolean selfClosing = false;

  /** Attribute name. */
  private StringBuffer attrName = new StringBuffer();

  /** Attribute value. */
  private StringBuffer attrValue = new StringBuffer();

  /** Vector of current tag attributes. */
  private Vector attributes = new Vector();

  /** TRUE when parser has been stopped by someone else - i.e. deliberantly closed input stream. */
  private boolean stopped = false;

  /**
   * Constructs the parser.
   *
   * @param is    Input stream which is parsed.
   * @param _handler XML handler.
   */
  public XmlStreamParser (InputStream is, XmppSession _handler)
  {
    input = is;
    handler = _handler;
  }

  /**
   * Terminates parsing. Parser just forgets about it self.
   */
  public final void stop ()
  {
    // we are stopping
    stopped = true;
  }

  /**
   * Pumps more data from input. When there is data, pump them to the handler.
   *
   * @return Number of bytes read, zero when no data is avilable and -1 when error has been occured.
   */
  public final int pump ()
  {
    int read = 0;

    byte[] small = new byte[128];

    try
    {
      int available;

      // Reads at most 128 bytes per call and never more than available() reports, so the call does
      // not block while data is waiting.
      if ((available = input.available()) > 0)
      {
        int avail = available > small.length ? small.length : available;
        int ret;

        if ((ret = input.read(small, 0, avail)) <= 0)
        {
          return 0;
        }

        for (int k = 0; k < ret; k++)
        {
          feedChar((char) small[k]);
        }

        read += ret;
      }
      else
      {
        int ret;

        // With nothing reported available, this read blocks for one byte. End of stream and a NUL
        // byte both make pump return 0; -1 comes only from an exception.
        if ((ret = input.read()) <= 0)
        {
          return 0;
        }

        feedChar((char) ret);
        read += 1;
      }

      Thread.yield();
    }
    catch (Throwable thr)
    {
      // read error, maybe input stream has been deliberantly closed by stop()
      if (!stopped)
      {
        handler.onError(thr);
      }

      read = -1;
    }

    return read;
  }

  /**
   * Flush current text stored in text buffer.
   */
  private void flushText ()
  {
    // Text reaches the handler only when the next '<' arrives, whitespace-only text included. Text
    // after the last tag is held until then.
    if (text.length() > 0)
    {
      handler.onCharacters(unescape(text.toString()));
    }

    text = new StringBuffer();
  }

  /**
   * Called when tag has been read.
   */
  private void emitTag ()
  {
    // Tag names are lowercased, while attribute names are passed as read.
    String tn = tagName.toString().toLowerCase();

    // The same attributes Vector is handed over every time and cleared at the next '<', so a
    // handler that keeps attributes must copy them.
    if (selfClosing)
    {
      // self closing tag
      handler.onStartElement(tn, attributes);
      handler.onEndElement(tn);
    }
    else if (closing)
    {
      // closing tag
      handler.onEndElement(tn);
    }
    else
    {
      // open tag
      handler.onStartElement(tn, attributes);
    }

    state = ST_TEXT;
  }

  /**
   * Adds parsed attribute to collection of attributes.
   */
  private void addAttribute ()
  {
    attributes.addElement(new StringPair(attrName.toString(), unescape(attrValue.toString())));
  }

  /**
   * Feeds parser with given char.
   *
   * @param ch char to parse.
   */
  private void feedChar (char ch)
  {
    switch (state)
    {
      case ST_TEXT:
      {
        if (ch == '<')
        {
          state = ST_TAG;
          closing = false;
          selfClosing = false;
          tagName = new StringBuffer();

          attributes.removeAllElements();
          flushText();
        }
        else
        {
          text.append(ch);
        }

        break;
      }

      case ST_TAG:
      {
        // Only the first '/' marks a closing tag. Other characters before the first letter are
        // skipped.
        if (ch == '/' && !closing)
        {
          closing = true;
        }
        else if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'))
        {
          tagName.delete(0, tagName.length());
          tagName.append(ch);
          state = ST_TAG_NAME;
        }
        else if (ch == '?')
        {
          // processing instruction, just ignore it
        }
        else
        {
          // ignore anything else
        }

        break;
      }

      case ST_TAG_NAME:
      {
        if ((ch >= 'a' && ch <= 'z')
            || (ch >= 'A' && ch <= 'Z')
            || (ch >= '0' && ch <= '9')
            || (ch == ':')
            || (ch == '_')
            || (ch == '-'))
        {
          tagName.append(ch);
        }
        else if (ch == '/')
        {
          selfClosing = true;
          state = ST_SLASH;
        }
        else if (ch == '>')
        {
          emitTag();
          state = ST_TEXT;
        }
        else
        {
          // The character that ends the name, usually whitespace, is consumed here and not read as
          // part of an attribute.
          state = ST_ATTRS;
        }

        break;
      }

      case ST_ATTRS:
      {
        // An attribute name may start with a digit but not with '-', which is allowed only later
        // in the name.
        if ((ch >= 'a' && ch <= 'z')
            || (ch >= 'A' && ch <= 'Z')
            || (ch >= '0' && ch <= '9')
            || (ch == ':')
            || (ch == '_'))
        {
          attrName = new StringBuffer();
          attrName.append(ch);
          state = ST_ATTR_NAME;
        }
        else if (ch == '/')
        {
          selfClosing = true;
          state = ST_SLASH;
        }
        else if (ch == '>')
        {
          emitTag();
          state = ST_TEXT;
        }

        break;
      }

      case ST_ATTR_NAME:
      {
        if ((ch >= 'a' && ch <= 'z')
            || (ch >= 'A' && ch <= 'Z')
            || (ch >= '0' && ch <= '9')
            || (ch == ':')
            || (ch == '_')
            || (ch == '-'))
        {
          attrName.append(ch);
        }
        else if (ch == '=')
        {
          state = ST_ATTR_QUOTE;
        }
        else
        {
          // Any other character, such as a space before '=', switches to waiting for '='.
          // Characters up to the '=' are ignored.
          state = ST_ATTR_EQUAL;
        }

        break;
      }

      case ST_ATTR_EQUAL:
      {
        if (ch == '=')
        {
          state = ST_ATTR_QUOTE;
        }

        break;
      }

      case ST_ATTR_QUOTE:
      {
        if (ch == '"')
        {
          attrValue = new StringBuffer();
          state = ST_ATTR_VALUE_QUOTE;
        }
        else if (ch == '\'')
        {
          attrValue = new StringBuffer();
          state = ST_ATTR_VALUE_SINGLE_QUOTE;
        }
        else if (ch == '/')
        {
          selfClosing = false;
          state = ST_SLASH;
        }
        else if (ch == '?')
        {
          state = ST_SLASH;
        }
        else if (ch == '>')
        {
          emitTag();
          state = ST_TEXT;
        }

        break;
      }

      case ST_ATTR_VALUE_QUOTE:
      {
        // Values have no escape for the quote: the first matching quote ends the value. The other
        // quote kind, or a '>', inside it is kept as text.
        if (ch == '"')
        {
          addAttribute();
          state = ST_ATTRS;
        }
        else
        {
          attrValue.append(ch);
        }

        break;
      }

      case ST_ATTR_VALUE_SINGLE_QUOTE:
      {
        if (ch == '\'')
        {
          addAttribute();
          state = ST_ATTRS;
        }
        else
        {
          attrValue.append(ch);
        }
        break;
      }

      case ST_SLASH:
      {
        // Anything between the '/' and the '>' is ignored.
        if (ch == '>')
        {
          emitTag();
          state = ST_TEXT;
        }
        break;
      }
    }
  }

  /**
   * Decodes UTF-8 byte sequences stored as characters and replaces all XML entities on specified string.
   *
   * @param s String.
   *
   * @return Converted String.
   */
  private static String unescape (String s)
  {
    // The input holds one UTF-8 byte per char. Bytes C3 A9 decode as code 0x03, then (0x03 << 6) |
    // 0x29 = 0xE9, which is 'é'.
    StringBuffer sb = new StringBuffer();
    StringBuffer seq = new StringBuffer();

    int bit = 0;
    int code = 0;
    boolean entity = false;
    char ch = 0;

    for (int k = 0; k < s.length(); k++)
    {
      char c = s.charAt(k);

      // decode UTF-8 and check out default escaping entities
      ch = 0;

      if ((c & 0xC0) == 0x80)
      {
        // next UTF-8 character
        code = (code << 6) | (c & 0x3F);

        if (--bit == 0)
        {
          // UTF-8 character complete
          ch = (char) code;
        }
      }
      else if ((c & 0x80) == 0)
      {
        ch = (char) c;
      }
      else if ((c & 0xE0) == 0xC0)
      {
        // two-byte UTF-8 character
        bit = 1;
        code = c & 0x1F;
      }
      else if ((c & 0xF0) == 0xE0)
      {
        // three-byte UTF-8 character
        bit = 2;
        code = c & 0x0F;
      }
      else if ((c & 0xF8) == 0xF0)
      {
        // four-byte UTF-8 character
        bit = 3;
        code = c & 0x07;
      }
      else if ((c & 0xFC) == 0xF8)
      {
        // five-byte UTF-8 character
        bit = 4;
        code = c & 0x03;
      }
      else
      {
        // six-byte UTF-8 character
        bit = 5;
        code = c & 0x01;
      }

      // A decoded value of 0 is dropped here too, along with lead bytes still waiting for their
      // continuation bytes.
      if (ch == 0)
      {
        // incomplete UTF-8 character
        continue;
      }

      // find entity & and ; signs
      if (ch == '&')
      {
        // Characters after an '&' are held in seq and appear only if a ';' follows. If s ends
        // first, they are dropped.
        entity = true;
      }
      else if (ch == ';')
      {
        entity = false;

        // replace known entities
        if (seq.toString().equals("lt"))
        {
          sb.append('<');
        }
        else if (seq.toString().equals("gt"))
        {
          sb.append('>');
        }
        else if (seq.toString().equals("quot"))
        {
          sb.append('"');
        }
        else if (seq.toString().equals("amp"))
        {
          sb.append('&');
        }
        else if (seq.toString().equals("apos"))
        {
          sb.append('\'');
        }
        else if (seq.length() > 0)
        {
          // unknown entity
          sb.append('?');
        }
        else
        {
          // sign wasn't entity
          sb.append(';');
        }

        seq.delete(0, seq.length());
      }
      else if (entity)
      {
        // just append to sequence
        seq.append(ch);
      }
      else
      {
        sb.append(ch);
      }
    }

    return sb.toString();
  }
}
