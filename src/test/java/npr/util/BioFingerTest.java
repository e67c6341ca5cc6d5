/*
 * Round-trip and validation tests for fingerprint records, built like the face tests on a 16-byte
 * header. A ten-byte image is encoded at 500 by 400, read at fixed offsets, validated and
 * extracted. Each FirValidator check is then made to fail alone, by one changed byte or by a
 * record rebuilt through Records. The finger position is also tested from the encoder side, where
 * the string "28" must give a valid record.
 */
package npr.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import npr.biometric.FingerRecord;
import npr.biometric.FirValidator;

import org.junit.Test;

public class BioFingerTest {

	private static final byte[] IMAGE = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };

	private static byte[] record() {
		return BioFinger.generateFingerprintISO2011(IMAGE, 500, 400, null, null);
	}

	@Test
	public void generateStoresSizesAndImage() {
		ByteBuffer record = ByteBuffer.wrap(record());
		// A 16-byte header plus 41 bytes of representation fields come before the image, so here
		// 57 + 10 = 67 bytes.
		assertEquals(57 + IMAGE.length, record.capacity());
		assertEquals(500, record.getShort(49));
		assertEquals(400, record.getShort(51));
		assertEquals(IMAGE.length, record.getInt(53));
	}

	@Test
	public void generatedRecordIsValid() {
		assertTrue(BioFinger.isFingerprintISO2011Valid(record()));
	}

	@Test
	public void extractGivesTheImageBack() {
		assertArrayEquals(IMAGE, BioFinger.getFpImageFromISO2011(record()));
	}

	private static void assertInvalid(int offset, int value, String reason) {
		byte[] record = record();
		record[offset] = (byte) value;
		assertInvalid(record, reason);
	}

	private static void assertInvalid(byte[] record, String reason) {
		StringBuilder reasons = new StringBuilder();
		assertFalse(new FirValidator().validate(record, reasons));
		assertEquals(reason, reasons.toString());
	}

	@Test
	public void eachCheckFailsWithItsReason() {
		// Offset 11 is the low byte of the length at 8, turning 67 into 68. Offset 13 is the low
		// byte of the count at 12. Offsets 35 to 48 lie in the representation that starts at 16.
		assertInvalid(0, 'X', "Invalid format identifer in FIR header : XIR");
		assertInvalid(5, '9', "Invalid version in FIR header : 090");
		assertInvalid(11, 68, "Invalid record length in FIR header : 68");
		assertInvalid(13, 0, "Invalid number of finger representations FIR header : 0");
		assertInvalid(14, 2, "Invalid certification flag FIR header : 2");
		assertInvalid(36, 16, "Invalid representation number in FIR header : 16");
		assertInvalid(48, 16, "Invalid image type in FIR header : 16");
		assertInvalid(47, 4, "Invalid image format in FIR header : 4");
	}

	@Test
	public void representationLengthPastTheEndIsRejected() {
		// A length of 1 to 3 bytes, the only one the length check can catch, is reported as too
		// short before it, so this record fails by the missing representation instead.
		byte[] record = record();
		// Byte 19 ends the representation length at 16, so 51 becomes 255, far more than the 51
		// bytes the record holds after its header.
		record[19] = (byte) 0xFF;
		assertFalse(BioFinger.isFingerprintISO2011Valid(record));
	}

	@Test
	public void fingerPositionPassesInsideItsRangesOnly() {
		assertTrue(BioFinger.isFingerprintISO2011Valid(BioFinger.generateFingerprintISO2011(IMAGE, 1, 1, "28", null)));
		// Position 11 fails while the encoded "28" passes, so the accepted positions cannot be one
		// range that starts below 11 and reaches 28.
		assertInvalid(35, 11, "Invalid finger position in FIR header : 11");
	}

	@Test
	public void aBadRepresentationBeforeAWholeOneFailsEachCheck() {
		byte[] record = record();
		// The changed byte sits in the first of two representations while the second is whole.
		// Each check must therefore cover the first representation, not only the last.
		assertInvalid(Records.changedBeforeWhole(record, 16, 36, 16), "Invalid representation number in FIR header : 16");
		assertInvalid(Records.changedBeforeWhole(record, 16, 35, 11), "Invalid finger position in FIR header : 11");
		assertInvalid(Records.changedBeforeWhole(record, 16, 48, 16), "Invalid image type in FIR header : 16");
		assertInvalid(Records.changedBeforeWhole(record, 16, 47, 4), "Invalid image format in FIR header : 4");
	}

	@Test
	public void representationTooShortForItsFieldsIsInvalid() {
		// Ten bytes hold the length field but not the 41 bytes of fields the validator reads after
		// it, which gives the too-short reason.
		assertInvalid(Records.tenByteRepresentation(record(), 16),
				"Invalid representation length in FIR header, representation is too short");
	}

	@Test
	public void nullRecordIsInvalidOnANewOrAUsedValidator() {
		FirValidator validator = new FirValidator();
		StringBuilder reasons = new StringBuilder();
		assertFalse(validator.validate(null, reasons));
		assertTrue(validator.validate(record(), reasons));
		assertFalse(validator.validate(null, reasons));
		// Reasons accumulate across calls. The valid record adds nothing, so the two null calls
		// give the text twice.
		assertEquals("Invalid FIR recordInvalid FIR record", reasons.toString());
	}

	@Test
	public void extractFromInvalidRecordIsEmpty() {
		byte[] record = record();
		record[0] = 'X';
		// A failing record yields an empty array rather than null.
		assertEquals(0, BioFinger.getFpImageFromISO2011(record).length);
	}

	@Test
	public void nullImageGivesValidHeaders() {
		byte[] record = BioFinger.generateFingerprintISO2011(null, 1, 1, null, null);
		assertEquals(57, record.length);
		assertTrue(BioFinger.isFingerprintISO2011Valid(record));
	}

	@Test
	public void recordWithTwoRepresentationsIsReadAsTwo() {
		byte[] record = record();
		byte[] representation = Arrays.copyOfRange(record, 16, record.length);
		List representations = new FingerRecord(Records.append(record, representation)).getRepresentations();
		assertEquals(2, representations.size());
		// The copy taken from offset 16 includes its length field, and both representations come
		// back equal to it.
		assertArrayEquals(representation, (byte[]) representations.get(0));
		assertArrayEquals(representation, (byte[]) representations.get(1));
	}

	@Test
	public void captureHourIsTheHourOfTheDay() {
		// Byte 24 must equal the hour of the day in the default time zone, checked past noon,
		// where a 12-hour value would differ.
		Records.assertHourOfDay(BioFingerTest::record, 24);
	}
}
