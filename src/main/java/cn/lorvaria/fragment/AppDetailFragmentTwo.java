/*
 * Builds a scrollable detail page for one app. It reads the app's did from the fragment arguments,
 * fetches a JSON document for that did over Volley, and turns each recognised top-level key into a
 * section appended to one LinearLayout. onCreateView starts the request through getDecInfo, whose
 * success path hands the raw text to intdata, which in turn calls getGuankaData for keys
 * containing "guanka". Each piece of view work is wrapped in a HandlerMission and sent as a
 * Message to a handler on the main looper, so sections are posted in a fixed order: hot, gfnews,
 * ziliao, guanka, news, jingyan, shipin. Taps on items or links open DetailWebViewActivity through
 * setIntent.
 */
package cn.lorvaria.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lorvaria.activity.DetailWebViewActivity;
import cn.lorvaria.adapter.AppdetailNewlistAdapter;
import cn.lorvaria.adapter.AppdetailshipinAdapter;
import cn.lorvaria.adapter.AppdetailziliaoAdapter;
import cn.lorvaria.adapter.DetailTitileAdapter;
import cn.lorvaria.adapter.DetailTitleVideoAdapter;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.data.DetailLitterTitle;
import cn.lorvaria.data.DetailNews;
import cn.lorvaria.data.DetailshipinChildren;
import cn.lorvaria.data.DetailZiliaoListData;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import cn.lorvaria.tools.MessageHandler;
import cn.lorvaria.tools.MessageHandler.HandlerMission;
import cn.lorvaria.tools.NetTool;
import cn.lorvaria.view.MyGridview;
import cn.lorvaria.view.MyListview;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ruiyi.lib.hfb.umeng.UmengEvents;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the inflated section views, some fields hold state that click listeners read later,
 * after the missions that set them have run: ziliaoflag for the ziliao tabs and shipinmore for the
 * video link.
 */
public class AppDetailFragmentTwo extends Fragment {
	
