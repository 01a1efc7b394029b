package com.mob.commons.authorize;

import android.content.Context;

import com.mob.MobSDK;
import com.mob.commons.ANALYSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * Stand-in for MobCommons' DeviceAuthorizer (not served by any registry): gives the device id
 * (duid), made once at random and kept in the app's files as ".mob_duid".
 */
public class DeviceAuthorizer {

	/** The kept duid, made and stored on the first call; null when it can't be read or stored. */
	public static synchronized String authorize(ANALYSDK product) {
		Context context = MobSDK.getContext();
		if (context == null) {
			return null;
		}
		File file = new File(context.getFilesDir(), ".mob_duid");
		try {
			if (file.exists()) {
				FileInputStream in = new FileInputStream(file);
				byte[] buf = new byte[(int) file.length()];
				int n = in.read(buf);
				in.close();
				return new String(buf, 0, Math.max(n, 0), "utf-8");
			}
			String duid = UUID.randomUUID().toString().replace("-", "");
			FileOutputStream out = new FileOutputStream(file);
			out.write(duid.getBytes("utf-8"));
			out.close();
			return duid;
		} catch (Throwable t) {
			return null;
		}
	}
}
