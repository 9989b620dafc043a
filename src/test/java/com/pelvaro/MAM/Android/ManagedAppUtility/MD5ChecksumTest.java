/*
 * Checks that getMD5Checksum on a path that does not exist throws UncheckedIOException, with that
 * path in its message.
 */
package com.pelvaro.MAM.Android.ManagedAppUtility;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.UncheckedIOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MD5ChecksumTest {

	@TempDir
	File dir;

	@Test
	void aMissingFileFailsWithItsName() {
		String missing = new File(dir, "missing.apk").getPath();
		UncheckedIOException e = assertThrows(UncheckedIOException.class, () -> MD5Checksum.getMD5Checksum(missing));
		assertTrue(e.getMessage().contains(missing), e.getMessage());
	}
}
