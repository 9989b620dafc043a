/*
 * Reads res/values/strings.xml under the given directory with a DOM parser at construction and
 * stores each string's name and text in a table, which getResourceString then answers for @string/
 * references. A missing file makes the constructor throw NullPointerException.
 */
package com.pelvaro.MAM.Android.ManagedAppUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ResourceStringParser {
	File stringFile;
	Document document;
	String packageName;
	ArrayList<Activity> activities;
	Element resourcesElement;
	Hashtable<String,String> strings = new Hashtable<String,String>();
	
	public ResourceStringParser(String path) { 
		stringFile = new File(path + File.separator + "res" + File.separator + "values" + File.separator + "strings.xml");
		if(stringFile.exists()) {
			parseXML();
			parseDocument();
		}
		else
			throw new NullPointerException();
	}
	
	private void parseXML() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try { 
			// do not resolve external entities from the parsed file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(stringFile);
			if(document == null)
				System.out.println("Error - parseXML failed to produce a Document");
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		
	}

	private void parseDocument() {
		resourcesElement = document.getDocumentElement();	
		// getElementsByTagName matches string elements at any depth below the root, in document
		// order.
		NodeList strings = resourcesElement.getElementsByTagName("string");
		if(strings != null && strings.getLength() > 0) {
			for(int i = 0; i < strings.getLength(); i++) {
				Element stringElement = (Element) strings.item(i);	
				if (stringElement != null) {
					// Only the first child node is stored, so <string name="a">Hi
					// <b>you</b></string> yields "Hi " and an empty element is left out; a later
					// duplicate name replaces the earlier value.
					Node firstChild = stringElement.getFirstChild();
		            if (firstChild != null) {
		                  String value = firstChild.getNodeValue();
		                  String name = stringElement.getAttribute("name");
		                  if(value != null && name != null)
		                	  this.strings.put(stringElement.getAttribute("name"), value);
		            }
				}
			}
		}
	}
	
	public String getResourceString(String stringName) {
		// Strips the 8-character "@string/" prefix without checking it: "@string/app_name" looks
		// up app_name, an unknown name returns null, and input shorter than 8 characters throws
		// StringIndexOutOfBoundsException.
		return strings.get(stringName.substring("@string/".length()));
	}
}
