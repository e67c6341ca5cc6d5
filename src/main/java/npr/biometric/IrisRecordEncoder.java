/*
 * Builds a single iris IIR record as one byte array made of a 16-byte general header, then a
 * 52-byte iris header, then the raw image bytes. Each field is produced from a hex string by
 * HexUtil.hexToPaddedBytes and copied into its header buffer at a running offset. Each complete
 * header is then copied into the output in order. Lengths, capture time, subject id, sensor id,
 * capture device, width and height vary with input or the clock; the rest are fixed values.
 * Defaults for missing parameters are written back into the RecordParams it receives.
 */
package npr.biometric;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class IrisRecordEncoder {

	/**
	 * @param p is an instance of {@link npr.biometric.RecordParams} containing the record parameters
	 * @return Encoded IIR Record bytes
	 */
	public final byte[] encode(RecordParams p) {
		// 16 (General Header) + 52 (Iris Record Header) + image data
		if (p.getImageData() == null) {
			// A null image is replaced on the caller's RecordParams, so the record is then the 68
			// header bytes alone with an image length of zero.
			p.setImageData(new byte[]{});
		}

		// The output is sized once, so a 1000-byte image gives 16 + 52 + 1000 = 1068 bytes.
		final byte[] bytes = new byte[16 + 52 + p.getImageData().length];
		int currentOffset = 0;

		// General Header (16)
		byte[] generalHeader = new byte[16];
		// The six fields below fill all 16 bytes when each has its requested size. generalOffset
		// must advance after every copy, or later fields overwrite earlier ones.
		int generalOffset = 0;

		byte[] formatId = HexUtil.hexToPaddedBytes(("49495200"), 4); // 49, 49, 52, 00
		System.arraycopy(formatId, 0, generalHeader, generalOffset, formatId.length);
		generalOffset += formatId.length;

		byte[] version = HexUtil.hexToPaddedBytes(("30323000"), 4); // 30, 32, 30, 00  
		System.arraycopy(version, 0, generalHeader, generalOffset, version.length);
		generalOffset += version.length;

		// This uses the same sum as the array size, so 1068 is written from "42c".
		byte[] totalFrLen = HexUtil.hexToPaddedBytes(Integer.toHexString(16 + 52 + p.getImageData().length), 4); // 16 + 52 + image length
		System.arraycopy(totalFrLen, 0, generalHeader, generalOffset, totalFrLen.length);
		generalOffset += totalFrLen.length;

		byte[] irisRecordCount = HexUtil.hexToPaddedBytes(("01"), 2); // 01 00
		System.arraycopy(irisRecordCount, 0, generalHeader, generalOffset, irisRecordCount.length);
		generalOffset += irisRecordCount.length;

		byte[] certificateFlag = HexUtil.hexToPaddedBytes(("00"), 1); // 00
		System.arraycopy(certificateFlag, 0, generalHeader, generalOffset, certificateFlag.length);
		generalOffset += certificateFlag.length;

		// Unlike the face encoder's general header, this last byte is set to 01 rather than left
		// at zero.
		byte[] reserved = HexUtil.hexToPaddedBytes(("01"), 1); // 01
		System.arraycopy(reserved, 0, generalHeader, generalOffset, reserved.length);
		generalOffset += reserved.length;

		// Add to main record
		System.arraycopy(generalHeader, 0, bytes, currentOffset, generalHeader.length);
		currentOffset += generalHeader.length;

		// Iris Record Header (52)
		byte[] irisRecordHeader = new byte[52];
		int frOffset = 0;

		// This length counts only the iris header plus the image, so 1000 image bytes give 1052,
		// passed as "41c".
		byte[] irisRecordLen = HexUtil.hexToPaddedBytes(Integer.toHexString(52 + p.getImageData().length), 4); // 52 + image length
		System.arraycopy(irisRecordLen, 0, irisRecordHeader, frOffset, irisRecordLen.length);
		frOffset += irisRecordLen.length;

		// All date-time fields come from this single Date, formatted in the JVM default time zone.
		// Each part is parsed as decimal and rewritten as hex, with the year in 2 bytes and the
		// rest in 1.
		Date now = new Date();
		SimpleDateFormat dateFormat;

		// Date/Time Captured
		// YEAR
		dateFormat = new SimpleDateFormat("yyyy");
		String dateString = dateFormat.format(now);
		int currentYear = Integer.parseInt(dateString);

		byte[] yyyy = HexUtil.hexToPaddedBytes(Integer.toHexString(currentYear), 2);
		System.arraycopy(yyyy, 0, irisRecordHeader, frOffset, yyyy.length);
		frOffset += yyyy.length;
		// MONTH
		dateFormat = new SimpleDateFormat("MM");
		dateString = dateFormat.format(now);
		int currentMonth = Integer.parseInt(dateString);

		byte[] MM = HexUtil.hexToPaddedBytes(Integer.toHexString(currentMonth), 1);
		System.arraycopy(MM, 0, irisRecordHeader, frOffset, MM.length);
		frOffset += MM.length;
		// DD
		dateFormat = new SimpleDateFormat("dd");
		dateString = dateFormat.format(now);
		int currentDay = Integer.parseInt(dateString);

		byte[] DD = HexUtil.hexToPaddedBytes(Integer.toHexString(currentDay), 1);
		System.arraycopy(DD, 0, irisRecordHeader, frOffset, DD.length);
		frOffset += DD.length;
		// HH
		dateFormat = new SimpleDateFormat("HH");
		dateString = dateFormat.format(now);
		int currentHH = Integer.parseInt(dateString);

		byte[] HH = HexUtil.hexToPaddedBytes(Integer.toHexString(currentHH), 1);
		System.arraycopy(HH, 0, irisRecordHeader, frOffset, HH.length);
		frOffset += HH.length;
		// mm
		dateFormat = new SimpleDateFormat("mm");
		dateString = dateFormat.format(now);
		int currentmm = Integer.parseInt(dateString);

		byte[] mm = HexUtil.hexToPaddedBytes(Integer.toHexString(currentmm), 1);
		System.arraycopy(mm, 0, irisRecordHeader, frOffset, mm.length);
		frOffset += mm.length;
		// ss
		dateFormat = new SimpleDateFormat("ss");
		dateString = dateFormat.format(now);
		int currentss = Integer.parseInt(dateString);

		byte[] ss = HexUtil.hexToPaddedBytes(Integer.toHexString(currentss), 1);
		System.arraycopy(ss, 0, irisRecordHeader, frOffset, ss.length);
		frOffset += ss.length;

		// Time Zone
		byte[] timeZone = HexUtil.hexToPaddedBytes(("FFFF"), 2); // FF FF
		System.arraycopy(timeZone, 0, irisRecordHeader, frOffset, timeZone.length);
		frOffset += timeZone.length;
		// Quality
		byte[] quality = HexUtil.hexToPaddedBytes(("01"), 1); // 01
		System.arraycopy(quality, 0, irisRecordHeader, frOffset, quality.length);
		frOffset += quality.length;
		// IIB Length (Block)
		byte[] numByteIrisInfoBlock = HexUtil.hexToPaddedBytes(("01FF"), 2); // 01, FF ??
		System.arraycopy(numByteIrisInfoBlock, 0, irisRecordHeader, frOffset, numByteIrisInfoBlock.length);
		frOffset += numByteIrisInfoBlock.length;

		// reserved
		byte[] reserved2 = HexUtil.hexToPaddedBytes(("00"), 2); // 00 00 ??
		System.arraycopy(reserved2, 0, irisRecordHeader, frOffset, reserved2.length);
		frOffset += reserved2.length;

		byte[] reserved3 = HexUtil.hexToPaddedBytes(("00"), 1); // 00
		System.arraycopy(reserved3, 0, irisRecordHeader, frOffset, reserved3.length);
		frOffset += reserved3.length;

		byte[] reserved4 = HexUtil.hexToPaddedBytes(("01"), 2); // 01 ??
		System.arraycopy(reserved4, 0, irisRecordHeader, frOffset, reserved4.length);
		frOffset += reserved4.length;

		// Defaults for subject id, sensor id and capture device are stored into p itself, so the
		// caller sees "01", "02" and "0A" afterwards. Each value is written as one byte.
		if (p.getSubjectId() == null) {
			p.setSubjectId("01"); // Default Value 01
		}

		// Subject ID
		byte[] subjectID = HexUtil.hexToPaddedBytes(p.getSubjectId(), 1); //1 Byte
		System.arraycopy(subjectID, 0, irisRecordHeader, frOffset, subjectID.length);
		frOffset += subjectID.length;

		if (p.getSensorId() == null) {
			p.setSensorId("02"); // Default Value 02
		}

		// Iris Type
		byte[] irisType = HexUtil.hexToPaddedBytes(p.getSensorId(), 1); //1 Byte
		System.arraycopy(irisType, 0, irisRecordHeader, frOffset, irisType.length);
		frOffset += irisType.length;

		if (p.getCaptureDevice() == null) {
			p.setCaptureDevice("0A"); // Default Value 0A
		}

		// ENDIANESS
		byte[] endianess = HexUtil.hexToPaddedBytes(p.getCaptureDevice(), 1); // 1 Byte
		System.arraycopy(endianess, 0, irisRecordHeader, frOffset, endianess.length);
		frOffset += endianess.length;

		byte[] aquisitionID = HexUtil.hexToPaddedBytes(("45"), 1); // 45 ?? <= 1Byte
		System.arraycopy(aquisitionID, 0, irisRecordHeader, frOffset, aquisitionID.length);
		frOffset += aquisitionID.length;

		// Width and height are read from p as ints and written in 2 bytes each from their hex
		// text.
		byte[] horizontalSize = HexUtil.hexToPaddedBytes(Integer.toHexString(p.getWidth()), 2); // 02 Bytes
		System.arraycopy(horizontalSize, 0, irisRecordHeader, frOffset, horizontalSize.length);
		frOffset += horizontalSize.length;

		byte[] verticalSize = HexUtil.hexToPaddedBytes(Integer.toHexString(p.getHeight()), 2); // 02 Bytes
		System.arraycopy(verticalSize, 0, irisRecordHeader, frOffset, verticalSize.length);
		frOffset += verticalSize.length;

		byte[] offset = HexUtil.hexToPaddedBytes(("08"), 1); // 08 ?? 1 Byte
		System.arraycopy(offset, 0, irisRecordHeader, frOffset, offset.length);
		frOffset += offset.length;
		byte[] significantBits = HexUtil.hexToPaddedBytes(("E008"), 2); // E0 08 Bytes
		System.arraycopy(significantBits, 0, irisRecordHeader, frOffset, significantBits.length);
		frOffset += significantBits.length;

		// reserved
		byte[] reserved5 = HexUtil.hexToPaddedBytes(("00"), 2); // 00 00 ??
		System.arraycopy(reserved5, 0, irisRecordHeader, frOffset, reserved5.length);
		frOffset += reserved5.length;
		// reserved
		byte[] reserved6 = HexUtil.hexToPaddedBytes(("FFFF"), 2); // FF FF ??
		System.arraycopy(reserved6, 0, irisRecordHeader, frOffset, reserved6.length);
		frOffset += reserved6.length;
		// reserved
		byte[] reserved7 = HexUtil.hexToPaddedBytes(("00"), 2); // 00 00 ??
		System.arraycopy(reserved7, 0, irisRecordHeader, frOffset, reserved7.length);
		frOffset += reserved7.length;
		byte[] reserved8 = HexUtil.hexToPaddedBytes(("00"), 2); // 00 00 ??
		System.arraycopy(reserved8, 0, irisRecordHeader, frOffset, reserved8.length);
		frOffset += reserved8.length;
		byte[] reserved9 = HexUtil.hexToPaddedBytes(("00"), 2); // 00 00 ??
		System.arraycopy(reserved9, 0, irisRecordHeader, frOffset, reserved9.length);
		frOffset += reserved9.length;
		byte[] reserved10 = HexUtil.hexToPaddedBytes(("00"), 2); // 00 00 ??
		System.arraycopy(reserved10, 0, irisRecordHeader, frOffset, reserved10.length);
		frOffset += reserved10.length;
		byte[] reserved11 = HexUtil.hexToPaddedBytes(("00"), 2); // 00 00 ??
		System.arraycopy(reserved11, 0, irisRecordHeader, frOffset, reserved11.length);
		frOffset += reserved11.length;
		// reserved; these bytes are left zeroed
		byte[] reserved12 = new byte[2];
		System.arraycopy(reserved12, 0, irisRecordHeader, frOffset, reserved12.length);
		frOffset += reserved12.length;

		// The image length is written on its own, so 1000 comes from "3e8" in 4 bytes.
		byte[] imageLength = HexUtil.hexToPaddedBytes(Integer.toHexString(p.getImageData().length), 4);
		System.arraycopy(imageLength, 0, irisRecordHeader, frOffset, imageLength.length);
		frOffset += imageLength.length;

		// Add to main record
		System.arraycopy(irisRecordHeader, 0, bytes, currentOffset, irisRecordHeader.length);
		currentOffset += irisRecordHeader.length;

		// The image is appended unchanged after the 68 header bytes.
		System.arraycopy(p.getImageData(), 0, bytes, currentOffset, p.getImageData().length);

		return bytes;
	}
}
