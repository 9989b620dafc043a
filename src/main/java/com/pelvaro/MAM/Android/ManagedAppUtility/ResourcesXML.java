/*
 * Collects the top-level elements of an Android resources XML file as ResXML objects and writes
 * them back out. One SAX handler, built in the constructor, creates a ResIdsXML, ResStringsXML or
 * ResPublicXML per element according to rType and passes nested events to it; finished elements
 * are appended to resources. Each parseXML call adds to what earlier calls read, which is how two
 * files are merged before writeXML writes the combined list.
 */
package com.pelvaro.MAM.Android.ManagedAppUtility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResourcesXML {
	ArrayList<ResXML> resources = new ArrayList<ResXML>();
	DefaultHandler handler;
	ResXML rsrc;
	final ResourceType rType;
	public enum ResourceType { IDS, STRINGS, PUBLIC };
	boolean bCitrixResource;
	
	public ResourcesXML(ResourceType rtype) {
		rType = rtype;
		handler = new DefaultHandler() {

			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				// The root element is skipped; its end event arrives with rsrc null and is ignored
				// as well.
				if("resources".equalsIgnoreCase(qName))
					return;
				// A null rsrc means no element is open, so a new top-level object is made; for
				// PUBLIC it takes the flag last passed to parseXML.
				if(rsrc == null) {
					switch(rType) {
						case IDS:
							rsrc = new ResIdsXML(qName, attributes);
							break;
						case STRINGS:
							rsrc = new ResStringsXML(qName, attributes);
							break;
						case PUBLIC:
							rsrc = new ResPublicXML(qName, attributes, bCitrixResource);
							break;
					}
				}
				// The open object handles the start event and returns the object that should
				// receive the following events, which lets it track nested children.
				rsrc = rsrc.startElement(uri, localName, qName, attributes);
					
			}
	
			public void characters(char ch[], int start, int length) {
				if(rsrc != null)
					rsrc.characters(ch, start, length);
			}
			
			public void endElement(String uri, String localName, String qName) {
				if(rsrc != null) {
					ResXML retrsrc = rsrc.endElement(uri, localName, qName);
					// A null return means the top-level element just closed, so the finished
					// object is stored and the next start event begins a new one.
					if(retrsrc == null)
						resources.add(rsrc);
					rsrc = retrsrc;
				}
			}
		};
	}
	
	private void parseXML(InputSource is) throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities from the parsed file
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = factory.newSAXParser();
		// The InputSource wraps a reader that already decodes UTF-8, and a character stream takes
		// precedence over this encoding.
		is.setEncoding("UTF-8");
		saxParser.parse(is, handler);
	}
	
	public void parseXML(InputStream inStream, boolean bCitrixResource) {
		if(inStream == null)
			return;
		this.bCitrixResource = bCitrixResource;
		try {
			parseXML(new InputSource(new InputStreamReader(inStream, "UTF-8")));
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	public void parseXML(File xmlFile, boolean bCitrixResource) {
		if(!xmlFile.exists())
			return;
		this.bCitrixResource = bCitrixResource;
		try (InputStream in = new FileInputStream(xmlFile)) {
			parseXML(new InputSource(new InputStreamReader(in, "UTF-8")));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
		
	public void writeXML(File xmlFile) {
		String newline = "\n";
		if(File.pathSeparator.equals(";"))
			newline = "\r\n";
		try {
			if(rType == ResourceType.PUBLIC)
				resources = ResPublicXML.sort(resources);
			OutputStream outputStream= new FileOutputStream(xmlFile);
            Writer writer = new OutputStreamWriter(outputStream, "UTF-8");
            BufferedWriter bw = new BufferedWriter(writer); 
			bw.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>"+newline);
			bw.write("<resources>"+newline);
			for(int i=0; i<resources.size(); i++) {
				ResXML rsrc = resources.get(i);
				rsrc.writeXML(bw, newline);
			}
			bw.write("</resources>"+newline);
			bw.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
