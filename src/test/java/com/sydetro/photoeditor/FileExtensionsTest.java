/*
 * Checks FileExtensions both ways: the format told from a file's leading bytes (JPEG, PNG, both
 * TIFF byte orders, cr2, mrw), and TIFF or raw files told from a path's extension.
 */
package com.sydetro.photoeditor;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FileExtensionsTest {
	/**
	 * Always gives 11 bytes, the length of the longest signature below, with zeros after the given
	 * values; more than 11 values would throw.
	 */
	private static byte[] bytes(int... values) {
		byte[] b = new byte[11];
		for (int i = 0; i < values.length; i++)
			b[i] = (byte) values[i];
		return b;
	}

	@Test
	public void extensionIsToldBySignature() {
		assertEquals(".jpeg", FileExtensions.getExtensionBySignature(bytes(0xFF, 0xD8, 0xFF, 0xE0)));
		assertEquals(".png", FileExtensions.getExtensionBySignature(bytes(0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A)));
		assertEquals(".tiff", FileExtensions.getExtensionBySignature(bytes('M', 'M', 0, 0x2A, 0, 0, 0, 8)));
		// A Canon cr2 starts as a little-endian tiff
		assertEquals(".tiff", FileExtensions.getExtensionBySignature(bytes('I', 'I', 0x2A, 0, 8)));
		// Same little-endian header as above, but with 0x10 at byte 4 and 'C', 'R', 2 at bytes 8
		// to 10, which makes it cr2.
		assertEquals(".cr2", FileExtensions.getExtensionBySignature(bytes('I', 'I', 0x2A, 0, 0x10, 0, 0, 0, 'C', 'R', 2)));
		assertEquals(".mrw", FileExtensions.getExtensionBySignature(bytes(0, 'M', 'R', 'M')));
		// A GIF header gives null.
		assertNull(FileExtensions.getExtensionBySignature(bytes('G', 'I', 'F', '8', '9', 'a')));
	}

	@Test
	public void tiffAndRawFilesAreToldByName() {
		// Upper-case extensions match.
		assertTrue(FileExtensions.isTiffFile("/sdcard/scan.TIF"));
		// Only the extension counts, not a folder named tiff.
		assertFalse(FileExtensions.isTiffFile("/sdcard/tiff/scan.jpg"));
		assertTrue(FileExtensions.isRawFile("/sdcard/DSC_0001.NEF"));
		assertFalse(FileExtensions.isRawFile("/sdcard/raw"));
	}
}
