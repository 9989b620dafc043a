/*
 * apk builds on decodedApp, and runJar and keystore build on exec. Every helper works under a
 * folder that the caller passes in, usually a JUnit temporary folder, and returns what it made.
 */
package com.pelvaro.MAM.Android;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Test helpers: a small decoded app, built into an apk with the woven apktool; keystores made with
 * keytool; the packaged program run in a child JVM.
 */
public class TestApps {

	public static class Result {
		public final int exitCode;
		public final String output;

		Result(int exitCode, String output) {
			this.exitCode = exitCode;
			this.output = output;
		}
	}

	/** Copies src/test/resources/hello into dir and adds an mdpi and an hdpi launcher icon. */
	public static File decodedApp(File dir) throws IOException {
		Path from = new File("src/test/resources/hello").toPath();
		try (Stream<Path> paths = Files.walk(from)) {
			// Files.walk lists each folder before its contents, so folders exist before files are
			// copied into them; dir itself must not exist yet, or copying the root throws.
			for (Path path : (Iterable<Path>) paths::iterator) {
				Files.copy(path, dir.toPath().resolve(from.relativize(path).toString()));
			}
		}
		for (String density : new String[] { "mdpi", "hdpi-v4" }) {
			// The folders are named the way apktool names decoded density folders, hdpi with -v4.
			// ImageIO writes real 4 by 4 PNGs because the apk build passes them through aapt.
			File icon = new File(dir, "res/drawable-" + density + "/ic_launcher.png");
			icon.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", icon);
		}
		return dir;
	}

	/** The decoded app built into dir/hello.apk by apktool in this JVM. */
	public static File apk(File dir) throws Exception {
		File app = decodedApp(new File(dir, "hello"));
		File apk = new File(dir, "hello.apk");
		// aapt is expected at /usr/bin/aapt here, unlike AppWrapper, which searches PATH.
		brut.apktool.Main.main(new String[] { "b", "-a", "/usr/bin/aapt", "-o", apk.getPath(), app.getPath() });
		return apk;
	}

	public static Result exec(File dir, String... command) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
		Process process = pb.start();
		// All output is read before waitFor, so a child that fills the pipe cannot stall while the
		// test waits for it to exit.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Result(process.waitFor(), output);
	}

	/** java -jar target/ManagedAppUtility.jar args, run in dir. */
	public static Result runJar(File dir, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-jar",
				new File("target/ManagedAppUtility.jar").getAbsolutePath()));
		command.addAll(Arrays.asList(args));
		return exec(dir, command.toArray(new String[0]));
	}

	/** A JKS keystore holding a key entry under alias, with its own key password. */
	public static File keystore(File dir, String alias, String storePass, String keyPass) throws Exception {
		File keystore = new File(dir, "test.jks");
		// JKS keeps a key password apart from the store password, which the wrap tests sign with.
		// -dname avoids keytool's prompts, and each call writes test.jks in dir.
		Result result = exec(dir, "keytool", "-genkeypair", "-keyalg", "RSA", "-storetype", "JKS",
				"-keystore", keystore.getPath(), "-storepass", storePass, "-keypass", keyPass,
				"-alias", alias, "-dname", "cn=Test", "-validity", "10");
		if (result.exitCode != 0)
			throw new IllegalStateException(result.output);
		return keystore;
	}
}
