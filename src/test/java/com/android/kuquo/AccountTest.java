package com.android.kuquo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.kuquo.common.Constance;
import com.android.kuquo.entity.Customer;
import com.android.kuquo.fastjson.FastJsonTools;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.support.App;
import com.android.kuquo.util.CustomProgressDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/** The account screens, from the More tab and its login gates. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	Activity more;

	@Before
	public void setUp() {
		App.server();
		TabActivity launcher = (TabActivity) App.launch();
		launcher.findViewById(R.id.main_tab_more).performClick();
		more = App.currentTab(launcher);
	}

	/** Clicks an entry of the More tab and opens the screen it started. */
	private Activity open(int entry) {
		more.findViewById(entry).performClick();
		return App.next(more);
	}

	/** Types text into field (0: none), clicks button and waits for the toast. */
	private static void step(Activity a, int button, int field, String text, String toast) {
		if (field != 0) {
			((TextView) a.findViewById(field)).setText(text);
		}
		ShadowToast.reset();
		a.findViewById(button).performClick();
		App.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** As LoginActivity leaves the seed customer after a password login. */
	private static void loggedIn() {
		Constance.user.setLoginstate(1);
		Constance.user.setCode("test");
		Constance.user.setId("1");
	}

	/** Gives the gate the login's result, as Android does when the login finishes. */
	private void returnTo(Activity login) {
		shadowOf(more).receiveResult(shadowOf(more).getNextStartedActivityForResult().intent,
				shadowOf(login).getResultCode(), null);
	}

	private static Field server(String name) throws Exception {
		Field f = ShopServer.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static String login(String code, String pwd) {
		Customer c = new Customer();
		c.setCode(code);
		c.setPwd(pwd);
		return HttpUtils.postRequest(RuntimeEnvironment.getApplication().getString(R.string.LoginURL),
				FastJsonTools.createJsonString(c));
	}

	/** A view of the good by the user, as the product screen asks for it. */
	private static void viewed(int goodId) throws Exception {
		HttpUtils.postRequest(RuntimeEnvironment.getApplication().getString(R.string.GoodDetailURL),
				Arrays.<NameValuePair>asList(new BasicNameValuePair("goodId", "" + goodId),
						new BasicNameValuePair("code", "test")));
	}

	@Test
	public void passwordLoginChecksFieldsRemembersAndReturnsToTheGate() {
		Activity login = open(R.id.account_tv);
		step(login, R.id.login_btn, 0, null, "用户名不能为空！");
		step(login, R.id.login_btn, R.id.login_username, "test", "密码不能为空！");
		step(login, R.id.login_btn, R.id.login_password, "654321", "登录失败，请检查用户名、密码输入是否正确！");
		assertEquals(0, Constance.user.getLoginstate());
		((CheckBox) login.findViewById(R.id.RemenberPwd_checkbox)).setChecked(true);
		((TextView) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		// a task at a time: the gate gets the result the login holds when it finishes
		for (long end = System.currentTimeMillis() + 15000; !login.isFinishing() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("1", Constance.user.getId());
		assertEquals(1, shadowOf(login).getResultCode());
		returnTo(login);
		assertEquals("test", text(App.next(more), R.id.my_name_text));
		// remembered for the next login
		Activity again = App.open(new Intent(more, LoginActivity.class));
		assertEquals("test", text(again, R.id.login_username));
		assertEquals("123456", text(again, R.id.login_password));
	}

	/** No progress dialog is left showing once the toast is up. */
	private static void noSpinner() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof CustomProgressDialog && d.isShowing());
		}
	}

	@Test
	public void loginAnswersAServerErrorOrAStrayReply() {
		Activity login = open(R.id.account_tv);
		((TextView) login.findViewById(R.id.login_username)).setText("test");
		for (String reply : new String[] { null, "<html>error</html>" }) {
			ShopServer.answer("LoginURL", reply);
			step(login, R.id.login_btn, R.id.login_password, "123456", "服务器繁忙");
			noSpinner();
		}
		ShopServer.answer("ThreePartyLoginURL", null);
		step(login, R.id.btn_login_qq, 0, null, "服务器繁忙");
		noSpinner();
		assertEquals(0, Constance.user.getLoginstate());
		assertFalse(login.isFinishing());
		// the member-ID reply that is no JSON object
		ShopServer.reset();
		ShopServer.answer("CustomerInfoURL", "<html>error</html>");
		step(login, R.id.login_btn, 0, null, "解析失败");
		noSpinner();
		assertFalse(login.isFinishing());
	}

	@Test
	public void thirdPartyLoginOpensTheGatedScreen() {
		Activity login = open(R.id.feedback_tv);
		login.findViewById(R.id.btn_login_qq).performClick();
		App.waitFor(login::isFinishing);
		assertEquals(1, Constance.user.getLoginstate());
		assertEquals("qq-user", Constance.user.getCode());
		assertNotNull(Constance.user.getId());
		returnTo(login);
		assertEquals(FeedbackActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerChecksInOrderThenAnswersFromTheServer() {
		Activity login = open(R.id.account_tv);
		login.findViewById(R.id.login_register_btn).performClick();
		Activity reg = App.next(login);
		int btn = R.id.register_btn;
		step(reg, btn, 0, null, "请勾选商城协议");
		((CheckBox) reg.findViewById(R.id.agree_checkbox)).setChecked(true);
		step(reg, btn, 0, null, "用户名不能为空！");
		step(reg, btn, R.id.register_username, "newbie", "密码不能为空！");
		step(reg, btn, R.id.register_pwd, "abc123", "邮箱不能为空！");
		step(reg, btn, R.id.register_email, "newbie@kuquo", "手机号码不能为空！");
		step(reg, btn, R.id.register_phononumber, "15412345678", "邮箱格式不正确！");
		step(reg, btn, R.id.register_email, "test@kuquo.com", "两次输入的密码不一致！");
		step(reg, btn, R.id.register_pwd1, "abc123", "手机格式不正确！");
		step(reg, btn, R.id.register_phononumber, "15912345678", "邮箱号码已被抢先注册，请重新输入！");
		step(reg, btn, R.id.register_username, "test", "用户账号已被抢先注册，请重新输入！");
		((TextView) reg.findViewById(R.id.register_email)).setText("newbie@kuquo.com");
		step(reg, btn, R.id.register_username, "newbie", "注册成功");
		assertTrue(reg.isFinishing());
		assertTrue(login.isFinishing());
		assertEquals("newbie", text(App.next(reg), R.id.my_name_text));
		assertEquals("true", login("newbie", "abc123"));
	}

	@Test
	public void accountShowsTheUserAndOpensOrdersAddressesFavourites() {
		loggedIn();
		Activity account = open(R.id.account_tv);
		assertEquals("test", text(account, R.id.my_name_text));
		int[] rows = { R.id.rl_account_myorder, R.id.rl_account_address_manage, R.id.rl_account_conservation };
		Class<?>[] screens = { MyOrderActivity.class, AddressManagerActivity.class, FavoriteActivity.class };
		for (int i = 0; i < rows.length; i++) {
			account.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void changePasswordChecksFieldsAndTheOldPassword() {
		Activity setting = open(R.id.settings);
		int yes = R.id.yesBtn;
		step(setting, yes, R.id.login_username, "test", "旧密码不能为空！");
		step(setting, yes, R.id.oldPassword, "000000", "新密码不能为空！");
		step(setting, yes, R.id.newPassword, "654321", "确认密码不能为空！");
		step(setting, yes, R.id.reNewpassword, "654320", "两次输入的密码不一致！");
		step(setting, yes, R.id.reNewpassword, "654321", "修改失败，请检查用户名、密码输入是否正确！");
		step(setting, yes, R.id.oldPassword, "123456", "修改成功");
		assertEquals("", text(setting, R.id.oldPassword));
		assertEquals("false", login("test", "123456"));
		assertEquals("true", login("test", "654321"));
	}

	@Test
	public void changePasswordAnswersAServerErrorOrAStrayReply() {
		Activity setting = open(R.id.settings);
		((TextView) setting.findViewById(R.id.login_username)).setText("test");
		((TextView) setting.findViewById(R.id.oldPassword)).setText("123456");
		((TextView) setting.findViewById(R.id.newPassword)).setText("654321");
		for (String reply : new String[] { null, "<html>error</html>" }) {
			ShopServer.answer("LoginURL", reply);
			step(setting, R.id.yesBtn, R.id.reNewpassword, "654321", "修改失败");
			noSpinner();
		}
	}

	@Test
	public void feedbackNeedsTextAndTheServerKeepsIt() throws Exception {
		loggedIn();
		Activity feedback = open(R.id.feedback_tv);
		step(feedback, R.id.feedback_save_btn, R.id.feedback_edit, "  ", "内容不能为空！");
		step(feedback, R.id.feedback_save_btn, R.id.feedback_edit, "送货很快", "提交成功");
		assertTrue(feedback.isFinishing());
		assertTrue(server("feedbacks").get(null).toString().contains("送货很快"));
	}

	@Test
	public void browseHistoryListsViewedGoodsTenAtATime() throws Exception {
		loggedIn();
		for (int id = 1; id <= 11; id++) {
			viewed(id);
		}
		// the product screen records the newest view under the user's code
		Activity detail = App.open(new Intent(more, ProductDetailActivity.class).putExtra("goodId", "12"));
		App.waitFor(() -> text(detail, R.id.productname_tv).length() > 0);
		Activity browse = open(R.id.browse_tv);
		ListView list = browse.findViewById(R.id.browseListView);
		App.waitFor(() -> list.getAdapter() != null);
		assertEquals(10, list.getAdapter().getCount());
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		assertTrue(App.texts(list).startsWith("每日坚果礼盒\n89.00\n"));
		// at rest at the bottom: the rest
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void browseHistoryTellsOfAReplyThatIsNoList() {
		loggedIn();
		for (String reply : new String[] { "oops", "{\"goodName\":\"x\"}" }) {
			ShopServer.answer("BrowseURL", reply);
			ShadowToast.reset();
			open(R.id.browse_tv);
			App.waitFor(() -> "浏览记录加载失败".equals(ShadowToast.getTextOfLatestToast()));
			noSpinner();
		}
	}

	@Test
	public void aboutShowsTheVersion() {
		assertEquals("版本：1.0", text(open(R.id.about_tv), R.id.textVersion));
	}

	@Test
	public void checkUpdateOffersTheNewerVersionOrSaysLatest() throws Exception {
		// the launcher's own check on start
		App.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog start = ShadowDialog.getLatestDialog();
		Activity check = open(R.id.checkupdatting);
		assertEquals("当前版本：1.0", text(check, R.id.tv_version));
		check.findViewById(R.id.btn_check_version).performClick();
		App.waitFor(() -> ShadowDialog.getLatestDialog() != start);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_up).performClick();
		assertTrue(shadowOf(check).getNextStartedActivity().getDataString().endsWith("/kuquo-1.1.apk"));
		((Map<String, Object>) server("version").get(null)).put("versionCode", 1);
		step(check, R.id.btn_check_version, 0, null, "当前已是最新版本");
	}
}
