/*
 * Lists AppListItemData rows stored locally through xUtils DbUtils and opens a detail screen for a
 * tapped row. onCreate sets the layout and opens the database ContentDB.DNNAME at version 1. It
 * then calls intview, which wires the back button and reads every stored row once, followed by
 * intlisten, which attaches an empty view, a click handler and an adapter over that list. The rows
 * are read only in onCreate, so rows stored later show only after the activity is created again.
 */
package cn.lorvaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.lorvaria.adapter.LorvaRiaTyGameListAdapter;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.market.R;
import cn.lorvaria.sqlite.ContentDB;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class LorvaRiaCollectPage extends LorvaRiaBaseActivity {

	private ListView list;
	private DownloadManager downloadManager;
	private DbUtils db;
	private List<AppListItemData> listdata;
	private View empView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorvaria_activity_listcollect);
		downloadManager = DownloadService
				.getDownloadManager(this);
		// Opened at version 1 with an upgrade listener that does nothing, so no migration runs on
		// a version change.
		db = DbUtils.create(mContext, ContentDB.DNNAME, 1,
				new DbUtils.DbUpgradeListener() {

					@Override
					public void onUpgrade(DbUtils db, int oldVersion,
							int newVersion) {

					}
				});
		intview();
		intlisten();
	}

	private void intview() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list = (ListView) findViewById(R.id.lorvaria_ty_list_ty);
		empView = findViewById(R.id.tv_search_none_result);
		try {
			// Reads every AppListItemData row; on DbException the trace is printed and listdata
			// stays at its default null.
			listdata = db.findAll(Selector.from(AppListItemData.class));
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	private void intlisten() {
		// The empty view is shown while the adapter reports no rows.
		list.setEmptyView(empView);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(LorvaRiaCollectPage.this,
						LorvaRiaAppDetailActivity.class);
				Bundle bundle = new Bundle();
				// position indexes listdata directly, which holds because no header is added to
				// this list. issoft is passed as false.
				bundle.putSerializable("data", listdata.get(position));
				bundle.putBoolean("issoft", false);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Width is passed as 0 and both flags as false.
		list.setAdapter(new LorvaRiaTyGameListAdapter(this, listdata, false,false,
				list,0));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		super.onPanelClosed(featureId, menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
