/*
 * Converts bytes to padded Base64 text and back, using the alphabet A–Z, a–z, 0–9, + and / with =
 * as pad. The static block fills ENCODE_TABLE (value to char) and DECODE_TABLE (ASCII char to
 * value, -1 otherwise) when the class loads. encode handles whole 3-byte groups, then a 1- or
 * 2-byte tail; decode strips whitespace, checks 4-char groups and returns null on malformed input.
 */
package com.talrorel.teacher.common.codec;

public final class Base642 {
  private static char PAD_CHAR;
  private static byte[] DECODE_TABLE;
  private static char[] ENCODE_TABLE;

  private static boolean isPadChar(char c) {
    return (c == PAD_CHAR);
  }

  /**
   * The c < 128 check keeps non-ASCII chars from indexing past the 128-entry DECODE_TABLE.
   */
  private static boolean isBase64Char(char c) {
    return ((c < 128) && (DECODE_TABLE[c] != -1));
  }

  public static String encode(byte[] data) {
    if (data == null)
      return null;

    // Lengths are counted in bits: 5 bytes gives 40 bits, one full 24-bit group with 16 left over,
    // so 8 output chars with one pad.
    int dataLen = data.length * 8;
    if (dataLen == 0)
      return "";

    int modulus = dataLen % 24;
    int tripletCount = dataLen / 24;

    char[] encodedData = null;
    if (modulus != 0) {
      encodedData = new char[4 * (tripletCount + 1)];
    } else {
      encodedData = new char[4 * tripletCount];
    }

    int encodedIndex = 0;
    int dataIndex = 0;

    for (int i = 0; i < tripletCount; i++) {
      byte b1 = data[(dataIndex++)];
      byte b2 = data[(dataIndex++)];
      byte b3 = data[(dataIndex++)];

      byte tt = (byte)(b2 & 0xF);
      byte ss = (byte)(b1 & 0x3);
      // right shifts of negative bytes drop the sign bits
      byte temp1;
      if ((b1 & 0xFFFFFF80) == 0)
        temp1 = (byte)(b1 >> 2);
      else {
        // Example: b1 = (byte)0xFF is -1, -1 >> 2 stays -1, and the XOR with 0xC0 clears the top
        // two bits of the low byte, giving 63 as unsigned 0xFF >> 2 would.
        temp1 = (byte)(b1 >> 2 ^ 0xC0);
      }
      byte temp2;
      if ((b2 & 0xFFFFFF80) == 0)
        temp2 = (byte)(b2 >> 4);
      else {
        temp2 = (byte)(b2 >> 4 ^ 0xF0);
      }
      byte temp3;
      if ((b3 & 0xFFFFFF80) == 0)
        temp3 = (byte)(b3 >> 6);
      else {
        temp3 = (byte)(b3 >> 6 ^ 0xFC);
      }

      encodedData[(encodedIndex++)] = ENCODE_TABLE[temp1];

      // The second char joins the low 2 bits of b1 with the high 4 of b2; the third joins the low
      // 4 of b2 with the high 2 of b3.
      encodedData[(encodedIndex++)] = ENCODE_TABLE[(temp2 | ss << 4)];

      encodedData[(encodedIndex++)] = ENCODE_TABLE[(temp3 | tt << 2)];

      encodedData[(encodedIndex++)] = ENCODE_TABLE[(b3 & 0x3F)];
    }

    // One leftover byte: for 0x4D, temp1 is 19 and ss << 4 is 16, which map to T and Q, giving
    // TQ==.
    if (modulus == 8) {
      byte b1 = data[dataIndex];
      byte ss = (byte)(b1 & 0x3);

      byte temp1;
      if ((b1 & 0xFFFFFF80) == 0)
        temp1 = (byte)(b1 >> 2);
      else {
        temp1 = (byte)(b1 >> 2 ^ 0xC0);
      }

      encodedData[(encodedIndex++)] = ENCODE_TABLE[temp1];

      encodedData[(encodedIndex++)] = ENCODE_TABLE[(ss << 4)];

      encodedData[(encodedIndex++)] = PAD_CHAR;

      encodedData[(encodedIndex++)] = PAD_CHAR;
    } else if (modulus == 16) {
      byte b1 = data[dataIndex];
      byte b2 = data[(dataIndex + 1)];
      byte tt = (byte)(b2 & 0xF);
      byte ss = (byte)(b1 & 0x3);

      byte temp1;
      if ((b1 & 0xFFFFFF80) == 0)
        temp1 = (byte)(b1 >> 2);
      else {
        temp1 = (byte)(b1 >> 2 ^ 0xC0);
      }
      byte temp2;
      if ((b2 & 0xFFFFFF80) == 0)
        temp2 = (byte)(b2 >> 4);
      else {
        temp2 = (byte)(b2 >> 4 ^ 0xF0);
      }

      encodedData[(encodedIndex++)] = ENCODE_TABLE[temp1];

      encodedData[(encodedIndex++)] = ENCODE_TABLE[(temp2 | ss << 4)];

      encodedData[(encodedIndex++)] = ENCODE_TABLE[(tt << 2)];

      encodedData[(encodedIndex++)] = PAD_CHAR;
    }

    return new String(encodedData);
  }

