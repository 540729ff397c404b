/*
 * Robolectric tests of the pay path: the user's own QR code screen, scanning into the pay screen,
 * cash and WeChat payment, red-bag choice and the comment screen that follows payment. Each test
 * signs in or builds an Intent and drives screens by clicking views. It then checks the shown
 * text, toasts, started activities and the server replies read with call. Server state built early
 * in a test, such as the balance from a first cash payment, is relied on by later steps of the
 * same test. The private helpers carry the shared steps: openPay and payCash lead into and through
 * the pay screen, chooseRedbags and pick drive red-bag choice, and bitmap and qrText read back the
 * shown code.
 */
package cn.zendavia.fanxian;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dtr.zxing.activity.CaptureActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import cn.zendavia.fanxian.activity.CommentActivity;
import cn.zendavia.fanxian.activity.MainActivity;
import cn.zendavia.fanxian.activity.MyOrderPageActivity;
import cn.zendavia.fanxian.activity.PayActivity;
import cn.zendavia.fanxian.activity.RedbagListActivity;
import cn.zendavia.fanxian.activity.UserQcodeActivity;
import cn.zendavia.fanxian.biz.ParseUserQcode;
import cn.zendavia.fanxian.biz.UserBusiness;
import cn.zendavia.fanxian.entity.Paid;
import cn.zendavia.fanxian.entity.Redbag;
import cn.zendavia.fanxian.http.Urls;
import cn.zendavia.fanxian.myview.ShareToDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;
import static org.robolectric.shadows.ShadowToast.shownToastCount;

public class PayTest extends AppTestBase {

