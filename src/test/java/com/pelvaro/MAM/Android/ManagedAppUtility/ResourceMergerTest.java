/*
 * Runs ResourceMerger with target/ManagedApp.jar, which the build must have made already, on a
 * bare decoded folder. It then reads back the values files, public.xml, the generated RHelper
 * smali and the copied drawable.
 */
package com.pelvaro.MAM.Android.ManagedAppUtility;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.jar.JarFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Merges the ManagedApp.jar stand-in that the build packs into a decoded app.
 */
class ResourceMergerTest {

	@TempDir
	File dir;

	private static String read(File dir, String path) throws Exception {
		return Files.readString(new File(dir, path).toPath());
	}

	@Test
	void mergesValuesGivesNewIdsAndWritesRHelper() throws Exception {
		File values = new File(dir, "res/values");
		values.mkdirs();
		Files.writeString(new File(values, "strings.xml").toPath(),
				"<resources><string name=\"app_name\">Tom &amp; Jerry</string></resources>");
		// The ids already taken are drawable 0x7f020000 and strings 0x7f030000 and 0x7f030001; the
		// highest type byte in use is 0x03.
		Files.writeString(new File(values, "public.xml").toPath(), "<resources>"
				+ "<public type=\"drawable\" name=\"ic_launcher\" id=\"0x7f020000\" />"
				+ "<public type=\"string\" name=\"app_name\" id=\"0x7f030000\" />"
				+ "<public type=\"string\" name=\"hello\" id=\"0x7f030001\" /></resources>");

		try (JarFile jar = new JarFile("target/ManagedApp.jar")) {
			new ResourceMerger(jar, dir.getPath()).merge();
		}

		String strings = read(dir, "res/values/strings.xml");
		assertTrue(strings.contains("<string name=\"app_name\">Tom &amp; Jerry</string>"), strings);
		assertTrue(strings.contains("<string name=\"managed_app_blocked\">"), strings);
		assertTrue(read(dir, "res/values-zh-rCN/strings.xml").contains("managed_app_blocked"));
		assertTrue(read(dir, "res/values/ids.xml").contains("<item type=\"id\" name=\"managed_app_root\">"));

		String publicXml = read(dir, "res/values/public.xml");
		// The merger writes two spaces before id, and existing ids are kept.
		assertTrue(publicXml.contains("name=\"app_name\"  id=\"0x7f030000\""), publicXml);
		// The test expects the merged string to take the entry after the highest string id,
		// 0x7f030001 + 1 = 0x7f030002. The new id type takes type byte 0x04, one above 0x03,
		// starting at entry 0.
		assertTrue(publicXml.contains("name=\"managed_app_blocked\"  id=\"0x7f030002\""), publicXml);
		assertTrue(publicXml.contains("name=\"managed_app_root\"  id=\"0x7f040000\""), publicXml);

		String rHelper = read(dir, "smali/com/pelvaro/MAM/Android/ManagedApp/RHelper.smali");
		assertTrue(rHelper.contains(".method public static managed_app_blocked()I"), rHelper);
		assertTrue(rHelper.contains("const v0, 0x7f040000"), rHelper);
		// RHelper gets one getter for each merged resource, returning its new id, and none for the
		// app's own resources such as app_name.
		assertFalse(rHelper.contains("app_name"), rHelper);

		assertTrue(new File(dir, "res/drawable/managed_app_badge.xml").isFile());
	}
}
