/*
 * Robolectric tests that walk the shop flow through the App helper against the stub ShopServer:
 * the mall's shop list, a shop's pages of goods, product detail, its details tabs and its
 * comments. setUp gives the server its seed state before each test. Screens are then reached
 * either by clicking and opening the Intent they started with App.next, or by building them
 * directly with App.open. Background loads are awaited with App.waitFor, which idles the main
 * looper until a condition holds. Cart and login state are read from the static Constance.user,
 * which login() sets directly, and some tests swap a server reply with ShopServer.answer before
 * opening a screen to check how it copes.
 */
package com.android.kuquo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.kuquo.common.Constance;
import com.android.kuquo.entity.GoodsInCar;
import com.android.kuquo.support.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shopstub.ShopServer;

/** Shops, product detail, its details tabs and comments. */
@RunWith(RobolectricTestRunner.class)
public class ShopProductTest {
	/**
	 * Base of every expected picture URL; the tests join it to paths such as good/11.png and
	 * shop/1.png.
	 */
	private static final String PICS = "http://127.0.0.1:8083/mall4.6.16/upload/";

	@Before
	public void setUp() {
		// App.server resets the stub server, so each test starts from the same seed shops, goods
		// and comments whatever an earlier test changed.
		App.server();
	}

	@Test
	public void mallListsShopsThenShopPageSortsGoodsThenDetail() {
		TabActivity host = (TabActivity) App.launch();
		// The TabHost here starts no tab content, so the home tab's activity is built from its tab
		// Intent.
		Activity home = App.currentTab(host);
		home.findViewById(R.id.home_commodities_btn).performClick();
		Activity mall = App.next(home);
		ListView shops = (ListView) mall.findViewById(R.id.greateshoplistview);
		// Both the adapter and three laid-out rows are needed, because getChildAt below reads a
		// laid-out row and not the adapter.
		App.waitFor(() -> shops.getAdapter() != null && shops.getChildCount() == 3);
		View row = shops.getChildAt(0);
		// App.texts puts each visible, non-empty TextView on its own line, so the row reads as the
		// shop name followed by two labels, each with its count of 4.
		assertEquals("酷购数码旗舰店\n上新\n4\n促销\n4\n", App.texts(row));
		GridView pics = (GridView) row.findViewById(R.id.gv_images);
		// Index 3 is the first shop's fourth picture.
		assertEquals(PICS + "good/11.png", pics.getAdapter().getItem(3));
		// Clicking position 0 starts the shop page and passes the shop's logo URL as the shopLogo
		// extra.
		shops.performItemClick(row, 0, 0);

		Activity shop = App.next(mall);
		assertEquals(PICS + "shop/1.png", shop.getIntent().getStringExtra("shopLogo"));
		ViewPager pager = (ViewPager) shop.findViewById(R.id.pager);
		// Every pager page lists the same four goods; only their order differs from page to page.
		assertNames(list(pager, 0), "酷派智能手机 X1", "荣耀手机 畅玩版", "无线蓝牙耳机", "西湖龙井茶");
		assertNames(list(pager, 1), "荣耀手机 畅玩版", "西湖龙井茶", "酷派智能手机 X1", "无线蓝牙耳机");
		((ViewGroup) shop.findViewById(R.id.pagerindicator)).getChildAt(3).performClick();
		// The fourth indicator child selects page 3.
		assertEquals(3, pager.getCurrentItem());
		assertNames(list(pager, 2), "西湖龙井茶", "酷派智能手机 X1", "荣耀手机 畅玩版", "无线蓝牙耳机");
		ListView byPrice = list(pager, 3);
		assertNames(byPrice, "西湖龙井茶", "无线蓝牙耳机", "荣耀手机 畅玩版", "酷派智能手机 X1");
		// Row 1 of the page-3 list is the good with id 5, which reaches the detail screen as the
		// goodId extra.
		byPrice.performItemClick(byPrice.getChildAt(1), 1, 1);
		Intent detail = shadowOf(shop).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("5", detail.getStringExtra("goodId"));
	}

