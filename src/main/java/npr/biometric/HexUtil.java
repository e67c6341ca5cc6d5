/*
 * Byte and hex helpers used when reading iris records: summing the lengths of a list of byte
 * arrays, turning a hex string into a fixed-width big-endian array, and reading bytes as an
 * unsigned big-endian number written in decimal.
 */
package npr.biometric;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

public final class HexUtil {
    private static char[] hexDigits = 
    	{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    
    public static int totalByteLength(List list) {
    	int total = 0;
    	for (byte[] array : (List<byte[]>) list) {
    		total += array.length;
    	}
    	return total;
    }
    
    /**
     * Right-aligns the value and zero-fills the front: "1ff" with numBytes 4 gives {00,00,01,ff};
     * a value longer than numBytes leaves the all-zero array.
     */
    public static byte[] hexToPaddedBytes(String s, int numBytes)
    {
        byte[] array = new byte[numBytes];
        byte[] block = new BigInteger(s, 16).toByteArray();
        if (block.length > 1 && block[0] == 0)
        {
            // leave out the sign byte that a value with its top bit set gets
            block = Arrays.copyOfRange(block, 1, block.length);
        }
        int len = block.length;
        int start = numBytes - len;

        if (len < numBytes)
        {
            System.arraycopy(block, 0, array, start, len);
        }
        else if (start == 0)
        {
            array = block;
        }
        return array;
    }
    
    /**
     * Bytes {01,2c} become "012c", which is read as 300; more than eight bytes keep only the low
     * 64 bits.
     */
    public static String bytesToDecimalString(byte[] raw) {
		StringBuilder hex = new StringBuilder(2 * raw.length);
		for (int i = 0; i < raw.length; i++) {
			hex.append(hexDigits[(raw[i] & 0xF0) >>> 4]).append(
					hexDigits[raw[i] & 0x0F]);
		}
		return String.valueOf(hexToLong(hex.toString()));
	}

	private static long hexToLong(String text) {
		long answer = 0;

		for (int i = 0; i < text.length(); i++) {
			answer <<= 4;
			answer |= Character.digit(text.charAt(i), 16);
		}

		return answer;
	}
}
