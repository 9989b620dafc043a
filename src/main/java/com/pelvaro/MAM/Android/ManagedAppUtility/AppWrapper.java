/*
 * Turns one apk into a .cma in a fixed order inside a temporary work folder. It decodes the apk,
 * reads the manifest, merges ManagedApp.jar and puts a copy in smali, rebuilds and signs. It then
 * copies the icons and policy files next to the apk and zips them under a generated manifest.xml.
 * The jar opened for the merge stays open until the policy files have been read from it. The
 * manifest is made last, so it describes the signed apk and the renamed icons.
 */
package com.pelvaro.MAM.Android.ManagedAppUtility;

import com.pelvaro.MAM.Android.CommandLine.ExitCodes;
import com.pelvaro.MAM.Android.helper.CtxHelper;
import com.pelvaro.MAM.Android.helper.TaskRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Wraps an apk into a .cma: decodes it with apktool, merges ManagedApp.jar into it, builds and
 * signs it again, and packs it with manifest.xml, its icons and the policy files.
 */
public class AppWrapper {
	private static final Logger LOGGER = Logger.getLogger(AppWrapper.class.getName());

	static final String MANAGED_APP_JAR = "ManagedApp.jar";
	static final String[] POLICY_FILES = { "policy_metadata.xml", "MobileAppPolicies.xsd" };

	File apk;
	HashMap<String, Object> options;

	public AppWrapper(File apk, HashMap<String, Object> options) {
		this.apk = apk;
		this.options = options;
	}

	/**
	 * Any failure is logged and exits with FAILURE; a failed signing exits with JARSIGNER_ERROR.
	 */
	public void doTheWrap() {
		try {
			File workDir = CtxHelper.getInstance().createTempDir();
			File appDir = new File(workDir, "app");
			LOGGER.info("Decoding " + apk.getPath());
			// apktool runs in this JVM, so the advice of ApkToolWeaver applies to it
			brut.apktool.Main.main(new String[] { "d", "-o", appDir.getPath(), apk.getPath() });
			AndroidManifestParser parser = new AndroidManifestParser(appDir.getPath());

			// Looked up in the folder that holds this class's own jar, so ManagedApp.jar must ship
			// next to it; toURI decodes escapes such as %20 before the path is used.
			File managedAppJar = new File(new File(AppWrapper.class.getProtectionDomain().getCodeSource()
					.getLocation().toURI()).getParentFile(), MANAGED_APP_JAR);
			LOGGER.info("Merging " + managedAppJar.getPath());
			JarFile jar = new JarFile(managedAppJar);
			new ResourceMerger(jar, appDir.getPath()).merge();
			// As ApkToolWeaverTest shows, the rebuilt dex takes the .smali entries of a jar in the
			// smali folder, except where the decoded app already has a file at that path.
			Files.copy(managedAppJar.toPath(), new File(appDir, "smali" + File.separator + MANAGED_APP_JAR).toPath());

			File wrappedApk = new File(workDir, apk.getName());
			LOGGER.info("Building " + wrappedApk.getName());
			brut.apktool.Main.main(new String[] { "b", "-a", findOnPath("aapt"), "-o", wrappedApk.getPath(), appDir.getPath() });
			sign(wrappedApk);

			List<File> packed = new ArrayList<File>();
			packed.add(wrappedApk);
			for (Icon icon : parser.getIconList()) {
				// The .cma is flat, so each icon gets its density as a prefix:
				// res/drawable-hdpi-v4/ic_launcher.png of density HDPI becomes
				// hdpi_ic_launcher.png and cannot clash with the mdpi copy.
				File iconFile = new File(workDir, icon.getIconDensity().name().toLowerCase() + "_" + icon.getName());
				Files.copy(new File(icon.getPath()).toPath(), iconFile.toPath());
				// getIconList hands out this same list again, so later readers see the new name.
				icon.setName(iconFile.getName());
				packed.add(iconFile);
			}
			for (String policyName : POLICY_FILES) {
				File policyFile = new File(workDir, policyName);
				try (InputStream in = jar.getInputStream(jar.getJarEntry(policyName))) {
					Files.copy(in, policyFile.toPath());
				}
				packed.add(policyFile);
			}
			jar.close();

			LOGGER.info("Writing manifest.xml");
			// Index 0 makes manifest.xml the first zip entry.
			packed.add(0, BundleManifest.Create(parser, wrappedApk, workDir.getPath(), options));
			zip(packed, new File((String) options.get("outputFile")));
			delete(workDir);
			LOGGER.info("Wrapped " + apk.getName() + " into " + options.get("outputFile"));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Wrapping failed: " + e, e);
			System.exit(ExitCodes.FAILURE);
		}
	}

	private void sign(File wrappedApk) {
		LOGGER.info("Signing " + wrappedApk.getName());
		// Reads the static SigningInfo fields, which must be set before doTheWrap runs.
		String params[] = { "jarsigner", "-keystore", SigningInfo.keyFile, "-storepass", SigningInfo.storePassword,
				"-keypass", SigningInfo.keyPassword, wrappedApk.getPath(), SigningInfo.alias };
		TaskRunner runner = new TaskRunner(params, true, true);
		// System.exit ends the JVM here, so the catch in doTheWrap never handles a signing
		// failure.
		if (runner.run() != 0) {
			System.err.println(runner.getOutputString());
			System.exit(ExitCodes.JARSIGNER_ERROR);
		}
	}

	/**
	 * The first file of that name in a PATH folder; the bare name when there is none.
	 */
	static String findOnPath(String name) {
		for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
			File file = new File(dir, name);
			// The first match in PATH order wins: with PATH /usr/local/bin:/usr/bin and aapt only
			// in /usr/bin, this gives /usr/bin/aapt.
			if (file.isFile() && file.canExecute())
				return file.getPath();
		}
		return name;
	}

	private static void zip(List<File> files, File zipFile) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		for (File file : files) {
			// Each entry gets only the file name, so every file sits at the top of the zip, and
			// two files with one name would make putNextEntry throw.
			out.putNextEntry(new ZipEntry(file.getName()));
			Files.copy(file.toPath(), out);
			out.closeEntry();
		}
		out.close();
	}

	private static void delete(File dir) throws IOException {
		try (Stream<Path> paths = Files.walk(dir.toPath())) {
			// Reverse order puts every path after the paths inside it, so contents are deleted
			// before their folder; a failed delete is ignored.
			paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}
}
