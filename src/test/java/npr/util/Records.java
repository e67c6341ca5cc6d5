package npr.util;

import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.Supplier;

/**
 * Helpers shared by the record tests.
 */
final class Records {

	/**
	 * Appends tail to the record as a second representation: the count becomes 2 and the record
	 * length the new array length.
	 */
	static byte[] append(byte[] record, byte[] tail) {
		byte[] bytes = Arrays.copyOf(record, record.length + tail.length);
		System.arraycopy(tail, 0, bytes, record.length, tail.length);
		ByteBuffer.wrap(bytes).putInt(8, bytes.length).putShort(12, (short) 2);
		return bytes;
	}

	/**
	 * The record with the byte at offset changed in its representation, then that representation
	 * whole as a second one.
	 */
	static byte[] changedBeforeWhole(byte[] record, int headerLength, int offset, int value) {
		byte[] representation = Arrays.copyOfRange(record, headerLength, record.length);
		byte[] changed = record.clone();
		changed[offset] = (byte) value;
		return append(changed, representation);
	}

	/**
	 * A one-byte representation, whose length field 00 00 00 01 the whole representation after it
	 * completes; the record's representation must be 256 to 511 bytes long.
	 */
	static byte[] oneByteBeforeWhole(byte[] record, int headerLength) {
		return append(Arrays.copyOf(record, headerLength + 1), Arrays.copyOfRange(record, headerLength, record.length));
	}

	/**
	 * The record cut to a representation of ten bytes that holds its own length.
	 */
	static byte[] tenByteRepresentation(byte[] record, int headerLength) {
		byte[] bytes = Arrays.copyOf(record, headerLength + 10);
		ByteBuffer.wrap(bytes).putInt(8, bytes.length).putInt(headerLength, 10);
		return bytes;
	}

	/**
	 * Encodes with the default time zone set so that the hour of the day is past noon, where a
	 * 12-hour clock differs, and asserts that the byte at offset holds that hour.
	 */
	static void assertHourOfDay(Supplier<byte[]> encode, int offset) {
		TimeZone saved = TimeZone.getDefault();
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (15 - utcHour + 36) % 24 - 12)));
		try {
			int before = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			int hour = encode.get()[offset];
			int after = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			assertTrue("hour " + hour + ", expected " + before, hour == before || hour == after);
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}
