/*
 * Runs the app's home screen: onCreate wires each tile to its screen, starts a version check,
 * requests location fixes, and restores the signed-in user and chosen city from shared preferences
 * into static fields of Util. The version check reads the installed versionName, fetches server
 * info on a worker thread and hands it to mHandler on the main thread, which offers an update
 * dialog. Accepting it downloads the APK with FinalHttp, checks its package name and signatures
 * against the installed app, then opens the system installer. onResume writes Util.city back to
 * the "city" preferences and shows its name, and onDestroy stops location updates.
 */
package com.dalberen.study;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dalberen.study.model.City;
import com.dalberen.study.model.MyVersionInfo;
import com.dalberen.study.model.User;
import com.dalberen.study.util.Util;
import com.dalberen.study.util.VersionService;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.Arrays;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MainActivity extends BaseActivity {
	
	private TextView main_activity_city;
	
	
	/**
	 * Points at the "setting" file inside loadUser and at the "city" file after that; onResume
	 * writes through whichever file it holds last, which after onCreate is the city file.
	 */
	SharedPreferences sp;

	/**
	 * Codes the worker in checkVersion puts in msg.what for mHandler.
	 */
	private static final int NET_SUCCESS = 0;
	private static final int NET_FAIL = 1;
	private static final int NET_NOT_DATA = 2;
	/**
	 * Version strings that mHandler compares as plain text.
	 */
	private String newVersion;
	private String currentVersion;
	private VersionService service;
	private TextView tv_version;
	/**
	 * Latest server version info; download() reads its versionurl, so a NET_SUCCESS message must
	 * have set it first.
	 */
	private MyVersionInfo info;
	/**
	 * Kept so onDestroy can stop the updates started in locate().
	 */
	private LocationManagerProxy locationManagerProxy;

	/**
	 * A Handler built with no Looper binds to the thread that creates it, here the main thread, so
	 * the dialog below is shown on the UI thread even though checkVersion() posts from a worker.
	 * Only NET_SUCCESS is acted on; NET_FAIL and NET_NOT_DATA are received and ignored.
	 */
	private Handler mHandler = new Handler(){

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case NET_SUCCESS:
				info = (MyVersionInfo) msg.obj;
				newVersion = info.versionid;
				// Any textual difference prompts: "1.0" against "1.1" shows the dialog, "1.1"
				// against "1.1" shows nothing; currentVersion must be non-null here or equals
				// throws.
				if (!currentVersion.equals(newVersion)) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
					
					dialog.setTitle("更新到版本"+newVersion);
					dialog.setMessage(info.versionmsg);
					dialog.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Starts the download with the info stored just above from this
							// message.
							download();
						}
					});
					dialog.show();
				}
				break;

			
			}
			super.handleMessage(msg);
		}


	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// checkVersion() sets currentVersion before it starts the worker thread, so the handler
		// always has a value to compare against.
		checkVersion();
		UmengUpdateAgent.update(this);
		
		main_activity_city = (TextView) findViewById(R.id.main_activity_city);

		// 快乐课程
		ImageView campaignEntry = (ImageView) findViewById(R.id.campaign_entry_button);
		campaignEntry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, CampaignListActivity.class);
				startActivity(intent);
			}
		});

		// 课程分类
		ImageView categoryEntry = (ImageView) findViewById(R.id.category_entry_button);
		categoryEntry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
				startActivity(intent);
			}
		});

		//学霸任务
		ImageView student_task = (ImageView) findViewById(R.id.main_dashboard_btn);
		student_task.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(MainActivity.this,DashboardActivity.class);
				startActivity(intent);
			}
		});

		// 精品校园课
		ImageView seniorClassEntry = (ImageView) findViewById(R.id.senior_class_entry_button);
		seniorClassEntry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, FeaturedCourseListActivity.class);
				startActivity(intent);
			}
		});

		// 同一个社
		ImageView socialEntry = (ImageView) findViewById(R.id.social_entry_button);
		socialEntry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(MainActivity.this, "该功能未开放，敬请期待~", Toast.LENGTH_LONG).show();
			}
		});
		
		// 优惠券
		ImageView couponEntry = (ImageView) findViewById(R.id.coupon_entry_button);
		couponEntry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, CouponListActivity.class);
				startActivity(intent);
			}
		});
		
		// 选择城市
		LinearLayout cityEntry = (LinearLayout) findViewById(R.id.citylist_entry_ll);
		cityEntry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, CityListActivity.class);
				startActivity(intent);

			}
		});

		// 搜索
		findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SearchActivity.class));
			}
		});
		
		
		//获取位置信息
		locate();
		// loadUser may point sp at the "setting" file; the reassignment below runs after it, so sp
		// ends on the "city" file that onResume writes to.
		loadUser();
		
		//获取城市信息
				sp = getSharedPreferences("city", MODE_PRIVATE);
				String cityName = sp.getString("city", null);

				// With no saved city the city list opens over this screen, and Util.city keeps
				// whatever loadUser put there.
				if(cityName == null){
					startActivity(new Intent(MainActivity.this,CityListActivity.class));
				}else {
					main_activity_city.setText(cityName);
					City city = new City();
					city.name = cityName;
					// The ID falls back to an empty string when only the name was saved.
					city.id = sp.getString("cityID","");
					
					Util.city = city;
				}
	}
	
	
	
	
	
	/**
	 * Reads the installed version on the calling thread, then fetches server info on a new thread
	 * so the network call stays off the UI thread; the result reaches the UI only through mHandler
	 * messages.
	 */
	public void checkVersion(){
		//获取当前版本
				currentVersion = getCurrentVersion();
				service=new VersionService();
				new Thread(){
					public void run() {
						String path=Util.versionPath;

						try {
							// A null result becomes NET_NOT_DATA and any exception becomes
							// NET_FAIL, so each outcome posts its own message code.
							MyVersionInfo versionInfo = service.getVersionInfo(path,"utf-8");
							
							if (versionInfo!=null) {
								Message msg = mHandler.obtainMessage();
								msg.what=NET_SUCCESS;
								msg.obj = versionInfo;
								mHandler.sendMessage(msg);
							} else {
								mHandler.sendEmptyMessage(NET_NOT_DATA);
							}
						} catch (Exception e) {
							mHandler.sendEmptyMessage(NET_FAIL);
							e.printStackTrace();
						}
					};
				}.start();
			}
			

		
			//获取版本信息
			private String getCurrentVersion() {
				// Returns the versionName from the package manager; if the lookup fails it returns
				// whatever currentVersion already held, which is null on the first call.
				PackageManager manager = getPackageManager();
				try {
					//参数1：包名，参数2：标志位
					PackageInfo packageInfo = manager.getPackageInfo(getPackageName(), 0);
					//versionName即清单文件中的版本名
					currentVersion=packageInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				return currentVersion;
			}

			//下载新版本
			
		private void download(){
				//自定义布局实现进度条，栏目名字，进度显示
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				// The progress dialog is shown before the storage check and closed when the download
				// ends or storage is missing. The APK is always written to the same update.apk in
				// external storage, replacing any earlier copy.
				View v = getLayoutInflater().inflate(R.layout.dialog_downloading_show, null);
				
				final ProgressBar pb_dpwnloading = (ProgressBar) v.findViewById(R.id.pb_dpwnloading);
				final TextView title = (TextView) v.findViewById(R.id.dialog_title);
				final TextView dialog_jindu = (TextView) v.findViewById(R.id.dialog_jindu);
				builder.setView(v);
				// show() builds and displays the dialog at once and returns the handle the
				// download callbacks use to close it.
				final AlertDialog progress = builder.show();
				
				FinalHttp finalHttp = new FinalHttp();
				// Downloading needs mounted external storage; otherwise the dialog just opened is
				// closed again and a toast explains why.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File sdpath=Environment.getExternalStorageDirectory();
					//获取SD卡路径
					File target = new File(sdpath, "update.apk");
					//在SD卡中下载为update.apk
					finalHttp.download(info.versionurl, target.getAbsolutePath(),
							new AjaxCallBack<File>() {
								@Override
								public void onLoading(long count, long current) {
									
									//count 总大小   current已下载
									title.setText("正在下载中，安装包大小："+((int)count/1024/1024)+"M");//存在数据损失，count/1024得到kb单位，在/1024得到M单位
									
									double _current = (int) current;
									double _count = (int) count;
									// The bar's maximum is the total byte count, so progress is
									// set in raw bytes, not percent.
									pb_dpwnloading.setMax((int)count);
									pb_dpwnloading.setProgress((int) current);//显示当前下载进度
									
									// 1,310,720 of 5,242,880 shows "25%".
									String jindu = (int) (_current/_count*100) + "%";//转换成百分比
									dialog_jindu.setText(jindu);
									
									super.onLoading(count, current);
								}

								// The progress dialog closes before the check; an APK that fails
								// isSignedLikeThisApp is deleted, so it is never handed to the
								// installer.
								@Override
								public void onSuccess(File t) {
									progress.dismiss();
									if (isSignedLikeThisApp(MainActivity.this, t)) {
										install(t);
									} else {
										t.delete();
										Toast.makeText(MainActivity.this, "安装包校验失败", Toast.LENGTH_LONG).show();
									}
									super.onSuccess(t);
								}
							});
				} else {
					progress.dismiss();
					Toast.makeText(this, "SD卡不可用，无法下载", Toast.LENGTH_LONG).show();
				}
			}


	//校验安装包与当前应用的包名和签名一致
	static boolean isSignedLikeThisApp(Context context, File apk) {
		// Returns true only when the archive's package name equals this app's and its signature
		// array equals the installed one element by element, in the same order; a missing file, an
		// unparsable archive, an empty signature list or a failed lookup all give false.
		if (apk == null || !apk.isFile()) {
			return false;
		}
		PackageManager manager = context.getPackageManager();
		PackageInfo archive = manager.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	//安装下载的文件
private void install(File t) {
			Intent intent = new Intent();
			//android隐式意图 调用系统功能
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(t),"application/vnd.android.package-archive");//设置路径
			startActivity(intent);
	}
	
	
	
	
	
	/**
	 * Rebuilds Util.city and Util.loginUser from the "setting" preferences only when a non-empty
	 * token is stored and a userId exists; otherwise both statics are left as they were.
	 */
	public void loadUser() {
		String token = getSharedPreferences("setting",MODE_PRIVATE).getString("token","");
		
		if(token.length() > 0){
		sp = getSharedPreferences("setting",MODE_PRIVATE);
		
		String userId = sp.getString("userId", null);
		String nickName = sp.getString("nickName", null);
		String userSex = sp.getString("userSex", null);
		String userRole = sp.getString("userRole", null);
		String userAvatarUrl = sp.getString("userAvatarUrl", null);
		String userDescription = sp.getString("userDescription", null);
		String cityName = sp.getString("city", null);
		String cityId = sp.getString("cityID", null);
		String credit = sp.getString("credit", "0");
		String userTel = sp.getString("userTel", "");
		
		if (userId != null) {
			Util.city = new City();
			
			Util.city.id = cityId;
			Util.city.name = cityName;
			
			Util.loginUser = new User();
			// "" + value turns a missing preference into the text "null", while credit and tel
			// fall back to "0" and "" through their defaults.
			Util.loginUser.setId("" + userId);
			Util.loginUser.setCity("" + cityName);
			Util.loginUser.setNickname("" + nickName);
			Util.loginUser.setCity("" + cityName);
			Util.loginUser.setSex("" + userSex);
			Util.loginUser.setAvatarUrl("" + userAvatarUrl);
			Util.loginUser.setRole("" + userRole);
			Util.loginUser.setDescription("" + userDescription);
			Util.loginUser.setCredit(credit);
			Util.loginUser.setTel(userTel);
			Util.loginUser.setSid(sp.getString("sid", ""));
			
			
			// This later call replaces the concatenated nickname with the raw stored value, which
			// stays null if none was saved.
			Util.loginUser.setNickname(nickName);
			
			
		}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs after onCreate and on every return to this screen, so a city placed in Util.city by
		// another screen is both shown and saved under "city" and "cityID"; commit() writes
		// synchronously.
		if (Util.city != null) {
			main_activity_city.setText(Util.city.name);
			
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("city", Util.city.name);
			edit.putString("cityID", Util.city.id);
			edit.commit();
			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location updates asked for in locate() end with the screen.
		if (locationManagerProxy != null) {
			locationManagerProxy.destroy();
		}
	}

	@Override
	protected String activityName() {
		return "首页";
	}
	
	
	/**
	 * Asks for "lbs" fixes every 10 s, with a minimum distance of 1, until onDestroy. Coordinates
	 * are stored only when the error code is 0.
	 */
	protected void locate() {
        locationManagerProxy = LocationManagerProxy.getInstance(this);
        locationManagerProxy.requestLocationData("lbs", 10 * 1000, 1, new AMapLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
            }

            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // The null check comes first so getAMapException is only called on a real fix;
                // results with a non-zero error code are dropped and the last good coordinates
                // stay in Util.
                if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
                    Util.lat = aMapLocation.getLatitude();
                    Util.lng = aMapLocation.getLongitude();

                    Log.d("YiQiXue", "Lat: " + Util.lat + " Lng: " + Util.lng);
                }
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
            }

            @Override
            public void onProviderEnabled(String s) {
            }

            @Override
            public void onProviderDisabled(String s) {
            }
        });

    }
}
