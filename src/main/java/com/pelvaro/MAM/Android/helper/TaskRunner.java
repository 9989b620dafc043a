/*
 * Runs an external command built from the given arguments and collects its stdout and/or stderr as
 * text, one line at a time, each followed by AppMain.newline. A line is kept when no Filters is
 * set or when the Filters accepts it. run starts the process, and the getters return what was
 * collected.
 */
package com.pelvaro.MAM.Android.helper;

import com.pelvaro.MAM.Android.ManagedAppUtility.AppMain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TaskRunner {
	private final ProcessBuilder pb;
	private StringBuilder errsb = new StringBuilder();
	private StringBuilder outsb = new StringBuilder();
	private final boolean errorStream;
	private final boolean outStream;

	public TaskRunner(String[] params, boolean errorStream, boolean outStream) {
		this.pb = new ProcessBuilder(params);
		this.errorStream = errorStream;
		this.outStream = outStream;
	}

	public String getErrorString() {
		return errsb.toString();
	}

	public String getOutputString() {
		return outsb.toString();
	}

	public Filters filters = null;

	public void setFilter(Filters f) {
		filters = f;
	}

	private void captureStreamContent(InputStream is, StringBuilder sb) {
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line = null;
		try {
			while ((line = br.readLine()) != null) {
				// A set but empty Filters accepts no line, so nothing is collected; a null Filters
				// collects every line.
				if ((filters == null) || (filters != null && filters.process(line))) {
					sb.append(line);
					sb.append(AppMain.newline);
				}
			}
		} catch (IOException e1) {
		}
		try {
			br.close();
		} catch (IOException e) {
		}
	}

	public int run() {
		int retCode = 0;
		try {
			// When the output is captured, stderr is merged into it, so that capture holds both
			// streams. Otherwise stdout is discarded and stderr is captured alone.
			pb.redirectErrorStream(outStream);
			if (!outStream)
				pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
			Process p = pb.start();
			// stdout is read to its end before stderr; when both flags are set, stderr was merged
			// into stdout above, so errsb stays empty.
			if (outStream)
				captureStreamContent(p.getInputStream(), outsb);
			if (errorStream) {
				captureStreamContent(p.getErrorStream(), errsb);
				// The exit code is read only when errorStream is set; otherwise run returns 0
				// without waiting for the process.
				try {
					p.waitFor();
					retCode = p.exitValue();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			// When the process fails to start, the stack trace is printed and run returns 0.
			e.printStackTrace();
		}
		return retCode;
	}
}
