/*
 * Lists and posts comments for one app through the Cyan comment SDK. Every resume calls showData,
 * which resets to page 1 and runs loadSDk. loadSDk loads the topic for the app id taken from the
 * arguments, which yields the topic id and page count, then fetches that page of comments, turns
 * each top-level comment into a map row and hands the rows to AppCommentAdapter. Scrolling to the
 * last row repeats the topic load and appends the next page, gated by the loading flag. Posting
 * goes through an inline panel whose confirm button submits text and rating, guarded by
 * commentflag, then reloads page 1.
 */
package cn.lorvaria.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.adapter.AppCommentAdapter;
import cn.lorvaria.common.NetAddress;
import cn.lorvaria.market.R;
import cn.lorvaria.tools.NetTool;
import cn.lorvaria.usemanager.LoginActivity;
import cn.lorvaria.view.DrawableCenterTextView;

import com.lidroid.xutils.ToastUtils;
import com.ruiyi.lib.hfb.umeng.UmengEvents;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AppCommentFragment extends Fragment {
    private CyanSdk sdk;
    private RelativeLayout commentPage;
    private int appId;
    private String title;
    private ListView listComment;
    private ProgressBar barComment;
    private View error_layout;
    private DrawableCenterTextView show;
    /**
     * Page count reported by the topic load; scrolling asks for more while pageSize is not above
     * it.
     */
    private int totalpage;
    /**
     * Holds the current page number rather than a size: it starts at 1, showData resets it to 1
     * and each scroll-triggered load raises it by one before fetching.
     */
    private int pageSize = 1;
    private AppCommentAdapter appListAdapter;
    private final SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * Rows shared with the adapter: a page-1 load clears and refills this same list and later
     * pages append to it, so notifyDataSetChanged is enough to show them.
     */
    private final List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    /**
     * True while another page may be requested; onScroll clears it before starting a request chain
     * so repeated scroll callbacks do not start more.
     */
    private boolean loading = true;
    /**
     * Static, so every instance of this fragment shares it; it is overwritten by each topic and
     * comments response, and CommitCommentSdk posts to it.
     */
    public static long topicId;
    private LinearLayout linDialog;
    private EditText editComment;
    private TextView txtCancle;
    private TextView txtSure;
    private RatingBar ratinBar;
    private int intScote;
    private int uid;
    private SharedPreferences preferences;
    private View empeyView;
    /**
     * True when no submit is in flight; CommitCommentSdk clears it on entry and every outcome sets
     * it back, so double taps cannot post twice.
     */
    private boolean commentflag = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params on the XML root are not applied; the
        // root must be a RelativeLayout for the cast.
        commentPage = (RelativeLayout) inflater.inflate(
                R.layout.app_detail_comment_page, null);
        // The "market" preferences hold the logged-in "uid" that CommitCommentSdk reads.
        preferences = getActivity().getSharedPreferences("market", Context.MODE_PRIVATE);

        Bundle bundle = getArguments();
        sdk = CyanSdk.getInstance(getActivity());
        if (bundle != null) {
            // The arguments must carry an Integer under "id" and a String under "name"; without
            // arguments appId stays 0 and title stays null.
            appId = (Integer) bundle.getSerializable("id");
            title = (String) bundle.getSerializable("name");
        }
        // FindView must run first because IntView attaches listeners to the views it looks up.
        FindView();
        IntView();

        return commentPage;
    }

    /**
     * Needs a connection; offline it shows the error layout, and tapping that layout retries
     * through showData.
     */
    private void loadSDk() {
        boolean isConn = NetTool.isConnecting(getActivity()
                .getApplicationContext());
        if (isConn) {
            error_layout.setVisibility(View.GONE);
            // The topic is keyed by the app id as a string, with a comment address built from the
            // "aid" parameter; the response supplies topicId and totalpage for the page fetch
            // below.
            sdk.loadTopic("" + appId, NetAddress.getComment(new String[][]{{"aid", "" + appId}}), title, null, 200, 200, "floor", "time_asc", 1, 5, new CyanRequestListener<TopicLoadResp>() {
                @Override
                public void onRequestFailed(CyanException e) {
                    listComment.setVisibility(View.VISIBLE);
                    listComment.setEmptyView(empeyView);
                    barComment.setVisibility(View.GONE);
                }

                @Override
                public void onRequestSucceeded(TopicLoadResp resp) {
                    topicId = resp.topic_id;
                    totalpage = resp.total_page_no;

                    // Second request of the chain: the comments of page pageSize, which is 1 here
                    // because loadSDk is only reached through showData.
                    sdk.getTopicComments(topicId, 20, pageSize, "floor",
                            "time_desc", 1, 5,
                            new CyanRequestListener<TopicCommentsResp>() {
                                @Override
                                public void onRequestFailed(CyanException e) {
                                    listComment.setVisibility(View.VISIBLE);
                                    listComment.setEmptyView(empeyView);
                                    barComment.setVisibility(View.GONE);
                                }

                                @Override
                                public void onRequestSucceeded(
                                        TopicCommentsResp resp) {
                                    topicId = resp.topic_id;
                                    barComment.setVisibility(View.GONE);
                                    List<Comment> comments = resp.comments;
                                    // This path always loads page 1, so earlier rows are dropped
                                    // rather than appended to.
                                    listData.clear();
                                    if (comments != null) {

                                        // Comments whose own nested comment list is non-empty
                                        // produce null from getListItemData and are left out.
                                        for (Comment comment : comments) {
                                            if (getListItemData(comment) != null)
                                                listData.add(getListItemData(comment));
                                        }
                                    }
                                    // listData is final and never null, so only the size decides;
                                    // an empty page shows the empty view and keeps the previous
                                    // adapter.
                                    if (listData == null || listData.size() == 0) {
                                        listComment.setEmptyView(empeyView);
                                    } else {
                                        // A new adapter is built on each page-1 load over the same
                                        // listData, with the current appId and topicId.
                                        appListAdapter = new AppCommentAdapter(getActivity(), listData, listComment, appId, topicId);
                                        listComment.setAdapter(appListAdapter);
                                        listComment.setVisibility(View.VISIBLE);
                                        barComment.setVisibility(View.GONE);
                                    }
                                }
                            });
                }
            });
        } else {
            listComment.setVisibility(View.VISIBLE);
            barComment.setVisibility(View.GONE);
            error_layout.setVisibility(View.VISIBLE);
            error_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showData();
                }
            });

        }

    }

    /**
     * Builds one list row from a comment with no nested comments and returns null otherwise; "id"
     * and "commendid" both hold the comment id, and "time" is create_time read as epoch
     * milliseconds in the "yyyy-MM-dd HH:mm" pattern.
     */
    private HashMap<String, Object> getListItemData(Comment comment) {
        final HashMap<String, Object> map = new HashMap<String, Object>();
        if (comment.comments.size() == 0) {
            map.put("id", comment.comment_id);
            map.put("nickname", comment.passport.nickname);
            map.put("score", comment.score);
            map.put("commendid", comment.comment_id);
            map.put("count", comment.support_count);
            map.put("time", sdf.format(new Date(comment.create_time)));
            map.put("content", comment.content);
            map.put("from", comment.ip_location);
            map.put("reply_count", comment.reply_count);
            return map;
        } else {
            return null;
        }


    }
    /**
     * Looks up the list, spinner, comment input panel and its buttons, the rating bar, the
     * open-panel button and the error layout inside the inflated page.
     */
    private void FindView() {
        listComment = (ListView) commentPage.findViewById(R.id.app_comment_list);
        barComment = (ProgressBar) commentPage.findViewById(R.id.loading_tishi);
        ratinBar = (RatingBar) commentPage.findViewById(R.id.ratingbarId);
        editComment = (EditText) commentPage
                .findViewById(R.id.comment_edittext);
        txtCancle = (TextView) commentPage
                .findViewById(R.id.comment_sub_btn_cancle);
        txtSure = (TextView) commentPage
                .findViewById(R.id.comment_sub_btn_sure);
        linDialog = (LinearLayout) commentPage.findViewById(R.id.comment_dialog);
        show = (DrawableCenterTextView) commentPage.findViewById(R.id.dct_commit);


        error_layout = commentPage.findViewById(R.id.public_baseactivity_error_include);
    }

    /**
     * Wires the buttons of the comment panel and the scroll listener that pages in more comments.
     */
    private void IntView() {
        empeyView = commentPage.findViewById(R.id.emety);
        // Opening the panel hides this button; cancel and a valid confirm bring it back.
        show.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShowDialog();
                show.setVisibility(View.GONE);

            }
        });
        txtCancle.setOnClickListener(new View.OnClickListener() {
            // 取消。
            @Override
            public void onClick(View v) {
                linDialog.setVisibility(View.GONE);
                // setEmptyView makes the list decide the empty view's visibility again, undoing
                // the GONE set by ShowDialog.
                listComment.setEmptyView(empeyView);
                show.setVisibility(View.VISIBLE);

            }
        });
        txtSure.setOnClickListener(new View.OnClickListener() {

            // 确定
            @Override
            public void onClick(View v) {

                // Text shorter than 5 characters only shows a toast and keeps the panel open; for
                // example "good" (4) is refused while "great" (5) is sent.
                if (editComment.getText().toString().length() < 5) {
                    Toast.makeText(getActivity().getApplicationContext(), "评论最少5个字哦",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The panel closes as soon as the submit starts, before its result arrives.
                    CommitCommentSdk();
                    linDialog.setVisibility(View.GONE);
                    show.setVisibility(View.VISIBLE);
                }
                listComment.setEmptyView(empeyView);

            }
        });
        listComment.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Fires when the last row is visible, a page remains by the pageSize <= totalpage test
            // and no chain is starting; with totalpage 3 the requests go for pages 2, 3 and 4.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 滚动到底部时加载下一页
                if (listComment.getLastVisiblePosition() == (listComment
                        .getCount() - 1)
                        && pageSize <= totalpage && loading) {
                    loading = false;
                    pageSize++;
                    boolean isConn = NetTool.isConnecting(getActivity().getApplicationContext());
                    if (isConn) {
                        error_layout.setVisibility(View.GONE);
                        // The topic is loaded again so topicId is current before the next page is
                        // requested.
                        sdk.loadTopic("" + appId, NetAddress.getComment(new String[][]{{"aid", "" + appId}}), title, null, 200, 200, "floor", "time_asc", 1, 5, new CyanRequestListener<TopicLoadResp>() {

                            @Override
                            public void onRequestFailed(CyanException e) {
                                // On topic failure paging is re-enabled, but pageSize keeps its
                                // raised value, so the next attempt asks for the following page.
                                ToastUtils.show(getActivity(), "获取评论失败");
                                loading = true;
                            }

                            @Override
                            public void onRequestSucceeded(TopicLoadResp resp) {
                                topicId = resp.topic_id;
                                sdk.getTopicComments(topicId, 20, pageSize,
                                        "floor", "time_desc", 1, 5,
                                        new CyanRequestListener<TopicCommentsResp>() {
                                            @Override
                                            public void onRequestFailed(
                                                    CyanException e) {
                                                // A failed page fetch only shows a toast; loading
                                                // was already set back after the request was issued.
                                                ToastUtils.show(getActivity(), "获取评论失败");
                                            }

                                            @Override
                                            public void onRequestSucceeded(
                                                    TopicCommentsResp resp) {
                                                topicId = resp.topic_id;
                                                barComment.setVisibility(View.GONE);
                                                List<Comment> comments = resp.comments;
                                                // Rows of the new page are appended after the
                                                // existing ones.
                                                if (comments != null) {
                                                    for (Comment comment : comments) {
                                                        if (getListItemData(comment) != null)
                                                            listData.add(getListItemData(comment));
                                                    }
                                                    // A first page without rows built no adapter.
                                                    if (appListAdapter == null) {
                                                        appListAdapter = new AppCommentAdapter(getActivity(), listData, listComment, appId, topicId);
                                                        listComment.setAdapter(appListAdapter);
                                                    }
                                                    appListAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                                // Paging is re-enabled once the comments request is issued, not
                                // when it answers.
                                loading = true;

                            }
                        });
                    } else {
                        // Offline: shows the error layout with a retry that reloads from page 1.
                        listComment.setVisibility(View.VISIBLE);
                        barComment.setVisibility(View.GONE);
                        error_layout.setVisibility(View.VISIBLE);
                        error_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showData();
                            }
                        });
                        loading = true;

                    }

                }
            }
        });

    }

    /**
     * 评论。
     */
    private void CommitCommentSdk() {
        // Only one submit runs at a time; each branch below sets commentflag back.
        if (commentflag) {
            commentflag = false;
            ((InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    editComment.getWindowToken(), 0);
            float rating = ratinBar.getRating();
            // The rating is truncated, for example 3.5 stars gives a score of 3.
            intScote = new Float(rating).intValue();
            uid = preferences.getInt("uid", -1);
            // A uid of -1 means no stored login, which sends the user to LoginActivity instead.
            if (-1 != uid) {
                try {
                    boolean isConn = NetTool.isConnecting(getActivity().getApplicationContext());
                    if (isConn) {
                        sdk = CyanSdk.getInstance(getActivity());
                        // Posts the input text and the truncated score to the last loaded topicId.
                        sdk.submitComment(topicId,
                                editComment.getText().toString(), 0, "", 42,
                                intScote, "metadata",
                                new CyanRequestListener<SubmitResp>() {
                                    @Override
                                    public void onRequestSucceeded(
                                            SubmitResp resp) {
                                        // The screen may have been left while the comment was sent.
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        Toast.makeText(
                                                getActivity().getApplicationContext(),
                                                "评论成功", Toast.LENGTH_SHORT)
                                                .show();
                                        // Reloads from page 1 to show the new comment; the input
                                        // is cleared only after success so a failed text can be
                                        // resent.
                                        showData();
                                        editComment.setText("");
                                        commentflag = true;

                                    }

                                    @Override
                                    public void onRequestFailed(
                                            CyanException e) {
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        // A message containing "is empty" gets a fixed text; any
                                        // other error message is shown as received.
                                        String error_msg = e.error_msg;
                                        if (error_msg.contains("is empty")) {
                                            Toast.makeText(
                                                    getActivity().getApplicationContext(),
                                                    "评论失败:评论内容不能为空",
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(
                                                    getActivity().getApplicationContext(),
                                                    "评论失败:" + error_msg,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                        commentflag = true;

                                    }
                                });
                    } else {
                        commentflag = true;
                        Toast.makeText(getActivity().getApplicationContext(),
                                "网络断开啦", Toast.LENGTH_SHORT).show();
                    }

                } catch (CyanException e) {
                    // Catches a CyanException thrown by the submit call itself, before any
                    // callback.
                    commentflag = true;
                    Toast.makeText(getActivity(), e.error_msg,
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                commentflag = true;
                Toast.makeText(getActivity(), "请登录", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // With CLEAR_TOP, if LoginActivity is already in the task, the activities above it
                // are closed and it is brought forward.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

        }

    }

    /**
     * The empty view is hidden so it does not show beside the open input panel.
     */
    private void ShowDialog() {
        linDialog.setVisibility(View.VISIBLE);
        empeyView.setVisibility(View.GONE);

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 显示数据
     * */
    private void showData() {
        // Every reload starts from page 1; loadSDk then replaces the rows.
        pageSize = 1;
        loadSDk();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads page 1, so coming back from login or another screen shows fresh
        // comments.
        showData();
        // Page tracking is started here and ended in onPause under the same page name.
        UmengEvents.onPageStart(getActivity(), "Appcommentfragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengEvents.onPageEnd(getActivity(), "Appcommentfragment");

    }
}
