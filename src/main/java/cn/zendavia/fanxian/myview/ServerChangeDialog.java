/*
 * Lets the user switch the backend the app talks to, using a field for a bare IPv4 address and
 * three buttons for the preset dev, hotfix and main servers. Each valid choice goes through
 * Urls.setCurrentServer, which persists it under "service", and then the dialog closes.
 */
package cn.zendavia.fanxian.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.zendavia.fanxian.R;
import cn.zendavia.fanxian.http.Urls;
import cn.zendavia.fanxian.util.T;

public class ServerChangeDialog extends Dialog implements View.OnClickListener {

	private EditText	et_server;
	private Button		btn_server;
	private Button		btn_serverDev;
	private Button		btn_serverHotfix;
	private Button		btn_serverFanxian;
	private String		server;

	private Context		context;

	public ServerChangeDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_changeserver);
		et_server = (EditText) findViewById(R.id.et_server);
		btn_server = (Button) findViewById(R.id.btn_server);
		btn_serverDev = (Button) findViewById(R.id.btn_server_dev);
		btn_serverHotfix = (Button) findViewById(R.id.btn_server_hotfix);
		btn_serverFanxian = (Button) findViewById(R.id.btn_server_fanxian);
		btn_server.setOnClickListener(this);
		btn_serverDev.setOnClickListener(this);
		btn_serverHotfix.setOnClickListener(this);
		btn_serverFanxian.setOnClickListener(this);
		this.setCancelable(true);
		et_server.setText("192.168.1.");
		// The cursor is placed after the pre-filled text, so only the last part of the address
		// needs typing.
		et_server.setSelection(et_server.getText().toString().length());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_server:
			server = et_server.getText().toString().trim();
			if (server.matches("((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)")) {
				server = "http://" + server;
				Urls.setCurrentServer(server);
			} else {
				T.showCenterToast(context, "请输入正确的ip");
				// Returns before cancel(), so the dialog stays open for the user to correct the
				// address.
				return;
			}
			break;
		case R.id.btn_server_dev:
			// Dev is chosen by code, while hotfix and main pass the URL string. Both overloads
			// save the result the same way.
			Urls.setCurrentServer(Urls.SERVER_DEV);
			break;
		case R.id.btn_server_hotfix:
			Urls.setCurrentServer(Urls.SERVERS_HF);
			break;
		case R.id.btn_server_fanxian:
			Urls.setCurrentServer(Urls.SERVERS_FX);
			break;
		default:
			break;
		}
		cancel();
	}
}
