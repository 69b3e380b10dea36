// Stand-in for Umeng feedback's conversation (an outside service, not rebuilt): the user's replies are
// kept on the device, in preferences; sync() hands the ones not yet sent back as sent.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    private final SharedPreferences prefs;
    private final List<Reply> replies = new ArrayList<Reply>();
    private final List<Reply> unsent = new ArrayList<Reply>();

    public Conversation(Context context) {
        prefs = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
        try {
            JSONArray saved = new JSONArray(prefs.getString("replies", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                replies.add(new Reply(saved.getString(i)));
            }
        } catch (JSONException e) {
            replies.clear();
        }
    }

    public List<Reply> getReplyList() {
        return replies;
    }

    public void addUserReply(String content) {
        Reply reply = new Reply(content);
        replies.add(reply);
        unsent.add(reply);
        JSONArray saved = new JSONArray();
        for (Reply r : replies) {
            saved.put(r.getContent());
        }
        prefs.edit().putString("replies", saved.toString()).apply();
    }

    public void sync(SyncListener listener) {
        List<Reply> sent = new ArrayList<Reply>(unsent);
        unsent.clear();
        listener.onReceiveDevReply(new ArrayList<DevReply>());
        listener.onSendUserReply(sent);
    }

    public interface SyncListener {
        void onReceiveDevReply(List<DevReply> devReplies);

        void onSendUserReply(List<Reply> replies);
    }
}
