/*
 * Launches media players and apps on request from a client process, and answers a few
 * cross-process queries. A caller gets the shared instance with a command listener, sets a
 * Context, then calls startApp or startOnlinePlayer with a SkyMediaApiParam. On older OS versions
 * the request is serialized and sent to the media service as a command; otherwise it is handled in
 * this process. Local handling first calls resourceConflictSolve, stops competing players through
 * IPC commands, and then either starts the matching player activity with the playlist packed into
 * intent extras, or checks an app target with readyToPlay before starting it. getIntentApp builds,
 * without launching, the intent an app target would use, applying detail-package fallback rules
 * close to readyToPlay's.
 */
package com.elraro.media.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.obbetia.framework.skysdk.android.CoocaaOSTypeChecker;
import com.obbetia.framework.skysdk.ipc.SkyApplication;
import com.obbetia.framework.skysdk.ipc.SkyApplication.SkyCmdConnectorListener;
import com.obbetia.framework.skysdk.ipc.SkyCmdURI;
import com.obbetia.framework.skysdk.ipc.SkyCmdURI.SkyCmdPathErrorException;
import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.obbetia.framework.skysdk.util.SkyJSONUtil;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;
import com.elraro.media.app.SkyStartApp;
import com.elraro.media.app.SkyStartAppInfo;
import com.elraro.media.base.SkyMediaItem;
import com.elraro.media.defines.SendCmdToTvService;
import com.elraro.media.defines.SystemApiParamResConflict;
import com.elraro.media.handler.SkyMediaOperatePathDefs.SkyMediaOperatePathEnum;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 调用启动app的
 * 
 *
 */

public class SkyMediaApi {
	/**
	 * Created lazily by getInstance(listener); stays null until that call, so the no-argument
	 * getInstance returns null before it.
	 */
	private static SkyMediaApi instance = null;
	/**
	 * Passed to every execCommand and resourceConflictSolve call; startPlayer drops requests while
	 * it is null.
	 */
	private SkyCmdConnectorListener listener = null;
	/**
	 * Used for startActivity, package lookups and startService; starts as the SDK's global context
	 * and setContext can replace it. The local launch paths and getHomeHistory return early when
	 * it is null.
	 */
	private Context mContext = null;
	private static final String tag = "SkyMediaApi";
	/**
	 * The command name is appended to this prefix, as in "start_app".
	 */
	private static final String cmdHeader = "elraro://com.elraro.media/com.elraro.media.service.main.MediaService?cmd=";

	/**
	 * 构造
	 */
	public SkyMediaApi(SkyCmdConnectorListener _listener) {
		// The constructor is public, so instances other than the singleton can exist; each keeps
		// the listener it was given.
		listener = _listener;
		mContext = SkyContext.getContext();
	}

	/**
	 * Only the first call's listener is kept; later calls with a different listener get the
	 * existing instance unchanged. The class lock makes concurrent first calls create a single
	 * instance.
	 */
	public static SkyMediaApi getInstance(SkyCmdConnectorListener listener) {
		synchronized (SkyMediaApi.class) {
			if (instance == null) {
				instance = new SkyMediaApi(listener);
			}
		}

		return instance;
	}

	/**
	 * Unsynchronized read; returns null until getInstance(listener) has run.
	 */
	public static SkyMediaApi getInstance() {
		return instance;
	}

	/**
	 * 设置context，开启另外应用的时候，会用到context调用startactivity，这些操作，由客户端进程完成。
	 * 
	 * @param context
	 */
	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Copies the launch target into the conflict request. isPlayer is true for every media type
	 * except APP, so MOVIE, LIVE, MUSIC, IMAGE and APK all count as player starts.
	 */
	private SystemApiParamResConflict getTVParam(SkyMediaApiParam skyMediaapiParam) {
		SystemApiParamResConflict tvParam = new SystemApiParamResConflict();
		tvParam.clsName = skyMediaapiParam.getClsName();
		tvParam.pkgName = skyMediaapiParam.getPkgName();
		tvParam.intentAction = skyMediaapiParam.getIntentAction();
		tvParam.skyAction = skyMediaapiParam.getSkyAction();
		if (skyMediaapiParam.getType() != SkyMediaItem.SkyMediaType.APP) {
			tvParam.isPlayer = true;
		}else{
			tvParam.isPlayer = false;
		}

		return tvParam;
	}

