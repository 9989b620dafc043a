/*
 * The child writes 200000 lines to stdout, then one line to stderr, and exits with 3; capturing
 * stderr alone must still give both, within 30 seconds.
 */
package com.pelvaro.MAM.Android.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelvaro.MAM.Android.ManagedAppUtility.AppMain;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class TaskRunnerTest {

	@Test
	@Timeout(30)
	void errorCaptureAloneGetsStderrAndTheExitCodePastALongOutput() {
		TaskRunner runner = new TaskRunner(new String[] { "sh", "-c", "yes | head -n 200000; echo failed >&2; exit 3" },
				true, false);
		assertEquals(3, runner.run());
		assertEquals("failed" + AppMain.newline, runner.getErrorString());
	}
}
