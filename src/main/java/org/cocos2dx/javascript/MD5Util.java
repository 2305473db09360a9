package org.cocos2dx.javascript;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Static MD5 helpers. Hex output always uses the uppercase HEX_DIGITS table.
 */
public class MD5Util {
    private final static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Return the MD5 checksum of file.
     *
     * @param filePath The path of file.
     * @return the MD5 checksum
     */
    public static String getFileMD5ToString(final String filePath) {
        // A path that FileUtil.isSpace rejects becomes null, so the File overload returns null
        // instead of trying to open it.
        return getFileMD5ToString(FileUtil.isSpace(filePath) ? null : new File(
                filePath));
    }

    /**
     * Return the MD5 checksum of file.
     *
     * @param filePath The path of file.
     * @return the file's MD5 checksum
     */
    public static byte[] getFileMD5(final String filePath) {
        return getFileMD5(FileUtil.isSpace(filePath) ? null : new File(filePath));
    }

    /**
     * Return the MD5 checksum of file.
     *
     * @param file The file.
     * @return the MD5 checksum
     */
    public static String getFileMD5ToString(final File file) {
        return bytes2HexString(getFileMD5(file));
    }

    /**
     * Return the MD5 checksum of file.
     *
     * @param file The file.
     * @return the file's MD5 checksum
     */
    public static byte[] getFileMD5(final File file) {
        // Returns null for a null file, an I/O failure or a missing MD5 provider, so callers must
        // check for null.
        if (file == null) return null;
        DigestInputStream dis = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("MD5");
            dis = new DigestInputStream(fis, md);
            byte[] buffer = new byte[256 * 1024];
            while (dis.read(buffer) > 0) ;
            return dis.getMessageDigest().digest();
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            CloseUtils.closeIO(dis);
        }
    }

    private static String bytes2HexString(byte[] bytes) {
        // Null or empty input gives null, not an empty string.
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        int len = bytes.length;
        char[] chars = new char[len << 1];
        for (int i = 0, j = 0; i < len; i++) {
            // Each byte becomes two chars, high nibble first. The mask drops the sign extension,
            // so (byte)0xA5 gives "A5".
            chars[j++] = HEX_DIGITS[bytes[i] >>> 4 & 0xf];
            chars[j++] = HEX_DIGITS[bytes[i] & 0xf];
        }
        return new String(chars);
    }

    /**
     * MD5加密，返回大写十六进制字符串
     */
    public static String encodeByMD5(String plainText) {
        if (null != plainText) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                // MD5 always yields 16 bytes, so this is 32 hex chars and never null. getBytes
                // uses the platform default charset, so non-ASCII text may hash differently across
                // charsets.
                return bytes2HexString(md5.digest(plainText.getBytes())).toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