	/**
	 * 根据传入的参数，呼起响应app，漫画抱抱等等等
	 * 
	 * @param apiParam
	 *            包含 {@link SkyMediaApiParam#pkgName}、
	 *            {@link SkyMediaApiParam#clsName}、
	 *            {@link SkyMediaApiParam#intentAction}、
	 *            {@link SkyMediaApiParam#data}、
	 *            {@link SkyMediaApiParam#intentFlag}、
	 *            {@link SkyMediaApiParam#playList}
	 */
	public void startApp(SkyMediaApiParam apiParam) {
		// Below OS 5.0 the request is delegated: the param is serialized with getBytes and sent as
		// the "start_app" command, and nothing is started in this process.
		if(!CoocaaOSTypeChecker.isCoocaaOSUpper5_0()){
			Log.i("StartApp", " ---- 4.X ----- start ");
			try {
				// URI and path errors are only printed; the caller gets no failure signal.
				SkyCmdURI cmdURI = new SkyCmdURI(cmdHeader + "start_app");
				SkyApplication.getApplication().execCommand(listener, cmdURI,
						apiParam.getBytes());
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (SkyCmdPathErrorException e) {
				e.printStackTrace();
			}
		}else{
			// From 5.0 on, activities are started from this process, so a missing context aborts
			// before any conflict handling.
			if (mContext == null) {
				Log.i(tag, "mContext == null, please setContext()");
				return;
			}

			// Runs before any player is stopped or started, for every media type.
			SendCmdToTvService.resourceConflictSolve(listener,
					getTVParam(apiParam));

			// 在线视频播放器和本地视频播放器处理
			if (apiParam.getType() == SkyMediaItem.SkyMediaType.MOVIE
					|| apiParam.getType() == SkyMediaItem.SkyMediaType.LIVE) {
				// 停止音乐播放器
				stopMusicPlayer();
				// Video and live content stop both the music player and the online video player
				// through IPC before the local video player starts.
				stopOnlineVideoPlayer();
				String pkgName = apiParam.getCallerPkgName();
				// Playlist format shared by all player branches: "size" is the item count,
				// "startindex" the position to play, and "item0" to "item{size-1}" the serialized
				// items. For 3 items with playat 1 this gives size 3, startindex 1, and item0,
				// item1, item2.
				Intent player = new Intent("android.intent.action.MAIN");
				player.setClassName("com.elraro.player",
						"com.elraro.player.Player");
				Log.i(tag, "VideoPlayer pkgName:" + pkgName);
				player.putExtra("mediaservice", pkgName);
				player.putExtra("size", apiParam.getPlaylist().length);
				player.putExtra("startindex", apiParam.getPlayat());
				for (int i = 0; i < apiParam.getPlaylist().length; i++) {
					player.putExtra("item" + i, apiParam.getPlaylist()[i].getBytes());
				}
				// Needed because the context may not be an Activity.
				player.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(player);
				// Video starts return here, so MOVIE and LIVE send no appStartMsg broadcast.
				return;

			} else if (apiParam.getType() == SkyMediaItem.SkyMediaType.MUSIC) {
				//停止视频播放器
				stopVideoPlayer();
				// Music stops both video players instead.
				stopOnlineVideoPlayer();
				String pkgName = apiParam.getCallerPkgName();
				Intent musicplayer = new Intent("android.intent.action.MAIN");
				musicplayer.setClassName("com.elraro.musicplayer",
						"com.elraro.musicplayer.Player");
				Log.i(tag, "VideoPlayer pkgName:" + pkgName);
				musicplayer.putExtra("mediaservice", pkgName);
				musicplayer.putExtra("size", apiParam.getPlaylist().length);
				musicplayer.putExtra("startindex", apiParam.getPlayat());
				for (int i = 0; i < apiParam.getPlaylist().length; i++) {
					musicplayer.putExtra("item" + i, apiParam.getPlaylist()[i].getBytes());
				}
				musicplayer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(musicplayer);
			} else if (apiParam.getType() == SkyMediaItem.SkyMediaType.IMAGE) {

				// Image playback stops no other player before it starts.
				String pkgName = apiParam.getCallerPkgName();
				Intent picturedplayer = new Intent("android.intent.action.MAIN");
				picturedplayer.setClassName("com.elraro.pictureplayer",
							"com.elraro.pictureplayer.activity.PlayerActivity");
				
				picturedplayer.putExtra("mediaservice", pkgName);
				picturedplayer.putExtra("size", apiParam.getPlaylist().length);
				picturedplayer.putExtra("startindex", apiParam.getPlayat());
				for (int i = 0; i < apiParam.getPlaylist().length; i++) {
					picturedplayer.putExtra("item" + i, apiParam.getPlaylist()[i].getBytes());
				}
				picturedplayer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(picturedplayer);
			} else if (apiParam.getType() == SkyMediaItem.SkyMediaType.APP) {
				// 联盟和原生，都统一走这个流程
				if (readyToPlay(apiParam)) {
					// When readyToPlay fails, the app is not started, but the broadcast below is
					// still sent. When the caller already launched it, the method returns with no
					// broadcast.
					if (apiParam.isAlreadyStartedByCaller()) { // 如果已经被调用方启动,则P端就不在启动
						return;
					} else {
						// readyToPlay may have redirected the param to the detail package before
						// this start.
						SkyStartApp.getSkyAppService(mContext).startApp(
								apiParam);
					}
				}
			} else if (apiParam.getType() == SkyMediaItem.SkyMediaType.APK) {
			}
			
			// Reached by MUSIC, IMAGE, APK and APP requests that did not return early.
			Log.i(tag, "start app msg  broadcase");
			sendAndroidBroadcast("appStartMsg", apiParam);
		}
	}

	/**
	 * 先解决资源冲突后再开启在线网络播放器
	 * 
	 * @param apiParam
	 */
	public void startOnlinePlayer(SkyMediaApiParam apiParam) {
		// Unlike startApp, this path never delegates to the media service, whatever the OS
		// version.
		if (mContext == null) {
			Log.i(tag, "mContext == null, please setContext()");
			return;
		}

		SendCmdToTvService.resourceConflictSolve(listener,
				getTVParam(apiParam));

		// 在线视频播放器和本地视频播放器处理
		if (apiParam.getType() == SkyMediaItem.SkyMediaType.MOVIE
				|| apiParam.getType() == SkyMediaItem.SkyMediaType.LIVE) {
			// 停止音乐播放器
			stopMusicPlayer();
			// For online video the music and local video players are stopped, and the player
			// activity is started inside the online platform package rather than the local player
			// package.
			stopVideoPlayer();
			String pkgName = apiParam.getCallerPkgName();
			Intent player = new Intent("android.intent.action.MAIN");
			player.setClassName("com.elraro.movieplatform",
					"com.elraro.player.Player");
			Log.i(tag, "VideoPlayer pkgName:" + pkgName);
			player.putExtra("mediaservice", pkgName);
			player.putExtra("size", apiParam.getPlaylist().length);
			player.putExtra("startindex", apiParam.getPlayat());
			for (int i = 0; i < apiParam.getPlaylist().length; i++) {
				player.putExtra("item" + i, apiParam.getPlaylist()[i].getBytes());
			}
			player.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(player);
			// As in startApp, video starts skip the broadcast.
			return;

		} else if (apiParam.getType() == SkyMediaItem.SkyMediaType.MUSIC) {
			//停止视频播放器
			stopVideoPlayer();
			stopOnlineVideoPlayer();
			String pkgName = apiParam.getCallerPkgName();
			Intent musicplayer = new Intent("android.intent.action.MAIN");
			musicplayer.setClassName("com.elraro.musicplayer",
					"com.elraro.musicplayer.Player");
			Log.i(tag, "VideoPlayer pkgName:" + pkgName);
			musicplayer.putExtra("mediaservice", pkgName);
			musicplayer.putExtra("size", apiParam.getPlaylist().length);
			musicplayer.putExtra("startindex", apiParam.getPlayat());
			for (int i = 0; i < apiParam.getPlaylist().length; i++) {
				musicplayer.putExtra("item" + i, apiParam.getPlaylist()[i].getBytes());
			}
			musicplayer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(musicplayer);
		} else if (apiParam.getType() == SkyMediaItem.SkyMediaType.IMAGE) {

			String pkgName = apiParam.getCallerPkgName();
			Intent picturedplayer = new Intent("android.intent.action.MAIN");
			picturedplayer.setClassName("com.elraro.pictureplayer",
						"com.elraro.pictureplayer.activity.PlayerActivity");
			
			picturedplayer.putExtra("mediaservice", pkgName);
			picturedplayer.putExtra("size", apiParam.getPlaylist().length);
			picturedplayer.putExtra("startindex", apiParam.getPlayat());
			for (int i = 0; i < apiParam.getPlaylist().length; i++) {
				picturedplayer.putExtra("item" + i, apiParam.getPlaylist()[i].getBytes());
			}
			picturedplayer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(picturedplayer);
		} else if (apiParam.getType() == SkyMediaItem.SkyMediaType.APP) {
			// 联盟和原生，都统一走这个流程
			if (readyToPlay(apiParam)) {
				if (apiParam.isAlreadyStartedByCaller()) { // 如果已经被调用方启动,则P端就不在启动
					return;
				} else {
					SkyStartApp.getSkyAppService(mContext).startApp(
							apiParam);
				}
			}
		}
		// Sent for every non-video type here, including APP requests whose target was not ready.
		sendAndroidBroadcast("appStartMsg", apiParam);
	}
	
	/**
	 * Broadcasts the named action through the SDK's global context, not mContext. A Bundle under
	 * "appMsg" holds the target package name and the string form of the media type.
	 */
	private void sendAndroidBroadcast(String msg, SkyMediaApiParam apiParam) {
		Log.i(tag, "send Android Broadcast for start app msg");
		Intent intent = new Intent();
		intent.setAction(msg);
		Bundle bundle = new Bundle();
		bundle.putString("pkgName", apiParam.getPkgName());
		bundle.putString("type", apiParam.getType().toString());
		intent.putExtra("appMsg", bundle);
		SkyContext.context.sendBroadcast(intent);
		
		Log.i(tag, "sendBroadcase fin");
		
	}

	/**
	 * Decides whether an APP request can be launched by checking, in order, a non-empty intent
	 * action, a skyAction JSON, then a package name. Only the package-name branch rewrites the
	 * param, switching it to the detail package, class and extras. Returns false when none of the
	 * three is present.
	 */
	@SuppressWarnings("deprecation")
	private boolean readyToPlay(SkyMediaApiParam mediaParam) {

		// 拿到了一个apk的意图，但不是所有的意图都会有class name，若只有pkg name代表用原生呼起，类名由SDK的方法自动获取

		boolean isReady = false;
		// An intent action is accepted without checking that any app handles it.
		if (mediaParam.getIntentAction() != null
				&& !mediaParam.getIntentAction().equals("")) {
			Log.i(tag, "read to start app by intent:"
					+ mediaParam.getIntentAction());
			isReady = true;
		} else if (mediaParam.getSkyAction() != null) {
			Log.i(tag, "read to start app by skyAction:"
					+ mediaParam.getSkyAction());
			// 解析json串
			ClientAction mAction = SkyJSONUtil.getInstance().parseObject(
					mediaParam.getSkyAction(), ClientAction.class);
			// If the JSON does not parse into a ClientAction, isReady stays false.
			if (mAction != null) {
				ClientAction.actType mActType = null;
				// An actionType that names no enum constant throws here. The exception is caught,
				// so mActType stays null and the method returns false below.
				try {
					mActType = ClientAction.actType.valueOf(mAction.actionType);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (mActType != null) {
					switch (mActType) {
					case apk:
						// apk is ready only if the target package has a launch intent.
						Intent mIntent = mContext.getPackageManager()
								.getLaunchIntentForPackage(
										mAction.actionTarget);
						if (mIntent != null) { // 说明可以启动
							isReady = true;
						}
						break;
					// command, playerBroadcast and http are accepted without any installation
					// check.
					case command:
						isReady = true;
						break;
					case playerActivity:
						// voole要另解
						if (mAction.actionTarget != null
								&& !mAction.actionTarget.equals("")) {
							// One fixed target package is accepted without the existence check.
							// Any other playerActivity target must be installed, and an empty
							// target is not ready.
							if (mAction.actionTarget.equals("com.voole.webepg")) {
								isReady = true;
							} else if (SkyStartApp.getSkyAppService(mContext)
									.getAppExist(mAction.actionTarget)) {// 查询目标端是否存在
								isReady = true;
							}
						}
						break;
					case playerBroadcast:
						isReady = true;
						break;
					case http:
						isReady = true;
						break;
					default:
						return false;
					}
				} else {
					Log.i(tag, "read to play false,because action type is unknown");
					return false;
				}
			}
		} else if (mediaParam.getPkgName() != null) {
			Log.i(tag, "read to start app by pkg name :"
					+ mediaParam.getPkgName());
			// A detail target package names a second app that can take over the launch.
			if (mediaParam.getDetailTargetPkg() != null
					&& mediaParam.getDetailTargetPkg().length() > 0) {
				String detailPkg = mediaParam.getDetailTargetPkg();
				String versionCode = mediaParam.getVersionCode();
				if (SkyStartApp.getSkyAppService(mContext).getAppExist(
						mediaParam.getPkgName())) {
					// With no version code, an installed main package is ready and the detail
					// package is ignored.
					if (versionCode != null && versionCode.length() > 0) {
						int ver = -1;
						// An unparsable version code leaves ver at -1, which any installed version
						// meets.
						try {
							ver = Integer.parseInt(versionCode);
						} catch (Exception e) {
							e.printStackTrace();
						}
						SkyStartAppInfo info = SkyStartApp.getSkyAppService(
								mContext).getAppInfo(mediaParam.getPkgName());
						// The main package is kept when its installed versionCode reaches ver, or
						// when the detail package is not installed. Example: required "120",
						// installed 100, detail installed: the param is rewritten to the detail
						// package. Installed 130: the main package is kept.
						if ((info != null && info.versionCode >= ver)
								|| !SkyStartApp.getSkyAppService(mContext)
										.getAppExist(detailPkg)) {
							return true;
						} else {
							mediaParam.setStartAppExtra(
									mediaParam.getDetailExtra(), 0);
							mediaParam.setStartAppPackageName(
									detailPkg,
									mediaParam.getDetailTargetcls());
						}
					}
					// Returns true after a redirect too, without checking the detail class.
					return true;
				} else {
					Log.i(tag, "read to start app detailPkg :"+detailPkg);
					Log.i(tag, "read to start app detailPkg :"+mediaParam.getDetailTargetcls());
					// Main package missing: the detail package is used if installed. Otherwise
					// control falls through to the plain existence check of the main package
					// below.
					if (SkyStartApp.getSkyAppService(mContext).getAppExist(
							detailPkg)) {
						mediaParam.setStartAppExtra(
								mediaParam.getDetailExtra(), 0);
						mediaParam.setStartAppPackageName(detailPkg,
								mediaParam.getDetailTargetcls());
						return true;
					}
				}
			}
			
			Log.i(tag, "this is the real to start pkg:"
					+ mediaParam.getPkgName());
			// With a class name, installation alone is checked. Without one, the package needs a
			// main entry so it can be launched by package name alone.
			if(mediaParam.getClsName() != null &&
					!mediaParam.getClsName().equals("")) {
				isReady = SkyStartApp.getSkyAppService(mContext)
						.getAppExist(mediaParam.getPkgName());
			} else {
				isReady = SkyStartApp.getSkyAppService(mContext)
						.getAppExistByMain(mediaParam.getPkgName());
			}

		}
		if (!isReady) {
			Log.e(tag, "read to play false,becaus the pkg or  the class is not existed");

		}
		return isReady;
	}

	/**
	 * Uses the given context rather than mContext. The target source is chosen in the same order
	 * as in readyToPlay; the detail-package rules may then replace the intent, and finally the
	 * data Uri, string extras and flags are added. Returns null when nothing resolves, and returns
	 * null for playerBroadcast, which is sent as a broadcast here.
	 */
	public Intent getIntentApp(Context mContext, SkyMediaApiParam mediaParam) {

		// 拿到了一个apk的意图，但不是所有的意图都会有class name，若只有pkg name代表用原生呼起，类名由SDK的方法自动获取

		Intent mIntent = null;
		// Unlike readyToPlay, any non-null action is used, even an empty one.
		if (mediaParam.getIntentAction() != null) {
			mIntent = new Intent("android.intent.action.MAIN");
			mIntent.setAction(mediaParam.getIntentAction());
		} else if (mediaParam.getSkyAction() != null) {
			// 解析json串
			ClientAction mAction = SkyJSONUtil.getInstance().parseObject(
					mediaParam.getSkyAction(), ClientAction.class);
			if (mAction != null) {
				ClientAction.actType mActType = null;
				try {
					mActType = ClientAction.actType.valueOf(mAction.actionType);
				} catch (Exception e) {
					e.printStackTrace();
				}
				switch (mActType) {
				// apk returns at once, so data, extras and the detail fallback are not applied to
				// this intent.
				case apk:
					if (mAction.actionTarget != null
							&& !mAction.actionTarget.equals("")) {
						mIntent = mContext.getPackageManager()
								.getLaunchIntentForPackage(
										mAction.actionTarget);
					}
					return mIntent;
				case playerActivity:
					// voole要另解
					if (mAction.actionTarget != null
							&& mAction.actionTarget.equals("com.voole.webepg")) {
						// For this target the platform's jump activity is opened with extras from
						// getVooleActionBundle. Without actionParams, mIntent stays null and null
						// is returned.
						if (mAction.actionParams != null
								&& !mAction.actionParams.equals("")) {
							Bundle mBundle = getVooleActionBundle(mAction.actionParams);
							mIntent = new Intent("android.intent.action.MAIN");
							mIntent.setClassName("com.elraro.movieplatform",
									"com.elraro.movieplatform.JumpActivity");
							mIntent.putExtras(mBundle);
							mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						return mIntent;

					} else if (mAction.actionTargetParams != null
							&& !mAction.actionTargetParams.equals("")
							&& mAction.actionTarget != null
							&& !mAction.actionTarget.equals("")) {
						// actionTargetParams is used as the class name inside the actionTarget
						// package.
						mIntent = new Intent("android.intent.action.MAIN");
						mIntent.setClassName(mAction.actionTarget,
								mAction.actionTargetParams);
					} else if (mAction.actionTarget != null
							&& !mAction.actionTarget.equals("")) {
						mIntent = mContext.getPackageManager()
								.getLaunchIntentForPackage(
										mAction.actionTarget);
					}

					// The method returns here, with extras, the launcher category and NEW_TASK,
					// only when actionParams are present. Otherwise it falls through to the common
					// steps below.
					if (mIntent != null) {
						if (mAction.actionParams != null
								&& !mAction.actionParams.equals("")) {
							Bundle mBundle = getSkyActionBundle(mAction.actionParams);
							mBundle.putString("pkgName",
									mediaParam.getCallerPkgName());
							mIntent.putExtras(mBundle);
							mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mIntent.addCategory("android.intent.category.LAUNCHER");
							return mIntent;
						}
					}
					break;
				case playerBroadcast:
					// actionTarget serves as the broadcast action. The parsed params, plus the
					// caller's package name, go out as extras.
					Intent iBroadcast = new Intent(mAction.actionTarget);
					iBroadcast.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					iBroadcast.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					iBroadcast.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					Bundle mBundle = getSkyActionBundle(mAction.actionParams);
					mBundle.putString("pkgName", mediaParam.getCallerPkgName());
					iBroadcast.putExtras(mBundle);
					mContext.sendBroadcast(iBroadcast);
					// The broadcast has already been sent; null means there is nothing to start.
					return null;
				// command builds no intent of its own, so mIntent stays null unless the detail
				// rules below set one.
				case command:
					break;
				}
			}
		} else if (mediaParam.getPkgName() != null) {
			// Same choice as readyToPlay: the explicit class if given, else the package's launch
			// intent.
			if (mediaParam.getClsName() != null
					&& !mediaParam.getClsName().equals("")) {
				mIntent = new Intent("android.intent.action.MAIN");
				mIntent.setClassName(mediaParam.getPkgName(),
						mediaParam.getClsName());
			} else {
				mIntent = mContext.getPackageManager()
						.getLaunchIntentForPackage(mediaParam.getPkgName());
			}
		}

		Log.i(tag, "read to start app by pkg name :" + mediaParam.getPkgName());
		// Runs after every branch that did not return, and may replace the intent built above.
		// Redirection happens only when the installed main version is below ver, or unknown, and
		// the detail package is installed.
		if (mediaParam.getDetailTargetPkg() != null
				&& mediaParam.getDetailTargetPkg().length() > 0) {
			String detailPkg = mediaParam.getDetailTargetPkg();
			String versionCode = mediaParam.getVersionCode();
			// With the main package installed and no version code, the intent built above is kept.
			if (SkyStartApp.getSkyAppService(mContext).getAppExist(
					mediaParam.getPkgName())) {
				if (versionCode != null && versionCode.length() > 0) {
					int ver = -1;
					try {
						ver = Integer.parseInt(versionCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
					SkyStartAppInfo info = SkyStartApp.getSkyAppService(
							mContext).getAppInfo(mediaParam.getPkgName());
					if ((info == null || info.versionCode < ver)
							&& SkyStartApp.getSkyAppService(mContext)
									.getAppExist(detailPkg)) {
						mediaParam.setStartAppExtra(
								mediaParam.getDetailExtra(), 0);
						mediaParam.setStartAppPackageName(detailPkg,
								mediaParam.getDetailTargetcls());
						if (mediaParam.getDetailTargetcls() != null
								&& !mediaParam.getDetailTargetcls().equals("")) {
							mIntent = new Intent("android.intent.action.MAIN");
							mIntent.setClassName(detailPkg,
									mediaParam.getDetailTargetcls());
						} else {
							mIntent = mContext.getPackageManager()
									.getLaunchIntentForPackage(detailPkg);
						}
					}
				}
			} else {
				// Main package missing: an installed detail package replaces the intent. Otherwise
				// the earlier intent, possibly null, is kept.
				Log.i(tag, "read to start app detailPkg :"+detailPkg);
				Log.i(tag, "read to start app detailPkg :"+mediaParam.getDetailTargetcls());
				if (SkyStartApp.getSkyAppService(mContext).getAppExist(
						detailPkg)) {
					mediaParam.setStartAppExtra(mediaParam.getDetailExtra(), 0);
					mediaParam.setStartAppPackageName(detailPkg,
							mediaParam.getDetailTargetcls());
					if (mediaParam.getDetailTargetcls() != null
							&& !mediaParam.getDetailTargetcls().equals("")) {
						mIntent = new Intent("android.intent.action.MAIN");
						mIntent.setClassName(detailPkg,
								mediaParam.getDetailTargetcls());
					} else {
						mIntent = mContext.getPackageManager()
								.getLaunchIntentForPackage(detailPkg);
					}
				}
			}
		}

		// Finishing steps applied to whichever intent is left.
		if (mIntent != null) {
			if (mediaParam.getData() != null
					&& !mediaParam.getData().equals("")) {
				mIntent.setData(Uri.parse(mediaParam.getData()));
			}
			// Each map entry is copied into one Bundle as a string pair.
			if (mediaParam.getIntentExtra() != null
					&& mediaParam.getIntentExtra().size() > 0) {
				Bundle mBundle = new Bundle();
				Set<Map.Entry<String, String>> ret = mediaParam.getIntentExtra()
						.entrySet();
				Iterator<Map.Entry<String, String>> it = ret.iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					mBundle.putString(entry.getKey(), entry.getValue());
				}
				mIntent.putExtras(mBundle);
			}
			// NEW_TASK is always added on top of the caller's flag bits.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| mediaParam.getIntentFlag());

		}

		return mIntent;
	}

	/**
	 * Keeps only the "mid" value, renamed to "id", and adds fixed "company" and "uiType" values.
	 * All other keys are logged and dropped.
	 */
	private Bundle getVooleActionBundle(String actionParams) {
		// 解析参数

		Bundle actionBundle = new Bundle();
		@SuppressWarnings("unchecked")
		HashMap<Object, Object> kvJson = SkyJSONUtil.getInstance()
				.parseObject(actionParams, HashMap.class);
		Iterator<?> iter = kvJson.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<?, ?> entry = (Entry<?, ?>) iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();
			if (key != null && val != null) {
				String kStr = key.toString();
				String vStr = val.toString();
				Log.i(tag, "key = " + kStr);
				Log.i(tag, "val = " + vStr);
				if (kStr.equals("mid")) {
					actionBundle.putString("id", vStr);
				}
			}
		}

		actionBundle.putString("company", "voole");
		actionBundle.putString("uiType", "detail");

		return actionBundle;
	}

	/**
	 * Converts each entry with a non-null key and value to strings with toString; entries with a
	 * null key or value are skipped. Example: {"id":5,"x":null} gives only id="5".
	 */
	private Bundle getSkyActionBundle(String actionParams) {
		// 解析参数

		Bundle actionBundle = new Bundle();
		@SuppressWarnings({ "unchecked", "rawtypes" })
		HashMap<Object, Object> kvJson = SkyJSONUtil.getInstance()
				.parseObject(actionParams, HashMap.class);
		// No actionParams (a playerBroadcast may have none) parse to null: nothing to copy.
		if (kvJson == null) {
			return actionBundle;
		}
		Iterator<?> iter = kvJson.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<?, ?> entry = (Entry<?, ?>) iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();
			if (key != null && val != null) {
				String kStr = key.toString();
				String vStr = val.toString();
				Log.i(tag, "key = " + kStr);
				Log.i(tag, "val = " + vStr);
				actionBundle.putString(kStr, vStr);

			}
		}
		return actionBundle;
	}

	/**
	 * 播放
	 * 
	 * @param playList
	 * @param playat
	 */
	public void startPlayer(SkyMediaItem[] playList, int playat) {
		// Only the first item's type is checked; a NULL first item rejects the whole list.
		if (playList == null || playList.length <= 0 || playList[0].type == SkyMediaItem.SkyMediaType.NULL) {
			return;
		}

		SkyMediaApiParam mSkyMediaApiParam = new SkyMediaApiParam();
		mSkyMediaApiParam.setPlayList(playList, playat);

		// Without a listener the request is dropped silently.
		if (listener != null) {
			startApp(mSkyMediaApiParam);
		}
	}

	/**
	 * Same as the two-argument form, but attaches an operate path to the param; a null path also
	 * drops the request.
	 */
	public void startPlayer(SkyMediaItem[] playList, int playat, SkyMediaOperatePathEnum operatePath) {
		if (playList == null || playList.length <= 0 || playList[0].type == SkyMediaItem.SkyMediaType.NULL
				|| operatePath == null) {
			return;
		}

		SkyMediaApiParam mSkyMediaApiParam = new SkyMediaApiParam();
		mSkyMediaApiParam.setPlayList(playList, playat);
		mSkyMediaApiParam.setOperatePath(operatePath);

		if (listener != null) {
			startApp(mSkyMediaApiParam);
		}
	}

	/**
	 * 启动4K图片播放器
	 * 
	 * @param context
	 * @param playList
	 * @param playat
	 */
	public static void start4KPlayer(Context context, SkyMediaItem[] playList, int playat) {
		// Static, so it needs no instance or listener. It uses the given context and adds
		// FLAG_ACTIVITY_SINGLE_TOP to the usual playlist extras.
		PackageManager pm = context.getPackageManager();
		Intent intent4K = pm.getLaunchIntentForPackage("com.elraro.pictureplayer4K");
		// Null when the 4K picture player is not installed.
		if (intent4K == null) {
			return;
		}
		// A null or empty list starts the player with size 0 and no items.
		if (playList != null && playList.length > 0) {
			int index = 0;
			for (SkyMediaItem item : playList) {
				intent4K.putExtra("item" + index++, item.getBytes());
			}
		}
		intent4K.putExtra("size", playList != null ? playList.length : 0);
		intent4K.putExtra("startindex", playat);
		intent4K.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent4K.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent4K);
	}

	/**
	 * 本地播放是否启动
	 * 
	 * @return
	 */
	public boolean localIsRunning() {
		// A synchronous IPC query whose reply is a serialized Boolean.
		final String localUri = "elraro://com.elraro.localmedia/com.elraro.localmedia.MainActivity?cmd=";
		try {
			SkyCmdURI cmdURI = new SkyCmdURI(localUri + "isRunning");
			byte[] ret = SkyApplication.getApplication().execCommand(listener, cmdURI, null);
			// A null reply, or a URI or path error, yields false.
			if (ret != null) {
				Boolean rst = SkyObjectByteSerialzie.toObject(ret, Boolean.class);
				return rst.booleanValue();
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (SkyCmdPathErrorException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 本地音乐、本地图片
	 * 停止音乐播放器
	 */
	public boolean stopMusicPlayer() {
		// result only means the stop command was sent without an exception; it does not say
		// whether a player was running or has stopped.
		boolean result = false;
		try {
			Log.d(tag, "stopMusicPicture  start");
			SkyCmdURI cmdURI = new SkyCmdURI(
					"elraro://com.elraro.musicplayer/com.elraro.musicplayer.Player?cmd=stop");
			SkyApplication.getApplication().execCommand(listener, cmdURI, null);
			result = true;
			Log.d(tag, "stopMusicPicture  end");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
		
	}

	/**
	 * 停止视频播放器
	 */
	public boolean stopVideoPlayer() {
		// Targets the local video player; the return value means the same as in stopMusicPlayer.
		boolean result = false;
		try {
			Log.d(tag, "stopVideoPlayer  start");
			SkyCmdURI cmdURI = new SkyCmdURI(
					"elraro://com.elraro.player/com.elraro.player.Player?cmd=stop");
			SkyApplication.getApplication().execCommand(listener, cmdURI, null);
			result = true;
			Log.d(tag, "stopVideoPlayer  end");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
		
	}

	/**
	 * 停止在线视频播放器
	 */
	public boolean stopOnlineVideoPlayer() {
		// Targets the player inside the online platform package; the return value means the same
		// as in stopMusicPlayer.
		boolean result = false;
		try {
			Log.d(tag, "stopOnlineVideoPlayer  start");
			SkyCmdURI cmdURI = new SkyCmdURI(
					"elraro://com.elraro.movieplatform/com.elraro.player.Player?cmd=stop");
			SkyApplication.getApplication().execCommand(listener, cmdURI, null);
			result = true;
			Log.d(tag, "stopVideoPlayer  end");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取首页播放的历史数据
	 * 由于历史数据在在线播放体系下，所以放在在线播放模块，通过跨进程获取数据
	 */
	public List<SkyMediaItem> getHomeHistory() {
		// Returns null only when no context is set. Otherwise it returns a list, empty when the
		// platform package or its entries are missing.
		List<SkyMediaItem> list = null;
		if( mContext == null ){
			Log.e(tag, "context is null !!!");
			return list;
		}
		list = new ArrayList<SkyMediaItem>();
		Context othercontext = null;
		try {
			// Reads the other package's SharedPreferences through a package context, so no IPC
			// command is used.
			othercontext = mContext.createPackageContext("com.elraro.movieplatform",
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if (othercontext != null) {

			// 获取共享数据实例
			SharedPreferences sh = othercontext.getSharedPreferences(
					"home_history", Context.MODE_MULTI_PROCESS
							+ Context.MODE_WORLD_READABLE);
			// At most two entries are read, under "item0" and "item1". Null or empty values are
			// skipped, so the list holds 0 to 2 items.
			String json = sh.getString("item" + 0, null);
			if( json != null && ! ("".equals(json)) ){
				SkyMediaItem item = SkyJSONUtil.getInstance().parse(
						json, SkyMediaItem.class);	
				list.add(item);
			}
			json = sh.getString("item" + 1, null);
			if( json != null && ! ("".equals(json)) ){
				SkyMediaItem item = SkyJSONUtil.getInstance().parse(
						json, SkyMediaItem.class);	
				list.add(item);
			}
		}
		Log.e(tag, list == null ? "getHomeHistory list == null" : "getHomeHistory list size == " + list.size() );
		return list;		
	}
	/**
	 * 播放首页历史数据
	 * @param item
	 */
	public void playHomeHistory(SkyMediaItem item){
		// Starts a service by implicit action, with the item serialized as JSON under "data".
		// mContext must be set before this call.
		Intent it = new Intent("coocaa.intent.history.home.play");
		it.putExtra("data", SkyJSONUtil.getInstance().compile(item));
		mContext.startService(it);
	}
}
