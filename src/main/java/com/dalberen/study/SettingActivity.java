/*
 * Settings screen whose cells open the about and feedback screens, clear cached data, and check
 * for an update. The update check runs VersionService on a new thread and posts the outcome to
 * mHandler, which runs on the main thread and shows a dialog or toast. A differing version name
 * offers a dialog whose confirm button calls download. download saves the package with FinalHttp
 * as update.apk on external storage while updating a progress dialog, then either installs the
 * file or deletes it. The fields info and currentVersion carry state between these steps, so
 * download relies on info set by a successful check.
 */
package com.dalberen.study;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalberen.study.model.MyVersionInfo;
import com.dalberen.study.util.Util;
import com.dalberen.study.util.VersionService;
import com.dalberen.study.view.RightDetailCell;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class SettingActivity extends BaseActivity {
	private RightDetailCell about_us_btn, idea_btn, clean_cache, download_btn;
	private MyVersionInfo info;
	private String currentVersion, newVersion;
	/**
	 * Message codes sent from the checking thread to mHandler; NET_FAIL and NET_NOT_DATA lead to
	 * the same toast.
	 */
	private static final int NET_SUCCESS = 0;
	private static final int NET_FAIL = 1;
	private static final int NET_NOT_DATA = 2;
	private VersionService service;
	private TextView tv_version;
	private LinearLayout dialog_download, dialog_download_ing, dialog_version;
	private RelativeLayout download_btn_a, download_btn_b, download_btn_c;
	private ImageView download_iv_a, download_iv_b, download_iv_c;
	private TextView download_confirm_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		init();
	}

	private void init() {
		about_us_btn = (RightDetailCell) findViewById(R.id.about_us_btn);
		about_us_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this,
						AboutUsActivity.class));
			}
		});

		idea_btn = (RightDetailCell) findViewById(R.id.idea_btn);
		idea_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this,
						IdeaTicklingActivity.class));
			}
		});

		clean_cache = (RightDetailCell) findViewById(R.id.clean_cache);
		clean_cache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清除缓存: the request queue's, then the files under the cache directory (the image cache's among them)
				mQueue.getCache().clear();
				// Each top-level entry of the cache directory is handled one level deep. For a
				// directory, listFiles gives its children, which are deleted while the directory
				// itself stays. For a plain file, listFiles returns null and the file itself is
				// deleted.
				for (File entry : getCacheDir().listFiles()) {
					File[] inside = entry.listFiles();
					for (int i = 0; inside != null && i < inside.length; i++) inside[i].delete();
					if (inside == null) entry.delete();
				}
				Toast.makeText(SettingActivity.this, "缓存已清除",
						Toast.LENGTH_LONG).show();
			}
		});

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});

		// 检查版本更新
		RightDetailCell check_update = (RightDetailCell) findViewById(R.id.check_update);
		// Shows the installed version name, with an empty suffix if the lookup fails.
		check_update.setDetailText("当前版本："+getVerName(this));
		check_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkVersion();
			}
		});
	}

	@Override
	protected String activityName() {
		return "设置";
	}

	/**
	 * Looks up the version code of the named package, returning -1 if the package manager does not
	 * find it.
	 */
	public static int getVerCode(Context context) {
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(
					"com.dalberen.study", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}

		return verCode;
	}

	/**
	 * Same lookup for the version name, returning an empty string when the package is not found.
	 */
	public static String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager()
					.getPackageInfo("com.dalberen.study", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return verName;
	}

	/**
	 * 检查软件版本是否需要更新
	 */
	public void checkVersion() {
		// Refreshed on each check, before the thread starts, so mHandler compares against the
		// installed name.
		currentVersion = getCurrentVersion();
		service = new VersionService();
		new Thread() {
			public void run() {
				// 此处需要与服务器端交互，建立连接。
				String path = Util.versionPath;
				try {
					// Runs off the main thread so the network read does not block the UI. A null
					// result and a thrown exception are sent as different codes.
					MyVersionInfo versionInfo = service.getVersionInfo(path,
							"utf-8");
					if (versionInfo != null) {
						Message msg = mHandler.obtainMessage();
						msg.what = NET_SUCCESS;
						msg.obj = versionInfo;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(NET_NOT_DATA);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(NET_FAIL);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 用于刷新UI
	 */
	private Handler mHandler = new Handler() {
		// Runs on the thread that created the handler, which is the main thread since the handler
		// is created along with the activity, so dialogs and toasts can be shown here.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_SUCCESS:
				info = (MyVersionInfo) msg.obj;
				newVersion = info.versionid;
				// 更新
				if (!currentVersion.equals(newVersion)) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							SettingActivity.this);
					dialog.setTitle("更新");
					dialog.setMessage(info.versionmsg);
					dialog.setNegativeButton("稍后再说",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.setPositiveButton("马上更新",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									download();
								}
							});
					dialog.show();

				} else {
					Toast.makeText(SettingActivity.this, "已经是最新版本！", Toast.LENGTH_LONG).show();
				}
				break;
			case NET_FAIL:
			case NET_NOT_DATA:
				Toast.makeText(SettingActivity.this, "检查更新失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Stores the installed version name in currentVersion and returns it. If the lookup throws,
	 * the field keeps and returns its previous value.
	 */
	private String getCurrentVersion() {
		PackageManager manager = getPackageManager();
		try {
			PackageInfo packageInfo = manager.getPackageInfo(getPackageName(),
					0);
			currentVersion = packageInfo.versionName;
			System.out.println("==============当前版本" + currentVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return currentVersion;
	}

	/**
	 * 下载安装文件
	 */
	private void download() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View v = getLayoutInflater().inflate(R.layout.dialog_downloading_show, null);

			final ProgressBar pb_dpwnloading = (ProgressBar) v.findViewById(R.id.pb_dpwnloading);
			final TextView title = (TextView) v.findViewById(R.id.dialog_title);
			final TextView dialog_jindu = (TextView) v.findViewById(R.id.dialog_jindu);
			builder.setView(v);

			// show returns the dialog, which is kept so the callbacks and the storage check can
			// dismiss it.
			final AlertDialog progress = builder.show();
			FinalHttp finalHttp = new FinalHttp();
			// Downloading needs mounted external storage; otherwise the progress dialog is closed
			// at once and a toast explains why.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File sdpath = Environment.getExternalStorageDirectory();
				File target = new File(sdpath, "update.apk");
				finalHttp.download(info.versionurl, target.getAbsolutePath(),
						new AjaxCallBack<File>() {
							// 当加载的时候回调的方法
							@Override
							public void onLoading(long count, long current) {
								// Size in whole megabytes by integer division: 12,582,912 bytes
								// shows as 12M.
								title.setText("正在下载中，安装包大小："
										+ (int) count / 1048576 + "M");
								double _current = (int) current;
								double _count = (int) count;
								pb_dpwnloading.setMax((int) count);
								pb_dpwnloading.setProgress((int) current);

								// Percent is truncated toward zero: 3,000,000 of 12,000,000 bytes
								// gives 25%.
								String jindu = (int) (_current / _count * 100) + "%";
								dialog_jindu.setText(jindu);
								super.onLoading(count, current);
								super.onLoading(count, current);
							}

							@Override
							public void onSuccess(File t) {
								// The dialog closes before the check, so it is gone whether the
								// file is installed or deleted.
								progress.dismiss();
								// 与首页一样，只安装包名和签名与本应用一致的安装包
								if (MainActivity.isSignedLikeThisApp(SettingActivity.this, t)) {
									install(t);
								} else {
									t.delete();
									Toast.makeText(SettingActivity.this, "安装包校验失败", Toast.LENGTH_LONG).show();
								}
								super.onSuccess(t);
							}

						});
			} else {
				progress.dismiss();
				Toast.makeText(this, "SD卡不可用，无法下载", Toast.LENGTH_LONG).show();
			}
	}

	/**
	 * 安装应用
	 */
	private void install(File t) {
		// ACTION_VIEW on a file URI with the package-archive MIME type hands the file to the
		// system installer.
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(t),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
}
