/*
 * Runs the packaged jar in a child JVM through TestApps.runJar, so the exit codes from System.exit
 * and the printed output are checked as a user sees them.
 */
package com.pelvaro.MAM.Android.CommandLine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvaro.MAM.Android.TestApps;
import com.pelvaro.MAM.Android.TestApps.Result;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The packaged jar run as a user runs it.
 */
class CommandLineIT {

	@TempDir
	File dir;

	@Test
	void usageErrorsPrintUsageAndExit4() throws Exception {
		// Help, an unknown command, appInfo without -in, a log level above 4 and a level that is
		// not a number must all end in INCORRECT_USAGE with the usage text.
		String[][] cases = { { "-help" }, { "noSuchCommand" }, { "appInfo" },
				{ "-logWriteLevel", "5", "appInfo", "-in", "a.apk" },
				{ "-logDisplayLevel", "x", "appInfo", "-in", "a.apk" } };
		for (String[] args : cases) {
			Result result = TestApps.runJar(dir, args);
			assertEquals(ExitCodes.INCORRECT_USAGE, result.exitCode, String.join(" ", args));
			assertTrue(result.output.contains("Usage: java -jar ManagedAppUtility.jar"), result.output);
		}
		// Even with no command at all, the RangeValidator message for the out-of-range level must
		// be printed.
		assertTrue(TestApps.runJar(dir, "-logWriteLevel", "5").output.contains("should be from 0 to 4"));
	}

	@Test
	void versionReadsTheManifest() throws Exception {
		Result result = TestApps.runJar(dir, "-version");
		assertEquals(0, result.exitCode);
		assertTrue(result.output.contains("Vendor:pelvaro"), result.output);
		assertTrue(result.output.contains("Version:1.0.0"), result.output);
		// (?s) lets .* span lines, since the build date line sits among the other output lines.
		assertTrue(result.output.matches("(?s).*Built Date:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"), result.output);
	}

	@Test
	void appInfoPrintsTheFilteredBadging() throws Exception {
		File apk = TestApps.apk(dir);
		Result result = TestApps.runJar(dir, "appInfo", "-in", apk.getPath());
		assertEquals(0, result.exitCode);
		String[] lines = result.output.split("\n");
		// Exactly three badging lines must remain: package, sdkVersion and application; lines are
		// split on "\n" only.
		assertEquals(3, lines.length, result.output);
		assertTrue(lines[0].startsWith("package: name='com.example.hello'"), lines[0]);
		assertEquals("sdkVersion:'9'", lines[1]);
		assertTrue(lines[2].startsWith("application: label='Hello App'"), lines[2]);
	}

	@Test
	void keyAliasesListsKeyEntriesOnly() throws Exception {
		File keystore = TestApps.keystore(dir, "signer", "storepass1", "storepass1");
		TestApps.exec(dir, "keytool", "-exportcert", "-keystore", keystore.getPath(), "-storepass", "storepass1",
				"-alias", "signer", "-file", "signer.cer");
		// The keystore now holds the key entry signer and the certificate entry trusted;
		// keyAliases must leave the certificate entry out, so its output is exactly "signer".
		TestApps.exec(dir, "keytool", "-importcert", "-noprompt", "-keystore", keystore.getPath(),
				"-storepass", "storepass1", "-alias", "trusted", "-file", "signer.cer");
		Result result = TestApps.runJar(dir, "keyAliases", "-keystore", keystore.getPath(), "-storepass", "storepass1");
		assertEquals(0, result.exitCode);
		assertEquals("signer", result.output);
		result = TestApps.runJar(dir, "keyAliases", "-keystore", keystore.getPath(), "-storepass", "wrongpass");
		// A wrong store password must end in FAILURE, with the keystore's own message in the
		// output.
		assertEquals(ExitCodes.FAILURE, result.exitCode);
		assertTrue(result.output.contains("password was incorrect"), result.output);
	}
}
