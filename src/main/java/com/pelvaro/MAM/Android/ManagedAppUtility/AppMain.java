/*
 * Program entry point: ArgumentParser parses the raw arguments and its process call runs the
 * chosen command; newline is the platform line separator.
 */
package com.pelvaro.MAM.Android.ManagedAppUtility;

import com.pelvaro.MAM.Android.CommandLine.ArgumentParser;

/**
 * The program's start: parses the command line and runs the chosen command.
 */
public class AppMain {

	public static final String newline = System.getProperty("line.separator");

	public static void main(String[] args) {
		ArgumentParser parser = new ArgumentParser(args);
		parser.process();
	}

}
