package npr.biometric;

import java.util.Arrays;
import java.util.List;

/**
 * This class validates a FIR data byte array.
 */
public final class FirValidator {
  
  // The complete finger image record.
  private byte[] data;
  
  // The finger image record
  private FingerRecord record;
  
  /**
   * This is set on each validate call, like data and record, so an instance serves one validation
   * at a time.
   */
  private List representations;
  
  
  /**
   * Validates the specified byte array and returns the validation results.
   * 
   * @param data
   *          contains the data byte array to validate.
   * @param message
   *          contains the string that will be filled with information about an
   *          unsucessful validation.
   * @return true is compliant, false otherwise.
   */
  public final boolean validate(final byte[] data, final StringBuilder message)
  {
    // Assign the data to the class variable.
    this.data = data;
    
    // Cleared so that a record from an earlier call is never validated when construction throws.
    record = null;
    try
    {
      // Create a FingerRecord object based on the data byte array.
      record = new FingerRecord(data);
    }
    catch (Exception e)
    {
      /*
       * Ignore parse errors.
       */
    }
    
    if (record == null)
    {
      message.append("Invalid FIR record");
      return false;
    }
    
    representations = record.getRepresentations();
    
    // Check if the record is still valid after creation of the FingerRecord. A representation too
    // short for its fields is read past its end, which throws.
    try
    {
      if (validateFormatIdentifier(message)
          && validateVersion(message)
          && validateRecordLength(message)
          && validateRepresentationCount(message)
          && validateCertificationFlag(message)
          && validateRepresentationNumbers(message)
          && validateRepresentationLengths(message)
          && validateFingerPositions(message)
          && validateImageTypes(message)
          && validateImageFormats(message))
      {
        // Everything went well, return success true!
        return true;
      }
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      message.append("Invalid representation length in FIR header, representation is too short");
    }
    
    // If we have made till here, we should return false.
    return false;
  }
  
  /**
   * Returns a boolean value based on the correctness of the format identifier.
   * <p>
   * The value should be "FIR".
   * 
   * @return true is compliant, false otherwise.
   */
  private boolean validateFormatIdentifier(final StringBuilder message)
  {
    // Validate the format identifier.
    boolean valid = false;
    String formatIdentifier = record.getFormatIdentifier();
    
    // getFormatIdentifier trims the field, and String.trim drops characters up to U+0020,
    // including NUL. A trailing zero byte therefore still matches.
    if ("FIR".equals(formatIdentifier))
    {
      valid = true;
    }
    else
    {
      message.append("Invalid format identifer in FIR header : "
          + formatIdentifier);
    }
    
    return valid;
  }
  
  /**
   * Returns a boolean value based on the correctness of the version string.
   * <p>
   * The value is compliant when it contains "20".
   * <p>
   * Valid values are: "20","20<space>","020","20 0","0200"
   * 
   * @return true is compliant, false otherwise.
   */
  private boolean validateVersion(final StringBuilder message)
  {
    // Validate the version.
    boolean valid = false;
    String version = record.getVersion();
    
    // This is a substring test, so any trimmed version that contains "20" passes.
    if (version.contains("20"))
    {
      valid = true;
    }
    else
    {
      message.append("Invalid version in FIR header : "
          + version);
    }
    
    return valid;
  }
  
  /**
   * Returns a boolean value based on the correctness of the record length.
   * 
   * @param message
   *          contains the string that will be filled with information about an
   *          unsucessful validation.
   * @return true if compliant, false otherwise.
   */
  private boolean validateRecordLength(final StringBuilder message)
  {
    // Validate the record length.
    boolean valid = false;
    int recordLength = record.getRecordLength();
    
    // The record length must equal the length of the whole array.
    if (recordLength == data.length)
    {
      valid = true;
    }
    else
    {
      message.append("Invalid record length in FIR header : "
          + recordLength);
    }
    
    return valid;
  }
  
  /**
   * Returns a boolean value based on the correctness of the representation
   * count.
   * 
   * @param message
   *          contains the string that will be filled with information about an
   *          unsucessful validation.
   * @return true if compliant, false otherwise.
   */
  private boolean validateRepresentationCount(final StringBuilder message)
  {
    // Validate the representation count.
    boolean valid = false;
    int representationCount = record.getRepresentationCount();
    
    // Counts from 1 to 672 are accepted; 0 fails.
    if (representationCount > 0 && representationCount <= 672)
    {
      valid = true;
    }
    else
    {
      message.append("Invalid number of finger representations FIR header : "
          + representationCount);
    }
    
    return valid;
  }
  
  /**
   * Returns a boolean value based on the correctness of the certification flag.
   * 
   * @param message
   *          contains the string that will be filled with information about an
   *          unsucessful validation.
   * @return true if compliant, false otherwise.
   */
  private boolean validateCertificationFlag(final StringBuilder message)
  {
    // Validate the certification flag.
    boolean valid = false;
    String certificationFlag = record.getCertificationFlag();
    
    // Only 0 or 1 is accepted. A non-numeric value throws NumberFormatException out of validate.
    if (Integer.valueOf(certificationFlag) == 0 || Integer.valueOf(certificationFlag) == 1)
    {
      valid = true;
    }
    else
    {
      message.append("Invalid certification flag FIR header : "
          + certificationFlag);
    }
    
    return valid;
  }
  
