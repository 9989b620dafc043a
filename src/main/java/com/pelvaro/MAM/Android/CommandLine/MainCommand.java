/*
 * Holds the global options: help, log file, log levels and version. When -version is given,
 * process reads the vendor, version and built date from the running jar's manifest and prints
 * them. It then passes the log options to CtxLogger.setup. ArgumentParser calls it before any
 * subcommand. An IOException from either step prints its stack trace; when it comes from reading
 * the manifest, the logger setup is skipped.
 */
package com.pelvaro.MAM.Android.CommandLine;

import com.beust.jcommander.Parameter;
import com.pelvaro.MAM.Android.helper.CtxLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Logger;

public class MainCommand extends Command {
	/**
	 * Marked as help, so JCommander skips required-option checks when it is set. ArgumentParser
	 * then prints usage and exits.
	 */
	@Parameter(names = "-help", help = true)
	public boolean help;

	@Parameter(names = "-logFile", description = "(Optional)Name of the log file", required = false)
	String logFile;
	/**
	 * A level that is not given stays null and goes to CtxLogger.setup as null.
	 */
	@Parameter(names = "-logWriteLevel", description = "(Optional)log level of file[0-4]", required = false, validateWith = RangeValidator.class)
	Integer logWriteLevel;
	@Parameter(names = "-logDisplayLevel", description = "(Optional)Log level for standard output[0-4]", required = false, validateWith = RangeValidator.class)
	Integer logDisplayLevel;

	@Parameter(names = "-version", description = "(Optional)Version")
	private boolean version = false;

	private static final Logger LOGGER = Logger.getLogger(CtxLogger.class
			.getName());

	@Override
	public void process() {
		try {

			if (this.version) {
				Class clazz = MainCommand.class;
				String className = clazz.getSimpleName() + ".class";
				// From a jar, this URL looks like
				// "jar:file:/x/app.jar!/com/.../MainCommand.class". Keeping it up to "!" and
				// adding "/META-INF/MANIFEST.MF" gives the manifest URL. When the class is not
				// loaded from a jar, nothing is printed.
				String classPath = clazz.getResource(className).toString();
				if (classPath.startsWith("jar")) {
					String manifestPath = classPath.substring(0,
							classPath.lastIndexOf("!") + 1)
							+ "/META-INF/MANIFEST.MF";

					Manifest manifest;
					try (InputStream in = new URL(manifestPath).openStream()) {
						manifest = new Manifest(in);
					}
					Attributes attr = manifest.getMainAttributes();
					String builtDate = attr.getValue("Built-Date");
					String vendor = attr.getValue("Specification-Vendor");
					// This local variable shadows the version field.
					String version = attr.getValue("Implementation-Version");
					System.out.println("\n" + "Vendor:" + vendor);
					System.out.println("Version:" + version);
					System.out.println("Built Date:" + builtDate);
				}

			}

			CtxLogger.setup(logFile, logDisplayLevel, logWriteLevel);

		} catch (IOException e) {

			e.printStackTrace();

		}
	}

}
