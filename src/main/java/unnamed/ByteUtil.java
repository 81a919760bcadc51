package unnamed;

import java.nio.charset.StandardCharsets;

/*
    Util to get or format raw bytes
*/
public final class ByteUtil {
  /**
   * Each byte is masked with 0xFF before shifting, so a negative byte cannot sign-extend into
   * higher bits. Needs offset..offset+7 in range.
   */
  public static double readDouble(byte[] data, int offset) {
    /*
      Read an 8-byte little endian block as a double

      @param data Byte array containing the 8-byte block
      @param offset Starting offset of the block
      @return Double read from the block
     */

    long value = ((long) data[offset] & 0xFF)
        | (long) (data[offset + 1] & 0xFF) << 8
        | (long) (data[offset + 2] & 0xFF) << 16
        | (long) (data[offset + 3] & 0xFF) << 24
        | ((long) data[offset + 4] & 0xFF) << 32
        | (long) (data[offset + 5] & 0xFF) << 40
        | (long) (data[offset + 6] & 0xFF) << 48
        | (long) (data[offset + 7] & 0xFF) << 56;
    // Reinterprets the assembled bits without numeric conversion, so NaN and infinity patterns
    // pass through unchanged.
    return Double.longBitsToDouble(value);
  }

  public static float parseFloat(byte[] data) {
    /*
       Parse UTF-8 text as a float (returns 0 if parsing fails)

      @param data Byte array holding the text
      @return Float parsed from the text
     */

    float result = 0.0f;
    // Any failure, including null data or non-numeric text, leaves result at 0, so a real zero and
    // a failure look the same.
    try {
      String str = new String(data, StandardCharsets.UTF_8);
      result = Float.parseFloat(str);
    } catch (Exception ignored) {
    }
    return result;
  }

  public static int digitValue(byte b) {
    /*
        Convert a digit byte to an integer (returns 0 if not a valid digit)

        @param b Digit byte
        @return Digit value, or 0 if not a valid digit
    */

    int value = b - '0';
    if (value < 0 || value > 9) {
      return 0;
    }
    return value;
  }

  public static int parseUnsignedInt(byte[] data) {
    /*
       Parse ASCII decimal digits as an unsigned integer

       @param data Byte array holding the digits
       @return Unsigned integer value, (0 if invalid)
    */

    if (data == null) {
      return 0;
    }
    int result = 0;
    int multiplier = 1;

    // Walks from the last byte so the multiplier grows tenfold per digit: "305" gives 5 + 0*10 +
    // 3*100 = 305. Empty data gives 0; too many digits overflow int arithmetic and wrap.
    for (int i = data.length - 1; i >= 0; --i) {
      int digit = data[i] - 48;
      // Any non-digit byte, including a sign or space, makes the whole result 0.
      if (digit < 0 || digit > 9) {
        return 0;
      }
      result += digit * multiplier;
      multiplier *= 10;
    }
    return result;
  }

  /**
   * Reads four bytes, low byte first, into a long, so the result stays non-negative: bytes 01 00
   * 00 80 give 0x80000001 = 2147483649.
   */
  public static long readUInt24(byte[] data, int offset) {
    /*
      Read a 4-byte unsigned integer, little endian

      @param data Byte array containing the 4-byte value
      @param offset Starting offset of the value
      @return Integer read from the byte array
     */

    return ((long) data[offset] & 0xFF)
        | ((long) data[offset + 1] & 0xFF) << 8
        | ((long) data[offset + 2] & 0xFF) << 16
        | (long) (data[offset + 3] & 0xFF) << 24;
  }

  /**
   * Only lengths 6 and 8 change: "abcdef" becomes "abcd-ef" and "abcdefgh" becomes "abcd-ef-gh";
   * other lengths come back unchanged and null throws.
   */
  public static String insertDashes(String date) {
    /*
        Normalize a date string

        @param date Date string in 6 or 8 digit format
        @return Date string in 6 or 8 digit format with dashes separating ymd
    */

    return date.length() == 6 ? date.substring(0, 4) + "-" + date.substring(4, 6)
        : date.length() == 8 ?
            date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8)
            : date;
  }

  public static String decodeUtf16Le(byte[] data) {
    /*
        Decode a byte array as utf16(little endian) string

        @param data Byte array to decode
        @return String decoded from the byte array
     */

    String result = " ";
    // Standard charsets replace malformed bytes instead of throwing, so the single-space result
    // only appears for null data.
    try {
      result = new String(data, StandardCharsets.UTF_16LE);
    } catch (Exception ignored) {
    }
    return result;
  }

  /**
   * Both strings need at least four characters or charAt throws; the nested checks stop at the
   * first mismatch.
   */
  public static boolean equalsFirstFour(String s1, String s2) {
    /*
        Fast comparison of first four characters

        @param s1 First string
        @param s2 Second string
        @return True if the first four characters match
     */

    if (s1.charAt(0) == s2.charAt(0)) {
      if (s1.charAt(1) == s2.charAt(1)) {
        if (s1.charAt(2) == s2.charAt(2)) {
          return s1.charAt(3) == s2.charAt(3);
        }
      }
    }
    return false;
  }

  /**
   * Low byte first: bytes 0x34 0x12 give 0x1234 = 4660.
   */
  public static long readUInt16(byte[] data, int offset) {
    /*
        Read a 2-byte unsigned integer, little endian

         @param data Byte array containing the value
         @param offset Index in the array to start reading from
         @return Long containing the Integer value
     */

    return ((long) data[offset] & 0xFF)
        | (long) (data[offset + 1] & 0xFF) << 8;
  }

  public static String decodeLatin1(byte[] data) {
    /*
        Decode a byte array as ISO-8859-1 string

        @param data Byte array to decode
        @return String decoded from the byte array
     */

    String result = " ";
    try {
      result = new String(data, StandardCharsets.ISO_8859_1);
    } catch (Exception ignored) {
    }
    return result;
  }

  /**
   * Unlike the other readers this one is big endian: bytes 00 00 01 00 give 256.
   */
  public static long readUInt32(byte[] data, int offset) {
    /*
        Read a 4-byte unsigned integer, big endian
     */

    return ((long) data[offset + 3] & 0xFF)
        | ((long) data[offset + 2] & 0xFF) << 8
        | ((long) data[offset + 1] & 0xFF) << 16
        | (long) (data[offset] & 0xFF) << 24;
  }

  /**
   * The charset is looked up by name at runtime; if it is unavailable or data is null, a single
   * space is returned.
   */
  public static String decodeWindows1252(byte[] data) {
    String result = " ";

    try {
      result = new String(data, "Windows-1252");
    } catch (Exception ignored) {
    }
    return result;
  }

  public static String decodeUtf8(byte[] data) {
    /*
        Decode a byte array as UTF-8 string

        @param data Byte array to decode
        @return String decoded from the byte array
     */

    String result = " ";
    try {
      result = new String(data, StandardCharsets.UTF_8);
    } catch (Exception ignored) {
    }
    return result;
  }
}
