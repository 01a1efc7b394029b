/*
 * Lets a file on disk, named by its path, act as a seekable StreamSource; each openStream call
 * opens a fresh FileInputStream.
 */
package com.obvezo.application.read.read;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileSource extends StreamSource {

	private File file;

	public FileSource(String f) {
		file = new File(f);
	}
	
	public String getPath(){
		return file.getPath();
	}

	@Override
	public InputStream openStream() throws IOException {
		return new FileInputStream(file);
	}

	/**
	 * Uses File.length, which gives 0 when the file does not exist.
	 */
	public long getLength() {
		return file.length();
	}

}
