/*
 * Contract for resource-entry handlers that SAX events drive. The start and end methods return the
 * handler for the next events, or null, and writeXML writes the entry out.
 */
package com.pelvaro.MAM.Android.ManagedAppUtility;

import java.io.BufferedWriter;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public interface ResXML
{
	public ResXML startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException;
	public void characters(char[] ch, int start, int length);
	public ResXML endElement(String uri, String localName, String qName);
	
	public void writeXML(BufferedWriter bw, String newline) throws IOException;
}
