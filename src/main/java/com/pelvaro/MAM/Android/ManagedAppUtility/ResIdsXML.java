/*
 * Holds one SAX-parsed id resource entry. The constructor records its name and type attributes,
 * character events add to its text, and writeXML emits it as one indented line with escaped text.
 */
package com.pelvaro.MAM.Android.ManagedAppUtility;

import java.io.BufferedWriter;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ResIdsXML extends ResBaseXML implements ResXML
{
	String name;
	String type;
	String qName;
	String value;
	
	public ResIdsXML(String _qName, Attributes attributes)
	{
		qName = _qName;
		name = attributes.getValue("name");
		type = attributes.getValue("type");
	}
	
	@Override
	public ResXML startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// Clears the text collected so far. Returning this keeps this entry as the handler for the
		// element's content.
		value = "";
		return(this);
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		if (length > 0)
			value += new String(ch, start, length);
	}

	@Override
	public ResXML endElement(String uri, String localName, String qName)
	{
		// Ids do not nest, so the first end tag ends handling by this entry.
		return(null);
	}

	@Override
	public void writeXML(BufferedWriter bw, String newline) throws IOException
	{
		bw.write("    <" + qName);
		bw.write(" type=\"");
		writeAttributeValue(type, bw);
		bw.write("\"");
		bw.write(" name=\"");
		writeAttributeValue(name, bw);
		bw.write("\"");
		
		String escapedValue = "";
		if (value != null) {
			// "&" is replaced first. Otherwise the "&" of the entities added next would be escaped
			// again. For example, "a<b" becomes "a&lt;b".
			escapedValue = value
				.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("'", "&#39;")
				.replace("\"", "&#34;");
		}
		bw.write(">" + escapedValue + "</" + qName + ">" + newline);
	}
}
