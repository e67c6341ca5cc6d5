package npr.biometric;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class represents the FIR data encoder.
 * <p>
 * It writes a 16 byte record header, a 41 byte representation header and the image data.
 */
public final class FirEncoder {
  
  /** Format identifier of the record, hex encoded.*/
  private final static String FORMAT_ID = "46495200";
  /** Record version, hex encoded.*/
  private final static String VERSION = "30323000";
  
  /**
   * Constructor
   */
  public FirEncoder() {
    
  }
  
  /**
   * Method that encodes a list of parameters to a FIR byte array. It uses the
   * HexUtil class to encode the parameters.
   * 
   * @param data
   *          contains the parameters to encode it to a byte array.
   * @return the encoded FIR byte array.
   */
  public final byte[] encode(final RecordParams data)
  {
    // This mutates the caller's RecordParams: a null image becomes an empty array, so every length
    // below can be computed.
    if(data.getImageData() == null){
      data.setImageData(new byte[0]);
    }
    // complete record: record header + representation header + image data
    byte[] fir = new byte[57 + data.getImageData().length];
    
  	//create RecordHeader
    byte[] FirRecordHeader = new byte[16];
    int start = 0;
    byte[] bytes;
    //Put format identifier in Header
    bytes = HexUtil.hexToPaddedBytes(FORMAT_ID, 4);
    // Each field advances start by the number of bytes returned. Every hexToPaddedBytes call must
    // therefore yield exactly the requested width, or the 16- and 41-byte layouts shift.
    System.arraycopy(bytes, 0, FirRecordHeader, start, bytes.length);
    start += bytes.length;
    
    //Put version in Header
    bytes = HexUtil.hexToPaddedBytes(VERSION, 4);
    System.arraycopy(bytes, 0, FirRecordHeader, start, bytes.length);
    start += bytes.length;
    
    // This must equal fir.length, because FirValidator rejects a record length that differs from
    // the array length. 100 image bytes give 157, written as hex text.
    int sizeOfRecord = 57 + data.getImageData().length;
    //Put record length in header
    bytes = HexUtil.hexToPaddedBytes(Integer.toHexString(sizeOfRecord), 4);
    System.arraycopy(bytes, 0, FirRecordHeader, start, bytes.length);
    start += bytes.length;
    
    //Put representation count in Header
    bytes = HexUtil.hexToPaddedBytes("01", 2);
    // The count is fixed at one because exactly one representation follows.
    System.arraycopy(bytes, 0, FirRecordHeader, start, bytes.length);
    start += bytes.length;
    
    //Put certification flag in Header
    bytes = HexUtil.hexToPaddedBytes("00", 1);
    System.arraycopy(bytes, 0, FirRecordHeader, start, bytes.length);
    start += bytes.length;
    
    //Put Reserved byte in Header
    bytes = HexUtil.hexToPaddedBytes("01", 1);
    // There is no advance after the last field, since 4+4+4+2+1+1 fills all 16 bytes.
    System.arraycopy(bytes, 0, FirRecordHeader, start, bytes.length);
    
    System.arraycopy(FirRecordHeader, 0, fir, 0, 16);
     
    /*****************/
    
    //create Representation Header
    byte[] FirRepresentationHeader = new byte[41];
    // The length includes its own header. 100 image bytes give 141, which FirValidator compares
    // with the representation's array length.
    int sizeOfRepresentation = 41 + data.getImageData().length;
    
    
    start = 0;
    
    //put representation length in header
    bytes = HexUtil.hexToPaddedBytes(Integer.toHexString(sizeOfRepresentation), 4);
    System.arraycopy(bytes, 0, FirRepresentationHeader, start, bytes.length);
    start += bytes.length;
    
    // One Date feeds every field, so all of them describe the same instant in the default time
    // zone.
    Date date = new Date();
    
    // creation year
    bytes = HexUtil.hexToPaddedBytes(Integer.toHexString(Integer.parseInt(new SimpleDateFormat("yyyy").format(date))), 2);
    // The year needs two bytes because its value exceeds 255.
    System.arraycopy(bytes, 0, FirRepresentationHeader, start, bytes.length);
    start += bytes.length;
    
    // month of creation
    bytes = HexUtil.hexToPaddedBytes(Integer.toHexString(Integer.parseInt(new SimpleDateFormat("MM").format(date))), 1);
    System.arraycopy(bytes, 0, FirRepresentationHeader, start, bytes.length);
    start += bytes.length;
    
    // day of creation
    bytes = HexUtil.hexToPaddedBytes(Integer.toHexString(Integer.parseInt(new SimpleDateFormat("dd").format(date))), 1);
    System.arraycopy(bytes, 0, FirRepresentationHeader, start, bytes.length);
    start += bytes.length;
    
    // hour of creation
    bytes = HexUtil.hexToPaddedBytes(Integer.toHexString(Integer.parseInt(new SimpleDateFormat("HH").format(date))), 1);
    System.arraycopy(bytes, 0, FirRepresentationHeader, start, bytes.length);
    start += bytes.length;
    
    // minute of creation
    bytes = HexUtil.hexToPaddedBytes(Integer.toHexString(Integer.parseInt(new SimpleDateFormat("mm").format(date))), 1);
    System.arraycopy(bytes, 0, FirRepresentationHeader, start, bytes.length);
    start += bytes.length;
    
    // second of creation
    bytes = HexUtil.hexToPaddedBytes(Integer.toHexString(Integer.parseInt(new SimpleDateFormat("ss").format(date))), 1);
    System.arraycopy(bytes, 0, FirRepresentationHeader, start, bytes.length);
    start += bytes.length;
    
    // Certification authority ID
    bytes = HexUtil.hexToPaddedBytes("FFFF", 2);
    System.arraycopy(bytes, 0, FirRepresentationHeader, start, bytes.length);
    start += bytes.length;
    
    // certification scheme ID
    bytes = HexUtil.hexToPaddedBytes("01", 1);
    System.arraycopy(bytes, 0, FirRepresentationHeader, start, bytes.length);
    start += bytes.length;
    
    // certification authority public key ID
    bytes = HexUtil.hexToPaddedBytes("01FF", 2);
    System.arraycopy(bytes, 0, FirRepresentationHeader, start, bytes.length);
    start += bytes.length;
    
    // certification length -> zero length
    bytes = HexUtil.hexToPaddedBytes("00", 2);
    System.arraycopy(bytes, 0, FirRepresentationHeader, start, bytes.length);
    start += bytes.length;
    
    // one-byte zero field
    bytes = HexUtil.hexToPaddedBytes("00", 1);
    // This zero at representation byte 18 is what FingerRecord reads as the extended data count.
    // It yields block size 1 and base offset 19.
    System.arraycopy(bytes, 0, FirRepresentationHeader, start, bytes.length);
    start += bytes.length;
    
    // finger position
    if(data.getSubjectId() == null){
    	// The default is also written back into the caller's params. It lands at byte 19, where
    	// getFingerPosition reads it.
    	data.setSubjectId("02");
    }
    bytes = HexUtil.hexToPaddedBytes(data.getSubjectId(), 1);
    System.arraycopy(bytes, 0, FirRepresentationHeader, start, bytes.length);
    start += bytes.length;
    
    // one-byte zero field
    bytes = HexUtil.hexToPaddedBytes("00", 1);
    System.arraycopy(bytes, 0, FirRepresentationHeader, start, bytes.length);
    start += bytes.length;
    
    // fingers count in image 
    bytes = HexUtil.hexToPaddedBytes("01", 1);
    System.arraycopy(bytes, 0, FirRepresentationHeader, start, bytes.length);
    start += bytes.length;
    
    // four two-byte zero fields
    bytes = HexUtil.hexToPaddedBytes("00", 2);
    System.arraycopy(bytes, 0, FirRepresentationHeader, start, bytes.length);
    start += bytes.length;
    
    bytes = HexUtil.hexToPaddedBytes("00", 2);
    System.arraycopy(bytes, 0, FirRepresentationHeader, start, bytes.length);
    start += bytes.length;
    
    bytes = HexUtil.hexToPaddedBytes("00", 2);
    System.arraycopy(bytes, 0, FirRepresentationHeader, start, bytes.length);
    start += bytes.length;
    
    bytes = HexUtil.hexToPaddedBytes("00", 2);
    System.arraycopy(bytes, 0, FirRepresentationHeader, start, bytes.length);
    start += bytes.length;
    
    // number of bits per pixel ->8 here
    bytes = HexUtil.hexToPaddedBytes("08", 1);
    System.arraycopy(bytes, 0, FirRepresentationHeader, start, bytes.length);
    start += bytes.length;
    
    // capture device technology ID
    if(data.getCaptureDevice() == null){
    	data.setCaptureDevice("05");
    }
    bytes = HexUtil.hexToPaddedBytes(data.getCaptureDevice(), 1);
    System.arraycopy(bytes, 0, FirRepresentationHeader, start, bytes.length);
    start += bytes.length;
    
    // capture device vendor ID
    bytes = HexUtil.hexToPaddedBytes("00", 1);
    System.arraycopy(bytes, 0, FirRepresentationHeader, start, bytes.length);
    start += bytes.length;
    
    // width
    bytes = HexUtil.hexToPaddedBytes(Integer.toHexString(data.getWidth()), 2);
    // Width and height each take two bytes, so values must fit in that width.
    System.arraycopy(bytes, 0, FirRepresentationHeader, start, bytes.length);
    start += bytes.length;
    
    // height
    bytes = HexUtil.hexToPaddedBytes(Integer.toHexString(data.getHeight()), 2);
    System.arraycopy(bytes, 0, FirRepresentationHeader, start, bytes.length);
    start += bytes.length;
    
    // image length
    bytes = HexUtil.hexToPaddedBytes(Integer.toHexString(data.getImageData().length), 4);
    // The image length occupies bytes 37 to 40, where getImageData reads it. There is no advance
    // because the header is now full at 41 bytes.
    System.arraycopy(bytes, 0, FirRepresentationHeader, start, bytes.length);
    
    System.arraycopy(FirRepresentationHeader, 0, fir, 16, 41);
    
    // The image follows both headers, starting at byte 57.
    System.arraycopy(data.getImageData(), 0, fir, 57, data.getImageData().length);
    
    return fir;
    
  }
  
  
  
}
