/*
 * Stand-in for apktool 1.5's smali builder, which no registry serves: the constructor takes the
 * smali folder first, buildFile(String) is called once for each file of that folder, and the dex is
 * written by DexFileBuilder.writeTo. ApkToolWeaver's pointcuts name that shape. The static
 * build(ExtFile, File, int) is the one apktool 2.6.1's Androlib calls.
 */
package brut.androlib.src;

import brut.androlib.AndrolibException;
import brut.directory.DirectoryException;
import brut.directory.ExtFile;

import java.io.File;
import java.util.logging.Logger;

public class SmaliBuilder {
    private static final Logger LOGGER = Logger.getLogger(SmaliBuilder.class.getName());

    private final ExtFile mSmaliDir;
    private final File mDexFile;
    private final DexFileBuilder mDexBuilder;

    public static void build(ExtFile smaliDir, File dexFile, int apiLevel) throws AndrolibException {
        new SmaliBuilder(smaliDir, dexFile, apiLevel).build();
    }

    private SmaliBuilder(ExtFile smaliDir, File dexFile, int apiLevel) {
        mSmaliDir = smaliDir;
        mDexFile = dexFile;
        mDexBuilder = new DexFileBuilder(apiLevel);
    }

    private void build() throws AndrolibException {
        try {
            for (String fileName : mSmaliDir.getDirectory().getFiles(true)) {
                buildFile(fileName);
            }
        } catch (DirectoryException ex) {
            throw new AndrolibException(ex);
        }
        mDexBuilder.writeTo(mDexFile);
    }

    private void buildFile(String fileName) throws AndrolibException {
        File inFile = new File(mSmaliDir, fileName);
        if (fileName.endsWith(".smali")) {
            mDexBuilder.addSmaliFile(inFile);
        } else {
            LOGGER.warning("Unknown file type, ignoring: " + inFile);
        }
    }
}
