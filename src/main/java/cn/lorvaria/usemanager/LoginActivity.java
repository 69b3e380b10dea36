/*
 * Posts the username and password through the app's shared Volley queue to the login address. On
 * success it stores uid and username in the private "market" preferences and closes.
 * NetAddress.getUserLoginData turns the reply into an array read by position: element 0 is the
 * status, element 1 the uid as a string, and element 2 the message that is shown.
 */
package cn.lorvaria.usemanager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cn.lorvaria.common.NetAddress;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;

/**
 * 用户登录：登录成功后把 uid 保存在 market 偏好中并关闭
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText username, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorvaria_login);
		username = (EditText) findViewById(R.id.login_username);
		password = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.login_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back button closes the screen without logging in.
		if (v.getId() == R.id.login_back) {
			finish();
			return;
		}
		final String name = username.getText().toString().trim();
		// The password is not trimmed, so any spaces typed in it are sent as part of it.
		final String pwd = password.getText().toString();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
			ToastUtils.show(this, "请输入用户名和密码");
			return;
		}
		// 用户名和密码放在 POST 请求体中，不放进地址
		MainApplication.queue.add(new StringRequest(Request.Method.POST, NetAddress.getUserLogin(new String[0][]),
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					Object[] result = NetAddress.getUserLoginData(new JSONObject(response));
					ToastUtils.show(LoginActivity.this, (String) result[2]);
					// Only status 1 counts as success; any other status shows the server's message
					// and keeps the screen open.
					if ((Integer) result[0] == 1) {
						// commit writes before it returns, so the uid is already stored when the
						// activity finishes.
						getSharedPreferences("market", Context.MODE_PRIVATE).edit().putInt("uid", Integer.parseInt((String) result[1]))
								.putString("username", name).commit();
						finish();
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON shows a generic failure toast.
					ToastUtils.show(LoginActivity.this, "登录失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.show(LoginActivity.this, "网络不给力，请稍后再试");
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", name);
				params.put("password", pwd);
				return params;
			}
		});
	}
}
