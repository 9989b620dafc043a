/*
 * Collects one string resource from SAX events and keeps any nested markup inside it as text.
 * writeXML emits it as an escaped element with its name and, when present, its formatted
 * attribute.
 */
package com.pelvaro.MAM.Android.ManagedAppUtility;

import java.io.BufferedWriter;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ResStringsXML implements ResXML
{
	String name;
	String formatted;
	String qName;
	String value;
	int elementLevel = 0;
	
	public ResStringsXML(String _qName, Attributes attributes)
	{
		qName = _qName;
		name = attributes.getValue("name");
		formatted = attributes.getValue("formatted");
		value = "";
	}
	
	@Override
	public ResXML startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// elementLevel counts open elements from this entry's own tag downward, and a resources
		// tag is neither counted nor recorded. The first counted start tag adds nothing to value,
		// and deeper tags are written into value with their attributes.
		if (!"resources".equalsIgnoreCase(qName)) {
			if (elementLevel++ != 0) {
				value += "<" + qName;
				int i;
				for (i = 0; i < attributes.getLength(); i++) {
					value += " " + attributes.getQName(i) + "=\"" + attributes.getValue(i) + "\"";
				}
				value += ">";
			}
		}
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
		ResXML retVal = null;
		// For <string name="a">x<b>y</b></string>, value becomes "x<b>y</b>". The inner close
		// keeps this handler, and the outer close brings the level to 0 and returns null.
		if (--elementLevel != 0) {
			value += "</" + qName + ">";
			retVal = this;
		}
		return(retVal);
	}

	@Override
	public void writeXML(BufferedWriter bw, String newline) throws IOException
	{
		bw.write("    <" + qName);
		bw.write(" name=\"" + name + "\"");
		// Escaping turns the kept markup into entities, so "x<b>y</b>" is written as
		// "x&lt;b&gt;y&lt;/b&gt;".
		String escapedValue = value
			.replace("&", "&amp;")
			.replace("<", "&lt;")
			.replace(">", "&gt;")
			.replace("'", "&#39;")
			.replace("\"", "&#34;");
		
		if (formatted != null) {
			bw.write(" formatted=\"" + formatted + "\"");
		}
		
		bw.write(">" + escapedValue + "</" + qName + ">" + newline);
	}
}
