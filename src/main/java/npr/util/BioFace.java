package npr.util;

import java.util.Arrays;

import npr.biometric.FaceRecord;
import npr.biometric.FacRecordEncoder;
import npr.biometric.FacRecordValidator;
import npr.biometric.RecordParams;
import npr.biometric.HexUtil;

public class BioFace {

    private static final byte[] emptyByteArray = new byte[]{};

    /**
     * Extract face photo from ISO/EIC encoded face template
     *
     * @param data encoded face template
     * @return face photo in byte array format or an empty byte array if error
     */
    public static byte[] getFaceImageFromISO2011(byte[] data) {

        // Any failure returns an empty array instead of throwing.
        try {
            FacRecordValidator validator = new FacRecordValidator();
            // Validation runs first so the offset arithmetic below only sees records that passed.
            if (!validator.validate(data, new StringBuilder())) {
                return emptyByteArray;
            }
            FaceRecord faceRecord = new FaceRecord(data);
            // Only the first representation is read.
            byte[] rep = (byte[]) faceRecord.getRepresentations().get(0);
            // With base = 18 + extra block size + 17 + point block length, the four-byte image
            // length spans base+11 to base+15, and the image starts right after it at base+15.
            final int start = 18 + FaceRecord.getExtraBlockSize(rep)
                    + 17 + faceRecord.getPointBlockLength(rep) + 15;
            final int length = Integer.parseInt(HexUtil.bytesToDecimalString(Arrays.copyOfRange(rep,
                    18 + FaceRecord.getExtraBlockSize(rep) + 17 + faceRecord.getPointBlockLength(rep) + 11,
                    18 + FaceRecord.getExtraBlockSize(rep) + 17 + faceRecord.getPointBlockLength(rep) + 11 + 4)));

            // A start past the array end throws and yields the empty array.
            return Arrays.copyOfRange(rep, start, length + start);
        } catch (Exception e) {
            return emptyByteArray;
        }
    }

    /**
     * Generate face ISO/EIC from a face image
     *
     * @param faceImage     a face photo in byte array format
     * @param width         the width of the image
     * @param height        the height of the image
     * @param captureDevice the capture device type
     * @return the ISO/EIC encoded face photo
     */
    public static byte[] generateFaceISO2011(byte[] faceImage, int width, int height, String captureDevice) {
        // Unlike the reader, this method does not catch exceptions from the encoder.
        FacRecordEncoder encoder = new FacRecordEncoder();
        RecordParams param = new RecordParams();
        param.setImageData(faceImage);
        param.setWidth(width);
        param.setHeight(height);
        param.setCaptureDevice(captureDevice);

        return encoder.encode(param);
    }

    /**
     * Validate the face record
     *
     * @param isoData face record in byte array format
     * @return true if isoData is a valid face record
     */
    public static boolean isFaceISO2011Valid(byte[] isoData) {
        FacRecordValidator validator = new FacRecordValidator();
        return validator.validate(isoData, new StringBuilder());
    }

}
