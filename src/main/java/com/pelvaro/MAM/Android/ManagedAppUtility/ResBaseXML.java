/*
 * Base for resource writers that put values into double-quoted XML attributes.
 */
package com.pelvaro.MAM.Android.ManagedAppUtility;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Shared writing for resource entries whose values go into XML attributes.
 */
public class ResBaseXML
{
	/**
	 * Writes the value escaped for a double-quoted XML attribute. A null value writes nothing.
	 */
	protected void writeAttributeValue(String value, BufferedWriter bw) throws IOException
	{
		if (value == null)
			return;
		// "&" is replaced first, or the "&" of "&lt;" would be escaped a second time: a<"b becomes
		// a&lt;&quot;b.
		bw.write(value
			.replace("&", "&amp;")
			.replace("<", "&lt;")
			.replace(">", "&gt;")
			.replace("\"", "&quot;"));
	}
}
