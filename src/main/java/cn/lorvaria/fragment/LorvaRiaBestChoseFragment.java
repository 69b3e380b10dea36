/*
 * Builds the featured page: two ad banners, two collection images and four short app lists, each
 * list shown in a MyListview inside a scroll view. onCreateView inflates the layout once per
 * fragment instance and then calls loadview (finds views, builds the adapters and registers them
 * in DataTypeMap.adapterlist), reLoadlistView (adds placeholder rows) and loadlisten (sets click
 * handlers and starts all network requests), in that order. Every request goes onto
 * MainApplication.queue. Each list's response listener later replaces the contents of its backing
 * list and notifies the matching adapter, so the four lists are shared between the UI and the
 * Volley callbacks. onDestroyView takes the adapters off the shared adapter list, and the kept
 * view re-adds them on the next onCreateView; onResume and onHiddenChanged only redraw the
 * adapters.
 */
package cn.lorvaria.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lorvaria.activity.CommonSoftwarePage;
import cn.lorvaria.activity.LorvaRiaAppDetailActivity;
import cn.lorvaria.activity.LorvaRiaCollectSubPage;
import cn.lorvaria.activity.LorvaRiaFindlistActivity;
import cn.lorvaria.activity.LorvaRiaHotlistActivity;
import cn.lorvaria.adapter.LorvaRiaNewMainGameListAdapter;
import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.common.NetAddress;
import cn.lorvaria.data.AdverData;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.data.CollectionListItemData;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import cn.lorvaria.util.LogUtil;
import cn.lorvaria.view.MyListview;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.ruiyi.lib.hfb.umeng.UmengEvents;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精选Fragment
 *
 */
public class LorvaRiaBestChoseFragment extends BaseFragment {

    /**
     * Shared by all instances and overwritten on every onCreateView. It points to external storage
     * when that is mounted, otherwise to a fixed path under /data/data for the cn.lorvaria.market
     * package.
     */
    public static String downPath = Environment.getExternalStorageDirectory()
            + "/gamedogmarket/gamed/";
    /**
     * Root view, inflated once and kept across onCreateView calls; null means this instance has
     * not built its UI yet, which is what decides whether onCreateView does the full setup.
     */
    private View bestChose;
    private MyListview gamemain_grid_jptj;// 精品推荐列表
    private MyListview gamemain_grid_xxyx;// 休闲游戏列表
    private MyListview gamemain_grid_rmwy;// 热门网游列表
    private MyListview gamemain_grid_yyrj;// 影音软件列表
    private ScrollView scrollView;

    private LorvaRiaNewMainGameListAdapter adaper_jptj; // 精品推荐适配器
    private List<AppListItemData> list_jptj = new ArrayList<AppListItemData>();

    private LorvaRiaNewMainGameListAdapter adaper_xxyx; // 休闲游戏适配器
    private List<AppListItemData> list_xxyx = new ArrayList<AppListItemData>();

    private LorvaRiaNewMainGameListAdapter adaper_rmwy; // 热门网游适配器
    private List<AppListItemData> list_rmwy = new ArrayList<AppListItemData>();

    private LorvaRiaNewMainGameListAdapter adaper_yyrj; // 影音软件适配器
    private List<AppListItemData> list_yyrj = new ArrayList<AppListItemData>();

    /**
     * Starts true and is cleared by the first reLoadlistView call, so placeholder rows are added
     * at most once per fragment instance even if that method were called again.
     */
    private boolean isInit = true;
    private DownloadManager downloadManager;

    private TextView xx_more; // 休闲游戏更多
    private TextView best_more;// 精品推荐更多
    private TextView soft_more; // 影音软件更多
    private TextView hot_more; // 热门网游

    /**
     * Screen width in pixels, read at the start of each onCreateView; loadview passes it to every
     * adapter constructor, so it must be set before loadview runs.
     */
    private int width;
    private ImageView icon_zuire;// 最热
    private ImageView icon_find; // 发现好游
    private ImageView icon_bibei; // 必备
    private ImageView icon_zhuanti; // 专题

