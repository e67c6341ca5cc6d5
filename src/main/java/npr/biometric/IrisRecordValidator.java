/*
 * Checks a byte array as an iris record. validate parses the array with IrisRecord, then tests
 * header fields in a fixed order: format, version, record length, representation count,
 * certification flag and eye count. It then runs five per-representation checks, appending a
 * message to strFailureMsg when a stage fails. Each validate call overwrites isoData, parser and
 * representations, and the private check methods read them, so they depend on validate having set
 * them first. Per-representation fields are read through readField, which skips the
 * variable-length extended header.
 */
package npr.biometric;

import java.util.Arrays;
import java.util.List;

public final class IrisRecordValidator {
    private byte[] isoData;
    private IrisRecord parser;
    private List representations;

    /**
     * Validate the iris record
     *
     * @param isoData       iris record in byte array format
     * @param strFailureMsg a StringBuilder that will contain failure message
     * @return true if isoData is a valid iris record
     */
    public final boolean validate(byte[] isoData, StringBuilder strFailureMsg) {
        // Each stage resets valid to false and sets it true only on success, and the next stage
        // runs only while it is true, so one failure ends the chain.
        boolean valid = false;

        this.isoData = isoData;
        parser = null;

        // A constructor exception, such as from a null array, leaves parser null and is reported
        // as an invalid record.
        try {
            parser = new IrisRecord(isoData);
        } catch (Exception e) {
            //Ignore
        }

        if (parser == null) {
            strFailureMsg.append("Invalid iir record");
            return false;
        }

        // IrisRecord drops representations whose stated length exceeds the remaining data, so this
        // list can be shorter than the header count.
        representations = this.parser.getRepresentations();

        String formatId = parser.getFormatId();
        // The first four header bytes are trimmed, so "IIR" followed by a NUL byte still matches.
        if (formatId == null || !formatId.equals("IIR")) {
            strFailureMsg.append("Invalid format identifer in iir header : " + formatId);
        } else {
            valid = true;
        }

        if (valid) {
            valid = false;

            String version = parser.getVersion();
            // Any trimmed version text containing "20" anywhere passes.
            if (!version.contains("20")) {
                strFailureMsg.append("Invalid version in iir header : " + version);
            } else {
                valid = true;
            }

            if (valid) {
                valid = false;

                // Bytes 8 to 11, read as an unsigned big-endian number, must equal the whole array
                // length: 00 00 01 2c means 300 bytes.
                int recordLength = parser.getRecordLength();
                if (recordLength != this.isoData.length) {
                    strFailureMsg.append("Invalid record length in iir header : " + recordLength);
                } else {
                    valid = true;
                }

                if (valid) {
                    valid = false;

                    int nbRepresentations = parser.getRepresentationCount();
                    if (nbRepresentations <= 0 || nbRepresentations > 65535) {
                        strFailureMsg.append("Invalid number of iris representaions iir header : " + nbRepresentations);
                    } else {
                        valid = true;
                    }

                    if (valid) {
                        valid = false;

                        String certificationFlag = parser.getCertificationFlag();
                        // Header byte 14 must read as zero.
                        if (!certificationFlag.equals("0")) {
                            strFailureMsg.append("Invalid certification flag iir header : " + certificationFlag);
                        } else {
                            valid = true;
                        }

                        if (valid) {
                            valid = false;

                            int numberOfEyes = parser.getEyeCount();
                            // Header byte 15, read as an unsigned value, must be 0, 1 or 2.
                            if (numberOfEyes == 0 || numberOfEyes == 1 || numberOfEyes == 2) {
                                valid = true;
                            } else {
                                strFailureMsg.append("Invalid number of eyes representation in iir header : " + numberOfEyes);
                            }

                            if (valid) {
                                // The && chain stops at the first failing check, so later checks
                                // add no messages once one fails.
                                if (checkRepresentations(strFailureMsg) && checkRepresentationLengths(strFailureMsg)
                                        && checkEyeLabels(strFailureMsg) && checkImageTypes(strFailureMsg)
                                        && checkImageFormats(strFailureMsg)) {
                                    valid = true;
                                } else {
                                    valid = false;
                                }
                            }

                        }

                    }

                }

            }

        }

        return valid;
    }

