/*
 * Renders a byte array as hex-dump text lines: a column header, a separator, then one row per 16
 * bytes giving the offset, the bytes in hex and a character column. iterator() builds a new
 * iterator from the stored bytes and flag on each call, so every walk starts again at the header.
 * An empty array yields only the two header lines.
 */
package jp.co.ixdenix.swak.core.debug;

import java.util.Iterator;

public class HexDumpIterable implements Iterable<String> {

	private static class HexDumpIterator implements Iterator<String> {

		private final byte[] bytes;

		private final boolean usAsciiOnly;

		private int headers = 0;

		private int addr = 0;

		HexDumpIterator(byte[] bytes, boolean usAsciiOnly) {
			this.bytes = bytes;
			this.usAsciiOnly = usAsciiOnly;
		}

		@Override
		public boolean hasNext() {
			// Stays true until both header lines are out and the offset passes the last byte; 20
			// bytes give four lines.
			return (this.headers < 2 || this.addr < this.bytes.length);
		}

		@Override
		public String next() {
			switch (++this.headers) {
			case 1:
				return "ADDR : +0 +1 +2 +3 +4 +5 +6 +7 +8 +9 +A +B +C +D +E +F :      ASCII      ";
			case 2:
				return "-----+-------------------------------------------------+-----------------";
			default:
				StringBuilder dump = new StringBuilder(48);
				StringBuilder ascii = new StringBuilder(8);
				for (int offset = 0; offset < 16; offset++) {
					if (offset > 0) {
						dump.append(' ');
					}
					if (this.addr + offset < this.bytes.length) {
						final byte data = this.bytes[this.addr + offset];
						// Formatter treats a negative byte as unsigned, so (byte) -1 prints as FF.
						dump.append(String.format("%02X", data));
						// Control bytes and 0x7F to 0xA0 show as a space; 0xA1 to 0xFF show as the
						// char of their unsigned value unless usAsciiOnly.
						ascii.append((0x20 <= data && data <= 0x7e) ? (char) data
								: (0xa1 <= (data & 0xff)) ? (!this.usAsciiOnly ? (char) (0xa1 + ((data & 0xff) - 0xa1)) : ' ') : ' ');
					} else {
						dump.append("--");
						ascii.append(' ');
					}
				}
				// The row uses the current offset, and only then does finally advance it by 16 for
				// the next call.
				try {
					return String.format("%04X : %s : %s", this.addr, dump.toString(), ascii.toString());
				} finally {
					this.addr += 16;
				}
			}
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

	private final HexDumpIterator iterator;

	public HexDumpIterable(byte[] bytes) {
		this.iterator = new HexDumpIterator(bytes, false);
	}

	public HexDumpIterable(byte[] bytes, boolean usAsciiOnly) {
		this.iterator = new HexDumpIterator(bytes, usAsciiOnly);
	}

	@Override
	public Iterator<String> iterator() {
		// A fresh instance each time, so the dump can be walked more than once.
		return new HexDumpIterator(this.iterator.bytes, this.iterator.usAsciiOnly);
	}

}
