/*
 * A FragmentActivity base that wraps each screen's layout in a shared frame holding a
 * PublicTitleView title bar and an error panel, and forwards title-bar settings to that view.
 * Subclasses call a SetBaseContentView overload after super.onCreate, which sets mContext; that
 * call installs the frame, adds the content, then looks up the title and error views. Title clicks
 * go to a registered IBaseActivityClickListener, or else a back click finishes the activity. The
 * class also keeps one lazily built progress dialog, one reused Toast and a private preferences
 * file, and it releases the dialog and title view on finish and destroy.
 */
package com.neusoft.td.android.wo116114.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.market.R;
import cn.lorvaria.view.ProgressDialogCommon;

import com.neusoft.td.android.wo116114.view.titleview.IBaseActivityClickListener;
import com.neusoft.td.android.wo116114.view.titleview.IPublicTitleClickListener;
import com.neusoft.td.android.wo116114.view.titleview.PublicTitleView;

/**
 * BASEACTIVITY 依赖PublicTitleView (做为基类，减少冗余代码)
 */
public class BaseActivity extends FragmentActivity implements IPublicTitleClickListener{
	/**
	 * 错误页面
	 */
	private View mError_layout = null;
	/**
	 * 错误页面文字
	 */
	private TextView mError_text = null;
	/**
	 * 加载进度提示
	 */
	private ProgressDialogCommon progress = null;
	/**
	 * 信息保存
	 */
	private SharedPreferences settings = null;
	/**
	 * Name of the private SharedPreferences file used by getSettings, setSaveData and getSaveData.
	 */
	private static final String ACTIVITY_SET =  "ACTIVITY_DATA";
	/**
	 * 标题栏
	 */
	public PublicTitleView titleView = null;
	
	public Context mContext;
	/**
	 * 主界面<br>
	 * 点击按钮回调接口
	 */
	private IBaseActivityClickListener clickListener = null;
	
	/**
	 * Created by showToast on first use, then reused for every later message.
	 */
	Toast toast = null;
	
	/**
	 * Root LinearLayout of public_baseactivity_main, fetched again on each SetBaseContentView call
	 * because setContentView replaces the view tree.
	 */
	private LinearLayout mLlRoot;
	
	/**
	 * 设置点击事件监听器
	 *  @param listener 
	 */
	public void setOnBaseActivityClickListenerr(IBaseActivityClickListener listener){
		// Once set, this listener gets every title-bar click, and the default finish-on-back in
		// onTitleClickListener no longer runs.
		clickListener = listener;  
	}

	public BaseActivity(){
	}
	
	/**
	 * 设置主界面
	 * @param contentViewId
	 */
	public void SetBaseContentView(int contentViewId, boolean isUseScrollView){
		// LayoutInflater.from(mContext) needs mContext, which is set only in onCreate. The view is
		// inflated with no parent, so its root layout attributes are dropped and the params given
		// when it is added decide its size.
		SetBaseContentView(LayoutInflater.from(mContext).inflate(contentViewId, null), isUseScrollView);
	}

