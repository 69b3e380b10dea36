/*
 * Shows a swipeable, zoomable gallery of image URLs passed in through the intent, starting at a
 * chosen index. showImagePrivew packs the URL array and index into the intent, and onCreate hands
 * the array to SamplePagerAdapter, which loads each URL into a PhotoView through
 * MainApplication.IMAGE_CACHE. The activity listens to its own pager, so mCurrentPostion and the
 * "n/total" label follow the visible page. The more button opens PopupWindows, whose copy action
 * puts the URL at mCurrentPostion on the clipboard, and a tap on a photo closes the activity.
 */
package cn.lorvaria.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.adapter.RecyclingPagerAdapter;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import cn.lorvaria.uk.co.senab.photoview.PhotoView;
import cn.lorvaria.uk.co.senab.photoview.PhotoViewAttacher;
import cn.lorvaria.view.HackyViewPager;

import com.lidroid.xutils.ToastUtils;

public class ImagePreviewActivity extends Activity implements ViewPager.OnPageChangeListener
{

	/**
	 * Intent extra keys read back in onCreate: the images extra holds a String array and the index
	 * extra an int.
	 */
	public final static String	BUNDLE_KEY_IMAGES		= "bundle_key_images";
	public final static String	BUNDLE_KEY_INDEX		= "bundle_key_index";

	private HackyViewPager		mViewPager;
	private TextView			mTvImgIndex;
	private ImageView			mIvMore;

	private String[]			mImageUrls;
	/**
	 * Index of the page on screen, written by onPageSelected and read by copyUrl to choose the
	 * URL.
	 */
	private int					mCurrentPostion			= 0;
	private SamplePagerAdapter	mAdapter;

	private String				DEFAULT_SAVE_IMAGE_PATH	= "";

	/**
	 * pos picks the first page shown and images becomes the adapter's data, so pos should lie
	 * within the array.
	 */
	public static void showImagePrivew(Context mContext, int pos, String[] images)
	{
		Intent intent = new Intent(mContext, ImagePreviewActivity.class);
		intent.putExtra(BUNDLE_KEY_IMAGES, images);
		intent.putExtra(BUNDLE_KEY_INDEX, pos);
		mContext.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorvaria_activity_image_preview);

		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		mImageUrls = getIntent().getStringArrayExtra(BUNDLE_KEY_IMAGES);
		// Only the first URL is trimmed; the guard skips a missing or empty array.
		if(mImageUrls!=null && mImageUrls.length>0)
		{
			mImageUrls[0]=mImageUrls[0].trim();
		}
		int pagerPosition = getIntent().getIntExtra(BUNDLE_KEY_INDEX, 0);

		mAdapter = new SamplePagerAdapter(mImageUrls);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
		// If the pager moves here it calls onPageSelected while mTvImgIndex is still null, which
		// is why that method checks for null.
		mViewPager.setCurrentItem(pagerPosition);

		mTvImgIndex = (TextView) findViewById(R.id.tv_img_index);
		mIvMore = (ImageView) findViewById(R.id.iv_more);
		mIvMore.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				new PopupWindows(ImagePreviewActivity.this, mViewPager);
			}
		});

		// The pager does not report a page that is already current, such as index 0, and the label
		// view only exists from above, so the first page is applied by hand.
		onPageSelected(pagerPosition);
	}


	

	


	
	@SuppressLint("NewApi")
	private void copyUrl()
	{
		if (mAdapter != null && mAdapter.getCount() > 0)
		{
			// Copies the URL of the page on screen and shows a confirmation toast; an empty
			// adapter or blank URL copies nothing.
			String url = mAdapter.getItem(mCurrentPostion);
			if (TextUtils.isEmpty(url)) { return; }

			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(url);
			ToastUtils.show(this, "已复制到剪贴板");
		}
	}

	private String getFileName(String path)
	{
		int separatorIndex = path.lastIndexOf("/") + 1;
		return (separatorIndex == -1) ? (System.currentTimeMillis() + ".jpeg") : path.substring(separatorIndex);
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
	}


	@Override
	public void onPageSelected(int position)
	{
		mCurrentPostion = position;
		if (mImageUrls != null && mImageUrls.length > 1 && mTvImgIndex != null)
		{
			// The int sum runs before the string concatenation, so position 2 of 5 shows "3/5"; a
			// single image shows no label.
			mTvImgIndex.setText(mCurrentPostion+1 + "/" + mImageUrls.length);
		}
	}



	/**
	 * Sheet that is built and shown by its constructor alone; its copy and cancel buttons both
	 * dismiss it.
	 */
	public class PopupWindows extends PopupWindow
	{

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent)
		{
			View view = View.inflate(mContext, R.layout.item_image_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_top_in));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// PopupWindow needs a background drawable for touches outside it to dismiss it on
			// older platform versions.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button copy = (Button) view.findViewById(R.id.item_popupwindows_copy);
			Button cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			copy.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					copyUrl();
					dismiss();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
				}
			});

		}
	}

	/**
	 * Pages over a fixed array of URLs; a null array leaves zero pages.
	 */
	class SamplePagerAdapter extends RecyclingPagerAdapter
	{

		private String[] images			= new String[0];

		SamplePagerAdapter(String[] images)
		{
			// Replaces the empty default with the array the activity passed; without one the pager
			// stays empty.
			if (images != null) this.images = images;
		}

		public String getItem(int index)
		{
			return images[index];
		}

		@Override
		public int getCount()
		{
			return images.length;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup container)
		{
			ViewHolder holder;
			// Recycled pages keep their ViewHolder in the view tag, so only new pages are inflated
			// and looked up.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.lorvaria_image_preview_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			final ProgressBar progress = holder.progress;
			final PhotoView image = holder.image;
			image.setOnFinishListener(new PhotoViewAttacher.OnPhotoTapListener()
			{
				
				@Override
				public void onPhotoTap(View view, float x, float y)
				{
					ImagePreviewActivity.this.finish();
				}
			});
			// The cache call loads the URL into the view itself, and the spinner is hidden
			// straight after the call returns.
			MainApplication.IMAGE_CACHE.get(images[position], image);
			progress.setVisibility(View.GONE);

			return convertView;
		}
	}

	/**
	 * Caches the photo and spinner views of one page so recycled pages skip findViewById.
	 */
	static class ViewHolder
	{
		ProgressBar	progress;
		PhotoView	image;

		ViewHolder(View view)
		{
			image = (PhotoView) view.findViewById(R.id.photoview);
			progress = (ProgressBar) view.findViewById(R.id.progress);
		}
	}

}
