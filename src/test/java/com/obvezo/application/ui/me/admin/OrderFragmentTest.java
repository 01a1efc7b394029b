/*
 * Robolectric tests of the admin order list, run under the BackendTestSupport rule. Claims are
 * created directly through MembershipApi before OrderFragment is opened, so the list's first load
 * already sees them. The tests then drive the screen through paging, status filters, confirming an
 * order, updating a user's membership and copying a field by long press. Loads and submissions
 * finish asynchronously, so each step waits with await, and text lays the list out before reading
 * a row so the requested view holders exist.
 */
package com.obvezo.application.ui.me.admin;

import static com.obvezo.application.ui.me.BackendTestSupport.await;
import static com.obvezo.application.ui.me.BackendTestSupport.click;
import static com.obvezo.application.ui.me.BackendTestSupport.idle;
import static com.obvezo.application.ui.me.BackendTestSupport.layout;
import static com.obvezo.application.ui.me.BackendTestSupport.open;
import static com.obvezo.application.ui.me.BackendTestSupport.signIn;
import static com.obvezo.application.ui.me.BackendTestSupport.toastText;
import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obvezo.app.FragmentHostActivity;
import com.obvezo.application.R;
import com.obvezo.application.ui.me.BackendTestSupport;
import com.obvezo.application.ui.me.MembershipApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderFragmentTest {
    @Rule
    public BackendTestSupport support = new BackendTestSupport();

    /**
     * Creates count claims numbered no-1 up to no-count, blocking on each so they exist in that
     * order before the list opens; with 25 claims the newest is no-25.
     */
    private static void claim(int count) {
        for (int i = 1; i <= count; i++) {
            MembershipApi.getInstance().createOrder("支付宝", "no-" + i, "").blockingFirst();
        }
    }

    /**
     * Layout comes first because findViewHolderForAdapterPosition returns null for a position that
     * is not laid out; position picks the row and id the view inside it.
     */
    private static String text(RecyclerView list, int position, int id) {
        layout(list);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static void fill(FragmentHostActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void pagesTwentyAtATimeFiltersByStatusAndConfirmingOpensTheMembership() {
        signIn("2001");
        claim(25);
        FragmentHostActivity admin = open(OrderFragment.class);
        OrderFragment fragment = (OrderFragment) admin.getFragment();
        RecyclerView list = admin.findViewById(R.id.list);
        // The 25 claims load as one page of 20 plus a load-more footer, giving 21 items, and the
        // newest claim comes first, so row 0 is no-25.
        await(() -> list.getAdapter().getItemCount() == 21);
        assertEquals("no-25", text(list, 0, R.id.order_number));
        // The footer's views come from the com.obvezo library's R, not the application's.
        assertEquals("点击加载更多", text(list, 20, com.obvezo.R.id.more_info));

        click(list.findViewHolderForAdapterPosition(20).itemView.findViewById(com.obvezo.R.id.more));
        // Tapping the footer fetches the remaining 5 rows, for 25 in all, with the oldest claim
        // no-1 last.
        await(() -> list.getAdapter().getItemCount() == 25);
        assertEquals("no-1", text(list, 24, R.id.order_number));

        // confirm the newest claim: handled, and its user has the membership
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.order_layout));
        // The confirm dialog gets a price and a level while the date is left empty; the row below
        // then shows level 2 with the lifetime label.
        fill(admin, R.id.price, "30");
        fill(admin, R.id.level, "2");
        fill(admin, R.id.date, "");
        click(admin.findViewById(R.id.positive));
        await(() -> "提交成功".equals(toastText()));
        assertEquals("已处理", text(list, 0, R.id.order_status));
        assertEquals("VIP: 2 lv [终身]", text(list, 0, R.id.user_vip));

        // onItemClick is called with the filter index directly; index 2 shows handled orders only,
        // so the single confirmed claim no-25 is the one row left.
        fragment.onItemClick(2);
        // Idling runs the pending main-thread work so the header text is updated before it is
        // read.
        idle();
        assertEquals("已处理", ((TextView) admin.findViewById(R.id.text)).getText().toString());
        // The test polls isLoading rather than a row count, because each filter expects a
        // different count and an empty list is a valid result.
        await(() -> !fragment.isLoading());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("no-25", text(list, 0, R.id.order_number));

        // Indexes 1 and 0 both come back with a full first page of 21 rows, while index 3 matches
        // none of these claims and empties the list.
        fragment.onItemClick(1);
        await(() -> !fragment.isLoading() && list.getAdapter().getItemCount() == 21);
        fragment.onItemClick(3);
        await(() -> !fragment.isLoading());
        assertEquals("异常", ((TextView) admin.findViewById(R.id.text)).getText().toString());
        assertEquals(0, list.getAdapter().getItemCount());
        fragment.onItemClick(0);
        await(() -> !fragment.isLoading() && list.getAdapter().getItemCount() == 21);
    }

    @Test
    public void updatesAUsersMembershipAndLongPressCopiesAField() {
        // The signed-in user's id is kept to check the clipboard text at the end.
        long userId = signIn("2002").getUser().getId();
        claim(1);
        FragmentHostActivity admin = open(OrderFragment.class);
        RecyclerView list = admin.findViewById(R.id.list);
        await(() -> list.getAdapter().getItemCount() == 1);
        // A user who has never had a membership shows the not-opened label.
        assertEquals("VIP: [未开通]", text(list, 0, R.id.user_vip));

        // Tapping the user area of a row, not the order area, opens the dialog titled for updating
        // the membership.
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_layout));
        assertEquals("更新会员", ((TextView) admin.findViewById(R.id.title)).getText().toString());
        fill(admin, R.id.level, "3");
        // With a date given, the row shows level 3 and an expiry at 00:00 on that day instead of
        // the lifetime label.
        fill(admin, R.id.date, "2099-1-2");
        click(admin.findViewById(R.id.positive));
        await(() -> "提交成功".equals(toastText()));
        assertEquals("VIP: 3 lv [2099-1-2 00:00到期]", text(list, 0, R.id.user_vip));
        // The claim belongs to the signed-in user, so getCurrentUser reads the new level back from
        // the backend as well.
        assertEquals(3, MembershipApi.getInstance().getCurrentUser().blockingFirst().getData().getVipLevel());

        // A long press on the user id copies it to the clipboard, and a toast then quotes the
        // copied value.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_id).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) admin.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(String.valueOf(userId), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("'" + userId + "'已复制", toastText());
    }
}
