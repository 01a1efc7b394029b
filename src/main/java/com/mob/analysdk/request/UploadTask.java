/*
 * Posts log content to the track URL from its own thread and reports exactly once through
 * dispatchResult. A code reading "200" is a success. Any other code first has its error text
 * parsed and handled by ServiceCaller with the task's servlet, then is reported as a failure
 * carrying the reply as JSON. A reply without a code is also a failure, and exceptions reach
 * onError.
 */
package com.mob.analysdk.request;

import com.mob.analysdk.webs.ServiceCaller;
import com.mob.analysdk.webs.ServiceResultServlet;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

class UploadTask extends BackgroundTask {

	final ApiClient client;
	final String content;
	final boolean useZipOutput;
	final ResultCallback callback;
	final ServiceResultServlet servlet;

	UploadTask(ApiClient client, String name, String content, boolean useZipOutput, 
			ResultCallback callback, ServiceResultServlet servlet) {
		super(name);
		this.client = client;
		this.content = content;
		this.useZipOutput = useZipOutput;
		this.callback = callback;
		this.servlet = servlet;
	}

	@Override
	protected void doWork() throws IOException, InvalidKeyException,
			NoSuchAlgorithmException {
		// POST请求上传日志数据
		HashMap<String, Object> result = client.postRequest(content,
				client.trackUrl(), useZipOutput);
		// 对返回的数据进行处理
		if (result != null && result.containsKey("code")) {
			if ("200".equals(String.valueOf(result.get("code")))) {
				ApiClient.dispatchResult(1, null, callback);
			} else {

				// 把返回的错误信息交给ServiceCaller处理
				String errorCode = ServiceCaller.parseError((String) result.get("error"));
				ServiceCaller.getInstance().setServlet(servlet).handleError(errorCode);

				// 上传数据失败
				ApiClient.dispatchResult(0, new Throwable(client.json.fromHashMap(result)),
						callback);
			}
		} else {
			// 返回code异常则是请求成功，但无返回code，判定异常，数据错误
			ApiClient.dispatchResult(0, new Throwable(client.json.fromHashMap(result)),
					callback);
		}
	}

	@Override
	protected void onError(Throwable t) {
		ApiClient.dispatchResult(0, t, callback);
	}
	
}
