/*
 * Round-trip and validation tests for face records. A fixed ten-byte image is encoded at 640 by
 * 480, read back at fixed big-endian offsets, validated and extracted. Single bytes are then
 * changed, and FacRecordValidator must fail with one exact reason. Records rebuilds records with a
 * second representation or a cut one, to reach checks the plain record cannot.
 */
package npr.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import npr.biometric.FacRecordValidator;
import npr.biometric.FaceRecord;

import org.junit.Test;

public class BioFaceTest {

	private static final byte[] IMAGE = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };

	private static byte[] record() {
		return BioFace.generateFaceISO2011(IMAGE, 640, 480, null);
	}

	@Test
	public void generateStoresSizesAndImage() {
		ByteBuffer record = ByteBuffer.wrap(record());
		// A 17-byte header plus 51 bytes of representation fields come before the image, so here
		// 68 + 10 = 78 bytes.
		assertEquals(68 + IMAGE.length, record.capacity());
		assertEquals(640, record.getShort(55));
		assertEquals(480, record.getShort(57));
		assertEquals(IMAGE.length, record.getInt(64));
	}

	@Test
	public void generatedRecordIsValid() {
		assertTrue(BioFace.isFaceISO2011Valid(record()));
	}

	@Test
	public void extractGivesTheImageBack() {
		assertArrayEquals(IMAGE, BioFace.getFaceImageFromISO2011(record()));
	}

	private static void assertInvalid(int offset, int value, String reason) {
		byte[] record = record();
		record[offset] = (byte) value;
		assertInvalid(record, reason);
	}

	private static void assertInvalid(byte[] record, String reason) {
		StringBuilder reasons = new StringBuilder();
		// Comparing the whole text proves each bad record adds exactly one reason and nothing
		// else.
		assertFalse(new FacRecordValidator().validate(record, reasons));
		assertEquals(reason, reasons.toString());
	}

	@Test
	public void eachCheckFailsWithItsReason() {
		// Each offset changes the low byte of a big-endian field. At 11 it ends the record length
		// at 8, turning 78 into 79. At 13 it ends the count at 12, turning 1 into 0. At 20 it ends
		// the representation length that starts at 17.
		assertInvalid(0, 'X', "Invalid format identifer in FAC header : XAC");
		assertInvalid(5, '9', "Invalid version in FAC header : 090");
		assertInvalid(11, 79, "Invalid record length in FAC header : 79");
		assertInvalid(13, 0, "Invalid number of face representations FAC header : 0");
		assertInvalid(14, 2, "Invalid certification flag FAC header : 2");
		assertInvalid(20, 2, "Invalid representation length in FAC header : 0");
		assertInvalid(53, 8, "Invalid image type in FAC header : 8");
		assertInvalid(54, 4, "Invalid image format in FAC header : 4");
	}

	@Test
	public void aBadRepresentationBeforeAWholeOneFailsEachCheck() {
		// A 300-byte image makes the representation 51 + 300 = 351 bytes, inside the 256 to 511
		// range that oneByteBeforeWhole needs.
		byte[] record = BioFace.generateFaceISO2011(new byte[300], 1, 1, null);
		assertInvalid(Records.oneByteBeforeWhole(record, 17), "Invalid representation length in FAC header : 0");
		assertInvalid(Records.changedBeforeWhole(record, 17, 53, 8), "Invalid image type in FAC header : 8");
		assertInvalid(Records.changedBeforeWhole(record, 17, 54, 4), "Invalid image format in FAC header : 4");
	}

	@Test
	public void representationTooShortForItsFieldsIsInvalid() {
		// Ten bytes hold the length field but not the fields after it, which gives the too-short
		// reason.
		assertInvalid(Records.tenByteRepresentation(record(), 17),
				"Invalid representation length in FAC header, representation is too short");
	}

	@Test
	public void nullRecordIsInvalidOnANewOrAUsedValidator() {
		FacRecordValidator validator = new FacRecordValidator();
		StringBuilder reasons = new StringBuilder();
		assertFalse(validator.validate(null, reasons));
		assertTrue(validator.validate(record(), reasons));
		assertFalse(validator.validate(null, reasons));
		// The valid call adds nothing and the builder is appended to, never cleared, so the two
		// null calls leave the message twice.
		assertEquals("Invalid FAC recordInvalid FAC record", reasons.toString());
	}

	@Test
	public void extractFromInvalidRecordIsEmpty() {
		byte[] record = record();
		record[0] = 'X';
		// A failing record yields an empty array, not null.
		assertEquals(0, BioFace.getFaceImageFromISO2011(record).length);
	}

	@Test
	public void nullImageGivesValidHeaders() {
		byte[] record = BioFace.generateFaceISO2011(null, 1, 1, null);
		assertEquals(68, record.length);
		assertTrue(BioFace.isFaceISO2011Valid(record));
	}

	@Test
	public void recordWithTwoRepresentationsIsReadAsTwo() {
		byte[] record = record();
		byte[] representation = Arrays.copyOfRange(record, 17, record.length);
		List representations = new FaceRecord(Records.append(record, representation)).getRepresentations();
		assertEquals(2, representations.size());
		// Each representation comes back starting at its own length field, like the copy taken
		// from offset 17.
		assertArrayEquals(representation, (byte[]) representations.get(0));
		assertArrayEquals(representation, (byte[]) representations.get(1));
	}

	@Test
	public void fieldsWithTheirTopBitSetAreWrittenAsGiven() {
		ByteBuffer record = ByteBuffer.wrap(BioFace.generateFaceISO2011(IMAGE, 40000, 1, null));
		// getShort is signed, so 40000 reads back as -25536. The expected values are cast to short
		// to match, and the field at 28 holds all ones.
		assertEquals((short) 0xFFFF, record.getShort(28));
		assertEquals((short) 40000, record.getShort(55));
	}

	@Test
	public void captureHourIsTheHourOfTheDay() {
		// Byte 25 must equal the hour of the day in the default time zone, checked with that zone
		// set so the hour is past noon.
		Records.assertHourOfDay(BioFaceTest::record, 25);
	}
}