  /**
   * Returns a boolean value based on the correctness of the representation
   * numbers.
   * 
   * @param message
   *          contains the string that will be filled with information about an
   *          unsucessful validation.
   * @return true if compliant, false otherwise.
   */
  private boolean validateRepresentationNumbers(final StringBuilder message)
  {
    // Validate the representation numbers.
    boolean valid = !representations.isEmpty();
    
    // The result is true only if every entry is present and in range, and an empty list gives
    // false. Each failing entry appends its message. The checks below follow the same rule.
    for (byte[] representation : (List<byte[]>) representations)
    {
          if(representation.length == 0)
          {
              valid = false;
              message.append("Invalid number of representations in FIR header, representaion is missing");
              continue;
          }
          // Check if every representation number is in range.
          int representationNumber = record.getViewNumber(representation);
          // Accepted view numbers are 0 to 15.
          if ((representationNumber < 0 || representationNumber > 15))
          {
            valid = false;
            message.append("Invalid representation number in FIR header : "
                + representationNumber);
          }
        
    }
    return valid;
  }
  
  /**
   * Returns a boolean value based on the correctness of the representation
   * lengths.
   * 
   * @param message
   *          contains the string that will be filled with information about an
   *          unsucessful validation.
   * @return true if compliant, false otherwise.
   */
  private boolean validateRepresentationLengths(final StringBuilder message)
  {
    // Validate the representation lengths.
    boolean valid = !representations.isEmpty();
    
    // Check if every representation has a correct length.
    for (byte[] representation : (List<byte[]>) representations)
    {
      if(representation.length == 0)
          {
              valid = false;
          }else{
          // The length field includes itself, so it must equal the slice length exactly. A
          // FirEncoder record with 100 image bytes gives 141.
          int representationLength = Integer.parseInt(HexUtil.bytesToDecimalString(Arrays.copyOfRange(representation,0,4)));
    
          if (representationLength != representation.length)
          {
            valid = false;
            message.append("Invalid representation length in FIR header : "
                + representationLength);
          }
        
      }
    }
    
    return valid;
  }
  
  /**
   * Returns a boolean value based on the correctness of the finger positions.
   * 
   * @param message
   *          contains the string that will be filled with information about an
   *          unsucessful validation.
   * @return true if compliant, false otherwise.
   */
  private boolean validateFingerPositions(final StringBuilder message)
  {
    // Validate the finger positions.
    boolean valid = !representations.isEmpty();
    
    for (byte[] representation : (List<byte[]>) representations)
    {
      if(representation.length == 0)
          {
              valid = false;
          }else{
          int fingerPosition = record.getFingerPosition(representation);
          // Accepted positions are 0 to 10, 13 to 15, 20 to 36 and 40 to 50.
          if((fingerPosition < 0 || fingerPosition > 10) &&
               (fingerPosition < 13 || fingerPosition > 15) &&
               (fingerPosition < 20 || fingerPosition >= 37) &&
               (fingerPosition < 40 || fingerPosition >= 51)){
          
            valid = false;
            message.append("Invalid finger position in FIR header : "
                + fingerPosition);
                
          }
                  
        
      }
    }
    return valid;
  }
  
  /**
   * Returns a boolean value based on the correctness of the image types.
   * 
   * @param message
   *          contains the string that will be filled with information about an
   *          unsucessful validation.
   * @return true if compliant, false otherwise.
   */
  private boolean validateImageTypes(final StringBuilder message)
  {
    // Validate the image types.
    boolean valid = !representations.isEmpty();
    
    for (byte[] representation : (List<byte[]>) representations)
    {
      if(representation.length == 0)
          {
              valid = false;
          }else{
          int imageType = record.getImageType(representation);
          // Accepted image types are 0 to 15 and 20 to 29.
          if((imageType < 0 || imageType > 15) &&
               (imageType < 20 || imageType > 29)){
            valid = false;
            message.append("Invalid image type in FIR header : "
                + imageType);
          }
        
      }
    }
    return valid;
  }
  
  /**
   * Returns a boolean value based on the correctness of the image format.
   * <p>
   * The image format is a field in the FIR record that specifies how image data is encoded.
   * </p>
   * 
   * @param message
   *          contains the string that will be filled with information about an
   *          unsucessful validation.
   * @return true if compliant, false otherwise.
   */
  private boolean validateImageFormats(final StringBuilder message)
  {
    // Validate the image format.
    boolean valid = !representations.isEmpty();
    
    for (byte[] representation : (List<byte[]>) representations)
    {
        // skip empty representations
        if(representation.length == 0)
          {
              valid = false;
          }else{
              int imageFormat = record.getImageFormat(representation);
              // Only formats 2, 3, 5 and 6 pass.
              if (imageFormat != 2 && imageFormat != 3 && imageFormat != 5 && imageFormat != 6)
              {
                valid = false;
                message.append("Invalid image format in FIR header : "
                    + imageFormat);
              }
        
      }
    }
    
    return valid;
  }
  
}
