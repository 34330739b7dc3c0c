/*
 * Tests HomeActivity, the classic home tab, against the shop server. On a first run a province
 * dialog chooses the areaId that later goods requests carry. The helper loaded skips that dialog
 * by storing isFrist false and an areaId before the launch, then waits for the category rows.
 * Other cases cover the refresh button, progress dialogs left by overlapping loads, the advert
 * banner and its dots, HomeAdapter rows of differing sizes, the bottom all-goods grid with its
 * favourite heart, and buttons that open other screens, some only after login. logIn sets
 * Constance.user as a successful login would.
 */
package com.android.kuquo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.kuquo.adapter.HomeAdapter;
import com.android.kuquo.common.Constance;
import com.android.kuquo.fastjson.FastJsonTools;
import com.android.kuquo.support.App;
import com.android.kuquo.util.CustomProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import shopstub.ShopServer;

/** The home tab (adverts, category rows, first-run province, all goods, favourites, buttons). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Before
	public void setUp() {
		App.server();
	}

	private static HomeActivity home() {
		return (HomeActivity) App.currentTab((TabActivity) App.launch());
	}

	/**
	 * The category rows are read as one string, so the tests check goods by name with contains.
	 */
	private static String rows(HomeActivity home) {
		return App.texts(home.findViewById(R.id.adapterListview));
	}

	/** A later start: the province was chosen before; waits for the category rows. */
	private static HomeActivity loaded(String areaId) {
		// With isFrist false and an areaId stored, the launch uses that area instead of asking.
		// Both keys are committed before home() launches.
		Constance.sharedPreferences.putBoolean("isFrist", false);
		Constance.sharedPreferences.putString("areaId", areaId);
		Constance.sharedPreferences.commit();
		HomeActivity home = home();
		// The rows appear only after the goods request returns, so an empty string means the load
		// is still running.
		App.waitFor(() -> rows(home).length() > 0);
		return home;
	}

	/** As LoginActivity leaves it on success. */
	private static void logIn() {
		Constance.user.setLoginstate(1);
		Constance.user.setCode("test");
		Constance.user.setId("1");
	}

	private static Intent started(HomeActivity home) {
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void firstRunProvinceDecidesTheGoodsOnThisAndLaterStarts() {
		HomeActivity home = home();
		// The province dialog is picked out by its spinner, since progress dialogs are among the
		// shown dialogs too.
		Dialog dialog = ShadowDialog.getShownDialogs().stream()
				.filter(d -> d.findViewById(R.id.Spinner_city) != null).findFirst().get();
		Spinner provinces = (Spinner) dialog.findViewById(R.id.Spinner_city);
		assertEquals("广东", provinces.getSelectedItem());
		provinces.setSelection(23); // 江苏 1013
		App.waitFor(() -> true);
		dialog.findViewById(R.id.qugouwu).performClick();
		// Area 1013 shows the floral dress and not the phone that area 1006 shows, so the two
		// checks together prove the new area was used.
		App.waitFor(() -> rows(home).contains("碎花连衣裙") && !rows(home).contains("酷派智能手机"));
		assertFalse(dialog.isShowing());
		home.findViewById(R.id.ll_good_1).performClick();
		// In area 1013 the first good of the first row has goodId "8".
		assertEquals("8", started(home).getStringExtra("goodId"));

		// A second launch must show no province dialog and still load area 1013, so the choice has
		// to be stored.
		HomeActivity again = home();
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.Spinner_city) != null));
		App.waitFor(() -> rows(again).contains("碎花连衣裙"));
		assertFalse(rows(again).contains("酷派智能手机"));
		// a resume keeps one areaId
		again.onResume();
		// The full string comparison proves the resume leaves one areaId parameter rather than
		// appending a second.
		assertEquals(home.getString(R.string.Home_good_URL) + "?areaId=1013", again.myhomeGoodUrl);
		// the refresh button loads the rows again, for the same area
		((ListView) again.findViewById(R.id.adapterListview)).setAdapter(null);
		again.findViewById(R.id.refreshImage).performClick();
		App.waitFor(() -> rows(again).contains("碎花连衣裙"));
		assertFalse(rows(again).contains("酷派智能手机"));
	}

	@Test
	public void leavingAndReturningBeforeConfirmingKeepsOneProvinceDialog() {
		TabActivity launcher = (TabActivity) App.launch();
		// The tab's activity is stopped and restarted before the province is confirmed.
		Robolectric.buildActivity(HomeActivity.class, shadowOf(shadowOf(launcher.getTabHost()).getCurrentTabSpec()).getContentAsIntent())
				.setup().pause().stop().restart().start().resume();
		List<Dialog> shown = ShadowDialog.getShownDialogs().stream()
				.filter(d -> d.isShowing() && d.findViewById(R.id.Spinner_city) != null).collect(Collectors.toList());
		// Only one province dialog may be showing after the restart, and its spinner holds the 25
		// provinces.
		assertEquals(1, shown.size());
		assertEquals(25, ((Spinner) shown.get(0).findViewById(R.id.Spinner_city)).getCount());
	}

	@Test
	public void provinceConfirmedDuringTheFirstLoadLeavesNoProgressDialog() {
		HomeActivity home;
		Dialog firstProgress;
		// the server's lock holds every request back: the first load is still running
		synchronized (ShopServer.class) {
			home = home();
			firstProgress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CustomProgressDialog).findFirst().get();
			Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.Spinner_city) != null).findFirst().get();
			((Spinner) dialog.findViewById(R.id.Spinner_city)).setSelection(23); // 江苏 1013
			App.waitFor(() -> true);
			dialog.findViewById(R.id.qugouwu).performClick();
		}
		App.waitFor(() -> rows(home).contains("碎花连衣裙") && !rows(home).contains("酷派智能手机"));
		// The first load's progress dialog must close as well, and no CustomProgressDialog may
		// stay showing.
		App.waitFor(() -> !firstProgress.isShowing());
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof CustomProgressDialog && d.isShowing()));
	}

	@Test
	public void refreshWithNoGoodsButAdvertsClosesItsProgressDialog() {
		HomeActivity home = loaded("1006");
		// "[]" makes the refresh return no goods while the adverts still arrive. The progress
		// dialog must close anyway.
		ShopServer.answer("Home_good_URL", "[]");
		home.findViewById(R.id.refreshImage).performClick();
		// The refresh's own progress dialog is the latest one shown.
		Dialog progress = ShadowDialog.getLatestDialog();
		App.waitFor(() -> !progress.isShowing());
	}

	@Test
	public void refreshWithFewerAdvertsAfterALaterOneWasShown() {
		HomeActivity home = loaded("1006");
		// the banner has turned to the third advert
		MyGallery gallery = (MyGallery) home.findViewById(R.id.banner_gallery);
		gallery.setSelection(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The refresh now returns one advert, fewer than the selected position 2. The indicator
		// drops to one dot and the gallery must fall back to position 0.
		ShopServer.answer("Home_advertise_URL", "[{\"url\":\"http://127.0.0.1:8083/mall4.6.16/promo/spring.html\",\"pic\":\"/upload/adv/1.png\"}]");
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.ll_focus_indicator_container);
		home.findViewById(R.id.refreshImage).performClick();
		App.waitFor(() -> dots.getChildCount() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, gallery.getSelectedItemPosition());
	}

	@Test
	public void scrollingPastARowOfOneGoodToRowsOfSix() {
		HomeActivity home = loaded("1006");
		// The rows have differing sizes: one good, then two rows of six.
		HomeAdapter adapter = new HomeAdapter(FastJsonTools.parseGoodType("[{goodlist:[{id:1}]},"
				+ "{goodlist:[{id:1},{id:2},{id:3},{id:4},{id:5},{id:6}]},{goodlist:[{id:1},{id:2},{id:3},{id:4},{id:5},{id:6}]}]"), home);
		ListView list = new ListView(home);
		list.setAdapter(adapter);
		// The list is measured and laid out by hand at 480 by 300. Ten scrolls of 100 pixels must
		// reach the last row, position 2, across the change of row size.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 300);
		for (int i = 0; i < 10; i++) {
			list.scrollListBy(100);
		}
		assertEquals(2, list.getLastVisiblePosition());
	}

	@Test
	public void fifthGoodOfASixRowOpensAlsoAfterAFourRow() {
		HomeActivity home = loaded("1006");
		HomeAdapter adapter = new HomeAdapter(FastJsonTools.parseGoodType("[{goodlist:[{id:1},{id:2},{id:3},{id:4}]},"
				+ "{goodlist:[{id:1},{id:2},{id:3},{id:4},{id:5},{id:6}]}]"), home);
		ViewGroup list = (ViewGroup) home.findViewById(R.id.adapterListview);
		// The four-good row's view is built first. The six-good row built after it must still wire
		// its fifth slot, which opens goodId "5".
		adapter.getView(0, null, list);
		adapter.getView(1, null, list).findViewById(R.id.ll_good_5).performClick();
		assertEquals("5", started(home).getStringExtra("goodId"));
	}

	@Test
	public void bannerOpensTheAdvertUrl() {
		HomeActivity home = loaded("1006");
		assertTrue(rows(home).contains("酷派智能手机"));
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.ll_focus_indicator_container)).getChildCount());
		MyGallery gallery = (MyGallery) home.findViewById(R.id.banner_gallery);
		// Clicking the first advert opens its url with ACTION_VIEW.
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		Intent view = started(home);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:8083/mall4.6.16/promo/spring.html", view.getDataString());
	}

	@Test
	public void advertWithoutUrlOrWithMalformedUrlToasts() {
		MyGallery gallery = (MyGallery) loaded("1006").findViewById(R.id.banner_gallery);
		// Position 1 is an advert with no url. Position 5 is taken modulo the three adverts: 5 mod
		// 3 = 2, the third advert, whose url is malformed.
		gallery.performItemClick(null, 1, 1);
		assertEquals("访问地址不存在", ShadowToast.getTextOfLatestToast());
		gallery.performItemClick(null, 5, 5); // the third advert again
		assertEquals("Url格式不正确", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scrollToBottomLoadsAllGoodsAndOpensOne() {
		HomeActivity home = loaded("1006");
		// Scrolling to the bottom starts the all-goods load; 100000 exceeds any content height.
		home.findViewById(R.id.homeScrollView).scrollTo(0, 100000);
		GridView grid = (GridView) home.findViewById(R.id.gridView_home2);
		App.waitFor(() -> grid.getAdapter() != null);
		assertEquals(12, grid.getAdapter().getCount());
		// sized for every row: all twelve goods are laid out
		App.waitFor(() -> grid.getChildCount() > 0);
		// All twelve children exist, so the grid is sized to show every row rather than scrolling
		// inside the scroll view.
		assertEquals(12, grid.getChildCount());
		// The loading spinner is hidden once the goods are in.
		assertEquals(View.GONE, home.findViewById(R.id.loadgoods_progress).getVisibility());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("1", started(home).getStringExtra("goodId"));
	}

	@Test
	public void heartAsksALoggedOutUserToLogInThenAddsTheFavouriteOnce() {
		HomeActivity home = loaded("1006");
		home.findViewById(R.id.homeScrollView).scrollTo(0, 100000);
		GridView grid = (GridView) home.findViewById(R.id.gridView_home2);
		App.waitFor(() -> grid.getChildCount() > 0);
		// This is the heart of the first good. Logged out, a click toasts and starts LoginActivity
		// instead of adding the favourite.
		View heart = grid.getChildAt(0).findViewById(R.id.iv_add_good);
		heart.performClick();
		assertEquals("请先登录再收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), started(home).getComponent().getClassName());

		logIn();
		heart.performClick();
		// After logIn the same click adds the favourite. The success toast arrives asynchronously.
		App.waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		heart.performClick(); // the server answers "error": already a favourite
		App.waitFor(() -> "该商品已经收藏，不用再收藏！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void homeButtonsOpenTheirScreensEBuyThroughLogin() {
		HomeActivity home = loaded("1006");
		home.findViewById(R.id.home_commodities_btn).performClick();
		assertEquals(GreateShopActivity.class.getName(), started(home).getComponent().getClassName());
		home.findViewById(R.id.home_groupon_btn).performClick();
		// The groupon button opens the category screen with ShowType 2, and the sale button uses
		// ShowType 1.
		assertEquals(2, started(home).getIntExtra("ShowType", -1));
		home.findViewById(R.id.home_sale_btn).performClick();
		Intent sale = started(home);
		assertEquals(GoodTypeCategoryActivity.class.getName(), sale.getComponent().getClassName());
		assertEquals(1, sale.getIntExtra("ShowType", -1));
		// Focusing the search box, not clicking it, opens SearchActivity.
		home.findViewById(R.id.home_editSearch).requestFocus();
		assertEquals(SearchActivity.class.getName(), started(home).getComponent().getClassName());

		home.findViewById(R.id.home_egou_btn).performClick();
		// Logged out, the e-buy button starts login for a result. Result code 1 with a logged-in
		// user then opens AccountActivity, and a later click opens it directly.
		IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		logIn();
		shadowOf(home).receiveResult(login.intent, 1, null);
		assertEquals(AccountActivity.class.getName(), started(home).getComponent().getClassName());
		home.findViewById(R.id.home_egou_btn).performClick();
		assertEquals(AccountActivity.class.getName(), started(home).getComponent().getClassName());
	}
}