  public static byte[] decode(String data) {
    byte[] bytes = null;

    if (data == null)
      return null;

    char[] charArray = data.toCharArray();

    // Whitespace is compacted in place, so len, not charArray.length, bounds every later read.
    int len = removeWhiteSpace(charArray);

    // The length after stripping must be a multiple of 4, so input like TQ= returns null.
    if (len % 4 != 0) {
      return null;
    }

    int quadrupleCount = len / 4;
    if (quadrupleCount == 0) {
      return new byte[0];
    }

    bytes = new byte[quadrupleCount * 3];

    int i = 0;

    int r = 0; int w = 0;

    char c0;
    char c1;
    char c2;
    char c3;
    // Every quadruple but the last must be four alphabet chars; a pad or any other char inside
    // them returns null.
    for (; i < quadrupleCount - 1; i++)
    {
      if ((isBase64Char(c0 = charArray[(r++)])) && (isBase64Char(c1 = charArray[(r++)])) && (isBase64Char(c2 = charArray[(r++)])) && (isBase64Char(c3 = charArray[(r++)])))
      {
        byte b0 = DECODE_TABLE[c0];
        byte b1 = DECODE_TABLE[c1];
        byte b2 = DECODE_TABLE[c2];
        byte b3 = DECODE_TABLE[c3];

        bytes[(w++)] = (byte)(b0 << 2 | b1 >> 4);

        bytes[(w++)] = (byte)((b1 & 0xF) << 4 | (b2 >> 2 & 0xF));

        bytes[(w++)] = (byte)(b2 << 6 | b3);
      } else {
        return null;
      }
    }

    // the last quadruple may end with one or two pad characters
    if ((!isBase64Char(c0 = charArray[(r++)])) || (!isBase64Char(c1 = charArray[(r++)])))
      return null;
    byte b0 = DECODE_TABLE[c0];
    byte b1 = DECODE_TABLE[c1];
    c2 = charArray[(r++)];
    c3 = charArray[(r++)];
    // A full last group yields three bytes, and the array sized at quadrupleCount * 3 is returned
    // unchanged.
    if ((isBase64Char(c2)) && (isBase64Char(c3)))
    {
      byte b2 = DECODE_TABLE[c2];
      byte b3 = DECODE_TABLE[c3];

      bytes[(w++)] = (byte)(b0 << 2 | b1 >> 4);

      bytes[(w++)] = (byte)((b1 & 0xF) << 4 | (b2 >> 2 & 0xF));

      bytes[(w++)] = (byte)(b3 | b2 << 6);
      return bytes;
    }

    // Two pads mean one byte, and the low 4 bits of b1 must be zero; for TQ==, b0 = 19 and b1 =
    // 16, so the byte is 76 | 1 = 77 (0x4D).
    if ((isPadChar(c2)) && (isPadChar(c3)))
    {
      if ((b1 & 0xF) != 0) {
        return null;
      }

      // After the loop i equals quadrupleCount - 1, so the copy keeps the full groups and leaves
      // room for the tail.
      byte[] tmp = new byte[i * 3 + 1];
      System.arraycopy(bytes, 0, tmp, 0, i * 3);
      bytes = tmp;

      bytes[(w++)] = (byte)(b0 << 2 | b1 >> 4);
      return bytes;
    }

    // One pad means two bytes, and the low 2 bits of the third char's value must be zero; a pad
    // followed by a non-pad falls to the else and returns null.
    if ((!isPadChar(c2)) && (isPadChar(c3)))
    {
      byte b2 = DECODE_TABLE[c2];

      if ((b2 & 0x3) != 0) {
        return null;
      }

      byte[] tmp = new byte[i * 3 + 2];
      System.arraycopy(bytes, 0, tmp, 0, i * 3);
      bytes = tmp;

      bytes[(w++)] = (byte)(b0 << 2 | b1 >> 4);

      bytes[(w++)] = (byte)((b1 & 0xF) << 4 | b2 >> 2 & 0xF);
    }
    else
    {
      return null;
    }

    return bytes;
  }

  /**
   * Shifts the kept chars to the front of the same array and returns how many remain; space, CR,
   * LF and tab are the only chars dropped.
   */
  private static int removeWhiteSpace(char[] data)
  {
    if (data == null) {
      return 0;
    }

    int newSize = 0;

    int len = data.length;

    for (int i = 0; i < len; i++) {
      if ((data[i] != ' ') && (data[i] != '\r') && (data[i] != '\n') && (data[i] != '\t'))
      {
        data[(newSize++)] = data[i];
      }
    }

    return newSize;
  }

  static
  {
    PAD_CHAR = '=';

    DECODE_TABLE = new byte[128];

    ENCODE_TABLE = new char[64];

    // Entries left at -1 mark chars outside the alphabet, which isBase64Char rejects.
    for (int i = 0; i < 128; i++) {
      DECODE_TABLE[i] = -1;
    }
    for (int i = 90; i >= 65; i--) {
      DECODE_TABLE[i] = (byte)(i - 65);
    }
    for (int i = 122; i >= 97; i--) {
      DECODE_TABLE[i] = (byte)(i - 97 + 26);
    }
    for (int i = 57; i >= 48; i--) {
      DECODE_TABLE[i] = (byte)(i - 48 + 52);
    }

    DECODE_TABLE[43] = 62;
    DECODE_TABLE[47] = 63;

    for (int i = 0; i <= 25; i++) {
      ENCODE_TABLE[i] = (char)(65 + i);
    }
    int i = 26; for (int j = 0; i <= 51; j++) {
      ENCODE_TABLE[i] = (char)(97 + j);

      i++;
    }
    i = 52; for (int j = 0; i <= 61; j++) {
      ENCODE_TABLE[i] = (char)(48 + j);

      i++;
    }
    ENCODE_TABLE[62] = '+';
    ENCODE_TABLE[63] = '/';
  }
}
