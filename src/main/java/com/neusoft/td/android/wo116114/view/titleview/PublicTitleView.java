/*
 * Builds a title bar by inflating a fixed layout into this LinearLayout at construction, keeping
 * its child views in fields and offering setters for text, colours, visibility and extra views.
 * Each child that this class wires to onClick is given an Integer tag first, and onClick flashes
 * the view and passes the view and tag to the listener set with setOnTitleClickListenerr. The
 * search, refresh and share buttons are looked up only when their visibility is first set, so they
 * get a tag and click handling only after that call. Extra content goes either into a single slot
 * that addExtendView replaces, or into a row of text and image buttons found again by tag.
 * onDestory drops the listener and most cached view references, after which setters that check
 * those fields do nothing.
 */
package com.neusoft.td.android.wo116114.view.titleview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.market.R;
import cn.lorvaria.tools.AnimationUtil;

/**
 * <p>TITLE:公共TITLE View</p>
 * <p>DESCRIPTION:公共TITLE View</p>
 */
public class PublicTitleView extends LinearLayout implements View.OnClickListener{
	/**
	 * Root of the inflated layout; stays null if the context was null, so later calls that use it
	 * directly throw and print the exception.
	 */
	private View mView = null;
	
	private Context mContext = null;
	
	/**
	 * When null, clicks still flash the view but are not reported.
	 */
	private IPublicTitleClickListener clickListener = null;
	
	/** 文字布局*/
	private LinearLayout title_text_ll = null;
	
	/** 左边第一（标题）*/
	private TextView title_txt= null;
	/** 左边第二*/
	private TextView title_bak_txt= null;
	/** 返回键 */
	private ImageView back_img = null;
	/** 搜索键 */
	private ImageView search_img = null;
	/** 刷新键 */
	private ImageView refresh_img = null;
	/** 分享键 */
	private ImageView share_img = null;
	/** 右边扩展*/
	private LinearLayout extend_ll = null;
	/**
	 * Found lazily by addExtendView, so it stays null, and the padding setter has no effect, until
	 * that method has run once.
	 */
	private LinearLayout extend_view = null;
	/** 我的消息布局 */
	private RelativeLayout mymessage_layuot = null;
	/** 我的消息 */
	private ImageView mymessage_img = null;
	/** 消息数 */
	private TextView mymessage_txt = null;
	
