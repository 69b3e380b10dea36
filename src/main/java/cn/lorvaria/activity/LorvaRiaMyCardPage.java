/*
 * Shows the user's gift card numbers as a paged list, fetched over the network with Volley.
 * onCreate reads the uid from the "market" preferences and builds the views, then initData and
 * getNetData load page 1. Further pages load when the list is scrolled to its last row. Each
 * parsed response is wrapped in a HandlerMission and sent to messageHandler, which was built on
 * the main looper. A long press offers copying a card number or deleting it after a confirmation.
 * The fields pageNo, isStatus and next together control paging.
 */
package cn.lorvaria.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.adapter.LorvaRiaMyCardListAdapter;
import cn.lorvaria.common.DataTypeMap;
import cn.lorvaria.common.NetAddress;
import cn.lorvaria.data.AppGiftNoData;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import cn.lorvaria.tools.MessageHandler;
import cn.lorvaria.tools.NetTool;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.lidroid.xutils.ToastUtils;
import com.neusoft.td.android.wo116114.activity.BaseActivity;
import com.ruiyi.lib.hfb.umeng.UmengEvents;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//MyCard no.

public class LorvaRiaMyCardPage extends BaseActivity {

	/**
	 * Backing list shared with the adapter. Pages are appended to it and deleted cards are removed
	 * from it, each followed by notifyDataSetChanged.
	 */
	private List<AppGiftNoData> appGiftNoDataList;

	private ImageView backBtn;

	private ListView list;

	private Handler messageHandler;

	private View brokenNetView;

	/**
	 * Page number last requested. It starts at 1 for the first load, is raised before each further
	 * page request and is lowered again if that request fails.
	 */
	private int pageNo = 1;

	private RelativeLayout layoutMyGame;

	private SharedPreferences preferences;

	/**
	 * User id read from preferences, or -1 when none is stored. It is sent as the uid parameter of
	 * page requests and as the mobile parameter of deletions.
	 */
	private int uid;

	/**
	 * False while a further page is being fetched, so only one page request is pending at a time.
	 */
	private boolean isStatus = true;

	/**
	 * The server's "next" flag from the latest page. When it is false, no further page is
	 * requested and the footer is removed.
	 */
	private boolean next = true;

	/**
	 * Footer row that is added after the first page only when next is true.
	 */
	private View loadMoreView;

	private int width;

	private int height;

	private LorvaRiaMyCardListAdapter appGiftMyNoListAdapter;

	private RelativeLayout noResult;

	/**
	 * Long-press menu entries: index 0 copies the card number, and any other index leads to the
	 * delete confirmation.
	 */
	private final String[] copyOrdelItem = { "复制", "删除" };

	private TextView tvInvalidData;

	private long time = DataTypeMap.time;

