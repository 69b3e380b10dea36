// Stand-in for the Cyan comment SDK (an outside comment service, not rebuilt): topics, comments and replies
// kept on the device in SQLite. A topic id per source id; listeners are called on the main thread.
package com.sohu.cyan.android.sdk.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;
import com.sohu.cyan.android.sdk.http.response.CommentReplyResp;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.util.ArrayList;
import java.util.List;

public class CyanSdk {
    private static CyanSdk instance;

    private final Context context;
    private final SQLiteDatabase db;

    private CyanSdk(Context context) {
        this.context = context.getApplicationContext();
        db = this.context.openOrCreateDatabase("cyan_comments.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS topic (id INTEGER PRIMARY KEY AUTOINCREMENT, source TEXT UNIQUE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS comment (id INTEGER PRIMARY KEY AUTOINCREMENT, topic INTEGER,"
                + " reply_id INTEGER, content TEXT, score REAL, support INTEGER, created INTEGER, nickname TEXT)");
    }

    public static synchronized CyanSdk getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CyanSdk(context);
        }
        return instance;
    }

    public synchronized void loadTopic(String sourceId, String url, String title, String categoryId, int latestSize,
                                       int hotSize, String style, String orderBy, int depth, int subSize,
                                       CyanRequestListener<TopicLoadResp> listener) {
        TopicLoadResp resp = new TopicLoadResp();
        Cursor c = db.rawQuery("SELECT id FROM topic WHERE source = ?", new String[]{sourceId});
        if (c.moveToFirst()) {
            resp.topic_id = c.getLong(0);
        } else {
            ContentValues values = new ContentValues();
            values.put("source", sourceId);
            resp.topic_id = db.insert("topic", null, values);
        }
        c.close();
        int count = (int) android.database.DatabaseUtils.longForQuery(db,
                "SELECT COUNT(*) FROM comment WHERE topic = ? AND reply_id = 0", new String[]{"" + resp.topic_id});
        resp.total_page_no = (count + latestSize - 1) / latestSize;
        succeed(listener, resp);
    }

    public synchronized void getTopicComments(long topicId, int pageSize, int pageNo, String style, String orderBy,
                                              int depth, int subSize, CyanRequestListener<TopicCommentsResp> listener) {
        TopicCommentsResp resp = new TopicCommentsResp();
        resp.topic_id = topicId;
        resp.comments = query("topic = ? AND reply_id = 0", "" + topicId, orderBy, pageSize, pageNo);
        succeed(listener, resp);
    }

    public synchronized void commentReplies(long topicId, long commentId, int pageSize, int pageNo, String orderBy,
                                            CyanRequestListener<CommentReplyResp> listener) {
        CommentReplyResp resp = new CommentReplyResp();
        resp.comments = query("reply_id = ?", "" + commentId, orderBy, pageSize, pageNo);
        succeed(listener, resp);
    }

    public synchronized void submitComment(long topicId, String content, long replyId, String attachUrl, int appType,
                                           float score, String metadata, CyanRequestListener<SubmitResp> listener)
            throws CyanException {
        if (content == null || content.trim().length() == 0) {
            fail(listener, new CyanException("comment content is empty"));
            return;
        }
        ContentValues values = new ContentValues();
        values.put("topic", topicId);
        values.put("reply_id", replyId);
        values.put("content", content);
        values.put("score", score);
        values.put("support", 0);
        values.put("created", System.currentTimeMillis());
        values.put("nickname", context.getSharedPreferences("market", 0).getString("username", "手机用户"));
        SubmitResp resp = new SubmitResp();
        resp.id = db.insert("comment", null, values);
        succeed(listener, resp);
    }

    public synchronized void commentAction(long topicId, long commentId, CommentActionType type,
                                           CyanRequestListener<CommentActionResp> listener) {
        db.execSQL("UPDATE comment SET support = support + 1 WHERE id = ?", new Object[]{commentId});
        CommentActionResp resp = new CommentActionResp();
        resp.count = (int) android.database.DatabaseUtils.longForQuery(db,
                "SELECT support FROM comment WHERE id = ?", new String[]{"" + commentId});
        succeed(listener, resp);
    }

    private List<Comment> query(String where, String arg, String orderBy, int pageSize, int pageNo) {
        String order = "time_asc".equals(orderBy) ? "created ASC, id ASC" : "created DESC, id DESC";
        Cursor c = db.rawQuery("SELECT id, content, score, support, created, nickname,"
                + " (SELECT COUNT(*) FROM comment r WHERE r.reply_id = comment.id) FROM comment WHERE " + where
                + " ORDER BY " + order + " LIMIT ? OFFSET ?", new String[]{arg, "" + pageSize, "" + (Math.max(pageNo, 1) - 1) * pageSize});
        List<Comment> comments = new ArrayList<Comment>();
        while (c.moveToNext()) {
            Comment comment = new Comment();
            comment.comment_id = c.getLong(0);
            comment.content = c.getString(1);
            comment.score = c.getFloat(2);
            comment.support_count = c.getInt(3);
            comment.create_time = c.getLong(4);
            comment.passport.nickname = c.getString(5);
            comment.reply_count = c.getInt(6);
            comments.add(comment);
        }
        c.close();
        return comments;
    }

    private static <T> void succeed(final CyanRequestListener<T> listener, final T resp) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onRequestSucceeded(resp);
            }
        });
    }

    private static void fail(final CyanRequestListener<?> listener, final CyanException e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onRequestFailed(e);
            }
        });
    }

    public enum CommentActionType {
        DING
    }
}
