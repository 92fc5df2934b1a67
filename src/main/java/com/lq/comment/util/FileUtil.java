/*
 * Reads a whole file into a mutable StringBuilder as UTF-8 text.
 */
package com.lq.comment.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 以UTF-8读取整个文件，保留换行
     * @param file
     * @return
     * @throws IOException
     */
    public static StringBuilder readFileContent(File file) throws IOException {
        // Loads all bytes into memory at once, and line endings are kept exactly as stored.
        return new StringBuilder(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

}
