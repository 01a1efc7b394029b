/*
 * Walks the shelf's "我的" menu entry through sign-in, the me screen and logout, recording bus
 * events. An Events subscriber on the EventCenter collects event type codes so the test can assert
 * the exact sequence. The first open of the menu leads to LoginFragment; after the QQ button signs
 * in, the same menu leads to MeFragment, whose nickname comes from the backend and clears on
 * logout.
 */
package com.obvezo.application.ui.me;

import static com.obvezo.application.ui.me.BackendTestSupport.await;
import static com.obvezo.application.ui.me.BackendTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvezo.app.FragmentHostActivity;
import com.obvezo.application.AppManager;
import com.obvezo.application.R;
import com.obvezo.application.ui.main.MainActivity;
import com.obvezo.application.ui.popup.PopupMenuItem;
import com.obvezo.event.AppEvent;
import com.obvezo.event.EventCenter;
import com.squareup.otto.Subscribe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    @Rule
    public BackendTestSupport support = new BackendTestSupport();

    public static class Events {
        /**
         * Event types in the order the bus delivered them.
         */
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void onNotify(AppEvent event) {
            types.add(event.getType());
        }
    }

    /** The shelf's + menu, its first item (我的), and the screen that it starts. */
    private static Intent openMe(Activity main) {
        click(main.findViewById(R.id.add));
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the ListView itself or a group whose first child is the
        // list.
        ListView menu = (ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0));
        assertEquals("我的", ((PopupMenuItem) menu.getAdapter().getItem(0)).title);
        // A null view is enough here: the click is dispatched by position 0 only.
        menu.performItemClick(null, 0, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theShelfsMeItemOpensSignInThenMeWhereLogoutClearsTheNickname() {
        Events events = new Events();
        // Registered before MainActivity starts, so the event from the start-up config fetch is
        // caught.
        EventCenter.getInstance().register(events);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // remove returns true once the 1000 event is present and removes it, which leaves the list
        // empty for the exact comparisons below.
        await(() -> events.types.remove((Integer) 1000)); // the server's config, fetched at start
        Intent next = openMe(main);
        assertEquals(LoginFragment.class.getName(), next.getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT));
        Activity login = Robolectric.buildActivity(FragmentHostActivity.class, next).setup().get();
        click(login.findViewById(R.id.login_qq));
        await(() -> AppManager.getInstance().isLoggedIn());
        // Signing in must add exactly one event, of type 101.
        assertEquals(Arrays.asList(101), events.types);
        assertEquals(MeFragment.class.getName(),
                shadowOf(login).getNextStartedActivity().getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT));

        // With a session active, the same menu item now starts MeFragment instead of the login
        // screen.
        next = openMe(main);
        assertEquals(MeFragment.class.getName(), next.getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT));
        Activity me = Robolectric.buildActivity(FragmentHostActivity.class, next).setup().get();
        TextView nickname = me.findViewById(R.id.nickname);
        assertEquals("QQ_local", nickname.getText().toString());
        click(me.findViewById(R.id.membership));
        assertEquals(MembershipManualFragment.class.getName(),
                shadowOf(me).getNextStartedActivity().getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT));

        click(me.findViewById(R.id.logout));
        // Logout appends exactly one event, 102, after the sign-in event.
        assertEquals(Arrays.asList(101, 102), events.types);
        assertEquals("", nickname.getText().toString());
        assertFalse(AppManager.getInstance().isLoggedIn());
        // Unregistering happens only when every assertion above has passed.
        EventCenter.getInstance().unregister(events);
    }
}
