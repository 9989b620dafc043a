/*
 * Builds a dex from a smali folder that holds one .smali file and a jar, using the SmaliBuilder
 * that ApkToolWeaver changes, then lists the classes in that dex.
 */
package com.pelvaro.ApkToolWeaver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import brut.androlib.src.SmaliBuilder;
import brut.directory.ExtFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.iface.ClassDef;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The woven smali builder: a jar in the smali folder adds its .smali entries to the dex, unless
 * the decoded folder already holds a file of that path.
 */
class ApkToolWeaverTest {

	@TempDir
	File dir;

	private static String smali(String type) {
		return ".class public L" + type + ";\n.super Ljava/lang/Object;\n";
	}

	@Test
	void jarEntriesAreAddedUnlessOnDisk() throws Exception {
		File smaliDir = new File(dir, "smali/p");
		smaliDir.mkdirs();
		Files.writeString(new File(smaliDir, "A.smali").toPath(), smali("p/A"));
		try (ZipOutputStream jar = new ZipOutputStream(new FileOutputStream(new File(dir, "smali/lib.jar")))) {
			// The jar's smali/p/A.smali declares p/Duplicate, so that class appears only if the
			// jar entry wins over the file on disk; the strings.xml entry is not smali and must be
			// ignored.
			String[][] entries = { { "smali/p/A.smali", smali("p/Duplicate") }, { "smali/q/B.smali", smali("q/B") },
					{ "res/values/strings.xml", "<resources/>" } };
			for (String[] entry : entries) {
				jar.putNextEntry(new ZipEntry(entry[0]));
				jar.write(entry[1].getBytes(StandardCharsets.UTF_8));
			}
		}
		File dex = new File(dir, "classes.dex");

		SmaliBuilder.build(new ExtFile(new File(dir, "smali")), dex, 0);

		List<String> classes = new ArrayList<String>();
		for (ClassDef classDef : DexFileFactory.loadDexFile(dex, Opcodes.getDefault()).getClasses())
			classes.add(classDef.getType());
		classes.sort(null);
		// Lp/A; comes from disk and Lq/B; from the jar; the list is sorted first because the dex
		// need not list its classes in any set order.
		assertEquals(List.of("Lp/A;", "Lq/B;"), classes);
	}
}
