/*
 * Shows the feedback conversation from the Umeng feedback SDK as a chat-style list and lets the
 * user post messages to it. onCreate wires the views, takes the agent's default conversation,
 * attaches the adapter and syncs. The adapter reads the conversation's reply list on each call,
 * shifted by one so that row 0 is a fixed welcome message drawn as a developer reply. Sending a
 * message trims the input, adds it to the conversation, syncs, and hides the keyboard. Both sync
 * callbacks redraw the list.
 */
package cn.lorvaria.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.market.R;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.List;

public class FeedBackActivity extends Activity {
    private static final String TAG = FeedBackActivity.class.getName();
    private FeedbackAgent agent;
    private Conversation defaultConversation;
    private ReplyListAdapter adapter;
    private ListView replyListView;
    private EditText userReplyContentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fb_activity_conversation);
        // initView can run before the conversation exists because its listeners only use
        // defaultConversation when they fire.
        initView();
        agent = new FeedbackAgent(this);
        defaultConversation = agent.getDefaultConversation();
        adapter = new ReplyListAdapter(this);
        replyListView.setAdapter(adapter);
        sync();
    }

    private void initView() {
        replyListView = (ListView) findViewById(R.id.umeng_fb_reply_list);
        userReplyContentEdit = (EditText) findViewById(R.id.umeng_fb_reply_content);
        // While the field has focus, its hint is stored in the view's tag and blanked; when focus
        // leaves, the hint is restored from that tag.
        userReplyContentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    userReplyContentEdit.setHint(userReplyContentEdit.getTag().toString());
                } else {
                    String hint = userReplyContentEdit.getHint().toString();
                    userReplyContentEdit.setTag(hint);
                    userReplyContentEdit.setHint("");
                }
            }
        });

        findViewById(R.id.umeng_fb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.umeng_fb_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so text made only of whitespace counts as empty and is
                // rejected with a toast.
                final String reply = userReplyContentEdit.getEditableText().toString().trim();
                if (TextUtils.isEmpty(reply)) {
                    // 用户没有输入内容。
                    Toast.makeText(getApplicationContext(), "请输入内容！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // 发送用户反馈到服务器并刷新界面。
                    userReplyContentEdit.getEditableText().clear();
                    // The text was already captured in reply, so clearing the field first does not
                    // lose it.
                    defaultConversation.addUserReply(reply);
                    // 调用Conversation的sync()方法向服务器提交本条反馈。
                    sync();
                    // 收起系统默认的键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(userReplyContentEdit.getWindowToken(), 0);
                    }

                }
            }
        });

        replyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mScrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The recorded scroll state is compared here, but neither branch does anything.
                if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                }
            }
        });
    }

    /**
     * Each call registers a new listener, and both results only redraw the list; the adapter
     * re-reads the reply list when it redraws.
     */
    void sync() {
        // The list is redrawn when developer replies come in and when the user's replies are sent.
        Conversation.SyncListener listener = new Conversation.SyncListener() {

            @Override
            public void onReceiveDevReply(List<DevReply> list) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSendUserReply(List<Reply> list) {
                adapter.notifyDataSetChanged();
            }
        };
        defaultConversation.sync(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FeedBackActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FeedBackActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class ReplyListAdapter extends BaseAdapter {

        Context mContext;
        LayoutInflater mInflater;

        public ReplyListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        // 构造反馈内容。
        private DevReply createInitDevReply(final String content) {
            // DevReply is built by reflection through a declared constructor of five Strings that
            // is made accessible; any failure returns null, and getView then leaves that row's
            // views as they were.
            try {
                Constructor<DevReply> constructor = DevReply.class.getDeclaredConstructor(String.class, String.class,
                        String.class, String.class, String.class);
                constructor.setAccessible(true);
                return constructor.newInstance(content, "appkey", "userid", "feedback_id", "user_name");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public int getCount() {
            // One extra row for the welcome message: three replies give four rows, and no reply
            // list gives only the welcome row.
            List<Reply> replyList = defaultConversation.getReplyList();
            if (replyList != null) {
                // 第一个元素放开发者的反馈信息，剩下的放回复列表的信息。
                return replyList.size() + 1;
            } else {
                // 回复列表为空时仅返回一条开发者的反馈信息。
                return 1;
            }
        }

        @Override
        public Object getItem(int position) {
            return defaultConversation.getReplyList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Holder pattern: a new row caches its two text views in its tag, and a recycled row
            // reuses them.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fb_list_item, null);
                holder = new ViewHolder();
                holder.replyContent = (TextView) convertView.findViewById(R.id.umeng_fb_reply_content);
                holder.replyDate = (TextView) convertView.findViewById(R.id.umeng_fb_reply_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //按照设计，第一条是欢迎语，定义为开发者的回复。
            Reply reply;
            // Row 0 is the welcome message; any other row shows reply position minus one, so row 2
            // shows reply index 1.
            if (position == 0) {
                reply = createInitDevReply("你好，我是产品经理，欢迎您给我们提供产品使用感受和建议，还可以加入示例交流群：123456789。");
            } else {
                reply = defaultConversation.getReplyList().get(position - 1);
            }

            // New layout params are created on each bind, so a left or right alignment rule from a
            // recycled row does not carry over.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            if (reply != null) {

                //指定回复条目的位置
                boolean isDevReply = (reply instanceof DevReply);
                // Developer replies are aligned left on a gray bubble, and user replies are
                // aligned right on a green bubble.
                if (isDevReply) {
                    //开发者的回复为灰色泡泡
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    holder.replyContent.setLayoutParams(lp);
                    holder.replyContent.setBackgroundResource(R.drawable.fb_gray_bg);
                } else {
                    //用户的回复为绿色泡泡
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    holder.replyContent.setLayoutParams(lp);
                    holder.replyContent.setBackgroundResource(R.drawable.fb_green_bg);
                }

                //对于初始的欢迎语需要特殊处理。
                if (position == 0 && isDevReply) {
                    holder.replyDate.setVisibility(View.GONE);
                    holder.replyContent.setText("你好，我是产品经理，欢迎您给我们提供产品使用感受和建议，还可以加入示例交流群：123456789。");
                } else {
                    holder.replyDate.setVisibility(View.VISIBLE);
                    // The date uses the default locale's date-time format.
                    holder.replyDate.setText(SimpleDateFormat.getDateTimeInstance().format(reply.getDatetime()));
                    holder.replyContent.setText(reply.getContent());
                }
            }

            return convertView;
        }

        class ViewHolder {
            TextView replyDate;
            TextView replyContent;
        }

    }

}
