/*
 * Robolectric tests of the launcher's tab host and of exiting the app. Each test resets the stub
 * server in setUp and puts its state in place before App.launch, so the launcher reads it as it is
 * created: cart lines in Constance.user and the ISNEWS flag in the newsMessage preferences. The
 * first test checks the cart badge, the news dot, switching tabs and the update dialog. The second
 * checks the empty-cart case and that confirming the back-key dialog finishes every activity that
 * ExitManager tracks.
 */
package com.android.kuquo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.widget.SweetAlertDialog;

import com.android.kuquo.common.Constance;
import com.android.kuquo.entity.GoodsInCar;
import com.android.kuquo.support.App;
import com.android.kuquo.util.ExitManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launcher and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		App.server();
	}

	/**
	 * A cart line with only a count set, which is all the badge sum needs.
	 */
	private static GoodsInCar line(int count) {
		GoodsInCar good = new GoodsInCar();
		good.setCount(count);
		return good;
	}

	@Test
	public void launcherShowsCartSumNewsDotTabsAndNewerVersion() {
		Constance.user.getGoodsInCar().add(line(2));
		// Counts 2 + 3 give the badge value of 5 that is checked below.
		Constance.user.getGoodsInCar().add(line(3));
		// commit writes the flag before the launcher starts, so the news dot shows.
		RuntimeEnvironment.getApplication().getSharedPreferences("newsMessage", Context.MODE_PRIVATE)
				.edit().putBoolean("ISNEWS", true).commit();
		TabActivity launcher = (TabActivity) App.launch();
		TextView badge = (TextView) launcher.findViewById(R.id.tv_car_num);
		assertEquals("5", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.iv_tips).getVisibility());
		assertEquals("home", launcher.getTabHost().getCurrentTabTag());
		launcher.findViewById(R.id.main_tab_car).performClick();
		assertEquals("car", shadowOf(launcher.getTabHost()).getCurrentTabSpec().getTag());
		// the server's version is newer than the app's: the update dialog is offered
		App.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.btn_up) != null);
	}

	@Test
	public void emptyCartHidesBadgeAndBackConfirmFinishesEveryActivity() {
		Activity launcher = App.launch();
		// With an empty cart and no news flag, both the badge and the dot are hidden.
		assertEquals(View.GONE, launcher.findViewById(R.id.tv_car_num).getVisibility());
		assertEquals(View.GONE, launcher.findViewById(R.id.iv_tips).getVisibility());
		Activity other = App.open(new android.content.Intent(launcher, SearchActivity.class));
		// Opening the search screen registers it with ExitManager, which is how the exit dialog
		// reaches it later.
		assertTrue(ExitManager.getInstance().getActivityList().contains(other));
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		// A key other than back does not bring up the exit dialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Confirming the exit finishes the launcher and also the other registered activity.
		dialog.findViewById(R.id.confirm_button).performClick();
		assertTrue(launcher.isFinishing());
		assertTrue(other.isFinishing());
	}
}
