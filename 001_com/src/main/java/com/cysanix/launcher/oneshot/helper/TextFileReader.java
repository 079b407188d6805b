/*
 * Reads a whole UTF-8 text file into one string.
 */
package com.cysanix.launcher.oneshot.helper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class TextFileReader {

    /**
     * read simple text file. expected utf-8
     *
     * @param path file path
     * @return text
     */
    public static String readFile(String path) {
        BufferedReader bufferedReader = null;
        StringBuilder text = new StringBuilder();

        try {

            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));

            String nextLine = bufferedReader.readLine();
            String separator = "";

            // Lines are joined with a single \n and no trailing newline, since readLine strips \n,
            // \r and \r\n. A file holding a\r\nb\n gives "a\nb".
            while (nextLine != null) {
                text.append(separator)
                        .append(nextLine);
                separator = "\n";

                nextLine = bufferedReader.readLine();
            }

        } catch (IOException e) {
            // A missing or unreadable file yields an empty string, or the text read before the
            // error.
            e.printStackTrace();
        } finally {
            IoUtils.close(bufferedReader);
        }

        return text.toString();
    }
}