    @Test
    public void userQcodeShowsUserCodeAndRefreshes() throws Exception {
        signIn();
        // The code is encoded once before the screen opens. The check below also accepts a fresh
        // encoding made afterwards, so it holds even if encodeUserId gives a different result on a
        // later call.
        long id = Long.parseLong(new UserBusiness().getLocalInfo().getUserid());
        String before = new ParseUserQcode().encodeUserId(id);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.btn_qcode);
        ShadowDialog.getLatestDialog().findViewById(R.id.icon_qcode_ma).performClick();
        UserQcodeActivity qcode = next(main, UserQcodeActivity.class);
        // qrText decodes the image in iv_qcode back to text, so the check is on what the code
        // holds rather than on its pixels.
        String text = qrText(qcode);
        assertTrue(text, text.equals(before) || text.equals(new ParseUserQcode().encodeUserId(id)));
        Bitmap shown = bitmap(qcode);
        click(qcode, R.id.tv_titlebar_refresh);
        // assertNotSame compares identity, so the refresh must put a new Bitmap object in the
        // view; a new bitmap with an identical image still passes.
        assertNotSame(shown, bitmap(qcode));
        shown = bitmap(qcode);
        // Idling 29 s keeps the same Bitmap and one more second replaces it, which pins the
        // automatic refresh to 30 s after the screen opened and was refreshed by hand, the two
        // being moments apart here.
        idleFor(29000);
        assertSame(shown, bitmap(qcode));
        idleFor(1000);
        assertNotSame(shown, bitmap(qcode));
    }

    @Test
    public void scanOpensPayWithScannedText() {
        signIn();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.btn_qcode);
        ShadowDialog.getLatestDialog().findViewById(R.id.icon_qcode_sao).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        // The scan item must start CaptureActivity. Its Intent is reused below with the QR link as
        // data, which the capture stub passes on to the pay screen.
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        String qr = server + "/pay/1?amount=25.00";
        PayActivity pay = next(start(CaptureActivity.class, scan.setData(Uri.parse(qr))), PayActivity.class);
        assertEquals(qr, pay.getIntent().getStringExtra("orderstr"));
        waitFor(() -> visible(pay, R.id.sv_pay));
        assertEquals("老街面馆", text(pay, R.id.tv_order_shop));
    }

    @Test
    public void cashPayWithRedbagsAndBalanceOpensCommentAndUpdatesAccount() {
        signIn();
        // This first cash payment only builds the balance that later caps the typed amount.
        payCash(openPay("/pay/4?amount=100.00")); // 返现 10.00 作余额
        PayActivity pay = openPay("/pay/1?amount=25.00");
        assertEquals("老街面馆", text(pay, R.id.tv_order_shop));
        assertEquals("25.00", text(pay, R.id.tv_order_all));
        assertEquals("1", text(pay, R.id.tv_payback1));
        assertEquals("25", text(pay, R.id.tv_payback2));
        click(pay, R.id.rl_redbag);
        RedbagListActivity list = next(pay, RedbagListActivity.class);
        assertNull(pick(list, 0));
        assertNull(pick(list, 2));
        click(list, R.id.btn_commit);
        // Robolectric does not deliver one activity's result to another by itself, so the list's
        // result code and Intent are handed to the pay screen with receiveResult.
        shadowOf(pay).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("7.0", text(pay, R.id.tv_redbag));
        assertEquals("10.0", type(pay, "30"));
        // Payable worked out: 25.00 order − 7 in red bags − 10 balance = 8.
        assertEquals("8", text(pay, R.id.tv_pay1));
        payCash(pay);
        // 余额 10.00 - 10.00 + 返现 1.25，三个红包用掉两个
        String center = call(Urls.USERCENTER);
        // The checks match raw JSON text, so rebates must be written as the quoted string 1.25.
        assertTrue(center, center.contains("\"rebates\":\"1.25\"") && center.contains("\"redbags\":1"));
    }

    @Test
    public void weChatPayGoesToWeChatAndCancelCancelsOrder() {
        signIn();
        // A one-slot array lets the anonymous IWXAPI record the request, since inner classes may
        // capture only effectively final locals.
        PayReq[] sent = new PayReq[1];
        IWXAPI wx = MyApplication.wxApi;
        MyApplication.wxApi = new IWXAPI() {
            public boolean registerApp(String appId) {
                return wx.registerApp(appId);
            }

            public boolean isWXAppInstalled() {
                return wx.isWXAppInstalled();
            }

            public boolean sendReq(BaseReq req) {
                // The cast expects the pay screen to send a PayReq; any other request type would
                // throw ClassCastException inside the app's own call.
                sent[0] = (PayReq) req;
                return wx.sendReq(req);
            }
        };
        PayActivity pay = openPay("/pay/2?amount=25.00");
        click(pay, R.id.btn_pay_commit);
        waitFor(() -> sent[0] != null);
        assertTrue(sent[0].prepayId.startsWith("wx"));
        // While WeChat payment is pending, the pay screen stays open and starts nothing else, and
        // the server lists the order as 待支付.
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertTrue(call(Urls.ORDERLIST).contains("待支付"));
        click(pay, R.id.btn_pay_cancel);
        assertTrue(pay.isFinishing());
        waitFor(() -> call(Urls.ORDERLIST).contains("已撤销"));
    }

    @Test
    public void commentSharesRatesOrGoesStraightToOrders() {
        signIn();
        CommentActivity comment = payCash(openPay("/pay/1?amount=25.00"));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.btn_share_yes).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareToDialog);
        // The toast is read only after the next screen has been started, which is the sign that
        // the commit has returned.
        click(comment, R.id.iv_star4);
        ((EditText) comment.findViewById(R.id.et_comment)).setText("味道不错");
        click(comment, R.id.btn_commit);
        waitFor(() -> shadowOf(comment).peekNextStartedActivity() != null);
        assertEquals("评论成功", getTextOfLatestToast());
        next(comment, MyOrderPageActivity.class);

        Paid paid = new Paid();
        paid.setMerchant("老街面馆");
        paid.setRebate("1.25");
        // A hand-built Paid with only merchant, rebate and order id set starts a second comment
        // screen. There iv_getredbag stays hidden, and commit with no rating or text still goes to
        // the order list.
        paid.setPayorderid("1");
        CommentActivity plain = start(CommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("paid", paid));
        assertFalse(visible(plain, R.id.iv_getredbag));
        click(plain, R.id.btn_commit);
        next(plain, MyOrderPageActivity.class);
    }

    @Test
    public void typedBalanceIsCappedAndPayableNeverBelowZero() {
        signIn();
        payCash(openPay("/pay/4?amount=100.00")); // 余额 10.00
        PayActivity pay = openPay("/pay/1?amount=12.00");
        assertEquals("10.0", type(pay, "11")); // 超过余额
        // 12.00 order − 10 balance = 2 left to pay.
        assertEquals("2", text(pay, R.id.tv_pay1));
        // 1.239 is cut to two decimals, so 12 − 1.23 = 10.77, shown split as 10 in tv_pay1 and 77
        // in tv_pay2.
        assertEquals("1.23", type(pay, "1.239"));
        assertEquals("10", text(pay, R.id.tv_pay1));
        assertEquals("77", text(pay, R.id.tv_pay2));
        type(pay, "10");
        chooseRedbags(pay, 0); // 5.00 红包，余额改为 7.00
        // With the 5.00 bag and the balance cut to 7, 12 − 5 − 7 = 0 is left to pay.
        assertEquals("0", text(pay, R.id.tv_pay1));
        assertEquals("3.0", text(pay, R.id.tv_rebate));
        // 9 is under the 10.00 balance but over 12 − 5 = 7, so here the cap comes from the order
        // amount left after red bags.
        assertEquals("7.0", type(pay, "9")); // 超过金额减红包
        assertEquals("0", text(pay, R.id.tv_pay2));
    }

    @Test
    public void redbagListKeepsDailyLimitStackingAndLeastAmount() {
        RedbagListActivity list = redbagList(1, 2);
        assertNull(pick(list, 0));
        // The minimum order is checked against the thresholds of all chosen bags added together,
        // not against each bag alone.
        assertEquals("不满足红包最低使用订单金额", pick(list, 1)); // 20 + 10 > 25
        assertNull(pick(list, 2));
        // Two bags are chosen and enableusenum is 2. The limit message wins even though 20 + 0 +
        // 10 > 25 would also fail, so the limit is checked first.
        assertEquals("已经超出今日使用红包上限！", pick(list, 1));
        assertNull(pick(list, 0)); // 再点取消选择
        click(list, R.id.btn_commit);
        // Only position 2 is left after row 0 was deselected; Arrays.asList(2) holds an Integer,
        // so it equals the returned ArrayList<Integer>.
        assertEquals(Arrays.asList(2), shadowOf(list).getResultIntent().getIntegerArrayListExtra("positions"));

        list = redbagList(0, 2);
        assertNull(pick(list, 0));
        // With usecoupons 0 the second bag is refused, although its threshold fits (20 + 0 ≤ 25)
        // and the limit of 2 is not reached.
        assertEquals("该商家不支持红包叠加使用，您只能选择其中一个", pick(list, 2));
    }

    @Test
    public void userCodeIsTwentyFiveAndSixteenDigits() throws Exception {
        // Ids of 1, 5 and 8 digits must all give 25 followed by 16 digits, so the code length does
        // not follow the id length.
        for (long id : new long[]{1, 10001, 99999999}) {
            String code = new ParseUserQcode().encodeUserId(id);
            assertTrue(code, code.matches("25\\d{16}"));
        }
    }

    /**
     * Starts PayActivity with a full server link in orderstr, as a scan would, and returns only
     * once sv_pay is visible, so callers can read order fields at once.
     */
    private static PayActivity openPay(String qr) {
        PayActivity pay = start(PayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("orderstr", server + qr));
        waitFor(() -> visible(pay, R.id.sv_pay));
        return pay;
    }

    /**
     * Cash (rl_xjpay) must be chosen before commit. peekNextStartedActivity leaves the started
     * Intent for next, which requires it to be CommentActivity.
     */
    private static CommentActivity payCash(PayActivity pay) {
        click(pay, R.id.rl_xjpay);
        click(pay, R.id.btn_pay_commit);
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        return next(pay, CommentActivity.class);
    }

    /**
     * Skips RedbagListActivity: the Intent it would start is taken and RESULT_OK with the given
     * positions is fed straight back, so the list's threshold, limit and stacking rules are not
     * applied.
     */
    private static void chooseRedbags(PayActivity pay, Integer... positions) {
        click(pay, R.id.rl_redbag);
        shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putIntegerArrayListExtra("positions", new ArrayList<>(Arrays.asList(positions))));
    }

    /** 订单金额 25.00，红包 5.00(满20)、3.00(满10)、2.00(无门槛) */
    private static RedbagListActivity redbagList(int usecoupons, int enableusenum) {
        ArrayList<Redbag> bags = new ArrayList<>();
        for (float[] b : new float[][]{{5, 20}, {3, 10}, {2, 0}}) {
            Redbag redbag = new Redbag();
            redbag.setMoney(b[0]);
            redbag.setDiscount(b[1]);
            bags.add(redbag);
        }
        return start(RedbagListActivity.class, new Intent(RuntimeEnvironment.getApplication(), RedbagListActivity.class)
                .putParcelableArrayListExtra("redbags", bags).putIntegerArrayListExtra("positions", new ArrayList<Integer>())
                .putExtra("amount", "25.00").putExtra("usecoupons", usecoupons).putExtra("enableusenum", enableusenum));
    }

    /** 点列表中的红包，返回拒绝的提示，接受时为 null */
    private static String pick(RedbagListActivity list, int position) {
        // Counting toasts before the click tells a new refusal apart from an older toast, whose
        // text getTextOfLatestToast would still return.
        int shown = shownToastCount();
        ListView lv = list.findViewById(R.id.lv_redbag);
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        idle();
        return shownToastCount() > shown ? getTextOfLatestToast() : null;
    }

    /**
     * Returns et_rebate's text after setText, so any capping or rounding the screen applies while
     * the text changes is what the caller sees.
     */
    private static String type(Activity activity, String text) {
        EditText et = activity.findViewById(R.id.et_rebate);
        et.setText(text);
        return et.getText().toString();
    }

    private static Bitmap bitmap(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_qcode)).getDrawable()).getBitmap();
    }

    private static String qrText(Activity activity) throws Exception {
        Bitmap b = bitmap(activity);
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // PURE_BARCODE tells the reader the image holds only the code, so it reads modules
        // straight from the bitmap without searching for the code first.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
