/*
 * Shows the screen that sends a logged-in user to the game to bind their account, and downloads
 * the game first when it is not installed. onActivityCreated binds a download listener under the
 * id bindGameTv.hashCode(), and the bind button and unbindDownload use that same id.
 * downloadStates records, per URL, whether a download is running, so a second tap does not start
 * it again. From the second onResume on, it asks for the account list through messageHandler. A
 * reply with what 10 reaches a(), which saves the first bound profile, notifies the LoginManager
 * result listener and closes the activity.
 */
package com.bd.ad.game.union.login.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bd.ad.game.union.AppPrefs;
import com.bd.ad.game.union.R;
import com.bd.ad.game.union.api2.AppUtils;
import com.bd.ad.game.union.config.StatsReporter;
import com.bd.ad.game.union.download.DownloadManager;
import com.bd.ad.game.union.login.BackPressHelper;
import com.bd.ad.game.union.login.PeakxGameHelper;
import com.bd.ad.game.union.login.LoginManager;
import com.bd.ad.game.union.login.LoginUser;
import com.bd.ad.game.union.login.activity.MobileActivity;
import com.bd.ad.game.union.login.listener.LoginResultCallback;
import com.bd.ad.game.union.model.GameInfo;
import com.bd.ad.game.union.model.UserProfile;
import com.bd.ad.game.union.model2.Result;
import com.bd.ad.game.union.view.ToastHelper;
import com.bytedance.common.utility.g;

import java.util.HashMap;
import java.util.Map;

public class BindGameFragment extends BaseLoginFragment implements BackPressHelper.BackHandler {
	public static final String TAG = "h";


	private TextView bindGameTv;

	private TextView switchAccountTv;

	private ImageView closeButton;

	private TextView helpQqTv;

	private Activity hostActivity;

	/**
	 * Maps a download URL to true while a download is starting or active, and to false after idle,
	 * pause, failure, finish or install; a URL with no entry counts as not downloading.
	 */
	private Map<String, Boolean> downloadStates = new HashMap<>();

	/**
	 * Skips the bind request and rebind on the first call to onResume only.
	 */
	private boolean firstResume = true;

