package cn.lorvaria.market;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

/**
 * 主界面：底部标签栏切换各个顶层页面(添加、隐藏、显示，页面依赖 onHiddenChanged)
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private static final int[] TABS = {R.id.tab_home, R.id.tab_single, R.id.tab_online, R.id.tab_soft,
			R.id.tab_gift, R.id.tab_manager};
	private final Fragment[] pages = new Fragment[TABS.length];
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		for (int id : TABS) {
			findViewById(id).setOnClickListener(this);
		}
		showPage(0);
	}

	private Fragment createPage(int index) {
		switch (index) {
		default:
			return null;
		}
	}

	private void showPage(int index) {
		if (index == current) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (current >= 0 && pages[current] != null) {
			transaction.hide(pages[current]);
		}
		if (pages[index] == null) {
			pages[index] = createPage(index);
			if (pages[index] != null) {
				transaction.add(R.id.main_content, pages[index]);
			}
		} else {
			transaction.show(pages[index]);
		}
		transaction.commit();
		for (int i = 0; i < TABS.length; i++) {
			findViewById(TABS[i]).setSelected(i == index);
		}
		current = index;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TABS.length; i++) {
			if (TABS[i] == v.getId()) {
				showPage(i);
			}
		}
	}
}
