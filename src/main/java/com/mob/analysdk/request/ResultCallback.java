/*
 * Turns dispatchResult messages into calls: arg1 1 passes obj to onSuccess, and arg1 0 logs obj as
 * a Throwable and passes it to onFailure. If onSuccess throws, that error is logged and sent to
 * onFailure instead. Subclasses override deliverSuccess and deliverError, which do nothing by
 * default.
 */
package com.mob.analysdk.request;

import android.os.Handler;
import android.os.Message;

/**
 * 用于接收后台任务的执行结果，会把回调带到UI主线程中进行
 */
public class ResultCallback implements Handler.Callback {

	protected void deliverSuccess(Object obj) {
		// 默认不做处理，由子类覆盖
	}

	protected void deliverError(Throwable t) {
		// 默认不做处理，由子类覆盖
	}

	public void onSuccess(Object obj) {
		deliverSuccess(obj);
	}

	public void onFailure(Throwable t) {
		deliverError(t);
	}

	@Override
	public final boolean handleMessage(Message msg) {
		Throwable t;
		if (msg.arg1 == 1) {
			try {
				onSuccess(msg.obj);
			} catch (Throwable e) {
				t = e;
				Logger.getInstance().w(t);
				onFailure(t);
			}
		} else if (msg.arg1 == 0) {
			t = (Throwable) msg.obj;
			Logger.getInstance().w(t);
			onFailure(t);
		}
		return false;
	}
	
}
