package npr.biometric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class represents a face record data byte array.
 * <p>
 * It's a parser for face record data bytes.
 * 
 * <b>This class does not validate the ISO!</b>
 */
public final class FaceRecord
{
  
  // Complete face information record.
  private byte[] data;

  // The header of the face record.
  private byte[] header;
  
  /** List of face representations contained in this record.*/
  private List representations;
  
  /** 17 byte header */
  private static final int HEADER_SIZE = 17;

  /**
   * Construct a new FaceRecord based on a byte list.
   * 
   * @param data
   *          contains the face data.
   */
  public FaceRecord(final byte[] data)
  {
    // The array is kept as passed; the header is a copy, which copyOfRange zero-pads when data has
    // fewer than 17 bytes.
    this.data = data;
    header = Arrays.copyOfRange(data, 0, HEADER_SIZE);
    representations = new ArrayList();
    // This must run last, because it reads the count from header and appends to the list created
    // above.
    readRepresentations();
  }

  /**
   * Tries to read representations from the face record.
   */
  private void readRepresentations()
  {
    // Get the representation count.
    int count = getRepresentationCount();
    
      for (int i = 0; count > i; i++)
      {
        // Calculate the current position in the ISO byte array (header size + sizes of previous representations).
        int representationStartOffset = HEADER_SIZE + HexUtil.totalByteLength(representations);
        // Any failure, including a non-numeric length, drops only this entry, and the loop goes on
        // to the next count.
        try
        {
          // Get the length of the current representation.
          String representationLength = HexUtil.bytesToDecimalString(Arrays.copyOfRange(data,
              representationStartOffset, representationStartOffset + 4));
          if (Integer.parseInt(representationLength) > data.length)
            throw new Exception("Invalid FAC, Face representation length ("
                + representationLength
                + ") is greater than the ISO length (" + data.length + ")");
          // These checks keep copyOfRange from zero-padding a slice past the end of data.
          if (Integer.parseInt(representationLength) > data.length - representationStartOffset)
            throw new Exception("Invalid FAC, Face representation length ("
                + representationLength
                + ") exceeds the remaining ISO length (" + (data.length - representationStartOffset) + ")");
          // Parse current representation and add the value to the list.
          byte[] rep = Arrays.copyOfRange(data,
              representationStartOffset,
              Integer.parseInt(representationLength) + HEADER_SIZE + HexUtil.totalByteLength(representations));
          // The slice ends at start offset plus length, so the length includes its own four bytes.
          // Offset 17 with length 100 gives bytes 17 to 116.
          if (rep != null)
          {
            representations.add(rep);
          }
        }
        catch (Exception e)
        {
          /*
           * Just ignore\discard invalid representation!
           * This means that some images may be missing in the final output.
           */
        }
      }
    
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
   * Returns the integer value of the record length (bytes 9 - 12).
   * 
   * (Its total record length of the data block containing facial information)
   * @return record length.
   */
  public final int getRecordLength()
  {
      return Integer.parseInt(HexUtil.bytesToDecimalString(Arrays.copyOfRange(header, 8, 12)));
  }
  
  /**
   * Returns the integer value of the face representation count (bytes 13 - 14).
   *
   * @return the representation count.
   */
  public final int getRepresentationCount()
  {
      // A count of 0 leaves the representation list empty.
      return Integer.parseInt(HexUtil.bytesToDecimalString(Arrays.copyOfRange(header, 12, 14)));
  }
  
  /**
   * Returns the string value of the certification flag field (byte 15).
   * 
   * @return the certification flag.
   */
  public final String getCertificationFlag()
  {
      return HexUtil.bytesToDecimalString(Arrays.copyOfRange(header, 14, 15));
  }
  
  /**
   * Returns the size of the extended data block, derived from byte 19 of the
   * given array.
   * 
   * @param data
   *          byte array.
   * @return 1 if the stored value is zero, otherwise the value * 5 + 1.
   */
  public static int getExtraBlockSize(final byte[] data)
  {
    // Byte 18 is read from the array passed in, not from this record's header.
    int extendedDataLength = Integer.parseInt(HexUtil.bytesToDecimalString(Arrays.copyOfRange(data, 18, 19)));
    
    if(extendedDataLength == 0) 
    {
        return 1;
    }else{
        // The zero branch returns the same value as the formula (0*5+1 = 1). A stored 2 gives 11.
        return extendedDataLength*5+1;
    }
  }
  
  /**
   * Get number of facial points, stored in the two bytes after the extended
   * data block.
   * @param data byte array
   * @return point count of image
   */
  private int getPointCount(byte[] data)
  {
    // Calculate the current position in the ISO byte array
    int pointCountOffset = 18 + getExtraBlockSize(data);
    // With a stored extended length of 0, the count sits at bytes 19 and 20.
    return  Integer.parseInt(HexUtil.bytesToDecimalString(
            Arrays.copyOfRange(data, pointCountOffset, pointCountOffset + 2)));
  }
  
  /**
   * Returns the length of the point block (8 bytes per point).
   *
   * @param data
   *          byte array.
   * @return length of the point block
   */
  public final int getPointBlockLength(byte[] data)
  {    
    if(getPointCount(data) == 0) 
    {
        return 0;
    }else{
        return  8 * (getPointCount(data));
    }
  }
  
  /**
   * Returns a list of face representations.
   * 
   * @return the list with representations.
   */
  public final List getRepresentations()
  {
    // The live list is returned, so changes made by callers alter this record.
    return representations;
  }
  
}