    private ImageView lorvaria_bannerone; // 推荐图1
    private ImageView lorvaria_bannertwo; // 推荐图2
    private ImageView lorvaria_collectone;// 推荐图3
    private ImageView lorvaria_collecttwo; // 推荐图4

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The width is read before the view is built because the adapters receive it in their
        // constructors and keep no other source for it in this class.
        WindowManager wm = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        // The download directory is chosen again on every onCreateView, and because downPath is
        // static, the latest choice applies to every instance that reads it afterwards.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            downPath = Environment.getExternalStorageDirectory()
                    + "/gamedogmarket/gamed/";
        } else {
            downPath = "/data/data/cn.lorvaria.market/" + "gamedogmarket/gamed/";
        }

        // Fetched with the application context on every onCreateView; onDestroyView skips both the
        // adapter removal and the backup when this is still null.
        downloadManager = DownloadService
                .getDownloadManager(getActivity().getApplicationContext());

        // Inflation, adapter setup, the network loads and listener wiring run only for the first
        // view of this fragment instance. Later calls reuse the same view, lists and adapters
        // without requesting anything again, and only register the adapters again.
        if (bestChose == null) {
            bestChose = View
                    .inflate(getActivity(), R.layout.lorvaria_frament_bestchose, null);

            // loadview must come first: it sets the view fields and adapters that loadlisten
            // attaches listeners to and that the response callbacks notify. reLoadlistView then
            // fills the same list objects the adapters were built on, so rows can show before any
            // response arrives.
            loadview();
            reLoadlistView();
            loadlisten();
            if (scrollView != null) {
                scrollView.smoothScrollTo(0, 20);
            }
        } else {
            // onDestroyView took the adapters off the shared list; the kept view registers them again.
            DataTypeMap.adapterlist.add(adaper_jptj);
            DataTypeMap.adapterlist.add(adaper_xxyx);
            DataTypeMap.adapterlist.add(adaper_rmwy);
            DataTypeMap.adapterlist.add(adaper_yyrj);
        }
        // A kept view can still be attached to the container of an earlier hierarchy, and
        // Android's ViewGroup.addView throws IllegalStateException for a child that already has a
        // parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) bestChose.getParent();
        if (parent != null) {
            parent.removeView(bestChose);
        }

        return bestChose;
    }

    /**
     * Adds eight empty AppListItemData rows to the recommended list and six to the casual-game
     * list. These counts equal the bounds the matching response handlers apply, so the grid height
     * does not change when real data replaces them. The other two lists get no placeholders.
     */
    private void reLoadlistView() {
        // 首次加载时先填充占位数据
        if (isInit) {
            for (int i = 0; i < 8; i++) {
                list_jptj.add(new AppListItemData());
            }

            for (int i = 0; i < 6; i++) {
                list_xxyx.add(new AppListItemData());
            }

            isInit = false;
        }
    }

    /**
     * Needs bestChose inflated first, because every lookup goes through it. Each adapter is built
     * on its own backing list, its own list view and the screen width, with the same two false
     * flags for all four. The adapters are registered in DataTypeMap.adapterlist before being
     * attached to their views.
     */
    private void loadview() {
        gamemain_grid_jptj = (MyListview) bestChose
                .findViewById(R.id.gamemain_grid_jptj);
        gamemain_grid_xxyx = (MyListview) bestChose
                .findViewById(R.id.gamemain_grid_xxyx);
        gamemain_grid_rmwy = (MyListview) bestChose
                .findViewById(R.id.gamemain_grid_rmwy);
        gamemain_grid_yyrj = (MyListview) bestChose
                .findViewById(R.id.gamemain_grid_yyrj);
        scrollView = (ScrollView) bestChose.findViewById(R.id.scrollview);

        lorvaria_bannerone = (ImageView) bestChose
                .findViewById(R.id.lorvaria_bannerone);
        lorvaria_bannertwo = (ImageView) bestChose
                .findViewById(R.id.lorvaria_bannertwo);
        // The two collection fields are bound to the layout ids lorvaria_bannerthree and
        // lorvaria_bannerfour, so the field names and ids differ; loadcollect fills these two
        // views.
        lorvaria_collectone = (ImageView) bestChose
                .findViewById(R.id.lorvaria_bannerthree);
        lorvaria_collecttwo = (ImageView) bestChose
                .findViewById(R.id.lorvaria_bannerfour);

        soft_more = (TextView) bestChose.findViewById(R.id.soft_more);
        best_more = (TextView) bestChose.findViewById(R.id.best_more);
        xx_more = (TextView) bestChose.findViewById(R.id.xx_more);
        hot_more = (TextView) bestChose.findViewById(R.id.hot_more);
        icon_bibei = (ImageView) bestChose.findViewById(R.id.icon_bibei);
        icon_find = (ImageView) bestChose.findViewById(R.id.icon_find);
        icon_zuire = (ImageView) bestChose.findViewById(R.id.icon_zuire);
        icon_zhuanti = (ImageView) bestChose.findViewById(R.id.icon_zhuanti);

        adaper_jptj = new LorvaRiaNewMainGameListAdapter(getActivity(), list_jptj,
                false, false, gamemain_grid_jptj, width);
        adaper_xxyx = new LorvaRiaNewMainGameListAdapter(getActivity(), list_xxyx,
                false, false, gamemain_grid_xxyx, width);
        adaper_rmwy = new LorvaRiaNewMainGameListAdapter(getActivity(), list_rmwy,
                false, false, gamemain_grid_rmwy, width);
        adaper_yyrj = new LorvaRiaNewMainGameListAdapter(getActivity(), list_yyrj,
                false, false, gamemain_grid_yyrj, width);

        // Registration here is undone in onDestroyView and repeated in onCreateView for a kept
        // view; a new adapter must be handled in all three places, or it ends up registered twice
        // or never removed.
        DataTypeMap.adapterlist.add(adaper_jptj);
        DataTypeMap.adapterlist.add(adaper_xxyx);
        DataTypeMap.adapterlist.add(adaper_rmwy);
        DataTypeMap.adapterlist.add(adaper_yyrj);

        gamemain_grid_jptj.setAdapter(adaper_jptj);
        gamemain_grid_xxyx.setAdapter(adaper_xxyx);
        gamemain_grid_rmwy.setAdapter(adaper_rmwy);
        gamemain_grid_yyrj.setAdapter(adaper_yyrj);
    }

    /**
     * Each adapter is redrawn only when the fragment becomes visible again (hidden is false); the
     * null checks cover a call that arrives before loadview has built the adapters.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (adaper_jptj != null)
                adaper_jptj.notifyDataSetChanged();

            if (adaper_rmwy != null)
                adaper_rmwy.notifyDataSetChanged();

            if (adaper_xxyx != null)
                adaper_xxyx.notifyDataSetChanged();

            if (adaper_yyrj != null)
                adaper_yyrj.notifyDataSetChanged();
        }
    }

    /**
     * Starts every network load for the page and wires the static click handlers. The handlers
     * that depend on server data (collection images, banner clicks, list item clicks) are set
     * later, inside the response callbacks.
     */
    private void loadlisten() {

        // Only Listxxyx closes this dialog, on success, JSON error or network error alike, so how
        // long it stays up depends on that one request and not on the banners or the other lists.
        showProgressDialog("加载中...");
        // 加载顶部banner图
        loadBanner(
                NetAddress.getBanner(363, getMetaValue(getActivity(), "UMENG_CHANNEL")),
                lorvaria_bannerone);
        // Both banners pass the UMENG_CHANNEL value read from the manifest meta-data. getMetaValue
        // can return null, and that null is handed to NetAddress.getBanner as is.
        loadBanner(
                NetAddress.getBanner(365, getMetaValue(getActivity(), "UMENG_CHANNEL")),
                lorvaria_bannertwo);

        loadcollect();
        // Each "more" button opens CommonSoftwarePage with a type key, showpic set to false and
        // issoft set to false, except soft_more, which sets issoft to true.
        best_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CommonSoftwarePage.class);
                intent.putExtra("type", "youxi");
                intent.putExtra("showpic", false);
                intent.putExtra("issoft", false);
                startActivity(intent);
            }
        });
        xx_more.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), CommonSoftwarePage.class);
            intent.putExtra("type", "game");
            intent.putExtra("showpic", false);
            intent.putExtra("issoft", false);
            startActivity(intent);
        });
        hot_more.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), CommonSoftwarePage.class);
            intent.putExtra("type", "online");
            intent.putExtra("showpic", false);
            intent.putExtra("issoft", false);
            startActivity(intent);
        });
        soft_more.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), CommonSoftwarePage.class);
            intent.putExtra("type", "soft");
            intent.putExtra("showpic", false);
            intent.putExtra("issoft", true);
            startActivity(intent);
        });

        // The hot and find icons open their own activities directly, and neither passes any
        // extras.
        icon_zuire.setOnClickListener(v -> startActivity(new Intent(getActivity(),
                LorvaRiaHotlistActivity.class)));
        icon_find.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        LorvaRiaFindlistActivity.class);
                startActivity(intent);
            }
        });

        // Switches the pager held in the static LorvaRiaGameMainFragment.game_content to index 1;
        // that field must already be set when the click happens.
        icon_bibei.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LorvaRiaGameMainFragment.game_content.setCurrentItem(1);
            }
        });
        icon_zhuanti.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same static pager as above, switched to index 3.
                LorvaRiaGameMainFragment.game_content.setCurrentItem(3);
            }
        });

        // The four list requests are queued after the banner and collection requests. Their
        // responses can arrive in any order, and each callback touches only its own list, adapter
        // and list view.
        Listjptj();
        Listxxyx();
        Listrmyx();
        Listyyrj();
    }

    /**
     * Fetches the collection list from NetAddress.getZhunJi. When the response has no errcode, it
     * shows up to the first two items that have a non-empty litpic in the two collection image
     * views through MainApplication.IMAGE_CACHE. A tap on either image opens
     * LorvaRiaCollectSubPage with that item serialized under "data". An item without a picture
     * gets no click handler, and network errors are ignored, so the views keep their layout
     * defaults.
     */
    private void loadcollect() {

        String zhunJi = NetAddress.getZhunJi();
        StringRequest jsonRequest = new StringRequest(zhunJi,
                new Response.Listener<String>() {


                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getJSONArray("data") runs before the errcode check, so a response
                            // without a data array throws JSONException here and is only logged,
                            // whether or not errcode is present.
                            String dataString = jsonObject.getJSONArray("data").toString();
                            Gson gson = new Gson();
                            if (!jsonObject.has("errcode")) {

                                List<CollectionListItemData> list = gson
                                        .fromJson(
                                                dataString,
                                                new TypeToken<List<CollectionListItemData>>() {
                                                }.getType());
                                // With a one-item list, only the first image is filled; the
                                // list.size() > 1 check below keeps index 1 from being read. With
                                // three items, the third is ignored.
                                if (list != null && list.size() > 0) {

                                    // 加载推荐图
                                    if (list.get(0) != null
                                            && !TextUtils.isEmpty(list.get(0)
                                            .getLitpic())) {
                                        MainApplication.IMAGE_CACHE.get(
                                                list.get(0).getLitpic(),
                                                lorvaria_collectone);
                                        lorvaria_collectone
                                                .setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        // The listener reads the captured response list when
                                                        // tapped, so each image always opens the item that
                                                        // filled it.
                                                        CollectionListItemData data = list
                                                                .get(0);
                                                        Intent intent = new Intent(
                                                                getActivity(),
                                                                LorvaRiaCollectSubPage.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putSerializable(
                                                                "data", data);
                                                        intent.putExtras(bundle);
                                                        getActivity().startActivity(intent);
                                                    }
                                                });
                                    }

                                    if (list.size() > 1 && list.get(1) != null
                                            && !TextUtils.isEmpty(list.get(1)
                                            .getLitpic())) {
                                        MainApplication.IMAGE_CACHE.get(
                                                list.get(1).getLitpic(),
                                                lorvaria_collecttwo);

                                        lorvaria_collecttwo
                                                .setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        CollectionListItemData data = list
                                                                .get(1);
                                                        Intent intent = new Intent(
                                                                getActivity(),
                                                                LorvaRiaCollectSubPage.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putSerializable(
                                                                "data", data);
                                                        intent.putExtras(bundle);
                                                        getActivity().startActivity(intent);
                                                    }
                                                });

                                    }

                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Marks the response as cacheable in Volley's cache; the same setting is used by every
        // request in this class.
        jsonRequest.setShouldCache(true);
        MainApplication.queue.add(jsonRequest);
    }

    /**
     * Loads one banner in up to three requests. The first fetches a JSON object under "data" and
     * parses it into AdverData. Then the litpic image is requested, and bannerdown runs with the
     * ad's aid to attach the click handler. The image and click requests are queued back to back
     * and finish independently, so a banner can become clickable before or after its picture
     * appears.
     */
    private void loadBanner(String data, final ImageView imageview) {

        StringRequest jsonRequest = new StringRequest(data,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject json = jsonObject.getJSONObject("data");
                            json.toString();
                            Gson gson = new Gson();
                            final AdverData adverData = gson.fromJson(
                                    json.toString(), AdverData.class);
                            if (adverData != null) {
                                ImageRequest imgRequst = new ImageRequest(
                                        adverData.getLitpic(),
                                        new Response.Listener<Bitmap>() {
                                            @Override
                                            public void onResponse(
                                                    Bitmap response) {
                                                imageview
                                                        .setImageBitmap(response);
                                            }
                                        },
                                        0,
                                        0,
                                        Bitmap.Config.RGB_565,
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(
                                                    VolleyError error) {
                                                // If the image request fails, a fixed drawable takes
                                                // the banner's place; a failed JSON request, by
                                                // contrast, leaves whatever the layout showed.
                                                imageview
                                                        .setImageResource(R.drawable.friends_sends_pictures_no);
                                            }
                                        });

                                imgRequst.setShouldCache(true);
                                MainApplication.queue.add(imgRequst);

                                // The click target is fetched separately by aid; without a
                                // successful bannerdown response, this class sets no click handler
                                // on the banner.
                                bannerdown(adverData.getAid(), imageview);
                            }
                        } catch (JSONException e) {

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        jsonRequest.setShouldCache(true);
        MainApplication.queue.add(jsonRequest);

    }

    /**
     * Requests the app record for aid from a fixed endpoint. The whole response body is parsed as
     * one AppListItemData, not an object wrapped in "data" as in the other loaders. On success, it
     * sets the banner's click handler to open LorvaRiaAppDetailActivity with the record under
     * "data" and issoft set to false. Network errors are ignored.
     */
    private void bannerdown(final int aid, final ImageView imageview) {

        String url = "http://zhushouapi.lorvaria.cn/index.php?m=Android&a=view&aid="
                + aid;
        StringRequest jsonRequest = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Gson gson = new Gson();
                        final AppListItemData data = gson.fromJson(response,
                                AppListItemData.class);
                        // The id is overwritten with the requested aid, so the detail page
                        // receives the banner's id whatever the parsed body holds in that field.
                        data.setId(aid);

                        imageview.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(),
                                        LorvaRiaAppDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("data", data);
                                bundle.putBoolean("issoft", false);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        jsonRequest.setShouldCache(true);
        MainApplication.queue.add(jsonRequest);
    }

    // 加载精品推荐列表
    private void Listjptj() {
        // Follows the same flow as the other three list loaders: read the data array, clear the
        // backing list, parse, add a bounded prefix, notify the adapter and set the item click
        // handler. If the data array is missing, JSONException fires before clear, so the
        // placeholders stay visible and the rows are not clickable.
        String url = NetAddress.getJptj();

        StringRequest jsonRequest = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String dataString = jsonObject.getJSONArray("data").toString();
                            Gson gson = new Gson();
                            list_jptj.clear();
                            List<AppListItemData> list = gson.fromJson(dataString,
                                    new TypeToken<List<AppListItemData>>() {
                                    }.getType());
                            // Takes up to the first eight, matching the eight placeholder rows.
                            // list_jptj is cleared just before, so the placeholders are replaced,
                            // not appended to.
                            list_jptj.addAll(list.subList(0, Math.min(8, list.size())));
                            adaper_jptj.notifyDataSetChanged();

                            // Item clicks are enabled only after real data has arrived. The
                            // handler reads list_jptj at tap time, so position indexes the list as
                            // it stands then, and the record is sent under "data" with no issoft
                            // extra.
                            gamemain_grid_jptj
                                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(
                                                AdapterView<?> parent, View view,
                                                int position, long id) {

                                            Intent intent = new Intent(
                                                    getActivity(),
                                                    LorvaRiaAppDetailActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("data", list_jptj.get(position));
                                            intent.putExtras(bundle);
                                            startActivity(intent);

                                        }

                                    });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        jsonRequest.setShouldCache(true);
        MainApplication.queue.add(jsonRequest);

    }

    // 加载休闲游戏列表
    private void Listxxyx() {

        // Same flow as Listjptj but with a bound of six. It is also the request that closes the
        // progress dialog opened in loadlisten, and it does so on every outcome.
        String url = NetAddress.getxxyxUrl();

        StringRequest jsonRequest = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String dataString = jsonObject.getJSONArray("data").toString();
                            Gson gson = new Gson();
                            list_xxyx.clear();
                            List<AppListItemData> list = gson.fromJson(dataString,
                                    new TypeToken<List<AppListItemData>>() {
                                    }.getType());
                            // Keeps up to the first six items, matching the six placeholder rows
                            // added in reLoadlistView.
                            list_xxyx.addAll(list.subList(0, Math.min(6, list.size())));
                            adaper_xxyx.notifyDataSetChanged();
                            gamemain_grid_xxyx
                                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(
                                                AdapterView<?> parent, View view,
                                                int position, long id) {

                                            Intent intent = new Intent(
                                                    getActivity(),
                                                    LorvaRiaAppDetailActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("data", list_xxyx.get(position));
                                            intent.putExtras(bundle);
                                            startActivity(intent);

                                        }

                                    });
                            // Closed only after the list and click handler are in place, so the
                            // dialog stays over the placeholders until real casual-game rows can
                            // be shown.
                            hideProgerssDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgerssDialog();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure closes the dialog as well, so a failed casual-game request
                // does not leave the page covered; the placeholders stay in the list.
                hideProgerssDialog();
            }
        });

        jsonRequest.setShouldCache(true);
        MainApplication.queue.add(jsonRequest);

    }

    // 加载热门网游列表
    private void Listrmyx() {

        // Same flow as Listjptj with a bound of six. Because list_rmwy got no placeholders, a
        // failed or empty response leaves this grid with no rows.
        String url = NetAddress.getrmyxUrl();

        StringRequest jsonRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String dataString = jsonObject.getJSONArray("data").toString();
                            Gson gson = new Gson();
                            list_rmwy.clear();
                            List<AppListItemData> list = gson.fromJson(dataString,
                                    new TypeToken<List<AppListItemData>>() {
                                    }.getType());
                            // Up to six items are taken here. This list had no placeholders, so its
                            // grid stays empty until this response arrives.
                            list_rmwy.addAll(list.subList(0, Math.min(6, list.size())));
                            adaper_rmwy.notifyDataSetChanged();

                            gamemain_grid_rmwy
                                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(
                                                AdapterView<?> parent, View view,
                                                int position, long id) {

                                            Intent intent = new Intent(
                                                    getActivity(),
                                                    LorvaRiaAppDetailActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("data", list_rmwy.get(position));
                                            intent.putExtras(bundle);
                                            startActivity(intent);

                                        }

                                    });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        jsonRequest.setShouldCache(true);
        MainApplication.queue.add(jsonRequest);

    }

    // 加载影音类列表
    private void Listyyrj() {
        // Unlike the other three loaders, this URL is built by NetAddress.getListGame from
        // key-value pairs: order=weight, channel=soft, page=1, pagesize=6.
        String url = NetAddress.getListGame(new String[][]{{"order", "weight"}, {"channel", "soft"}, {"page", "1"}, {"pagesize", "6"}});
        StringRequest jsonRequest = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String dataString = jsonObject.getJSONArray("data").toString();
                            Gson gson = new Gson();
                            list_yyrj.clear();
                            List<AppListItemData> list = gson.fromJson(dataString,
                                    new TypeToken<List<AppListItemData>>() {
                                    }.getType());
                            // The request asks for page 1 with pagesize 6, and up to the first six
                            // items are taken. The requested page size and this bound must change
                            // together.
                            list_yyrj.addAll(list.subList(0, Math.min(6, list.size())));
                            adaper_yyrj.notifyDataSetChanged();

                            gamemain_grid_yyrj
                                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(
                                                AdapterView<?> parent, View view,
                                                int position, long id) {

                                            Intent intent = new Intent(
                                                    getActivity(),
                                                    LorvaRiaAppDetailActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("data", list_yyrj.get(position));
                                            intent.putExtras(bundle);
                                            startActivity(intent);

                                        }
                                    });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        jsonRequest.setShouldCache(true);
        MainApplication.queue.add(jsonRequest);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * For each non-null adapter, it removes the adapter from the shared list and then calls
     * backupDownloadInfoList, so the backup can run up to four times per destroy. Each removal has
     * its own catch, so one failed removal does not stop the others. A DbException from any backup
     * skips the remaining steps and is logged. If downloadManager is null, all four adapters stay
     * registered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (adaper_jptj != null && downloadManager != null) {
                try {
                    DataTypeMap.adapterlist.remove(adaper_jptj);
                } catch (Exception e) {
                }
                downloadManager.backupDownloadInfoList();
            }

            if (adaper_rmwy != null && downloadManager != null) {
                try {
                    DataTypeMap.adapterlist.remove(adaper_rmwy);
                } catch (Exception e) {
                }
                downloadManager.backupDownloadInfoList();
            }

            if (adaper_xxyx != null && downloadManager != null) {
                try {
                    DataTypeMap.adapterlist.remove(adaper_xxyx);
                } catch (Exception e) {
                }
                downloadManager.backupDownloadInfoList();
            }

            if (adaper_yyrj != null && downloadManager != null) {
                try {
                    DataTypeMap.adapterlist.remove(adaper_yyrj);
                } catch (Exception e) {
                }
                downloadManager.backupDownloadInfoList();
            }

        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * Reads a string entry from this application's manifest meta-data. It returns null when
     * context or key is null, when the package lookup throws NameNotFoundException, or when there
     * is no meta-data bundle. Bundle.getString also returns null when the key is missing or maps
     * to a non-string value.
     */
    public String getMetaValue(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                return applicationInfo.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Redraws every adapter that exists, since onCreateView may not have built them yet, and then
     * reports the page start under the same name that onPause uses for the page end; the two names
     * must match for the pair to be linked.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug("ONRESUME~~~~~~~~~~~~~~~~~~~~~~~~~");
        if (adaper_jptj != null)
            adaper_jptj.notifyDataSetChanged();

        if (adaper_rmwy != null)
            adaper_rmwy.notifyDataSetChanged();

        if (adaper_xxyx != null)
            adaper_xxyx.notifyDataSetChanged();

        if (adaper_yyrj != null)
            adaper_yyrj.notifyDataSetChanged();

        UmengEvents.onPageStart(getActivity(), "LorvaRiaBestChoseFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengEvents.onPageEnd(getActivity(), "LorvaRiaBestChoseFragment");
    }
}
