/*
 * Drives the address manager reached from the account screen, with the shared Constance.user
 * marked logged in before the launcher opens. The @Before step walks launcher, More tab and
 * account screen, and each test then calls manager() to open a fresh list that shows what the stub
 * server holds at that moment. The tests cover a full add, edit and delete cycle, a province that
 * has no cities, and the order in which the form checks its fields. save() fills and submits the
 * form and hands it back, so a test can submit the same form again after a refused save.
 */
package com.android.kuquo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.kuquo.common.Constance;
import com.android.kuquo.support.App;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The address manager from the account screen: list, add, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
	/**
	 * The account activity reached in login(); manager() clicks from it each time, so every test
	 * starts its lists from the same screen.
	 */
	Activity account;

	@Before
	public void login() {
		// The stub server has to be up before any screen loads, because the launcher and account
		// screens fetch from it as they open.
		App.server();
		// as LoginActivity leaves the user after a password login of the seed customer
		Constance.user.setLoginstate(1);
		Constance.user.setCode("test");
		Constance.user.setId("1");
		// More tab -> account, as a logged-in user reaches it
		TabActivity launcher = (TabActivity) App.launch();
		launcher.findViewById(R.id.main_tab_more).performClick();
		Activity more = App.currentTab(launcher);
		more.findViewById(R.id.account_tv).performClick();
		// App.next yields the activity that the click just started, here the account screen.
		account = App.next(more);
	}

	private ListView manager() {
		// Each call starts a new manager activity rather than reusing one, so the rows come from a
		// fresh load after the last save or delete.
		account.findViewById(R.id.rl_account_address_manage).performClick();
		ListView list = App.next(account).findViewById(R.id.address_manage_list);
		// An adapter appears only once the address load has returned; without this wait the list
		// could be read while still empty.
		App.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** Fills the form, picks the first province (city, district follow) if asked, and saves. */
	private static Activity save(Activity form, String name, String mobile, boolean province) {
		((EditText) form.findViewById(R.id.receiverName_edit)).setText(name);
		((EditText) form.findViewById(R.id.receiverPhoneNum_edit)).setText(mobile);
		if (province) {
			// A touch at (1,1) on the spinner is what makes the form pick its first province, and
			// the city and district follow in cascade.
			form.findViewById(R.id.province_spin).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			// The condition is already true, so this call only serves as a settle step that lets
			// the cascaded city and district loads finish before the save.
			App.waitFor(() -> true);
		}
		form.findViewById(R.id.save_address_btn).performClick();
		// Returning the form lets saveChecksProvinceThenMobile submit it a second time after a
		// refused save.
		return form;
	}

	private static Activity from(ListView list) {
		// A row's context is the manager activity, so App.next can look for the screen that the
		// row's buttons start.
		return (Activity) list.getContext();
	}

	@Test
	public void listAddEditDelete() {
		ListView list = manager();
		// The seed customer has one address, marked default; each row's texts are joined with a
		// newline after every text.
		assertEquals("张三\n13812345678\n默认\n广东-广州-天河区-体育西路 100 号\n编辑\n", App.texts(list));

		// The new-address button sits outside the list, so it is looked up from the root view.
		list.getRootView().findViewById(R.id.btn_new_address).performClick();
		Activity add = App.next(from(list));
		((EditText) add.findViewById(R.id.receiverstreet_edit)).setText("中山路 8 号");
		add.findViewById(R.id.rButtonYes).performClick();
		save(add, "李四", "15912345678", true);
		// The form finishing is the sign that the save went through; the toast is checked only
		// after that.
		App.waitFor(add::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// the new default comes first; edit the other one from its row
		list = manager();
		assertEquals("李四\n15912345678\n默认\n广东-广州-天河区-中山路 8 号\n编辑\n张三\n13812345678\n广东-广州-天河区-体育西路 100 号\n编辑\n",
				App.texts(list));
		// Child 1 is the seed address, which lost its default mark when the new address took it.
		list.getChildAt(1).findViewById(R.id.btn_address_edit).performClick();
		Activity edit = App.next(from(list));
		// The edit form opens with the row's street already filled in, and that street survives
		// the save below.
		assertEquals("体育西路 100 号", ((EditText) edit.findViewById(R.id.receiverstreet_edit)).getText().toString());
		// Picking the province again re-selects the first province, city and district, so the
		// region text stays the same while the name and mobile change.
		save(edit, "张三丰", "18912345678", true);
		App.waitFor(edit::isFinishing);

		list = manager();
		// The edited row keeps position 1 and has no default mark.
		assertEquals("张三丰\n18912345678\n广东-广州-天河区-体育西路 100 号\n编辑\n", App.texts(list.getChildAt(1)));
		list.getChildAt(1).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The lambda needs an effectively final variable, and list is reassigned above, hence this
		// copy.
		ListView shown = list;
		// Deletion is asynchronous; the list drops to one row only when the server reply has come
		// back.
		App.waitFor(() -> shown.getCount() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// A freshly opened manager confirms the delete was made on the server and not only in the
		// shown list.
		assertEquals("李四\n15912345678\n默认\n广东-广州-天河区-中山路 8 号\n编辑\n", App.texts(manager()));
	}

	@Test
	public void aProvinceWithoutCitiesKeepsNoCityOfAnother() throws Exception {
		ListView list = manager();
		list.getRootView().findViewById(R.id.btn_new_address).performClick();
		Activity add = App.next(from(list));
		((EditText) add.findViewById(R.id.receiverstreet_edit)).setText("中山路 8 号");
		// 广东, 广州, 天河区 chosen first; then a province that the city database gives no cities
		Spinner province = add.findViewById(R.id.province_spin);
		// The first touch selects the first province and its city and district, as the comment
		// above says.
		province.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		App.waitFor(() -> true);
		// The app's city database is opened at its path on the device and given a province with no
		// city rows; the name goes in as GBK-encoded bytes, not as a Java string.
		SQLiteDatabase city = SQLiteDatabase.openDatabase("/data/data/com.android.kuquo/city_cn.s3db", null, 0);
		city.execSQL("insert into province(code,name) values ('710000',?)", new Object[] { "台湾".getBytes("gbk") });
		city.close();
		// Touching the spinner again makes it reload its provinces, so the inserted row can be
		// chosen; the test takes it as the last entry.
		province.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		province.setSelection(province.getCount() - 1);
		App.waitFor(() -> true);
		// The province argument is false because the province was already chosen above; a true
		// value would pick the first province again.
		save(add, "王五", "13812345678", false);
		App.waitFor(add::isFinishing);
		// The empty parts between the dashes show that the city and district from the earlier
		// province were not kept; the new row is not the default, so it is child 1.
		assertEquals("王五\n13812345678\n台湾---中山路 8 号\n编辑\n", App.texts(manager().getChildAt(1)));
	}

	@Test
	public void saveChecksProvinceThenMobile() {
		ListView list = manager();
		list.getRootView().findViewById(R.id.btn_new_address).performClick();
		// With no province chosen the first check fails, even though the mobile number would also
		// be refused.
		Activity add = save(App.next(from(list)), "李四", "14812345678", false);
		assertEquals("省份不能为空！", ShadowToast.getTextOfLatestToast());
		// Once a province is chosen, the mobile check runs and refuses this number, which shows
		// that the province is checked first.
		save(add, "李四", "14812345678", true);
		assertEquals("手机格式不正确！", ShadowToast.getTextOfLatestToast());
		// After two refused saves the form is still open.
		assertFalse(add.isFinishing());
	}
}
