/*
 * Command-line tool with two modes, chosen by the argument count and the first word. Encode reads
 * an image file and two integer sizes, builds a face, finger or iris record from them and writes
 * the record out. Decode reads a record and validates it with the matching validator, then prints
 * the verdict with any reasons. It then extracts the embedded image and writes it. A wrong count
 * or an unknown kind prints usage and exits with status 1.
 */
import java.nio.file.Files;
import java.nio.file.Paths;

import npr.biometric.FacRecordValidator;
import npr.biometric.FirValidator;
import npr.biometric.IrisRecordValidator;
import npr.util.BioFace;
import npr.util.BioFinger;
import npr.util.BioIris;

/**
 * Wraps an image file into a face, fingerprint or iris record, or validates a record and extracts
 * its image. Run with Java's source launcher against the built jar (see README.md).
 */
public class BioExample {

	public static void main(String[] args) throws Exception {
		// isKind is part of the condition, so an unknown kind falls through to usage instead of
		// reaching the iris branch.
		if (args.length == 6 && args[0].equals("encode") && isKind(args[1])) {
			byte[] image = Files.readAllBytes(Paths.get(args[2]));
			// Non-numeric sizes throw NumberFormatException out of main.
			int width = Integer.parseInt(args[3]);
			int height = Integer.parseInt(args[4]);
			byte[] record;
			if (args[1].equals("face")) {
				// Null is passed for every optional argument, so the encoder uses its own values
				// for them.
				record = BioFace.generateFaceISO2011(image, width, height, null);
			} else if (args[1].equals("finger")) {
				record = BioFinger.generateFingerprintISO2011(image, width, height, null, null);
			} else {
				record = BioIris.generateIrisISO2011(image, width, height, null, null, null);
			}
			Files.write(Paths.get(args[5]), record);
			System.out.println("record: " + record.length + " bytes");
		} else if (args.length == 4 && args[0].equals("decode") && isKind(args[1])) {
			byte[] record = Files.readAllBytes(Paths.get(args[2]));
			StringBuilder reasons = new StringBuilder();
			boolean valid;
			byte[] image;
			if (args[1].equals("face")) {
				valid = new FacRecordValidator().validate(record, reasons);
				image = BioFace.getFaceImageFromISO2011(record);
			} else if (args[1].equals("finger")) {
				valid = new FirValidator().validate(record, reasons);
				image = BioFinger.getFpImageFromISO2011(record);
			} else {
				valid = new IrisRecordValidator().validate(record, reasons);
				image = BioIris.getIrisImageFromISO2011(record);
			}
			System.out.println(valid ? "valid" : "invalid: " + reasons);
			// The image is written whether or not validation passed. The tests show an empty array
			// for a record with a bad format identifier.
			Files.write(Paths.get(args[3]), image);
			System.out.println("image: " + image.length + " bytes");
		} else {
			System.err.println("usage: BioExample encode KIND IMAGE WIDTH HEIGHT RECORD | decode KIND RECORD IMAGE  (KIND: face, finger or iris)");
			System.exit(1);
		}
	}

	private static boolean isKind(String kind) {
		return kind.equals("face") || kind.equals("finger") || kind.equals("iris");
	}
}
