/*
 * Models entries of a public resource list, each with a type, name and id, and provides two static
 * helpers over such lists. sort groups the entries by type and assigns ids to entries that lack
 * one. generateRHelperSmali writes a smali class with one static method per flagged entry, each
 * returning that entry's id. Flagged entries take no id from their attributes, so they get ids
 * only from sort.
 */
package com.pelvaro.MAM.Android.ManagedAppUtility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ResPublicXML extends ResBaseXML implements ResXML
{
	String id;
	String name;
	String type;
	String qName;
	boolean bCitrixResource;
	
	/**
	 * When the flag is set, any id attribute is ignored and the id stays null until sort assigns
	 * one.
	 */
	public ResPublicXML(String _qName, Attributes attributes, boolean _bCitrixResource)
	{
		qName = _qName;
		name = attributes.getValue("name");
		type = attributes.getValue("type");
		bCitrixResource = _bCitrixResource;
		if (!bCitrixResource) {
			id = attributes.getValue("id");
		} else {
			id = null;
		}
	}
	
	@Override
	public ResXML startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// Name and type compare case-insensitively. Unflagged entries always return this.
		if (bCitrixResource &&
			(("ic_launcher".equalsIgnoreCase(name)) ||
			("drawable".equalsIgnoreCase(type))))
		{
			// skip citrix launcher icons, or local drawable references
			return(null);
		}
		return(this);
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
	}

	@Override
	public ResXML endElement(String uri, String localName, String qName)
	{
		return(null);
	}

	@Override
	public void writeXML(BufferedWriter bw, String newline) throws IOException
	{
		bw.write("    <" + qName);
		bw.write(" type=\"");
		writeAttributeValue(type, bw);
		bw.write("\" ");
		bw.write(" name=\"");
		writeAttributeValue(name, bw);
		bw.write("\" ");
		bw.write(" id=\"" + id + "\"/>" + newline);
	}
	
	/**
	 * Passes over the list twice. The first pass records types in first-seen order, one past the
	 * highest existing id of each type in resume, and one past the highest id overall. The second
	 * pass emits entries grouped by type in that order, keeping the original order within each
	 * type, and gives each id-less entry the next id of its type. Every element must be a
	 * ResPublicXML, or the cast throws ClassCastException.
	 */
	public static ArrayList<ResXML> sort(ArrayList<ResXML> list)
	{
		ArrayList<String> typesInOrder = new ArrayList<String>();
		HashMap<String,String> resume = new HashMap<String,String>();
		int i, j;
		
		// <public type="anim" name="grow_fade_in_center" id="0x7f040000" />
		// <public type="anim" name="please_wait" id="0x7f040001" />
		// <public type="anim" name="shake" id="0x7f040002" />
		// <public type="anim" name="slide_in_child_bottom" id="0x7f040003" />

		int baseid = 0x7f010000;
		for (i = 0; i < list.size(); i++) {
			ResPublicXML rsrc = (ResPublicXML)list.get(i);
			Integer ixold = 0;
			Integer ix = 0;
			if (!typesInOrder.contains(rsrc.type)) {
				// "anim" "bool" "dimen" "layout" "menu" "string" ...
				typesInOrder.add(rsrc.type);
			} else if (resume.containsKey(rsrc.type)) {
				ixold = Integer.parseInt(resume.get(rsrc.type).substring(2), 16);
			}
			
			if (rsrc.id != null) {
				// The id is parsed as hex after its "0x" prefix, so ix is one past it. An entry
				// without an id leaves ix at 0, and resume and baseid stay unchanged.
				ix = 1 + Integer.parseInt(rsrc.id.substring(2), 16);
			}

			// 0x0000034c
			if (ix > ixold) {
				resume.put(rsrc.type, String.format("0x%08x", ix));
			}
				
			if (ix > baseid) {
				baseid = ix;
			}
		}
				
		ArrayList<ResXML> newList = new ArrayList<ResXML>();
		// Rounds up to a multiple of 0x10000 and leaves an aligned value as it is. For example,
		// 0x7f040004 becomes 0x7f050000, while the starting 0x7f010000 stays the same. Types with
		// no ids therefore start in new blocks above every existing id.
		baseid = ((baseid + 0xffff) & 0xffff0000);
				
		for (i = 0; i < typesInOrder.size(); i++) {
			String t = typesInOrder.get(i);
			for(j = 0; j < list.size(); j++) {
				ResPublicXML rsrc = (ResPublicXML)list.get(j);
				if (t.equalsIgnoreCase(rsrc.type)) {
						
					if (rsrc.id == null) {
						rsrc.id = resume.get(rsrc.type);
						if (rsrc.id == null) {
							// Each new type uses one block and moves baseid up by 0x10000.
							// Continuing the example, two such types get 0x7f050000 and
							// 0x7f060000.
							rsrc.id = String.format("0x%08x", baseid);
							baseid += 0x10000;
						}
							
						// resume now points one past the id just used, so the next id-less entry
						// of this type gets the next number.
						Integer nextId = Integer.parseInt(rsrc.id.substring(2), 16) + 1;
						resume.put(rsrc.type, String.format("0x%08x", nextId));
					}
					newList.add(rsrc);
				}
			}
		}
		return(newList);
	}
	
	/**
	 * Creates missing parent directories, then writes a default constructor and one static method
	 * per flagged resource, in list order. Each method loads the resource's id string as a
	 * constant, written exactly as stored, so ids must already be assigned, as sort does.
	 */
	public static void generateRHelperSmali(ResourcesXML resources, File xmlFile, String newline) throws IOException
	{
		File pdir = new File(xmlFile.getParent());
		pdir.mkdirs();
				
		OutputStream outputStream = new FileOutputStream(xmlFile);
		Writer writer = new OutputStreamWriter(outputStream, "UTF-8");
		BufferedWriter bw = new BufferedWriter(writer);
				
		bw.write(".class public Lcom/pelvaro/MAM/Android/ManagedApp/RHelper;" + newline);
		bw.write(".super Ljava/lang/Object;" + newline);
		bw.write(".source \"RHelper.java\"" + newline);
		bw.write(newline);
		bw.write(newline);
		bw.write("# direct methods" + newline);
		bw.write(".method public constructor <init>()V" + newline);
		bw.write("    .locals 0" + newline);
		bw.write("    .prologue" + newline);
		bw.write("    .line 5" + newline);
		bw.write("    invoke-direct {p0}, Ljava/lang/Object;-><init>()V" + newline);
		bw.write("    return-void" + newline);
		bw.write(".end method" + newline);
		bw.write(newline);
		
		int i;
		for (i = 0; i < resources.resources.size(); i++) {
			ResPublicXML rsrc = (ResPublicXML)resources.resources.get(i);
			if (rsrc.bCitrixResource) {
				bw.write(".method public static " + rsrc.name + "()I" + newline);
				bw.write("    .locals 1" + newline);
				bw.write("    .prologue" + newline);
				bw.write("    .line 6" + newline);
				bw.write("    const v0, " + rsrc.id + newline);
				bw.write("    return v0" + newline);
				bw.write(".end method" + newline);
			}
		}

		bw.close();
	}
}
