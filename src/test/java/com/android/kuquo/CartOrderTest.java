/*
 * Exercises the cart tab, checkout, order submission and the my-orders screens against the stub
 * server started in setUp. Goods go into the cart through add(), which drives the product detail
 * page, and the cart itself lives in the static Constance.user, so tests check that list as well
 * as screen texts. login() sets the same user fields a password login leaves; where a screen first
 * sends the user to LoginActivity, the test feeds result code 1 back with receiveResult and the
 * screen then starts its real target. ShopServer.answer replaces the reply of a named endpoint, so
 * tests can show how screens treat malformed or partial replies.
 */
package com.android.kuquo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.kuquo.base.BaseFragment;
import com.android.kuquo.common.Constance;
import com.android.kuquo.entity.GoodsInCar;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.support.App;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** Cart tab, checkout, my orders and order detail. */
@RunWith(RobolectricTestRunner.class)
public class CartOrderTest {
	@Before
	public void setUp() {
		App.server();
	}

	@Test
	public void cartTabChoosesCountsDeletesAndChecksOut() {
		// The host is launched so the cart tab and its badge (tv_car_num) can be read.
		TabActivity host = (TabActivity) App.launch();
		add("5", "2");
		add("11", "1");
		host.findViewById(R.id.main_tab_car).performClick();
		CarActivity car = (CarActivity) App.currentTab(host);
		ListView list = (ListView) car.findViewById(R.id.car_list);
		// Three children means the two cart lines plus the hint row that the list shows below
		// them.
		App.waitFor(() -> list.getChildCount() == 3);
		// A line reads: name, unit price, minus, count, plus.
		assertEquals("无线蓝牙耳机\n199.00\n-\n2\n+\n", App.texts(list.getChildAt(0)));
		// Chosen count 3, total 2 × 199 + 128 = 526.0, badge 3.
		assertCart(car, host, "3", "526.0", "3");
		// unchosen lines leave the totals, not the badge; + and - change the line
		list.getChildAt(0).findViewById(R.id.car_checkbox).performClick();
		// Unchoosing the 2 × 199 line leaves count 1 and total 128.0, while the badge still counts
		// all 3 pieces.
		assertCart(car, host, "1", "128.0", "3");
		list.getChildAt(1).findViewById(R.id.car_btn_add).performClick();
		// Plus on the chosen 128 line gives count 2, total 2 × 128 = 256.0 and badge 4.
		assertCart(car, host, "2", "256.0", "4");
		// The row redraws after the totals do, so the test waits for it to show 2 before pressing
		// minus.
		App.waitFor(() -> App.texts(list.getChildAt(1)).contains("\n2\n"));
		list.getChildAt(1).findViewById(R.id.car_btn_subtract).performClick();
		assertCart(car, host, "1", "128.0", "3");

		// checkout: login first, then the order page for the chosen lines
		Intent login = started(car, R.id.sumto_btn, LoginActivity.class);
		login();
		// Result code 1 reports a successful login; the cart then starts the order page by itself,
		// which is why the next call clicks nothing.
		shadowOf(car).receiveResult(login, 1, null);
		assertEquals(2, started(car, 0, OrderConfirmationActivity.class).getIntExtra("type", 0));
		// Now logged in, the same button goes straight to the order page, again with type 2.
		assertEquals(2, started(car, R.id.sumto_btn, OrderConfirmationActivity.class).getIntExtra("type", 0));
		// With both lines unchosen, checkout shows a toast and starts nothing.
		list.getChildAt(1).findViewById(R.id.car_checkbox).performClick();
		car.findViewById(R.id.sumto_btn).performClick();
		assertEquals("请选择商品再去结算！！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(car).getNextStartedActivity());

		// a long press deletes after the confirm only
		list.getChildAt(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
		// Cancelling the confirm dialog leaves both lines in the cart.
		assertEquals(2, Constance.user.getGoodsInCar().size());
		list.getChildAt(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		// Two children now means one line plus the hint row.
		App.waitFor(() -> list.getChildCount() == 2);
		assertEquals("西湖龙井茶\n128.00\n-\n1\n+\n", App.texts(list.getChildAt(0)));
		assertCart(car, host, "0", "0.0", "1");
		list.getChildAt(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		App.waitFor(() -> car.findViewById(R.id.car_RLayout_null).getVisibility() == View.VISIBLE);
		// With the last line gone, the empty-cart layout shows and the badge is hidden.
		assertEquals(View.GONE, host.findViewById(R.id.tv_car_num).getVisibility());
	}

	@Test
	public void cartButtonsKeepToTheirLineAndStock() {
		add("5", "3");
		add("10", "1");
		List<GoodsInCar> cart = Constance.user.getGoodsInCar();
		// setTotlaCount sets each line's stock equal to its count, so both lines start at their
		// stock.
		cart.get(0).setTotlaCount(3);
		cart.get(1).setTotlaCount(1);
		CarActivity car = (CarActivity) App.open(new Intent(RuntimeEnvironment.getApplication(), CarActivity.class));
		ListView list = (ListView) car.findViewById(R.id.car_list);
		App.waitFor(() -> list.getChildCount() == 3);
		// the hint below the lines is no line: a long press on it offers no delete
		int dialogs = ShadowDialog.getShownDialogs().size();
		// A real touch sequence is used because the hint row is reached only through the list's
		// own long-press handling.
		longPress(list, list.getChildAt(2));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// + stops at the stock; - still lowers a line that is at its stock
		list.getChildAt(1).findViewById(R.id.car_btn_add).performClick();
		assertEquals(1, (int) cart.get(1).getCount());
		list.getChildAt(0).findViewById(R.id.car_btn_subtract).performClick();
		assertEquals(2, (int) cart.get(0).getCount());
		App.waitFor(() -> true);
		list.getChildAt(0).findViewById(R.id.car_btn_add).performClick();
		App.waitFor(() -> true);
		// a row that now shows another line: its - does not act for the line it showed before
		list.getChildAt(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		App.waitFor(() -> list.getChildCount() == 2);
		list.getChildAt(0).findViewById(R.id.car_btn_subtract).performClick();
		// The one remaining line is pinned by name, with count 1 after the press.
		assertEquals("黄油曲奇饼干 1", cart.get(0).getName() + " " + cart.get(0).getCount());
	}

	@Test
	public void checkoutChoosesAddressDeliveryPaymentAndSubmits() {
		login();
		// The posted address carries isDefault "1", yet the order screen below lists only the seed
		// address.
		addAddress("1");
		add("5", "2");
		add("11", "1");
		// Only the first line (2 × 199) stays chosen, so the goods amount is 398.0.
		Constance.user.getGoodsInCar().get(1).setIsChoice(false);
		OrderConfirmationActivity order = (OrderConfirmationActivity) App.open(
				new Intent(RuntimeEnvironment.getApplication(), OrderConfirmationActivity.class).putExtra("type", 2));
		ViewGroup sends = (ViewGroup) order.findViewById(R.id.sendmode_listv);
		ViewGroup pays = (ViewGroup) order.findViewById(R.id.paymode_listv);
		ListView addresses = (ListView) order.findViewById(R.id.address_listv);
		// Delivery, payment and address loads finish separately; waiting on payment and address
		// rows covers the later loads.
		App.waitFor(() -> pays.getChildCount() == 3 && addresses.getChildCount() == 1);
		assertEquals("张三\n13812345678\n默认\n广东-广州-天河区-体育西路 100 号\n", App.texts(addresses));
		assertEquals("快递\uffe510.0\nEMS\uffe520.0\n上门自提\uffe50.0\n", App.texts(sends));
		assertEquals("货到付款\n支付宝\n网银支付\n", App.texts(pays));
		assertEquals("无线蓝牙耳机\n199.00\nx\n2\n", App.texts(order.findViewById(R.id.oproduct_listv)));
		assertEquals("\u00a5398.0", text(order, R.id.sum_tv));
		order.findViewById(R.id.submitorder_btn).performClick();
		assertEquals("请选择送货方式", ShadowToast.getTextOfLatestToast());
		// Choosing EMS at 20.0 makes the sum 398 + 20 = 418.0.
		sends.getChildAt(1).performClick();
		assertEquals("\u00a5418.0", text(order, R.id.sum_tv));
		assertEquals("+  \u00a520.0", text(order, R.id.Freight_tv));
		// The bottom bar keeps the goods amount, 398.0, without the freight.
		assertEquals("商品金额：\n\u00a5398.0\n提交订单\n", App.texts((View) order.findViewById(R.id.tv_order_total).getParent()));
		order.findViewById(R.id.submitorder_btn).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		pays.getChildAt(1).performClick();

		// the other address, chosen in the address list
		addresses.performItemClick(addresses.getChildAt(0), 0, 0);
		Intent request = shadowOf(order).getNextStartedActivity();
		Activity choose = App.open(request);
		ListView all = (ListView) choose.findViewById(R.id.address_listView);
		App.waitFor(() -> all.getChildCount() == 2);
		all.performItemClick(all.getChildAt(1), 1, 1);
		shadowOf(order).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		// onResume is called by hand after the result so the order screen reloads its address.
		order.onResume();
		// Switching address must keep the chosen delivery, so the sum stays 418.0.
		App.waitFor(() -> App.texts(addresses).startsWith("李四") && text(order, R.id.sum_tv).equals("\u00a5418.0"));

		order.findViewById(R.id.submitorder_btn).performClick();
		App.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
		Activity done = App.next(order);
		String saleCode = text(done, R.id.orderno_tv);
		// An order code is KQ, an eight-digit date and further digits.
		assertTrue(saleCode, saleCode.matches("KQ\\d{8}\\d+"));
		assertEquals("\u00a5418.00 支付宝", text(done, R.id.totalsum_tv) + " " + text(done, R.id.paymentmode_tv));
		// Only the submitted line leaves the cart; the unchosen line stays.
		assertEquals(1, Constance.user.getGoodsInCar().size());
		assertEquals("西湖龙井茶", Constance.user.getGoodsInCar().get(0).getName());
		// the server keeps it: this month's orders, newest first
		done.findViewById(R.id.lookorder_btn).performClick();
		ViewPager pager = (ViewPager) App.next(done).findViewById(R.id.vp_order);
		// The first page lists the new order first, with 418.00 and the not-yet-reviewed state.
		assertTrue(App.texts(list(pager, 0)).startsWith(saleCode + "\n418.00\n未审核\n"));
	}

	@Test
	public void buyNowOrdersTheLastLineAndNeedsAnAddress() throws Exception {
		login();
		// Deleting the seed address through the API leaves the customer with none, so the order
		// screen shows its address hint.
		HttpUtils.postRequest(url(R.string.DeleteAddressURL), Collections.singletonList(new BasicNameValuePair("id", "1")));
		add("5", "2");
		add("11", "1");
		// Type 1 orders the last cart line only, the 128 tea, not both lines.
		OrderConfirmationActivity order = (OrderConfirmationActivity) App.open(
				new Intent(RuntimeEnvironment.getApplication(), OrderConfirmationActivity.class).putExtra("type", 1));
		App.waitFor(() -> text(order, R.id.sum_tv).length() > 0);
		assertEquals("西湖龙井茶\n128.00\nx\n1\n", App.texts(order.findViewById(R.id.oproduct_listv)));
		assertEquals(View.VISIBLE, order.findViewById(R.id.address_tips).getVisibility());
		order.findViewById(R.id.submitorder_btn).performClick();
		assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
		// a new address (AddressActivity saves it, result 2) is shown and chosen
		Intent add = started(order, R.id.rl_newAddress, AddressActivity.class);
		// The address is posted as AddressActivity would post it, and result code 2 then reports
		// it saved.
		addAddress("0");
		shadowOf(order).receiveResult(add, 2, null);
		order.onResume();
		App.waitFor(() -> App.texts(order.findViewById(R.id.address_listv)).startsWith("李四"));
		assertEquals(View.GONE, order.findViewById(R.id.address_tips).getVisibility());
		order.findViewById(R.id.submitorder_btn).performClick();
		assertEquals("请选择送货方式", ShadowToast.getTextOfLatestToast());
		// a reply without its result is a failed order: nothing opens, the cart keeps its lines
		((ViewGroup) order.findViewById(R.id.sendmode_listv)).getChildAt(0).performClick();
		((ViewGroup) order.findViewById(R.id.paymode_listv)).getChildAt(0).performClick();
		// The reply carries a sale code but lacks the result field the screen expects.
		ShopServer.answer("SubmitOrderURL", "{\"saleCode\":\"KQ1\"}");
		order.findViewById(R.id.submitorder_btn).performClick();
		App.waitFor(() -> "订单提交失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(order).getNextStartedActivity());
		// On the failure the cart keeps both lines.
		assertEquals(2, Constance.user.getGoodsInCar().size());
	}

	@Test
	public void myOrdersByRangeThenDetail() {
		TabActivity host = (TabActivity) App.launch();
		host.findViewById(R.id.main_tab_more).performClick();
		Activity more = App.currentTab(host);
		// The orders entry sits behind the login gate like checkout does.
		Intent gate = started(more, R.id.order_tv, LoginActivity.class);
		login();
		shadowOf(more).receiveResult(gate, 1, null);
		// After the login result the More screen starts the orders screen without a click, so
		// viewId is 0.
		Activity orders = App.open(started(more, 0, MyOrderActivity.class));
		ViewPager pager = (ViewPager) orders.findViewById(R.id.vp_order);
		String today = code(0, "1");
		// Page 0 holds only today's order; page 1 adds the order from 45 days ago; page 2 adds the
		// one from 200 days ago.
		assertEquals(today + "\n1309.00\n未审核\n未发货\n未付款\n", App.texts(list(pager, 0)));
		String second = today + "\n1309.00\n未审核\n未发货\n未付款\n" + code(45, "2") + "\n537.70\n已审核\n已发货\n已付款\n";
		assertEquals(second, App.texts(list(pager, 1)));
		((ViewGroup) orders.findViewById(R.id.order_indicator)).getChildAt(2).performClick();
		ListView all = list(pager, 2);
		assertEquals(second + code(200, "3") + "\n169.00\n已审核\n已收货\n已付款\n", App.texts(all));

		all.performItemClick(all.getChildAt(1), 1, 1);
		Activity detail = App.next(orders);
		App.waitFor(() -> text(detail, R.id.orderno_tv).length() > 0);
		// Goods total 2 × 199 + 3 × 39.90 = 398 + 119.7 = 517.7, plus freight 20 = 537.7.
		assertEquals("订单号：\n" + code(45, "2") + "\n订单状态：\n已审核\n配送方式：\nEMS\n支付方式：\n支付宝\n运费：\n20.00\n"
				+ "订单金额：\n537.70\n收货人：\n张三\n收货地址：\n广东-广州-天河区 体育西路 100 号\n联系电话：\n13812345678\n"
				+ "无线蓝牙耳机\n199.00\nx\n2\n黄油曲奇饼干\n39.90\nx\n3\n"
				+ "商品合计：\n517.7\n优惠金额：\n0.00\n配送费用：\n20.00\n总金额：\n537.7\n",
				App.texts((View) detail.findViewById(R.id.listdetail).getParent()));
	}

	@Test
	public void badOrderRepliesShowAsFailures() {
		login();
		// The orders reply is not JSON, and the detail reply is an object where the other tests
		// reply with an array.
		ShopServer.answer("QueryOrderURL", "<html>error</html>");
		ShopServer.answer("OrderDetailURL", "{\"code\":\"KQ1\"}");
		Activity orders = App.open(new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class));
		((ViewGroup) orders.findViewById(R.id.order_indicator)).getChildAt(2).performClick();
		// Once three dialogs have been shown and none is still showing, the order loads are over.
		App.waitFor(() -> ShadowDialog.getShownDialogs().size() == 3 && noneShowing());
		// showedToast searches every toast, not only the latest one.
		assertTrue(ShadowToast.showedToast("解析失败"));
		App.open(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("id", "1"));
		// Opening the detail shows a fourth dialog; the test waits for it to close.
		App.waitFor(() -> ShadowDialog.getShownDialogs().size() == 4 && noneShowing());
		assertEquals("订单列表加载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orderDetailTakesWholeAmounts() {
		// Amounts come as JSON whole numbers (128, 0) instead of the decimals used elsewhere.
		ShopServer.answer("OrderDetailURL", "[{\"code\":\"KQ1\",\"state\":0,\"deliveryName\":\"快递\",\"paymentName\":\"支付宝\","
				+ "\"deliveryCost\":0,\"orderMoney\":128,\"linkman\":\"张三\",\"address\":\"广东\",\"mobile\":\"138\","
				+ "\"goodMoney\":128,\"priceDiscount\":0,\"saleWareList\":[{\"name\":\"西湖龙井茶\",\"price\":128,\"number\":1,\"pic\":\"\"}]}]");
		Activity detail = App.open(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("id", "1"));
		App.waitFor(() -> text(detail, R.id.orderno_tv).length() > 0 && noneShowing());
		// Whole amounts are accepted, and each field is shown in its own format: 128.0, 0 and
		// 128.0.
		assertEquals("128.0 0 128.0", text(detail, R.id.textPrice2) + " " + text(detail, R.id.textPrice3) + " "
				+ text(detail, R.id.textPrice6));
	}

	/** Logs the seed customer in as LoginActivity leaves the user on success. */
	private static void login() {
		Constance.user.setLoginstate(1);
		Constance.user.setCode("test");
		Constance.user.setId("1");
	}

	/** Puts the good in the cart from its detail page. */
	private static void add(String goodId, String count) {
		Activity detail = App.open(new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
				.putExtra("goodId", goodId));
		// A name on screen means the good has loaded, so the put-into-cart button acts on real
		// data.
		App.waitFor(() -> text(detail, R.id.productname_tv).length() > 0);
		((EditText) detail.findViewById(R.id.prodNumValue_edit)).setText(count);
		detail.findViewById(R.id.PutIntoShopcar_btn).performClick();
	}

	/** A second address of the seed customer, as AddressActivity saves it. */
	private static void addAddress(String isDefault) {
		// The address is posted straight to the server, and no screen opens.
		HttpUtils.postRequest(url(R.string.AddAddressURL), "{\"code\":\"test\",\"name\":\"李四\",\"mobile\":\"15912345678\","
				+ "\"address\":\"浙江-杭州-西湖区\",\"street\":\"文三路 8 号\",\"isDefault\":\"" + isDefault + "\"}");
	}

	private static void assertCart(CarActivity car, Activity host, String count, String total, String badge) {
		// The condition is already true, so the call only serves as a settle step before the
		// totals are read.
		App.waitFor(() -> true);
		// the rows hold car_count too: the bar's is the one the screen keeps
		assertEquals(count + " " + total + " " + badge, car.car_count.getText() + " " + text(car, R.id.car_totalMoney)
				+ " " + text(host, R.id.tv_car_num));
	}

	/** Clicks the view (none: 0) and checks the screen started next; gives its Intent. */
	private static Intent started(Activity from, int viewId, Class<?> type) {
		// Zero skips the click, for screens that start their next screen by themselves, as after a
		// login result.
		if (viewId != 0) {
			from.findViewById(viewId).performClick();
		}
		Intent intent = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity gives null when nothing started, so intent.getComponent() throws
		// there.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Presses the row with a finger until the list takes it as a long press. */
	private static void longPress(ListView list, View row) {
		// Both events share this down time, which makes them one gesture.
		long down = SystemClock.uptimeMillis();
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// A second of main-looper time is longer than the platform long-press timeout, so the list
		// fires its long press before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	private static boolean noneShowing() {
		// A dialog that is still showing means its load has not ended yet.
		return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
	}

	private static ListView list(ViewPager pager, int index) {
		BaseFragment page = (BaseFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
		// The fragment's view and rows appear only after its load returns.
		App.waitFor(() -> page.getView() != null && ((ListView) page.findViewById(R.id.order_list)).getChildCount() > 0);
		return (ListView) page.findViewById(R.id.order_list);
	}

	/** The seed order's code: KQ, its date, its id. */
	private static String code(int daysAgo, String id) {
		// The L makes the product a long: 200 × 86400000 = 17,280,000,000, which is too large for
		// an int.
		return "KQ" + new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - daysAgo * 86400_000L)) + id;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String url(int id) {
		// Endpoint addresses are string resources, so the URLs come from the app's own resources.
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
