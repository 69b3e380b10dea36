/*
 * Shows the replies to one comment and lets the user post a new reply to it through CyanSdk.
 * onCreate reads the topic and comment ids from the Intent built by AppCommentAdapter, wires the
 * views, attaches a ReplyAdapter over listData and then loads the replies. Each load replaces
 * listData with the server's replies, sorts them newest first by raw create time and refreshes the
 * adapter. A successful send clears the input and runs the same load again.
 */
package cn.lorvaria.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.lorvaria.market.R;

import com.lidroid.xutils.ToastUtils;
import com.ruiyi.lib.hfb.umeng.UmengEvents;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentReplyResp;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CommentReplyActivity extends Activity {

    private ImageView back;
    private ListView lv_replies;
    private ReplyAdapter adapter;
    private Button btn_send;
    private List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

    private long topicId;
    private long commentId;
    private String convertion_content, convertion_date, convertion_person, from;
    private int reply_count;
    private float score;
    private EditText et_replyContent;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    private CyanSdk sdk;
    private int pageNo = 1;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_reply);
        sdk = CyanSdk.getInstance(this);
        preferences = getSharedPreferences("phoneassist", MODE_PRIVATE);
        // Both ids default to 0 when the extra is missing, and every request in this class uses
        // them.
        topicId = getIntent().getLongExtra("topicId", 0);
        commentId = getIntent().getLongExtra("comment_id", 0);
        convertion_person = getIntent().getStringExtra("convertion_person");
        convertion_date = getIntent().getStringExtra("convertion_date");
        convertion_content = getIntent().getStringExtra("convertion_content");
        from = getIntent().getStringExtra("from");
        reply_count = getIntent().getIntExtra("reply_count", 0);
        score = getIntent().getFloatExtra("score", 0);
        // findView must run before initView, which sets listeners on those views. The adapter must
        // exist before initData because its success callback calls notifyDataSetChanged.
        findView();
        initView();
        adapter = new ReplyAdapter(this, listData);
        lv_replies.setAdapter(adapter);
        initData();
        commitReply();

    }

    private void commitReply() {

    }

    private void findView() {
        back = (ImageView) findViewById(R.id.back);
        lv_replies = (ListView) findViewById(R.id.lv_replies);
        et_replyContent = (EditText) findViewById(R.id.reply_content);
        btn_send = (Button) findViewById(R.id.btn_send);
    }

    private void initView() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimming means input made only of spaces counts as empty and is refused with a
                // toast instead of being sent.
                String replyContent = et_replyContent.getText().toString().trim();
                if (replyContent.equals("")) {
                    ToastUtils.show(CommentReplyActivity.this, "请输入评论内容");
                } else {
                    try {
                        CyanRequestListener<SubmitResp> listener = new CyanRequestListener<SubmitResp>() {

                            @Override
                            public void onRequestSucceeded(SubmitResp submitResp) {
                                ToastUtils.show(CommentReplyActivity.this, "回复成功！");
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                // 回复成功后隐藏软键盘
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                // Clearing the field and reloading shows the new reply in the list
                                // without reopening the screen.
                                et_replyContent.setText("");
                                initData();
                            }

                            @Override
                            public void onRequestFailed(CyanException e) {
                                ToastUtils.show(CommentReplyActivity.this, e.error_msg);
                            }
                        };
                        // The reply is submitted under the same topic together with the opened
                        // comment's id. A CyanException thrown by the call itself is caught below,
                        // while failures reported later arrive in onRequestFailed.
                        sdk.submitComment(topicId, replyContent, commentId, null, 42, 0f, "metadata", listener);
                    } catch (CyanException e) {
                        ToastUtils.show(CommentReplyActivity.this, e.error_msg);
                    }
                }
            }
        });
    }

    private void initData() {
        // pageNo is never changed in this class, so every reload asks for the same page in
        // time_asc order, which camparTime then re-sorts newest first.
        sdk.commentReplies(topicId, commentId, 30, pageNo, "time_asc", new CyanRequestListener<CommentReplyResp>() {

            @Override
            public void onRequestSucceeded(CommentReplyResp commentRepliesResp) {
                // Clearing first makes each successful load replace the list instead of appending
                // to it, so reloading after a send does not duplicate replies.
                listData.clear();
                for (Comment comment : commentRepliesResp.comments) {
                    listData.add(getListItemData(comment));
                }
                camparTime();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailed(CyanException e) {
                ToastUtils.show(CommentReplyActivity.this, e.error_msg);
            }
        });
    }

    private HashMap<String, Object> getListItemData(Comment comment) {
        // time holds the create time formatted as yyyy-MM-dd HH:mm for display. campertime keeps
        // the raw value so camparTime can compare numbers instead of text. new Date reads that
        // value as milliseconds since the epoch.
        HashMap<String, Object> listItem = new HashMap<String, Object>();
        listItem.put("id", comment.comment_id);
        listItem.put("nickname", comment.passport.nickname);
        listItem.put("time", sdf.format(new Date(comment.create_time)));
        listItem.put("content", comment.content);
        listItem.put("campertime", comment.create_time);
        listItem.put("replycount", comment.reply_count);
        listItem.put("replyAdr", comment.ip_location);
        listItem.put("type", 0);
        return listItem;
    }

    private void camparTime() {
        // For each slot i, the inner loop swaps in any later item with a larger campertime,
        // leaving the largest remaining value at i, so the list ends in descending order. For
        // example, times 1, 3, 2 become 3, 1, 2 and then 3, 2, 1. The cast requires campertime to
        // be a Long.
        for (int i = 0; i < listData.size(); i++) {
            for (int j = i; j < listData.size(); j++) {
                HashMap<String, Object> temp = listData.get(i);
                if ((Long) listData.get(i).get("campertime") < (Long) listData.get(j).get("campertime")) {
                    temp = listData.get(i);
                    listData.set(i, listData.get(j));
                    listData.set(j, temp);
                }
            }
        }
    }

    /**
     * Reports the screen's resume and pause to UmengEvents, so the two calls bracket the time this
     * screen is in the foreground.
     */
    protected void onResume() {
        super.onResume();
        UmengEvents.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        UmengEvents.onPause(this);
    }
}
