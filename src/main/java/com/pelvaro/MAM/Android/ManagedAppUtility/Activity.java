/*
 * Holds an activity's short class name, a file-system path built from its declared name and the
 * package namespace, and whether it is the main activity.
 */
package com.pelvaro.MAM.Android.ManagedAppUtility;

import java.io.File;

public class Activity {
	private String name;

	private String packagePath = "";
	private boolean amMainActivity;

	public Activity(String nameValue, String packageNamespace, boolean isMain) {
		// The name keeps only the text after the last dot: "com.x.Main" and ".Main" both give
		// "Main".
		name = nameValue.substring(nameValue.lastIndexOf(".") + 1);


		// With package "com.x" and "/" as the separator: "org.y.Main" gives "org/y/Main",
		// ".ui.Main" gives "com/x/ui/Main", and "Main" gives "com/x/Main".
		if (!nameValue.startsWith(".") && nameValue.contains(".")) {
			packagePath = nameValue.replace(".", File.separator);
		} else if (nameValue.startsWith(".")) {
			packagePath = packageNamespace.replace(".", File.separator)
					+ nameValue.replace(".", File.separator);
		} else {

			packagePath = packageNamespace.replace(".", File.separator)
					+ File.separator
					+ nameValue.replace(".", File.separator);
		}

		amMainActivity = isMain;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return packagePath;
	}

	public boolean isMainActivity() {
		return amMainActivity;
	}

}
