/*
 * Parses the command line with JCommander into a main command plus three subcommands, then
 * dispatches to them. The command objects are static, so every parser instance writes its parsed
 * values into the same shared objects. The constructor parses the arguments, and process must be
 * called after it. A parse error, an unknown command or -help prints the wrap usage and exits with
 * INCORRECT_USAGE.
 */
package com.pelvaro.MAM.Android.CommandLine;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.MissingCommandException;
import com.beust.jcommander.ParameterException;

public class ArgumentParser {

	/**
	 * Each field is created once in the static block; JCommander writes the parsed option values
	 * straight into these objects.
	 */
	private static WrapCommand wrap;
	private static AppInfoCommand appInfoCmd;
	private static MainCommand mainCmd;
	private static GetKeyAliasesCommand keyAliasCmd;

	private final JCommander jc;
	// Only the wrap command is registered here, for printing usage.
	private final JCommander usageCommander;
	static {
		wrap = new WrapCommand();
		appInfoCmd = new AppInfoCommand();
		mainCmd = new MainCommand();
		keyAliasCmd = new GetKeyAliasesCommand();

	}

	public ArgumentParser(String[] args) {
		jc = new JCommander(mainCmd);
		jc.addCommand("wrap", wrap);
		jc.addCommand("appInfo", appInfoCmd);
		jc.addCommand("keyAliases", keyAliasCmd);
		usageCommander = new JCommander(mainCmd);
		usageCommander.addCommand("wrap", wrap);
		usageCommander.setProgramName("java -jar ManagedAppUtility.jar");
		try {
			// Parsing fills the fields of mainCmd and of the matched subcommand, and records that
			// subcommand's name for process.
			jc.parse(args);
			if (mainCmd.help) {
				displayUsageAndExit("");
			}

		} catch (MissingCommandException e) {
			displayUsageAndExit(e.getMessage());
		} catch (ParameterException pe) {
			displayUsageAndExit(pe.getMessage());
		}
	}

	private void displayUsageAndExit(String message) {
		System.out.println(message);
		usageCommander.usage();
		System.exit(ExitCodes.INCORRECT_USAGE);
	}

	/**
	 * The main command runs first, so version output and logger setup come before any subcommand.
	 * When no known subcommand was parsed, only the main command runs.
	 */
	public void process() {
		mainCmd.process();
		if ("wrap".equals(jc.getParsedCommand())) {
			wrap.process();
		} else if ("appInfo".equals(jc.getParsedCommand())) {
			appInfoCmd.process();
		} else if ("keyAliases".equals(jc.getParsedCommand())) {
			keyAliasCmd.process();
		}
	}

}
