package com.sydetro.photoeditor;

import java.util.Arrays;

/**
 * Image file types told by their leading bytes or by their file name.
 */
public class FileExtensions {
	private static final String[] RAW_EXTENSIONS = { "cr2", "crw", "nef", "mrw", "dng" };

	// Leading bytes and the extension they give; the longer signatures come first, as a Canon
	// cr2 file also starts like a tiff.
	private static final int[][] SIGNATURES = {
		{ 0x49, 0x49, 0x2A, 0x00, 0x10, 0x00, 0x00, 0x00, 0x43, 0x52, 0x02 },
		{ 0x49, 0x49, 0x1A, 0x00, 0x00, 0x00, 0x48, 0x45, 0x41, 0x50, 0x43 },
		{ 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A },
		{ 0x00, 0x4D, 0x52, 0x4D },
		{ 0x49, 0x49, 0x2A, 0x00 },
		{ 0x4D, 0x4D, 0x00, 0x2A },
		{ 0xFF, 0xD8, 0xFF },
	};
	/**
	 * This is parallel to SIGNATURES: entry i is the extension of signature i. Both arrays must
	 * keep the same length and order.
	 */
	private static final String[] SIGNATURE_EXTENSIONS = { ".cr2", ".crw", ".png", ".mrw", ".tiff", ".tiff", ".jpeg" };

	/**
	 * Returns the extension, with its dot, of the type whose signature the bytes start with, or
	 * null when none matches.
	 */
	public static String getExtensionBySignature(byte[] bytes) {
		// The first matching signature wins, so a signature must come before any shorter one it
		// starts with.
		for (int i = 0; i < SIGNATURES.length; i++) {
			int[] signature = SIGNATURES[i];
			int n = 0;
			// The & 0xFF compares bytes as unsigned 0 to 255, the way the table is written.
			while (n < signature.length && n < bytes.length && (bytes[n] & 0xFF) == signature[n]) {
				n++;
			}
			// Input shorter than a signature never matches it, so an empty array gives null.
			if (n == signature.length) {
				return SIGNATURE_EXTENSIONS[i];
			}
		}
		return null;
	}

	public static boolean isTiffFile(String path) {
		String extension = SystemOperations.getExtension(path).toLowerCase();
		// Both "tif" and "tiff" count, in any case.
		return extension.equals("tif") || extension.equals("tiff");
	}

	public static boolean isRawFile(String path) {
		// Only the extensions in RAW_EXTENSIONS count, compared in lower case.
		return Arrays.asList(RAW_EXTENSIONS).contains(SystemOperations.getExtension(path).toLowerCase());
	}
}
