/*
 * Binds a list of comment maps to rows that show nickname, time, source, content, a star image and
 * a like count. Each row lets the user like a comment or open its replies. The constructor puts an
 * item click listener on the ListView that copies the clicked map's fields into an Intent for
 * CommentReplyActivity. getView reuses an AppCommentCache stored in the row's tag. Each row's like
 * button goes through ButtonClickAnimationUtil to a CyanSdk DING action, and when that succeeds it
 * updates both the row and the backing map.
 */
package cn.lorvaria.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import cn.lorvaria.fragment.AppCommentFragment;
import cn.lorvaria.market.R;
import cn.lorvaria.view.ButtonClickAnimationUtil;

import com.lidroid.xutils.ToastUtils;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;

import java.util.HashMap;
import java.util.List;

public class AppCommentAdapter extends BaseAdapter {

	private final String textString = "";
	private final int intScote = 0;
	private final int id;
	private final List<HashMap<String, Object>> commentList;
	private final Activity context;
	private final ListView listView;
	private final long topicid;

	private Handler messageHandler;

	private CyanSdk sdk;

	public AppCommentAdapter(final Activity context, final List<HashMap<String, Object>> commentList, ListView listView, int id, long topicid) {
		this.listView = listView;
		this.id = id;
		this.commentList = commentList;
		this.context = context;
		this.topicid = topicid;

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				Intent intent = new Intent(context, CommentReplyActivity.class);
				// The casts require commendid to be a Long, reply_count an Integer and score a
				// Float in the map, or the click throws ClassCastException. The topicId extra
				// comes from the static AppCommentFragment.topicId, not from this adapter's
				// topicid.
				intent.putExtra("convertion_person", (String) commentList.get(pos).get("nickname"));
				intent.putExtra("convertion_date", (String) commentList.get(pos).get("time"));
				intent.putExtra("convertion_content", (String) commentList.get(pos).get("content"));
				intent.putExtra("comment_id", (Long) commentList.get(pos).get("commendid"));
				intent.putExtra("reply_count", (Integer) commentList.get(pos).get("reply_count"));
				intent.putExtra("score", (Float) commentList.get(pos).get("score"));
				intent.putExtra("from", (String) commentList.get(pos).get("from"));
				intent.putExtra("topicId", Long.valueOf(AppCommentFragment.topicId));
				context.startActivity(intent);
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The like listener below reads this field, so it uses whichever instance the latest
		// getView call fetched.
		sdk = CyanSdk.getInstance(context);

		AppCommentCache viewCache = null;
		// A recycled view without a tag is treated like no view and a fresh row is inflated, so
		// the cast below only ever sees views this adapter tagged.
		if (convertView == null || convertView.getTag() == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.lorvaria_app_detail_comment_list, null);
			viewCache = new AppCommentCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (AppCommentCache) convertView.getTag();
		}
		final HashMap<String, Object> commentData = commentList.get(position);

		viewCache.getNameTextView().setText(commentData.get("nickname").toString());
		viewCache.getTimeTextView().setText(commentData.get("time").toString());
		viewCache.getFromtxt().setText(commentData.get("from").toString());
		viewCache.getCommentTextView().setText(commentData.get("content").toString());

		int grade = 0;
		// The score is matched on its float text, so only the exact whole values 1.0 to 5.0 pick a
		// grade. For example 4.0f gives "4.0" and grade 4, while 3.5 or 0.0 leave grade 0 and the
		// empty-star image.
		if (!commentData.get("score").toString().equals("0.0")) {
			if (commentData.get("score").toString().equals("1.0")) {
				grade = 1;
			} else if (commentData.get("score").toString().equals("2.0")) {
				grade = 2;
			} else if (commentData.get("score").toString().equals("3.0")) {
				grade = 3;
			} else if (commentData.get("score").toString().equals("4.0")) {
				grade = 4;
			} else if (commentData.get("score").toString().equals("5.0")) {
				grade = 5;
			}
		}

		viewCache.getStarImgView().setImageResource(grade == 5 ? R.drawable.lorvaria_app_grade_5 : grade == 4 ?
			R.drawable.lorvaria_app_grade_4 : grade == 3 ? R.drawable.lorvaria_app_grade_3 : grade == 2 ?
			R.drawable.lorvaria_app_grade_2 : grade == 1 ? R.drawable.lorvaria_app_grade_1 : R.drawable.lorvaria_app_grade_0);
		// count is read with toString, so it may be the original value or the String written back
		// after a successful like.
		viewCache.getDingNum().setText(commentData.get("count").toString());
		final AppCommentCache finalViewCache = viewCache;
		viewCache.getDingBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonClickAnimationUtil.animateClickView(v, new ButtonClickAnimationUtil.ClickAnimation() {
					@Override
					public void onClick(View v) {
						// The action targets this adapter's topicid and the row's commendid, which
						// must be a Long.
						sdk.commentAction(topicid, (Long) commentData.get("commendid"), CyanSdk.CommentActionType.DING, new CyanRequestListener<CommentActionResp>() {
							@Override
							public void onRequestSucceeded(CommentActionResp commentActionResp) {
								// Writing the new count into the map keeps it shown when this row
								// is bound again. The button then stops taking clicks, so this
								// view cannot send a second like.
								finalViewCache.getDingNum().setText("" + commentActionResp.count);
								finalViewCache.getDingBtn().setClickable(false);
								commentData.put("count", "" + commentActionResp.count);
								ToastUtils.show(context, "点赞成功");
							}

							@Override
							public void onRequestFailed(CyanException e) {
							}
						});
					}
				});
			}
		});

		return convertView;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, giving zero rows.
		return (commentList == null || commentList.size() == 0) ? 0 : commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return (commentList == null || commentList.size() == 0) ? null : commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
