/*
 * Tests message counts, lists and deletion against the test server. account() registers a user and
 * books a visit, and can also book a decoration order, which creates messages in boxes a1 (system)
 * and a2 (decoration). box() reads a box fresh from the server, and cached() reads the copy stored
 * in NibaDBHelper's table under the name "message". The tests check that list, cache, server and
 * badges agree.
 */
package com.calvelin.nibazhuang;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvelin.nibazhuang.activity.*;
import com.calvelin.nibazhuang.constant.NiBaConstant;
import com.calvelin.nibazhuang.db.NibaDBHelper;
import com.calvelin.nibazhuang.entity.SysMsgEntity.DataEntity.MsgsEntity.MsgEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppTestBase {

    /**
     * Set by account() and used by box() for each server query.
     */
    private String uid, token;

    /** A signed-up account (welcome message) that booked a visit (system) and maybe a decoration. */
    private void account(boolean order) {
        String mobile = newMobile();
        uid = signUp(mobile, "secret1");
        token = prefs().getString("token_login", null);
        post(NiBaConstant.HALL_VISIT, "name", "Li", "mobile", mobile);
        // With an order, a1 holds 2 messages (welcome and visit) and a2 holds 1, so the badge is
        // expected to show 3.
        if (order) post(NiBaConstant.ORDER_BOOKING, "user_id", uid, "token_login", token, "style_id", "1",
                "house_type", "1", "pack_type", "1", "contact_time", "1");
    }

    /**
     * Queried anew on each call, so idleUntil polls see the server's current unread counts.
     */
    private JsonObject box(String kind) {
        return post(NiBaConstant.GET_MSG, "user_id", uid, "token_login", token)
                .getAsJsonObject("data").getAsJsonObject("msgs").getAsJsonObject(kind);
    }

    private static JsonArray cached(String kind) {
        // Returns null when no "message" row exists; the stored data has the same JSON shape as
        // the server reply.
        try (Cursor c = new NibaDBHelper(app()).getReadableDatabase().query(NibaDBHelper.TABLE_NAME,
                new String[]{"data"}, "name = ?", new String[]{"message"}, null, null, null)) {
            return c.moveToNext() ? JsonParser.parseString(c.getString(0)).getAsJsonObject().getAsJsonObject("data")
                    .getAsJsonObject("msgs").getAsJsonObject(kind).getAsJsonArray("msg") : null;
        }
    }

    private static String text(View v) {
        // Returns null for a hidden view, so assertNull means the count is not shown.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    @Test
    public void countsRowsAndBadge() {
        account(true);
        MainActivity main = start(MainActivity.class, null);
        View badge = main.findViewById(R.id.tv_msg_num);
        // The counts arrive by HTTP on other threads, so the test waits until the badge becomes
        // visible.
        idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", text(badge));
        click(main, R.id.rb_book);
        shadowOf(getMainLooper()).idle();
        View sys = main.findViewById(R.id.tv_sys_num), fit = main.findViewById(R.id.tv_pro_num);
        assertEquals("2", text(sys));
        assertEquals("1", text(fit));

        click(main, R.id.rl_sys_msg);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MsgActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("系统消息", open.getStringExtra("title"));
        assertEquals(0, open.getIntExtra("type", -1));
        // Opening the system row clears its 2 unread at once, leaving the badge at 3 − 2 = 1,
        // before the server updates.
        assertEquals("1", text(badge));
        assertNull(text(sys));
        // The server marks a1 read asynchronously, while a2 keeps its 1 unread.
        idleUntil(() -> box("a1").get("unread").getAsInt() == 0);
        assertEquals(1, box("a2").get("unread").getAsInt());

        click(main, R.id.rl_sys_msg);
        // Opening a row with no unread leaves the badge unchanged.
        assertEquals("1", text(badge));
        click(main, R.id.rl_pro_msg);
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("type", -1));
        // Discards the intent still queued from the second system-row click, since the decoration
        // intent was consumed first.
        shadowOf(main).getNextStartedActivity();
        assertNull(text(badge));
        assertNull(text(fit));
        idleUntil(() -> box("a2").get("unread").getAsInt() == 0);

        // the list comes from the cache MainActivity filled
        MsgActivity msgs = start(MsgActivity.class, open);
        assertEquals(2, ((ListView) msgs.findViewById(R.id.lv_sys_msg)).getAdapter().getCount());
    }

    @Test
    public void signedOutRowsAskToLogIn() {
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.rb_book);
        shadowOf(getMainLooper()).idle();
        // the tab's view can be built again while the fragment stays
        rebuildView(main, field(main, "messageFragment"));
        click(main, R.id.rl_pro_msg);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        networkOff();
        click(main, R.id.rl_sys_msg);
        // Offline, the system row opens nothing and shows the network toast instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("检查网络后重试~", ShadowToast.getTextOfLatestToast());
    }

    private static void delete(ListView lv, int row) {
        // Clearing the toasts first means the next wait sees only the toast from this delete.
        ShadowToast.reset();
        lv.getChildAt(row).performLongClick();
        // Long-clicking a row opens a list dialog whose first item is taken as delete.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void deleteKeepsListCacheAndServerInStep() {
        account(false);
        // no cache: the list comes from the server
        MsgActivity msgs = start(MsgActivity.class, new Intent().putExtra("title", "系统消息").putExtra("type", 0));
        ListView lv = msgs.findViewById(R.id.lv_sys_msg);
        // With no cache the adapter stays null until the server answers.
        idleUntil(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        // The second message should move to position 0 once row 0 is deleted.
        String kept = box("a1").getAsJsonArray("msg").get(1).getAsJsonObject().get("msg_id").getAsString();
        delete(lv, 0);
        idleUntil(() -> "删除成功~".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(kept, ((MsgEntity) lv.getAdapter().getItem(0)).getMsg_id());
        assertEquals(kept, cached("a1").get(0).getAsJsonObject().get("msg_id").getAsString());
        assertEquals(kept, box("a1").getAsJsonArray("msg").get(0).getAsJsonObject().get("msg_id").getAsString());

        // a refused delete leaves everything as it was
        prefs().edit().putString("token_login", "stale").commit();
        delete(lv, 0);
        idleUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(1, cached("a1").size());
        assertEquals(1, box("a1").getAsJsonArray("msg").size());

        // no decoration messages: the empty text
        msgs = start(MsgActivity.class, new Intent().putExtra("title", "装修消息").putExtra("type", 1));
        // With no order placed, the decoration list is empty and the empty text is shown.
        assertEquals(View.VISIBLE, msgs.findViewById(R.id.tv_none_msg).getVisibility());
    }
}
