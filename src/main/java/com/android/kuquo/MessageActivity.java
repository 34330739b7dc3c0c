/*
 * Loads the current user's stored messages from BaseDao one page at a time into a single list that
 * backs MessageAdapter. Scrolling to the bottom appends the next page only while every page so far
 * came back full. Tapping a message marks it read both in the database and in memory, then shows
 * it in a dialog. Opening the screen also clears the new-message flag that MessageReceiver sets.
 */
package com.android.kuquo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.kuquo.adapter.MessageAdapter;
import com.android.kuquo.common.Constance;
import com.android.kuquo.db.BaseDao;
import com.android.kuquo.model.TbMessage;

import java.util.List;

/**
 * 我的消息：列出当前用户收到的推送消息（未读黑色，已读灰色），点击查看并标为已读。
 * 每页PAGER_COUNT条，滑到底部时读下一页。
 */
public class MessageActivity extends Activity implements AdapterView.OnItemClickListener {

	private static final int PAGER_COUNT = 20;
	ListView lv_message;
	List<TbMessage> list;
	MessageAdapter adapter;
	BaseDao baseDao;
	int pagerIndex = 1; // 已读到的页，从1开始

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		lv_message = (ListView) findViewById(R.id.lv_message);
		baseDao = BaseDao.getInstance(this);
		list = baseDao.findMessageList(pagerIndex, PAGER_COUNT, Constance.user.getCode());
		adapter = new MessageAdapter(this, list);
		lv_message.setAdapter(adapter);
		lv_message.setOnItemClickListener(this);
		lv_message.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 停在底部且上一页是满的，读下一页
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
						&& list.size() == pagerIndex * PAGER_COUNT) {
					// The full-page check is what stops paging. At 20 per page, 40 messages after
					// page 2 asks for page 3, while 35 means the last page was short and nothing
					// more is read.
					pagerIndex++;
					list.addAll(baseDao.findMessageList(pagerIndex, PAGER_COUNT, Constance.user.getCode()));
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// 消息已看到，去掉"新消息"提示
		getSharedPreferences("newsMessage", Context.MODE_PRIVATE).edit().putBoolean("ISNEWS", false).commit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TbMessage message = list.get(position);
		// Only unread messages touch the database, so tapping one already read just reopens its
		// dialog.
		if (message.getIsRead() == 0) {
			baseDao.updateMessage(message.getPushId(), 1);
			message.setIsRead(1);
			adapter.notifyDataSetChanged();
		}
		new AlertDialog.Builder(this).setTitle(message.getTitle()).setMessage(message.getContext())
				.setPositiveButton("确定", null).show();
	}
}
