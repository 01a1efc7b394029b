package com.mob.tools.utils;

import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * Stand-in for MobTools' FileLocker (not served by any registry): an exclusive lock on one file,
 * held across processes through FileChannel and across threads of this process by this object.
 */
public class FileLocker {
	private String path;
	private RandomAccessFile file;
	private FileLock lock;

	public synchronized void setLockFile(String path) {
		this.path = path;
	}

	/** Takes the lock, waiting for it when block is true; false when it is not obtained. */
	public synchronized boolean lock(boolean block) {
		try {
			while (lock != null) {
				if (!block) {
					return false;
				}
				wait();
			}
			if (file == null) {
				file = new RandomAccessFile(path, "rw");
			}
			lock = block ? file.getChannel().lock() : file.getChannel().tryLock();
			return lock != null;
		} catch (Throwable t) {
			return false;
		}
	}

	public synchronized void unlock() {
		if (lock != null) {
			try {
				lock.release();
			} catch (Throwable ignore) {
			}
			lock = null;
			notifyAll();
		}
	}
}
