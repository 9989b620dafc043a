/*
 * Stand-in for apktool 1.5's DexFileBuilder, part of the smali builder that no registry serves:
 * assembles smali files, from disk or from a stream, into one dex. The assembling is done by
 * apktool 2.6.1's SmaliMod and smali/dexlib2.
 */
package brut.androlib.src;

import brut.androlib.AndrolibException;
import brut.androlib.mod.SmaliMod;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.antlr.runtime.RecognitionException;
import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.writer.builder.DexBuilder;
import org.jf.dexlib2.writer.io.FileDataStore;

public class DexFileBuilder {
    private final DexBuilder mDexBuilder;
    private final int mApiLevel;

    public DexFileBuilder(int apiLevel) {
        mApiLevel = apiLevel;
        mDexBuilder = new DexBuilder(apiLevel > 0 ? Opcodes.forApi(apiLevel) : Opcodes.getDefault());
    }

    public void addSmaliFile(File smaliFile) throws AndrolibException {
        try {
            if (!SmaliMod.assembleSmaliFile(smaliFile, mDexBuilder, mApiLevel, false, false)) {
                throw new AndrolibException("Could not smali file: " + smaliFile);
            }
        } catch (IOException | RecognitionException ex) {
            throw new AndrolibException(ex);
        }
    }

    /**
     * The stream is assembled from a temporary file, since SmaliMod reads files.
     */
    public void addSmaliFile(InputStream smaliStream, String name) throws AndrolibException {
        File smaliFile = null;
        try {
            smaliFile = File.createTempFile("smali", ".smali");
            Files.copy(smaliStream, smaliFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            addSmaliFile(smaliFile);
        } catch (IOException ex) {
            throw new AndrolibException("Could not smali file: " + name, ex);
        } finally {
            if (smaliFile != null) {
                smaliFile.delete();
            }
        }
    }

    public void writeTo(File dexFile) throws AndrolibException {
        try {
            mDexBuilder.writeTo(new FileDataStore(dexFile));
        } catch (IOException ex) {
            throw new AndrolibException(ex);
        }
    }
}
