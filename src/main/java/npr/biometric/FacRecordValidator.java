package npr.biometric;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The fields hold state from the last validate call, so one instance must not validate two records
 * at once.
 */
public final class FacRecordValidator {
	/**
	 * Validates the header fields of a FAC face image data record given as raw bytes.
	 */

	private byte[] data;
	private FaceRecord record;
	private List representations;

	/**
	 * Checks the record header and its representations.
	 *
	 * @param data The encoded data.
	 * @param reasons receives the reasons of failed checks
	 * @return true if all checks pass
	 */
	public final boolean validate(byte[] data, StringBuilder reasons) {
		this.data = data;
		record = null;
		try {
			record = new FaceRecord(data);
		} catch (Exception ignore) {
		}

		if (record == null) {
			reasons.append("Invalid FAC record");
			return false;
		}

		representations = record.getRepresentations();

		// Checks run in order, and each runs only while every earlier one passed. Reasons
		// therefore gets at most one header failure, but the representation checks may append
		// several.
		boolean verified = true;

		// (1) The format identifier is "FAC".
		final String formatIdentifer = record.getFormatIdentifier();
		if (!"FAC".equals(formatIdentifer)) {
			verified = false;
			reasons.append("Invalid format identifer in FAC header : ").append(formatIdentifer);
		}

		// (2) The version contains "30".
		if (verified) {
			final String version = record.getVersion();
			if (!version.contains("30")) {
				verified = false;
				reasons.append("Invalid version in FAC header : ").append(version);
			}
		}

		// (3) The record length is equal to the actual length of the data.
		if (verified) {
			final int recordLength = record.getRecordLength();
			if (recordLength != data.length) {
				verified = false;
				reasons.append("Invalid record length in FAC header : ").append(recordLength);
			}
		}

		// (4) The number of face representations is (shall be nonzero and) less than 65536
		if (verified) {
			final int repCount = record.getRepresentationCount();
			// The count must lie in 1..65535.
			if (repCount <= 0 || repCount > 65535) {
				verified = false;
				reasons.append("Invalid number of face representations FAC header : ").append(repCount);
			}
		}

		// (5) The Certification Flag is either 00000000 (0x00) or 00000001 (0x01)
		if (verified) {
			final String certificationFlag = record.getCertificationFlag();
			// The flag text is parsed as a decimal number. Non-numeric text throws
			// NumberFormatException out of validate.
			if (Integer.valueOf(certificationFlag) != 0 && Integer.valueOf(certificationFlag) != 1) {
				verified = false;
				reasons.append("Invalid certification flag FAC header : ").append(certificationFlag);
			}
		}

		// (6) Each Length of FAC data record is equal to the actual size of its own data record.
		if (verified) {
			verified = checkRepresentationLengths(reasons);
		}

		// (7) and (8) read past the end of a representation too short for its fields, which throws.
		try {
			// (7) Each image type is between 0 and 7.
			if (verified) {
				verified = checkImageTypes(reasons);
			}

			// (8) Each image format is between 0 and 3.
			if (verified) {
				verified = checkImageFormats(reasons);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			verified = false;
			reasons.append("Invalid representation length in FAC header, representation is too short");
		}

		return verified;
	}

	/**
	 * (6) Each Length of FAC data record is equal to the actual size of its own data record.
	 */
	private boolean checkRepresentationLengths(StringBuilder reasons) {
		// A record with no representations fails this check.
		boolean verified = !representations.isEmpty();

		Iterator it = representations.iterator();
		while (it.hasNext()) {
			byte[] representation = (byte[]) it.next();

			if (representation.length == 0) {
				verified = false;
				continue;
			}

			// The first four bytes of each representation hold its own length, read through a
			// decimal string.
			final int length = Integer.parseInt(HexUtil.bytesToDecimalString(Arrays.copyOfRange(representation, 0, 4)));
			if (length != representation.length) {
				verified = false;
				reasons.append("Invalid representation length in FAC header : ").append(length);
			}
		}

		return verified;
	}

	/**
	 * Each image type is between 0 and 7.
	 */
	private boolean checkImageTypes(StringBuilder reasons) {
		boolean verified = !representations.isEmpty();

		Iterator it = representations.iterator();
		while (it.hasNext()) {
			byte[] representation = (byte[]) it.next();

			if (representation.length == 0) {
				verified = false;
				continue;
			}

			// The image type byte comes after 18 bytes, the extra block, 17 more bytes and the
			// point block.
			final int offset = 18 + FaceRecord.getExtraBlockSize(representation) + 17 + record.getPointBlockLength(representation);
			final int imageType = Integer.parseInt(HexUtil.bytesToDecimalString(Arrays.copyOfRange(representation, offset, offset + 1)));
			if (imageType < 0 || imageType > 7) {
				verified = false;
				reasons.append("Invalid image type in FAC header : ").append(imageType);
			}
		}

		return verified;
	}

	/**
	 * (8) Each image format is between 0 and 3.
	 */
	private boolean checkImageFormats(StringBuilder reasons) {
		boolean verified = !representations.isEmpty();

		Iterator it = representations.iterator();
		while (it.hasNext()) {
			byte[] representation = (byte[]) it.next();

			if (representation.length == 0) {
				verified = false;
				continue;
			}

			// The image format byte directly follows the image type byte.
			final int offset = 18 + FaceRecord.getExtraBlockSize(representation) + 17 + record.getPointBlockLength(representation) + 1;
			final int imageFormat = Integer.parseInt(HexUtil.bytesToDecimalString(Arrays.copyOfRange(representation, offset, offset + 1)));
			if (imageFormat != 0 && imageFormat != 1 && imageFormat != 2 && imageFormat != 3) {
				verified = false;
				reasons.append("Invalid image format in FAC header : ").append(imageFormat);
			}
		}

		return verified;
	}
}
