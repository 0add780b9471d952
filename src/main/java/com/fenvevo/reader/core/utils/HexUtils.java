package com.fenvevo.reader.core.utils;

/**
 * Hex text and byte conversions used for reader commands and logs.
 */
public class HexUtils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private HexUtils() {
	}

	public static String bsToString(byte[] bytes) {
		return bsToString(bytes, false);
	}

	/**
	 * Upper-case hex; with separated set, bytes are split by blanks for logs.
	 */
	public static String bsToString(byte[] bytes, boolean separated) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(bytes.length * 3);
		for (int i = 0; i < bytes.length; i++) {
			if (separated && i > 0) {
				sb.append(' ');
			}
			sb.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * Parses hex text; blanks are skipped. An odd digit count or a non-hex character throws
	 * IllegalArgumentException.
	 */
	public static byte[] stringToBytes(String hex) {
		String clean = hex.replaceAll("\\s", "");
		if (clean.length() % 2 != 0) {
			throw new IllegalArgumentException("Odd hex length: " + clean.length());
		}
		byte[] out = new byte[clean.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(clean.charAt(2 * i), 16);
			int lo = Character.digit(clean.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("Not a hex string: " + hex);
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	/**
	 * The value as bytes: at least minLength and at most maxLength bytes (higher bytes are cut off),
	 * most significant byte first when bigEndian is set.
	 */
	public static byte[] intToBinaryBs(int value, int minLength, int maxLength, boolean bigEndian) {
		int needed = 1;
		for (int v = value >>> 8; v != 0; v >>>= 8) {
			needed++;
		}
		int length = Math.min(Math.max(needed, minLength), maxLength);
		byte[] out = new byte[length];
		for (int i = 0; i < length; i++) {
			byte b = (byte) (value >>> (8 * i));
			if (bigEndian) {
				out[length - 1 - i] = b;
			} else {
				out[i] = b;
			}
		}
		return out;
	}

	/**
	 * At least two hex digits, upper case.
	 */
	public static String intToHexString(int value) {
		return String.format("%02X", value);
	}
}
