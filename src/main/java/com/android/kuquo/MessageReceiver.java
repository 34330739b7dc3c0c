/*
 * Turns each incoming push broadcast into a TbMessage with a fresh random id, the current user's
 * code and the local time as text. It stores that as unread, then raises the new-message flag that
 * MessageActivity clears.
 */
package com.android.kuquo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.kuquo.common.Constance;
import com.android.kuquo.db.BaseDao;
import com.android.kuquo.model.TbMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 推送消息接收器：把推送来的消息存为当前用户的未读消息，并设置"新消息"提示（newsMessage/ISNEWS）。
 * 广播的extras：title 标题，message 内容，pushId 推送ID（标为已读时用）。
 */
public class MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		TbMessage message = new TbMessage();
		message.setId(UUID.randomUUID().toString());
		// Stored under whoever is in Constance.user when the broadcast arrives, so the message
		// belongs to the user logged in at that moment.
		message.setCode(Constance.user.getCode());
		message.setTitle(intent.getStringExtra("title"));
		message.setContext(intent.getStringExtra("message"));
		message.setPushId(intent.getStringExtra("pushId"));
		message.setIsRead(0);
		message.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		BaseDao.getInstance(context).insertMessage(message, context);
		context.getSharedPreferences("newsMessage", Context.MODE_PRIVATE).edit().putBoolean("ISNEWS", true).commit();
	}
}
