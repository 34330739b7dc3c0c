/*
 * Covers the catalogue screens: the category tab, the goods pager that a category opens, the
 * search screen, and the product, group-buy and timed lists with their sort tabs. The goods pager
 * takes ShowType 0 from a category, 1 and 2 for sale and group lists, and 3 from search. names()
 * builds every adapter row, not only the children on screen, so list assertions cover whole lists;
 * assertNames and assertFirst poll it and then fail with a full expected and actual comparison.
 * Several tests hold or drain AsyncTask's serial executor to order loads against the screen's
 * teardown or refresh. The two empty shadow classes, named per test with @Config, replace
 * Robolectric's TabHost and TabSpec shadows for the view-based sort tabs.
 */
package com.android.kuquo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.kuquo.common.Constance;
import com.android.kuquo.entity.GoodsInCar;
import com.android.kuquo.support.App;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import shopstub.ShopServer;

/** Catalogue: categories, category goods, search, product list, group-buy and timed lists. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	/** The sort lists' TabHost holds views, not activities: there the real TabHost runs (@Config). */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Before
	public void setUp() {
		App.server();
	}

	@Test
	public void categoryTabOpensChildGoodsSortedByTab() {
		TabActivity host = (TabActivity) App.launch();
		host.findViewById(R.id.main_tab_catagory).performClick();
		Activity category = App.currentTab(host);
		LinearLayout tools = (LinearLayout) category.findViewById(R.id.tools);
		// The three category buttons are built from the load, so the test waits for them.
		App.waitFor(() -> tools.getChildCount() == 3);
		tools.getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) category.findViewById(R.id.goods_pager)).getCurrentItem());
		// The selected button's text takes this colour.
		assertEquals(0xFFFF1F14, ((TextView) tools.getChildAt(1).findViewById(R.id.text)).getCurrentTextColor());

		// The page is found by its title because the pager's child order need not match the page
		// order.
		GridView grid = (GridView) page(category.findViewById(R.id.goods_pager), "数码").findViewById(R.id.gv_category);
		// Two subcategories are shown in the chosen category's grid.
		App.waitFor(() -> grid.getChildCount() == 2);
		assertEquals("手机\n电脑\n", App.texts(grid));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity goods = App.next(category);
		// ShowType 0 marks the goods pager as opened from a category.
		assertEquals(0, goods.getIntent().getIntExtra("ShowType", -1));

		ViewPager pager = (ViewPager) goods.findViewById(R.id.vp_good_type);
		assertNames(list(pager, 0), R.id.tv_shop_good_name, "酷派智能手机 X1", "荣耀手机 畅玩版", "无线蓝牙耳机");
		// Tabs 0, 1 and 3 each sort the same three goods in their own order; tab 3 gives the
		// reverse of tab 0.
		assertNames(list(pager, 1), R.id.tv_shop_good_name, "荣耀手机 畅玩版", "酷派智能手机 X1", "无线蓝牙耳机");
		((ViewGroup) goods.findViewById(R.id.top_indicator)).getChildAt(3).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertNames(list(pager, 3), R.id.tv_shop_good_name, "无线蓝牙耳机", "荣耀手机 畅玩版", "酷派智能手机 X1");

		ListView list = list(pager, 3);
		list.getChildAt(0).findViewById(R.id.btn_shop_tocar).performClick();
		// A second press on the same row adds to the existing line, so the cart has one line of 2
		// × 199 = 398.0.
		list.getChildAt(0).findViewById(R.id.btn_shop_tocar).performClick();
		GoodsInCar line = Constance.user.getGoodsInCar().get(0);
		assertEquals(1, Constance.user.getGoodsInCar().size());
		assertEquals("5", line.getGoodId());
		assertEquals(2, (int) line.getCount());
		assertEquals(398.0, line.getTotalMoney(), 0.001);
		// The dialog shown by the to-cart button opens the cart on confirm.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		assertEquals(CarActivity.class.getName(), shadowOf(goods).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(list.getChildAt(1), 1, 1);
		// The tapped row opens that good's detail, goodId 2.
		assertEquals("2", shadowOf(goods).getNextStartedActivity().getStringExtra("goodId"));
	}

	@Test
	public void categoryTabWithNoCategoriesSaysSo() {
		// An empty category array should lead to a toast, not an empty tab.
		ShopServer.answer("GoodTypeURL", "[]");
		App.open(new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class));
		App.waitFor(() -> "没有获取到数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void goodsLoadsEndingOffScreenShowNothing() throws Exception {
		// a slow server: the loads wait until pages 1 and 2 have left the pager and pages 3 and 4
		// have left with the screen
		CountDownLatch slow = new CountDownLatch(1);
		// AsyncTask runs serial-executor work one task at a time, so this blocking task holds
		// every load the screen starts until the latch opens.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				slow.await();
			} catch (InterruptedException e) {
			}
		});
		// Crashes on any thread are collected through the default handler, and the old handler is
		// put back in the outer finally.
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			try {
				ActivityController<GoodTypeCategoryActivity> controller = Robolectric
						.buildActivity(GoodTypeCategoryActivity.class, goodTypes().putExtra("TypeId", "11").putExtra("ShowType", 0)).setup();
				((ViewGroup) controller.get().findViewById(R.id.top_indicator)).getChildAt(3).performClick();
				// Idling lets the pager settle on page 3 while every load still waits.
				shadowOf(Looper.getMainLooper()).idle();
				// The screen is destroyed while its loads are still queued.
				controller.pause().stop().destroy();
			} finally {
				// The latch opens in finally, so the executor is not left blocked even when the
				// setup fails.
				slow.countDown();
			}
			// The loads now run, and the looper delivers their results to pages that are gone; no
			// toast and no crash means those results are dropped.
			loadsRun();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, ShadowToast.shownToastCount());
			assertEquals("[]", crashes.toString());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void saleAndGroupListsShowTheirGoods() {
		// ShowType 1 gives the sale list; its rows use name_text rather than the goods rows' name
		// field.
		Activity sale = App.open(goodTypes().putExtra("ShowType", 1));
		ViewPager pager = (ViewPager) sale.findViewById(R.id.vp_good_type);
		assertNames(list(pager, 0), R.id.name_text, "荣耀手机 畅玩版", "碎花连衣裙", "黄油曲奇饼干");
		View row = list(pager, 0).getChildAt(0);
		assertEquals("899.00", ((TextView) row.findViewById(R.id.price_tv_2)).getText().toString());
		// Only the days and hours of the countdown are fixed; minutes and seconds move with the
		// clock.
		assertTrue(((TextView) row.findViewById(R.id.time_tv)).getText().toString().startsWith("1天5小时"));

		Activity group = App.open(goodTypes().putExtra("ShowType", 2));
		assertNames(list((ViewPager) group.findViewById(R.id.vp_good_type), 0), R.id.name_text, "无线蓝牙耳机", "纯棉男士衬衫", "西湖龙井茶");
	}

	@Test
	public void searchShowsGoodsWhoseNameHoldsTheWord() {
		Activity search = App.open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
		((EditText) search.findViewById(R.id.search_edit)).setText("手机");
		search.findViewById(R.id.search_button).performClick();
		Activity found = App.next(search);
		// ShowType 3 and from 1 mark the results as coming from the search screen.
		assertEquals(3, found.getIntent().getIntExtra("ShowType", -1));
		assertEquals(1, found.getIntent().getIntExtra("from", 0));
		assertNames(list((ViewPager) found.findViewById(R.id.vp_good_type), 0), R.id.produ_name, "酷派智能手机 X1", "荣耀手机 畅玩版");
		// from the search screen, the search box goes back to it
		found.findViewById(R.id.search_edit).requestFocus();
		// Focusing the search box on the results screen finishes it, which returns the user to
		// search.
		assertTrue(found.isFinishing());
	}

	@Test
	@Config(shadows = { RealTabHost.class, RealTabSpec.class })
	public void productListSortsSearchesAndShowsMoreOnScroll() {
		Activity products = App.open(new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class));
		ListView list1 = (ListView) products.findViewById(R.id.listview1);
		App.waitFor(() -> list1.getAdapter() != null);
		// The first load brings 10 goods.
		assertEquals(10, list1.getAdapter().getCount());
		list1.setSelection(9);
		// With the last row selected, a stopped scroll asks for more, and the two remaining goods
		// bring the count to 12.
		scrollStops(list1);
		assertEquals(12, list1.getAdapter().getCount());

		TabHost tabs = (TabHost) products.findViewById(R.id.tabhost);
		View price = tabs.getTabWidget().getChildAt(3);
		// The first press on the price tab sorts ascending, the cheapest first.
		price.performClick();
		assertFirst((ListView) products.findViewById(R.id.listview4), R.id.produ_name, "黄油曲奇饼干");
		// A second press on the same tab flips to descending and says so in a toast.
		price.performClick();
		assertEquals("降序", ShadowToast.getTextOfLatestToast());
		assertFirst((ListView) products.findViewById(R.id.listview4), R.id.produ_name, "轻薄笔记本电脑 14 英寸");

		products.findViewById(R.id.search_edit).requestFocus();
		// Focusing the top box brings up the search bar (Layout2).
		assertEquals(View.VISIBLE, products.findViewById(R.id.Layout2).getVisibility());
		((EditText) products.findViewById(R.id.searchProdu_edit)).setText("茶");
		products.findViewById(R.id.Search_btn).performClick();
		App.waitFor(() -> list1.getAdapter().getCount() == 1);
		// A search always shows its result on the first tab.
		assertEquals("tab01", tabs.getCurrentTabTag());
		assertFirst((ListView) products.findViewById(R.id.listview1), R.id.produ_name, "西湖龙井茶");
		list1.performItemClick(list1.getChildAt(0), 0, 0);
		assertEquals("11", shadowOf(products).getNextStartedActivity().getStringExtra("goodId"));
	}

	@Test
	@Config(shadows = { RealTabHost.class, RealTabSpec.class })
	public void productListTakesTypeAndSearchExtras() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class);
		// new Intent(intent) copies the base, so the extras of one open do not reach the other.
		Activity type = App.open(new Intent(intent).putExtra("GoodTypeId", "3"));
		assertNames((ListView) type.findViewById(R.id.listview1), R.id.produ_name, "黄油曲奇饼干", "西湖龙井茶", "每日坚果礼盒");
		Activity word = App.open(new Intent(intent).putExtra("searchString", "男士"));
		assertNames((ListView) word.findViewById(R.id.listview1), R.id.produ_name, "纯棉男士衬衫", "休闲男士外套");
	}

	@Test
	@Config(shadows = { RealTabHost.class, RealTabSpec.class })
	public void groupListSortsSearchesAndBuys() {
		Activity groups = App.open(new Intent(RuntimeEnvironment.getApplication(), GoodGroupListActivity.class));
		assertNames((ListView) groups.findViewById(R.id.listview1), R.id.name_text, "无线蓝牙耳机", "纯棉男士衬衫", "西湖龙井茶");
		TabHost tabs = (TabHost) groups.findViewById(R.id.tabhost);
		View price = tabs.getTabWidget().getChildAt(3);
		// Price ascending here is the reverse of the default order.
		price.performClick();
		assertNames((ListView) groups.findViewById(R.id.listview4), R.id.name_text, "西湖龙井茶", "纯棉男士衬衫", "无线蓝牙耳机");
		// Good 11 at 98.0 each, so two presses give 196.0.
		buyTwice(groups, (ListView) groups.findViewById(R.id.listview4), "11", 98.0);

		groups.findViewById(R.id.search_edit).requestFocus();
		((EditText) groups.findViewById(R.id.searchProdu_edit)).setText("衬衫");
		groups.findViewById(R.id.Search_btn).performClick();
		assertNames((ListView) groups.findViewById(R.id.listview1), R.id.name_text, "纯棉男士衬衫");
		assertEquals("tab01", tabs.getCurrentTabTag());
	}

	@Test
	@Config(shadows = { RealTabHost.class, RealTabSpec.class })
	public void timedListCountsDownSortsAndBuys() throws Exception {
		Activity timed = App.open(new Intent(RuntimeEnvironment.getApplication(), GoodTimeListActivity.class));
		assertNames((ListView) timed.findViewById(R.id.listview1), R.id.name_text, "荣耀手机 畅玩版", "碎花连衣裙", "黄油曲奇饼干");
		ListView list1 = (ListView) timed.findViewById(R.id.listview1);
		// The countdown of the second row is followed over time.
		TextView left = (TextView) list1.getChildAt(1).findViewById(R.id.time_tv);
		assertEquals("899.00", ((TextView) list1.getChildAt(0).findViewById(R.id.price_tv)).getText().toString());
		String before = left.getText().toString();
		// The seed leaves 0 days, 5 hours and a fifty-something number of minutes for this good.
		assertTrue(before, before.matches("0天5小时5\\d分钟\\d+秒"));
		Thread.sleep(1100);
		// Real time passes 1.1 s and the looper runs one second of posted work, so both the clock
		// and the scheduled refresh move before the text is compared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(!before.equals(left.getText().toString()));

		TabHost tabs = (TabHost) timed.findViewById(R.id.tabhost);
		tabs.getTabWidget().getChildAt(2).performClick();
		assertNames((ListView) timed.findViewById(R.id.listview3), R.id.name_text, "碎花连衣裙", "荣耀手机 畅玩版", "黄油曲奇饼干");
		// Tab 2 puts good 8 first, at 179.0, so two presses give 358.0.
		buyTwice(timed, (ListView) timed.findViewById(R.id.listview3), "8", 179.0);

		timed.findViewById(R.id.search_edit).requestFocus();
		((EditText) timed.findViewById(R.id.searchProdu_edit)).setText("饼干");
		timed.findViewById(R.id.Search_btn).performClick();
		assertNames(list1, R.id.name_text, "黄油曲奇饼干");
		assertEquals("tab01", tabs.getCurrentTabTag());
	}

	@Test
	@Config(shadows = { RealTabHost.class, RealTabSpec.class })
	public void timedListRefreshesOnceASecondUntilClosed() {
		ActivityController<GoodTimeListActivity> controller = Robolectric
				.buildActivity(GoodTimeListActivity.class, new Intent(RuntimeEnvironment.getApplication(), GoodTimeListActivity.class)).setup();
		GoodTimeListActivity timed = controller.get();
		assertNames((ListView) timed.findViewById(R.id.listview1), R.id.name_text, "荣耀手机 畅玩版", "碎花连衣裙", "黄油曲奇饼干");
		((TabHost) timed.findViewById(R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
		ListView list2 = (ListView) timed.findViewById(R.id.listview2);
		App.waitFor(() -> list2.getAdapter() != null);
		// A one-element array lets the anonymous observer change the count.
		int[] refreshes = { 0 };
		list2.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshes[0]++;
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One second of looper time gives exactly one adapter refresh.
		assertEquals(1, refreshes[0]);
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After destroy, two more seconds bring no refresh, so the ticking ends with the screen.
		assertEquals(1, refreshes[0]);
	}

	@Test
	@Config(shadows = { RealTabHost.class, RealTabSpec.class })
	public void timedListRowRecycledForAnotherGoodLoadsItsPicture() {
		Activity timed = App.open(new Intent(RuntimeEnvironment.getApplication(), GoodTimeListActivity.class));
		ListView list1 = (ListView) timed.findViewById(R.id.listview1);
		assertNames(list1, R.id.name_text, "荣耀手机 畅玩版", "碎花连衣裙", "黄油曲奇饼干");
		BaseAdapter adapter = (BaseAdapter) list1.getAdapter();
		// A row made for position 0 is passed back as the convertView for position 1, as a list
		// does when it recycles a row.
		View row = adapter.getView(0, null, list1);
		adapter.getView(1, row, list1);
		String loading = ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.good_img));
		// The image loader must then target the picture of the good now shown, not the one the row
		// showed before.
		assertTrue(loading, loading != null && loading.contains("/upload/good/8.png"));
	}

	@Test
	@Config(shadows = { RealTabHost.class, RealTabSpec.class })
	public void timedListRowTappedWhileReloadingOpensTheShownGood() throws Exception {
		Activity timed = App.open(new Intent(RuntimeEnvironment.getApplication(), GoodTimeListActivity.class));
		ListView list1 = (ListView) timed.findViewById(R.id.listview1);
		assertNames(list1, R.id.name_text, "荣耀手机 畅玩版", "碎花连衣裙", "黄油曲奇饼干");
		((TabHost) timed.findViewById(R.id.tabhost)).getTabWidget().getChildAt(0).performClick();
		// The reload's result is queued on the main looper but not yet delivered, so the rows
		// still show the old order.
		loadsRun(); // the descending reload has come back, and is not shown yet
		list1.performItemClick(list1.getChildAt(0), 0, 0);
		// The tap opens the good the row shows, goodId 2, not the good of the pending order.
		assertEquals("2", shadowOf(timed).getNextStartedActivity().getStringExtra("goodId"));
		// Once the looper delivers the reload, the descending order shows.
		assertNames(list1, R.id.name_text, "黄油曲奇饼干", "碎花连衣裙", "荣耀手机 畅玩版");
	}

	/** Buys the first row twice: one chosen cart line (with its goodId) counting 2, and the cart opens. */
	private static void buyTwice(Activity screen, ListView list, String goodId, double price) {
		App.waitFor(() -> list.getChildCount() > 0);
		// The first press opens the cart; the second adds to the same line.
		list.getChildAt(0).findViewById(R.id.buy_btn).performClick();
		assertEquals(CarActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		list.getChildAt(0).findViewById(R.id.buy_btn).performClick();
		List<GoodsInCar> car = Constance.user.getGoodsInCar();
		assertEquals(1, car.size());
		assertEquals(goodId, car.get(0).getGoodId());
		assertEquals(2, (int) car.get(0).getCount());
		assertEquals(2 * price, car.get(0).getTotalMoney(), 0.001);
		// The line is chosen, and its stock is above the count of 2.
		assertTrue(car.get(0).getIsChoice() && car.get(0).getTotlaCount() > 2);
	}

	/** Waits until the loads started so far have run (AsyncTask runs them one at a time); their results wait on the main looper. */
	private static void loadsRun() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks in order, so this one counting down means every earlier
		// load has run; 15 s bounds the wait.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(15, TimeUnit.SECONDS));
	}

	private static Intent goodTypes() {
		return new Intent(RuntimeEnvironment.getApplication(), GoodTypeCategoryActivity.class);
	}

	/** Tells the list's scroll listener that scrolling stopped where the list now stands. */
	private static void scrollStops(ListView list) {
		// A 1-pixel smooth scroll over 10 ms, then one second of looper time, lets the scroll
		// start and end, so the listener sees it come to rest at the current position.
		list.smoothScrollBy(1, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The pager's page whose title is the given one. */
	private static View page(View pager, String title) {
		ViewGroup group = (ViewGroup) pager;
		for (int i = 0; i < group.getChildCount(); i++) {
			// Matching the title plus a newline keeps a title such as 数码 from matching a longer
			// one that starts with it.
			if (App.texts(group.getChildAt(i)).startsWith(title + "\n")) {
				return group.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + title);
	}

	/** The list of the pager's fragment at the index, once the fragment has built it. */
	private static ListView list(ViewPager pager, int index) {
		android.support.v4.app.Fragment fragment = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
		// The fragment has a view only once the pager has built it.
		App.waitFor(() -> fragment.getView() != null);
		return (ListView) fragment.getView().findViewById(R.id.lv_fragment_child);
	}

	/** Waits until the list's rows show these names, in this order. */
	private static void assertNames(ListView list, int nameId, String... expected) {
		try {
			// waitFor is taken to throw AssertionError when it times out; the catch then asserts
			// again so the failure shows the expected and actual lists.
			App.waitFor(() -> names(list, nameId).equals(Arrays.asList(expected)));
		} catch (AssertionError e) {
			assertEquals(Arrays.asList(expected), names(list, nameId));
		}
	}

	/** Waits until the list's first row shows this name. */
	private static void assertFirst(ListView list, int nameId, String expected) {
		try {
			// The size check comes before get(0), because the list can still be empty while the
			// load is pending.
			App.waitFor(() -> names(list, nameId).size() > 0 && names(list, nameId).get(0).equals(expected));
		} catch (AssertionError e) {
			assertEquals(expected, names(list, nameId).get(0));
		}
	}

	private static List<String> names(ListView list, int nameId) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Each row is built with a null convertView, so rows off the screen count too, in
			// adapter order; a list with no adapter gives an empty result.
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(nameId)).getText().toString());
		}
		return names;
	}
}
