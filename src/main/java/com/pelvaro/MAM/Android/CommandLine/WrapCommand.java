/*
 * The wrap subcommand, whose options are written as -in=app.apk. process can first create a debug
 * key with keytool. It then checks that the input exists and ends in ".apk" and that the keystore
 * exists, each failure exiting with FAILURE. Next it builds SigningInfo from the signing options.
 * Finally it puts the optional settings into a map and hands the apk and map to
 * AppWrapper.doTheWrap.
 */
package com.pelvaro.MAM.Android.CommandLine;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.pelvaro.MAM.Android.ManagedAppUtility.AppWrapper;
import com.pelvaro.MAM.Android.ManagedAppUtility.SigningInfo;
import com.pelvaro.MAM.Android.helper.TaskRunner;

import java.io.File;
import java.util.HashMap;

@Parameters(separators = "=", commandDescription = "Wrap the input apk")
public class WrapCommand extends CommandComposite {

	@Parameter(names = "-keystore", description = "(Required)Keystore location", required = true)
	String keyFile;

	@Parameter(names = "-in", description = "(Required)Name of the input app file", required = true)
	String inputFile;

	@Parameter(names = "-out", description = "(Required)Name of the output cma file", required = true)
	String outputFile;

	@Parameter(names = "-keypass", description = "(Required)Private key password", required = true)
	String keyPassword;

	@Parameter(names = "-storepass", description = "(Required)Keystore password", required = true)
	String storePassword;

	@Parameter(names = "-keyalias", description = "(Required)Key alias", required = true)
	String keyAlias;

	@Parameter(names = "-minPlatform", description = "(Optional)Minimum supported platform version", required = false)
	String minPlatform;

	@Parameter(names = "-maxPlatform", description = "(Optional)Maximum supported platform version", required = false)
	String maxPlatform;

	@Parameter(names = "-excludedDevices", description = "(Optional)Exclude devices", required = false)
	String excludeDevices;

	@Parameter(names = "-app", description = "(Optional)App Friendly Name", required = false)
	String friendlyName;

	@Parameter(names = "-desc", description = "(Optional)Description", required = false)
	String appDescription;
	
	@Parameter(names = "-createCert", description = "(Optional)Create Debug Certificate", required = false)
	boolean createCert;

	/**
	 * Runs keytool -genkey to add an RSA key valid for 1000 days to a JKS keystore, using the same
	 * keystore, alias and passwords the wrap step signs with. Any run result above zero exits with
	 * KEYGEN_ERROR.
	 */
	public void createDebugCert() {
		final String dname = "cn=Android Debug, o=Android, c=US";
		final String params[] = { "keytool", "-genkey", "-keystore", 
				keyFile, "-storepass", storePassword, "-keypass",
				keyPassword, "-alias", keyAlias, "-dname",
				dname, "-validity", "1000", "-keyalg", "RSA", "-storetype", "JKS" };

		TaskRunner runner = new TaskRunner(params, true, true);
		if (runner.run() > 0) {
			System.exit(ExitCodes.KEYGEN_ERROR);
		}
	}

	private boolean isInitialized() {
		if (keyFile != null && keyFile.length() > 0)
			return true;
		return false;
	}

	@Override
	public void process() {
		File packageFile = null;
		File key = null;
		// With no keystore path set, nothing is created or wrapped.
		if (!isInitialized()) {
			return;
		}
		
		// The key is generated before the keystore existence check, so -createCert can produce the
		// keystore that the check then finds.
		if(createCert) {
			createDebugCert();
		}

		try {
			packageFile = new File(inputFile);
			if (!packageFile.exists()) {
				System.err.println(inputFile + "file does not exist.");
				System.exit(ExitCodes.FAILURE);
			} else if (!packageFile.getPath().endsWith(".apk")) {
				System.err.println(inputFile + " is not an apk file.");
				System.exit(ExitCodes.FAILURE);
			}

			key = new File(keyFile);

			if (!key.exists()) {
				System.err.println(keyFile + "keystore does not exist.");
				System.exit(ExitCodes.FAILURE);
			}

			new SigningInfo(packageFile.getPath(),
					key.getPath(), keyAlias, keyPassword, storePassword);

			// The map keys are the names AppWrapper is given. Optional settings that were not
			// supplied go in as null values, which HashMap accepts.
			HashMap<String, Object> options = new HashMap<String, Object>();

			options.put("outputFile", outputFile);
			options.put("minPlatform", minPlatform);
			options.put("maxPlatform", maxPlatform);
			options.put("excludeDevices", excludeDevices);
			options.put("FriendlyName", friendlyName);
			options.put("description", appDescription);

			AppWrapper wrapper = new AppWrapper(packageFile, options);
			wrapper.doTheWrap();
		} catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("Parameters missing");
			System.out
					.println("usage: java com.pelvaro.AppMain [filename.apk] [keystore] [alias] [password]");
		}
	}

}
