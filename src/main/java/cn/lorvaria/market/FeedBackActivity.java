/*
 * Screen that shows a feedback conversation in a list and reports page visits to analytics.
 * onCreate binds the views, attaches click and scroll handlers that each receive this activity,
 * takes the agent's default conversation, sets an adapter built from this activity, then starts a
 * sync. The package-visible fields can be reached by helper classes in this package that hold the
 * activity.
 */
package cn.lorvaria.market;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

public class FeedBackActivity extends Activity {
    private static final String CLASS_NAME = FeedBackActivity.class
            .getName();

    private ListView listView;
    EditText inputEditText;
    Conversation conversation;
    FeedBackAdapter adapter;
    private FeedbackAgent feedbackAgent;

    /**
     * Needs conversation already assigned, so call it only after onCreate has set it.
     */
    final void syncConversation() {
        ConversationSyncCallback callback = new ConversationSyncCallback(this);
        conversation.sync(callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        listView = (ListView) findViewById(R.id.feedback_list);
        inputEditText = (EditText)findViewById(R.id.feedback_input);
        findViewById(R.id.feedback_give_new_suggest_header).setOnClickListener(new SendClickListener(this));
        findViewById(R.id.feedback_close).setOnClickListener(new CloseClickListener(this));
        listView.setOnScrollListener(new ListScrollListener(this));
        this.feedbackAgent = new FeedbackAgent(this);
        // Must be set before syncConversation below, which calls sync on it.
        conversation = feedbackAgent.getDefaultConversation();
        
        adapter = new FeedBackAdapter(this,this);
        listView.setAdapter(adapter);
        syncConversation();
    }
    
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FeedBackActivity"); 
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Uses the same page name as onPause, so each start pairs with the end that follows.
		MobclickAgent.onPageStart("FeedBackActivity"); 
		MobclickAgent.onResume(this);
	}
}
