/*
 * Runs the update check and install cycle. A start from this process gathers report details,
 * including certificate digests, network type and the previous run's times, and sends an XML check
 * through UpdateRequester. UpdateHandler acts on message codes: 200 may start a download thread,
 * 404 retries after 10 seconds, 0 installs the downloaded file and 1 marks a failed download; 0
 * and 1 both stop the service. Installation tries a reflected silent installPackage and falls back
 * to the system install screen. onDestroy saves the end time and run duration that the next start
 * reports.
 */
package com.zalveno.updateservice.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.zalveno.common.DigestUtil;
import com.zalveno.common.Logger;
import com.zalveno.updateservice.net.FileDownloader;
import com.zalveno.updateservice.update.remote.IUpdateService;
import com.zalveno.utils.AndroidNetUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ZLDownloadServices extends Service {
	static final String TAG = ZLDownloadServices.class.getSimpleName();

	/**
	 * Set in onCreate; CheckUpdateData.getVersionName and requestUpdate read it.
	 */
	public static ZLDownloadServices instance;
	public static String lastResult = "";
	private long startTime = 0;
	private ReportInfo reportInfo = null;
	private UpdateHandler handler;

	@Override
	public void onCreate() {
		Logger.d("");
		super.onCreate();
		ZLDownloadServices.instance = this;
		// The handler is bound to the thread running onCreate, the main thread, so its messages
		// and the Toasts it shows run there.
		handler = new UpdateHandler(this);
		reportInfo = new ReportInfo(this);
		startTime = System.currentTimeMillis();
		downloader = new FileDownloader();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.d("");
		Logger.d("" + android.os.Binder.getCallingPid() + "=?"
				+ android.os.Process.myPid());

		// A start coming from another process is refused; only a start from this same process
		// gathers report data and checks for updates.
		if (android.os.Binder.getCallingPid() != android.os.Process.myPid()) {
			Logger.w("can only be called internally!");
			return super.onStartCommand(intent, flags, startId);
		}

		try {
			Signature[] signatures = getPackageManager().getPackageInfo(
					getBaseContext().getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			if (signatures != null && signatures.length > 0) {
				StringBuffer signature = new StringBuffer();
				for (int i = 0, n = signatures.length; i < n; i++) {
					signature.append('@');
					signature.append(DigestUtil.digest((signatures[i]
							.toByteArray())));
				}

				// Each digest is preceded by '@' and substring(1) drops the first one, so two
				// signatures give "d1@d2".
				ReportInfo.signature = signature.toString().substring(1);
			}
		} catch (Exception e) {
		}
		Logger.d("signature=" + ReportInfo.signature);
		ReportInfo.networkType = getNetworkType(this);

		if (startTime > 0) {
			ReportInfo.loginTime = DateFormat.format("yyyy-MM-dd HH:mm:ss",
					startTime).toString();
		}

		// EndTime and Duration were written by the previous onDestroy, so they describe the prior
		// run.
		long endTime = getSharedPreferences("LOGIN_LOG", Context.MODE_PRIVATE)
				.getLong("EndTime", 0);
		if (endTime > 0) {
			ReportInfo.endTime = DateFormat.format("yyyy-MM-dd HH:mm:ss",
					endTime).toString();
		}

		long duration = getSharedPreferences("LOGIN_LOG", Context.MODE_PRIVATE)
				.getLong("Duration", 0);
		if (duration > 0) {
			// Stored in milliseconds and reported in whole seconds; for example 90500 becomes
			// "90".
			ReportInfo.duration = String.valueOf(duration / 1000);
		}

		requestUpdate();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.d("");
		return new UpdateBinder();
	}

	private final class UpdateBinder extends IUpdateService.Stub {
		@Override
		public final void startUpdate(String request) throws RemoteException {
			// Bound clients send their own request text, so the report data built in requestUpdate
			// is not included.
			UpdateRequester.request(UpdateType.TVCheckUpdate, handler, request);
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.d("");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		Logger.d("");
		long endTime = System.currentTimeMillis();
		// commit writes synchronously, so the values are stored before the service goes away.
		getSharedPreferences("LOGIN_LOG", Context.MODE_PRIVATE).edit().putLong("EndTime", endTime)
				.putLong("Duration", endTime - startTime).commit();
		// Cancelling keeps a pending 10-second retry from calling requestUpdate after the service
		// is destroyed.
		if (handler.timer != null) {
			handler.timer.cancel();
		}

		super.onDestroy();
	}

	public final class UpdateHandler extends Handler {
		Timer timer = null;
		/**
		 * Held weakly so a queued message does not keep a destroyed service reachable;
		 * handleMessage returns early once it is cleared.
		 */
		private WeakReference<ZLDownloadServices> serviceRef;

		UpdateHandler(ZLDownloadServices service) {
			serviceRef = new WeakReference<ZLDownloadServices>(service);
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			Logger.d("msg=" + msg);

			final ZLDownloadServices service = serviceRef.get();
			if (service == null) {
				Logger.d("handleMessage() service is null");
				return;
			}

			switch (msg.what) {
			case 200: // 检查更新成功
				if (msg.obj instanceof CheckUpdateData) {
					CheckUpdateData data = (CheckUpdateData) msg.obj;
					String code = data.getCode();
					// Proceeds only when the header result code is "0"; with needUpdate 0 the
					// reply is accepted, nothing is downloaded and the service keeps running.
					if (!TextUtils.isEmpty(code) && code.equals("0")) {
						if (data.needUpdate > 0) {
							final String url = data.updateUrl;
							final String version = data.updateVersion;
							final String md5 = data.md5;
							// The download does blocking network and file work, so it runs off the
							// handler's thread and reports back with what=0 or what=1.
							new Thread(new Runnable() {
								@Override
								public final void run() {
									service.downloadApk(service, url, version,
											md5);
								}
							}).start();
						}
					} else {
						Logger.d("请求 返回数据失败");
					}
				}
				break;
			case 0: // 下载成功
				String file = (String) msg.obj;
				Logger.d("");
				if (TextUtils.isEmpty(file)) {
					Toast.makeText(service, "数据错误,无法安装...", Toast.LENGTH_LONG)
							.show();
				} else {
					final PackageManager pm = service.getBaseContext()
							.getPackageManager();
					PackageInfo info = pm.getPackageArchiveInfo(file, PackageManager.GET_ACTIVITIES);
					ApplicationInfo appInfo = info == null ? null : info.applicationInfo;
					String name = appInfo == null ? null : appInfo.packageName;
					if (!TextUtils.isEmpty(name)) {
						// INSTALL_REPLACE_EXISTING is added when the package manager already knows
						// the package, so the new file replaces the installed copy.
						int installFlags = 0;
						PackageInfo installedInfo = null;
						try {
							installedInfo = pm.getPackageInfo(name,
									PackageManager.GET_UNINSTALLED_PACKAGES);
							if (installedInfo != null) {
								installFlags |= PackageManager.INSTALL_REPLACE_EXISTING;
							}
						} catch (PackageManager.NameNotFoundException e) {
						}
						InstallObserver observer = service.new InstallObserver();
						boolean silentInstallDone = true;
						try {
							// installPackage is looked up by reflection; if it is absent or the
							// call throws, the system install screen below is used instead.
							pm.getClass().getMethod("installPackage", Uri.class,
									IPackageInstallObserver.class, int.class, String.class)
									.invoke(pm, Uri.parse(file), observer, installFlags, name);
						} catch (Exception e) {
							silentInstallDone = false;
						}
						if (!silentInstallDone) {
							// 静默安装失败时交给系统安装界面
							Logger.d("");
							if (TextUtils.isEmpty(file)) {
								Toast.makeText(service, "数据错误,无法安装...",
										Toast.LENGTH_LONG).show();
							} else {
								Uri packageUri = Uri.parse("file://" + file);
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								intent.setDataAndType(packageUri,
										"application/vnd.android.package-archive");
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								service.startActivity(intent);
							}
						}
					} else {
						Logger.d("target info error!!!");
					}
				}
				// The service stops after a download result whether or not an installation was
				// started.
				service.stopSelf();
				break;
			case 1: // 下载失败
				Logger.d("DOWNLOAD_ERROR......");
				service.stopSelf();
				break;
			case 404: // 服务器响应失败
				Logger.d("服务器 响应失败");
				// 等待一会重试
				Message retryMessage = ZLDownloadServices.this.handler
						.obtainMessage(2);

				// Forwards to the what=2 case, which schedules the retry.
				sendMessage(retryMessage);
				break;

			case 2: // 重试
				try {
					// Replacing any earlier timer keeps at most one retry pending.
					if (timer != null) {
						timer.cancel();
					}

					timer = new Timer();
					// After 10000 ms the timer thread calls requestUpdate, which sends a fresh
					// check and can come back here on another 404.
					timer.schedule(new TimerTask() {
						public final void run() {
							// 重新请求
							ZLDownloadServices.this.requestUpdate();
						}
					}, 10000);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			}
		}
	}

	final class InstallObserver extends IPackageInstallObserver.Stub {
		public void packageInstalled(String packageName, int status) {
		}
	}

	/**
	 * Created in onCreate and used by downloadApk.
	 */
	FileDownloader downloader;

	/**
	 * synchronized serializes overlapping download threads, which share one directory whose
	 * cleanup deletes files with other names.
	 */
	private synchronized void downloadApk(final Context context,
			final String url, final String version, final String md5) {
		Logger.d("");

		// Starts as the failure message; it becomes what=0 with the file path only after a
		// download that passes the MD5 check or has no MD5 to check, so an exception also ends in
		// a single failure message.
		Message msg = handler.obtainMessage(1, null);
		try {
			String path = null;

			boolean isAvailable = FileUtils.isSdCardMounted();
			Logger.d("isSdCardWrittenable=" + isAvailable);
			// The app's own folders: other apps can't write to them, and they hold only the downloads.
			if (isAvailable) {
				path = context.getFilesDir().getPath()
						+ java.io.File.separator + getPackageName()
						+ java.io.File.separator;
			} else {
				path = context.getCacheDir().getPath() + java.io.File.separator
						+ getPackageName() + java.io.File.separator;
			}
			Logger.d("path=" + path);

			String fileName = version + ".apk";
			Logger.d("download file=" + path + fileName);

			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
				// setReadable(true, false) grants read access to all users, not only the owner.
				file.setReadable(true, false);
			}

			// 删除目录中的旧文件
			File[] files = file.listFiles();
			// Every file in the directory whose name differs from the target is deleted, so one
			// package version is kept; for example 1.2.apk is removed before 1.3.apk is
			// downloaded.
			if (files != null) {
				for (File child : files) {
					if (!fileName.equals(child.getName())) {
						child.delete();
					}
				}
			}

			int code = downloader.download(url, path, fileName);
			// A return code of 0 is taken as success; any other value leaves the failure message
			// in place.
			if (code == 0) {
				File apk = new File(path + fileName);
				apk.setReadable(true, false);
				if (md5 != null && !"".equals(md5)) {
					if (md5.equalsIgnoreCase(DigestUtil.digest(apk))) {
						msg = handler
								.obtainMessage(0,
										path + fileName);
					} else {
						apk.delete();
					}
				} else {
					msg = handler.obtainMessage(0,
							path + fileName);
				}
			}
		} catch (Exception ex) {
			Logger.e(ex);
		}
		handler.sendMessage(msg);
	}

	/**
	 * Called by BootReceiver; the service then runs onStartCommand, which sends the check.
	 */
	public static void start(Context context) {
		Intent it = new Intent();
		it.setClass(context, ZLDownloadServices.class);
		context.startService(it);
	}

	private void requestUpdate() {
		String uploadInfo = reportInfo.toString();

		Logger.d("");
		// Wrapping in CDATA lets the report text hold characters that would otherwise break the
		// XML.
		uploadInfo = " <![CDATA[" + uploadInfo + "]]>";
		String macAddress = AndroidNetUtils.getMacAddress(this);

		// The XML request names the client version, package name, serial number, MAC address and
		// report, and asks for a JSON response, which CheckUpdateData parses.
		String requestStr = "<request key=\"CheckUpdate\">"
				+ "<header><client-version>"
				+ CheckUpdateData.getVersionName()
				+ "</client-version>"
				+ "<user-agent>0</user-agent><plat>"
				+ ZLDownloadServices.instance.getPackageName()
				+ "</plat><format>json</format>"
				+ "</header><body><serialno>" + android.os.Build.SERIAL
				+ "</serialno><macaddr>" + macAddress
				+ "</macaddr><uploadinfo>" + uploadInfo + "</uploadinfo>"
				+ "</body></request>";

		Logger.d("request str=" + requestStr);
		UpdateRequester.request(UpdateType.TVCheckUpdate, handler, requestStr);
	}

	/**
	 * @return "1" wifi, "0" other connected network, "2" no connection
	 */
	private static String getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return "2";
		}

		NetworkInfo[] infos = manager.getAllNetworkInfo();
		if (infos != null) {
			for (int i = 0; i < infos.length; i++) {
				// The first connected network decides the result, its type name compared in lower
				// case with "wifi".
				if (infos[i].isConnected()) {
					return infos[i].getTypeName().toLowerCase().equals("wifi") ? "1"
							: "0";
				}
			}
		}

		return "2";
	}
}
