/*
 * Robolectric tests of AnalySDK's public calls, each checked through the rows the SDK stores in
 * table_event and the requests a local AnalyticsServer receives. Before each test, reflection
 * clears the SDK's static singletons, so every test starts a fresh SDK bound to that test's
 * Application and server. The SDK works on its own thread, so the helpers poll, up to 10 s, for a
 * stored event or for a number of requests. awaitRequest can also push the main looper's clock
 * past the upload delay on each poll.
 */
package com.mob.analysdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;

import com.mob.analysdk.storage.ConfigStore;
import com.mob.analysdk.storage.DatabaseManager;
import com.mob.analysdk.storage.EventStore;
import com.mob.game.GameUserEvent;
import com.mob.game.PayEvent;
import com.mob.game.RoleEvent;
import com.mob.server.AnalyticsServer;
import com.mob.tools.utils.Hashon;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test reads the fields below only after newSdk has set them.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalySDKTest {
	AnalyticsServer server;
	Application app;

	/** Each test runs a new SDK on its own Application: the singletons of the last test go. */
	@Before
	public void newSdk() throws Exception {
		server = new AnalyticsServer("test-key", "test-secret");
		System.setProperty("mob.appkey", "test-key");
		System.setProperty("mob.appsecret", "test-secret");
		// The key, secret and host have to be in place before AnalySDK is loaded, which is when
		// the SDK reads them.
		System.setProperty("analysdk.host", server.url());
		app = RuntimeEnvironment.getApplication();
		// The SDK starts when AnalySDK is first loaded; a worker that is there is the last test's.
		if (field(EventWorker.class, "instance").get(null) != null) {
			field(AnalySDK.class, "impl").set(null, null);
			field(EventWorker.class, "instance").set(null, null);
		}
		// These are cleared unconditionally, so the next getInstance binds to this test's
		// Application and to a fresh database.
		field(ConfigStore.class, "instance").set(null, null);
		field(DatabaseManager.class, "instance").set(null, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static Field field(Class<?> c, String name) throws Exception {
		// getDeclaredField finds only fields declared on that exact class, private ones included,
		// and setAccessible allows reading and writing them.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Reads every stored event, oldest first by _id, and parses each event_data JSON string into a
	 * map.
	 */
	private List<HashMap<String, Object>> events() {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = DatabaseManager.getInstance(app).query("table_event", new String[] {"event_data"}, null, null, "_id");
		while (c.moveToNext()) {
			list.add(new Hashon().fromJson(c.getString(0)));
		}
		c.close();
		return list;
	}

	/** Waits for the SDK's thread to store the event; null after 10 s. */
	private HashMap<String, Object> await(String name) throws Exception {
		// 200 polls 50 ms apart give the 10 s limit; the whole table is re-read on each poll.
		for (int i = 0; i < 200; i++) {
			for (HashMap<String, Object> e : events()) {
				if (name.equals(e.get("eventName"))) {
					return e;
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * Waits until the server has count requests on path; they, or fewer after 10 s. With flush,
	 * the clock also passes the SDK's upload delay each time.
	 */
	private List<AnalyticsServer.Request> awaitRequest(String path, int count, boolean flush) throws Exception {
		List<AnalyticsServer.Request> list = new ArrayList<AnalyticsServer.Request>();
		// Stops at count matches or after 200 polls; the list is rebuilt from everything received
		// on each pass, so it holds every match so far.
		for (int i = 0; i < 200 && list.size() < count; i++) {
			if (flush) {
				// Eleven seconds of looper time per poll pass the 10 s upload delay, so each poll
				// can trigger another upload.
				shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
			}
			Thread.sleep(50);
			list.clear();
			for (AnalyticsServer.Request r : server.received()) {
				if (r.path.equals(path)) {
					list.add(r);
				}
			}
		}
		return list;
	}

	private static HashMap<String, Object> map(Object... kv) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		// Arguments alternate key, value; keys must be Strings, and an odd count throws on the
		// missing last value.
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, Object> part(HashMap<String, Object> event, String key) {
		// Returns null for a missing key and throws ClassCastException when the value is not a
		// map.
		return (HashMap<String, Object>) event.get(key);
	}

	@Test
	public void trackEventStoresCommonPropertiesAndDropsDisabledEvents() throws Exception {
		// Names go in as a bracketed, comma-separated list, the same form used for the upload
		// networks below.
		ConfigStore.getInstance(app).setDisableEvent("[hidden, open_book_later]");
		AnalySDK.trackEvent("hidden");
		AnalySDK.trackEvent("open_book", map("book", "三体"));

		HashMap<String, Object> e = await("open_book");
		assertNotNull(e);
		assertEquals("三体", part(e, "data").get("book"));
		HashMap<String, Object> p = part(e, "properties");
		// Common properties stored with every event: _plat is 1 and _duid matches the event's uid
		// when no user is identified.
		assertEquals(1, p.get("_plat"));
		assertNotNull(p.get("_sessionId"));
		assertEquals(e.get("uid"), p.get("_duid"));
		assertTrue(p.containsKey("_networkType") && p.containsKey("_model") && p.containsKey("_sysver"));
		// open_book was tracked after hidden and is already stored, so a hidden row would be here
		// by now if disabled events were kept.
		for (HashMap<String, Object> other : events()) {
			assertFalse("hidden".equals(other.get("eventName")));
		}
	}

	@Test
	public void behaviorEndEmitsOneTimedEventAndAnEndWithoutStartNothing() throws Exception {
		// The start's data shows up with an s_ prefix and the end's with an e_ prefix in the one
		// stored event, as the asserts below check.
		AnalySDK.behaviorStart("read", "ch1", map("page", 1));
		// An end for "listen", which never started, must add no row.
		AnalySDK.behaviorEnd("listen", map("page", 2));
		AnalySDK.behaviorEnd("read", "ch1", map("page", 9));

		// The timed event is queued behind the ends, so once it is stored the "listen" end has run.
		assertNotNull(await("read"));
		int reads = 0;
		for (HashMap<String, Object> e : events()) {
			assertFalse("listen".equals(e.get("eventName")));
			if ("read".equals(e.get("eventName"))) {
				reads++;
				HashMap<String, Object> d = part(e, "data");
				assertEquals(1, d.get("s_page"));
				assertEquals(9, d.get("e_page"));
				long start = ((Number) d.get("_startTime")).longValue();
				long end = ((Number) d.get("_endTime")).longValue();
				// The duration must equal end minus start exactly, in whatever unit the two times
				// use.
				assertEquals(end - start, ((Number) d.get("_duration")).longValue());
			}
		}
		assertEquals(1, reads);
	}

	@Test
	public void identifyUserKeepsTheUserIdAndPostsToRegistry() throws Exception {
		User user = new User();
		user.fields.put("nickName", "reader");
		AnalySDK.identifyUser("u42", user);
		AnalySDK.trackEvent("after_login");

		HashMap<String, Object> e = await("after_login");
		// After identifyUser, the user id replaces the device id as the event uid and also appears
		// as _userId.
		assertEquals("u42", e.get("uid"));
		assertEquals("u42", part(e, "properties").get("_userId"));
		// get(0) throws if no registry request arrived within 10 s; signValid checks the request's
		// signature against the server's key and secret.
		assertTrue(awaitRequest("/sdk/user/registry", 1, false).get(0).signValid);
	}

	@Test
	public void gameEventsAreStoredWithTheirFields() throws Exception {
		AnalySDK.trackEvent("ready");
		// The game calls begin only after a plain event has been stored.
		assertNotNull(await("ready"));
		GameUserEvent account = new GameUserEvent();
		account.fields.put("channel", "qq");
		AnalySDK.userRegist(account);
		AnalySDK.userLogin(account);
		RoleEvent role = new RoleEvent();
		role.roleId = "r1";
		role.fields.put("roleName", "mage");
		AnalySDK.roleCreate(role);

		HashMap<String, Object> register = await("_register");
		assertEquals("qq", part(register, "data").get("channel"));
		// Without a user id on the GameUserEvent, the register event's userId is the device id.
		assertEquals(part(register, "properties").get("_duid"), part(register, "data").get("userId"));
		assertNotNull(await("_login"));
		HashMap<String, Object> newRole = await("_newRole");
		// roleId sits at the top level of the stored event, while the other role fields go into
		// data.
		assertEquals("r1", newRole.get("roleId"));
		assertEquals("mage", part(newRole, "data").get("roleName"));

		PayEvent pay = new PayEvent();
		pay.userId = "p7";
		pay.fields.put("money", 6);
		AnalySDK.trackPayEvent(pay);
		HashMap<String, Object> paid = await("_pay");
		assertEquals(6, part(paid, "data").get("money"));
		// The pay event's userId becomes the event's uid.
		assertEquals("p7", paid.get("uid"));
	}

	@Test
	public void setLocationFillsLongitudeAndLatitude() throws Exception {
		AnalySDK.setLocation(116.4, 39.9);
		AnalySDK.trackEvent("here");

		HashMap<String, Object> p = part(await("here"), "properties");
		// Coordinates are stored as strings, so the comparison is with "116.4" and not with a
		// double.
		assertEquals("116.4", p.get("_longi"));
		assertEquals("39.9", p.get("_lati"));
	}

	@Test
	public void cachedEventsAreUploadedInBatchesAndKeptForTheNextUploadOnAnHttpError() throws Exception {
		ConfigStore config = ConfigStore.getInstance(app);
		config.setUploadNetwork("[wifi, 2g, 3g, 4g, 5g]");
		// A limit of 2 rows per upload and a server answering 500 mean the first pass sends two
		// track requests, one zipped and one not, and every row stays stored.
		config.setMaxUploadCount(2);
		server.answerWith(500);
		AnalySDK.trackEvent("a");
		AnalySDK.trackEvent("b");
		assertNotNull(await("b"));

		List<AnalyticsServer.Request> sent = awaitRequest("/sdk/event/track", 2, true);
		assertEquals(2, sent.size());
		List<String> zips = new ArrayList<String>();
		for (AnalyticsServer.Request r : sent) {
			assertEquals("test-key", r.ak);
			assertTrue(r.signValid);
			zips.add(r.zip);
		}
		assertTrue(zips.contains("y") && zips.contains("n"));

		// After the 500 the three rows stay and go again, with the next event, as two zipped batches.
		server.answerWith(200);
		AnalySDK.trackEvent("c");
		assertNotNull(await("c"));
		// Four requests in all: the two before and two more after the 200 switch, both zipped.
		sent = awaitRequest("/sdk/event/track", 4, true);
		assertEquals(4, sent.size());
		assertEquals("y", sent.get(2).zip);
		assertEquals("y", sent.get(3).zip);

		// A batch that the server accepts is deleted.
		new BatchCallback(new EventReporter(app), EventStore.getBatches(app, 100).get(0)).onSuccess(null);
		assertEquals(0, events().size());
	}
}
