/*
 * Gives a byte stream a position that can be saved, moved and read from, while subclasses supply
 * openStream. The stream opens lazily and, after close, reopens at the remembered position. A
 * backward seek reopens the stream and skips forward.
 */
package com.obvezo.application.read.read;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public abstract class StreamSource implements Closeable {

	private InputStream stream;
	private long position;
	
	private void ensureOpened() throws IOException{
		if(stream!=null){
			return;
		}
		stream = openStream();
		// skip may move fewer bytes than asked, so position records the amount actually skipped.
		position = stream.skip(position);
	}
	
	public abstract InputStream openStream() throws IOException ;
	
	public StreamSource seek(long newPos) throws IOException{
		ensureOpened();
		if(newPos>=position){
			long skip = newPos - position;
			position +=stream.skip(skip);
		}else{
			// A backward move closes the stream and zeroes position; the recursive call then skips
			// from the start.
			reset();
			stream = openStream();
			seek(newPos);
		}
		return this;
	}
	
	/**
	 * Reads in chunks of at most 8192 bytes until readBufSize bytes or end of stream; the array is
	 * shorter, or empty, at the end.
	 */
	public byte[] readBytes(int readBufSize) throws IOException{
		ensureOpened();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[8192];
		int totalRd = 0;
		while(readBufSize>totalRd){
			int read = stream.read(buff, 0, Math.min(readBufSize-totalRd, buff.length));
			if(read==-1){
				break;
			}
			out.write(buff, 0, read);
			totalRd += read;
			position +=read;
		}
		return out.toByteArray();
	}

	@Override
	public void close() throws IOException {
		if(stream!=null){
			stream.close();
			// Clearing the stream makes the next read or seek reopen it at the kept position.
			stream = null;
		}
	}
	
	protected void reset() throws IOException{
		position = 0;
		close();
	}

	public long getPosition() {
		return position;
	}
	
	
}
