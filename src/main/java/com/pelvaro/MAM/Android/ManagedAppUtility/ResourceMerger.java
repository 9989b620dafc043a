/*
 * Merges the resource values of a jar into an unpacked app directory and copies its other resource
 * files there. merge runs copyResourceValues for each language suffix, which merges each
 * strings.xml and, for the base language only, ids.xml and public.xml before writing RHelper.smali
 * from the merged public resources. copyRes then extracts the remaining res/ files.
 */
package com.pelvaro.MAM.Android.ManagedAppUtility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipException;

public class ResourceMerger {
	JarFile jarFile;
	File destDir;
	ResourcesXML publicResources = new ResourcesXML(ResourcesXML.ResourceType.PUBLIC);
	String newline;
	
	/**
	 * The empty suffix selects the base res/values folder, the only one that also gets ids.xml,
	 * public.xml and the smali helper.
	 */
	private final static String[] supportedLangs = {"", "-de", "-es", "-fr", "-ja", "-ko", "-zh-rCN" };
	
	public ResourceMerger(JarFile jarFile, String destDir) {
		this.jarFile = jarFile;
		this.destDir = new File(destDir);
		// A ';' path separator marks Windows, so the generated smali file gets CRLF line endings.
		if(File.pathSeparatorChar == ';')
			newline = "\r\n";
		else
			newline = "\n";
	}
	
	private ResourcesXML mergeResXML(ResourcesXML xml, File dest, String jarEntryName) throws IOException, FileNotFoundException, SecurityException, ZipException {
		// Existing destination content is parsed before the jar entry, so both sets end up in xml
		// when dest is rewritten; a missing entry aborts the whole merge.
		JarEntry entry = jarFile.getJarEntry(jarEntryName);
		if(entry == null) {
			System.out.println(jarEntryName + " not found in ManagedApp.jar");
			throw(new FileNotFoundException(jarEntryName + " from ManagedApp.jar is missing"));
		}
		
		InputStream inStr = jarFile.getInputStream(entry);
		
		if(dest.exists()) {
			xml.parseXML(dest, false);
		} else {
			if(!dest.getParentFile().exists())
				dest.getParentFile().mkdirs();
		}
		xml.parseXML(inStr, true);
		xml.writeXML(dest);
		inStr.close();
		return xml;
	}
	
	private void copyResourceValues(String lang) throws IOException, FileNotFoundException, SecurityException, ZipException {
		File dstResDir = new File(destDir, "res");
		File dstValuesDir = new File(dstResDir, "values");
		File dstStringValuesDir = new File(dstResDir, "values" + lang);
		File dstStrFile = new File(dstStringValuesDir, "strings.xml");
		ResourcesXML strings = new ResourcesXML(ResourcesXML.ResourceType.STRINGS);
		mergeResXML(strings, dstStrFile, "res/values" + lang + "/strings.xml");
		// Translated folders get only strings.xml, so "-de" merges res/values-de/strings.xml and
		// stops here.
		if(lang.length() > 0)
			return;
		
		File dstIdFile = new File(dstValuesDir, "ids.xml");
		ResourcesXML ids = new ResourcesXML(ResourcesXML.ResourceType.IDS);
		mergeResXML(ids, dstIdFile, "res/values/ids.xml");
		
		File dstPublicFile = new File(dstValuesDir, "public.xml");
		publicResources.parseXML(dstPublicFile, false);
		publicResources = mergeResXML(publicResources, dstPublicFile, "res/values/public.xml");
		
		//generate RHelper.smali from the merged public resources
		File rhelpersmaliDir = new File(destDir+File.separator+"smali"+File.separator+"com"+File.separator+"pelvaro"+File.separator+"MAM"+File.separator+"Android"+File.separator+"ManagedApp"+File.separator);
		rhelpersmaliDir.mkdirs();
		File rhelpersmali = new File(rhelpersmaliDir, "RHelper.smali");
		ResPublicXML.generateRHelperSmali(publicResources, rhelpersmali, newline);
	}
	
	public void copyRes() throws IOException {
		
		Enumeration<JarEntry> entries = jarFile.entries(); 
		boolean bConvertPath = false;
		if(File.separatorChar != '/')
			bConvertPath = true;
		
		while(entries.hasMoreElements()) {
			JarEntry entry = entries.nextElement();
			String name = entry.getName();
			// res/layout/main.xml is copied, while res/values-fr/strings.xml, already merged, and
			// res/mipmap-hdpi/ic_launcher.png are skipped; a copied file overwrites any existing
			// one.
			if(!name.matches("res/.*") || name.matches("res/values.*/.*") || name.matches(".*ic_launcher.*") || entry.isDirectory())
				continue;
			
			if(bConvertPath)
				name = name.replace('/', File.separatorChar);
			File dest = new File(destDir+ File.separator + name);
			// Entries whose path resolves outside destDir, such as through ../, are skipped
			// without copying.
			if(!isInsideDestDir(dest))
				continue;
			File parent = new File(dest.getParent());
			parent.mkdirs();

			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(dest));

			InputStream in = jarFile.getInputStream(entry);

			byte[] buffer = new byte[1024];
			int len;

			while ((len = in.read(buffer)) > 0)
				out.write(buffer, 0, len);

			out.close();
			in.close();
		}
	}
	
	private boolean isInsideDestDir(File file) throws IOException {
		String base = destDir.getCanonicalPath();
		// The trailing separator keeps /out/app2/x from passing the prefix test for /out/app.
		if(!base.endsWith(File.separator))
			base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Values come first; copyRes skips the values folders, so it never replaces the merged XML
	 * files.
	 */
	public void merge() throws IOException, FileNotFoundException, SecurityException, ZipException {
		for(String lang : supportedLangs)
			copyResourceValues(lang);
		copyRes();		
	}
}
