package org.cocos2dx.javascript;

import java.io.File;

/**
 * File checks shared by the bridge classes.
 */
public class FileUtil {

    public static boolean isFileExists(String filePath) {
        return !isSpace(filePath) && new File(filePath).isFile();
    }

    /**
     * Deletes a file; a path that names nothing counts as deleted.
     */
    public static boolean deleteFile(String filePath) {
        if (isSpace(filePath)) return false;
        File file = new File(filePath);
        return !file.exists() || (file.isFile() && file.delete());
    }

    /**
     * True for null and for strings of white space only.
     */
    public static boolean isSpace(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static String getMD5String(File file) {
        return MD5Util.getFileMD5ToString(file);
    }
}
