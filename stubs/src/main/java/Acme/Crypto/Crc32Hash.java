package Acme.Crypto;

import java.util.zip.CRC32;

/**
 * Stand-in for the Acme CRC-32 hash, which no package registry serves: the ints added are fed to
 * java.util.zip.CRC32, and two hashes are equal when their accumulated values are.
 */
public class Crc32Hash {
	private final CRC32 crc = new CRC32();

	public void add(int value) {
		crc.update(new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value });
	}

	public boolean equals(Object obj) {
		return obj instanceof Crc32Hash && ((Crc32Hash) obj).crc.getValue() == crc.getValue();
	}

	public int hashCode() {
		return (int) crc.getValue();
	}
}
