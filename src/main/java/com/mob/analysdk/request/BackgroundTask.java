/*
 * Thread base for the request tasks: run calls doWork and routes any Throwable, checked or not, to
 * onError; run is final, so every subclass failure takes that path.
 */
package com.mob.analysdk.request;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public abstract class BackgroundTask extends Thread {

	public BackgroundTask(String name) {
		super(name);
	}

	protected abstract void doWork() throws IOException, InvalidKeyException,
			NoSuchAlgorithmException;

	protected abstract void onError(Throwable t);

	@Override
	public final void run() {
		try {
			// 具体的工作在doWork方法中进行，可能会抛出异常
			doWork();
		} catch (Throwable t) {
			// 统一处理所有异常
			onError(t);
		}
	}
	
}
