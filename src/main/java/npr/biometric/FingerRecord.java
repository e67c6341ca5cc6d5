package npr.biometric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class represents a finger record data byte array.
 * <p>
 * It's a parser for finger record data bytes.
 * 
 * <b>This class does not validate the ISO!</b>
 */
public final class FingerRecord
{
  
  // Complete finger record.
  private byte[] data;
  
  // The header of the finger record.
  private byte[] header;
  /**
   * List of finger representations contained in this record.
   */
  private List representations;
  
  /** 16 byte header */
  private static final int HEADER_SIZE = 16;
  
  /**
   * Construct a new FingerRecord based on a byte list.
   * 
   * @param data
   *          contains the finger data.
   */
  public FingerRecord(final byte[] data)
  {
    this.data = data;
    header = Arrays.copyOfRange(data, 0, HEADER_SIZE);
    representations = new ArrayList();
    // This must run last: the count comes from header and the offsets come from the list.
    readRepresentations();
  }
  
  /**
   * Returns the content of the format identifier field (bytes 1 - 4).
   * 
   * @return the format identifier.
   */
  public final String getFormatIdentifier()
  {
    // Read, convert and trim right and left side of the string.
    return new String(Arrays.copyOfRange(header, 0, 4)).trim();
  }
  
  /**
   * Returns the content of the version number field (bytes 5 - 8).
   * 
   * @return record version.
   */
  public final String getVersion()
  {
    return new String(Arrays.copyOfRange(header, 4, 8)).trim();
  }
  
  /**
   * Returns the integer value of the finger representation count (bytes 13 - 14).
   *
   * @return the representation count.
   */
  public final int getRepresentationCount()
  {
    return Integer.parseInt(HexUtil.bytesToDecimalString(Arrays
            .copyOfRange(header, 12, 14)));
  }
  
  /**
   * Returns the string value of the certfication flag field (byte 15).
   * <p>
   * This field determines if representation(s) are certified (1)
   * or not certified (0).
   * @return the certification flag.
   */
  public final String getCertificationFlag()
  {
    return HexUtil.bytesToDecimalString(Arrays.copyOfRange(header, 14, 15));
  }
  
  /**
   * Returns the integer value of the record length (bytes 9 - 12).
   *
   * (Its total record length of the data block containing fingerprint information)   
   * @return record length.
   */
  public final int getRecordLength()
  {
    return Integer.parseInt(HexUtil.bytesToDecimalString(Arrays.copyOfRange(header, 8, 12)));
  }
  
  /**
   * Method that reads the representations inside this record.
   */
  private void readRepresentations()
  {
    // Get the representation count.
    int count = getRepresentationCount();
    
      // Looping over each representation
      for (int j = 0; count > j; j++)
      {
        // Calculate the current position in the byte array.
        int representationStartOffset = HEADER_SIZE + HexUtil.totalByteLength(representations);
        // Any failure drops only this entry. Later passes start from the same offset, because only
        // stored entries move it.
        try
        {
          // Get the length of the current representation.
          String representationLength = HexUtil.bytesToDecimalString(Arrays.copyOfRange(data,
              representationStartOffset, representationStartOffset + 4));
          if (Integer.parseInt(representationLength) > data.length)
            throw new Exception("Invalid FIR, Fingerprint representation length ("
                + representationLength
                + ") is greater than the ISO length (" + data.length + ")");
          // Rejecting lengths past the buffer keeps copyOfRange from zero-padding. The slice then
          // runs from the length field to offset plus length, so the length includes its own four
          // bytes.
          if (Integer.parseInt(representationLength) > data.length - representationStartOffset)
            throw new Exception("Invalid FIR, Fingerprint representation length ("
                + representationLength
                + ") exceeds the remaining ISO length (" + (data.length - representationStartOffset) + ")");
          
          // Parse current representation and add the value to the list.
          byte[] rep = Arrays.copyOfRange(data,
              representationStartOffset,
              Integer.parseInt(representationLength) + HEADER_SIZE + HexUtil.totalByteLength(representations));
          if (rep != null)
          {
            representations.add(rep);
          }
        }
        catch (Exception e)
        {
          /*
           * Just ignore\discard invalid representation!
           * This means that some fingers may be missing in the final output.
           */
        }
      }
      
      
  }


/**
   * Returns the size of the extended data block, derived from byte 19 of the
   * given array.
   * 
   * @param data
   *          byte array.
   * @return 1 if the stored value is zero, otherwise the value * 5 + 1.
   */
  private static int getExtraBlockSize(final byte[] data)
  {
    int extendedDataLength = Integer.parseInt(HexUtil.bytesToDecimalString(Arrays.copyOfRange(data, 18, 19)));
    
    if(extendedDataLength == 0) 
    {
        return 1;
    }else{
        return extendedDataLength*5+1;
    }
  }
  
