/*
 * Tests the second home style. A setting toggles the "model" preference between "1" and "0", and
 * the launcher's home tab becomes HomeActivity2 or HomeActivity to match. Against the shop server
 * it checks HomeActivity2's adverts, category grid, countdown strip, latest goods and index
 * advert, and that a screen destroyed mid-load leaves nothing scheduled. It also checks that a
 * pushed-message broadcast is stored and flagged, and that the QR scanner routes encrypted good
 * and shop codes and rejects the rest. The helpers home2 and scan build the screen and feed it a
 * synthetic camera frame, and des produces the code text the app accepts.
 */
package com.android.kuquo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.kuquo.common.Constance;
import com.android.kuquo.support.App;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** Home style switch, HomeActivity2, QR scan, pushed messages. */
@RunWith(RobolectricTestRunner.class)
public class Home2Test {
	/**
	 * Toast expected for any scanned code that does not yield a good or shop id, including codes
	 * in the app's own cipher that carry another prefix.
	 */
	private static final String NOT_OURS = "这个不是酷趣商城的二维码，请确认后再扫描！";

	@Before
	public void setUp() {
		// Runs before every test, since every case here loads from the shop server.
		App.server();
	}

	/** The launcher with the fashion home (model "1") and its home tab once its loads are in. */
	private static HomeActivity2 home2() {
		// Model "1" selects the fashion home. It is committed before the launch because the
		// launcher reads it when it picks the home tab.
		Constance.sharedPreferences.putString("model", "1");
		Constance.sharedPreferences.commit();
		HomeActivity2 home = (HomeActivity2) App.currentTab((TabActivity) App.launch());
		// The index advert turns visible only after its load, so its visibility marks the screen
		// as ready. The empty-list test shows it stays GONE otherwise.
		App.waitFor(() -> home.findViewById(R.id.index_image).getVisibility() == View.VISIBLE);
		return home;
	}

	@Test
	public void settingSwitchesHomeStyleAndRestartsTheLauncher() {
		TabActivity launcher = (TabActivity) App.launch();
		launcher.findViewById(R.id.main_tab_more).performClick();
		Activity more = App.currentTab(launcher);
		int[] buttons = { R.id.btn_model, R.id.btn_model_2 };
		// Pass 0 presses btn_model and expects model "1" with HomeActivity2; pass 1 presses
		// btn_model_2 and expects "0" with HomeActivity. Each press finishes the setting screen
		// and starts a new launcher.
		for (int i = 0; i < 2; i++) {
			more.findViewById(R.id.settings).performClick();
			Activity setting = App.next(more);
			setting.findViewById(buttons[i]).performClick();
			assertEquals(i == 0 ? "1" : "0", Constance.sharedPreferences.getString("model", null));
			assertTrue(setting.isFinishing());
			Activity home = App.currentTab((TabActivity) App.next(setting));
			assertEquals(i == 0 ? HomeActivity2.class : HomeActivity.class, home.getClass());
		}
	}

