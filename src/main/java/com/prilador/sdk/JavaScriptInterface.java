/*
 * Bridges JavaScript running in an ad's WebView to native handling: the page reports impression
 * URLs, clicks and splash closes through the @JavascriptInterface methods, which forward them to
 * whichever listeners were set. A click notifies the listeners and then either opens the ad at
 * once through openMethod or, when ad.clktype is 1, first queues a request on ad.lpg whose
 * GdtParser result comes back to onResult or onError, both of which then call openMethod. setAd
 * must run before any click, since the click path reads the shared ad without a null check.
 * setTouchCoordinate should run before the click too, so the stored coordinates reach
 * Utils.replaceXY.
 */
package com.prilador.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.prilador.sdk.entity.GdtEntity;
import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.net.TaskEntity;
import com.prilador.sdk.parser.GdtParser;
import com.prilador.sdk.report.ReportRule;
import com.prilador.sdk.utils.AppUtils;
import com.prilador.sdk.utils.DatabaseUtils;
import com.prilador.sdk.utils.PreferencesHelper;
import com.prilador.sdk.utils.Record;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Implements OnResultListener so the request queued by changeUrlAndLpgByClikType reports back to
 * this same instance, whose fields still hold the click being handled.
 */
public class JavaScriptInterface implements TaskEntity.OnResultListener {
	private Context mContext;
	private long databaseId = 0;
	/**
	 * 广告数据
	 */
	private AdEntity ad;
	private AdBannerListener adBannerListener;
	private SplashAdListener splashAdListener;
	private InterstitialAdListener interstitialAdListener;
	private AdNativeListener adNativeListener;
	private WebViewOnClickCallBack webViewOnClickCallBack;
	/**
	 * When non-empty, clicks are reported through interstitialAdStateListener with this id instead
	 * of through interstitialAdListener.
	 */
	private String appid;
	private InterstitialAdStateListener interstitialAdStateListener;
	/* 点击按下和抬起的坐标 **/
    private float dx = -999;
    private float dy = -999;
    private float ux = -999;
    private float uy = -999;
    /**
     * Kept by adWebClick so the asynchronous onResult and onError can pass it, possibly with
     * __CLICK_ID__ replaced, on to openMethod.
     */
    private String clickUrl;

	public JavaScriptInterface(Context context) {
		mContext = context;
	}

	public void setWebViewOnClickCallBack(WebViewOnClickCallBack webViewOnClickCallBack) {
		this.webViewOnClickCallBack = webViewOnClickCallBack;
	}

	public void setBannerListener(AdBannerListener adBannerListener) {
		this.adBannerListener = adBannerListener;
	}

	public void setSplashAdListener(SplashAdListener splashAdListener) {
		this.splashAdListener = splashAdListener;
	}

