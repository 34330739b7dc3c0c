/*
 * Robolectric tests of the tb_message store in BaseDao and of the DBHelper upgrade path. The first
 * test inserts four messages under two codes, then checks paging per code with the newest first,
 * marking a message read by its push id, and finding a message by its id. The second test builds a
 * database at version 1, reopens it at version 2, and checks that tb_message is there and takes
 * rows.
 */
package com.android.kuquo.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.android.kuquo.model.TbMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseDaoTest {

	@Test
	public void messagesAreStoredListedPerCodeByPageMarkedReadAndFound() {
		// BaseDao and its database outlive a test, so this test keeps to its own ids and codes
		Context context = RuntimeEnvironment.getApplication();
		// getInstance returns one shared instance, so the data from other tests stays in the same
		// database.
		BaseDao dao = BaseDao.getInstance(context);
		dao.insertMessage(message("dao-1", "dao-u1", "2024-01-01 10:00"), context);
		dao.insertMessage(message("dao-2", "dao-u1", "2024-01-02 10:00"), context);
		dao.insertMessage(message("dao-3", "dao-u1", "2024-01-03 10:00"), context);
		// This message's code is dao-u2, so it must not appear in any dao-u1 page.
		dao.insertMessage(message("dao-4", "dao-u2", "2024-01-04 10:00"), context);

		// newest first, only the code's own messages, pages of two
		assertEquals(Arrays.asList("p-dao-3", "p-dao-2"), pushIds(dao.findMessageList(1, 2, "dao-u1")));
		// Page 2 with size 2 holds the only one left of the three dao-u1 messages.
		assertEquals(Arrays.asList("p-dao-1"), pushIds(dao.findMessageList(2, 2, "dao-u1")));
		// index 0 is the first page too, a whole one
		assertEquals(Arrays.asList("p-dao-3", "p-dao-2"), pushIds(dao.findMessageList(0, 2, "dao-u1")));

		// updateMessage finds the row by push id, while findMessage below finds it by message id.
		dao.updateMessage("p-dao-2", 1);
		TbMessage found = dao.findMessage("dao-2");
		assertEquals("title dao-2", found.getTitle());
		assertEquals(1, found.getIsRead());
		// Messages that were not updated stay unread, with a value of 0.
		assertEquals(0, dao.findMessage("dao-3").getIsRead());
	}

	@Test
	public void aRaisedVersionKeepsAMessageTable() {
		Context context = RuntimeEnvironment.getApplication();
		context.deleteDatabase("upgrade.db");
		// Closing the version-1 database makes the version-2 open below go through the upgrade
		// path.
		new DBHelper(context, "upgrade.db", null, 1).getWritableDatabase().close();
		SQLiteDatabase db = new DBHelper(context, "upgrade.db", null, 2).getWritableDatabase();
		db.execSQL("insert into tb_message(id,code) values ('up-1','up-u1')");
		// The file was deleted first, so the one row inserted here is the only one.
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "tb_message"));
		db.close();
	}

	private static TbMessage message(String id, String code, String time) {
		TbMessage m = new TbMessage();
		m.setId(id);
		m.setCode(code);
		m.setTitle("title " + id);
		m.setContext("text " + id);
		m.setTime(time);
		m.setPushId("p-" + id);
		return m;
	}

	private static List<String> pushIds(List<TbMessage> messages) {
		List<String> ids = new ArrayList<String>();
		for (TbMessage m : messages) {
			ids.add(m.getPushId());
		}
		return ids;
	}
}
