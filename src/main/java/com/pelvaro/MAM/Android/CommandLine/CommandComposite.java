/*
 * A command that runs its child commands in the order they were added.
 */
package com.pelvaro.MAM.Android.CommandLine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommandComposite extends Command {

	List<Command> cmds = new ArrayList<Command>();

	@Override
	public void process() {
		Iterator<Command> it = cmds.iterator();
		while (it.hasNext()) {
			Command cmd = it.next();
			cmd.process();
		}
	}

	/**
	 * A null command is ignored, so process never reaches a null element.
	 */
	void add(Command c) {

		if (c == null)
			return;

		cmds.add(c);
	}
}
