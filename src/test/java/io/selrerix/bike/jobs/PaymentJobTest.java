/*
 * Runs the deposit, wallet, recharge, payment history and lucky money screens against the test
 * server, checking the screen, AccountManager and the server account. No pay app really pays. An
 * Alipay payment becomes paid by queuing an answer in PayTask and marking the new order paid on
 * the server (payAndReportPaid). A WeChat payment, refused on screen because WeChat is not
 * installed, becomes paid by marking the order and handing a PayResp to WXPayEntryActivity
 * (weChatAnswers). The server keeps money in fen while the screens show yuan: 19900 appears as
 * 199, and 200 as 2.00.
 */
package io.selrerix.bike.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import io.selrerix.bike.AppTestBase;
import io.selrerix.bike.R;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.service.BLEService;
import io.selrerix.bike.ui.LuckyMoneyActivity;
import io.selrerix.bike.ui.OpenLockActivity;
import io.selrerix.bike.ui.PaymentComplaintActivity;
import io.selrerix.bike.ui.RechargeActivity;
import io.selrerix.bike.ui.RegisterDepositActivity;
import io.selrerix.bike.ui.RegisterIDCardVerifyActivity;
import io.selrerix.bike.ui.UserInfoActivity;
import io.selrerix.bike.ui.ViewLuckyMoneyActivity;
import io.selrerix.bike.ui.WalletActivity;
import io.selrerix.bike.ui.WalletDetailsActivity;
import io.selrerix.bike.ui.home.APPStartup;
import io.selrerix.bike.ui.home.MainActivity;
import io.selrerix.bike.wxapi.WXPayEntryActivity;
import io.selrerix.standin.launcher.BluetoothLock;

import java.util.Objects;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J4 deposit, J21 wallet and refunds, J22 recharge, J23 payment history, J30 lucky money screen. */
public class PaymentJobTest extends AppTestBase {
    /**
     * The bike opened for the riding test; that test closes its lock on the server in its finally
     * block, so no ride stays open for later tests.
     */
    private static final String RIDDEN_BIKE = "100000010";

    /** A paid answer that a failed test left unused must not reach another test's payment. */
    @After
    public void payAppAnswersUnpaidAgain() {
        PayTask.setNextResultForTest(null);
    }

    /** J4: unpaid leaves the deposit step open; paid (reported by the test) sets it and hands out the lucky money. */
    @Test
    public void depositStaysOpenUnpaidAndWhenPaidSetsTheStepAndOpensTheLuckyMoney() {
        // Walks the deposit screen from the user info container: first Alipay with no answer
        // queued, then WeChat with the order marked paid by the test.
        String phone = newPhone();
        logIn(phone);
        driver.start(UserInfoActivity.class, null);
        driver.click("user_info_overall_container");
        assertTrue(driver.top() instanceof RegisterDepositActivity);
        // The screen shows the deposit in yuan, 199, which the server stores as 19900 fen once
        // paid.
        assertTrue(driver.until(() -> "199".equals(text("tv_depositNumber")), 10000));

        driver.press("支付宝");
        driver.click("pay_btn");
        // With no answer queued in PayTask, the Alipay attempt ends cancelled; the order was still
        // made on the server, and the deposit stays at 0.
        assertTrue(driver.until(() -> "支付已取消".equals(toast()), 10000));
        String unpaid = server.lastOrderId(phone);
        assertNotNull(unpaid);
        assertEquals(0, server.account(phone).deposit);
        assertFalse(AccountManager.hasDeposit());
        assertTrue(driver.top() instanceof RegisterDepositActivity);

        driver.press("微信支付");
        driver.click("pay_btn");
        // WeChat is not installed, so the app refuses to pay, but the order has been made; it must
        // be a new order, not the cancelled Alipay one.
        assertTrue(driver.until(() -> "未安装微信，无法使用微信支付".equals(toast()), 10000));
        String order = server.lastOrderId(phone);
        assertNotEquals(unpaid, order);
        // The order is marked paid on the server first, so when the app gets the ERR_OK result the
        // server already holds it as paid.
        assertTrue(server.markPaid(order));
        weChatAnswers(BaseResp.ErrCode.ERR_OK);

        assertTrue(driver.until(() -> "2.00元".equals(text("tv_lucky_money_amount")), 10000));
        assertEquals("注册奖励红包", text("tv_lucky_money_prompt"));
        assertTrue(AccountManager.hasDeposit());
        // Polled until the balance is loaded and equals 200 fen, the 2.00 yuan of lucky money
        // shown.
        assertTrue(driver.until(() -> AccountManager.getBalance() != null && AccountManager.getBalance().getBalance() == 200, 10000));
        assertEquals(19900, server.account(phone).deposit);

        driver.click("iv_open_lucky_money");
        assertTrue(driver.until(() -> driver.top() instanceof ViewLuckyMoneyActivity, 10000));
        assertEquals("2.00元", text("tv_lucky_money_amount"));
        driver.back();
        // Once the lucky money screen is left, ID verification, the next registration step, comes
        // to the top.
        assertTrue(driver.until(() -> driver.top() instanceof RegisterIDCardVerifyActivity, 10000));
    }

