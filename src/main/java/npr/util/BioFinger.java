package npr.util;

import npr.biometric.FingerRecord;
import npr.biometric.FirEncoder;
import npr.biometric.FirValidator;
import npr.biometric.RecordParams;

public class BioFinger {

	private static final byte[] emptyByteArray = new byte[] {};

	/**
	 * Generate finger print ISO/EIC from an RAW image
	 * 
	 * @param fingerImage
	 *            a finger print photo in byte array format
	 * @param width
	 *            the width of the image
	 * @param height
	 *            the height of the image
	 * @param subjectId
	 *            the subject id
	 * @param captureDevice
	 *            the capture device type
	 * @return the ISO/EIC encoded finger print photo
	 */
	public static byte[] generateFingerprintISO2011(final byte[] fingerImage,
			int width, int height, String subjectId, String captureDevice) {
		// Unlike generateFaceISO2011, the subject id is passed through to the encoder.
		FirEncoder encoder = new FirEncoder();
		RecordParams param = new RecordParams();
		param.setImageData(fingerImage);
		param.setWidth(width);
		param.setHeight(height);
		param.setSubjectId(subjectId);
		param.setCaptureDevice(captureDevice);

		return encoder.encode(param);
	}

	/**
	 * Validate the fingerprint record
	 * 
	 * @param data
	 *            fingerprint record in byte array format
	 * @return true if data is a valid fingerprint record
	 */
	public static boolean isFingerprintISO2011Valid(byte[] data) {
		FirValidator validator = new FirValidator();
		return validator.validate(data, new StringBuilder());
	}

	/**
	 * Extract finger print from ISO/EIC encoded finger print template
	 * 
	 * @param data
	 *            encoded finger print template
	 * @return finger print in byte array format or an empty byte array if error
	 */
	public static byte[] getFpImageFromISO2011(byte[] data) {
		// Any failure, including get(0) throwing on an empty representation list, returns an empty
		// array instead of propagating.
		try {
			FirValidator validator = new FirValidator();
			// Validation runs before parsing, so only records that passed are read.
			if (!validator.validate(data, new StringBuilder())) {
				return emptyByteArray;
			}
			FingerRecord fingerRecord = new FingerRecord(data);
			// Only the first representation is read.
			byte[] rep = (byte[]) fingerRecord.getRepresentations().get(0);
			return fingerRecord.getImageData(rep);
		} catch (Exception e) {
			return emptyByteArray;
		}
	}
}
