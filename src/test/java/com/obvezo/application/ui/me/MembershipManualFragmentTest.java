/*
 * Robolectric tests of the manual membership screen, run under the BackendTestSupport rule, whose
 * static helpers sign in, open a fragment in its host activity, click, poll and read the latest
 * toast. The first test submits a payment claim from the manual screen and then opens the admin
 * OrderFragment to see that claim listed as unhandled. The second test checks that signing in
 * alone does not grant membership and that isVip turns true only once a token carrying the flag is
 * set.
 */
package com.obvezo.application.ui.me;

import static com.obvezo.application.ui.me.BackendTestSupport.await;
import static com.obvezo.application.ui.me.BackendTestSupport.click;
import static com.obvezo.application.ui.me.BackendTestSupport.layout;
import static com.obvezo.application.ui.me.BackendTestSupport.open;
import static com.obvezo.application.ui.me.BackendTestSupport.signIn;
import static com.obvezo.application.ui.me.BackendTestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obvezo.application.AppManager;
import com.obvezo.application.R;
import com.obvezo.application.ui.me.admin.OrderFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class MembershipManualFragmentTest {
    @Rule
    public BackendTestSupport support = new BackendTestSupport();

    @Test
    public void claimNeedsAnOrderNumberAndReachesTheAdminListAsUnhandled() {
        signIn("1001");
        Activity manual = open(MembershipManualFragment.class);
        click(manual.findViewById(R.id.open_membership));
        TextView orderNumber = manual.findViewById(R.id.order_number);
        // Submitting while the order number is empty is rejected at validation: the error goes on
        // the order number field before any success toast can show.
        click(manual.findViewById(R.id.positive));
        assertEquals("请输入订单号", orderNumber.getError().toString());

        ((TextView) manual.findViewById(R.id.pay_name)).setText("支付宝");
        orderNumber.setText("2026121500001");
        click(manual.findViewById(R.id.positive));
        // The submission finishes asynchronously, so the test polls until the success toast
        // appears instead of asserting right away.
        await(() -> "提交成功".equals(toastText()));

        Activity admin = open(OrderFragment.class);
        RecyclerView list = admin.findViewById(R.id.list);
        // The admin list loads in the background; the wait ends at the first row, and layout then
        // binds the rows so their views can be found.
        await(() -> list.getAdapter().getItemCount() > 0);
        layout(list);
        // The header shows the status filter the admin list opens with, which is the same label
        // the new claim carries on its row.
        assertEquals("未处理", ((TextView) admin.findViewById(R.id.text)).getText().toString());
        assertEquals("2026121500001", ((TextView) list.findViewById(R.id.order_number)).getText().toString());
        assertEquals("支付宝", ((TextView) list.findViewById(R.id.order_pay_name)).getText().toString());
        assertEquals("未处理", ((TextView) list.findViewById(R.id.order_status)).getText().toString());
    }

    @Test
    public void signInGivesNoVipAndThePayButtonReportsUnpaid() {
        signIn("1002");
        assertFalse(AppManager.getInstance().isVip());
        Activity manual = open(MembershipManualFragment.class);
        // With no payment made, the pay button only reports the unpaid state in a toast and leaves
        // the membership flag unchanged.
        click(manual.findViewById(R.id.pay));
        assertEquals("支付未完成: 未付款", toastText());
        assertFalse(AppManager.getInstance().isVip());

        // only a token whose payload has the vip flag (here the test's own) makes isVip true
        String payload = Base64.getEncoder().encodeToString("{\"vip\":128}".getBytes(StandardCharsets.UTF_8));
        // The token has three dot-separated segments with the Base64 payload in the middle, so
        // isVip reads the flag from that middle segment.
        AppManager.getInstance().setToken("e30=." + payload + ".x");
        assertTrue(AppManager.getInstance().isVip());
    }
}
