/*
 * Copies an answer stream into a new temporary file and returns a uResponseParamFile with that
 * file's absolute path.
 */
package com.dream.DrLibrary.uDataProcessor.uParser;

import com.dream.DrLibrary.uDataSet.uResponseParamFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** A downloaded answer is written to a temporary file, named in the returned response. */
public class uFileParser implements uParser {
	@Override
	public Object Parse(InputStream in) throws Exception {
		// The file is created in the default temp folder and is not deleted here.
		File file = File.createTempFile("download", ".tmp");
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		} finally {
			// Closed even when a read fails, which leaves a partial file behind.
			out.close();
		}
		uResponseParamFile response = new uResponseParamFile();
		response.SetFilePath(file.getAbsolutePath());
		return response;
	}
}
