/*
 * Base fragment that gives subclasses centered toasts and one lazily created progress bar overlaid
 * on the activity's content view. Each show call reuses the same bar, removes it from the content
 * view and adds it back centered at 100×100, and hiding only sets it GONE while it stays attached.
 * The lifecycle overrides only call super.
 */
package cn.lorvaria.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Fragment基类，提供Toast和加载进度条
 *
 */
public class BaseFragment extends Fragment {

    private ProgressBar progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void showMyToastLong(String msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    public void showMyToastShort(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * Concatenating with "" turns a null message into the text "null" instead of passing null on.
     */
    private void showToast(String msg, int duration) {
        Toast toast = Toast.makeText(getActivity(), "" + msg, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showProgressDialog() {
        showProgressDialog("正在加载", true);
    }

    public void showProgressDialog(String msg) {
        showProgressDialog(msg, false);
    }

    /**
     * Any exception here is swallowed, so a call while the fragment has no activity ends without
     * showing anything.
     */
    public void showProgressDialog(String msg, boolean isProgress) {
        try {
            if (progress == null) {
                progress = new ProgressBar(getActivity());

            }
            progress.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    100, 100);
            progress.setLayoutParams(params);
            // Gravity is set after setLayoutParams, but on the same params object, so it still
            // applies when the bar is added.
            params.gravity = Gravity.CENTER;
            ViewGroup content = (ViewGroup) getActivity().findViewById(
                    android.R.id.content);
            // 先移除，避免重复添加同一个进度条

            try {
                // addView throws if the view already has a parent, so removing first lets repeated
                // calls re-add the same bar.
                content.removeView(progress);
            } catch (Exception e) {
            }
            content.addView(progress);
        } catch (Exception e) {
        }
    }

    /**
     * The bar stays in the content view; the next show call sets it VISIBLE and re-adds it.
     */
    public void hideProgerssDialog() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

}
