/*
 * Prints the package, sdkVersion and application lines that `aapt dump badging` reports for the
 * app file given by -in. A regex filter on the TaskRunner keeps only those lines, and the text is
 * cut at its last newline before printing.
 */
package com.pelvaro.MAM.Android.CommandLine;

import com.beust.jcommander.Parameter;
import com.pelvaro.MAM.Android.ManagedAppUtility.AppMain;
import com.pelvaro.MAM.Android.helper.Filters;
import com.pelvaro.MAM.Android.helper.TaskRunner;

public class AppInfoCommand extends Command {

	@Parameter(names = "-in", description = "(Required)Name of the input app file", required = true)
	private String appPath;

	private boolean isInitialized() {
		if (appPath != null && appPath.length() > 0)
			return true;
		return false;
	}
	@Override
	public void process() {
		String params[] = { "aapt", "dump", "badging", appPath };
		String[] regex = new String[] { "^package:.*", "^sdkVersion:.*",
				"^application:.*" };
		// When -in is empty, the command returns without running aapt.
		if (!isInitialized())
			return;

		Filters filter = new Filters(regex);
		TaskRunner runner = new TaskRunner(params, false, true);
		runner.setFilter(filter);
		runner.run();

		String output = runner.getOutputString();
		// Everything from the last newline on is dropped, so "package:...\nsdkVersion:...\n"
		// prints as "package:...\nsdkVersion:...".
		int index = output.lastIndexOf(AppMain.newline);
		if (index != -1) {
			output = output.substring(0, index);
		}
		System.out.print(output);
	}

}
