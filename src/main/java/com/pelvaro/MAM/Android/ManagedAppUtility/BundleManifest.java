/*
 * Builds the manifest.xml that describes an APK bundle. Create makes an empty DOM document, fills
 * it from the parsed Android manifest, the APK file and a map of caller options, then writes it
 * into the destination directory. Option values override manifest data for description, friendly
 * name and platform bounds, and the manifest value is used when an option is absent or empty.
 * Failures are handled in different ways: a missing DOM builder ends the process, an empty icon
 * list throws, and a write failure returns null.
 */
package com.pelvaro.MAM.Android.ManagedAppUtility;

import com.pelvaro.MAM.Android.CommandLine.ExitCodes;
import com.pelvaro.MAM.Android.helper.CtxHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class BundleManifest {

	static File manifestFile;
	/**
	 * Shared helper that turns SDK API level strings into platform version strings for MinPlatform
	 * and MaxPlatform.
	 */
	private static CtxHelper helper = CtxHelper.getInstance();

	/**
	 * Private constructor, so the class is used only through its static methods.
	 */
	private BundleManifest() {

	}

	/**
	 * Returns the written manifest.xml, or null if serialization fails. The whole tree is built in
	 * memory before write runs, so a throw while building, such as for missing icons, happens
	 * before anything is written to disk.
	 */
	public static File Create(AndroidManifestParser appManifest, File apk, String destDir, HashMap<String, Object> options) {
		Document doc = createDocument();
		createXMLTree(doc, appManifest, apk, options);
		return write(doc, destDir);
	}

	static Document createDocument() {
		Document doc = null;
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			doc = dBuilder.newDocument();
		} catch (ParserConfigurationException e) {
			System.out.println("couldn't create manifest.xml file");
			// Nothing below works without a DOM builder, so the process exits with FAILURE rather
			// than returning null.
			System.exit(ExitCodes.FAILURE);
		}
		return (doc);
	}

	/**
	 * Appends elements in a fixed order. MobileAppPackage holds PackageInfo (description, build
	 * time, certificate expiry, packager), MobileApp (identity, version, checksum, platform
	 * bounds, bundle file, icons) and Policies. Option values are cast to String, so a non-String
	 * entry under a key that is read throws ClassCastException.
	 */
	private static void createXMLTree(Document doc, AndroidManifestParser appManifest, File apk, HashMap<String, Object> options) {

		// root element <MobileAppPackage>
		Element nodeMobileAppPackage = doc.createElement("MobileAppPackage");
		doc.appendChild(nodeMobileAppPackage);

		Element nodePackageInfo = doc.createElement("PackageInfo");
		nodeMobileAppPackage.appendChild(nodePackageInfo);

		Element node;
		String valStr;
		Text content;

		// A null or empty description option falls back to the manifest's application name. NFC
		// normalization makes composed and decomposed forms of the same characters serialize
		// identically.
		valStr = (String) options.get("description");
		if (valStr == null || valStr.length() == 0) {
			valStr = appManifest.getApplicationName();
		}
		node = doc.createElement("Description");
		content = doc.createTextNode(Normalizer.normalize(valStr, Normalizer.Form.NFC));
		node.appendChild(content);
		nodePackageInfo.appendChild(node);

		node = doc.createElement("Date");
		// One formatter serves both the packaging time and the certificate expiry, so both use the
		// default time zone at second precision.
		DateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		content = doc.createTextNode(date.format(new Date()));
		node.appendChild(content);
		nodePackageInfo.appendChild(node);

		node = doc.createElement("CertExpires");
		content = doc.createTextNode(date.format(SigningInfo.getExpirationDate()));
		node.appendChild(content);
		nodePackageInfo.appendChild(node);

		Element nodePackager = doc.createElement("Packager");
		nodePackageInfo.appendChild(nodePackager);

		node = doc.createElement("User");
		// The account name of the JVM's user, read from the standard user.name system property.
		content = doc.createTextNode(System.getProperty("user.name"));
		node.appendChild(content);
		nodePackager.appendChild(node);

		node = doc.createElement("Machine");
		// An unresolvable local host is logged and written as an empty Machine element instead of
		// stopping the build.
		try {
			content = doc.createTextNode(InetAddress.getLocalHost().getHostName());
		} catch (UnknownHostException e) {
			e.printStackTrace();
			content = doc.createTextNode("");
		}
		node.appendChild(content);
		nodePackager.appendChild(node);

		node = doc.createElement("ToolsVersion");
		content = doc.createTextNode("1.0");
		node.appendChild(content);
		nodePackager.appendChild(node);

		Element nodeMobileApp = doc.createElement("MobileApp");
		nodeMobileAppPackage.appendChild(nodeMobileApp);

		node = doc.createElement("AppType");
		node.setAttribute("CRKW", "MamAppType");
		content = doc.createTextNode("application/android");
		node.appendChild(content);
		nodeMobileApp.appendChild(node);

		node = doc.createElement("AppID");
		node.setAttribute("CRKW", "MamAppID");
		content = doc.createTextNode(appManifest.getPackageNamespace());
		node.appendChild(content);
		nodeMobileApp.appendChild(node);

		node = doc.createElement("AppVersion");
		content = doc.createTextNode(appManifest.getVersionName());
		node.appendChild(content);
		nodeMobileApp.appendChild(node);

		// The key is looked up as "FriendlyName", with capitals, unlike the other option keys. It
		// uses the same fallback as Description.
		valStr = (String) options.get("FriendlyName");
		if (valStr == null || valStr.length() == 0) {
			valStr = appManifest.getApplicationName();
		}
		node = doc.createElement("FriendlyName");
		content = doc.createTextNode(Normalizer.normalize(valStr, Normalizer.Form.NFC));
		node.appendChild(content);
		nodeMobileApp.appendChild(node);

		node = doc.createElement("BundleChecksum");
		// Lowercase hex MD5 of the APK. An unreadable file throws UncheckedIOException out of
		// MD5Checksum and ends the build.
		content = doc.createTextNode(MD5Checksum.getMD5Checksum(apk.getPath()));
		node.appendChild(content);
		nodeMobileApp.appendChild(node);

		// A caller-supplied minPlatform takes precedence. The manifest's minimum SDK level is
		// converted only when the option is missing or empty. If neither gives a non-empty string,
		// MinPlatform is left out entirely.
		String appStr = appManifest.getMinSDKVersion();
		String minPlatform = (String) options.get("minPlatform");
		if ((minPlatform == null || minPlatform.isEmpty()) && appStr != null && !appStr.isEmpty()) {
			minPlatform = helper.apiLevelToPlatformVersion(appStr, true);
		}

		if (minPlatform != null && !minPlatform.isEmpty()) {
			node = doc.createElement("MinPlatform");
			node.setAttribute("CRKW", "MamMinPlatform");
			content = doc.createTextNode(minPlatform);
			node.appendChild(content);
			nodeMobileApp.appendChild(node);
		}

		// Same rule for the upper bound, except that the helper receives false where the lower
		// bound passes true.
		appStr = appManifest.getMaxSDKVersion();
		String maxPlatform = (String) options.get("maxPlatform");
		if ((maxPlatform == null || maxPlatform.isEmpty()) && appStr != null && !appStr.isEmpty()) {
			maxPlatform = helper.apiLevelToPlatformVersion(appStr, false);
		}

		if (maxPlatform != null && !maxPlatform.isEmpty()) {
			node = doc.createElement("MaxPlatform");
			node.setAttribute("CRKW", "MamMaxPlatform");
			content = doc.createTextNode(maxPlatform);
			node.appendChild(content);
			nodeMobileApp.appendChild(node);
		}

		node = doc.createElement("ApkManifest");
		node.setAttribute("CRKW", "MamApkManifestm");
		content = doc.createTextNode(appManifest.getApkManifest());
		node.appendChild(content);
		nodeMobileApp.appendChild(node);

		node = doc.createElement("PackageID");
		node.setAttribute("CRKW", "MamPackageID");
		content = doc.createTextNode(appManifest.uid());
		node.appendChild(content);
		nodeMobileApp.appendChild(node);

		// ExcludeDeviceTypes is written only when the option is non-empty. It has no fallback to
		// manifest data.
		String excludeDevices = (String) options.get("excludeDevices");
		if (excludeDevices != null && excludeDevices.length() != 0) {
			node = doc.createElement("ExcludeDeviceTypes");
			node.setAttribute("CRKW", "MAMExcludeDeviceTypes");
			content = doc.createTextNode(excludeDevices);
			node.appendChild(content);
			nodeMobileApp.appendChild(node);
		}

		node = doc.createElement("BundleFile");
		// Records only the file name, without its directory.
		content = doc.createTextNode(apk.getName());
		node.appendChild(content);
		nodeMobileApp.appendChild(node);

		Element nodeIcons = doc.createElement("Icons");
		nodeMobileApp.appendChild(nodeIcons);

		// At least one icon is required. A null or empty list stops the build with a
		// NullPointerException carrying "missing icons".
		List<Icon> icons = appManifest.getIconList();
		if (icons == null || icons.size() == 0) {
			// no icons found
			throw (new NullPointerException("missing icons"));
		}

		for (int i = 0; i < icons.size(); i++) {
			Element nodeIcon = doc.createElement("Icon");
			nodeIcons.appendChild(nodeIcon);

			Element subNode = doc.createElement("xRes");
			// The size has the form "WxH" and is split at the first "x". For example, MDPI's
			// "48x48" gives xRes 48 and yRes 48, and DEFAULT's "0x0" gives 0 and 0.
			String density = icons.get(i).getIconDensity().getSize();
			content = doc.createTextNode(density.substring(0, density.indexOf("x")));
			subNode.appendChild(content);
			nodeIcon.appendChild(subNode);

			subNode = doc.createElement("yRes");
			content = doc.createTextNode(density.substring(density.indexOf("x") + 1));
			subNode.appendChild(content);
			nodeIcon.appendChild(subNode);

			subNode = doc.createElement("IconFile");
			// The file name comes from Icon.setName, not from the path-derived getName.
			content = doc.createTextNode(icons.get(i).getFileName());
			subNode.appendChild(content);
			nodeIcon.appendChild(subNode);
		}

		Element nodePolicies = doc.createElement("Policies");
		nodeMobileAppPackage.appendChild(nodePolicies);

		node = doc.createElement("PolicyMetadata");
		content = doc.createTextNode("policy_metadata.xml");
		node.appendChild(content);
		nodePolicies.appendChild(node);

		node = doc.createElement("PolicySchema");
		content = doc.createTextNode("MobileAppPolicies.xsd");
		node.appendChild(content);
		nodePolicies.appendChild(node);
	}

	/**
	 * Writes the document with indentation to manifest.xml in destDir, replacing any existing file
	 * there. Each exception is printed and turned into a null return, so callers check for null
	 * rather than catch.
	 */
	private static File write(Document doc, String destDir) {
		File manifest = new File(destDir + File.separator + "manifest.xml");
		try {
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");

			DOMSource source = new DOMSource(doc);
			// try-with-resources closes the output stream whether or not transform throws.
			try (FileOutputStream outFile = new FileOutputStream(manifest)) {
				StreamResult result = new StreamResult(outFile);
				transformer.transform(source, result);
			}
		} catch (TransformerConfigurationException te) {
			te.printStackTrace();
			manifest = null;
		} catch (TransformerException e) {
			e.printStackTrace();
			manifest = null;
		} catch (FileNotFoundException e) {
			manifest = null;
			e.printStackTrace();
		} catch (IOException e) {
			manifest = null;
			e.printStackTrace();
		}
		return (manifest);
	}

}