    /**
     * Check representations
     */
    private boolean checkRepresentations(StringBuilder strFailureMsg) {
        // An empty list fails; empty representations fail and are skipped, while the rest are
        // still checked and can add further messages.
        boolean valid = !representations.isEmpty();

        for (byte[] rep : (List<byte[]>) representations) {
            if (rep.length == 0) {
                valid = false;
                strFailureMsg.append("Invalid number of representations in iir header, representaion is missing");
                continue;
            }
            // The two bytes right after the extended header must lie in 1 to 65535; readField
            // returns -1 when the field does not fit, which fails.
            int repLength = readField(rep, 0, IrisRecord.REPRESENTATION_NUMBER_LENGTH);
            if (repLength <= 0 || repLength >= 65536) {
                valid = false;
                strFailureMsg.append("Invalid representation number in iir header : " + repLength);
            }
        }

        return valid;
    }

    /**
     * Check representation length
     */
    private boolean checkRepresentationLengths(StringBuilder strFailureMsg) {
        boolean valid = !representations.isEmpty();

        for (byte[] rep : (List<byte[]>) representations) {
            if (rep.length == 0) {
                valid = false;
                continue;
            }
            // Compares the four-byte big-endian length at the very start of the representation,
            // not behind the extended header, with the array's actual size.
            int repLength = Integer.parseInt(
                    HexUtil.bytesToDecimalString(Arrays.copyOfRange(rep, 0, IrisRecord.RECORD_LENGTH_LENGTH)));
            if (repLength != rep.length) {
                valid = false;
                strFailureMsg.append("Invalid representation length in iir header : " + repLength);
            }
        }

        return valid;
    }

    /**
     * Check eye label
     */
    private boolean checkEyeLabels(StringBuilder strFailureMsg) {
        boolean valid = !representations.isEmpty();

        for (byte[] rep : (List<byte[]>) representations) {
            if (rep.length == 0) {
                valid = false;
                continue;
            }
            // The eye label is the byte at offset 2 behind the extended header.
            int repEyeLabel = readField(rep, IrisRecord.REPRESENTATION_NUMBER_LENGTH, IrisRecord.EYE_LABEL_LENGTH);
            if (repEyeLabel != 0 && repEyeLabel != 1 && repEyeLabel != 2) {
                valid = false;
                strFailureMsg.append("Invalid eye label in iir header : " + repEyeLabel);
            }
        }

        return valid;
    }

    /**
     * Check image type
     */
    private boolean checkImageTypes(StringBuilder strFailureMsg) {
        boolean valid = !representations.isEmpty();

        for (byte[] rep : (List<byte[]>) representations) {
            if (rep.length == 0) {
                valid = false;
                continue;
            }
            int repImageType = readField(rep, IrisRecord.REPRESENTATION_NUMBER_LENGTH
                    + IrisRecord.EYE_LABEL_LENGTH, IrisRecord.IMAGE_TYPE_LENGTH);
            // The image type at offset 3 must be 1, 2, 3 or 7.
            if (repImageType != 1 && repImageType != 2 && repImageType != 3 && repImageType != 7) {
                valid = false;
                strFailureMsg.append("Invalid image type in iir header : " + repImageType);
            }
        }

        return valid;
    }

    /**
     * Check image format
     */
    private boolean checkImageFormats(StringBuilder strFailureMsg) {
        boolean valid = !representations.isEmpty();

        for (byte[] rep : (List<byte[]>) representations) {
            if (rep.length == 0) {
                valid = false;
                continue;
            }
            int repImageFormat = readField(rep, IrisRecord.REPRESENTATION_NUMBER_LENGTH
                    + IrisRecord.EYE_LABEL_LENGTH + IrisRecord.IMAGE_TYPE_LENGTH, IrisRecord.IMAGE_FORMAT_LENGTH);
            // The image format at offset 4 must be 2, 10 or 14.
            if (repImageFormat != 2 && repImageFormat != 10 && repImageFormat != 14) {
                valid = false;
                strFailureMsg.append("Invalid image format in iir header : " + repImageFormat);
            }
        }

        return valid;
    }

    /**
     * Read a field located after the extended header, or -1 if it lies outside the representation
     */
    private static int readField(byte[] rep, int offset, int length) {
        // The extended header count byte sits at index 18, so shorter representations give -1.
        if (rep.length <= IrisRecord.REPRESENTATION_HEADER_LENGTH) {
            return -1;
        }
        // With count byte 0 the extended header length is 1, so the eye label at offset 2 is read
        // from index 21; with count 2 it is 11 and the index is 31.
        int position = IrisRecord.REPRESENTATION_HEADER_LENGTH + IrisRecord.getExtendedHeaderLength(rep) + offset;
        // A field running past the end gives -1, which each caller's accepted range rejects.
        if (position + length > rep.length) {
            return -1;
        }
        return Integer.parseInt(HexUtil.bytesToDecimalString(Arrays.copyOfRange(rep, position, position + length)));
    }
}
