package cn.lorvaria.market;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

public class FeedBackActivity extends Activity {
    private static final String CLASS_NAME = FeedBackActivity.class
            .getName();

    private ListView listView;
    EditText inputEditText;
    com.umeng.fb.a.a_2 conversation;
    FeedBackAdapter adapter;
    private com.umeng.fb.m feedbackAgent;

    /**
     * Call only after onCreate has assigned conversation, or this throws NullPointerException; the
     * callback holds this activity.
     */
    final void syncConversation() {
        ConversationSyncCallback callback = new ConversationSyncCallback(this);
        conversation.a(callback);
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
        this.feedbackAgent = new com.umeng.fb.m(this);
        // Must run before the adapter is built and syncConversation is called, since both reach
        // conversation through this activity.
        conversation = feedbackAgent.a();
        
        adapter = new FeedBackAdapter(this,this);
        listView.setAdapter(adapter);
        syncConversation();
    }
    
	@Override
	public void onPause() {
		super.onPause();
		// Uses the short literal, not CLASS_NAME, which holds the package-qualified name; keep it
		// identical to the one in onResume.
		com.umeng.a.f.b("FeedBackActivity"); 
		com.umeng.a.f.a(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		com.umeng.a.f.a("FeedBackActivity"); 
		com.umeng.a.f.b(this);
	}
}
