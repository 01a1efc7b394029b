/*
 * Handles the HTTP reply for one request, holding that request's AES key, and writes the plaintext
 * into the StringBuilder that sendRequest parses afterwards. For statuses below 300 it reads the
 * whole body and recomputes the HMAC-MD5 sign over the ciphertext with the client's appSecret. It
 * decrypts only when that sign equals the sign header. Other statuses make it throw, with the
 * error body and status packed as JSON in the message.
 */
package com.mob.analysdk.request;

import com.mob.tools.network.HttpConnection;
import com.mob.tools.network.HttpResponseCallback;
import com.mob.tools.utils.Data;
import com.mob.tools.utils.Hashon;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

class ResponseHandler implements HttpResponseCallback {
    private ApiClient apiClient;
    private byte[] aesKey;
    private StringBuilder result;

    ResponseHandler(ApiClient apiClient, byte[] aesKey, StringBuilder result) {
        this.apiClient = apiClient;
        this.aesKey = aesKey;
        this.result = result;
    }

    @Override
    public void onResponse(HttpConnection conn) throws Throwable {

        // 保存所有的返回数据
        int code = conn.getResponseCode();
        // Any status below 300 takes this branch.
        if (code == 200 || code < 300) { // 下面接收的是服务端返回的数据

            // 获取服务端签名sign
            String sign = null;
            List<String> values = conn.getHeaderFields().get("sign");
            if (values != null && values.size() > 0) {
                sign = values.get(0);
            }

            // 获取返回信息并读取到输出流，得到数据
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int l;
            while (-1 != (l = conn.getInputStream().read(buf))) baos.write(buf, 0, l);

            // 生成用appsecret对返回密文签名生成的sign进行对比
            byte[] data = baos.toByteArray();
            String expectedSign = Data.byteToHex(ApiClient.hmacMd5(data, apiClient.appSecret)).toUpperCase();
            // A missing or different sign header leaves result untouched and throws nothing.
            if (expectedSign.equals(sign)) {
                // 使用aeskey进行解密，验证签名后才解密，保证数据安全性
                data = Data.AES128Decode(aesKey, data);
                result.append(new String(data, "utf-8"));
                Logger.getInstance().d("response == " + result.toString());
            }
        } else {
            StringBuilder resp = new StringBuilder();
            InputStreamReader ir = new InputStreamReader(conn.getErrorStream(), Charset.forName("utf-8"));
            BufferedReader br = new BufferedReader(ir);
            String line;
            while (null != (line = br.readLine())) {
                // Lines are joined with '\n' and no trailing newline, so lines "a" and "b" give
                // "a\nb".
                if (resp.length() > 0) resp.append('\n');
                resp.append(line);
            }
            br.close();
            HashMap<String, Object> error = new HashMap<String, Object>();
            error.put("error", resp.toString());
            error.put("status", code);
            // For example, a 404 yields a message holding a JSON object with error and status 404,
            // which fetchConfig parses back into a map.
            throw new Throwable(new Hashon().fromHashMap(error));
        }
    }
}
