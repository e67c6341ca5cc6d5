package npr.util;

import java.util.Arrays;

import npr.biometric.IrisRecordEncoder;
import npr.biometric.IrisRecordValidator;
import npr.biometric.IrisRecord;
import npr.biometric.RecordParams;

public class BioIris {

	private static final byte[] emptyByteArray = new byte[] {};

	/**
	 * Generate Iris image from byte array data
	 * 
	 * @param eyeImage
	 *            Iris image in byte array data
	 * @param width
	 *            Iris image width
	 * @param height
	 *            Iris image height
	 * @param subjectId
	 *            Subject Id
	 * @param eyeid
	 *            Eye id (0x00: Eye id not recorded (single eye or unrecorded)
	 *            0x01: Right eye 0x02: Left eye)
	 * @param captureDevice
	 *            Capture device id
	 * @return the encoded iris record
	 */
	public static byte[] generateIrisISO2011(final byte[] eyeImage, int width,
			int height, String subjectId, String eyeid, String captureDevice) {

		IrisRecordEncoder encoder = new IrisRecordEncoder();
		RecordParams param = new RecordParams();
		param.setImageData(eyeImage);
		param.setWidth(width);
		param.setHeight(height);
		param.setSubjectId(subjectId);
		// The eye id travels in the sensorId field of RecordParams.
		param.setSensorId(eyeid);
		param.setCaptureDevice(captureDevice);

		return encoder.encode(param);
	}

	/**
	 * Extract iris image from iris template
	 * 
	 * @param data
	 *            Iris template in byte array format
	 * @return Iris image in byte array format
	 */
	public static byte[] getIrisImageFromISO2011(byte[] data) {

		try {
			IrisRecordValidator validator = new IrisRecordValidator();
			// The validator parses the data itself, so this record is parsed a second time below.
			if (!validator.validate(data, new StringBuilder())) {
				return emptyByteArray;
			}
			IrisRecord irisRecord = new IrisRecord(data);
			// A passing validation needs at least one non-empty representation, so get(0) exists
			// here.
			byte[] rep = (byte[]) irisRecord.getRepresentations().get(0);
			// image data follows the fixed representation fields after the extended header
			int start = IrisRecord.REPRESENTATION_HEADER_LENGTH + IrisRecord.getExtendedHeaderLength(rep) + 33;

			// The image runs to the end of the representation; e.g. an extended-header count of 0
			// gives start 18 + 1 + 33 = 52. A start past the end throws and yields the empty
			// array.
			return Arrays.copyOfRange(rep, start, rep.length);
		} catch (Exception e) {
			return emptyByteArray;
		}
	}

	/**
	 * Validate Iris template
	 * 
	 * @param data
	 *            Iris template in byte array format
	 * @return true if the template is a valid Iris template using iris records
	 */
	public static boolean isIrisISO2011Valid(final byte[] data) {
		IrisRecordValidator validator = new IrisRecordValidator();
		return validator.validate(data, new StringBuilder());
	}

}
