/*
 * Adapter for a ListView of apps whose updates are ignored, one row per UpdateAppListItemData,
 * showing the app's icon, label, installed version, newer version and size. Each row has a menu
 * panel that changeImageVisable toggles. The adapter remembers the last toggled position and its
 * visibility so getView can restore that state when row views are recycled. A row's detail area
 * opens LorvaRiaAppDetailActivity with the row data. Its cancel-ignore button moves the entry from
 * LorvaRiaUpdateActivity.ignoreDataList into rowDataList, refreshes the list, and deletes the
 * matching IgnoreUpdateData record on a background thread.
 */
package cn.lorvaria.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.activity.LorvaRiaAppDetailActivity;
import cn.lorvaria.activity.LorvaRiaUpdateActivity;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.data.IgnoreUpdateData;
import cn.lorvaria.data.UpdateAppListItemData;
import cn.lorvaria.market.R;
import cn.lorvaria.sqlite.ContentDB;
import cn.lorvaria.tools.MessageHandler;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 忽略更新
 */
public class LorvaRiaAppignoredListAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<UpdateAppListItemData> dataList;
    private final MessageHandler messageHandler;
    private final ListView listView;
    /**
     * Position whose menu was last toggled. The initial 0 also serves, in getView, as the case
     * where other rows' menus are not forced hidden.
     */
    private int mLastPosition = 0;
    /**
     * Row view last passed to changeImageVisable, kept so its menu can be collapsed when a
     * different row is toggled.
     */
    private View mLastView;
    private DbUtils db;
    /**
     * Menu visibility to restore when the row at mLastPosition is bound again; starts hidden.
     */
    private int mLastVisibility = View.GONE;

    public LorvaRiaAppignoredListAdapter(Activity activity,
                                        List<UpdateAppListItemData> dataList, ListView lv) {
        this.activity = activity;
        this.dataList = dataList;
        listView = lv;
        // Opens the xUtils database named by ContentDB.DNNAME; the cancel-ignore handler deletes
        // records from it.
        db = DbUtils.create(activity, ContentDB.DNNAME);
        messageHandler = new MessageHandler(Looper.getMainLooper());
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        if (null != dataList) {
            return dataList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Null is returned only for a null or empty list; any other position is passed straight to
        // List.get without a range check.
        if (null != dataList && 0 != dataList.size()) {
            return dataList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewgroup) {
        final PackageInfo packageInfo = dataList.get(position)
                .getPackageInfo();
        final AppListItemData rowData = dataList.get(position).getData();
        CancelRowViewCache cache = null;

        // Inflates when there is no convertView or it carries no holder tag. relMenu is looked up
        // at once because menu toggling reads the field directly rather than through a getter.
        if (null == view || null == view.getTag()) {
            view = View.inflate(activity, R.layout.lorvaria_ignored__item,
                    null);
            cache = new CancelRowViewCache(view);
            cache.relMenu = (RelativeLayout) view.findViewById(R.id.menu);
            view.setTag(cache);
        } else {

            cache = (CancelRowViewCache) view.getTag();
        }
        // Recycled views keep the previous row's menu visibility, so it is reset here. For
        // example, with mLastPosition 3 and VISIBLE, row 3 shows its menu, and row 5 bound into a
        // reused view is hidden. When mLastPosition is 0, other rows keep whatever visibility the
        // reused view had.
        if (mLastPosition == position) {
            // 进行状态保存，保存当前的状态
            cache.relMenu.setVisibility(mLastVisibility);
        } else {
            if (0 != mLastPosition) {
                cache.relMenu.setVisibility(View.GONE);
            }
        }
        // The icon and label are loaded from PackageManager on every bind, using the installed
        // PackageInfo.
        cache.getIcoImgView().setImageDrawable(
                packageInfo.applicationInfo.loadIcon(activity
                        .getPackageManager()));
        cache.getNameTextView().setText(
                packageInfo.applicationInfo.loadLabel(
                        activity.getPackageManager()).toString());

        // The newer version comes from the row data, while the installed one comes from
        // PackageInfo. For example, versions "2.1" displays as "V2.1", and size 12 as "大小:12M".
        cache.getNewVersion().setText("V" + rowData.getVersions());
        cache.getVerTextView().setText(
                "版本：\tV " + packageInfo.versionName + "-");
        cache.getAppSize().setText("大小:" + rowData.getSize() + "M");
        // Listeners are set again on every bind so that reused views capture this row's position
        // and data.
        cache.getDetail().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity,
                        LorvaRiaAppDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", rowData);
                bundle.putBoolean("issoft", true);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        cache.getIgnoreBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The key is built from the installed versionCode and packageName before the lists
                // are changed, while dataList.get(position) still refers to this row.
                final IgnoreUpdateData ignoreUpdateData = new IgnoreUpdateData(dataList.get(position).getPackageInfo().versionCode, dataList.get(position).getPackageInfo().packageName);
                // Adds the entry back to the update list and then removes it from the ignore list;
                // the adapter is refreshed after both changes.
                LorvaRiaUpdateActivity.rowDataList.add(dataList.get(position));
                LorvaRiaUpdateActivity.ignoreDataList.remove(dataList.get(position));
                notifyDataSetChanged();
                // Once nothing is left ignored, the hosting activity is closed.
                if (LorvaRiaUpdateActivity.ignoreDataList.size() == 0) {
                    activity.finish();
                }
                // The database delete runs off the UI thread. A DbException is only printed, so
                // the in-memory lists stay changed even if the stored record remains.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // 首先把原来的相应的appkey的对应的table记录给删除
                            db.delete(IgnoreUpdateData.class, WhereBuilder.b("appkey", "=", ignoreUpdateData.getAppkey()));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();


            }
        });
        return view;
    }

    
    /**
     * Collapses the previously opened menu if a different row is toggled, records this row as the
     * last one, then flips its menu between VISIBLE and GONE. For example, tapping row 2 opens its
     * menu; tapping row 4 closes row 2's menu and opens row 4's; tapping row 4 again closes it.
     */
    public void changeImageVisable(View view, int position) {
    	if (null != mLastView) {
			if (mLastPosition != position) {
				CancelRowViewCache cache = (CancelRowViewCache) mLastView.getTag();
				if (cache.relMenu.getVisibility() == View.VISIBLE) {
					cache.relMenu.setVisibility(View.GONE);
					mLastVisibility = View.GONE;
				}
			}
    	}
		mLastPosition = position;
		mLastView = view;
		// 通过View获取到holder对象的引用
		CancelRowViewCache cache = (CancelRowViewCache) view.getTag();
		int visible = cache.relMenu.getVisibility();
		// A menu that is INVISIBLE matches neither case and is left unchanged, as is
		// mLastVisibility.
		switch (visible) {
		case View.VISIBLE:
			cache.relMenu.setVisibility(View.GONE);
			mLastVisibility = View.GONE;
			break;
		case View.GONE:
			cache.relMenu.setVisibility(View.VISIBLE);
			mLastVisibility = View.VISIBLE;
			break;
		default:
			break;
		}
    }

    /**
     * Row view holder that looks up each child with findViewById on first access and caches it, so
     * later binds of the same view skip the lookup.
     */
    class CancelRowViewCache {

        private final View rowView;
        /**
         * 图标组件
         */
        private ImageView icoImgView;

        /**
         * 游戏名字
         */
        private TextView nameTextView;

        /**
         * 版本内容
         */
        private TextView verTextView;

        private Button cancelIgnoreBtn;

        /**
         * 新版本标记
         */
        private TextView newVersion;

        /**
         * 菜单Layout
         */
        RelativeLayout relMenu;

        /**
         * 游戏大小
         */
        private TextView appSizeTextView;
        /**
         * 详情
         */
        private RelativeLayout rel_detail;



        public RelativeLayout getDetail() {

            if (null == rel_detail) {
                rel_detail = (RelativeLayout) rowView
                        .findViewById(R.id.rel_detail);
            }

            return rel_detail;
        }

        /**
         * @return 软件新版本
         */
        public TextView getNewVersion() {

            if (null == newVersion) {
                newVersion = (TextView) rowView
                        .findViewById(R.id.app_new_version);
            }

            return newVersion;
        }

        /**
         * @return 软件大小
         */
        public TextView getAppSize() {
            if (null == appSizeTextView) {
                appSizeTextView = (TextView) rowView
                        .findViewById(R.id.appsize);
            }

            return appSizeTextView;
        }

        public CancelRowViewCache(View v) {
            rowView = v;
        }

        /**
         * @return 软件图标
         */
        public ImageView getIcoImgView() {
            if (null == icoImgView) {
                icoImgView = (ImageView) rowView.findViewById(R.id.app_ico_img);
            }
            return icoImgView;
        }

        /**
         * @return 名称显示
         */
        public TextView getNameTextView() {
            if (null == nameTextView) {
                nameTextView = (TextView) rowView
                        .findViewById(R.id.app_name_text);
            }
            return nameTextView;
        }


        /**
         * @return 版本显示
         */
        public TextView getVerTextView() {
            if (null == verTextView) {
                verTextView = (TextView) rowView
                        .findViewById(R.id.app_version_text);
            }
            return verTextView;
        }


        /**
         * Unlike the other getters, this one repeats the lookup on every call instead of reusing
         * the cached field.
         */
        public Button getIgnoreBtn() {
            cancelIgnoreBtn = (Button) rowView
                    .findViewById(R.id.cancel_ignore_btn);

            return cancelIgnoreBtn;
        }


    }
}
