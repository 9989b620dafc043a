/*
 * Base type for command-line actions; each subclass does its work in process.
 */
package com.pelvaro.MAM.Android.CommandLine;

public abstract class Command {

	public Command() {
	}

	public abstract void process();

}