	@Test
	public void detailShowsGoodAddsToCartAndOpensItsScreens() {
		// The launcher is kept so that its own cart badge can be checked after the goods are
		// added.
		TabActivity launcher = (TabActivity) App.launch();
		Activity detail = detail("1", 0);
		// One pass over the visible text checks name, item number, current and old price, shop,
		// address, quantity and a comment count of 2.
		assertTrue(App.texts(detail.getWindow().getDecorView()).contains("酷派智能手机 X1\n商品编号：\nKQ0001\n\uffe51299.00\n"
				+ "\uffe51599.00\n商品介绍 >\n店铺：\n酷购数码旗舰店\n广州市天河区体育西路 1 号\n购买数量：\n1\n商品评价 \n2条\n"));
		assertEquals(3, ((Gallery) detail.findViewById(R.id.productdetail_gellery)).getAdapter().getCount());
		((EditText) detail.findViewById(R.id.prodNumValue_edit)).setText("2");
		// Adding 2 and then 1 of the same good must merge into one cart line: 3 × 1299.00 =
		// 3897.0.
		detail.findViewById(R.id.PutIntoShopcar_btn).performClick();
		((EditText) detail.findViewById(R.id.prodNumValue_edit)).setText("1");
		detail.findViewById(R.id.PutIntoShopcar_btn).performClick();
		// Idling the looper lets the badge updates posted after the second add land before they
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<GoodsInCar> car = Constance.user.getGoodsInCar();
		assertEquals(1, car.size());
		assertEquals(3, (int) car.get(0).getCount());
		assertEquals(3897.0, car.get(0).getTotalMoney(), 0.001);
		assertEquals("3", ((TextView) detail.findViewById(R.id.car_num)).getText().toString());
		// The detail screen's counter and the launcher's badge must both show the cart total of 3.
		assertEquals("3", ((TextView) launcher.findViewById(R.id.tv_car_num)).getText().toString());

		assertStarts(detail, R.id.goodextand, GoodExtandActivity.class);
		assertStarts(detail, R.id.buy_ware, WareCommentActivity.class);
		assertEquals(PICS + "shop/1.png", assertStarts(detail, R.id.layout_shopname, GoodGridActivity.class).getStringExtra("shopLogo"));
		assertStarts(detail, R.id.car_btn, CarActivity.class);
		// logged out, buy now asks for a login and goes on when it succeeds
		Intent login = assertStarts(detail, R.id.BuyNow_btn, LoginActivity.class);
		login();
		// Returning result code 1 from the login screen makes the detail screen start the order
		// screen with no further click, so assertStarts is given view id 0.
		shadowOf(detail).receiveResult(login, 1, null);
		Intent order = assertStarts(detail, 0, OrderConfirmationActivity.class);
		assertEquals(1, order.getIntExtra("type", 0));
		// Buying now added one more unit to the existing cart line, taking its count from 3 to 4.
		assertEquals(4, Constance.user.getGoodsInCar().get(0).getCount().intValue());
	}

