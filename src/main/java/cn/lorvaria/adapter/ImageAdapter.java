/*
 * Supplies a Gallery with one ImageView per URL slot. Each view shows the matching entry of
 * imgBitmaps, or a default drawable when that entry is null. The constructor reads the Gallery1
 * styled attributes and the display's pixel size. getView sizes each image from the screen height
 * and width, so portrait and landscape bitmaps get different boxes.
 */
package cn.lorvaria.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.lorvaria.market.R;

public class ImageAdapter extends BaseAdapter {
	private int mGalleryItemBackground;
	private Context myContext;
	private String[] imgUrlString;
	private Bitmap[] imgBitmaps;
	private DisplayMetrics dm;
	private int  x,y,z;
	private int mBackgroundColor;
	private int ownposition;



	/**
	 * imgBitmaps must have at least as many entries as imgUrlStrng, because getCount uses the URL
	 * array length while getView indexes the bitmap array.
	 */
	public ImageAdapter(Activity c, String[] imgUrlStrng,Bitmap[] imgBitmaps) {
		myContext = c;
		this.imgUrlString = imgUrlStrng;
		this.imgBitmaps=imgBitmaps;
		TypedArray typedArray = c.obtainStyledAttributes(R.styleable.Gallery1);
		mGalleryItemBackground = typedArray.getResourceId(0, 0);

		dm =new DisplayMetrics();
		c.getWindowManager().getDefaultDisplay().getMetrics(dm);
		x=dm.widthPixels;
		y=dm.heightPixels;
		z=dm.densityDpi;
		
		typedArray.recycle();
	}

	public int getOwnposition() 
	{
		return ownposition;
	}

	public void setOwnposition(int ownposition) 
	{
		this.ownposition = ownposition;
	}

	public int getCount() {
		return imgUrlString.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		
		ImageView imageView = new ImageView(myContext);
		imageView.setPadding(5, 5, 5, 5);
		if(imgBitmaps[position]!=null)
		{
			imageView.setImageBitmap(imgBitmaps[position]);
			// Worked example on a 720x1280 screen: a bitmap taller than it is wide gets a 512x731
			// box. A wide one gets 1280/2.5*5/3 - 720/5 = 709 wide by 512 tall. The null fallback
			// uses the portrait box.
			if(imgBitmaps[position].getHeight()>imgBitmaps[position].getWidth())
			{imageView.setLayoutParams(new Gallery.LayoutParams((int) (y/2.5), (int) (y/1.75)));}
			else
			{imageView.setLayoutParams(new Gallery.LayoutParams((int) (y/2.5*5.0/3-x/5), (int) (y/2.5)));
			}
		}
		else
		{
			imageView.setImageResource(R.drawable.app_detail_img_defalt);
			imageView.setLayoutParams(new Gallery.LayoutParams((int) (y/2.5), (int) (y/1.75)));
		}
		
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);				
		imageView.setBackgroundColor(Color.rgb(191, 201, 210));
		return imageView;
	}
	

}
