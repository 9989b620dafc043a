/*
 * Checks AndroidManifestParser on the TestApps.decodedApp folder, once as copied and once with the
 * label or icon attribute rewritten in its AndroidManifest.xml.
 */
package com.pelvaro.MAM.Android.ManagedAppUtility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelvaro.MAM.Android.TestApps;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AndroidManifestParserTest {

	@TempDir
	File dir;

	@Test
	void readsTheManifestAndApktoolYml() throws Exception {
		File app = TestApps.decodedApp(new File(dir, "app"));
		AndroidManifestParser parser = new AndroidManifestParser(app.getPath());
		assertEquals("com.example.hello", parser.getPackageNamespace());
		assertEquals("Hello App", parser.getApplicationName());
		assertEquals("1.2", parser.getVersionName());
		assertEquals("9", parser.getMinSDKVersion());
		// No maxSdkVersion is set for the fixture app, so the getter must give null instead of a
		// value.
		assertNull(parser.getMaxSDKVersion());
	}

	@Test
	void aLiteralLabelIsKept() throws Exception {
		File app = TestApps.decodedApp(new File(dir, "app"));
		File manifest = new File(app, "AndroidManifest.xml");
		// A literal label must come back unchanged, with no lookup in strings.xml.
		Files.writeString(manifest.toPath(), Files.readString(manifest.toPath()).replace("@string/app_name", "Plain Label"));
		assertEquals("Plain Label", new AndroidManifestParser(app.getPath()).getApplicationName());
	}

	@Test
	void iconsComeFromTheFoldersOfTheIconsTypeAndKnownDensities() throws Exception {
		File app = TestApps.decodedApp(new File(dir, "app"));
		File manifest = new File(app, "AndroidManifest.xml");
		Files.writeString(manifest.toPath(), Files.readString(manifest.toPath()).replace("@drawable/ic_launcher", "@mipmap/icon"));
		// Sorted, the folders run as follows: the drawable folders, including the fixture's own,
		// are skipped for their type; mipmap gives DEFAULT; mipmap-anydpi-v26 has an unknown
		// density; mipmap-en-rGB-xhdpi-v4 gives XHDPI; mipmap-ldpi has no icon.png; mipmap-xxhdpi
		// has a density that Icon lacks.
		for (String folder : new String[] { "mipmap", "mipmap-en-rGB-xhdpi-v4", "mipmap-xxhdpi", "mipmap-anydpi-v26", "mipmap-ldpi", "drawable-tvdpi" }) {
			new File(app, "res/" + folder).mkdirs();
			if (!folder.equals("mipmap-ldpi"))
				Files.writeString(new File(app, "res/" + folder + "/icon.png").toPath(), "png");
		}
		List<Icon.IconDensity> densities = new ArrayList<Icon.IconDensity>();
		for (Icon icon : new AndroidManifestParser(app.getPath()).getIconList())
			densities.add(icon.getIconDensity());
		// That trace leaves only DEFAULT, then XHDPI.
		assertEquals(List.of(Icon.IconDensity.DEFAULT, Icon.IconDensity.XHDPI), densities);
	}
}
