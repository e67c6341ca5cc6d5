/*
 * Builds a single-face FAC record as one byte array made of a 17-byte general header, then a
 * 51-byte face header, then the raw image bytes. Each field is built from a hex string by
 * HexUtil.hexToPaddedBytes and copied into its header buffer at a running offset. Each finished
 * header is then copied into the output at currentOffset. Only the length fields, the capture
 * time, the capture device, width and height come from input or the clock; every other field is a
 * fixed value. No state is kept between calls, but defaults are written back into the RecordParams
 * passed in.
 */
package npr.biometric;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class FacRecordEncoder {

	/**
	 * @param p is an instance of {@link npr.biometric.RecordParams} containing the record parameters
	 * @return Encoded FAC Record bytes
	 */
	public final byte[] encode(RecordParams p) {
		// 17 (General Header) + 51 (Face Record Header) + image data
		if (p.getImageData() == null) {
			// A null image is replaced on the caller's RecordParams itself, so later reads of p
			// see an empty array. The record is then the 68 header bytes alone, with an image size
			// of zero.
			p.setImageData(new byte[]{});
		}

		// The output is sized once from the image length, so a 1000-byte image gives 17 + 51 +
		// 1000 = 1068 bytes. Both headers are built in their own buffers and copied in at
		// currentOffset.
		final byte[] bytes = new byte[17 + 51 + p.getImageData().length];
		int currentOffset = 0;

		// General Header (17)
		byte[] generalHeader = new byte[17];
		// generalOffset advances by each field's returned length, so the fields must be appended
		// in this order. The six fields below add up to 16 bytes when each has its requested size,
		// which leaves the 17th byte at its zero initial value.
		int generalOffset = 0;

		byte[] formatId = HexUtil.hexToPaddedBytes(("46414300"), 4); // 46, 41, 43, 00
		System.arraycopy(formatId, 0, generalHeader, generalOffset, formatId.length);
		generalOffset += formatId.length;

		byte[] version = HexUtil.hexToPaddedBytes(("30333000"), 4); // 30, 33, 30, 00  
		System.arraycopy(version, 0, generalHeader, generalOffset, version.length);
		generalOffset += version.length;

		// The whole record length is written from the same sum used to size the array, so the two
		// agree; 1068 is passed as "42c" with a width of 4 bytes.
		byte[] totalFrLen = HexUtil.hexToPaddedBytes(Integer.toHexString(17 + 51 + p.getImageData().length), 4); // 17 + 51 + image length
		System.arraycopy(totalFrLen, 0, generalHeader, generalOffset, totalFrLen.length);
		generalOffset += totalFrLen.length;

		byte[] faceRecordCount = HexUtil.hexToPaddedBytes(("01"), 2); // 01 00
		System.arraycopy(faceRecordCount, 0, generalHeader, generalOffset, faceRecordCount.length);
		generalOffset += faceRecordCount.length;

		byte[] certificateFlag = HexUtil.hexToPaddedBytes(("00"), 1); // 00
		System.arraycopy(certificateFlag, 0, generalHeader, generalOffset, certificateFlag.length);
		generalOffset += certificateFlag.length;

		byte[] reserved = HexUtil.hexToPaddedBytes(("0000"), 1); // 00 00 ??
		System.arraycopy(reserved, 0, generalHeader, generalOffset, reserved.length);
		generalOffset += reserved.length;

		// Add to main record
		System.arraycopy(generalHeader, 0, bytes, currentOffset, generalHeader.length);
		currentOffset += generalHeader.length;

		// Face Record Header (51)
		byte[] faceRecordHeader = new byte[51];
		int frOffset = 0;

		// This length counts the face header and the image but not the general header, so a
		// 1000-byte image gives 1051, passed as "41b".
		byte[] faceRecordLen = HexUtil.hexToPaddedBytes(Integer.toHexString(51 + p.getImageData().length), 4); // 51 + image length
		System.arraycopy(faceRecordLen, 0, faceRecordHeader, frOffset, faceRecordLen.length);
		frOffset += faceRecordLen.length;

		// One Date is taken and every date-time field below is formatted from it, so year through
		// seconds all describe the same instant. SimpleDateFormat renders them in the JVM default
		// time zone.
		Date now = new Date();
		SimpleDateFormat dateFormat;

		// Date/Time Captured
		// YEAR
		dateFormat = new SimpleDateFormat("yyyy");
		String dateString = dateFormat.format(now);
		// Each part is formatted as decimal text, parsed back to an int and rendered again as hex,
		// so a month of 12 is written from "c". The year gets 2 bytes and every other part gets
		// one.
		int currentYear = Integer.parseInt(dateString);

		byte[] yyyy = HexUtil.hexToPaddedBytes(Integer.toHexString(currentYear), 2);
		System.arraycopy(yyyy, 0, faceRecordHeader, frOffset, yyyy.length);
		frOffset += yyyy.length;
		// MONTH
		dateFormat = new SimpleDateFormat("MM");
		dateString = dateFormat.format(now);
		int currentMonth = Integer.parseInt(dateString);

		byte[] MM = HexUtil.hexToPaddedBytes(Integer.toHexString(currentMonth), 1);
		System.arraycopy(MM, 0, faceRecordHeader, frOffset, MM.length);
		frOffset += MM.length;
		// DD
		dateFormat = new SimpleDateFormat("dd");
		dateString = dateFormat.format(now);
		int currentDay = Integer.parseInt(dateString);

		byte[] DD = HexUtil.hexToPaddedBytes(Integer.toHexString(currentDay), 1);
		System.arraycopy(DD, 0, faceRecordHeader, frOffset, DD.length);
		frOffset += DD.length;
		// HH
		dateFormat = new SimpleDateFormat("HH");
		dateString = dateFormat.format(now);
		int currentHH = Integer.parseInt(dateString);

		byte[] HH = HexUtil.hexToPaddedBytes(Integer.toHexString(currentHH), 1);
		System.arraycopy(HH, 0, faceRecordHeader, frOffset, HH.length);
		frOffset += HH.length;
		// mm
		dateFormat = new SimpleDateFormat("mm");
		dateString = dateFormat.format(now);
		int currentmm = Integer.parseInt(dateString);

		byte[] mm = HexUtil.hexToPaddedBytes(Integer.toHexString(currentmm), 1);
		System.arraycopy(mm, 0, faceRecordHeader, frOffset, mm.length);
		frOffset += mm.length;
		// ss
		dateFormat = new SimpleDateFormat("ss");
		dateString = dateFormat.format(now);
		int currentss = Integer.parseInt(dateString);

		byte[] ss = HexUtil.hexToPaddedBytes(Integer.toHexString(currentss), 1);
		System.arraycopy(ss, 0, faceRecordHeader, frOffset, ss.length);
		frOffset += ss.length;

		// Time Zone
		byte[] timeZone = HexUtil.hexToPaddedBytes(("FFFF"), 2); // FF FF
		System.arraycopy(timeZone, 0, faceRecordHeader, frOffset, timeZone.length);
		frOffset += timeZone.length;
		// Quality
		byte[] quality = HexUtil.hexToPaddedBytes(("01"), 1); // 01
		System.arraycopy(quality, 0, faceRecordHeader, frOffset, quality.length);
		frOffset += quality.length;
		// Face Information Length
		byte[] numByteFaceInfoBlock = HexUtil.hexToPaddedBytes(("01FF"), 2); // 01, FF ??
		System.arraycopy(numByteFaceInfoBlock, 0, faceRecordHeader, frOffset, numByteFaceInfoBlock.length);
		frOffset += numByteFaceInfoBlock.length;
		// Position Angle
		byte[] faceAngle = HexUtil.hexToPaddedBytes(("00"), 2); // 00 ??
		System.arraycopy(faceAngle, 0, faceRecordHeader, frOffset, faceAngle.length);
		frOffset += faceAngle.length;
		// Position Yaw
		byte[] faceYaw = HexUtil.hexToPaddedBytes(("00"), 1); // 00 ??
		System.arraycopy(faceYaw, 0, faceRecordHeader, frOffset, faceYaw.length);
		frOffset += faceYaw.length;
		// Position Pitch
		byte[] facePitch = HexUtil.hexToPaddedBytes(("00"), 2); // 00 ??
		System.arraycopy(facePitch, 0, faceRecordHeader, frOffset, facePitch.length);
		frOffset += facePitch.length;
		// Position Roll
		byte[] faceRoll = HexUtil.hexToPaddedBytes(("00"), 1); // 00 ??
		System.arraycopy(faceRoll, 0, faceRecordHeader, frOffset, faceRoll.length);
		frOffset += faceRoll.length;
		// Expression
		byte[] expression = HexUtil.hexToPaddedBytes(("00"), 1); // 00 ??
		System.arraycopy(expression, 0, faceRecordHeader, frOffset, expression.length);
		frOffset += expression.length;
		// Poses
		byte[] poses = HexUtil.hexToPaddedBytes(("00"), 1); // 00 ??
		System.arraycopy(poses, 0, faceRecordHeader, frOffset, poses.length);
		frOffset += poses.length;
		// Photo Session
		byte[] photoSession = HexUtil.hexToPaddedBytes(("00"), 1); // 00 ??
		System.arraycopy(photoSession, 0, faceRecordHeader, frOffset, photoSession.length);
		frOffset += photoSession.length;
		// Facial Features
		byte[] facialFeatures = HexUtil.hexToPaddedBytes(("00"), 3); // 00 ??
		System.arraycopy(facialFeatures, 0, faceRecordHeader, frOffset, facialFeatures.length);
		frOffset += facialFeatures.length;

		byte[] greyscaleScore = HexUtil.hexToPaddedBytes(("00"), 2); // 00 00 ??
		System.arraycopy(greyscaleScore, 0, faceRecordHeader, frOffset, greyscaleScore.length);
		frOffset += greyscaleScore.length;
		// reserved
		byte[] reserved2 = HexUtil.hexToPaddedBytes(("000"), 3); // 00 00  00 ??
		System.arraycopy(reserved2, 0, faceRecordHeader, frOffset, reserved2.length);
		frOffset += reserved2.length;
		// reserved
		byte[] reserved3 = HexUtil.hexToPaddedBytes(("000"), 3); // 00 00  00 ??
		System.arraycopy(reserved3, 0, faceRecordHeader, frOffset, reserved3.length);
		frOffset += reserved3.length;

		byte[] numOfPoints = HexUtil.hexToPaddedBytes(("00"), 1); // 00 
		System.arraycopy(numOfPoints, 0, faceRecordHeader, frOffset, numOfPoints.length);
		frOffset += numOfPoints.length;

		// A missing capture device is defaulted on p itself, so the caller's object holds "02"
		// after the call; the value is then written as one byte.
		if (p.getCaptureDevice() == null) {
			p.setCaptureDevice("02"); // Default Value 02
		}

		// Capture Device
		byte[] captureDevice = HexUtil.hexToPaddedBytes(p.getCaptureDevice(), 1);						// 1 byte
		System.arraycopy(captureDevice, 0, faceRecordHeader, frOffset, captureDevice.length);	//02
		frOffset += captureDevice.length;

		// Width and height are read from p as ints and written in 2 bytes each from their hex
		// text.
		byte[] horizontalSize = HexUtil.hexToPaddedBytes(Integer.toHexString(p.getWidth()), 2);
		System.arraycopy(horizontalSize, 0, faceRecordHeader, frOffset, horizontalSize.length);
		frOffset += horizontalSize.length;

		byte[] verticalSize = HexUtil.hexToPaddedBytes(Integer.toHexString(p.getHeight()), 2);			// 2 bytes
		System.arraycopy(verticalSize, 0, faceRecordHeader, frOffset, verticalSize.length);
		frOffset += verticalSize.length;

		byte[] scalar = HexUtil.hexToPaddedBytes(("01"), 1); 											// 01 
		System.arraycopy(scalar, 0, faceRecordHeader, frOffset, scalar.length);
		frOffset += scalar.length;

		byte[] CBEFFID = HexUtil.hexToPaddedBytes(("0001"), 2); 										// 0001
		System.arraycopy(CBEFFID, 0, faceRecordHeader, frOffset, CBEFFID.length);
		frOffset += CBEFFID.length;

		// this byte is left zeroed
		byte[] face = new byte[1];
		System.arraycopy(face, 0, faceRecordHeader, frOffset, face.length);
		frOffset += face.length;

		byte[] reserved4 = HexUtil.hexToPaddedBytes(("00"), 1); 									// 00 
		System.arraycopy(reserved4, 0, faceRecordHeader, frOffset, reserved4.length);
		frOffset += reserved4.length;

		// The image size holds the image length alone, so 1000 is written from "3e8" in 4 bytes.
		// It fills the last of the 51 header bytes.
		byte[] imageSize = HexUtil.hexToPaddedBytes(Integer.toHexString(p.getImageData().length), 4);	// 4 bytes
		System.arraycopy(imageSize, 0, faceRecordHeader, frOffset, imageSize.length);
		frOffset += imageSize.length;

		// Add to main record
		System.arraycopy(faceRecordHeader, 0, bytes, currentOffset, faceRecordHeader.length);
		currentOffset += faceRecordHeader.length;

		// The image is copied unchanged after the two headers, where currentOffset is 68.
		System.arraycopy(p.getImageData(), 0, bytes, currentOffset, p.getImageData().length);

		return bytes;
	}
}
