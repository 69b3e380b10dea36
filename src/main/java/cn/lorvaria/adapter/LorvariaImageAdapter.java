/*
 * Feeds image URLs into lorvaria_imageview rows, handing each URL to the shared IMAGE_CACHE along
 * with the row's ImageView. Two static helpers rescale bitmaps. The constructor keeps only
 * non-null, non-empty URLs, trimmed, so positions index the filtered list and not the original
 * array. A parallel isfristshow list records for each position whether its one-time refresh has
 * already been triggered.
 */
package cn.lorvaria.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;

import java.util.ArrayList;
import java.util.List;

public class LorvariaImageAdapter extends BaseAdapter {

	private int width;
	private int height;
	private int ownposition;
	private final Context myContext;
	private final String[] imgUrlString;
	private final List<String> images = new ArrayList<String>();
	private List<Boolean> isfristshow = new ArrayList<Boolean>();

	/**
	 * Example: the input {" a.png", "", null, "b.png"} yields images [a.png, b.png], a count of 2
	 * and two false flags.
	 */
	public LorvariaImageAdapter(Context c, String[] imgUrlStrng, int width) {
		myContext = c;
		imgUrlString = imgUrlStrng;
		for (int i = 0; i < imgUrlStrng.length; i++) {
			if (imgUrlStrng[i] != null && !imgUrlStrng[i].equals("")) {
				images.add(imgUrlStrng[i].trim());
				isfristshow.add(false);
			}
		}

		this.width = width;
	}

	public int getOwnposition() {
		return ownposition;
	}

	public void setOwnposition(int ownposition) {
		this.ownposition = ownposition;
	}

	public int getCount() {
		return images.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(myContext,
					R.layout.lorvaria_imageview, null);
		}
		ImageView img = ViewHolder.get(convertView, R.id.iv_image);
		if (images.get(position) != null) {
			MainApplication.IMAGE_CACHE.get(images.get(position), img);
			// The first bind of each position calls notifyDataSetChanged and sets that position's
			// flag, so later binds of the same position skip the refresh.
			if (!isfristshow.get(position)) {
				notifyDataSetChanged();
				isfristshow.set(position, true);
			}
		}

		return convertView;
	}

	/**
	 * Scales each axis on its own, so the aspect ratio is not kept: a 400x200 bitmap asked for
	 * 200x200 uses factors 0.5 and 1.0.
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}

	/**
	 * Reads only the bounds of the default drawable first, then decodes it with a subsample and
	 * scales the result to exactly reqWidth by reqHeight. For an 800x600 image and a 200x200
	 * request, the ratios round up to 4 and 3, so inSampleSize is 4. If either ratio is 1 or less,
	 * no subsampling is applied.
	 */
	public static Bitmap decodeBitmap(Context context, int reqWidth, int reqHeight) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(),
				R.drawable.lorvaria_app_detail_img_defalt, options);

		float realWidth = options.outWidth;
		float realHeight = options.outHeight;
		// 计算缩放比
		int scaleWidth = (int) Math.ceil(realWidth / (float) reqWidth);
		int scaleHeight = (int) Math.ceil(realHeight / (float) reqHeight);

		if (scaleWidth > 1 && scaleHeight > 1) {
			if (scaleWidth > scaleHeight) {
				options.inSampleSize = scaleWidth;
			} else {
				options.inSampleSize = scaleHeight;
			}
		}

		// 把options.inJustDecodeBounds 设回false
		options.inJustDecodeBounds = false;
		Bitmap oldbitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.lorvaria_app_detail_img_defalt, options);
		return Bitmap.createScaledBitmap(oldbitmap, reqWidth,
				reqHeight, true);
	}

}
