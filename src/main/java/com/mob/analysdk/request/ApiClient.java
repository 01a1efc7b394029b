/*
 * Builds, encrypts, signs and posts the SDK's HTTP requests, and hands their outcomes back through
 * callbacks. For each request, sendRequest draws a fresh 16-byte AES key and encrypts the body
 * with it. It wraps the key with a fixed RSA public key, signs the packed bytes with HMAC-MD5
 * under appSecret and posts them. A ResponseHandler holding the same key decrypts the reply into a
 * StringBuilder, which is then parsed as JSON. setCredentials must run before any request, and
 * identifyUser and uploadLog post on new threads that report through dispatchResult.
 */
package com.mob.analysdk.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.mob.analysdk.AnalySDK;
import com.mob.analysdk.storage.ConfigStore;
import com.mob.analysdk.webs.ServiceResultServlet;
import com.mob.tools.network.HttpResponseCallback;
import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.Data;
import com.mob.tools.utils.DeviceHelper;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.MobRSA;
import com.mob.tools.utils.UIHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class ApiClient {
	private String baseUrl;
	private String userAgent;
	private ConfigStore cache;
	private DeviceHelper deviceHelper;
	private NetworkHelper networkHelper;
	Hashon json = new Hashon();
	String appSecret;
	private String appKey;

	public ApiClient(Context context) {
		cache = ConfigStore.getInstance(context);
		deviceHelper = DeviceHelper.getInstance(context);
		networkHelper = new NetworkHelper();
		String osVer = deviceHelper.getOSVersionName();
		int osIver = deviceHelper.getOSVersionInt();
		String manu = deviceHelper.getManufacturer();
		String model = deviceHelper.getModel();
		String appName = deviceHelper.getAppName();
		String appPkg = context.getPackageName();
		String appVer = deviceHelper.getAppVersionName();
		// Shape: AnalySDK/<sdkTag> (Android;<OS version name>/<OS version int>)
		// <manufacturer>/<model> <app name>/<package>/<app version>.
		userAgent = "AnalySDK/" + AnalySDK.sdkTag + " (Android;" + osVer + "/"
				+ osIver + ") " + manu + "/" + model + " " + appName + "/"
				+ appPkg + "/" + appVer;
		// The analysdk.host system property can replace the host; it is read only once, here.
		baseUrl = System.getProperty("analysdk.host", "http://api.sdk.example:80");
	}

	private HttpResponseCallback newCallback(final StringBuilder result,
			final byte[] aesKey) {
		return new ResponseHandler(this, aesKey, result);
	}

	/**
	 * Runs on the calling thread and reads result right after httpPost returns, relying on the
	 * callback to have filled it by then.
	 */
	private HashMap<String, Object> sendRequest(String content,
			final String url, final boolean useZipOutput, final boolean isConfig) throws IOException,
			InvalidKeyException, NoSuchAlgorithmException {
		try {
			StringBuilder result = new StringBuilder();
			byte[] aesKey = generateAesKey();
			byte[] data = encryptPayload(aesKey, content, useZipOutput);
			// The signature covers the exact bytes sent, after RSA and AES, as uppercase hex; a
			// 16-byte MD5 MAC gives 32 characters.
			String sign = Data.byteToHex(hmacMd5(data, appSecret)).toUpperCase();
			HttpResponseCallback callback = newCallback(result, aesKey);
			
			ArrayList<KVPair<String>> headerList = new ArrayList<KVPair<String>>();
			headerList.add(new KVPair<String>("ak", appKey));
			headerList.add(new KVPair<String>("sign", sign));
			headerList.add(new KVPair<String>("User-Agent", userAgent));
			String zip = (useZipOutput ? "y" : "n"); 
			headerList.add(new KVPair<String>("zip", zip));
			headerList.add(new KVPair<String>("Content-Length", String
					.valueOf(data.length)));
			if (isConfig) {
				headerList.add(new KVPair<String>("Content-Type",
						"application/json;charset=utf-8"));
			}
			NetworkHelper.NetworkTimeOut netTimeOut = new NetworkHelper.NetworkTimeOut();
			netTimeOut.readTimout = 30000;
			netTimeOut.connectionTimeout = 30000;
			networkHelper.httpPost(url, null, data, headerList, 0, callback, netTimeOut);
			return json.fromJson(result.toString());
		} catch (Throwable t) {
			// Any Throwable reaches the caller unwrapped, including the one ResponseHandler throws
			// for a status of 300 or more.
			throw sneakyThrow(t);
		}
	}

	HashMap<String, Object> postRequest(String content, String url,
			boolean useZipOutput) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException {
		return sendRequest(content, url, useZipOutput, false);
	}

	/**
	 * 组合请求POST数据：RSA加密后的AES密钥，加上AES加密后的内容
	 *
	 * @param aesKey 本次请求使用的AES密钥
	 * @param content 要发送的内容，useZipOutput为true时是Base64字符串
	 * @param useZipOutput 内容是否需先做Base64解码
	 * @return 生成请求POST数据
	 */
	private static byte[] encryptPayload(byte[] aesKey, String content,
			boolean useZipOutput) throws Throwable {
		// 使用相应的AES加密数据
		byte[] aesPayload;
		// With useZipOutput the content is Base64 text of already-packed bytes, so it is decoded
		// and the raw bytes are encrypted; otherwise the string itself is encrypted.
		if(useZipOutput){
			aesPayload = Data.AES128Encode(aesKey,
					Base64.decode(content, Base64.NO_WRAP));
		}else{
			aesPayload = Data.AES128Encode(aesKey, content);
		}

		
		// Only the 16-byte AES key goes through RSA, with the fixed hex exponent and modulus
		// below; the body is AES-encrypted.
		MobRSA rsa = new MobRSA(512);
		BigInteger rsaPublicKey = new BigInteger(
				"fb780ebd30d29ee01e078a910afcf1fc72779f759ada0ba6d469627256b39607",
				16);
		BigInteger rsaModulus = new BigInteger(
				"258b59eab759dfc1a12c9a81124102fcdcf04a4230e5e9ef99cee8f4e45279aa48482bde9ee92389a8fb1f3b95c228827a2f01a3547c66a399b11022d0d9b55f",
				16);
		// 使用RSA公钥加密AES密钥
		byte[] rsaPayload = rsa.encode(aesKey, rsaPublicKey, rsaModulus);
		// 根据协议组合
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		// Layout: a 4-byte big-endian length and the RSA block, then a length and the AES block,
		// skipped when aesPayload is null. For example, 64 and 32 byte blocks give 4+64+4+32 = 104
		// bytes.
		dos.writeInt(rsaPayload.length);
		dos.write(rsaPayload);
		if (aesPayload != null) {
			dos.writeInt(aesPayload.length);
			dos.write(aesPayload);
		}
		dos.flush();
		dos.close();
		// 生成发送的数据
		return baos.toByteArray();
	}

	final String trackUrl() {
        return baseUrl + "/sdk/event/track";
    }

    private String configUrl() {
        return baseUrl + "/sdk/config";
    }

    final String registryUrl() {
        return baseUrl + "/sdk/user/registry";
    }

	/**
	 * A what of 1 means success and 0 means failure with a Throwable in obj. A failure is logged
	 * even without a callback, but nothing is posted unless there is one.
	 */
	static void dispatchResult(int what, Object obj, Handler.Callback callback) {
		if (what == 0 && obj != null) {
			Throwable t = (Throwable) obj;
			Logger.getInstance().i(t);
			if (callback == null) {
				Logger.getInstance().d("=====================");
				Logger.getInstance().d("throwResult catches error but callback param is null");
				Logger.getInstance().d("=====================");
				return;
			}
		}

		if (callback == null) {
			return;
		}

		Message msg = new Message();
		msg.arg1 = what;
		msg.obj = obj;
		UIHandler.sendMessage(msg, callback);
	}

	private byte[] generateAesKey() throws IOException {
		// Two SecureRandom longs written big-endian give exactly 16 bytes, the AES-128 key size.
		Random rnd = new SecureRandom();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeLong(rnd.nextLong());
		dos.writeLong(rnd.nextLong());
		dos.flush();
		dos.close();
		return baos.toByteArray();
	}

	static byte[] hmacMd5(byte[] data, String key)
			throws InvalidKeyException, NoSuchAlgorithmException {
		// The key is the secret's bytes in the default charset, so appSecret must be non-null.
		SecretKey secretKey = new SecretKeySpec(key.getBytes(), "HmacMD5");
		Mac mac = Mac.getInstance(secretKey.getAlgorithm());
		mac.init(secretKey);
		return mac.doFinal(data);
	}

	/**
	 * Blocks the caller and sends no body. A null or empty reply becomes null. On failure, the
	 * exception message is parsed as JSON, which for an HTTP error is the error/status object from
	 * ResponseHandler.
	 */
	public HashMap<String, Object> fetchConfig() {
		try {
			HashMap<String, Object> result = postRequest(null, configUrl(), false);
			if (result == null || result.size() <= 0)
				return null;
			return result;
		} catch (Throwable t) {
			Logger.getInstance().i(t);
			Hashon hashon = new Hashon();
			return hashon.fromJson(t.getMessage());
		}
	}

	public void identifyUser(String userInfo, ResultCallback callback) {
		// Returns at once; the post and its report happen on a new thread.
		IdentifyTask thread = new IdentifyTask(this, "identifyUser", userInfo, callback);
		thread.start();
	}

	public void setCredentials(String appKey, String appSecret){
		this.appKey = appKey;
		this.appSecret = appSecret;
	}

	public void uploadLog(String content, boolean useZipOutput,ResultCallback callback, ServiceResultServlet servlet) {
		// The servlet is passed on so UploadTask can hand server error codes to ServiceCaller.
		UploadTask thread = new UploadTask(this, "uploadLog", content, useZipOutput, callback, servlet);
		thread.start();
	}

	// 将任意异常原样抛出，不做包装
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// Generics are erased, so this cast rethrows checked exceptions undeclared; the return
		// type only lets callers write throw sneakyThrow(t).
		throw (T) t;
	}

}