  /**
   * Return the size of the certificate block.
   * <p>
   * Zero when the record is not certified; otherwise derived from the byte
   * after the extended data block.
   * 
   * @param data
   *          byte array.
   * @return the CBSIZE
   */
  private int getCertificateBlockSize(byte[] data)
  {
    // The flag comes from the record header, not from the representation. A non-numeric flag
    // throws NumberFormatException.
    if(Integer.parseInt(getCertificationFlag()) == 0)
    {
        return 0;
    }else{
        int certificateBlockOffset = 18 + getExtraBlockSize(data);
        // The count byte sits right after the extended block. A count of 2 gives 7 bytes; a count
        // of 0 gives 1, which the formula also yields.
        int certificateCount = Integer.parseInt(HexUtil.bytesToDecimalString(
                Arrays.copyOfRange(data, certificateBlockOffset, certificateBlockOffset + 1)));
        if(certificateCount == 0) 
        {
            return 1;
        }else{
            return certificateCount*3+1;
        }
    }
  }
  
  /**
   * Returns the finger position byte of the given representation.
   * 
   * @return the FPOSITION
   */
  public final int getFingerPosition(byte[] data)
  {
            // This base offset is shared by every field getter below. If byte 18 is zero and the
            // flag is 0, the base is 19: finger position is byte 19 and view number is byte 20.
            int fingerPositionOffset = 18 + getExtraBlockSize(data) + getCertificateBlockSize(data);
            byte[] fingerPos = Arrays.copyOfRange(data,
                            fingerPositionOffset,
                            fingerPositionOffset + 1
            );
            return Integer.parseInt(HexUtil.bytesToDecimalString(fingerPos));
  }
  
  /**
   * Return the byte that indicates the view number of the given representation.
   * 
   * @return the NVIEW
   */
  public final int getViewNumber(byte[] data)
  {
    // View Number index = Finger position index + 1
    int viewNumberOffset = 18 + getExtraBlockSize(data) + getCertificateBlockSize(data) + 1;
    byte[] viewNumber = Arrays.copyOfRange(data, 
            viewNumberOffset, 
            viewNumberOffset + 1
    );
    return Integer.parseInt(HexUtil.bytesToDecimalString(viewNumber));
  }
  /**
   * Return the byte that indicates the image type of the given representation.
   * 
   * @param data
   *          byte array.
   * @return the image type
   */
  public final int getImageType(byte[] data)
  {
    // With base 19, the image type is byte 32 and the image format is byte 31.
    int imageTypeOffset = 18 + getExtraBlockSize(data) + getCertificateBlockSize(data) + 13;
    byte[] imageType = Arrays.copyOfRange(data, 
            imageTypeOffset, 
            imageTypeOffset + 1
    );
    return Integer.parseInt(HexUtil.bytesToDecimalString(imageType));
  }
  /**
   * Return the byte that indicates the image format of the given representation.
   * @param data
   * @return the image format
   */
  public final int getImageFormat(byte[] data)
  {
    // image format index = image type index - 1
    int imageFormatOffset = 18 + getExtraBlockSize(data) + getCertificateBlockSize(data) + 12;
    byte[] imageFormat = Arrays.copyOfRange(data, 
            imageFormatOffset, 
            imageFormatOffset + 1
    );
    return Integer.parseInt(HexUtil.bytesToDecimalString(imageFormat));
  }
  
  /**
   * Returns the image data of the given representation; its length is read
   * from the four bytes at offset 18 after the extended and certificate blocks.
   * @param data
   * @return the image data
   */
  public final byte[] getImageData(byte[] data)
  {
      // Image data begins 22 bytes past the base, right after the 4-byte length at base+18. With
      // base 19, the length is at 37 to 40 and the image starts at 41, which matches the 41-byte
      // representation header FirEncoder writes.
      int imageStartPos = 18 + getExtraBlockSize(data) + getCertificateBlockSize(data);
        imageStartPos += 22;
        int lengthStartPos = 18 + getExtraBlockSize(data) + getCertificateBlockSize(data);
        int imageEndPos =  Integer.parseInt(HexUtil.bytesToDecimalString(
            Arrays.copyOfRange(data,
                    lengthStartPos + 18,
                    lengthStartPos + 18 + 4 
            )));
        // The length is compared with the remaining bytes by subtraction, so start+length cannot
        // overflow. A negative parsed length is rejected too.
        if (imageEndPos < 0 || imageStartPos > data.length
            || imageEndPos > data.length - imageStartPos)
        {
          throw new IllegalArgumentException("Invalid FIR, image data length ("
              + imageEndPos + ") exceeds the representation length (" + data.length + ")");
        }
        // From here on imageEndPos is an end index, not a length.
        imageEndPos += imageStartPos;    
       return Arrays.copyOfRange(data,imageStartPos,imageEndPos);  
  }
  
  /**
   * Returns a list of fingerprint representations.
   * 
   * @return the list with representations.
   */
  public final List getRepresentations()
  {
    // The live list is returned, so changes made by callers alter this record.
    return representations;
  }
  
}