    /** J22: no amount is refused; WeChat leaves the order unpaid; Alipay paid (by the test) adds to the balance. */
    @Test
    public void rechargeRefusesNoAmountStaysUnpaidAndAddsTheAmountOnlyWhenPaid() {
        // Recharge from the wallet: first no amount chosen, then 5 yuan through WeChat left
        // unpaid, then 20 yuan through Alipay paid.
        String phone = newPhone();
        logIn(phone);
        driver.start(WalletActivity.class, null);
        driver.press("充值");
        assertTrue(driver.top() instanceof RechargeActivity);

        driver.press("立即充值");
        assertEquals("请选择充值金额", toast());
        // The refusal comes before any order is made, so the server still has none for this phone.
        assertNull(server.lastOrderId(phone));

        // With the payment choice untouched, the 5 yuan recharge goes to WeChat, whose absence
        // leaves the order unpaid and the balance at 0.
        driver.click("btn_recharge_five");
        driver.press("立即充值");
        assertTrue(driver.until(() -> "未安装微信，无法使用微信支付".equals(toast()), 10000));
        String unpaid = server.lastOrderId(phone);
        assertNotNull(unpaid);
        assertEquals(0, server.account(phone).balance);
        assertTrue(driver.top() instanceof RechargeActivity);

        driver.click("btn_recharge_twenty");
        driver.click("rb_recharge_a_pay");
        // The unpaid WeChat order is given as the previous one, so the helper waits for a newer
        // order before marking it paid.
        payAndReportPaid(phone, unpaid, "立即充值");
        assertTrue(driver.until(() -> driver.top() instanceof WalletActivity, 10000));
        assertEquals("充值成功", toast());
        // 20 yuan is stored as 2000 fen and shown as 20.00.
        assertEquals(2000, server.account(phone).balance);
        assertTrue(driver.until(() -> "20.00".equals(text("tv_wallet_balance")), 10000));
    }

    /** J21: balance and deposit shown; each refund only after its confirmation; the deposit button opens its screen. */
    @Test
    public void walletShowsBalanceAndDepositAndRefundsEachOnlyAfterItsConfirmation() {
        // A new user pays a deposit through Alipay, then refunds the deposit and the balance, each
        // only after pressing 确定 on its confirmation.
        String phone = newPhone();
        logIn(phone);
        driver.start(WalletActivity.class, null);
        assertTrue(driver.until(() -> "0.00".equals(text("tv_wallet_balance")), 10000));
        // Without a deposit, the no-deposit row shows and the balance refund row is hidden.
        assertEquals(View.VISIBLE, driver.find("ll_wallet_no_deposit").getVisibility());
        assertEquals(View.GONE, driver.find("ll_refund_balance").getVisibility());

        driver.press("缴纳押金");
        assertTrue(driver.top() instanceof RegisterDepositActivity);
        assertTrue(driver.until(() -> "199".equals(text("tv_depositNumber")), 10000));
        driver.press("支付宝");
        // Passes null as the previous order: a new phone has no order yet, so the first one made
        // counts.
        payAndReportPaid(phone, null, "立即支付");
        assertTrue(driver.until(() -> "2.00元".equals(text("tv_lucky_money_amount")), 10000));
        ShadowDialog.getLatestDialog().cancel(); // the back key on the lucky money dialog
        assertTrue(driver.until(() -> driver.top() instanceof RegisterIDCardVerifyActivity, 10000));
        driver.back();
        assertTrue(driver.top() instanceof WalletActivity);
        // Back on the wallet, the 200 fen of lucky money shows as 2.00.
        assertTrue(driver.until(() -> "2.00".equals(text("tv_wallet_balance")), 10000));
        assertEquals("押金：19900分", text("tv_wallet_deposit_num"));
        assertEquals(View.VISIBLE, driver.find("ll_refund_balance").getVisibility());

        driver.press("退押金");
        assertTrue(dialogShows("退还押金后将无法用车，确定退押金吗？"));
        // Cancelling the confirmation leaves the 19900 fen deposit on the server.
        driver.press("取消");
        assertEquals(19900, server.account(phone).deposit);
        driver.press("退押金");
        driver.press("确定");
        assertTrue(driver.until(() -> "押金已退还".equals(toast()), 10000));
        assertEquals(0, server.account(phone).deposit);
        // After the refund, the deposit row disappears from the wallet.
        assertTrue(driver.until(() -> driver.find("ll_wallet_deposit").getVisibility() == View.GONE, 10000));

        driver.press("退余额");
        driver.press("确定");
        assertTrue(driver.until(() -> "余额已退还".equals(toast()), 10000));
        // Refunding the balance takes it from 200 fen to 0, and its refund row is hidden again.
        assertEquals(0, server.account(phone).balance);
        assertTrue(driver.until(() -> "0.00".equals(text("tv_wallet_balance")), 10000));
        assertEquals(View.GONE, driver.find("ll_refund_balance").getVisibility());
    }

