/*
 * Hosts the six top-level pages behind a bottom tab bar. Each page is created the first time its
 * tab is chosen, and after that it is only hidden and shown again. Index i means the same page in
 * TABS, pages and createPage, and current holds the visible index. An intent from downloadsIntent
 * arrives in onNewIntent, which moves to the manager page and selects its downloads child page.
 */
package cn.lorvaria.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.lorvaria.fragment.LorvaRiaGameMainFragment;
import cn.lorvaria.fragment.LorvaRiaManagerFragment;
import cn.lorvaria.fragment.LorvaRiaOnlineGamelistFragment;
import cn.lorvaria.fragment.LorvaRiaSingerGamelistFragment;
import cn.lorvaria.fragment.LorvaRiaSoftListMainFragment;
import cn.lorvaria.fragment.MainGiftFragment;

/**
 * 主界面：底部标签栏切换各个顶层页面(添加、隐藏、显示，页面依赖 onHiddenChanged)
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Boolean extra that asks a running activity to open the manager page at its downloads child
	 * page.
	 */
	private static final String SHOW_DOWNLOADS = "show_downloads";
	/**
	 * Index of the manager page in TABS and pages; createPage's default case builds it.
	 */
	private static final int PAGE_MANAGER = 5;
	private static final int MANAGER_DOWNLOADS = 2;
	private static final int[] TABS = {R.id.tab_home, R.id.tab_single, R.id.tab_online, R.id.tab_soft,
			R.id.tab_gift, R.id.tab_manager};
	private final Fragment[] pages = new Fragment[TABS.length];
	/**
	 * Starts at -1 so that the first showPage has no page to hide.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are made anew by showPage, so none is restored from a saved state.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		for (int id : TABS) {
			findViewById(id).setOnClickListener(this);
		}
		showPage(0);
	}

	/**
	 * 打开主界面管理页的下载页面
	 */
	public static Intent downloadsIntent(Context context) {
		// CLEAR_TOP together with SINGLE_TOP delivers the intent to the running MainActivity
		// through onNewIntent instead of creating a new one.
		return new Intent(context, MainActivity.class).putExtra(SHOW_DOWNLOADS, true)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra(SHOW_DOWNLOADS, false)) {
			showPage(PAGE_MANAGER);
			// showPage only commits its transaction, and the commit runs later; running it here
			// makes sure the manager page is attached before its pager field is read.
			getSupportFragmentManager().executePendingTransactions();
			LorvaRiaManagerFragment.vp_gift.setCurrentItem(MANAGER_DOWNLOADS);
		}
	}

	private Fragment createPage(int index) {
		switch (index) {
		case 0:
			return new LorvaRiaGameMainFragment();
		case 1:
			return new LorvaRiaSingerGamelistFragment();
		case 2:
			return new LorvaRiaOnlineGamelistFragment();
		case 3:
			return new LorvaRiaSoftListMainFragment();
		case 4:
			return new MainGiftFragment();
		default:
			return new LorvaRiaManagerFragment();
		}
	}

	private void showPage(int index) {
		if (index == current) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			transaction.hide(pages[current]);
		}
		// A page is added once and only shown on later visits, so it keeps its state.
		if (pages[index] == null) {
			pages[index] = createPage(index);
			transaction.add(R.id.main_content, pages[index]);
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
