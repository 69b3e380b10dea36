/*
 * Shows one gift pack, chosen by the "aid" intent extra, and lets the user claim a code or take a
 * recycled one. onCreate binds the views and calls loadDetail. NetAddress.getCardGiftDetailData
 * turns the Volley response into an array holding the gift and an error code, which showError and
 * show then render. Claiming needs a uid saved in the "market" preferences; a successful claim
 * shows the code and reloads the detail so the remaining share and buttons refresh. All three
 * requests send network failures to the shared errorListener toast.
 */
package cn.lorvaria.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.lorvaria.common.DataGeterImpl;
import cn.lorvaria.common.NetAddress;
import cn.lorvaria.data.AppGiftNoData;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import cn.lorvaria.tools.GetDataBackcall;
import cn.lorvaria.usemanager.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包详情：礼包内容、有效期、兑换方式和剩余量；按状态领号(0)、淘号(-2)、已过期(-3)或等待
 */
public class LorvaRiaNoviciateCardDetailPage extends Activity implements View.OnClickListener {
	/**
	 * Defaults to 0 when the intent has no "aid" extra, and is sent to the server as is.
	 */
	private int aid;
	private ImageView icon;
	private TextView title, validity, reward, intro, operat, left, code, error;
	private ProgressBar proportion;
	/**
	 * Status buttons; show makes exactly one of linghao, taohao, guoqi and wait visible for any
	 * status value.
	 */
	private View linghao, taohao, guoqi, wait, codeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorvaria_card_detail);
		aid = getIntent().getIntExtra("aid", 0);
		icon = (ImageView) findViewById(R.id.card_detail_icon);
		title = (TextView) findViewById(R.id.card_detail_title);
		validity = (TextView) findViewById(R.id.card_detail_validity);
		reward = (TextView) findViewById(R.id.card_detail_reward);
		intro = (TextView) findViewById(R.id.card_detail_intro);
		operat = (TextView) findViewById(R.id.card_detail_operat);
		left = (TextView) findViewById(R.id.card_detail_left);
		proportion = (ProgressBar) findViewById(R.id.card_detail_proportion);
		error = (TextView) findViewById(R.id.tv_result_data);
		code = (TextView) findViewById(R.id.card_detail_code);
		codeLayout = findViewById(R.id.card_detail_code_layout);
		linghao = findViewById(R.id.game_gift_item_btn);
		taohao = findViewById(R.id.game_gift_item_btn_yellow);
		guoqi = findViewById(R.id.game_gift_item_btn_overtime);
		wait = findViewById(R.id.game_gift_item_btn_wait);
		linghao.setOnClickListener(this);
		taohao.setOnClickListener(this);
		findViewById(R.id.card_detail_copy).setOnClickListener(this);
		findViewById(R.id.card_detail_back).setOnClickListener(this);
		// The icon passed in the intent is shown at once, before the detail arrives; show replaces
		// it with the server icon when that is non-empty.
		String iconUrl = getIntent().getStringExtra("icon");
		if (!TextUtils.isEmpty(iconUrl)) {
			MainApplication.IMAGE_CACHE.get(iconUrl, icon);
		}
		loadDetail();
	}

	private void loadDetail() {
		String url = NetAddress.getNewFullUrl("m=apizhushou&a=view", new String[][]{{"aid", "" + aid}});
		MainApplication.queue.add(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					NetAddress.getCardGiftDetailData(new GetDataBackcall() {
						@Override
						public void backcall(Object result) {
							// Expected layout: data[0] is the AppGiftNoData and data[1] is an
							// Integer error code.
							Object[] data = (Object[]) result;
							// The error line is set before the gift fields, and both come from the
							// same response.
							showError((Integer) data[1]);
							show((AppGiftNoData) data[0]);
						}

						@Override
						public void errorBackcall(Object error) {
						}
					}, new JSONObject(response), aid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, errorListener));
	}

	/**
	 * Only -1 and -2 have a message; any other code, such as 0, hides the error view.
	 */
	private void showError(int errcode) {
		if (errcode == -1) {
			error.setText(R.string.different_time);
		} else if (errcode == -2) {
			error.setText(R.string.invalid_key);
		}
		error.setVisibility(errcode == -1 || errcode == -2 ? View.VISIBLE : View.GONE);
	}

	private void show(AppGiftNoData gift) {
		if (!TextUtils.isEmpty(gift.getIcon())) {
			MainApplication.IMAGE_CACHE.get(gift.getIcon(), icon);
		}
		title.setText(gift.getTitle());
		validity.setText("有效期：" + gift.getDateline() + " 至 " + gift.getEndline());
		reward.setText(gift.getReward());
		intro.setText(gift.getIntro());
		operat.setText(gift.getOperat());
		proportion.setProgress(gift.getProportion());
		// The same proportion value drives both the bar and the text, e.g. 35 sets progress 35 and
		// shows "剩余：35%".
		left.setText("剩余：" + gift.getProportion() + "%");
		linghao.setVisibility(gift.getStatus() == 0 ? View.VISIBLE : View.GONE);
		taohao.setVisibility(gift.getStatus() == -2 ? View.VISIBLE : View.GONE);
		guoqi.setVisibility(gift.getStatus() == -3 ? View.VISIBLE : View.GONE);
		// Any status other than 0, -2 and -3 (for example 1 or -1) falls through to the wait
		// button.
		wait.setVisibility(gift.getStatus() != 0 && gift.getStatus() != -2 && gift.getStatus() != -3 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id; clicks on views not listed here do nothing.
		if (v.getId() == R.id.card_detail_back) {
			finish();
		} else if (v.getId() == R.id.game_gift_item_btn) {
			claim();
		} else if (v.getId() == R.id.game_gift_item_btn_yellow) {
			taohao();
		} else if (v.getId() == R.id.card_detail_copy) {
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies whatever the code view holds at that moment, which after taohao can be
			// several codes on separate lines.
			cmb.setText(code.getText());
			ToastUtils.show(this, "已复制到剪贴板");
		}
	}

	/**
	 * 领号：需要已登录的用户，否则打开登录页
	 */
	private void claim() {
		// -1 is the marker for "not logged in"; any stored uid, 0 included, counts as logged in.
		int uid = getSharedPreferences("market", Context.MODE_PRIVATE).getInt("uid", -1);
		if (uid == -1) {
			ToastUtils.show(this, "请登录");
			Intent intent = new Intent(this, LoginActivity.class);
			// With CLEAR_TOP, an existing LoginActivity in the task is brought forward and the
			// activities above it are closed.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return;
		}
		String url = new DataGeterImpl().getCardNumberPath(new String[][]{{"aid", "" + aid}, {"uid", "" + uid}});
		MainApplication.queue.add(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					NetAddress.getCardNumber(new JSONObject(response), new GetDataBackcall() {
						@Override
						public void backcall(Object result) {
							Object[] data = (Object[]) result;
							// The status is compared as the String "1"; any other value, or a
							// non-String, takes the "礼包已经领完了" toast.
							if ("1".equals(data[0])) {
								showCode((String) data[1]);
								// Reloading refreshes the remaining share and status buttons after
								// the claim.
								loadDetail();
							} else {
								ToastUtils.show(LorvaRiaNoviciateCardDetailPage.this, "礼包已经领完了");
							}
						}

						@Override
						public void errorBackcall(Object error) {
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, errorListener));
	}

	/**
	 * 淘号：显示回收的号码
	 */
	private void taohao() {
		String url = NetAddress.getNewFullUrl("m=apizhushou&a=taohao", new String[][]{{"aid", "" + aid}});
		MainApplication.queue.add(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					NetAddress.getCardNumberTao(new JSONObject(response), new GetDataBackcall() {
						@Override
						public void backcall(Object result) {
							List<String> codes = new ArrayList<String>();
							// result[1] must be a String[]; null entries are dropped, so {"A",
							// null, "B"} becomes "A\nB".
							for (String number : (String[]) ((Object[]) result)[1]) {
								if (number != null) {
									codes.add(number);
								}
							}
							if (codes.isEmpty()) {
								// An array with only nulls reuses the same toast as the error
								// callback.
								errorBackcall(null);
							} else {
								showCode(TextUtils.join("\n", codes));
							}
						}

						@Override
						public void errorBackcall(Object error) {
							ToastUtils.show(LorvaRiaNoviciateCardDetailPage.this, "暂时没有可淘的号");
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, errorListener));
	}

	/**
	 * After the first code is shown, the code layout stays visible; later calls only replace its
	 * text.
	 */
	private void showCode(String number) {
		code.setText(number);
		codeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Shared by loadDetail, claim and taohao, so every network failure shows the same toast.
	 */
	private final Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ToastUtils.show(LorvaRiaNoviciateCardDetailPage.this, "网络不给力，请稍后再试");
		}
	};
}
