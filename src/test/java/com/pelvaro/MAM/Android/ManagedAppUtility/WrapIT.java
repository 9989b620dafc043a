/*
 * Runs wrap through the packaged jar on the apk that TestApps builds. It then opens the .cma, the
 * apk inside it and that apk's dex, and checks them with jarsigner, aapt and dexlib2. The other
 * tests cover createCert and the input checks that fail before wrapping.
 */
package com.pelvaro.MAM.Android.ManagedAppUtility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvaro.MAM.Android.TestApps;
import com.pelvaro.MAM.Android.TestApps.Result;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.iface.ClassDef;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * wrap run through the packaged jar on an apk built from a small decoded app.
 */
class WrapIT {

	@TempDir
	File dir;

	@Test
	void wrapWritesTheCma() throws Exception {
		File apk = TestApps.apk(dir);
		File keystore = TestApps.keystore(dir, "signer", "storepass1", "keypass1");
		// Level 4 is the top of the range that RangeValidator allows; the log checks at the end
		// read wrap.log.
		Result result = TestApps.runJar(dir, "-logFile", "wrap.log", "-logWriteLevel", "4", "wrap", "-in=" + apk.getPath(),
				"-out=hello.cma", "-keystore=" + keystore.getPath(), "-storepass=storepass1", "-keypass=keypass1",
				"-keyalias=signer", "-app=Friendly Hello");
		assertEquals(0, result.exitCode, result.output);

		File out = new File(dir, "out");
		out.mkdir();
		List<String> names = new ArrayList<String>();
		try (ZipFile cma = new ZipFile(new File(dir, "hello.cma"))) {
			cma.stream().forEach(entry -> names.add(entry.getName()));
			for (String name : List.of("manifest.xml", "hello.apk"))
				Files.copy(cma.getInputStream(cma.getEntry(name)), new File(out, name).toPath());
		}
		// manifest.xml comes first because AppWrapper inserts it at index 0. The hdpi icon comes
		// before the mdpi one because getIconList sorts drawable-hdpi-v4 before drawable-mdpi. The
		// policy files follow in POLICY_FILES order.
		assertEquals(List.of("manifest.xml", "hello.apk", "hdpi_ic_launcher.png", "mdpi_ic_launcher.png",
				"policy_metadata.xml", "MobileAppPolicies.xsd"), names);
		try (ZipFile wrapped = new ZipFile(new File(out, "hello.apk"))) {
			Files.copy(wrapped.getInputStream(wrapped.getEntry("classes.dex")), new File(out, "classes.dex").toPath());
		}

		String manifest = Files.readString(new File(out, "manifest.xml").toPath());
		// The description comes from the label through strings.xml, version 1.2 from apktool.yml
		// and the friendly name from -app; min SDK 9 shows as platform 2.3. The checksum is
		// computed again from the apk pulled out of the .cma, so it must be that of the signed
		// file. xRes 72 and 48 sit beside the hdpi and mdpi icons, yet both images are 4 by 4
		// pixels, so these values do not come from the pixel size.
		String[] expected = { "<Description>Hello App</Description>", "<AppID CRKW=\"MamAppID\">com.example.hello</AppID>",
				"<AppVersion>1.2</AppVersion>", "<FriendlyName>Friendly Hello</FriendlyName>",
				"<MinPlatform CRKW=\"MamMinPlatform\">2.3</MinPlatform>", "<BundleFile>hello.apk</BundleFile>",
				"<BundleChecksum>" + MD5Checksum.getMD5Checksum(new File(out, "hello.apk").getPath()) + "</BundleChecksum>",
				"<xRes>72</xRes>", "<IconFile>hdpi_ic_launcher.png</IconFile>",
				"<xRes>48</xRes>", "<IconFile>mdpi_ic_launcher.png</IconFile>", "<CertExpires>" };
		for (String text : expected)
			assertTrue(manifest.contains(text), text + " in " + manifest);

		Result verify = TestApps.exec(out, "jarsigner", "-verify", "hello.apk");
		assertTrue(verify.output.contains("jar verified."), verify.output);
		List<String> classes = new ArrayList<String>();
		for (ClassDef classDef : DexFileFactory.loadDexFile(new File(out, "classes.dex"), Opcodes.getDefault()).getClasses())
			classes.add(classDef.getType());
		// MainActivity is the app's own class; AppPolicy and RHelper can only reach the dex
		// through the merged jar and ResourceMerger.
		assertTrue(classes.containsAll(List.of("Lcom/example/hello/MainActivity;",
				"Lcom/pelvaro/MAM/Android/ManagedApp/AppPolicy;", "Lcom/pelvaro/MAM/Android/ManagedApp/RHelper;")), classes.toString());
		Result resources = TestApps.exec(out, "aapt", "dump", "resources", "hello.apk");
		// The merged string and id must still be present after aapt has compiled them into the
		// resource table.
		assertTrue(resources.output.contains("string/managed_app_blocked"), resources.output);
		assertTrue(resources.output.contains("id/managed_app_root"), resources.output);

		String log = Files.readString(new File(dir, "wrap.log").toPath(), StandardCharsets.UTF_8);
		// "Using Apktool" is apktool's own output, so this checks that the apktool run inside the
		// JVM logs to the same file.
		assertTrue(log.contains("Using Apktool"), log);
		assertTrue(log.contains("Wrapped hello.apk"), log);
	}

	@Test
	void createCertMakesTheKeystoreAndWraps() throws Exception {
		File apk = TestApps.apk(dir);
		// new.jks does not exist yet; with -createCert it is made in the child's working folder
		// under the alias debug, which keyAliases then lists.
		Result result = TestApps.runJar(dir, "wrap", "-in=" + apk.getPath(), "-out=hello.cma", "-keystore=new.jks",
				"-storepass=storepass1", "-keypass=keypass1", "-keyalias=debug", "-createCert");
		assertEquals(0, result.exitCode, result.output);
		assertTrue(new File(dir, "hello.cma").isFile());
		assertEquals("debug", TestApps.runJar(dir, "keyAliases", "-keystore", "new.jks", "-storepass", "storepass1").output);
	}

	@Test
	void badInputsExit1WithTheMessage() throws Exception {
		File keystore = TestApps.keystore(dir, "signer", "storepass1", "storepass1");
		Files.writeString(new File(dir, "app.zip").toPath(), "zip");
		Result result = TestApps.runJar(dir, "wrap", "-in=app.zip", "-out=a.cma", "-keystore=" + keystore.getPath(),
				"-storepass=storepass1", "-keypass=storepass1", "-keyalias=signer");
		assertEquals(1, result.exitCode);
		// The .zip name alone must be rejected, with exit code 1.
		assertTrue(result.output.contains("app.zip is not an apk file."), result.output);
		Files.writeString(new File(dir, "app.apk").toPath(), "apk");
		result = TestApps.runJar(dir, "wrap", "-in=app.apk", "-out=a.cma", "-keystore=missing.jks",
				"-storepass=storepass1", "-keypass=storepass1", "-keyalias=signer");
		assertEquals(1, result.exitCode);
		// The file has only an .apk name, yet the expected failure is the missing keystore, whose
		// message runs the path and "keystore" together.
		assertTrue(result.output.contains("missing.jkskeystore does not exist."), result.output);
	}
}