	private ImageView iv_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorvaria_mycard);
		preferences = getSharedPreferences("market", Context.MODE_PRIVATE);
		uid = preferences.getInt("uid", -1);
		appGiftNoDataList = new ArrayList<AppGiftNoData>();
		// Built on the main looper. Background threads and response callbacks send their
		// HandlerMission objects here to change the views.
		messageHandler = new MessageHandler(Looper.getMainLooper());

		// initView must run first, because it finds list, which the scroll listener below and the
		// response handling in initData use.
		initView();
		initData();

		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Checked when the scroll state changes while the last row (the footer, when
				// present) is visible, and only if no page request is pending and more pages
				// exist. Example: with 20 cards plus the footer, getCount is 21, so the check is
				// for position 20.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& isStatus && next) {
					// Cleared before the request so repeated scroll events cannot ask for the same
					// page twice. It is set back to true once a page has been appended, or when the
					// request fails.
					isStatus = false;
					pageNo++;
					String url = NetAddress
							.getMyCard(new String[][] {
									{ "uid", "" + uid },
									{ "page", "" + pageNo } });
					StringRequest request = new StringRequest(url,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									try {
										final JSONObject json = new JSONObject(
												response);
										// next is read before the mission is queued. A response
										// without a boolean "next" throws and is only logged,
										// which leaves isStatus false, so no further pages are
										// requested.
										next = json.getBoolean("next");
										Message message = Message.obtain();
										message.obj = new MessageHandler.HandlerMission() {
											@Override
											public void exec() {
												// getMyCardData returns the card list at index 0, a
												// status code at index 1 and a message at index 2.
												Object[] result = NetAddress
														.getMyCardData(json);
												final int status = (Integer) result[1];
												final String msg = (String) result[2];
												// Status -1 and -2 show their messages and leave
												// isStatus false, so later scrolls request no more
												// pages.
												if(status == -1){
													ToastUtils.show(LorvaRiaMyCardPage.this, getString(R.string.different_time));
													noResult.setVisibility(View.VISIBLE);
													tvInvalidData.setText(R.string.different_time);
												}else if(status == -2){
													ToastUtils.show(LorvaRiaMyCardPage.this, getString(R.string.invalid_key));
													noResult.setVisibility(View.VISIBLE);
													tvInvalidData.setText(R.string.invalid_key);
												}else{
													appGiftNoDataList.addAll((List<AppGiftNoData>) result[0]);
													// On the last page the footer is removed, so the
													// last visible row becomes a card.
													if (next == false) {
														list.removeFooterView(loadMoreView);
													}
													appGiftMyNoListAdapter.notifyDataSetChanged();
													// allow the next page to be requested
													isStatus = true;
												}
											}
										};
										messageHandler.sendMessage(message);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// The page is asked for again on the next scroll.
									pageNo--;
									isStatus = true;
									errorLogView();
								}
							});
					request.setShouldCache(true);
					MainApplication.queue.add(request);

				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	// 初始化view
	private void initView() {
		// Inflated without a parent because it is attached later through addFooterView.
		loadMoreView = getLayoutInflater().inflate(R.layout.lorvaria_load_more,
				null);
		layoutMyGame = (RelativeLayout) findViewById(R.id.layout_mygame);
		noResult = (RelativeLayout) findViewById(R.id.mycard_none_result_layout);
		tvInvalidData = (TextView) findViewById(R.id.tv_data_result);
		list = (ListView) findViewById(R.id.mycard_gift_list_view);
		backBtn = (ImageView) findViewById(R.id.btn_mycard_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LorvaRiaMyCardPage.this,
						LorvaRiaSearchHelperActivity.class);
				Bundle b = new Bundle();
				// Tells the search screen to search the gift page type.
				b.putInt("pageType", DataTypeMap.PageType.GIFT_PAGE);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, final int position, long id) {
				// The load-more footer holds no card.
				if (position >= appGiftNoDataList.size()) {
					return false;
				}
				final AppGiftNoData appGiftNoData = appGiftNoDataList
						.get(position);
				new AlertDialog.Builder(LorvaRiaMyCardPage.this)
						.setItems(copyOrdelItem,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										if (which == 0) {
											copyCardNo(appGiftNoData);
										} else {
											new AlertDialog.Builder(
													LorvaRiaMyCardPage.this)
													.setIcon(null)
													.setTitle("温馨提示")
													.setMessage(
															"您确定要删除此礼包卡号?")
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// The delete request is sent and the row is removed
																	// locally straight away, by the position captured at
																	// the long press. The server's answer only decides
																	// which toast appears.
																	getcardDelete(appGiftNoData
																			.getId());
																	appGiftNoDataList
																			.remove(position);
																	appGiftMyNoListAdapter
																			.notifyDataSetChanged();
																}
															})
													.setNegativeButton(
															"取消",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																}
															}).show();
										}
									}
								})
						.setInverseBackgroundForced(true).create().show();
				return true;
			}
		});

	}

	// 初始化数据

	private void initData() {
		showProgressDialog();
		// The connectivity check runs on its own thread. The offline path sends a mission back to
		// the main looper that hides the list and the progress dialog.
		new Thread() {
			public void run() {
				boolean mark = NetTool.isConnecting(LorvaRiaMyCardPage.this); // 判断网络是否连接
				if (mark) {

					getNetData();
				} else {
					Message message = Message.obtain();
					message.obj = new MessageHandler.HandlerMission() {
						@Override
						public void exec() {
							list.setVisibility(View.GONE);
							hideProgressDialog();
						}
					};
					messageHandler.sendMessage(message);
				}
			}
		}.start();
	}

	// net data
	private void getNetData() {
		// Requests page pageNo, which is 1 on the first load, for the stored uid.
		String url = NetAddress.getMyCard(new String[][] {
				{ "uid", "" + uid }, { "page", "" + pageNo } });
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							final JSONObject json = new JSONObject(response);
							next = json.getBoolean("next");
							Message message = Message.obtain();
							message.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									// The progress dialog shown by initData is hidden for every
									// parsed response, whatever its status.
									hideProgressDialog();
									Object[] result = NetAddress
											.getMyCardData(json);
									final int status = (Integer) result[1];
									final String msg = (String) result[2];
									if (status == -1) {
										noResult.setVisibility(View.VISIBLE);
										tvInvalidData.setText(R.string.different_time);
									}else if(status == -2){
										noResult.setVisibility(View.VISIBLE);
										tvInvalidData.setText(R.string.invalid_key);
									}else{
										appGiftNoDataList.addAll((List<AppGiftNoData>) result[0]);
										// The adapter is created only here, from the first page.
										// Later pages reuse it through notifyDataSetChanged.
										appGiftMyNoListAdapter = new LorvaRiaMyCardListAdapter(
												LorvaRiaMyCardPage.this, appGiftNoDataList,
												list);
										// The footer is added before setAdapter, which older
										// platforms require for a footer to be shown. It is added
										// only when the server reports more pages.
										if (next == true) {
											list.addFooterView(loadMoreView);
										}
										// An empty first page shows the no-result layout and
										// leaves the list hidden.
										if (!appGiftMyNoListAdapter.isEmpty()) {
											list.setAdapter(appGiftMyNoListAdapter);
											list.setVisibility(View.VISIBLE);
										} else {
											noResult.setVisibility(View.VISIBLE);
										}
									}
								}
							};
							messageHandler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed first load hides the progress dialog and shows the no-result
						// layout.
						errorLogView();
					}
				});
		request.setShouldCache(true);
		MainApplication.queue.add(request);
	}

	@SuppressLint("NewApi")
	public void copyCardNo(AppGiftNoData appGiftNoData) {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// From Honeycomb on, the content ClipboardManager with a plain-text ClipData is used.
		// Older platforms fall back to the text ClipboardManager, hence the NewApi suppression.
		if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setPrimaryClip(ClipData.newPlainText("cardNo",
					appGiftNoData.getCardNo()));
			ToastUtils.show(LorvaRiaMyCardPage.this, "已复制到剪贴板");
		} else {
			android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(appGiftNoData.getCardNo());
			ToastUtils.show(LorvaRiaMyCardPage.this, "已复制到剪贴板");
		}
	}
	
	// 删除网络数据

	private void getcardDelete(int id) {
		String url = NetAddress.cardDelete(new String[][] {
				{ "mobile", "" + uid }, { "id", String.valueOf(id) } });
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Starts as the failure text and is replaced only when cardDelete reports
						// true for the parsed response.
						String text = "礼包卡号删除失败";
						try {
							// cardDelete is overloaded: given a parameter table it builds the URL,
							// and given a JSONObject it returns whether the deletion succeeded.
							boolean delete = NetAddress
									.cardDelete(new JSONObject(response));
							if (delete) {
								text = "礼包卡号删除成功";
							}

							Message message = Message.obtain();
							final String msg = text;
							message.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									Toast.makeText(LorvaRiaMyCardPage.this,
											msg, Toast.LENGTH_LONG).show();
								}
							};
							messageHandler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						errorLogView();
					}
				});
		request.setShouldCache(true);
		MainApplication.queue.add(request);
	}

	/**
	 * Shared failure path for the page, first-load and delete requests. It sends a mission that
	 * hides the progress dialog and shows the no-result layout.
	 */
	public void errorLogView() {
		Message message = Message.obtain();
		message.obj = new MessageHandler.HandlerMission() {
			@Override
			public void exec() {
				hideProgressDialog();
				noResult.setVisibility(View.VISIBLE);
			}
		};
		messageHandler.sendMessage(message);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Session tracking is paired: onPause and onResume each forward to UmengEvents after the
		// superclass call.
		UmengEvents.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengEvents.onResume(this);
	}

}