	@Test
	public void promotionPriceQuantityAndFavouriteGate() {
		// Good 2 opened as goodType 1 is the group-buy case, which shows the group layout and two
		// prices.
		Activity detail = detail("2", 1);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.llyout_group).getVisibility());
		assertEquals("\uffe5799.0", ((TextView) detail.findViewById(R.id.tprice_tv)).getText().toString());
		assertEquals("\uffe5899.00", ((TextView) detail.findViewById(R.id.yprice_tv)).getText().toString());
		// Days and hours are fixed, while minutes and seconds are left open because the countdown
		// depends on when the test runs.
		assertTrue(((TextView) detail.findViewById(R.id.timer_tv)).getText().toString().matches("1天5小时\\d+分钟\\d+秒"));
		((EditText) detail.findViewById(R.id.prodNumValue_edit)).setText("");
		detail.findViewById(R.id.PutIntoShopcar_btn).performClick();
		assertEquals("请输入购买数量", ShadowToast.getTextOfLatestToast());
		// An empty quantity is refused with a toast, and nothing is added to the cart.
		assertTrue(Constance.user.getGoodsInCar().isEmpty());
		((EditText) detail.findViewById(R.id.prodNumValue_edit)).setText("2");
		detail.findViewById(R.id.PutIntoShopcar_btn).performClick();
		// The promotion price is the one charged: 2 × 799.0 = 1598.0, not 2 × 899.00.
		assertEquals(1598.0, Constance.user.getGoodsInCar().get(0).getTotalMoney(), 0.001);
		Intent extand = assertStarts(detail, R.id.goodextand, GoodExtandActivity.class);
		// The details screen gets the promotion price as price and the old price as price1, each
		// as the same text shown on the detail screen.
		assertEquals("799.0", extand.getStringExtra("price"));
		assertEquals("899.00", extand.getStringExtra("price1"));

		// Favouriting while logged out both opens the login screen and shows a toast.
		assertStarts(detail, R.id.collection_btn, LoginActivity.class);
		assertEquals("请先登录再收藏", ShadowToast.getTextOfLatestToast());
		login();
		detail.findViewById(R.id.collection_btn).performClick();
		App.waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.collection_btn).performClick();
		// A second favourite of the same good is answered with the already-favourited toast
		// instead of another success.
		App.waitFor(() -> "该商品已经收藏，不用再收藏！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void detailsTabsSwitchTheirHtml() {
		Activity detail = detail("1", 0);
		detail.findViewById(R.id.goodextand).performClick();
		Activity extand = App.next(detail);
		WebView web = (WebView) extand.findViewById(R.id.contnet_tv);
		// Waits for the first HTML load, the intro tab, before anything is clicked.
		App.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(App.texts(extand.getWindow().getDecorView()).startsWith("返回\n酷派智能手机 X1\nKQ0001\n1299.00\n1599.00\n"));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("八核处理器"));
		extand.findViewById(R.id.introWholesale_tv).performClick();
		// Each tab click reloads the same WebView with that tab's HTML, so only the last load is
		// checked.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("10 件起批"));
		extand.findViewById(R.id.introDelivery_tv).performClick();
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("48 小时内发货"));
		extand.findViewById(R.id.afterSale_tv).performClick();
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("7 天无理由退换"));
		// The selected tab is marked by a ColorDrawable background, which it loses once another
		// tab is chosen.
		assertTrue(extand.findViewById(R.id.afterSale_tv).getBackground() instanceof ColorDrawable);
		extand.findViewById(R.id.intro_tv).performClick();
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("八核处理器"));
		assertTrue(!(extand.findViewById(R.id.afterSale_tv).getBackground() instanceof ColorDrawable));
	}

	@Test
	public void commentsListedAndAddedOnlyLoggedInWithContent() {
		Activity detail = detail("1", 0);
		detail.findViewById(R.id.buy_ware).performClick();
		Activity comments = App.next(detail);
		ListView list = (ListView) comments.findViewById(R.id.wareListView);
		// The comments come in the background; three laid-out rows are needed before getChildAt
		// reads them.
		App.waitFor(() -> list.getChildCount() == 3);
		// Row 1 holds the author, the text and a stamp starting with four digits and a dash.
		assertTrue(App.texts(list.getChildAt(1)).matches("test\n手机很好用，物流也快。\n\\d{4}-.*\n"));
		assertEquals(4.0f, ((RatingBar) list.getChildAt(2).findViewById(R.id.score_ratingbar)).getRating(), 0);

		EditText text = (EditText) comments.findViewById(R.id.commentEditText);
		text.setText("不错");
		// Submitting while logged out opens the login screen instead of posting.
		assertStarts(comments, R.id.commitCommentBtn, LoginActivity.class);
		login();
		// Text holding only a space counts as empty and gets the empty-content toast.
		text.setText(" ");
		comments.findViewById(R.id.commitCommentBtn).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		((RatingBar) comments.findViewById(R.id.comment_ratingbar)).setRating(3);
		text.setText("屏幕清楚");
		comments.findViewById(R.id.commitCommentBtn).performClick();
		// Waits for both the adapter count and the laid-out rows to reach 4, since the new row is
		// read through getChildAt.
		App.waitFor(() -> list.getAdapter().getCount() == 4 && list.getChildCount() == 4);
		assertEquals("评论添加成功", ShadowToast.getTextOfLatestToast());
		// The new comment now holds row 1, where the earlier comment was read before, and carries
		// the rating of 3 that was set.
		assertTrue(App.texts(list.getChildAt(1)).startsWith("test\n屏幕清楚\n"));
		assertEquals(3.0f, ((RatingBar) list.getChildAt(1).findViewById(R.id.score_ratingbar)).getRating(), 0);
	}

	@Test
	public void shopRowReusedForFourGoodsKeepsThreeColumns() {
		String pic = "{\"pic\":\"" + PICS + "good/1.png\"}";
		// Two shops: the first with one picture and the second with four.
		ShopServer.answer("GreateshopgoodsURL", "[{\"id\":\"1\",\"name\":\"一\",\"goodlists\":[" + pic + "]},"
				+ "{\"id\":\"2\",\"name\":\"四\",\"goodlists\":[" + pic + "," + pic + "," + pic + "," + pic + "]}]");
		ListView shops = (ListView) App.open(new Intent(RuntimeEnvironment.getApplication(), GreateShopActivity.class))
				.findViewById(R.id.greateshoplistview);
		App.waitFor(() -> shops.getAdapter() != null);
		// The first shop's row is passed as the convertView for the second, as ListView recycling
		// would do.
		View row = shops.getAdapter().getView(1, shops.getAdapter().getView(0, null, shops), shops);
		GridView pics = (GridView) row.findViewById(R.id.gv_images);
		// An exact width of 900 with unspecified height makes the grid work out its columns; the
		// four pictures must not change it from 3.
		pics.measure(MeasureSpec.makeMeasureSpec(900, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertEquals(3, pics.getNumColumns());
	}

	@Test
	public void failedOrOddRepliesCloseTheLoadAndSaySo() {
		// shop list: no reply, or one that is not JSON
		for (String reply : new String[] { null, "oops" }) {
			ShopServer.answer("GreateshopgoodsURL", reply);
			// Clears the toast left by the previous pass, so the wait below can only be satisfied
			// by this load.
			ShadowToast.reset();
			App.open(new Intent(RuntimeEnvironment.getApplication(), GreateShopActivity.class));
			// The load must both say it failed and leave no loading dialog open.
			App.waitFor(() -> "未加载到数据".equals(ShadowToast.getTextOfLatestToast()) && noDialogShown());
		}
		// shop page tabs
		ShopServer.answer("ShopGoodsServletURL", "oops");
		App.open(new Intent(RuntimeEnvironment.getApplication(), GoodGridActivity.class).putExtra("shopid", "1"));
		App.waitFor(() -> "连接服务器出错".equals(ShadowToast.getTextOfLatestToast()) && noDialogShown());
		// details: not JSON, or an array
		for (String reply : new String[] { "oops", "[1]" }) {
			ShopServer.answer("GoodExtendURL", reply);
			ShadowToast.reset();
			App.open(new Intent(RuntimeEnvironment.getApplication(), GoodExtandActivity.class).putExtra("id", "1"));
			// Both bad replies, text that isn't JSON and a JSON array, must give the
			// no-description toast and close the dialog.
			App.waitFor(() -> "暂无商品描述".equals(ShadowToast.getTextOfLatestToast()) && noDialogShown());
		}
		// comments: not JSON
		ShopServer.answer("WareCommentURL", "oops");
		ListView list = (ListView) App.open(new Intent(RuntimeEnvironment.getApplication(), WareCommentActivity.class)
				.putExtra("gooId", "1")).findViewById(R.id.wareListView);
		// No toast is checked for comments; the list just gets an adapter and the dialog is gone.
		App.waitFor(() -> list.getAdapter() != null && noDialogShown());
	}

	@Test
	public void detailsHtmlWithHashComesWhole() {
		// The intro holds both '#' and '%', which must come through unchanged.
		ShopServer.answer("GoodExtendURL", "{\"intro\":\"<p style='color:#f00'>100% 好评</p>\"}");
		WebView web = (WebView) App.open(new Intent(RuntimeEnvironment.getApplication(), GoodExtandActivity.class)
				.putExtra("id", "1")).findViewById(R.id.contnet_tv);
		App.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// The loaded data is the intro wrapped in html and body tags, with nothing cut off at '#'.
		assertEquals("<html><body><p style='color:#f00'>100% 好评</p></body></html>", shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	/**
	 * True when no dialog is still showing, including when none was ever shown; a dialog shown and
	 * then dismissed does not count.
	 */
	private static boolean noDialogShown() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				return false;
			}
		}
		return true;
	}

	/** Logs the seed customer in as LoginActivity does on success. */
	private static void login() {
		Constance.user.setLoginstate(1);
		Constance.user.setCode("test");
		Constance.user.setId("1");
	}

	/**
	 * Opens the detail screen directly and waits until the product name has text, which is the
	 * sign that the background load has landed.
	 */
	private static Activity detail(String goodId, int goodType) {
		Activity detail = App.open(new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
				.putExtra("goodId", goodId).putExtra("goodType", goodType));
		App.waitFor(() -> ((TextView) detail.findViewById(R.id.productname_tv)).length() > 0);
		return detail;
	}

	/** Clicks the view (none: 0) and checks the screen started next; gives its Intent. */
	private static Intent assertStarts(Activity from, int viewId, Class<?> type) {
		if (viewId != 0) {
			from.findViewById(viewId).performClick();
		}
		// getNextStartedActivity removes the Intent it returns, so each call checks only a start
		// that is newer than the last one checked.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static ListView list(ViewPager pager, int index) {
		// Asks the adapter for the fragment at the index and waits until that fragment has a view
		// before its list is read.
		Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
		App.waitFor(() -> fragment.getView() != null);
		return (ListView) fragment.getView().findViewById(R.id.lv_fragment_child);
	}

	private static void assertNames(ListView list, String... expected) {
		try {
			// On a timeout, the lists are compared once more so that the failure shows the
			// expected and the actual names.
			App.waitFor(() -> names(list).equals(Arrays.asList(expected)));
		} catch (AssertionError e) {
			assertEquals(Arrays.asList(expected), names(list));
		}
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Rows are built from the adapter rather than read from laid-out children, so off-screen
		// goods count too; a null adapter gives an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_shop_good_name)).getText().toString());
		}
		return names;
	}
}
