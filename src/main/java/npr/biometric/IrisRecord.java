package npr.biometric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parses a 16-byte header followed by representations laid end to end, each starting with its own
 * four-byte big-endian length.
 */
public final class IrisRecord {

	/**
	 * Header layout: format id 0-3, version 4-7, record length 8-11, representation count 12-13,
	 * certification flag 14, eye count 15.
	 */
	private static final int HEADER_LENGTH = 16;
	private static final int STANDARD_MARKER_LENGTH = 4;
	private static final int VERSION_NUMBER_LENGTH = 4;
	public static final int RECORD_LENGTH_LENGTH = 4;
	public static final int REPRESENTATION_NUMBER_LENGTH = 2;
	public static final int EYE_LABEL_LENGTH = 1;
	public static final int IMAGE_TYPE_LENGTH = 1;
	public static final int IMAGE_FORMAT_LENGTH = 1;
	// Offset inside a representation where the extended header starts
	public static final int REPRESENTATION_HEADER_LENGTH = 18;

    private byte[] header;
	private List representations;
	private byte[] data;

	/**
	 *
	 * @param data ISO data
	 */
	public IrisRecord(final byte[] data) {
		this.data = data;
        // copyOfRange zero-pads input shorter than 16 bytes, so only null data throws here.
        this.header = Arrays.copyOfRange(data, 0, HEADER_LENGTH);
        this.representations = new ArrayList();
		this.parseRepresentations();
	}

	/**
	 * Get the format identifer
	 *
	 * @return format identifer
	 */
	public final String getFormatId() {
		return new String(Arrays.copyOfRange(header, 0, STANDARD_MARKER_LENGTH)).trim();
	}

	/**
	 * Get version number
	 *
	 * @return version number
	 */
	public final String getVersion() {
		return new String(Arrays.copyOfRange(header, STANDARD_MARKER_LENGTH,
				STANDARD_MARKER_LENGTH + VERSION_NUMBER_LENGTH)).trim();
	}

	/**
	 * Parse & get all representations from the record (if any)
	 */
	private void parseRepresentations() {
		int numberOfRepresentations = getRepresentationCount(); // number of representations in the record

		for (int i = 0; i < numberOfRepresentations; i++) {
			// Each start follows the kept representations; e.g. after 100 and 80 bytes the next
			// starts at 196. A rejected one adds nothing, so every later read repeats it and is
			// rejected too.
			int startIndex = HEADER_LENGTH + HexUtil.totalByteLength(representations);
			byte[] representation = null;
			try {
				// A length above Integer.MAX_VALUE, or a start past the data end, throws and drops
				// this representation.
				int repLength = Integer.parseInt(HexUtil.bytesToDecimalString(Arrays.copyOfRange(
						data, startIndex, startIndex + RECORD_LENGTH_LENGTH)));
				if (repLength > data.length - startIndex) {
					throw new Exception("Invalid IIR, Iris representation length (" + repLength
							+ ") is greater than the remaining ISO length (" + (data.length - startIndex) + ")");
				}

				representation = Arrays.copyOfRange(data, startIndex, startIndex + repLength);
			} catch (Exception ex) {
				//Ignore
			}
			if (representation != null) {
				representations.add(representation);
			}
		}
	}

	/**
	 * Get number of representations in the record
	 *
	 * @return number of representations
	 */
	public final int getRepresentationCount() {
		return Integer.parseInt(HexUtil.bytesToDecimalString(Arrays.copyOfRange(header, 12, 12 + REPRESENTATION_NUMBER_LENGTH)));
	}

	/**
	 * Get certification flag in the record
	 *
	 * @return certification flag
	 */
	public final String getCertificationFlag() {
		return HexUtil.bytesToDecimalString(Arrays.copyOfRange(header, 14, 15));
	}

	/**
	 * Get eye count in the record
	 *
	 * @return eye count
	 */
	public final int getEyeCount() {
		return Integer.parseInt(HexUtil.bytesToDecimalString(Arrays.copyOfRange(header, 15, 16)));
	}

	/**
	 * Get record length
	 *
	 * @return record length
	 */
	public final int getRecordLength() {
		return Integer.parseInt(HexUtil.bytesToDecimalString(Arrays.copyOfRange(header, VERSION_NUMBER_LENGTH
				+ STANDARD_MARKER_LENGTH, VERSION_NUMBER_LENGTH + STANDARD_MARKER_LENGTH + RECORD_LENGTH_LENGTH)));
	}

	/**
	 * Get representation extended header length
	 *
	 * @param isoData representation isoData
	 * @return extended header length
	 */
	public static int getExtendedHeaderLength(final byte[] isoData) {
		// A count byte at index 18 is followed by five bytes per entry; e.g. a count of 2 gives 2
		// * 5 + 1 = 11.
		int length;
		int extendedHeaderPosition = REPRESENTATION_HEADER_LENGTH;
		int extendedHeaderLength = Integer.parseInt(HexUtil.bytesToDecimalString(Arrays.copyOfRange(isoData, extendedHeaderPosition,
				extendedHeaderPosition + 1)));
		if (extendedHeaderLength == 0) {
			length = 1;
		} else {
			length = (extendedHeaderLength * 5) + 1;
		}
		return length;
	}

	/**
	 * Get all representations from the record
	 *
	 * @return list of representations
	 */
	public final List getRepresentations() {
		// Returns the list itself, so changes made by callers alter this record.
		return representations;
	}
}