	@Test
	public void home2LoadsAdvertsCategoriesTimedStripLatestGoodsAndIndexAdvert() throws Exception {
		HomeActivity2 home = home2();
		// three adverts: three dots; the top categories fill the grid, a cell opens its category
		assertEquals(3, ((LinearLayout) home.findViewById(R.id.ll_focus_indicator_container)).getChildCount());
		AdapterView<?> types = home.findViewById(R.id.gridView_home);
		assertEquals(3, types.getCount());
		// Position 1 is the second category, which carries TypeId "2". ShowType 0 is the plain
		// category listing.
		types.performItemClick(null, 1, 1);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(GoodTypeCategoryActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("TypeId"));
		assertEquals(0, intent.getIntExtra("ShowType", -1));
		// the timed strip counts down, redrawn each second; an item opens the detail as a promotion
		AdapterView<?> strip = home.findViewById(R.id.listview_home);
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_sale_time).getVisibility());
		TextView time = strip.getChildAt(0).findViewById(R.id.iv_sele_time);
		String before = time.getText().toString();
		// The countdown reads days, hours, minutes and seconds. The pattern pins it to 1 day 5
		// hours and 50 to 59 minutes, so the item's end must lie that far ahead.
		assertTrue(before, before.matches("1天5小时5\\d分钟\\d+秒"));
		// The sleep lets the wall clock move past a second, and idleFor runs the pending redraw.
		// Without both, the text could stay the same.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		time = strip.getChildAt(0).findViewById(R.id.iv_sele_time);
		assertFalse(before.equals(time.getText().toString()));
		strip.performItemClick(strip.getChildAt(0), 0, 0);
		intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("goodId"));
		// goodType 1 opens the detail as a promotion. The latest-goods click below carries no
		// goodType at all.
		assertEquals(1, intent.getIntExtra("goodType", 0));
		// latest goods: the newest first, opened as a plain product
		AdapterView<?> latest = home.findViewById(R.id.gridView_home2);
		assertEquals(6, latest.getCount());
		latest.performItemClick(null, 0, 0);
		intent = shadowOf(home).getNextStartedActivity();
		// "12" at position 0 shows the newest good comes first among the six.
		assertEquals("12", intent.getStringExtra("goodId"));
		assertFalse(intent.hasExtra("goodType"));
		// the index advert's picture path is loaded from the shop server
		ImageView adv = home.findViewById(R.id.index_image);
		App.waitFor(() -> adv.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void emptyIndexAdvertListLeavesTheAdvertHidden() {
		// The index request now returns empty goods and advert lists. The latest grid gets an
		// adapter with no items and the advert stays GONE, while the category grid, loaded
		// separately, still has three cells.
		ShopServer.answer("index_url", "{\"zuixinshangjiaGood\":[],\"advList\":[]}");
		Constance.sharedPreferences.putString("model", "1");
		Constance.sharedPreferences.commit();
		HomeActivity2 home = (HomeActivity2) App.currentTab((TabActivity) App.launch());
		AdapterView<?> latest = home.findViewById(R.id.gridView_home2);
		// The adapter's arrival marks the load as done here, since the advert never becomes
		// visible.
		App.waitFor(() -> latest.getAdapter() != null);
		assertEquals(0, latest.getCount());
		assertEquals(3, ((AdapterView<?>) home.findViewById(R.id.gridView_home)).getCount());
		assertEquals(View.GONE, home.findViewById(R.id.index_image).getVisibility());
	}

	@Test
	public void closedWhileLoadingLeavesNoCountdownRunning() throws Exception {
		Constance.sharedPreferences.putString("model", "1");
		Constance.sharedPreferences.commit();
		TabActivity launcher = (TabActivity) App.launch();
		// the server's lock holds the requests back: the load is still running when the screen goes
		synchronized (ShopServer.class) {
			// A separate HomeActivity2 is built from the tab's own intent so the test controls its
			// whole lifecycle. It is set up, paused, stopped and destroyed while the lock still
			// holds its requests.
			Robolectric.buildActivity(HomeActivity2.class, shadowOf(shadowOf(launcher.getTabHost()).getCurrentTabSpec())
					.getContentAsIntent()).setup().pause().stop().destroy();
		}
		// the serial executor runs this after the load's requests; their result is then on the main looper
		CountDownLatch loaded = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		loaded.await();
		// Idling three seconds delivers the load's results and runs any countdown tick they would
		// schedule after the screen is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// A next scheduled task time of zero means nothing is left queued. A running once-a-second
		// countdown would fail this.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void pushedMessageIsStoredFlaggedAndListedAfterLogin() {
		HomeActivity2 home = home2();
		// logged out, the message button asks for the login first
		home.findViewById(R.id.btn_home_message).performClick();
		// Logged out, the click starts the login for a result. The test submits the seed
		// credentials itself and feeds the login's result code back, so the home page goes on to
		// MessageActivity.
		Intent request = shadowOf(home).getNextStartedActivity();
		Activity login = App.open(request);
		((EditText) login.findViewById(R.id.login_username)).setText("test");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		// The login completes asynchronously; its finishing shows that the result code is set.
		App.waitFor(login::isFinishing);
		shadowOf(home).receiveResult(request, shadowOf(login).getResultCode(), null);
		Intent list = shadowOf(home).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), list.getComponent().getClassName());
		// the push service's broadcast: stored for the user, the news dot on the tabs and on More
		home.sendBroadcast(new Intent("com.android.kuquo.action.PUSH_MESSAGE").putExtra("title", "到货")
				.putExtra("message", "h11 您关注的商品到货了").putExtra("pushId", "h11-push"),
				"com.android.kuquo.permission.JPUSH_MESSAGE");
		// The receiver runs on the main looper, so the looper must idle before the dots are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The dot is checked on a newly launched launcher, so it must come from stored state
		// rather than from this screen's views.
		TabActivity launcher = (TabActivity) App.launch();
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.iv_tips).getVisibility());
		launcher.findViewById(R.id.main_tab_more).performClick();
		assertEquals(View.VISIBLE, App.currentTab(launcher).findViewById(R.id.iv_news_tips).getVisibility());
		// the list shows it unread (black); opened it turns grey, and the dot goes
		ListView messages = App.open(list).findViewById(R.id.lv_message);
		TextView content = messages.getChildAt(0).findViewById(R.id.tv_msg_content);
		assertEquals("h11 您关注的商品到货了", content.getText().toString());
		assertEquals(Color.BLACK, content.getCurrentTextColor());
		// Opening the message marks it read: its text turns from black to grey, and a new launcher
		// no longer shows the tab dot.
		messages.performItemClick(messages.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		content = messages.getChildAt(0).findViewById(R.id.tv_msg_content);
		assertEquals(Color.GRAY, content.getCurrentTextColor());
		assertEquals(View.GONE, App.launch().findViewById(R.id.iv_tips).getVisibility());
	}

	/** Hands the scanner a camera frame holding a QR code of the text; the home page gets its result. */
	private static void scan(HomeActivity2 home, String text) throws Exception {
		home.findViewById(R.id.btn_sys).performClick();
		Intent request = shadowOf(home).getNextStartedActivity();
		Activity capture = App.open(request);
		// An NV21 frame: the first w*h bytes are the luminance plane and the rest, w*h/2, the
		// interleaved chroma, so 640*480*3/2 = 460800 bytes.
		int w = 640, h = 480;
		// The code is drawn 480 by 480 so it fits the frame's height, which leaves columns 480 to
		// 639 white.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, h, h);
		byte[] nv21 = new byte[w * h * 3 / 2];
		// 128 is neutral chroma, so the chroma plane adds no colour. The loop then overwrites only
		// the luminance plane.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Dark modules become luminance 0 and all else 255. The x < h test keeps the
				// matrix lookup inside its 480 columns.
				nv21[y * w + x] = (byte) (x < h && qr.get(x, y) ? 0 : 255);
			}
		}
		((MipcaActivityCapture) capture).onPreviewFrame(nv21, Camera.open());
		// A decoded frame finishes the capture screen. Its result code and intent are handed back
		// to the home page as onActivityResult would receive them.
		assertTrue(capture.isFinishing());
		shadowOf(home).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	/**
	 * Builds the scan text the app decrypts: the text encrypted with DES in ECB mode with PKCS5
	 * padding under the fixed 8-byte key, then written as lowercase hex. For example, "goodId:5"
	 * is 8 bytes, so the padding adds a full 8-byte block, giving 16 bytes and 32 hex digits.
	 */
	private static String des(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("kuquo_qr".getBytes("UTF-8"), "DES"));
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher.doFinal(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	@Test
	public void scanningOurGoodCodeOpensTheProduct() throws Exception {
		HomeActivity2 home = home2();
		// A good code starts the detail screen straight away, carrying the id after the colon.
		scan(home, des("goodId:5"));
		Activity detail = App.next(home);
		assertTrue(detail instanceof ProductDetailActivity);
		assertEquals("5", detail.getIntent().getStringExtra("goodId"));
	}

	@Test
	public void scanningShopCodeOpensTheShopAndOtherCodesToast() throws Exception {
		HomeActivity2 home = home2();
		scan(home, des("shopId:3"));
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(GoodGridActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("3", intent.getStringExtra("shopid"));
		// ours but neither kind, and a code that is not our cipher text at all
		for (String text : new String[] { des("orderId:3"), "http://example.com/x" }) {
			// Clearing the toasts makes each pass assert on its own toast rather than the previous
			// one.
			ShadowToast.reset();
			scan(home, text);
			assertEquals(NOT_OURS, ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(home).getNextStartedActivity());
		}
	}
}
