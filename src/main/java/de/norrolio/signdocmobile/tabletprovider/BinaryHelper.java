package de.norrolio.signdocmobile.tabletprovider;

/**
 * Unsigned values read low byte first, the order BinaryMessagesBuilder writes.
 */
public class BinaryHelper {
	public static int u8toInt(byte[] aData, int aOffset) {
		return aData[aOffset] & 0xFF;
	}

	public static int u16toInt(byte[] aData, int aOffset) {
		return u8toInt(aData, aOffset) | (u8toInt(aData, aOffset + 1) << 8);
	}

	public static int u32toInt(byte[] aData, int aOffset) {
		return u16toInt(aData, aOffset) | (u16toInt(aData, aOffset + 2) << 16);
	}
}
