/*
 * Reads a decoded app folder in the constructor and keeps the manifest text, its DOM and the
 * apktool.yml metadata for the getters. The label's string lookup and the icon folder scan wait
 * until their getter is called, so they see the folder as it is at that moment. getIconList keeps
 * its first result.
 */
package com.pelvaro.MAM.Android.ManagedAppUtility;

import brut.androlib.meta.MetaInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Reads what the package needs from an app folder decoded by apktool: AndroidManifest.xml, and
 * apktool.yml, where apktool keeps the version and SDK levels.
 */
public class AndroidManifestParser {
	String path;
	String manifestText;
	Element manifestElement;
	Element applicationElement;
	MetaInfo metaInfo;
	/**
	 * A new random value for each parser: uid gives one value for the life of an instance, but two
	 * parsers of the same folder give different ones.
	 */
	String packageId = UUID.randomUUID().toString();
	List<Icon> icons;

	public AndroidManifestParser(String path) throws IOException, ParserConfigurationException, SAXException {
		this.path = path;
		File manifestFile = new File(path + File.separator + "AndroidManifest.xml");
		// Kept as read, so getApkManifest returns the file's own text rather than anything rebuilt
		// from the DOM.
		manifestText = new String(Files.readAllBytes(manifestFile.toPath()), StandardCharsets.UTF_8);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities from the parsed file
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		// The factory is left not namespace-aware, so attributes are found by their name as
		// written: "android:label" matches only where the manifest uses the android prefix.
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(manifestFile);
		manifestElement = document.getDocumentElement();
		// The manifest must have an application element, because getApplicationName and
		// getIconList read this field with no null check.
		applicationElement = (Element) manifestElement.getElementsByTagName("application").item(0);

		File metaFile = new File(path + File.separator + "apktool.yml");
		// Without apktool.yml, metaInfo stays null and the version and SDK getters return null.
		if (metaFile.exists()) {
			try (InputStream in = new FileInputStream(metaFile)) {
				metaInfo = MetaInfo.load(in);
			}
		}
	}

	public String getPackageNamespace() {
		return manifestElement.getAttribute("package");
	}

	/**
	 * The application's android:label; a "@string/..." label is looked up in
	 * res/values/strings.xml.
	 */
	public String getApplicationName() {
		String label = applicationElement.getAttribute("android:label");
		if (label.startsWith("@string/")) {
			label = new ResourceStringParser(path).getResourceString(label);
		}
		return label;
	}

	public String getVersionName() {
		if (metaInfo == null || metaInfo.versionInfo == null)
			return null;
		return metaInfo.versionInfo.versionName;
	}

	public String getMinSDKVersion() {
		return getSdkInfo("minSdkVersion");
	}

	public String getMaxSDKVersion() {
		return getSdkInfo("maxSdkVersion");
	}

	private String getSdkInfo(String key) {
		if (metaInfo == null || metaInfo.sdkInfo == null)
			return null;
		return metaInfo.sdkInfo.get(key);
	}

	public String getApkManifest() {
		return manifestText;
	}

	public String uid() {
		return packageId;
	}

	/**
	 * One Icon per density folder that holds the application's icon: "@drawable/ic_launcher"
	 * gives res/drawable*&#47;ic_launcher.png. A folder without a density qualifier gives DEFAULT;
	 * a density that Icon.IconDensity lacks, such as xxhdpi, is left out. The list is made once,
	 * so the names set on its icons stay.
	 */
	public List<Icon> getIconList() {
		if (icons != null)
			return icons;
		icons = new ArrayList<Icon>();
		String icon = applicationElement.getAttribute("android:icon");
		// Only a reference such as "@mipmap/icon" is searched; a literal value or a missing
		// attribute leaves the cached list empty.
		if (!icon.startsWith("@") || !icon.contains("/"))
			return icons;
		String type = icon.substring(1, icon.indexOf("/"));
		// "@mipmap/icon" gives type "mipmap" and file "icon.png"; only a .png file of that name is
		// looked for.
		String fileName = icon.substring(icon.indexOf("/") + 1) + ".png";

		File[] resDirs = new File(path + File.separator + "res").listFiles();
		if (resDirs == null)
			return icons;
		// listFiles has no set order, so sorting keeps the result stable; for example,
		// drawable-hdpi-v4 comes before drawable-mdpi.
		Arrays.sort(resDirs);
		for (File resDir : resDirs) {
			String[] qualifiers = resDir.getName().split("-");
			File iconFile = new File(resDir, fileName);
			// The folder's first qualifier must equal the type exactly: "mipmap-en-rGB-xhdpi-v4"
			// splits into mipmap, en, rGB, xhdpi and v4 and matches type mipmap, while
			// "drawable-tvdpi" does not.
			if (!qualifiers[0].equals(type) || !iconFile.isFile())
				continue;
			Icon.IconDensity density = getDensity(qualifiers);
			if (density != null)
				icons.add(new Icon(iconFile.getPath(), density));
		}
		return icons;
	}

	/**
	 * The density named by a folder's qualifiers, DEFAULT where none names one, null where the
	 * density is not one of Icon.IconDensity.
	 */
	private static Icon.IconDensity getDensity(String[] qualifiers) {
		for (int i = 1; i < qualifiers.length; i++) {
			// Only the first qualifier that ends in "dpi" decides: "xhdpi" matches XHDPI ignoring
			// case, while "anydpi" also ends in "dpi", matches nothing and gives null.
			if (qualifiers[i].endsWith("dpi")) {
				for (Icon.IconDensity density : Icon.IconDensity.values()) {
					if (density.name().equalsIgnoreCase(qualifiers[i]))
						return density;
				}
				return null;
			}
		}
		return Icon.IconDensity.DEFAULT;
	}
}
