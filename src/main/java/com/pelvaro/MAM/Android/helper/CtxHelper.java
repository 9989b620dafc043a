/*
 * Holds one shared instance with two helpers: a lookup from an Android API level string to the
 * lowest or highest platform version of that level, and creation of a new directory under the JVM
 * temp directory. Both version tables are filled when that instance is built.
 */
package com.pelvaro.MAM.Android.helper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CtxHelper {
    static CtxHelper instance = new CtxHelper();

    private CtxHelper() {

    }

    public static CtxHelper getInstance() {
        return instance;
    }

    // API level -> lowest platform version of that level
    Map<String, String> levelMapperLow = new HashMap<String, String>() {{
        put("16", "4.1");
        put("15", "4.0.3");
        put("14", "4.0");
        put("13", "3.2");
        put("12", "3.1.0");
        put("11", "3.0");
        put("10", "2.3.3");
        put("9", "2.3");
        put("8", "2.2");
        put("7", "2.1");
    }};

    /**
     * The level is looked up as a string key, so "15" gives "4.0.3" when low is true and "4.0.4"
     * otherwise; a level missing from the table, or null, returns null.
     */
    public String apiLevelToPlatformVersion(String apiLevel, boolean low) {
        if (low)
            return levelMapperLow.get(apiLevel);
        else
            return levelMapperHigh.get(apiLevel);
    }

    // API level -> highest platform version of that level
    Map<String, String> levelMapperHigh = new HashMap<String, String>() {{
        put("16", "4.1.1");
        put("15", "4.0.4");
        put("14", "4.0.2");
        put("13", "3.2");
        put("12", "3.1.9");
        put("11", "3.0.9");
        put("10", "2.3.4");
        put("9", "2.3.2");
        put("8", "2.2.9");
        put("7", "2.1.9");
    }};

    private static final int TEMP_DIR_ATTEMPTS = 10000;

    public File createTempDir() {
        File baseDir = new File(System.getProperty("java.io.tmpdir"));
        String baseName = System.currentTimeMillis() + "-";

        // Names are the current millisecond time, a dash and a counter; mkdir returns false when
        // the name already exists, so the loop moves to the next counter until one is created or
        // all 10000 are tried.
        for (int counter = 0; counter < TEMP_DIR_ATTEMPTS; counter++) {
            File tempDir = new File(baseDir, baseName + counter);
            if (tempDir.mkdir()) {
                return tempDir;
            }
        }
        throw new IllegalStateException("Failed to create directory within "
                + TEMP_DIR_ATTEMPTS + " attempts (tried "
                + baseName + "0 to " + baseName + (TEMP_DIR_ATTEMPTS - 1) + ')');
    }

}
