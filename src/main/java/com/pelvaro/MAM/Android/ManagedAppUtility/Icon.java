/*
 * Describes one launcher icon: its source path, a density bucket with a "WxH" pixel size, and an
 * output file name set after construction.
 */
package com.pelvaro.MAM.Android.ManagedAppUtility;

import java.io.File;

public class Icon {

	String path;
	IconDensity dpi;
	String fileName;

	public Icon(String path, IconDensity dpi) {
		this.path = path;
		this.dpi = dpi;
	}

	/**
	 * setSize changes the shared enum constant, so the change affects every Icon with that
	 * density.
	 */
	public enum IconDensity {
		//@formatter:off 
		DEFAULT ("0x0"),
		NODPI  ("36x36"),
		LDPI   ("36x36"),
		MDPI   ("48x48"),
		TVDPI  ("64x64"),
		HDPI   ("72x72"),
		XHDPI  ("96x96");
		//@formatter:on 		
		private String size;

		IconDensity(String size) {
			this.size = size;
		}

		public void setSize(String size) {
			this.size = size;
		}

		public String getSize() {
			return size;
		}

	}

	public String getPath() {
		return (path);
	}

	public IconDensity getIconDensity() {
		return (dpi);
	}

	/**
	 * Returns the text after the last File.separator. With no separator, lastIndexOf gives -1, so
	 * the whole path is returned.
	 */
	public String getName() {
		return (path.substring(path.lastIndexOf(File.separator) + 1));

	}

	public void setName(String name) {
		fileName = name;
	}
	
	public String getFileName()
	{
		return (fileName);
	}

}
