/*
 * Drives the favourites flow against the shop server. Two favourites are posted over HTTP for
 * customer 1, then the account screen is reached through the launcher's More tab and its
 * favourites list is read, clicked and long-clicked. The shared Constance.user must be set to a
 * logged-in customer before the launch, because the screens read it. The helper favourites opens
 * the list from an account activity and is called twice, the second time to check the removal on a
 * freshly opened list.
 */
package com.android.kuquo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.ListView;

import com.android.kuquo.common.Constance;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.support.App;

import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Favourites from the account screen: list, open a product, remove one after the confirm. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

	/**
	 * Clicking the conservation row starts the favourites screen. The list is returned only once
	 * its adapter is set, because the rows arrive from a network load.
	 */
	private static ListView favourites(Activity account) {
		account.findViewById(R.id.rl_account_conservation).performClick();
		ListView list = App.next(account).findViewById(R.id.my_favoriteListView);
		App.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void listOpenRemove() throws Exception {
		App.server();
		// as LoginActivity leaves the user after a password login of the seed customer
		Constance.user.setLoginstate(1);
		Constance.user.setCode("test");
		Constance.user.setId("1");
		for (String goodId : new String[] { "3", "1" }) {
			HttpUtils.postRequest(RuntimeEnvironment.getApplication().getString(R.string.addFavorite_url), Arrays.asList(
					new BasicNameValuePair("customerId", "1"), new BasicNameValuePair("goodId", goodId),
					new BasicNameValuePair("type", "0")));
		}
		// More tab -> account, as a logged-in user reaches it
		TabActivity launcher = (TabActivity) App.launch();
		launcher.findViewById(R.id.main_tab_more).performClick();
		Activity more = App.currentTab(launcher);
		more.findViewById(R.id.account_tv).performClick();
		Activity account = App.next(more);
		ListView list = favourites(account);
		assertEquals("酷派智能手机 X1\n￥:1299.00\n320\n轻薄笔记本电脑 14 英寸\n￥:4599.00\n85\n", App.texts(list));

		// Row 1 is the laptop, whose goodId is "3", the first good posted. The expected text above
		// puts the later addition first.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("3", open.getStringExtra("goodId"));

		// Long-clicking row 0 (good "1") asks for confirmation. Only the confirm button removes
		// the favourite, after which the count drops from 2 to 1.
		list.getChildAt(0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		App.waitFor(() -> list.getCount() == 1);
		assertEquals("取消成功！", ShadowToast.getTextOfLatestToast());
		// A newly opened list must also hold only the laptop, so the removal is not just a change
		// to the old adapter.
		assertEquals("轻薄笔记本电脑 14 英寸\n￥:4599.00\n85\n", App.texts(favourites(account)));
	}
}
