/*
 * Checks that Preferences stores a boolean, an int, a long, a string, an object and a list under
 * keys. After the SharedPreferences cache is cleared, each value must read back with its own
 * class, a removed key must be absent and a missing key must give the default. AppConfig gets the
 * application before any Preferences call. Site implements no serialization interface, so the
 * object and the list must round-trip through their field values alone.
 */
package com.obvezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvezo.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    static class Site {
        String name;
        int rank;

        Site(String name, int rank) {
            this.name = name;
            this.rank = rank;
        }
    }

    @Test
    public void valuesKeepTheirClassAcrossARestart() throws Exception {
        AppConfig.init(RuntimeEnvironment.getApplication());
        Preferences.put("night", true);
        Preferences.put("speed", 15);
        Preferences.put("time", 7L);
        Preferences.put("style", "AppTheme.Night");
        Preferences.put("site", new Site("a", 1));
        Preferences.put("sites", new ArrayList<>(Arrays.asList(new Site("b", 2), new Site("c", 3))));
        Preferences.put("gone", 1);
        Preferences.remove("gone");

        // A restart: the preferences file is read again from disk.
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);

        // With the cache cleared, every read below comes from the stored file, so a value that
        // only lived in memory would fail here.
        assertTrue(Preferences.<Boolean>get("night"));
        // The casts show that 15 comes back as an Integer and 7L as a Long on the next line, not
        // as some other number type.
        assertEquals(15, (int) Preferences.getOrDefault("speed", 0));
        assertEquals(7L, (long) Preferences.getOrDefault("time", 0L));
        assertEquals("AppTheme.Night", Preferences.get("style"));
        Site site = (Site) Preferences.getObject("site");
        assertEquals("a", site.name);
        assertEquals(1, site.rank);
        List<Site> sites = Preferences.getList("sites", null);
        // The list keeps its concrete ArrayList class, and its elements come back as Site objects
        // with their fields intact.
        assertEquals(ArrayList.class, sites.getClass());
        assertEquals(3, sites.get(1).rank);
        assertFalse(Preferences.contains("gone"));
        // A removed key reads as null through get, while getOrDefault on a missing key returns the
        // default it is given.
        assertNull(Preferences.get("gone"));
        assertEquals("x", Preferences.getOrDefault("missing", "x"));
    }
}