	public void SetBaseContentView(int contentViewId){
		SetBaseContentView(contentViewId,false);
	}
	/**
	 * 设置主界面
	 * @param mContentView
	 */
	public void SetBaseContentView(View mContentView,boolean isUseScrollView){
		// setContentView replaces the whole window content, so an earlier content view or
		// ScrollView from a previous call is no longer in the tree.
		setContentView(R.layout.public_baseactivity_main);
		mLlRoot=(LinearLayout)findViewById(R.id.public_baseactivity_root_ll);
		this.mContentView=mContentView;
		if(isUseScrollView){
			if(mScrollView==null){
				mScrollView=new ScrollView(BaseActivity.this);
				mScrollView.setVerticalScrollBarEnabled(false);
				mScrollView.setHorizontalScrollBarEnabled(false);
			}
			//如果已经存在父类布局则先从该父布局remove
			if(mScrollView.getParent()!=null){
				((ViewGroup) mScrollView.getParent()).removeView(mScrollView);
			}
			// The ScrollView is kept across calls and may still belong to an earlier root. It is
			// detached above because addView throws when the child already has a parent.
			mLlRoot.addView(mScrollView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// A ScrollView takes only one child, so the content goes inside it rather than into
			// the root, in place of an earlier content.
			mScrollView.removeAllViews();
			mScrollView.addView(mContentView);
		}else{
			// Without scrolling, the content goes straight into the root with MATCH_PARENT width
			// and height.
			mLlRoot.addView(mContentView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// Must come after setContentView, since initView looks up views in the layout just
		// installed.
		initView();
	}
	
	public void SetBaseContentView(View mContentView){
		SetBaseContentView(mContentView,false);
	}
	
	private View mContentView;
	private ScrollView mScrollView;
	
	/**
	 * Looks up the title bar, error panel and error text, and registers this activity for title
	 * clicks. Each lookup is skipped when its field is already set, so a second SetBaseContentView
	 * call keeps the earlier references.
	 */
	private void initView(){
		if(titleView == null){
			titleView = (PublicTitleView)findViewById(R.id.public_baseactivity_title);
			titleView.setOnTitleClickListenerr(this);
		}
		if(mError_layout==null){
			mError_layout = findViewById(R.id.public_baseactivity_error_include);
		}
		if(mError_text==null){
			mError_text = (TextView)findViewById(R.id.public_error_text);
		}
	}
	
	/**
	 * Works only if scroll-wrapped content was set at some point; otherwise mScrollView is null
	 * and nothing happens.
	 */
	public void setScrollViewBg(int color){
		if(mScrollView!=null){
			mScrollView.setBackgroundColor(color);
		}
	}
	/**
	 * 设置标题背景颜色
	 */
	public void setTitleBackGroudColor(int resId) {
		// Like every title-bar forwarder below, this does nothing until initView has set
		// titleView, and again after onDestroy has cleared it.
		if(titleView != null){
			titleView.setTitleBackGroudColor(resId);
		}
	}

	/**
	 * 设置标题内容
	 * 
	 * @param sTitle
	 */
	public void setTitleText(String sTitle) {
		// A null title is ignored, so the current text stays.
		if(sTitle == null)
			return;
		if(titleView != null){
			titleView.setTitleText(sTitle);
		}
	}

	/**
	 * 设置标题字体颜色
	 * 
	 * @param color
	 */
	public void setTitleTextColor(int color) {
		if(titleView != null){
			titleView.setTitleTextColor(color);
		}
	}

	/**
	 * 设置标题字体大小
	 * 
	 * @param size
	 */
	public void setTitleTextSize(float size) {
		if(titleView != null){
			titleView.setTitleTextSize(size);
		}
	}

	/**
	 * 设置副标题内容
	 * 
	 * @param sTitle
	 */
	public void setBakTitleText(String sTitle) {
		if(sTitle == null)
			return;
		if(titleView != null){
			titleView.setBakTitleText(sTitle);
		}
	}

	/**
	 * 设置副标题字体颜色
	 * 
	 * @param color
	 */
	public void setBakTitleTextColor(int color) {
		if(titleView != null){
			titleView.setBakTitleTextColor(color);
		}
	}

	/**
	 * 设置标题文字居左居中居右
	 * 
	 * @param gravity
	 */
	public void setTitleTextGravity(int gravity) {
		if(titleView != null){
			titleView.setTitleTextGravity(gravity);
		}
	}

	/**
	 * 副标题是否显示
	 * 
	 * @param isShow
	 */
	public void isShowBakTitleText(boolean isShow) {
		if(titleView != null){
			titleView.isShowBakTitleText(isShow);
		}
	}

	/**
	 * 设置副标题文字居左居中居右
	 * 
	 * @param gravity
	 */
	public void setBakTitleTextGravity(int gravity) {
		if(titleView != null){
			titleView.setBakTitleTextGravity(gravity);
		}
	}

	/**
	 * 是否可见
	 * 
	 * @param b
	 */
	public void isShowTitleBar(boolean b) {
		if(titleView != null){
			titleView.setVisibility(b == true ? View.VISIBLE:View.GONE);
		}
	}

	/**
	 * 后退按钮是否可见
	 * 
	 * @param b
	 */
	public void isShowBackBtn(boolean b) {
		// Unlike the other forwarders, this one catches and prints exceptions from the title view
		// instead of letting them reach the caller.
		try {
			if (titleView != null) {
				titleView.isShowBackBtn(b);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 搜索按钮是否可见
	 * 
	 * @param b
	 */
	public void isShowSearchBtn(boolean b) {
		if (titleView != null) {
			titleView.isShowSearchBtn(b);
		}
	}

	/**
	 * 刷新按钮是否可见
	 * 
	 * @param b
	 */
	public void isShowRefreshBtn(boolean b) {
		if(titleView != null){
			titleView.isShowRefreshBtn(b);
		}
	}

	/**
	 * 分享按钮是否可见
	 * 
	 * @param b
	 */
	public void isShowShareBtn(boolean b) {
		if(titleView != null){
			titleView.isShowShareBtn(b);
		}
	}

	/**
	 * @param view
	 */
	public void addExtendView(View view){
		if(titleView != null){
			titleView.addExtendView(view);
		}
	}

	
	public void updataExtendTextView(String info, int btnId){
		if(titleView != null){
			titleView.updataExtendTextView(info,btnId);
		}
	}
	
	/**
	 * @param info
	 * @param btnId
	 */
	public void addExtendTextView(String info, int btnId){
		if(titleView != null){
			titleView.addExtendTextView(info,btnId);
		}
	}
	public void addExtendTextView(String info, int textColor, int textSize){
		if(titleView != null){
			titleView.addExtendTextView(info,textColor, textSize);
		}
	}
	public void addExtendImageView(int imgResId, int btnId){
		if(titleView != null){
			titleView.addExtendImageView(imgResId,btnId);
		}
	}
	/**
	 * 移除显示出来的View<br>
	 * 该操作不可逆
	 */
	public void removeExtendView(){
		if(titleView != null){
			titleView.removeExtendView();
		}
	}
	
	/**
	 * 移除所有View<br>
	 * 该操作不可逆
	 */
	public void removeAllExtendView(){
		if(titleView != null){
			titleView.removeAllExtendView();
		}	
	}
	
	/**
	 * 移除特定ID View<br>
	 * @param btnId id
	 */
	public void removeExtendView(int btnId){
		if(titleView != null){
			titleView.removeExtendView(btnId);
		}
	}
	/**
	 * 设置返回按钮图标
	 * @param backImageIcon
	 */
	protected void setBackIcon(int backImageIcon){
		if(titleView != null){
			titleView.setBackIcon(backImageIcon);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SetBaseContentView(int) inflates through mContext, so it fails if called before this
		// line.
		mContext=this;
	}
	
	public interface DialogButtonClickCallback{
		public void negativeButtonClick();
		public void positiveButtonClick();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	
	/**
	 * 隐藏正常的页面 显示错误页面
	 */
	/**
	 * 没有调用 SetBaseContentView 的页面在自己的布局中放了错误页面
	 */
	private void findErrorView(){
		// Fills in the error views if initView has not, so the show and hide methods below also
		// work when the layout was set with setContentView directly. A field stays null when the
		// current layout lacks that id, and the callers then skip it.
		if(mError_layout==null){
			mError_layout = findViewById(R.id.public_baseactivity_error_include);
		}
		if(mError_text==null){
			mError_text = (TextView)findViewById(R.id.public_error_text);
		}
	}

	/**
	 * Hides both the scroll wrapper and the content, since the content may sit in either place;
	 * hideErrorView undoes exactly these three visibility changes.
	 */
	public void showErrorView(){
		findErrorView();
		if(mScrollView!=null){
			mScrollView.setVisibility(View.GONE);
		}
		if(mContentView!=null){
			mContentView.setVisibility(View.GONE);
		}
		if(mError_layout!=null){
			mError_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 隐藏正常的页面 显示错误页面
	 * @param text
	 */
	public void showErrorView(String text){
		// Same as showErrorView() but also sets the error text, passing text to setText as is.
		findErrorView();
		if(mScrollView!=null){
			mScrollView.setVisibility(View.GONE);
		}
		if(mContentView!=null){
			mContentView.setVisibility(View.GONE);
		}
		if(mError_layout!=null){
			mError_layout.setVisibility(View.VISIBLE);
		}
		if(mError_text!=null){
			mError_text.setText(text);
		}
	}
	
	/**
	 * 隐藏错误页面显示正常页面
	 */
	public void hideErrorView(){
		findErrorView();
		if(mScrollView!=null){
			mScrollView.setVisibility(View.VISIBLE);
		}
		if(mContentView!=null){
			mContentView.setVisibility(View.VISIBLE);
		}
		if(mError_layout!=null){
			mError_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 隐藏加载进度提示
	 */
	public void hideProgressDialog(){
		// Acts only on a dialog that exists and is showing, so repeated calls, as from finish and
		// onDestroy, are harmless.
		if(progress != null && progress.isShowing()){
			progress.dismissDialog();
		}
	}
	
	/**
	 * 显示加载进度
	 */
	public void showProgressDialog(){
		// Defaults: text "正在加载", not dismissed by outside touches, with the progress image shown.
		showProgressDialog("正在加载",false,true);
	}
	
	/**
	 * 显示 加载对话框
	 * @param messages 加载提示文字
	 */
	public void showProgressDialog(String messages){
		showProgressDialog(messages,false,true);
	}
	
	/**
	 * 显示加载对话框
	 * @param messages 加载提示文字
	 * @param isUserProgressImg 是否使用加载图片
	 */
	public void showProgressDialog(String messages, boolean isUserProgressImg){
		showProgressDialog(messages,false,isUserProgressImg);
	}

	
	/**
	 * 显示对话框
	 * @param messages 加载提示文字
	 * @param isCanceledOnTouchOutside  点击外部对话框是否消失
	 * @param isUserProgressImg 是否使用加载图片
	 */
	public void showProgressDialog(String messages, boolean isCanceledOnTouchOutside,boolean isUserProgressImg){
		try{	
			// The dialog is built once and reused. Each call reapplies its settings before
			// showing, and setCancelable(true) undoes any earlier
			// setProgressDialogCancelable(false). Exceptions are swallowed, so a failure shows
			// nothing and reports nothing.
			if(progress == null){
				progress = new ProgressDialogCommon(this);
			}
			
			if(progress != null){  
				progress.setCanceledOnTouchOutside(isCanceledOnTouchOutside);//设置点击屏幕外Dialog是否消失  
				progress.setCancelable(true);//设置按返回键Dialog可取消  
				progress.setShimmerText(messages);
				progress.showProgressImage(isUserProgressImg);
				progress.showProgressDialog();  
			}  
		} catch(Exception e){ 

		}
	}
	
	/**
	 * Affects only a dialog already created; the next showProgressDialog call sets cancelable back
	 * to true.
	 */
	public void setProgressDialogCancelable(boolean isRealable){
		if(progress!=null){
			progress.setCancelable(isRealable);
		}
	}

	public void setSaveData(String key,String value){
		if(settings==null)settings = getSettings();
		// commit writes to disk synchronously on the calling thread before returning.
		settings.edit().putString(key, value).commit();
	}
	
	public String getSaveData(String key){
		if(settings==null)settings = getSettings();
		// Returns null for a key that was never saved.
		return settings.getString(key,null);
	}
	
	/**
	 * Cached after the first call; setSaveData and getSaveData also go through this field, so all
	 * three share one instance.
	 */
	public SharedPreferences getSettings(){	
		if(settings==null){
			settings = getSharedPreferences(ACTIVITY_SET, Context.MODE_PRIVATE);
		}
		return settings;
	}
	
	
	/**
	 * 弹出Toast信息ShowLong
	 * @param msg
	 */
	public void showMyToastLong(String msg){
		showToast(msg, Toast.LENGTH_LONG);
	}
	
	/**
	 * 弹出Toast信息ShowShort
	 * @param msg
	 */
	public void showMyToastShort(String msg){
		showToast(msg, Toast.LENGTH_SHORT);
	}
	
	/**
	 * SHOW
	 * @param msg
	 * @param Duration
	 */
	private void showToast(String msg,int Duration) {          
        // Nothing is shown once the activity is finishing.
        if(this.isFinishing())
        	return;
        
        // Duration is used only here at creation. For example, showMyToastShort followed by
        // showMyToastLong still shows the long message with LENGTH_SHORT. Later calls change only
        // the text.
        if(toast == null){
        	toast=Toast.makeText(this.getApplicationContext(), ""+msg, Duration);
        	toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.setText(msg);
        toast.show();
	}
	
	@Override
	public void onTitleClickListener(View v, int btnId) {
		// With a listener set, every click, back included, goes to it. Without one, only
		// TAG_BACK_ID is handled, by finishing; other buttons do nothing.
		if(clickListener != null){
			clickListener.onBaseActivityClickListener(v, btnId);
		}else{
			if(IBaseActivityClickListener.TAG_BACK_ID == btnId){
				finish();
			}
		}
	}
	
	@Override
	public void finish() {
		// Dismisses a showing progress dialog before the activity closes.
		hideProgressDialog();
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		// Dismissed here as well, since onDestroy can run without finish having been called.
		hideProgressDialog();
		super.onDestroy();
		// Clears the title view's listener and releases the view. titleView is then null, so every
		// title forwarder becomes a no-op.
		if(titleView != null){
			titleView.setOnTitleClickListenerr(null);
			titleView.onDestory();
			titleView = null;
		}
			
	}
	
}
