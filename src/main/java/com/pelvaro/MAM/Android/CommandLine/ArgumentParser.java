package com.pelvaro.MAM.Android.CommandLine;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.MissingCommandException;
import com.beust.jcommander.ParameterException;

/**
 * Parses the arguments once, in the constructor. process() then runs the global options, followed
 * by the subcommand that was chosen.
 */
public class ArgumentParser {

	private static WrapCommand wrap;
	private static AppInfoCommand ai;
	private static MainCommand cm;
	private static GetKeyAliasesCommand keyAliasCmd;

	private final JCommander jc;
	// Only the wrap command is registered here, for printing usage.
	private final JCommander usageCommander;
	static {
		wrap = new WrapCommand();
		ai = new AppInfoCommand();
		cm = new MainCommand();
		keyAliasCmd = new GetKeyAliasesCommand();

	}

	public ArgumentParser(String[] args) {
		jc = new JCommander(cm);
		jc.addCommand("wrap", wrap);
		jc.addCommand("appInfo", ai);
		jc.addCommand("keyAliases", keyAliasCmd);
		usageCommander = new JCommander(cm);
		usageCommander.addCommand("wrap", wrap);
		usageCommander.setProgramName("java -jar ManagedAppUtility.jar");
		try {
			jc.parse(args);
			// Help, a missing command or a bad parameter prints the usage and exits with
			// INCORRECT_USAGE. In those cases the constructor never returns.
			if (cm.help) {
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

	public void process() {
		// The global options always run first. If no subcommand was given, nothing else runs.
		cm.process();
		if ("wrap".equals(jc.getParsedCommand())) {
			wrap.process();
		} else if ("appInfo".equals(jc.getParsedCommand())) {
			ai.process();
		} else if ("keyAliases".equals(jc.getParsedCommand())) {
			keyAliasCmd.process();
		}
	}

}
