/*
 * Opens the keystore named by -keystore with -storepass and prints the alias of each key entry,
 * one per line with no trailing newline. When the keystore cannot be opened, loaded or read, the
 * error is printed to standard error and the process exits with FAILURE.
 */
package com.pelvaro.MAM.Android.CommandLine;

import com.beust.jcommander.Parameter;
import com.pelvaro.MAM.Android.ManagedAppUtility.AppMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Enumeration;

public class GetKeyAliasesCommand extends Command {

	@Parameter(names = "-keystore", description = "(Required)Keystore location", required = true)
	String keyFile;
	@Parameter(names = "-storepass", description = "(Required)Keystore password", required = true)
	String storePassword;

	private boolean isInitialized() {
		if (keyFile != null && keyFile.length() > 0)
			return true;
		return false;
	}

	@Override
	public void process() {
		FileInputStream is;
		String alias = "";
		// The result starts empty, so a keystore with no key entries prints nothing.
		String aliases = "";

		if (!isInitialized())
			return;

		try {
			File file = new File(keyFile);
			is = new FileInputStream(file);
			// This uses the JVM's default keystore type. A file in another format fails in load
			// and lands in the catch below.
			KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			keystore.load(is, storePassword.toCharArray());
			Enumeration<String> entries = keystore.aliases();
			while (entries.hasMoreElements()) {
				alias = entries.nextElement();
				// Only private-key and secret-key entries count; trusted-certificate entries are
				// skipped.
				if (keystore.isKeyEntry(alias)) {
					aliases += alias + AppMain.newline;
				}
			}
			// This drops the separator after the last alias, so "a\nb\n" becomes "a\nb".
			int index = aliases.lastIndexOf(AppMain.newline);
			if (index != -1) {
				aliases = aliases.substring(0, index);
			}

			is.close();
		} catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
			// A keystore that cannot be read prints the reason and exits with FAILURE.
			System.err.println(keyFile + " cannot be read: " + e);
			System.exit(ExitCodes.FAILURE);
		}
		System.out.print(aliases);
	}

}
