package com.ibm.speech.pkg;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Utility class to perform Code Page to Charset conversion.
 * It reads in Charset information from the com.ibm.speech.pkg.charset
 * resource bundle and provides the Charset decoding and utility methods.
 */
public class PkgCPCharset {

  /**
   * Returns Java non-canonical Charset Encoding name.
   * @param cp    code page number
   */
  public static String getEncoding(int cp) {
    return getMe().encoding(cp);
  }

  /**
   * Returns Java canonical Charset name.
   * @param cp    code page number
   */
  public static String getCharset(int cp) {
    return getMe().charset(cp);
  }

  /**
   * Decodes the specified byte array in the specified code page
   * in converting to Java Unicode strings.
   * @param cp    code page number
   */
  public static String decode(int cp, byte[] bytes) throws UnsupportedCharsetException {
    //special case for code page 850: copy the input and remap byte 0xba to 0xd5
    if (850 == cp) {
      // The copy keeps the caller's array unchanged, because the byte remap below works in place.
      byte[] xb = new byte[bytes.length];
      System.arraycopy(bytes, 0, xb, 0, bytes.length);
      bytes = xb;
      xlateByte(bytes, (byte)0xba, (byte)0xd5);
    }

    // The canonical charset name is tried first. If it is absent or unsupported, decoding falls
    // back to the encoding name through the String constructor.
    String charset = getCharset(cp);
    if (null != charset) {
      try {
        Charset cs = Charset.forName(charset);
        return cs.decode(ByteBuffer.wrap(bytes)).toString();
      } catch (UnsupportedCharsetException e) {
      }
    }
    //Fall back to the "Encoding" String constructor
    String enc = getEncoding(cp);
    if (null != enc) {
      try {
        return new String(bytes, enc);
      } catch (UnsupportedEncodingException e) {
      }
    }
    // This is reached only when neither name resolves. Unknown code pages and a missing resource
    // bundle both end here.
    throw new UnsupportedCharsetException("Cp" + cp);
  }

  /**
   * Replaces every occurrence of from with to in place. An empty array is left untouched.
   */
  private static void xlateByte(byte[] array, byte from, byte to) {
    for (int i=0; i<array.length; i++) {
      if (array[i] == from) {
        array[i] = to;
      }
    }
  }


  private static PkgCPCharset singleton = null;
  static final String CHARSET_PROPERTIES = "com.ibm.speech.pkg.charset";

  /**
   * Synchronized so that concurrent first calls build and load the table only once.
   */
  private static synchronized PkgCPCharset getMe() {
    if (null == singleton) {
      singleton = new PkgCPCharset();
    }
    return singleton;
  }

  private Hashtable cpTable = new Hashtable();

  private PkgCPCharset() {
    cpTable = new Hashtable();
    try {
      // If the bundle is missing, the table stays empty and every lookup returns null.
      ResourceBundle b = ResourceBundle.getBundle(CHARSET_PROPERTIES);
      for (Enumeration e = b.getKeys(); e.hasMoreElements();) {
        String key = (String) e.nextElement();
        String value = b.getString(key);
        cpTable.put(key, new charsetEntry(value));
      }
    } catch (MissingResourceException e1) {
    }
  }

  private charsetEntry charsetEntry(int cp) {
    // Bundle keys are decimal code page numbers as strings, e.g. 850 is looked up as "850".
    return (charsetEntry) cpTable.get(Integer.toString(cp));
  }

  private String encoding(int cp) {
    charsetEntry entry = charsetEntry(cp);
    if (null != entry) {
      return entry.encoding;
    }
    return null;
  }

  private String charset(int cp) {
    charsetEntry entry = charsetEntry(cp);
    if (null != entry) {
      return entry.charset;
    }
    return null;
  }


  /**
   * Character Encoding to Charset mapping.
   */
  static class charsetEntry {
    String encoding = null; //Encoding name
    String charset = null; //Charset Canonical name

    charsetEntry(String enc, String cset) {
      encoding = enc;
      charset = cset;
    }

    charsetEntry(String s) {
      // A value must hold at least one token separated by whitespace or ';'. The first token is
      // the encoding and an optional second one is the charset, e.g. "Cp850;IBM850".
      StringTokenizer st = new StringTokenizer(s, " \t\n\r\f;");
      encoding = st.nextToken().trim();
      if (st.hasMoreTokens()) {
        charset = st.nextToken().trim();
      }
    }
  }
}