	/**
	 * Both constructors store the context before init, because init inflates the layout with it.
	 */
	public PublicTitleView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	public PublicTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	/**
	 * 设置Title的点击监听事件
	 */
	public void setOnTitleClickListenerr(IPublicTitleClickListener l){
		this.clickListener = l;
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		// Inflating with a null root drops the layout's own root params; initView supplies
		// fill-parent params instead.
		if(mContext == null) return;
		mView = LayoutInflater.from(mContext).inflate(R.layout.public_title_bar, null);
		initView();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		if(mView == null) return;
		
		if(title_text_ll == null){
			title_text_ll = (LinearLayout)mView.findViewById(R.id.public_title_txt_ll);
		}
		if(title_bak_txt == null){
			title_bak_txt = (TextView)mView.findViewById(R.id.public_title_bak_tv);
		}
		if(title_txt == null){
			title_txt = (TextView)mView.findViewById(R.id.public_title_tv);
		}
		if(back_img == null){
			back_img = (ImageView)mView.findViewById(R.id.public_title_back_img);
		}
		// The back image and the title text share TAG_BACK_ID, so clicking the title text is
		// reported to the listener as a back click.
		if(back_img != null){
			back_img.setTag(IBaseActivityClickListener.TAG_BACK_ID);
			back_img.setOnClickListener(this);
		}
		if(title_txt!=null)
		{
			title_txt.setTag(IBaseActivityClickListener.TAG_BACK_ID);
			title_txt.setOnClickListener(this);
		}
		
		if(extend_ll == null){
			extend_ll = (LinearLayout)mView.findViewById(R.id.public_title_extend_ll);
		}
		if(mymessage_layuot==null)
		{
			mymessage_layuot=(RelativeLayout)mView.findViewById(R.id.public_title_bar_mymessage_layout);
		}
		if(mymessage_img==null)
		{
			mymessage_img=(ImageView)mView.findViewById(R.id.public_title_bar_my_message_img);
			// The message image gets tag -6, which none of the IBaseActivityClickListener
			// constants use.
			mymessage_img.setTag(-6);
			mymessage_img.setOnClickListener(this);
		}
		if(mymessage_txt==null){
			mymessage_txt=(TextView)mView.findViewById(R.id.public_title_bar_message_num_txt);
		}
		// Fixed default background; setTitleBackGroudColor can replace it later.
		mView.setBackgroundColor(Color.parseColor("#f6f6f6"));
		
		// The inflated layout fills this view in both directions.
		addView(mView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
	
	/**
	 * 设置标题文字内容
	 * @param text 标题文字内容
	 */
	public void setTitleText(String text){
		
		// A null text leaves the current title unchanged, while an empty string clears it.
		if(text == null) return;
		if(title_txt != null){
			title_txt.setText(text);
		}
	}
	
	/**
	 * 设置消息数
	 */
	public void setTitleMessageText(int text){
		
		// A negative count is ignored and leaves the previous number and visibility as they were;
		// otherwise the count is shown as text, e.g. 5 becomes "5" and 0 becomes "0".
		if(text < 0) return;
		if(mymessage_txt != null){
			mymessage_txt.setVisibility(View.VISIBLE);
			mymessage_txt.setText(text+"");
		}
	}
	
	/**
	 * 设置标题背景
	 * 
	 */
	
	public void setTitleBackGroudColor(int colorred){
		// If init returned early, mView is null; the exception is caught and printed, and the
		// colour is not applied.
		try{
			mView.setBackgroundColor(colorred);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置标题颜色
	 */
	public void setTitleTextColor(int color){
		try{
			if(title_txt != null){
				title_txt.setTextColor(color);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setTitleTextSize(float size){
		try{
			if(title_txt != null){
				// The single-argument setTextSize reads the value in scaled pixels.
				title_txt.setTextSize(size);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置第二标题文字内容
	 * @param text 标题文字内容
	 */
	public void setBakTitleText(String text){
		if(text == null) return;
		if(title_bak_txt != null){
			title_bak_txt.setText(text);
		}
	}
	
	/**
	 * 设置第二标题颜色
	 */
	public void setBakTitleTextColor(int color){
		try{
			if(title_bak_txt != null){
				title_bak_txt.setTextColor(color);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置文字对齐方式
	 * @param gravity Gravity
	 */
	public void setTitleTextGravity(int gravity){
		try{
			if(title_text_ll != null){
				title_text_ll.setGravity(gravity);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows or hides the whole text container; GONE also frees its space in the layout.
	 */
	public void isShowTitleText(boolean isshow){
		try{
			if(title_text_ll != null){
				title_text_ll.setVisibility(isshow?View.VISIBLE:View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 是否显示标题消息按钮
	 * @param isshow true ,显示
	 */
	public void isShowMessageBtn(boolean isshow){
		try{
			if(mymessage_layuot != null){
				mymessage_layuot.setVisibility(isshow?View.VISIBLE:View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void isShowMessageTxt(boolean isshow){
		try{
			if(mymessage_txt != null){
				mymessage_txt.setVisibility(isshow?View.VISIBLE:View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 是否显示标题
	 * @param isshow true ,显示
	 */
	public void isShowBakTitleText(boolean isshow){
		try{
			if(title_bak_txt != null){
				title_bak_txt.setVisibility(isshow?View.VISIBLE:View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * <p>TITLE: 设置第二列标题的对齐方式</p>
	 * <p>DESCRIPTION:设置第二列标题的对齐方式</p>
	 * @param gravity Gravity
	 */
	public void setBakTitleTextGravity(int gravity){
		try{
			if(title_bak_txt != null){
				title_bak_txt.setGravity(gravity);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 是否显示返回按钮
	 * @param isshow true ,显示
	 */
	public void isShowBackBtn(boolean isshow){
		try{
			if(back_img !=  null){
				back_img.setVisibility(isshow?View.VISIBLE:View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 是否显示搜索按钮
	 * @param isshow true ,显示
	 */
	public void isShowSearchBtn(boolean isshow){
		try{
			// The search image is looked up and tagged only on the first call, so a listener sees
			// no search clicks until this method has run.
			if(search_img == null){
				search_img = (ImageView)mView.findViewById(R.id.public_title_search_img);
				if(search_img != null){
					search_img.setTag(IBaseActivityClickListener.TAG_SEARCH_ID);
					search_img.setOnClickListener(this);
				}
			}
			if(search_img != null){
				search_img.setVisibility(isshow?View.VISIBLE:View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 是否显示刷新按钮
	 * @param isshow true ,显示
	 */
	public void isShowRefreshBtn(boolean isshow){
		try{
			if(refresh_img == null){
				refresh_img = (ImageView)mView.findViewById(R.id.public_title_refresh_img);
				if(refresh_img != null){
					refresh_img.setTag(IBaseActivityClickListener.TAG_REFRESH_ID);
					refresh_img.setOnClickListener(this);
				}
			}
			if(refresh_img != null){
				refresh_img.setVisibility(isshow?View.VISIBLE:View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 是否显示分享按钮
	 * @param isshow true ,显示
	 */
	public void isShowShareBtn(boolean isshow){
		try{
			if(share_img == null){
				share_img = (ImageView)mView.findViewById(R.id.public_title_share_img);
				if(share_img != null){
					share_img.setTag(IBaseActivityClickListener.TAG_SHARE_ID);
					share_img.setOnClickListener(this);
				}
			}
			if(share_img != null){
				share_img.setVisibility(isshow?View.VISIBLE:View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * <p>TITLE：添加扩展视图</p>
	 * <p>DESCRIPTION：添加扩展视图</p>
	 * @param view 视图
	 */
	public void addExtendView(View view){
		if(view == null) return;
		try{
			if(extend_view == null){
				// Searches this view's whole subtree, which includes the inflated layout.
				extend_view = (LinearLayout)this.findViewById(R.id.public_title_extend_view);
			}
			if(extend_view != null){
				// Clearing the slot first makes each call replace the previous extension view
				// rather than add to it.
				extend_view.removeAllViews();
				extend_view.setVisibility(View.VISIBLE);
				extend_view.addView(view);
			}
			// Resets the text container to wrap its content in both directions, so it no longer
			// claims space that the extension view needs.
			if(title_text_ll !=null){
				LinearLayout.LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				title_text_ll.setLayoutParams(titleParams);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 设置addExtendView的padding属性
	 */
	public void setaddExtendViewPadding(int left,int top,int right,int bottom){
		// Does nothing until addExtendView has looked up the slot.
		if(extend_view != null){
			extend_view.setPadding(left,top,right,bottom);
		}
	}
	
	/**
	 * 添加拓展文字，tag为id
	 */
	public void addExtendTextView(String content,int tag){
		// Null or empty content adds nothing.
		if(content == null || "".equals(content))return;
		try{
			// The TextView is created even when the row is null, and is then discarded.
			TextView text1 =  new TextView(mContext);//新建一个文本框
			if(extend_ll !=null){
				text1.setTextColor(mContext.getResources().getColor(R.color.common_tv_orange));
				text1.setPadding(5, 0, 0, 0);
				text1.setTextSize(16);
				text1.setText(content);
				// The tag is what updataExtendTextView and removeExtendView(int) match on and what
				// the listener receives; nothing prevents two children from sharing a tag.
				text1.setTag(tag);
				text1.setOnClickListener(this);
				extend_ll.addView(text1);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 更新拓展文字，tag为id
	 */
	public void updataExtendTextView(String content,int tag){
		try {
			// Returns early when the content is empty, when the row is missing, or when the row
			// has no children.
			if (TextUtils.isEmpty(content)||extend_ll == null || extend_ll.getChildCount() == 0)
				return;
			for (int i = 0; i < extend_ll.getChildCount(); i++) {
				// A child whose tag is not an Integer throws here; the exception is caught, which
				// ends the search.
				int vTag = (Integer) extend_ll.getChildAt(i).getTag();
				if (vTag == tag) {
					((TextView) extend_ll.getChildAt(i)).setText(content);
					// Only the first child with a matching tag is updated; a matching image child
					// fails the TextView cast, which is caught and printed.
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as the two-argument overload, except that the given colour overrides the orange.
	 */
	public void addExtendTextView(String content,int tag,int color){
		if(content == null || "".equals(content))return;
		try{
			TextView text1 =  new TextView(mContext);//新建一个文本框
			if(extend_ll !=null){
				text1.setTextColor(mContext.getResources().getColor(R.color.common_tv_orange));
				text1.setPadding(5, 0, 0, 0);
				text1.setTextSize(16);
				// Applied after the resource colour, so this colour is the one that shows.
				text1.setTextColor(color);
				text1.setText(content);
				text1.setTag(tag);
				text1.setOnClickListener(this);
				extend_ll.addView(text1);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 添加扩展图片，tag为id
	 */
	public void addExtendImageView(int resId,int tag){
		// Each image gets a 5px left margin, 7px padding and a 50px maximum size before it is
		// appended to the row.
		try{
			ImageView img = new ImageView(mContext);
			LinearLayout.LayoutParams lParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			if(extend_ll != null){
				lParams.setMargins(5, 0, 0, 0);
				img.setLayoutParams(lParams);
				img.setPadding(7, 7, 7, 7);
				img.setImageResource(resId);
				img.setTag(tag);
				img.setMaxHeight(50);
				img.setMaxWidth(50);
				img.setOnClickListener(this);
				extend_ll.addView(img);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * <p>TITLE：移除扩展视图</p>
	 * <p>DESCRIPTION：移除扩展视图</p>
	 */
	public void removeExtendView(){
		// Empties the single slot but leaves it visible and keeps the wrap-content params that
		// addExtendView gave the title container.
		if(extend_view != null){
			extend_view.removeAllViews();
			extend_view.removeAllViewsInLayout();
		}
	}
	
	/**
	 * <p>TITLE：移除所有拓展视图</p>
	 * <p>DESCRIPTION：移除所有拓展视图</p>
	 */
	public void removeAllExtendView(){
		if(extend_ll != null){
			extend_ll.removeAllViews();
			extend_ll.removeAllViewsInLayout();
		}
	}
	
	/**
	 * 设置返回键图标
	 */
	public void setBackIcon(int id){
		if(back_img != null){
			back_img.setImageResource(id);
		}
	}
	
	/**
	 * 移除拓展视图
	 */
	public void removeExtendView(int tag){
		if(extend_ll != null){
			try{
				// Example: with child tags [3, 3, 4] and tag 3, i=0 removes the first child, the
				// decrement and the loop increment bring i back to 0, the second 3 is removed
				// there, and the 4 is kept.
				for(int i=0;i<extend_ll.getChildCount();i++){
					View v = extend_ll.getChildAt(i);
					// A child without an Integer tag throws and stops the loop, so later matching
					// children stay.
					int vTag = (Integer)v.getTag();
					if(tag == vTag){
						extend_ll.removeView(v);
						// 移除后后续子视图前移，重新检查当前位置
						i--;
					}	
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The flash runs before the tag is read, so a view without an Integer tag still flashes, but
	 * its click is not reported.
	 */
	public void onClick(View v){
		if(v == null) return;
		try{	
			AnimationUtil.getInstance().setGleamView(v);
			int tag = (Integer)v.getTag();
			if(clickListener != null){
				clickListener.onTitleClickListener(v, tag);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the listener and most view references but not mView, the extension slot or the
	 * message views, so methods that use those fields still act on the layout.
	 */
	public void onDestory(){
		clickListener = null;
		title_text_ll = null;
		title_txt = null;
		title_bak_txt = null;
		back_img = null;
		search_img = null;
		refresh_img = null;
		share_img = null;
		extend_ll = null;
	}
	
}