    /** J21: while a ride is open the balance refund is refused without its confirmation. */
    @Test
    public void balanceRefundIsRefusedWhileRiding() {
        // Sets up the Bluetooth service and locks so that OpenLockActivity can open bike 100000010
        // for a user given 500 fen, shown below as 5.00.
        driver.bindable(BLEService.class);
        BluetoothLock.placeAll(driver.app);
        String phone = readyUser(500);
        driver.start(OpenLockActivity.class, new Intent().putExtra("p_bike_sn", RIDDEN_BIKE));
        assertTrue(driver.until(() -> driver.app.getString(R.string.open_lock_success).equals(toast()), 15000));
        driver.start(APPStartup.class, null);
        // After the restart the map must show the ridden bike's number, which marks the ride as
        // open; allows up to 30 s.
        assertTrue(driver.until(() -> driver.top() instanceof MainActivity && RIDDEN_BIKE.equals(text("tv_bike_sn")), 30000));
        try {
            driver.click("iv_my_info");
            driver.click("ll_wallet");
            assertTrue(driver.until(() -> "5.00".equals(text("tv_wallet_balance")), 10000));
            driver.press("退余额");
            // The refusal toast is already shown, the confirmation dialog does not open, and the
            // 500 fen stay on the server.
            assertEquals("骑行中不能退余额，请先结束行程", toast());
            assertFalse(dialogShows("确定退还账户余额吗？"));
            assertEquals(500, server.account(phone).balance);
        } finally {
            server.closeLock(RIDDEN_BIKE);
        }
    }

    /** J23: the paid payments, newest first; load-more sends last_date and stops at the end; a complaint is sent. */
    @Test
    public void historyListsPaidPaymentsPagesByLastDateAndTakesAComplaint() {
        // Two recharges, 1 yuan through WeChat and 5 yuan through Alipay, fill the history. The
        // history is then paged, refreshed with and without network, and used to file a complaint
        // against the newer payment.
        String phone = newPhone();
        logIn(phone);
        driver.start(WalletActivity.class, null);
        driver.press("充值");
        driver.click("btn_recharge_one");
        driver.press("立即充值");
        assertTrue(driver.until(() -> "未安装微信，无法使用微信支付".equals(toast()), 10000));
        String first = server.lastOrderId(phone);
        assertTrue(server.markPaid(first));
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        assertTrue(driver.until(() -> driver.top() instanceof WalletActivity, 10000));
        // the next payment in a later second, so that the two dates differ
        long second = System.currentTimeMillis() / 1000;
        // Waits at most 2 s for the clock's second to change; the result is not asserted.
        driver.until(() -> System.currentTimeMillis() / 1000 > second, 2000);
        driver.press("充值");
        driver.click("btn_recharge_five");
        driver.click("rb_recharge_a_pay");
        payAndReportPaid(phone, first, "立即充值");
        assertTrue(driver.until(() -> driver.top() instanceof WalletActivity, 10000));
        String latest = server.lastOrderId(phone);

        driver.press("查看明细");
        assertTrue(driver.top() instanceof WalletDetailsActivity);
        // Rows are listed newest first: the 5 yuan Alipay payment above the 1 yuan WeChat one.
        assertTrue(driver.until(() -> rows().equals("充值 5.0 支付宝|充值 1.0 微信|"), 10000));
        PtrClassicFrameLayout ptr = (PtrClassicFrameLayout) driver.find("ptrclassicframelayout");
        // without network a load-more fails and a refresh shows its error; with the network back both work again
        offline(true);
        ptr.loadMore();
        // run(1000) lets the failed load-more finish before the network returns.
        driver.run(1000);
        offline(false);
        ptr.loadMore();
        // With only two payments, the next load-more reaches the end, after which load-more is
        // disabled.
        assertTrue(driver.until(() -> !ptr.isLoadMoreEnable(), 10000));
        offline(true);
        ptr.pullToRefresh();
        // While offline, the empty view stands for the refresh's error.
        assertTrue(driver.until(() -> driver.find("empty_view").isShown(), 10000));
        offline(false);
        ptr.pullToRefresh();
        assertTrue(driver.until(() -> !driver.find("empty_view").isShown(), 10000));
        // After the refresh, the same two rows are listed in the same order.
        assertEquals("充值 5.0 支付宝|充值 1.0 微信|", rows());

        // the newest payment's complaint link
        assertTrue(driver.press("申诉"));
        assertTrue(driver.top() instanceof PaymentComplaintActivity);
        // The complaint screen receives the newest payment's id as an int extra, so the order id
        // string must parse to the same number.
        assertEquals(Integer.parseInt(latest), driver.top().getIntent().getIntExtra(PaymentComplaintActivity.EXTRA_PAYMENT_ID, 0));
        driver.type("remark", "多扣了钱");
        driver.type("remark", "");
        // Typing and then clearing the remark leaves submit disabled, so an empty remark cannot be
        // sent.
        assertFalse(driver.find("submit").isEnabled());
        driver.type("remark", "充值金额不对");
        driver.click("submit");
        assertTrue(driver.until(() -> "申诉成功".equals(toast()), 10000));
        assertTrue(driver.until(() -> driver.top() instanceof WalletDetailsActivity, 10000));
        // The list then shows the complaint as in progress.
        assertTrue(driver.until(() -> driver.withText("申诉处理中") != null, 10000));
    }