	/**
	 * Also installs the listener in the static InterstitialAd.interstitialAdCloseListener slot,
	 * but only while that slot is empty, so the first instance to register keeps it.
	 */
	public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
		this.interstitialAdListener = interstitialAdListener;
		try {
			if (InterstitialAd.interstitialAdCloseListener == null) {
				InterstitialAd.interstitialAdCloseListener = interstitialAdListener;
			}
		} catch (Throwable e) {
			Log.e(getClass().getName(), "setInterstitialAdListener erro. ", e);
		}
	}

	/**
	 * Setting a non-empty appid switches adWebClick to this listener for interstitial clicks.
	 */
	public void setInterstitialAdStateListener(String appid, InterstitialAdStateListener interstitialAdStateListener) {
		this.appid = appid;
		this.interstitialAdStateListener = interstitialAdStateListener;
	}

	public void setAdNativeListener(AdNativeListener adNativeListener) {
		this.adNativeListener = adNativeListener;
	}

	public void setAd(AdEntity ad) {
		this.ad = ad;
	}

	@JavascriptInterface
	public void setShowUrl(String showUrl) {
		SDKLog.e("JavaScriptInterface--------->", "setShowUrl " + showUrl);
		SDKLog.e("JavaScriptInterface--------->", "xxxxx-setShowUrl" + showUrl);
		// Any exception is printed and swallowed, so a malformed string only drops this impression
		// report.
		try {
			ArrayList<String> showList = new ArrayList<String>();
			// StringTokenizer treats each '@' as a delimiter and skips empty tokens, so "u1@@u2"
			// and "u1@u2" both give [u1, u2]; a null showUrl throws in the constructor and lands
			// in the catch below.
			StringTokenizer tokenerAtAt = new StringTokenizer(showUrl, "@@");
			while (tokenerAtAt.hasMoreTokens()) {
				showList.add(tokenerAtAt.nextToken());
			}
			SDKLog.e("info", "JavaScriptInterface--------->过滤前showList.size " + showList.size());

			// The filtered list replaces the original, checked against Constants.imp_send; the
			// counts before and after are logged.
			showList = Utils.filterImpData(showList, Constants.imp_send);
			SDKLog.e("info", "JavaScriptInterface--------->过滤后showList.size " + showList.size());

			// The surviving URLs are sent with report type 523.
			new ReportRule.Builder().arrayList(showList).sendTypeId(523).build().sendReportTrack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Listener callbacks fire before any navigation, so every set listener hears of the click even
	 * if opening the ad later fails.
	 */
	@JavascriptInterface
	public void adWebClick(String clickUrl) {
		this.clickUrl = clickUrl;
		SDKLog.e("JavaScriptInterface--------->", "adWebClick " + clickUrl);
		if (adBannerListener != null) {
			adBannerListener.onAdClick();
		}
		if (splashAdListener != null) {
			splashAdListener.onSplashAdClick();
		}
		// Exactly one of the two interstitial listeners is told: the plain one when appid is
		// empty, otherwise the state listener with appid.
		if (Utils.stringIsEmpty(appid)) {
			if (interstitialAdListener != null) {
				interstitialAdListener.onInterstitialAdClick();
			}
		} else {
			if (interstitialAdStateListener != null)
				interstitialAdStateListener.onInterstitialAdClick(appid);
		}
		changeUrlAndLpgByClikType(clickUrl);
	}

	/**
	 * With clktype 1 the open is deferred: ad.lpg is queued at the head of the HttpUtil queue as
	 * task 263 with this as listener, and onResult or onError, matching that id, call openMethod
	 * with the stored clickUrl. Any other clktype opens at once.
	 */
	private void changeUrlAndLpgByClikType(String clickUrl) {
		SDKLog.e("clktype", "ad.clktype ----:" + ad.clktype);
		if (ad.clktype == 1) {
			HttpUtil.AddTaskToQueueHead(ad.lpg, 263, new GdtParser(), this);
		} else {
			openMethod(clickUrl);
		}
	}

	@SuppressWarnings("deprecation")
	private void openMethod(String clickUrl) {
		try {
			// 点击替换__xy__字样
			ad.lpg = Utils.replaceXY(ad.lpg, dx, dy, ux, uy, getClass().getName());
			if (ad.act == 2) {
				if (ad.lpg.endsWith(".apk") || Utils.isAPK(ad.lpg)) {
					// 声明后台下载任务数据库记录
					long tid = insertDownloadRecord(ad);
					Intent intent = new Intent(mContext.getApplicationContext(), DownloadService.class);
					intent.putExtra("action", "b");
					intent.putExtra("id", tid);
					intent.putExtra("dtimes", ad.dtimes);
					mContext.getApplicationContext().startService(intent);
					try {
						// DownloadService is started first; if Utils.isServiceExisted then reports
						// it absent, the same extras go to gdService. Failures here are only
						// logged, so the toast still shows.
						if (Utils.isServiceExisted(mContext, DownloadService.class.getName()) == false) {
							Intent intent2 = new Intent(mContext.getApplicationContext(), gdService.class);
							intent2.putExtra("action", "b");
							intent2.putExtra("id", tid);
							intent2.putExtra("dtimes", ad.dtimes);
							mContext.getApplicationContext().startService(intent2);
						}
					} catch (Throwable e) {
						Log.d(getClass().getName(), "start download err.", e);
					}
					Utils.showToast(mContext, "正在下载中...请稍候!");
				} else {
					// Optional fields are added only when present, so AdActivity sees missing
					// extras rather than empty ones.
					Intent intent = new Intent(mContext, AdActivity.class);
					intent.putExtra("url", ad.lpg);
					intent.putExtra("dtimes", ad.dtimes);
					if (!TextUtils.isEmpty(ad.dplink))
						intent.putExtra("dplink", ad.dplink);
					if (!Utils.stringIsEmpty(ad.ad_type))
						intent.putExtra(ParserTags.ad_type, ad.ad_type);
					if (!ad.downsucc.isEmpty())
						intent.putExtra("downsucc ", ad.downsucc);
					if (!ad.installsucc.isEmpty())
						intent.putExtra("installsucc", ad.installsucc);
					if (!ad.appactive.isEmpty())
						intent.putExtra("appactive", ad.appactive);
					intent.putExtra("btnid", ad.btnid);
					intent.putExtra("btnsz", ad.btnsz);
					mContext.startActivity(intent);
				}
			} else if (ad.act == 3) {
				// An installed package is launched in a new task; if it has no launch activity the
				// intent is null and the click does nothing more.
				if (AppUtils.isPkgInstalled(mContext, ad.pkg)) {
					Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(ad.pkg);
					if (launchIntent != null) {
						launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(launchIntent);
					}
				} else {
					// 声明后台下载任务数据库记录
					long tid = insertDownloadRecord(ad);
					Intent intent = new Intent(mContext.getApplicationContext(), DownloadService.class);
					intent.putExtra("action", "b");
					intent.putExtra("id", tid);
					intent.putExtra("dtimes", ad.dtimes);
					mContext.getApplicationContext().startService(intent);
					try {
						if (Utils.isServiceExisted(mContext, DownloadService.class.getName()) == false) {
							Intent intent2 = new Intent(mContext.getApplicationContext(), gdService.class);
							intent2.putExtra("action", "b");
							intent2.putExtra("id", tid);
							intent2.putExtra("dtimes", ad.dtimes);
							mContext.getApplicationContext().startService(intent2);
						}
					} catch (Throwable e) {
						Log.d(getClass().getName(), "start download err.", e);
					}
					Utils.showToast(mContext, "正在下载中...请稍候!");
				}
			} else if (ad.act == 4) {
				// NEW_TASK lets startActivity work when mContext is not an Activity; ad.lpg goes
				// to whatever app handles ACTION_VIEW for it.
				Intent it = new Intent();
				it.setAction(Intent.ACTION_VIEW);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.setData(Uri.parse(ad.lpg));
				mContext.startActivity(it);
			} else {
				if (!TextUtils.isEmpty(ad.dplink)) {
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.dplink));
					// The deep link is used only if some app can resolve it; otherwise the code
					// falls back to the same APK test and AdActivity as when dplink is empty.
					if (Utils.deviceCanHandleIntent(mContext, it)) {
						// The two flags are separate bits, so adding them gives the same value as
						// OR-ing them.
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						mContext.startActivity(it);
					} else if (ad.lpg.endsWith("apk") || ad.lpg.contains(".apk") || Utils.isAPK(ad.lpg)) {
						// 声明后台下载任务数据库记录
						long tid = insertDownloadRecord(ad);
						Intent intent = new Intent(mContext.getApplicationContext(), DownloadService.class);
						intent.putExtra("action", "b");
						intent.putExtra("id", tid);
						intent.putExtra("dtimes", ad.dtimes);
						mContext.getApplicationContext().startService(intent);
						try {
							if (Utils.isServiceExisted(mContext, DownloadService.class.getName()) == false) {
								Intent intent2 = new Intent(mContext.getApplicationContext(), gdService.class);
								intent2.putExtra("action", "b");
								intent2.putExtra("id", tid);
								intent2.putExtra("dtimes", ad.dtimes);
								mContext.getApplicationContext().startService(intent2);
							}
						} catch (Throwable e) {
							Log.d(getClass().getName(), "start download err.", e);
						}
						Utils.showToast(mContext, "正在下载中...请稍候!");
					} else {
						Intent intent = new Intent(mContext, AdActivity.class);
						// 传入广告数据
						if (!TextUtils.isEmpty(ad.dplink))
							intent.putExtra("dplink", ad.dplink);

						intent.putExtra("dtimes", ad.dtimes);
						intent.putExtra("url", ad.lpg);
						intent.putExtra("st", ad.st);
						if (ad.kt.size() > 0) {
							intent.putExtra("kt", ad.kt);
						}
						if (!ad.downsucc.isEmpty())
							intent.putExtra("downsucc ", ad.downsucc);
						if (!ad.installsucc.isEmpty())
							intent.putExtra("installsucc", ad.installsucc);
						if (!ad.appactive.isEmpty())
							intent.putExtra("appactive", ad.appactive);
						if (!Utils.stringIsEmpty(ad.ad_type))
							intent.putExtra(ParserTags.ad_type, ad.ad_type);

						intent.putExtra("btnsz", ad.btnsz);
						intent.putExtra("btnid", ad.btnid);
						// 启动广告活动
						mContext.startActivity(intent);
					}
				} else if (ad.lpg.endsWith("apk") || ad.lpg.contains(".apk") || Utils.isAPK(ad.lpg)) {
					// 声明后台下载任务数据库记录
					long tid = insertDownloadRecord(ad);
					Intent intent = new Intent(mContext.getApplicationContext(), DownloadService.class);
					intent.putExtra("action", "b");
					intent.putExtra("id", tid);
					intent.putExtra("dtimes", ad.dtimes);
					mContext.getApplicationContext().startService(intent);
					try {
						if (Utils.isServiceExisted(mContext, DownloadService.class.getName()) == false) {
							Intent intent2 = new Intent(mContext.getApplicationContext(), gdService.class);
							intent2.putExtra("action", "b");
							intent2.putExtra("id", tid);
							intent2.putExtra("dtimes", ad.dtimes);
							mContext.getApplicationContext().startService(intent2);
						}
					} catch (Throwable e) {
						Log.d(getClass().getName(), "start download err.", e);
					}
					Utils.showToast(mContext, "正在下载中...请稍候!");
				} else {
					Intent intent = new Intent(mContext, AdActivity.class);
					// 传入广告数据
					if (!TextUtils.isEmpty(ad.dplink))
						intent.putExtra("dplink", ad.dplink);

					intent.putExtra("dtimes", ad.dtimes);
					intent.putExtra("url", ad.lpg);
					intent.putExtra("st", ad.st);
					if (ad.kt.size() > 0) {
						intent.putExtra("kt", ad.kt);
					}
					if (!ad.downsucc.isEmpty())
						intent.putExtra("downsucc ", ad.downsucc);
					if (!ad.installsucc.isEmpty())
						intent.putExtra("installsucc", ad.installsucc);
					if (!ad.appactive.isEmpty())
						intent.putExtra("appactive", ad.appactive);
					if (!Utils.stringIsEmpty(ad.ad_type))
						intent.putExtra(ParserTags.ad_type, ad.ad_type);

					intent.putExtra("btnsz", ad.btnsz);
					intent.putExtra("btnid", ad.btnid);
					// 启动广告活动
					mContext.startActivity(intent);
				}
			}
			// The callback gets the click URLs split on '@' exactly as in setShowUrl; after a
			// clktype 1 round trip these carry the substituted click id.
			if (webViewOnClickCallBack != null) {
				ArrayList<String> urlList = new ArrayList<String>();
				StringTokenizer tokenerAtAt = new StringTokenizer(clickUrl, "@@");
				while (tokenerAtAt.hasMoreTokens()) {
					urlList.add(tokenerAtAt.nextToken());
				}
				webViewOnClickCallBack.onWebViewClick(urlList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入下载记录，获取数据库记录ID
	 * 
	 * @param ad 广告数据
	 * @return 数据库记录ID
	 */
	public long insertDownloadRecord(AdEntity ad) {
		Record record = new Record();
		record.setUrl(ad.lpg);
		record.setPkgName(ad.pkg);
		record.setCname(Utils.list2String(ad.cname));
		record.setIaction(ad.iaction);
		record.setDownsucc(Utils.list2String(ad.downsucc));
		try {
			if (!Utils.stringIsEmpty(Utils.list2String(ad.installsucc))) {
				PreferencesHelper.getInstance(mContext).savaInstallsucc(record.getUrl(),
						Utils.list2String(ad.installsucc));
				record.setInstallsucc(Utils.list2String(ad.installsucc));
			}
			if (!Utils.stringIsEmpty(Utils.list2String(ad.appactive))) {
				PreferencesHelper.getInstance(mContext).savaAppactive(record.getUrl(),
						Utils.list2String(ad.appactive));
				record.setAppactive(Utils.list2String(ad.appactive));
			}
		} catch (Throwable e1) {
		}
		record.setApkmd5(ad.md5);
		record.setSin(ad.sin);
		record.setRpt(ad.rpt);
		record.setAppname(ad.appname);
		record.setAppicon(ad.appicon);
		return DatabaseUtils.insertRecord(mContext, record);
	}

	@JavascriptInterface
	public void splashDismiss() {
		if (splashAdListener != null) {
			splashAdListener.onSplashAdDismiss();
		}
		SDKLog.e("JavaScriptInterface--------->", "splashClose");
	}

	@JavascriptInterface
	public void splashFinish() {
		if (splashAdListener != null) {
			splashAdListener.onSplashAdDismiss();
		}
		SDKLog.e("JavaScriptInterface--------->", "splashFinish");
	}

	@Override
	public void onResult(Object object) {
		TaskEntity result = (TaskEntity) object;
		if (263 == result.taskId) {
			GdtEntity outObject = (GdtEntity) result.outObject;
			SDKLog.e("clktype", "替换前 ----:" + clickUrl.toString());
			if (!TextUtils.isEmpty(outObject.getRet()) && outObject.getRet().equals("0")
					&& !TextUtils.isEmpty(outObject.getClickid())) {
				SDKLog.e("clktype", "-----  替换 ----:");
				clickUrl = clickUrl.replaceAll("__CLICK_ID__", outObject.getClickid());
				ad.downsucc = Utils.replaceClickId(ad.downsucc, outObject.getClickid());
				ad.installsucc = Utils.replaceClickId(ad.installsucc, outObject.getClickid());
				ad.appactive = Utils.replaceClickId(ad.appactive, outObject.getClickid());
				ad.lpgclick = Utils.replaceClickId(ad.lpgclick, outObject.getClickid());
				ad.lpgclose = Utils.replaceClickId(ad.lpgclose, outObject.getClickid());
				ad.lpg = outObject.getDstlink(ad.noxy);
			}
			SDKLog.e("clktype", "替换后 ----:" + clickUrl.toString());
			openMethod(clickUrl);
		}
	}

	@Override
	public void onError(Object object) {
		TaskEntity result = (TaskEntity) object;
		if (263 == result.taskId) {
			SDKLog.e("clktype", "请求出错直接打开 ----:");
			openMethod(clickUrl);
		}
	}

	/**
	 * 获取点击坐标
	 * 
	 * @param x
	 *            按下，X坐标
	 * @param y
	 *            按下，Y坐标
	 * @param mx
	 *            抬起，X坐标
	 * @param my
	 *            抬起，Y坐标
	 */
	public void setTouchCoordinate(float x, float y, float mx, float my) {
		// Values are read by openMethod at the next open, not at the time of the click.
		dx = x;
		dy = y;
		ux = mx;
		uy = my;
	}
}
