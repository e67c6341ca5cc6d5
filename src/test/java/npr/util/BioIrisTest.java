/*
 * Round-trip and validation tests for iris records, on a 16-byte header like the fingerprint
 * tests. A ten-byte image is encoded at 640 by 480, read back at fixed offsets, validated and
 * extracted. IrisRecordValidator is then made to fail check by check, through one changed byte or
 * a record rebuilt by Records, and each failure must give one exact reason.
 */
package npr.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import npr.biometric.IrisRecord;
import npr.biometric.IrisRecordValidator;

import org.junit.Test;

public class BioIrisTest {

	private static final byte[] IMAGE = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };

	private static byte[] record() {
		return BioIris.generateIrisISO2011(IMAGE, 640, 480, null, null, null);
	}

	@Test
	public void generateStoresSizesAndImage() {
		ByteBuffer record = ByteBuffer.wrap(record());
		// A 16-byte header plus 52 bytes of representation fields come before the image, so here
		// 68 + 10 = 78 bytes.
		assertEquals(68 + IMAGE.length, record.capacity());
		assertEquals(640, record.getShort(41));
		assertEquals(480, record.getShort(43));
		assertEquals(IMAGE.length, record.getInt(64));
	}

	@Test
	public void generatedRecordIsValid() {
		assertTrue(BioIris.isIrisISO2011Valid(record()));
	}

	@Test
	public void extractGivesTheImageBack() {
		assertArrayEquals(IMAGE, BioIris.getIrisImageFromISO2011(record()));
	}

	private static void assertInvalid(int offset, int value, String reason) {
		byte[] record = record();
		record[offset] = (byte) value;
		assertInvalid(record, reason);
	}

	private static void assertInvalid(byte[] record, String reason) {
		StringBuilder reasons = new StringBuilder();
		assertFalse(new IrisRecordValidator().validate(record, reasons));
		assertEquals(reason, reasons.toString());
	}

	@Test
	public void eachCheckFailsWithItsReason() {
		// Offsets 11 and 13 are the low bytes of the record length at 8 and of the count at 12.
		// Offsets 14 and 15 stay in the header, and 36 to 39 lie in the representation that starts
		// at 16.
		assertInvalid(0, 'X', "Invalid format identifer in iir header : XIR");
		assertInvalid(5, '9', "Invalid version in iir header : 090");
		assertInvalid(11, 79, "Invalid record length in iir header : 79");
		assertInvalid(13, 0, "Invalid number of iris representaions iir header : 0");
		assertInvalid(14, 1, "Invalid certification flag iir header : 1");
		assertInvalid(15, 3, "Invalid number of eyes representation in iir header : 3");
		assertInvalid(36, 0, "Invalid representation number in iir header : 0");
		assertInvalid(37, 3, "Invalid eye label in iir header : 3");
		assertInvalid(38, 4, "Invalid image type in iir header : 4");
		assertInvalid(39, 3, "Invalid image format in iir header : 3");
	}

	@Test
	public void aBadRepresentationBeforeAWholeOneFailsEachCheck() {
		byte[] record = record();
		// A representation of 1 to 3 bytes, the only length the length check can catch, fails the
		// representation number check first.
		assertInvalid(Records.oneByteBeforeWhole(BioIris.generateIrisISO2011(new byte[300], 1, 1, null, null, null), 16),
				"Invalid representation number in iir header : -1");
		// The second representation is whole, so each failure here must come from the changed
		// first one.
		assertInvalid(Records.changedBeforeWhole(record, 16, 36, 0), "Invalid representation number in iir header : 0");
		assertInvalid(Records.changedBeforeWhole(record, 16, 37, 3), "Invalid eye label in iir header : 3");
		assertInvalid(Records.changedBeforeWhole(record, 16, 38, 4), "Invalid image type in iir header : 4");
		assertInvalid(Records.changedBeforeWhole(record, 16, 39, 3), "Invalid image format in iir header : 3");
	}

	@Test
	public void extractFromInvalidRecordIsEmpty() {
		byte[] record = record();
		record[0] = 'X';
		// A failing record yields an empty array rather than null.
		assertEquals(0, BioIris.getIrisImageFromISO2011(record).length);
	}

	@Test
	public void nullImageGivesValidHeaders() {
		byte[] record = BioIris.generateIrisISO2011(null, 1, 1, null, null, null);
		assertEquals(68, record.length);
		assertTrue(BioIris.isIrisISO2011Valid(record));
	}

	@Test
	public void recordWithTwoRepresentationsIsReadAsTwo() {
		byte[] record = record();
		byte[] representation = Arrays.copyOfRange(record, 16, record.length);
		List representations = new IrisRecord(Records.append(record, representation)).getRepresentations();
		assertEquals(2, representations.size());
		// The copy taken from offset 16 includes its length field, and the parser returns each
		// part starting there.
		assertArrayEquals(representation, (byte[]) representations.get(0));
		assertArrayEquals(representation, (byte[]) representations.get(1));
	}

	@Test
	public void captureHourIsTheHourOfTheDay() {
		// Byte 24 must equal the hour of the day in the default time zone, checked with that zone
		// set past noon.
		Records.assertHourOfDay(BioIrisTest::record, 24);
	}
}