	/**
	 * Only startDownloadIfIdle sets this to true, and this file never resets it; while it is true,
	 * an install callback records first install in AppPrefs.
	 */
	private boolean installPending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lg_tt_ss_bind_game_layout, container,
				false);
		bindGameTv = view.findViewById(R.id.goto_game_bind_tv);
		switchAccountTv = view.findViewById(R.id.switch_account_tv);
		closeButton = view.findViewById(R.id.btn_close);
		helpQqTv = view.findViewById(R.id.help_qq_tv);
		underlineText(helpQqTv);

		initClickListeners();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		hostActivity = getActivity();
		if (hostActivity == null) {
			// fragment is detached.
			return;
		}

		// Needs bindGameTv, so it relies on onCreateView having run first; without stored download
		// info no listener is bound, and the bind button's download path also does nothing.
		loadDownloadInfo();
	}

	private void loadDownloadInfo() {
		GameInfo gameInfo = AppPrefs.peekInstance().getTnDownloadInfo();
		if (gameInfo != null) {
			startDownloadBind(gameInfo.downloadUrl, gameInfo.packageName, gameInfo.name);
		}
	}

	private void bindDeviceAccount() {
		// Without a stored user nothing is requested, so the fragment stays open until the user
		// closes it.
		LoginUser user = AppPrefs.peekInstance().getUser();
		if (user == null) {
			g.b(TAG, "未登录 或者device_id 为空");
			return;
		}
		Result result = new Result();
		result.token = user.token;
		result.userId = user.userId;
		// The reply comes back through messageHandler; a() treats a message with what 10 carrying
		// a Result as this answer.
		rewardApiClient.launchAccountListTask(messageHandler, result);
	}

	/**
	 * Add click listeners
	 */
	private void initClickListeners() {
		bindGameTv.setOnClickListener(view -> {
			StatsReporter.reportBindGameClick();
			new PeakxGameHelper();

			// When the game is missing, the tap starts a download under the same id the listener
			// was bound with; when it is installed, it opens the game to bind, and a false return
			// shows a failure toast.
			if (!PeakxGameHelper.isStickFightInstalled()) {
				//尝试唤醒下载

				GameInfo gameInfo = AppPrefs.peekInstance().getTnDownloadInfo();
				if (gameInfo != null) {
					StatsReporter.reportGameDownloadClick(gameInfo.packageName);
					startDownloadIfIdle(gameInfo.downloadUrl, bindGameTv.hashCode());
				}
			} else if (!PeakxGameHelper.gotoGameBind(hostActivity)) {
				ToastHelper.makeText(hostActivity, R.string.u_main_start_game_fail,
						Toast.LENGTH_LONG).show();
			}
		});

		switchAccountTv.setOnClickListener(view -> {
			LoginUser user = AppPrefs.peekInstance().getUser();
			LoginManager.getInstance().startSwitchAccount((MobileActivity) getActivity(),
					new LoginResultCallback() {
						@Override
						public void onLoginSuccess(LoginUser newUser) {
							// Only a different openId, or any login when none was stored, counts as a
							// switch. Logging in again as the same account is ignored.
							if (newUser != null && (user == null || !user.userId.equals(newUser.userId))) {
								g.b(TAG, "login suc ");
								//切换登录成功  后续流程  获取到loginResult, 绑定不成功,  用户在登录后 可能是新用户或者老用户， 在授权后重新 确定绑定不成功
								if (LoginManager.getInstance().getResultListener() != null) {
									LoginManager.getInstance().getResultListener().onLoginSuccess(newUser);
									LoginManager.getInstance().clearResultListener();
								}
							} else {
								g.b(TAG, "login suc user id same .return");
							}
						}

						@Override
						public void onLoginError(int err, String msg) {

						}
					});
		});

		closeButton.setOnClickListener(view -> {
			finishActivity();
		});

		helpQqTv.setOnClickListener(view -> copyHelpQq());
	}

	private void startDownloadBind(String url, String packageName, String name) {
		g.b(TAG, "downloadBind");
		// The view's hash serves as the download id; the bind click and unbindDownload compute it
		// the same way, so bind, download and unbind all address one task.
		long downloadId = bindGameTv.hashCode();
		com.ss.android.d.a.b.d listener = new com.ss.android.d.a.b.d() {
			@Override
			public void a() {
				g.b(TAG, "onIdle:" + url);
				downloadStates.put(url, false);
			}

			@Override
			public void a(com.ss.android.d.a.b.c task, com.ss.android.d.a.b.a_2 extra) {
				g.b(TAG, "onDownloadStart:" + task.a());
				downloadStates.put(url, true);
			}

			@Override
			public void a(com.ss.android.d.a.c.e model, int cur) {
				g.b(TAG, "onDownloadActive:" + cur);
				downloadStates.put(url, true);
			}

			@Override
			public void b(com.ss.android.d.a.c.e model, int cur) {
				g.b(TAG, "onDownloadPaused:" + model.a);
				downloadStates.put(url, false);
			}

			@Override
			public void a(com.ss.android.d.a.c.e model) {
				g.b(TAG, "onDownloadFailed:" + model.a);
				downloadStates.put(url, false);
			}

			@Override
			public void b(com.ss.android.d.a.c.e model) {
				g.b(TAG, "onInstalled:" + model.a);
				downloadStates.put(url, false);
				// Only an install that follows a download started by this fragment marks first
				// install.
				if (installPending) {
					AppPrefs.peekInstance().saveFirstInstall(true);
				}
			}

			@Override
			public void c(com.ss.android.d.a.c.e model) {
				g.b(TAG, "onDownloadFinished:" + model.e + ",hashCode:" + hashCode());
				downloadStates.put(url, false);
			}
		};

		g.b(TAG, "hashcode:" + downloadId + ":" + url);
		DownloadManager.peekInstance().bind(hostActivity, downloadId, url, packageName, name, "", listener);

		// 注册下载事件监听
		DownloadManager.peekInstance().addEventListener(downloadId, new DownloadManager.OnHandleEventListener() {
			@Override
			public boolean onHandleEvent(com.ss.android.d.a.c.d event) {
				String eventName = event.a();
				boolean hasHandle = false;
				switch (eventName) {
					case "download_finish":
						StatsReporter.reportGameDownloadFinish(packageName);
						break;
				}

				// Always false: the event is only reported for stats, and hasHandle is never set.
				return hasHandle;
			}
		});
	}

	private boolean startDownloadIfIdle(String downloadUrl, long downloadId) {
		// A missing entry reads as false, so a URL the listener has not yet seen can start; a true
		// entry returns true without calling download again.
		boolean downloading = downloadStates.get(downloadUrl) != null ? downloadStates.get(downloadUrl) : false;
		if (downloading) {
			g.b(TAG, "downloading: return:" + downloadUrl);
			return true;
		}
		//可以开始下载了
		ToastHelper.makeText(hostActivity, R.string.u_download_start, Toast.LENGTH_LONG).show();

		// Set before download so the install callback sees it.
		installPending = true;

		// Example: on the first tap with no map entry, it shows the toast, sets installPending and
		// returns download()'s result; a tap after onDownloadStart has put true returns true at
		// once.
		return DownloadManager.peekInstance().download(downloadId);
	}

	private void unbindDownload() {
		g.b(TAG, "downloadUnBind");
		DownloadManager.peekInstance().unbind(bindGameTv.hashCode());
		DownloadManager.peekInstance().addEventListener(bindGameTv.hashCode(), null); // 清除掉事件监听
	}

	private void underlineText(TextView tv) {
		tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv.getPaint().setAntiAlias(true); //抗锯齿
	}

	/**
	 * 记录绑定帐号后结束流程
	 */
	public void saveBindAccountAndFinish(Result result) {
		// An empty list does nothing and leaves the screen open; otherwise only the first profile
		// is saved, and a null first entry skips the save but still notifies and finishes.
		if (!result.entries.isEmpty()) {
			UserProfile profile = result.entries.get(0);
			if (profile != null) {
				AppPrefs.peekInstance().saveBindAccount(profile.json.toString());
			}

			if (LoginManager.getInstance().getResultListener() != null) {
				// The listener is cleared right after the call, so later results in this fragment
				// find none to call.
				LoginManager.getInstance().getResultListener().onBindSuccess();
				LoginManager.getInstance().clearResultListener();
			}
			finishActivity();
		}
	}

	private void copyHelpQq() {
		AppUtils.copyToClipboard(hostActivity, "U_Label",
				helpQqTv.getText());
		ToastHelper.makeText(hostActivity,
				R.string.u_game_copy_2_clip_suc,
				Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onBackPressed() {
		finishActivity();
		// Returning true consumes the back press after the activity is closed.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume comes right after onActivityCreated has bound the download, so the
		// account request and rebindAll run only on later resumes.
		if (!firstResume) {
			bindDeviceAccount();
			DownloadManager.peekInstance().rebindAll();
		}
		firstResume = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the download binding and event listener registered under the view-hash id.
		unbindDownload();
	}

	@Override
	public void a(Message msg) {
		// Messages are dropped once getActivity() returns null.
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		// Only what 10 with a Result payload is acted on; any other message is ignored.
		switch (msg.what) {
			case 10:
				if (msg.obj instanceof Result) {
					saveBindAccountAndFinish((Result) msg.obj);
				}
				break;
		}
	}
}
