/*
 * Checks a JCommander option value as a whole number from MIN to MAX, rejecting anything else with
 * a ParameterException.
 */
package com.pelvaro.MAM.Android.CommandLine;

import com.beust.jcommander.IParameterValidator;
import com.beust.jcommander.ParameterException;

/**
 * Accepts a log level from 0 to 4.
 */
public class RangeValidator implements IParameterValidator {

	private static final int MIN = 0;
	private static final int MAX = 4;

	@Override
	public void validate(String name, String value) throws ParameterException {
		int level;
		try {
			level = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			// A value that is not a number, such as "x", becomes -1, so it fails the range check
			// below and gets the same message.
			level = MIN - 1;
		}
		if (level < MIN || level > MAX) {
			throw new ParameterException("Parameter " + name + " should be from " + MIN + " to " + MAX + " (found " + value + ")");
		}
	}

}
