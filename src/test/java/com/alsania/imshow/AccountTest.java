/*
 * Drives the account, recharge and bill screens against the local server through ImshowTestBase
 * helpers. Tests seed state through server endpoints, start the activity, then poll until the
 * views or server.orders show the expected result. Two ways reach the failure paths: a "stale"
 * session makes the server refuse, and server.stop makes later requests fail at the network.
 */
package com.alsania.imshow;

import android.view.View;
import android.widget.ListView;

import com.alsania.imshow.activity.BillDetailActivity;
import com.alsania.imshow.activity.MoneyActivity;
import com.alsania.imshow.activity.MyCountActivity;
import com.alsania.imshow.utils.utils;
import com.alsania.imshow.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Jobs 14 (account), 15 (recharge) and 16 (bill list). */
public class AccountTest extends ImshowTestBase {

    /**
     * Each upload to showImInfo uses up one recognition. A fresh login shows 20 left, so one
     * upload leaves 19, and twelve uploads make twelve bill rows.
     */
    private void recognitions(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            upload("/front/card/showImInfo", photo());
        }
    }

    @Test
    public void theAccountShowsTheRemainingCountAndOpensRechargeAndBills() throws Exception {
        loggedIn();
        recognitions(1);
        final MyCountActivity account = start(MyCountActivity.class);
        // 20 counts minus the one recognition above gives "19".
        await(() -> text(account, R.id.old_tv).equals("19"));
        account.findViewById(R.id.now_money).performClick();
        awaitStarted(MoneyActivity.class);
        account.findViewById(R.id.bill_detail).performClick();
        awaitStarted(BillDetailActivity.class);
    }

    @Test
    public void anAccountWithoutACountToastsAndSoDoesAFailedRechargeLoad() throws Exception {
        // A session the server does not know makes every request from these screens come back as a
        // failure.
        utils.setString(app, "session", "stale");
        start(MyCountActivity.class);
        awaitToast("数据加载失败,请重试！");
        final MoneyActivity money = start(MoneyActivity.class);
        awaitToast("数据加载失败!");
        assertShown(money.findViewById(R.id.money_reloadData));
    }

    @Test
    public void rechargeShowsOneTilePerChargeSetAndATapOrdersItsSet() throws Exception {
        loggedIn();
        final MoneyActivity money = start(MoneyActivity.class);
        // tv3 gets text only once the charge sets have arrived, so this waits for the load to
        // finish.
        await(() -> text(money, R.id.tv3).length() > 0);
        assertEquals("微信用户1", text(money, R.id.user_name_money));
        assertEquals("剩余次数：20", text(money, R.id.old_count));
        assertEquals("60次识别\n30元", text(money, R.id.tv2));
        // Tiles beyond the charge sets that the server returns stay hidden.
        assertEquals(View.GONE, money.findViewById(R.id.tv4).getVisibility());
        assertEquals(View.GONE, money.findViewById(R.id.money_reloadData).getVisibility());
        money.findViewById(R.id.tv2).performClick();
        await(() -> !server.orders.isEmpty());
        String prepayId = server.orders.keySet().iterator().next();
        // Tapping tv2 ordered charge set "2", and the server holds that order as unpaid under its
        // prepay id.
        assertArrayEquals(new String[]{"2", "unpaid"}, server.orders.get(prepayId));

        PayResp failed = new PayResp();
        failed.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        failed.prepayId = prepayId;
        // The result is handed straight to onResp, as WeChat would deliver it, so the failure path
        // posts this prepay id to payErrorToWx.
        start(WXPayEntryActivity.class).onResp(failed);
        awaitToast("支付失败！");
        await(() -> "failed".equals(server.orders.get(prepayId)[1]));
    }

    @Test
    public void billsShowPage1LoadMoreToTheEndAndAfterARefreshPage2Again() throws Exception {
        loggedIn();
        // Twelve bills with a page size of 10 give 10 rows on the first load and 12 after one
        // load-more.
        recognitions(12);
        BillDetailActivity bills = start(BillDetailActivity.class);
        ListView list = bills.findViewById(R.id.bill_lv);
        awaitRows(list, 10);
        assertEquals(View.GONE, bills.findViewById(R.id.bill_rl).getVisibility());
        loadMore(list);
        awaitRows(list, 12);
        // Scrolled away from the top, a drag only scrolls: a refresh would show the overlay at once.
        drag(list, 2000);
        assertEquals(View.GONE, bills.findViewById(R.id.bill_rl).getVisibility());
        // From the top, a pull-down and a short drag show the refreshing label, and the reload
        // starts over at page 1.
        pullDown(list);
        drag(list, 50);
        assertEquals("正在刷新...", text(list, R.id.mLoad));
        awaitRows(list, 10);
        loadMore(list);
        awaitRows(list, 12);
        loadMore(list);
        awaitToast("没有更多数据了！");
        // The full adapter count checks that the load-more answered with 没有更多数据了 appended nothing.
        assertEquals(14, list.getAdapter().getCount());
        server.stop();
        loadMore(list);
        awaitToast("数据加载失败！");
    }

    @Test
    public void aFailedBillLoadShowsTheReloadPrompt() throws Exception {
        utils.setString(app, "session", "stale");
        final BillDetailActivity bills = start(BillDetailActivity.class);
        awaitToast("数据加载失败！");
        assertShown(bills.findViewById(R.id.reloadData_tv));
        assertEquals(View.GONE, bills.findViewById(R.id.bill_pr).getVisibility());
        // With the server down, the reload fails at the network, and the progress bar is still
        // hidden afterwards.
        server.stop();
        bills.findViewById(R.id.reloadData_tv).performClick();
        awaitToast("数据加载失败！");
        assertEquals(View.GONE, bills.findViewById(R.id.bill_pr).getVisibility());
    }
}
