/*
 * Weaves advice into apktool's decode and rebuild steps. Around the resource XML serializer getter
 * it turns attribute escaping back on, and it replaces apktool's logging setup with nothing. On
 * rebuild, the SmaliBuilder constructor records the smali directory, and buildFile calls on names
 * ending in "jar" are skipped with the name kept. Just before DexFileBuilder.writeTo, the .smali
 * entries of that jar are added, so the constructor and a jar buildFile call must have run first.
 */
package com.pelvaro.ApkToolWeaver;

import brut.androlib.res.util.ExtMXSerializer;
import brut.androlib.src.DexFileBuilder;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.runtime.internal.Conversions;

@Aspect
public class ApkToolWeaver {
	/**
	 * Name from the last intercepted buildFile call ending in "jar"; a later such call overwrites
	 * it.
	 */
	String jarName;
	/**
	 * Absolute path of the first SmaliBuilder constructor argument, set after the constructor
	 * finishes.
	 */
	String smalidir;
	/**
	 * Matches call sites rather than the method body, and binds the single String argument to
	 * filename.
	 */
	@Pointcut("(call(void brut.androlib.src.SmaliBuilder.buildFile(java.lang.String)) && args(filename))")
		void buildFile(String filename) {
			
		}
	@Pointcut("execution(brut.androlib.src.SmaliBuilder.new(..))")
	void smaliBuilderNew() {
		
	}
	@Pointcut("(call(void brut.androlib.src.DexFileBuilder.writeTo(..)) && args(file))")
	void dexBuilderWrite(File file){
		
	}
	@Pointcut("execution(void brut.apktool.Main.setupLogging(..))")
	void apkToolLogging(){
		
	}
	@Pointcut("execution(public * brut.androlib.res.AndrolibResources.getResXmlSerializer(..))")
	void getResXmlSerializer(){ }
	
	
	@Around("getResXmlSerializer()")
	 public Object enableAttrEscape(final ProceedingJoinPoint joinPoint) {
		try {
			Object serializer = proceedGetResXmlSerializer(joinPoint);
			((ExtMXSerializer)serializer).setDisabledAttrEscape(false);
			return serializer;
		} catch(Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	public static  Object proceedGetResXmlSerializer(final ProceedingJoinPoint joinPoint) throws Throwable {
		 return joinPoint.proceed(new Object[]{});
	}
	
	// Suppresses apktool's own logging setup.
	@Around("apkToolLogging()")
	public void skipApkToolLogging(final ProceedingJoinPoint joinPoint) {
	}
	static void proceedApkToolLogging(final ProceedingJoinPoint joinPoint) throws Throwable {
		Conversions.voidValue(joinPoint.proceed(new Object[]{}));
	}
	@After("smaliBuilderNew()")
	public void recordSmaliDir(final JoinPoint thisJoinPoint) {
		    smalidir = ((File) thisJoinPoint.getArgs()[0]).getAbsolutePath();
	}
	@Around("buildFile(filename)")
	 public Object recordJarName(final String filename, final ProceedingJoinPoint joinPoint) {
		try {
			// Any name ending in "jar" counts, for example "lib.jar"; returning null skips the
			// real buildFile, so the jar is not compiled as a smali file.
			if(filename.endsWith("jar")) {
                jarName = filename;
			  return null;
			}
			else {
				return proceedBuildFile(filename, joinPoint);
			}
		} catch(Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	public static  Object proceedBuildFile(final String filename, final ProceedingJoinPoint joinPoint) throws Throwable {
		return joinPoint.proceed(new Object[]{filename});
	}
	@Around("dexBuilderWrite(file)")
	 public Object addJarSmaliFiles(final File file, final ProceedingJoinPoint joinPoint, final JoinPoint thisJoinPoint) {
		try {
            DexFileBuilder dfb  = (DexFileBuilder) thisJoinPoint.getTarget();
            ZipFile zipFile=null;
            try{
                  // If either recorded field is still null, the path contains "null" and opening
                  // fails; the catch below then leaves the builder unchanged and the write still
                  // goes ahead.
                  zipFile = new ZipFile(smalidir+File.separatorChar+jarName);
                  Enumeration zipEntries = zipFile.entries();
                  while (zipEntries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) zipEntries.nextElement();
                    if (!entry.isDirectory()) {
                       InputStream fis = zipFile.getInputStream(entry);
                       String smaliFile = entry.getName();
                       // Entry names are resolved against the parent of smalidir: with smalidir
                       // /w/smali and entry smali/a/B.smali the check is
                       // /w/smali/../smali/a/B.smali, so a file already on disk wins over the jar
                       // copy.
                       File smaliF = new File(new File(smalidir),".." + File.separator + smaliFile);
                       if(!smaliF.exists()) {
                           if(smaliFile.endsWith(".smali")) {
                              // Only .smali entries are added; other files in the jar are ignored.
                              dfb.addSmaliFile(fis, smaliFile);    
                           }
                       }   
                    }
                  }
            } catch(Exception e){
            } finally {
                  // Closing the jar also closes the entry streams read from it.
                  if(zipFile != null)
                      zipFile.close();
            }
            // Runs the original writeTo with the same target file whether or not the jar could be
            // read.
            return proceedWriteTo(file, joinPoint);
		}
		catch(Throwable throwable) {
			throw rethrow(throwable);
		}
	}		
	public static  Object proceedWriteTo(final File file, final ProceedingJoinPoint joinPoint) throws Throwable {
		return joinPoint.proceed(new Object[]{file});
	}
	
	   private static Throwable ajc$initFailureCause;
	    /**
	     * Single aspect instance created in the static initializer; aspectOf throws
	     * NoAspectBoundException with the stored cause when creation failed, and hasAspect reports
	     * whether it exists.
	     */
	    public static ApkToolWeaver ajc$perSingletonInstance;
	    
	    static {
	        try {
	            ajc$postClinit();
	        }
	        catch (Throwable throwable) {
	            ajc$initFailureCause = throwable;
	        }
	    }
	    
	    private static void ajc$postClinit() {
	        ajc$perSingletonInstance = new ApkToolWeaver();
	    }
	    
	    public static ApkToolWeaver aspectOf() {
	        if (ApkToolWeaver.ajc$perSingletonInstance == null) {
	            throw new NoAspectBoundException("com_pelvaro_ApkToolWeaver_ApkToolWeaver", ApkToolWeaver.ajc$initFailureCause);
	        }
	        return ApkToolWeaver.ajc$perSingletonInstance;
	    }
	    
	    public static boolean hasAspect() {
	        return ApkToolWeaver.ajc$perSingletonInstance != null;
	    }
	    
	    // Rethrows any throwable without declaring it.
	    private static <T extends Throwable> RuntimeException rethrow(final Throwable throwable) throws T {
	        throw (T)throwable;
	    }
	    
}
