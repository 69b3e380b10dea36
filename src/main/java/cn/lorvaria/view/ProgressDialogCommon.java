/*
 * A dialog with no title that holds a centred column: a spinning ProgressBar above dark grey text.
 * The text and the spinner's visibility can change while it shows, and dismissDialog only
 * dismisses a dialog that is showing.
 */
package cn.lorvaria.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的对话框：转圈与提示文字
 */
public class ProgressDialogCommon extends Dialog {
	private final ProgressBar progressImage;
	private final TextView shimmerText;

	public ProgressDialogCommon(Context context) {
		super(context);
		// Must come before setContentView; requesting a window feature after content is added
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		progressImage = new ProgressBar(context);
		shimmerText = new TextView(context);
		shimmerText.setTextColor(Color.DKGRAY);
		layout.addView(progressImage);
		layout.addView(shimmerText);
		setContentView(layout);
	}

	public void setShimmerText(String text) {
		shimmerText.setText(text);
	}

	public void showProgressImage(boolean show) {
		// GONE rather than INVISIBLE, so the spinner takes no space and the text is centred on its
		// own.
		progressImage.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showProgressDialog() {
		show();
	}

	public void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
