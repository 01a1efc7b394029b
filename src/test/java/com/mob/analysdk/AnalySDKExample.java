/*
 * Runs a sample session through the public AnalySDK calls under Robolectric against a local
 * AnalyticsServer, then prints each event row stored in table_event and each request the server
 * got. System properties point the SDK at the server and its keys before AnalySDK is first
 * touched. Real sleeps give the SDK's own thread time to work, while idleFor moves the main
 * looper's clock past timed steps.
 */
package com.mob.analysdk;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;

import com.mob.analysdk.storage.ConfigStore;
import com.mob.analysdk.storage.DatabaseManager;
import com.mob.game.PayEvent;
import com.mob.server.AnalyticsServer;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example (not part of `mvn test`): the public AnalySDK calls under the app's host,
 * then what the SDK stored in table_event and what the analytics stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalySDKExample {

	@Test
	public void run() throws Exception {
		AnalyticsServer server = new AnalyticsServer("example-key", "example-secret");
		// These properties are set before the first reference to AnalySDK, since the SDK starts as
		// soon as that class is loaded.
		System.setProperty("mob.appkey", "example-key");
		System.setProperty("mob.appsecret", "example-secret");
		System.setProperty("analysdk.host", server.url());
		Application app = RuntimeEnvironment.getApplication();
		// The networks to upload on come from the server's config, which the stand-in can't send
		// in a form the SDK reads; set them as that config would.
		ConfigStore.getInstance(app).setUploadNetwork("[wifi, 2g, 3g, 4g, 5g]");

		// Longitude first, then latitude.
		AnalySDK.setLocation(116.39, 39.91);
		HashMap<String, Object> props = new HashMap<String, Object>();
		// Values of different types go into the properties map, a string and an int here.
		props.put("book", "三体");
		props.put("chapter", 3);
		AnalySDK.trackEvent("open_book", props);
		AnalySDK.behaviorStart("read", new HashMap<String, Object>());
		// The real sleep gives the SDK's thread time to take in the start, and idleFor then runs
		// whatever is posted to the main looper over four seconds of its clock.
		Thread.sleep(500);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
		AnalySDK.behaviorEnd("read", new HashMap<String, Object>());
		User user = new User();
		user.fields.put("nickName", "reader");
		AnalySDK.identifyUser("user-1", user);
		// A pay event built only from its fields map.
		PayEvent pay = new PayEvent();
		pay.fields.put("money", 6);
		AnalySDK.trackPayEvent(pay);

		// Let the SDK's thread store the events, then pass the 10 s upload delay.
		Thread.sleep(1500);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
		// The last sleep gives the upload time to reach the server before anything is read.
		Thread.sleep(1500);

		System.out.println("== stored in table_event");
		// Ordering by _id prints the rows in the order they were stored.
		Cursor c = DatabaseManager.getInstance(app).query("table_event", new String[] {"event_data"}, null, null, "_id");
		while (c.moveToNext()) {
			System.out.println(c.getString(0));
		}
		c.close();
		System.out.println("== received by the analytics stand-in at " + server.url());
		// Each request is printed through its toString, in the order the server received it.
		for (AnalyticsServer.Request r : server.received()) {
			System.out.println(r);
		}
		server.stop();
	}
}
