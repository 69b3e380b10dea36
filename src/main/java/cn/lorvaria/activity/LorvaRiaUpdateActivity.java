/*
 * Builds the list of installed non-system apps that have a newer version on offer, split into
 * updates to show and updates the user chose to ignore. getUpdateList takes the list from
 * MainApplication.updateAppList when present, otherwise getUpdateListDataAgain posts every
 * installed package and version code to the checkupdate service and parses the JSON reply with
 * Gson. Both paths match offers against ignore records in the local database, refill the static
 * rowDataList and ignoreDataList in place, and post the adapter refresh and total-size update to
 * the main thread through MessageHandler. onResume prunes rows whose app has since been updated or
 * removed. The static lists, adapter and views are shared with setAppSize and the adapter.
 */
package cn.lorvaria.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.adapter.LorvaRiaUpdateListAdapter;
import cn.lorvaria.common.DataGeterImpl;
import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.data.IgnoreUpdateData;
import cn.lorvaria.data.UpdateAppListItemData;
import cn.lorvaria.fragment.LorvaRiaBaseFragment;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import cn.lorvaria.sqlite.ContentDB;
import cn.lorvaria.tools.MessageHandler;
import cn.lorvaria.tools.NetTool;
import cn.lorvaria.tools.PackageTool;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ToastUtils;
import com.lidroid.xutils.exception.DbException;
import com.ruiyi.lib.hfb.umeng.UmengEvents;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class LorvaRiaUpdateActivity extends LorvaRiaBaseFragment
{
	/**
	 * Shared with UpAdapter, which was built on this same object, so loaders clear and refill it
	 * rather than assign a new list.
	 */
	public static List<UpdateAppListItemData>	rowDataList			= 
			
			new ArrayList<UpdateAppListItemData>();
	public static int							rsSize;
	private DataGeterImpl						dataGeter;
	/**
	 * Static so the static setAppSize can reach them; they are set in findView, which must run
	 * before setAppSize.
	 */
	private static ListView						updateList;
	private static TextView						totalSize;
	private static Button						updateALL;
	/**
	 * Offers hidden by an ignore record, filled by both loaders next to rowDataList.
	 */
	public static List<UpdateAppListItemData>	ignoreDataList		= 
			
			new ArrayList<UpdateAppListItemData>();
	public static LinearLayout					lookignored;
	private MessageHandler						messageHandler;
	private DisplayMetrics						metric;
	private Dialog								dialog;
	private TextView							tvTitlr;
	private View								update;
	private List<AppListItemData>						updateAppList;
	private View								error_layout;
	private DbUtils db;
	public static LorvaRiaUpdateListAdapter		UpAdapter;
	/**
	 * Count of offers whose app is installed and not ignored; after a load it equals the size of
	 * rowDataList.
	 */
	public static int							upNum;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}
	
	/**
	 * The view and data are built once and cached in update; later calls reuse it and detach it
	 * from its old parent, since a view with a parent cannot be added again. findView must precede
	 * intView, which needs the views, and getUpdateList, which needs error_layout and the adapter.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if(update==null)
		{
			update = View.inflate(getActivity(), R.layout.lorvaria_activity_update, null);
			dataGeter=new DataGeterImpl();
			messageHandler = new MessageHandler(Looper.getMainLooper());
			metric = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
			// Opens the local database at version 1 with an empty upgrade hook; it is only read
			// here, for IgnoreUpdateData records.
			db = DbUtils.create(getActivity(), ContentDB.DNNAME,1,new DbUtils.DbUpgradeListener()
			{
				
				@Override
				public void onUpgrade(DbUtils arg0, int arg1, int arg2)
				{
				}
			});
			findView();
			intView();
			getUpdateList();
		}
		ViewGroup parent = (ViewGroup) update.getParent();
        if (parent != null) {
            parent.removeView(update);
        }
		return update;
	}
	
	/**
	 * The dialog is built once, at 90% of the screen width (1080 px gives 972), with its button
	 * listeners; later calls show the existing dialog again.
	 */
	public void showDialog()
	{
        View view = View.inflate(getActivity(), R.layout.lorvaria_ignore_dialog, null);
        Button btnPaste = (Button) view.findViewById(R.id.copy_number_btn);
        ImageView close= (ImageView) view.findViewById(R.id.number_close_img);
        if(!getActivity().isFinishing())
        {
            if (dialog == null) {
                dialog = new Dialog(getActivity(), R.style.dialog);
                dialog.setContentView(view);
                dialog.setCancelable(false);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = metric.widthPixels *9/10;
                window.setAttributes(lp);
                window.setGravity(Gravity.CENTER);
                dialog.show();
                btnPaste.setOnClickListener(new View.OnClickListener() {

                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }
            // Failures of show are swallowed, so a call at a bad moment does nothing.
            try {
                dialog.show();
            } catch (Exception e) {
            }
        }
    }	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// The shared lists may have changed while this page was hidden, so the list is redrawn
		// whenever it becomes visible.
		if (isVisibleToUser&&UpAdapter!=null)
		{
			UpAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onHiddenChanged(boolean hidden) {

	    super.onHiddenChanged(hidden);
	}
	/**
	 * Fetches offers from the server, hiding the error view while the request runs.
	 * installAppsMap, keyed by package name, decides which offers become rows.
	 */
	private void getUpdateListDataAgain()
	{
	    showProgressDialog();
	    error_layout.setVisibility(View.GONE);

	    String url=DataTypeMap.NetHeadURL.NEW_COLLETC_URL+"m=android&a=checkupdate";
	    final List<PackageInfo> installAppList =PackageTool.getInstalledNonSysAppList(getActivity());
	    final Map<String,PackageInfo> installAppsMap=new HashMap<>();
	    for(PackageInfo p:installAppList)
        {
            installAppsMap.put(p.packageName,p);
        }
	    StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String s)
					{
					    try
                        {
                            // A null, "false" or empty body means no data: the lists keep their
                            // contents and only the progress dialog closes.
                            if(s!=null&& !"false".equals(s)&& !"".equals(s))
                            {
                                // throws JSONException if the response is not a JSON array
                                new JSONArray(s);
                                Gson gson = new Gson();
                                updateAppList = gson.fromJson(s, new TypeToken<List<AppListItemData>>()
                                {
                                }.getType());

                                    // If the query fails the list stays empty and nothing is
                                    // ignored.
                                    List<IgnoreUpdateData> ignoreList=new ArrayList<>();
                                    try
                                    {
                                        ignoreList=db.findAll(IgnoreUpdateData.class);
                                    } catch (DbException e)
                                    {
                                        e.printStackTrace();
                                    }
                                if(rowDataList!=null&&rowDataList.size()>0)
                                {
                                    rowDataList.clear();
                                }
                                if(ignoreDataList!=null&&ignoreDataList.size()>0)
                                {
                                    ignoreDataList.clear();
                                }

                                upNum =0;
                                for(AppListItemData update:updateAppList)
                                {
                                    if(ignoreList!=null&&ignoreList.size()>0)
                                    {
                                        for(IgnoreUpdateData ignore:ignoreList)
                                        {
                                            // An ignore record hides an offer when its version
                                            // code is at least the offered one: ignored 12 with
                                            // offer 12 is hidden, offer 13 is listed. Removing the
                                            // package from installAppsMap keeps it out of
                                            // rowDataList below.
                                            if(ignore.getAppkey().equals(update.getAppkey())&&ignore.getVersioncode()>=update.getVersioncode())
                                            {
                                                ignoreDataList.add(new UpdateAppListItemData(ignore.getAppkey(),installAppsMap.get(ignore.getAppkey()),update));
                                                installAppsMap.remove(ignore.getAppkey());
                                            }
                                        }
                                    }
                                    // Offers for apps not installed, or removed above as ignored,
                                    // are skipped.
                                    if(installAppsMap.containsKey(update.getAppkey())){
                                        upNum++;
                                    }
                                    if(installAppsMap.containsKey(update.getAppkey())){
                                        rowDataList.add(new UpdateAppListItemData(update.getAppkey(),installAppsMap.get(update.getAppkey()), update));
                                    }
                                }
                                // Adapter and views may only be touched on the main thread, so the
                                // refresh runs as a HandlerMission on the main looper.
                                Message message=Message.obtain();
                                message.obj = new MessageHandler.HandlerMission(){
                                    @Override
                                    public void exec()
                                    {
                                        if(UpAdapter!=null)
                                        {
                                            UpAdapter.notifyDataSetChanged();
                                            setAppSize();
                                        }
                                    }
                                };
                                messageHandler.sendMessage(message);
                            }
                            hideProgerssDialog();
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            hideProgerssDialog();
                        }
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError volleyError)
					{
                        ToastUtils.show(getActivity(),volleyError.toString());
                        hideProgerssDialog();
                        // Tapping the error view asks again.
                        error_layout.setVisibility(View.VISIBLE);
                        error_layout.setOnClickListener(v -> getUpdateListDataAgain());
					}
				}) {

			// Volley reads this when it builds the POST body; the value joins pairs like
			// "com.a|||12||||com.b|||3", and no installed apps gives an empty string.
			@Override
			protected Map<String, String> getParams()
			{
                for(PackageInfo p:installAppList)
                {
                    installAppsMap.put(p.packageName,p);
                }
                StringBuilder sb = new StringBuilder();
                boolean isFirstInfo=true;
                for (PackageInfo pinfo : installAppList)
                {
                    if (!isFirstInfo)
                    {
                        sb.append("||||");
                    }
                    sb.append(pinfo.packageName + "|||" + pinfo.versionCode);
                    isFirstInfo=false;
                }
                String installAppInfos = sb.toString();
				Map<String, String> params = new HashMap<String, String>();
				params.put("userAppInfos", installAppInfos);
				return params;
			}
            };
		
		stringRequest.setShouldCache(true);
		MainApplication.queue.add(stringRequest);
	
		
	}
	/**
	 * Offline it shows the error view, whose tap fetches from the server. Online it reuses
	 * MainApplication.updateAppList and applies the same ignore and install matching as the
	 * network path, and only a null cached list triggers a request. Any exception is printed and
	 * the lists stay as they were.
	 */
	private void getUpdateList()
	{
		if(NetTool.isConnecting(getActivity()))
		{


			try
			{
				List<PackageInfo> il= PackageTool.getInstalledNonSysAppList(getActivity());
				Map<String,PackageInfo> installAppsMap=new HashMap<>();
				for(PackageInfo p:il)
				{
					installAppsMap.put(p.packageName,p);
				}
				updateAppList = MainApplication.updateAppList;
				if(updateAppList==null)
				{
					getUpdateListDataAgain();
					return;
				}
					List<IgnoreUpdateData> ignoreList=new ArrayList<>();
					try
					{
						ignoreList=db.findAll(IgnoreUpdateData.class);
					} catch (DbException e)
					{
						e.printStackTrace();
					}
				if(rowDataList!=null&&rowDataList.size()>0)
				{
					rowDataList.clear();
				}
				if(ignoreDataList!=null&&ignoreDataList.size()>0)
				{
					ignoreDataList.clear();
				}
				upNum =0;
				for(AppListItemData update:updateAppList)
				{
					if(ignoreList!=null&&ignoreList.size()>0)
					{
						for(IgnoreUpdateData ignore:ignoreList)
						{
							if(ignore.getAppkey().equals(update.getAppkey())&&ignore.getVersioncode()>=update.getVersioncode())
							{
								ignoreDataList.add(new UpdateAppListItemData(ignore.getAppkey(),installAppsMap.get(ignore.getAppkey()),update));
								installAppsMap.remove(ignore.getAppkey());
							}
						}
					}
					if(installAppsMap.containsKey(update.getAppkey())){
						upNum++;
					}
					if(installAppsMap.containsKey(update.getAppkey())){
						rowDataList.add(new UpdateAppListItemData(update.getAppkey(),installAppsMap.get(update.getAppkey()),update));
					}
				}
				Message message=Message.obtain();
				message.obj = new MessageHandler.HandlerMission(){
					@Override
					public void exec()
					{
						if(UpAdapter!=null){
							UpAdapter.notifyDataSetChanged();
							setAppSize();
						}
					}
				};
				messageHandler.sendMessage(message);
				hideProgerssDialog();

			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}else{
			error_layout.setVisibility(View.VISIBLE);
			error_layout.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View arg0) {
					getUpdateListDataAgain();
				}
			});
		}

	}
	
	/**
	 * Looks up the views of the cached layout; all later setup depends on these fields.
	 */
	private void findView()
	{
		updateList=(ListView) update.findViewById(R.id.update_list_view);
		lookignored = (LinearLayout) update.findViewById(R.id.look_ignored_btn);
		totalSize = (TextView) update.findViewById(R.id.total_size);
		error_layout=update.findViewById(R.id.public_baseactivity_error_include);
		updateALL=(Button)update.findViewById(R.id.gamedoggamelist_best);
	}
	/**
	 * Row taps open the detail screen with that row's offer data and issoft set to true; the
	 * adapter is bound to the shared rowDataList so refills show up after notifyDataSetChanged.
	 */
	private void intView()
	{
		updateList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                Intent intent = new Intent(getActivity(), LorvaRiaAppDetailActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("data", rowDataList.get(position).getData());
                b.putBoolean("issoft", true);
                intent.putExtras(b);
                startActivity(intent);
            }
        });
		lookignored.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(getActivity(), LorvaRiaIgnrUpdateActivity.class);
				startActivity(intent);
			}
		});
		UpAdapter = new LorvaRiaUpdateListAdapter(LorvaRiaUpdateActivity.this, rowDataList, updateList);
		updateList.setAdapter(UpAdapter);
		updateList.setVisibility(View.VISIBLE);
		setAppSize();
	}
	/**
	 * Adds up the size of each row and formats it with two decimals: 12.5 and 3.256 give "15.76",
	 * and no rows give "0.00". The button appears once there are rows, and its listener is
	 * replaced on each call.
	 */
	public static void setAppSize()
	{
		float sumSize = 0;
		for (int i = 0; i < rowDataList.size(); i++)
		{
			float size = rowDataList.get(i).getData().getSize();
			sumSize += size;
		}
		DecimalFormat df = new DecimalFormat("##0.00");
		String sizeStr = df.format(sumSize);
		totalSize.setText(sizeStr);
		if(rowDataList.size()>0)
		{
			updateALL.setVisibility(View.VISIBLE);
		}
		updateALL.setOnClickListener(v ->
        {
            // The label toggles between its two texts, then each visible row's own update button
            // is clicked so that row does its own start or pause.
            if(updateALL.getText().equals("全部更新"))
            {
                updateALL.setText("全部暂停");
            }else
            {
                updateALL.setText("全部更新");
            }
            for(int i=0;i<rowDataList.size();i++)
            {
                View view=updateList.getChildAt(i);
                // only rows currently on screen have a child view
                if(view==null)
                {
                    continue;
                }
                View btn=view.findViewById(R.id.update_app_btn);
                btn.performClick();
            }
        });

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Off the main thread, re-reads installed packages and keeps only rows whose installed
		// version is still below the offered one. Apps updated or removed since the last load drop
		// out. The thread works on a copy; the shown list changes on the main thread alone.
		final List<UpdateAppListItemData> rows = new ArrayList<UpdateAppListItemData>(rowDataList);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				List<PackageInfo> allPiList = PackageTool.getInstalledNonSysAppList(getActivity());
				final List<UpdateAppListItemData> updateItemList = new ArrayList<UpdateAppListItemData>();
				for (UpdateAppListItemData updateListItemData : rows)
				{
					for (PackageInfo pInfor : allPiList)
					{
						String packageName = pInfor.packageName;
						if (packageName.equals(updateListItemData.getData().getAppkey()))
						{
							int currentVersion = pInfor.versionCode;
							int newVersion = updateListItemData.getData().getVersioncode();
							// Installed 12 with offer 13 stays; installed 13 drops; a removed app
							// matches no package and drops.
							if (currentVersion < newVersion)
							{
								UpdateAppListItemData updateItem = new UpdateAppListItemData(updateListItemData.getData().getAppkey(), pInfor, updateListItemData.getData());
								updateItemList.add(updateItem);
							}
						}
					}
				}
				Message msg = Message.obtain();
				msg.obj = new MessageHandler.HandlerMission()
				{
					@Override
					public void exec()
					{
						// Refilled in place so UpAdapter keeps the same list object, unless a newer
						// load has refilled it meanwhile.
						if (rowDataList.equals(rows))
						{
							rowDataList.clear();
							rowDataList.addAll(updateItemList);
						}
						if (UpAdapter != null)
						{
							UpAdapter.notifyDataSetChanged();
							setAppSize();
						}
					}
				};
				messageHandler.sendMessage(msg);
			}
		}).start();
		// Paired with the page-end event in onPause.
		UmengEvents.onPageStart(getActivity(), "update");
	}
	
	


	@Override
	public void onPause()
	{
		super.onPause();
		UmengEvents.onPageEnd(getActivity(), "update");
	}

	@Override
	public void onDestroy()
	{
		// dialog is null unless showDialog ran; the catch absorbs that case.
		try
		{
			dialog.dismiss();
			dialog = null;
		} catch (Exception e)
		{

		}
		super.onDestroy();
	}


}