    /** J30: the lucky money screen, which nothing in the app starts, opens by its intent. */
    @Test
    public void luckyMoneyScreenOpensByItsIntent() {
        // Started with no intent extras; after 200 ms it must still be on top and not finishing.
        driver.start(LuckyMoneyActivity.class, null);
        driver.run(200);
        assertTrue(driver.top() instanceof LuckyMoneyActivity);
        assertFalse(driver.top().isFinishing());
    }

    /**
     * Reports the payment paid in its two parts: the pay app will answer paid, and the billing side marks the order
     * paid once the app has made it (the app's reply handling waits on the main thread meanwhile).
     */
    private void payAndReportPaid(String phone, String before, String payButton) {
        // Queued before the click, so the answer is in place when the payment is made.
        PayTask.setNextResultForTest("9000");
        View button = driver.withText(payButton);
        button.performClick();
        // The server is polled every 20 ms for up to 10 s until its last order for the phone
        // differs from before; with before null, any order ends the wait.
        long end = System.currentTimeMillis() + 10000;
        while (Objects.equals(server.lastOrderId(phone), before) && System.currentTimeMillis() < end) {
            sleep(20);
        }
        String order = server.lastOrderId(phone);
        // Fails if no new order appeared in time; markPaid must then accept that order.
        assertNotEquals(before, order);
        assertTrue(server.markPaid(order));
    }

    /**
     * WeChat's pay result, handed to the app's WXPayEntryActivity as the SDK hands it on once it has checked that
     * WeChat sent it (no WeChat is installed here to send a message that check would pass).
     */
    private static void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        // Only the error code is set on the PayResp; the callers here pass
        // BaseResp.ErrCode.ERR_OK.
        resp.errCode = errCode;
        // The activity is built but not taken through its lifecycle, and onResp is called on it
        // directly.
        Robolectric.buildActivity(WXPayEntryActivity.class).get().onResp(resp);
    }

    /** The payment rows shown: description, amount and pay channel of each. */
    private String rows() {
        // Reads the rows the ListView has laid out as children, not the adapter's count. Each row
        // becomes description, amount and channel separated by spaces and ended by '|', for
        // example "充值 5.0 支付宝|".
        ListView list = (ListView) driver.find("lv_detail");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            sb.append(rowText(row, "tv_detail_description")).append(' ').append(rowText(row, "tv_detail_num")).append(' ')
                    .append(rowText(row, "tv_detail_pay_channel")).append('|');
        }
        return sb.toString();
    }

    private String rowText(View row, String idName) {
        // Resolves the id name in the app's package at run time and looks it up only inside this
        // one row.
        return ((TextView) row.findViewById(driver.app.getResources().getIdentifier(idName, "id", driver.app.getPackageName())))
                .getText().toString();
    }

    private boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // True only when a latest dialog exists, is showing and a view with the text is found;
        // with no dialog ever shown, or after a cancel, it is false.
        return dialog != null && dialog.isShowing() && driver.withText(text) != null;
    }

    private String text(String idName) {
        View v = driver.find(idName);
        // Returns null rather than throwing for a view that is not a TextView, so a waiting
        // comparison just keeps failing.
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    private static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        // Null when no toast has been shown, so callers put the literal first in their
        // comparisons.
        return t == null ? null : t.toString();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Keeps the thread's interrupt status set instead of dropping it.
            Thread.currentThread().interrupt();
        }
    }
}