	/**
	 * Static, so every onCreateView overwrites the one value that all instances of this fragment
	 * share.
	 */
	public static AppListItemData appData;
	/**
	 * Holds the did from appData; it stays 0 when appData is null, and 0 means no request is made.
	 */
	private int didopp;
	private View newsview;
	private View ziliaoview;
	private View textview;
	private View hotview;
	private View jingyanview;
	private View gfnewsview;
	private Handler messageHandler;
	Gson gson;
	private ScrollView scroll;
	private ProgressBar bar;
	private boolean isInit;
	/**
	 * Holds the id of the ziliao tab whose items are showing. It is set to the first tab's id when
	 * the section is built and updated on each successful tab click, so the "more" view expands
	 * the current tab.
	 */
	private String ziliaoflag;
	private TextView empty;
	private View error_layout;
	private String zq;
	private boolean isFresh = false;
	LinearLayout lin;
	View shipinview;
	/**
	 * Holds the link that the video section's "more text" view opens. In the children layout a tab
	 * click can replace it, and the click handler reads it only when clicked, so it follows the
	 * selected category.
	 */
	String shipinmore;
	/**
	 * Written from each guanka object that has a "typelink" key while getGuankaData walks the
	 * response keys.
	 */
	private String typelink="";
	public AppDetailFragmentTwo() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		// All view changes go through missions sent to this main-looper handler rather than being
		// made directly in callbacks.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		textview = View.inflate(getActivity(), R.layout.lorvaria_textview, null);
		bar = (ProgressBar) textview.findViewById(R.id.bar);
		scroll = (ScrollView) textview.findViewById(R.id.scroll);
		lin = (LinearLayout) textview.findViewById(R.id.contain);
		empty = (TextView) textview.findViewById(R.id.emptytxt);
		error_layout = textview
				.findViewById(R.id.public_baseactivity_error_include);
		gson = new Gson();
		isInit = true;
		// Expects the arguments to carry an AppListItemData under the "data" key.
		appData = (AppListItemData) getArguments().getSerializable("data");
		if(appData!=null){
			didopp=appData.getDid();
		}
		// A did of 0, which includes a null appData, skips the network and posts the empty state.
		if(didopp!=0){
			getDecInfo();			
			}
		else{
			Message m=new Message();
			m.obj=new HandlerMission(){

				@Override
				public void exec() {
			bar.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
				}
			};
			messageHandler.sendMessage(m);
		}
		return textview;
	}
	
	private void getDecInfo(){
		// The connectivity check comes first. When it fails, the error layout also acts as a retry
		// button that calls this method again.
		if (NetTool.isConnecting(getActivity())) {
			// The did is the only value appended to the URL; setShouldCache below lets Volley
			// reuse a cached reply for this URL.
			String url="http://m.appmarket.example/index.php?m=zq&did="+didopp;
			StringRequest request=new StringRequest(url, new Listener<String>() {

				@Override
				public void onResponse(String response) {
					error_layout.setVisibility(View.GONE);

					// The reply can arrive after the fragment is detached or while the activity is
					// closing, and building views then would need that activity, so the reply is
					// dropped.
					if(getActivity() == null) {
						return;
					}
					if(getActivity().isFinishing()) {
						return;
					}

					intdata(response);
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					// A failed request ends in the same empty state as a missing did: the bar is
					// hidden and the empty text is shown.
					Message m=new Message();
					m.obj=new HandlerMission(){

						@Override
						public void exec() {
					bar.setVisibility(View.GONE);
					empty.setVisibility(View.VISIBLE);
						}
					};
					messageHandler.sendMessage(m);
				}
			});
			request.setShouldCache(true);
			MainApplication.queue .add(request);
		} else {
			// While offline, the progress bar is hidden so that only the error layout shows until
			// the user clicks to retry.
			error_layout.setVisibility(View.VISIBLE);
			bar.setVisibility(View.GONE);
			error_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getDecInfo();
				}
			});
		}
		}
	
	
	

	/**
	 * A body equal to the text "null" leads to the empty state; otherwise one mission is posted
	 * per section key that is present and whose value does not print as an empty string. For hot,
	 * gfnews, ziliao and news, a failure while reading the value is swallowed by that section's
	 * own catch. For jingyan and shipin, a JSONException reaches the outer catch, and every
	 * section after it is dropped.
	 */
	private void intdata(String response) {
		if(!response.equals("null")){
		// The bar/scroll swap is posted before any section, so it runs first and the sections land
		// in an already visible scroll view.
		Message message=new Message();
		message.obj=new HandlerMission(){

			@Override
			public void exec() {
				bar.setVisibility(View.GONE);
				scroll.setVisibility(View.VISIBLE);
			}
			
		};
		messageHandler.sendMessage(message);
		try {
			JSONObject obj=new JSONObject(response);
			if(obj.has("hot")){
				if(obj.get("hot")!=null&&!obj.get("hot").toString().equals("")){
					try {
						final JSONArray hot = (JSONArray) obj.get("hot");
						Message message_hot=new Message();
						message_hot.obj=new HandlerMission(){

							@Override
							public void exec() {
								// Gson runs inside the mission, so parsing happens when the
								// handler runs it, not in the response callback.
								final List<DetailNews> hotlist=gson.fromJson(hot.toString(), new TypeToken<List<DetailNews>>() {}.getType());
								if(getActivity()!=null){
									hotview = View.inflate(getActivity(),
											R.layout.lorvaria_app_detail_list, null);
									final TextView more=(TextView) hotview.findViewById(R.id.more);
									TextView title=(TextView) hotview.findViewById(R.id.title);
									title.setBackgroundColor(-10381337);
									title.setText("热门");
									final MyListview list=(MyListview) hotview.findViewById(R.id.new_list);
									// At first only the first 6 items are shown; the "more" view
									// below swaps in the whole list and hides itself. For example,
									// 9 items show positions 0 to 5, then all 9 after "more".
									if(hotlist.size()>6){
										list.setAdapter(new AppdetailNewlistAdapter(getActivity(), hotlist.subList(0, 6)));
									}else{
										list.setAdapter(new AppdetailNewlistAdapter(getActivity(), hotlist));
									}
									lin.addView(hotview);
									final List<DetailNews> hotlist2=hotlist;
									more.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											list.setAdapter(new AppdetailNewlistAdapter(getActivity(), hotlist2));
											more.setVisibility(View.GONE);
										}
									});
									list.setOnItemClickListener(new OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> parent,
												View view, int pos,
												long id) {
											try {
												// pos indexes the full hotlist. This holds for both
												// adapters, because the shown prefix starts at index
												// 0.
												setIntent(hotlist.get(pos).getTitle(),hotlist.get(pos).getArcurl());
											} catch (Exception e) {
											}
										}
									});
									if(hotlist.size()>6){
										more.setVisibility(View.VISIBLE);
									}else{
										more.setVisibility(View.GONE);
									}
								}
							}
						};
						messageHandler.sendMessage(message_hot);
					} catch (Exception e) {
					}
				}
			}
			// Uses the same layout and 6-item rule as the hot section. getJSONArray throws on a
			// non-array value, and the catch below swallows it, so no section appears.
			if(obj.has("gfnews")&&obj.has("gfnews")){
				if(obj.get("gfnews")!=null&&!obj.get("gfnews").toString().equals("")){
					try {
						final JSONArray gfnews = obj.getJSONArray("gfnews");
						Message message_gfnews=new Message();
						message_gfnews.obj=new HandlerMission(){

							@Override
							public void exec() {
								final List<DetailNews> gfnewslist=gson.fromJson(gfnews.toString(), new TypeToken<List<DetailNews>>() {}.getType());
								if(getActivity()!=null){
									gfnewsview = View.inflate(getActivity(),
											R.layout.lorvaria_app_detail_list, null);
									final TextView more=(TextView) gfnewsview.findViewById(R.id.more);
									TextView title=(TextView) gfnewsview.findViewById(R.id.title);
									title.setBackgroundColor(-9585445);
									title.setText("官方新闻");
									final MyListview list=(MyListview) gfnewsview.findViewById(R.id.new_list);
									if(gfnewslist.size()>6){
										list.setAdapter(new AppdetailNewlistAdapter(getActivity(), gfnewslist.subList(0, 6)));
									}else{
										list.setAdapter(new AppdetailNewlistAdapter(getActivity(), gfnewslist));
									}
									lin.addView(gfnewsview);
									final List<DetailNews> list2=gfnewslist;
									more.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											list.setAdapter(new AppdetailNewlistAdapter(getActivity(), list2));
											more.setVisibility(View.GONE);
										}
									});
									list.setOnItemClickListener(new OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> parent,
												View view, int pos,
												long id) {
											setIntent(gfnewslist.get(pos).getTitle(),gfnewslist.get(pos).getArcurl());
										}
									});
									if(gfnewslist.size()>6){
										more.setVisibility(View.VISIBLE);
									}else{
										more.setVisibility(View.GONE);
									}
								}
							}
						};
						messageHandler.sendMessage(message_gfnews);
					} catch (Exception e) {
					}
					
				}
			}
			if(obj.has("ziliao")){
				if(obj.get("ziliao")!=null&&!obj.get("ziliao").toString().equals("")){
					try {
						// ziliao holds a "type" array of tab titles and a "list" object. The keys
						// of "list" are the tab ids, and each maps to that tab's items.
						final JSONObject ziliao = (JSONObject) obj.get("ziliao");
						Message message_ziliao=new Message();
						message_ziliao.obj=new HandlerMission(){

							@Override
							@SuppressLint("NewApi")
							public void exec() {
								try {
									final List<DetailLitterTitle> ziliaotitle=gson.fromJson(ziliao.getJSONArray("type").toString(), new TypeToken<List<DetailLitterTitle>>() {}.getType());
									
									if(getActivity()!=null){
										ziliaoview = View.inflate(getActivity(),
												R.layout.lorvaria_app_detail_ziliao, null);
										TextView title=(TextView) ziliaoview.findViewById(R.id.title);
										final TextView more=(TextView) ziliaoview.findViewById(R.id.more);
										title.setBackgroundColor(-49793);
										MyGridview grid=(MyGridview) ziliaoview.findViewById(R.id.new_list);
										final MyGridview griddesc=(MyGridview)ziliaoview.findViewById(R.id.new_list_desc);
										lin.addView(ziliaoview);
										// The tab grid gets one column per tab, up to 4. For
										// example, 3 tabs give 3 columns, and 7 tabs give 4
										// columns spread over two rows.
										if(ziliaotitle.size()<4){
											grid.setNumColumns(ziliaotitle.size());
										}else{
											grid.setNumColumns(4);
										}
										final DetailTitileAdapter titleadapter = new DetailTitileAdapter(getActivity(), ziliaotitle,-49793);
										grid.setAdapter(titleadapter);
										

										// The position is resolved through the grid's current
										// adapter, so it stays correct after a tab switch or a
										// "more" swap.
										griddesc.setOnItemClickListener(new OnItemClickListener() {

											@Override
											public void onItemClick(AdapterView<?> parent,
													View view, int position,
													long id) {
												DetailZiliaoListData ziliaodata=(DetailZiliaoListData) griddesc.getItemAtPosition(position);
												setIntent(ziliaodata.getTitle(),ziliaodata.getArcurl());
												}
										});

										grid.setOnItemClickListener(new OnItemClickListener() {										

											@Override
											public void onItemClick(AdapterView<?> parent,
													View view, int position,
													long id) {
												try {
													// Looks up the clicked tab's items by id. If that
													// key is missing, the throw skips both the
													// ziliaoflag update and the adapter swap, but the
													// setView call after the catch still runs.
													JSONArray ziliaolist=ziliao.getJSONObject("list").getJSONArray(ziliaotitle.get(position).getId());
													String json=ziliaolist.toString();
													ziliaoflag = ziliaotitle.get(position).getId();
													List<DetailZiliaoListData> item=gson.fromJson(json, new TypeToken<List<DetailZiliaoListData>>() {}.getType());
													// Tab lists show 10 items before "more", not 6 as
													// the news lists do. For example, 14 items show 10
													// with "more" visible.
													if(item.size()>10){
														griddesc.setAdapter(new AppdetailziliaoAdapter(getActivity(), item.subList(0, 10)));
														more.setVisibility(View.VISIBLE);
													}else{
														griddesc.setAdapter(new AppdetailziliaoAdapter(getActivity(), item));
														more.setVisibility(View.GONE);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
												
												// Passes the picked position to the title adapter
												// and redraws the tab grid.
												titleadapter.setView(position);
										        titleadapter.notifyDataSetChanged();
											}
										});
										// The section starts on the first tab, using the id of
										// entry 0 in "type".
										ziliaoflag = ziliaotitle.get(0).getId();
										JSONArray ziliaolist=ziliao.getJSONObject("list").getJSONArray(ziliaotitle.get(0).getId());
										String json=ziliaolist.toString();
										final List<DetailZiliaoListData> item=gson.fromJson(json, new TypeToken<List<DetailZiliaoListData>>() {}.getType());
										if(item.size()>10){
											more.setVisibility(View.VISIBLE);
											griddesc.setAdapter(new AppdetailziliaoAdapter(getActivity(), item.subList(0, 10)));
										}else{
											more.setVisibility(View.GONE);
											griddesc.setAdapter(new AppdetailziliaoAdapter(getActivity(), item));
										}
										more.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												JSONArray ziliaolist;
												try {
													// Reloads by ziliaoflag rather than by a captured
													// list, so "more" expands whichever tab was picked
													// last.
													ziliaolist = ziliao.getJSONObject("list").getJSONArray(ziliaoflag);
													String json=ziliaolist.toString();
													List<DetailZiliaoListData> item=gson.fromJson(json, new TypeToken<List<DetailZiliaoListData>>() {}.getType());
													griddesc.setAdapter(new AppdetailziliaoAdapter(getActivity(), item));
												} catch (JSONException e) {
													e.printStackTrace();
												}
												more.setVisibility(View.GONE);
											}
										});
										
									}
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						messageHandler.sendMessage(message_ziliao);
					} catch (Exception e) {
					}
				}
			}
			
			// Guanka sections are posted here, after ziliao and before news. getGuankaData has its
			// own try, so a failure there does not stop the sections that follow.
			getGuankaData(response);
			if(obj.has("news")){
				if(obj.get("news")!=null&&!obj.get("news").toString().equals("")){
					try {
						final JSONObject news = (JSONObject) obj.get("news");
						// The value is unused; the call exists so that a missing id throws and the
						// catch below skips the whole news section.
						news.getString("id");
						Message message_news=new Message();
						message_news.obj=new HandlerMission(){

							@Override
							public void exec() {
								try {
									final List<DetailNews> newslist=gson.fromJson(news.getJSONArray("lists").toString(), new TypeToken<List<DetailNews>>() {}.getType());
								if(getActivity()!=null){
									newsview = View.inflate(getActivity(),
											R.layout.lorvaria_app_detail_list, null);
									final TextView moretext = (TextView)newsview.findViewById(R.id.moretext);
									final TextView more=(TextView) newsview.findViewById(R.id.more);
									TextView title=(TextView) newsview.findViewById(R.id.title);
									title.setBackgroundColor(-16751616);
									title.setText("新闻资讯");
									// getString returns the text "null" for a JSON null. That is
									// why the check below rejects both "" and "null" before
									// showing the link.
									final String string = news.getString("typename");
									final String tiplink = news.getString("typelink").toString();
									if(tiplink!=null&&(!tiplink.equals("")&&!tiplink.equals("null"))){
										moretext.setVisibility(View.VISIBLE);
										moretext.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												setIntent(string,tiplink);
												
											}
										});
									}else{
										moretext.setVisibility(View.GONE);
									}
									final MyListview list=(MyListview) newsview.findViewById(R.id.new_list);
									if(newslist.size()>6){
										list.setAdapter(new AppdetailNewlistAdapter(getActivity(), newslist.subList(0, 6)));
									}else{
										list.setAdapter(new AppdetailNewlistAdapter(getActivity(), newslist));
									}
									lin.addView(newsview);
									list.setOnItemClickListener(new OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> parent,
												View view, int pos,
												long id) {
											setIntent(newslist.get(pos).getTitle(),newslist.get(pos).getArcurl());
											}
									});
									more.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// Swaps in the full news list in place of the 6-item
											// prefix, and hides "more" so the swap happens once.
											list.setAdapter(new AppdetailNewlistAdapter(getActivity(), newslist));
											more.setVisibility(View.GONE);
										}
									});
									if(newslist.size()>6){
										more.setVisibility(View.VISIBLE);
									}else{
										more.setVisibility(View.GONE);
									}
								}
								}catch (JsonSyntaxException e) {
									e.printStackTrace();
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						messageHandler.sendMessage(message_news);
					} catch (Exception e) {
					}
				}
			}
			if(obj.has("jingyan")){
				if(obj.get("jingyan")!=null&&!obj.get("jingyan").toString().equals("")){
					// Named shipin but holds the jingyan object. Its id, typename and typelink are
					// read before posting, so a missing key here ends intdata through the outer
					// catch.
					final JSONObject shipin = (JSONObject) obj.get("jingyan");
					shipin.getString("id");
					final String typejingyan=shipin.getString("typename");
					final String tiplinkjingyan = shipin.getString("typelink").toString();
					Message message_jingyan=new Message();
					message_jingyan.obj=new HandlerMission(){

						@Override
						public void exec() {
							try {
								final List<DetailNews> jingyanlist=gson.fromJson(shipin.getJSONArray("lists").toString(), new TypeToken<List<DetailNews>>() {}.getType());
								if(getActivity()!=null){
									jingyanview = View.inflate(getActivity(),
											R.layout.lorvaria_app_detail_list, null);
									final TextView more=(TextView) jingyanview.findViewById(R.id.more);
									TextView title=(TextView) jingyanview.findViewById(R.id.title);
									TextView moretext = (TextView) jingyanview.findViewById(R.id.moretext);
									// The link view is shown only for a non-empty link other than
									// the text "null", and its click passes typelink to setIntent.
									if(tiplinkjingyan!=null&&(!tiplinkjingyan.equals("")&&!tiplinkjingyan.equals("null"))){
										moretext.setVisibility(View.VISIBLE);
										moretext.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												setIntent(typejingyan,tiplinkjingyan);
											}
										});
									}else{
										moretext.setVisibility(View.GONE);
									}
									title.setBackgroundColor(-14533);
									title.setText("游戏经验");
									final MyListview list=(MyListview) jingyanview.findViewById(R.id.new_list);
									if(jingyanlist.size()>6){
										list.setAdapter(new AppdetailNewlistAdapter(getActivity(), jingyanlist.subList(0, 6)));
									}else{
										list.setAdapter(new AppdetailNewlistAdapter(getActivity(), jingyanlist));
									}
									lin.addView(jingyanview);
									list.setOnItemClickListener(new OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> parent,
												View view, int pos,
												long id) {
											setIntent(jingyanlist.get(pos).getTitle(),jingyanlist.get(pos).getArcurl());
										}
									});
									final List<DetailNews> jingyanlist2=jingyanlist;
									more.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											list.setAdapter(new AppdetailNewlistAdapter(getActivity(), jingyanlist2));
											more.setVisibility(View.GONE);
										}
									});
									if(jingyanlist.size()>6){
										more.setVisibility(View.VISIBLE);
									}else{
										more.setVisibility(View.GONE);
									}
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					messageHandler.sendMessage(message_jingyan);
				}
			}
			// shipin comes in two shapes. One is a flat "lists" array shown as one grid. The other
			// applies when lists is a JSON null: a "children" array of categories, each with its
			// own list and link, shown under a tab grid.
			if(obj.has("shipin")){
				if(obj.get("shipin")!=null&&!obj.get("shipin").toString().equals("")){
					final JSONObject shipin = (JSONObject) obj.get("shipin");
					shipin.getString("id");
					final String type=shipin.getString("typename");
					shipin.getString("typelink").toString();
					// JSONObject.NULL prints as "null", so this test chooses between the two
					// shapes. A missing "lists" key throws instead, and the outer catch ends
					// intdata.
					if(!shipin.get("lists").toString().equals("null")){
						Message message_shipin=new Message();
						message_shipin.obj=new HandlerMission(){

							@Override
							public void exec() {
								try {
									final List<DetailNews> shipins=gson.fromJson(shipin.getJSONArray("lists").toString(), new TypeToken<List<DetailNews>>() {}.getType());
									// Stores the link in the field that the "more text" click
									// reads when clicked.
									shipinmore = shipin.get("typelink").toString();
										shipinview = View.inflate(getActivity(), R.layout.lorvaria_app_detail_grid, null);
										TextView moretext=(TextView) shipinview.findViewById(R.id.moretext);
										final TextView more=(TextView) shipinview.findViewById(R.id.more);
										if(shipinmore!=null&&(!shipinmore.equals("")&&!shipinmore.equals("null"))){
											moretext.setVisibility(View.VISIBLE);
											moretext.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													setIntent(type,shipinmore);
												}
											});
										}else{
											moretext.setVisibility(View.GONE);
										}
										TextView title=(TextView) shipinview.findViewById(R.id.title);
										title.setBackgroundColor(-44275);
										title.setText("游戏视频");
										final MyGridview list=(MyGridview) shipinview.findViewById(R.id.new_list);
										if(shipins.size()>6){
											list.setAdapter(new AppdetailshipinAdapter(getActivity(), shipins.subList(0, 6)));
										}else{
											list.setAdapter(new AppdetailshipinAdapter(getActivity(), shipins));
										}
										lin.addView(shipinview);
										list.setOnItemClickListener(new OnItemClickListener() {

											@Override
											public void onItemClick(AdapterView<?> parent,
													View view, int pos,
													long id) {
												setIntent(shipins.get(pos).getTitle(),shipins.get(pos).getArcurl());
											}
										});
										more.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												list.setAdapter(new AppdetailshipinAdapter(getActivity(), shipins));
												more.setVisibility(View.GONE);
											}
										});
										if(shipins.size()>6){
											more.setVisibility(View.VISIBLE);
										}else{
											more.setVisibility(View.GONE);
										}
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						messageHandler.sendMessage(message_shipin);
					}else if(!shipin.get("children").toString().equals("null")){
						Message message_shipin=new Message();
						message_shipin.obj=new HandlerMission(){
							// videos of the currently selected child category
							List<DetailNews> gfnews;

							@Override
							public void exec() {

								try {
									final List<DetailshipinChildren> shipins=gson.fromJson(shipin.getJSONArray("children").toString(), new TypeToken<List<DetailshipinChildren>>() {}.getType());
									// An empty children list shows no video section.
									if(shipins!=null&&!shipins.isEmpty()&&shipins.get(0)!=null){
										// Starts on the first category. Tab clicks replace gfnews,
										// so "more" expands the category currently shown.
										gfnews = shipins.get(0).getLists();
										shipinview = View.inflate(getActivity(), R.layout.lorvaria_app_detail_grid, null);
										final TextView more=(TextView) shipinview.findViewById(R.id.more);
										final TextView moretext = (TextView) shipinview.findViewById(R.id.moretext);
										TextView title=(TextView) shipinview.findViewById(R.id.title);
										title.setBackgroundColor(-44275);
										title.setText("游戏视频");
										shipinmore = shipins.get(0).getTypelink();
										if(shipinmore!=null&&(!shipinmore.equals("")&&!shipinmore.equals("null"))){
											moretext.setVisibility(View.VISIBLE);
											moretext.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													setIntent(type,shipinmore);
												}
											});
										}else{
											moretext.setVisibility(View.GONE);
										}
										final MyGridview titlegrid = (MyGridview) shipinview.findViewById(R.id.titlegrid);
										titlegrid.setVisibility(View.VISIBLE);
										// The tab grid gets one column per category, up to 4. For
										// example, 2 categories give 2 columns, and 5 give 4.
										if(shipins.size()>4){
											titlegrid.setNumColumns(4);
										}else{
											titlegrid.setNumColumns(shipins.size());
										}
										final DetailTitleVideoAdapter videoadapter = new DetailTitleVideoAdapter(getActivity(), shipins,-44275);
										titlegrid.setAdapter(videoadapter);
										final MyGridview list=(MyGridview) shipinview.findViewById(R.id.new_list);
										titlegrid.setOnItemClickListener(new OnItemClickListener() {

											@Override
											public void onItemClick(AdapterView<?> parent,
													View view, int pos,
													long id) {
												// Takes the category from the tab grid's adapter;
												// this local name shadows the outer shipins list.
												DetailshipinChildren shipins=(DetailshipinChildren) titlegrid.getItemAtPosition(pos);
												gfnews=shipins.getLists();
												list.setAdapter(new AppdetailshipinAdapter(getActivity(), gfnews));
												if(gfnews.size()>6){
											    more.setVisibility(View.VISIBLE);
												list.setAdapter(new AppdetailshipinAdapter(getActivity(), gfnews.subList(0, 6)));
												}else{
												list.setAdapter(new AppdetailshipinAdapter(getActivity(), gfnews));
												more.setVisibility(View.GONE);
											    }
												// A category with a usable link replaces shipinmore,
												// and the link view's existing click handler then
												// opens it. Otherwise the view is hidden and the
												// field keeps its earlier value.
												if(shipins.getTypelink()!=null&&(!shipins.getTypelink().equals("")&&!shipins.getTypelink().equals("null"))){
													shipinmore = shipins.getTypelink();
													moretext.setVisibility(View.VISIBLE);
												}else{
													moretext.setVisibility(View.GONE);
												}
												// Passes the picked position to the video title
												// adapter and redraws the tab grid.
												videoadapter.setView(pos);
												videoadapter.notifyDataSetChanged();
												}
										});
										if(gfnews.size()>6){
										    more.setVisibility(View.VISIBLE);
											list.setAdapter(new AppdetailshipinAdapter(getActivity(), gfnews.subList(0, 6)));
										}else{
											list.setAdapter(new AppdetailshipinAdapter(getActivity(), gfnews));
											more.setVisibility(View.GONE);
										}
										more.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												list.setAdapter(new AppdetailshipinAdapter(getActivity(), gfnews));
												more.setVisibility(View.GONE);
											}
										});
										lin.addView(shipinview);
									}
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						};
						messageHandler.sendMessage(message_shipin);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}else{
		// A body of "null" gets the same empty state as a failed request.
		Message m=new Message();
		m.obj=new HandlerMission(){

			@Override
			public void exec() {
		bar.setVisibility(View.GONE);
		empty.setVisibility(View.VISIBLE);
			}
		};
		messageHandler.sendMessage(m);
	}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The visibility hint only drives showData; loading has already started in onCreateView.
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			showData();

		}
	}

	/**
	 * Clears isInit the first time the page is shown after onCreateView, and does nothing else.
	 * Later calls do nothing until the view is created again.
	 */
	private void showData() {
		if (isInit) {
			isInit = false;

		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {
			showData();
		}
		
		// Sends the page-start event; onPause sends the matching page-end event under the same
		// page name.
		UmengEvents.onPageStart(getActivity(), "appdetailfragmenttwo");
		
	}
	@Override
	public void onPause() {
		isFresh = false;
		super.onPause();
		
		UmengEvents.onPageEnd(getActivity(), "appdetailfragmenttwo");
		
	}

	/**
	 * Parses the response a second time and posts one section for each top-level key whose name
	 * contains "guanka", such as "guanka1". Each such value is cast to an object that must have
	 * "typename" and "lists"; "typelink" is optional. A JSONException ends the loop, so keys after
	 * a bad one get no section.
	 */
	public void getGuankaData(String response) {
		try {
			JSONObject obj=new JSONObject(response);
			Iterator<?> its=obj.keys();
			while(its.hasNext()){
				String key=its.next().toString();
				if(key.contains("guanka")){
					final JSONObject guanka= (JSONObject) obj.get(key);
					final String typename = guanka.getString("typename");
					if(guanka.has("typelink")){
						typelink=guanka.getString("typelink");
					}
					Message message=new Message();
					message.obj=new HandlerMission() {
						
						@Override
						public void exec() {
							try {
								final List<DetailNews> guankalist =gson.fromJson(guanka.getJSONArray("lists").toString(), new TypeToken<List<DetailNews>>() {}.getType());
								if(getActivity()!=null){
									View guankaview  = View.inflate(getActivity(), R.layout.lorvaria_app_detail_guanka, null);
									RelativeLayout layout=(RelativeLayout) guankaview.findViewById(R.id.layout_detail_guanka);
									final TextView title=(TextView) guankaview.findViewById(R.id.tv_guanka_title);
									// Two typename values get their own background colour and
									// title wording. Any other value keeps the layout's default
									// background and gets a longer title suffix.
									if(typename.equals("综合")){
										layout.setBackgroundColor(-5862163);
										title.setText(typename+"攻略");
									}else if(typename.equals("常见问题")){
										layout.setBackgroundColor(-11373658);
										title.setText(typename);
									}else{
										title.setText(typename+"主题图文攻略");
									}
									final TextView moretext = (TextView) guankaview.findViewById(R.id.tv_guanka_more);
									if(typelink!=null&&!typelink.equals("")){
										// The click reads the link from this section's own object
										// only when clicked; if that object has none, the
										// JSONException is caught and nothing opens.
										moretext.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												try {
													setIntent(typename,guanka.getString("typelink"));
												} catch (JSONException e) {
													e.printStackTrace();
												}
												
											}
										});
									}


									MyGridview gridview=(MyGridview)guankaview.findViewById(R.id.gridview_guanka_list);

									// Uses the same 6-item prefix as the other grids. This section
									// has no "more" view, so items after the sixth are not shown.
									if(guankalist.size()>6){
										gridview.setAdapter(new AppdetailshipinAdapter(getActivity(), guankalist.subList(0, 6)));
									}else{
										gridview.setAdapter(new AppdetailshipinAdapter(getActivity(), guankalist));
									}
									lin.addView(guankaview);
									gridview.setOnItemClickListener(new OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> parent,
												View view, int position,
												long id) {
										   	setIntent(guankalist.get(position).getTitle(),guankalist.get(position).getArcurl());
											}
									});
									
							}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					
					messageHandler.sendMessage(message);
				}
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Opens DetailWebViewActivity and passes the url under the "url" extra. Every call comes from
	 * a click handler, so getActivity() is read while the view is attached.
	 */
	final void setIntent(String title ,String url){
		Intent intent = new Intent(getActivity(),DetailWebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}
}
