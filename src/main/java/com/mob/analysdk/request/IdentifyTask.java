/*
 * Posts the user-info JSON to the registry URL from its own thread and reports exactly once
 * through dispatchResult. Success means the reply's code reads "200"; anything else is a failure
 * whose Throwable message is the reply serialised back to JSON, and exceptions go to onError.
 */
package com.mob.analysdk.request;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * 在子线程中向服务端注册用户ID
 */
class IdentifyTask extends BackgroundTask {

	final ApiClient client;
	final String userInfo;
	final ResultCallback callback;

	/* 使用构造方法传入接口调用所需要的参数，这里是用户信息的JSON */
	IdentifyTask(ApiClient client, String name, String userInfo, ResultCallback callback) {
		super(name);
		this.client = client;
		this.userInfo = userInfo;
		this.callback = callback;
	}

	@Override
	protected void doWork() throws IOException, InvalidKeyException,
			NoSuchAlgorithmException {
		// POST请求服务端注册用户ID
		HashMap<String, Object> result = client.postRequest(userInfo, client.registryUrl(), false);
		// 对返回的数据进行处理
		if (result != null && result.containsKey("code")) {
			// String.valueOf lets a code parsed as either a number or text compare with "200".
			if ("200".equals(String.valueOf(result.get("code")))) {
				ApiClient.dispatchResult(1, null, callback);
				return;
			}
		}
		// 返回code异常则是请求成功，但无返回code，判定异常，数据错误
		ApiClient.dispatchResult(0, new Throwable(client.json.fromHashMap(result)),
				callback);
	}

	@Override
	protected void onError(Throwable t) {
		ApiClient.dispatchResult(0, t, callback);
	}
	
}
