/*
 * Process exit status values that the commands pass to System.exit; zero means success.
 */
package com.pelvaro.MAM.Android.CommandLine;

public class ExitCodes {

	public static final int SUCCESS = 0;
	public static final int FAILURE = 1;
	public static final int JARSIGNER_ERROR = 2;
	public static final int KEYGEN_ERROR = 3;
	public static final int INCORRECT_USAGE = 4;
	public static final int IMPROPER_CMDTOOL = 5;

}
