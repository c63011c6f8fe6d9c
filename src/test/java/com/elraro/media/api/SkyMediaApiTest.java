/*
 * Checks SkyMediaApi under Robolectric only through its effects: each peer program it sends
 * commands to gets a recording handler, started activities and broadcasts come from the shadow
 * Application, and packages are installed in the shadow package manager. Each test builds requests
 * with the helpers, calls one API method and asserts on the command list, the serialized bodies
 * and the intents. setUp sets the context before constructing the API, and tearDown clears every
 * peer handler so registrations do not carry into the next test.
 */
package com.elraro.media.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.obbetia.framework.skysdk.ipc.SkyApplication;
import com.obbetia.framework.skysdk.ipc.SkyApplication.SkyCmdConnectorListener;
import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.obbetia.framework.skysdk.util.SkyJSONUtil;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;
import com.elraro.media.base.SkyMediaItem;
import com.elraro.media.base.SkyMediaItem.SkyMediaType;
import com.elraro.media.defines.SystemApiParamResConflict;
import com.elraro.media.handler.SkyMediaOperatePathDefs.SkyMediaOperatePathEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SkyMediaApiTest {

	/** The programs that SkyMediaApi sends commands to. */
	private static final String[] PEERS = { "com.elraro.media", "com.elraro.tvservice", "com.elraro.musicplayer",
			"com.elraro.player", "com.elraro.movieplatform", "com.elraro.localmedia" };

	private Application app;
	private SkyMediaApi api;
	/** "package/class?cmd" of each command received, in order. */
	private List<String> commands = new ArrayList<String>();
	/**
	 * Bodies line up with commands by index, so bodies.get(0) is the body of the first command.
	 */
	private List<byte[]> bodies = new ArrayList<byte[]>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Set before SkyMediaApi is constructed on the next line.
		SkyContext.context = app;
		api = new SkyMediaApi(new SkyCmdConnectorListener() {
		});
		for (String peer : PEERS) {
			// Each handler records the command and returns no reply bytes; the stop test still
			// sees true from each stop call.
			SkyApplication.getApplication().register(peer, (uri, body) -> {
				commands.add(uri.getPackageName() + "/" + uri.getClassName() + "?" + uri.getCmd());
				bodies.add(body);
				return null;
			});
		}
	}

	@After
	public void tearDown() {
		for (String peer : PEERS) {
			// Registering null clears the handler, which localIsRunning then reports as false.
			SkyApplication.getApplication().register(peer, null);
		}
	}

	/**
	 * Every item gets the same type, because setPlayList takes the request's type from the first
	 * item.
	 */
	private static SkyMediaItem[] playlist(SkyMediaType type, int size) {
		SkyMediaItem[] items = new SkyMediaItem[size];
		for (int i = 0; i < size; i++) {
			items[i] = new SkyMediaItem();
			items[i].type = type;
		}
		return items;
	}

	private static SkyMediaApiParam request(SkyMediaType type) {
		SkyMediaApiParam param = new SkyMediaApiParam();
		// Two items starting at index 1, which assertPlaylist checks as size 2 and startindex 1.
		param.setPlayList(playlist(type, 2), 1);
		param.callerPkgName = "com.example.caller";
		return param;
	}

	private static SkyMediaApiParam appRequest() {
		SkyMediaApiParam param = new SkyMediaApiParam();
		// App requests set the type directly: they have no playlist, and setPlayList would read
		// playList[0].
		param.type = SkyMediaType.APP;
		param.callerPkgName = "com.example.caller";
		return param;
	}

	private void install(String pkg, int versionCode, String launcherCls) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// Gives the package a data directory beside this app's, used when the home-history test
		// opens the package's shared preferences through createPackageContext.
		info.applicationInfo.dataDir = new File(app.getDataDir().getParentFile(), pkg).getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
		// A null class installs without a launcher activity, which the no-launcher case in
		// readyToPlayRefusesWhatCannotStart relies on.
		if (launcherCls != null) {
			ComponentName launcher = new ComponentName(pkg, launcherCls);
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		}
	}

	private Intent started() {
		// Pops the next started activity and returns null once none are left, which the negative
		// tests assert.
		return shadowOf(app).getNextStartedActivity();
	}

	private Bundle appStartMsg() {
		// Broadcasts accumulate for the whole test, so this returns the bundle of the earliest
		// appStartMsg.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("appStartMsg".equals(intent.getAction())) {
				return intent.getBundleExtra("appMsg");
			}
		}
		return null;
	}

	private static void assertPlaylist(Intent player, SkyMediaType type) {
		assertEquals("com.example.caller", player.getStringExtra("mediaservice"));
		assertEquals(2, player.getIntExtra("size", 0));
		assertEquals(1, player.getIntExtra("startindex", 0));
		// Items are stored as bytes under "item" plus their position; item1 is the start item from
		// request().
		assertEquals(type, SkyObjectByteSerialzie.toObject(player.getByteArrayExtra("item1"), SkyMediaItem.class).type);
		// The bit is masked because other flags may be set too.
		assertTrue((player.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void startAppBeforeOs5SendsStartAppToMediaService() {
		int sdk = Build.VERSION.SDK_INT;
		// 19 is below Android 5 (API 21); the finally block restores the real value even if
		// startApp throws.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
		try {
			SkyMediaApiParam param = request(SkyMediaType.MOVIE);
			api.startApp(param);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}

		// Below Android 5 the whole request goes to the media service as start_app, and nothing
		// starts locally.
		assertEquals("[com.elraro.media/com.elraro.media.service.main.MediaService?start_app]", commands.toString());
		SkyMediaApiParam sent = SkyObjectByteSerialzie.toObject(bodies.get(0), SkyMediaApiParam.class);
		assertEquals(SkyMediaType.MOVIE, sent.getType());
		assertEquals("com.example.caller", sent.getCallerPkgName());
		assertNull(started());
	}

	@Test
	public void startAppMovieSolvesConflictStopsOthersAndStartsPlayer() {
		api.startApp(request(SkyMediaType.MOVIE));

		// The conflict is solved first, then the other players are stopped, but not
		// com.elraro.player, which is the one started.
		assertEquals("[com.elraro.tvservice/com.elraro.tvservice.TvService?res_conflict_solve, "
				+ "com.elraro.musicplayer/com.elraro.musicplayer.Player?stop, "
				+ "com.elraro.movieplatform/com.elraro.player.Player?stop]", commands.toString());
		// isPlayer is true for a playlist request; the APP test sees false.
		assertTrue(SkyObjectByteSerialzie.toObject(bodies.get(0), SystemApiParamResConflict.class).isPlayer);
		Intent player = started();
		assertEquals(new ComponentName("com.elraro.player", "com.elraro.player.Player"), player.getComponent());
		assertPlaylist(player, SkyMediaType.MOVIE);
		// A movie sends no appStartMsg, unlike music.
		assertNull(appStartMsg());
	}

	@Test
	public void startAppMusicAndImageStartTheirPlayersAndBroadcast() {
		api.startApp(request(SkyMediaType.MUSIC));
		Intent music = started();
		assertEquals(new ComponentName("com.elraro.musicplayer", "com.elraro.musicplayer.Player"), music.getComponent());
		assertPlaylist(music, SkyMediaType.MUSIC);
		// Only presence is checked here, not the order of commands.
		assertTrue(commands.contains("com.elraro.player/com.elraro.player.Player?stop"));
		// The bundle's type is the enum name.
		assertEquals("MUSIC", appStartMsg().getString("type"));

		api.startApp(request(SkyMediaType.IMAGE));
		Intent picture = started();
		assertEquals(new ComponentName("com.elraro.pictureplayer", "com.elraro.pictureplayer.activity.PlayerActivity"),
				picture.getComponent());
		assertPlaylist(picture, SkyMediaType.IMAGE);
	}

	@Test
	public void startAppAppStartsInstalledPackageAndBroadcasts() {
		install("com.example.target", 1, null);
		SkyMediaApiParam param = appRequest();
		param.pkgName = "com.example.target";
		param.clsName = "com.example.target.Detail";
		param.data = "content://example/1";
		param.intentFlag = Intent.FLAG_ACTIVITY_CLEAR_TOP;
		param.intentExtra = new HashMap<String, String>();
		param.intentExtra.put("id", "42");
		api.startApp(param);

		Intent app = started();
		assertEquals(new ComponentName("com.example.target", "com.example.target.Detail"), app.getComponent());
		assertEquals(Uri.parse("content://example/1"), app.getData());
		assertEquals("42", app.getStringExtra("id"));
		// Exact equality: the intent carries only NEW_TASK plus the caller's intentFlag.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, app.getFlags());
		// The first body is the conflict request, with isPlayer false for an app.
		assertFalse(SkyObjectByteSerialzie.toObject(bodies.get(0), SystemApiParamResConflict.class).isPlayer);
		assertEquals("com.example.target", appStartMsg().getString("pkgName"));
	}

	@Test
	public void readyToPlayRefusesWhatCannotStart() {
		SkyMediaApiParam missing = appRequest();
		missing.pkgName = "com.example.missing";
		missing.clsName = "com.example.missing.Main";
		// Not installed at all.
		api.startApp(missing);

		install("com.example.nolauncher", 1, null);
		SkyMediaApiParam noLauncher = appRequest();
		noLauncher.pkgName = "com.example.nolauncher";
		// Installed, but no class and no launcher activity.
		api.startApp(noLauncher);

		SkyMediaApiParam unknownAction = appRequest();
		unknownAction.skyAction = "{\"actionType\":\"teleport\"}";
		api.startApp(unknownAction);

		SkyMediaApiParam apkMissing = appRequest();
		apkMissing.skyAction = "{\"actionType\":\"apk\",\"actionTarget\":\"com.example.missing\"}";
		api.startApp(apkMissing);

		SkyMediaApiParam playerMissing = appRequest();
		playerMissing.skyAction = "{\"actionType\":\"playerActivity\",\"actionTarget\":\"com.example.missing\"}";
		api.startApp(playerMissing);

		// One null check covers all five calls, since started() would return the first activity
		// any of them started.
		assertNull(started());
	}

	@Test
	public void readyToPlayRedirectsToDetailTargetByVersionCode() {
		install("com.example.main", 115, null);
		install("com.example.detail", 1, null);
		SkyMediaApiParam old = appRequest();
		old.pkgName = "com.example.main";
		old.clsName = "com.example.main.Play";
		old.detailTargetPkg = "com.example.detail";
		old.detailTargetcls = "com.example.detail.Show";
		// versionCode is a string compared with the installed 115: 115 is older than 120, so the
		// request goes to the detail target with detailExtra.
		old.versionCode = "120";
		old.detailExtra = new HashMap<String, String>();
		old.detailExtra.put("from", "main");
		api.startApp(old);
		Intent detail = started();
		assertEquals(new ComponentName("com.example.detail", "com.example.detail.Show"), detail.getComponent());
		assertEquals("main", detail.getStringExtra("from"));

		SkyMediaApiParam recent = appRequest();
		recent.pkgName = "com.example.main";
		recent.clsName = "com.example.main.Play";
		recent.detailTargetPkg = "com.example.detail";
		recent.versionCode = "110";
		// 115 is not older than 110, so the main package's own class starts.
		api.startApp(recent);
		assertEquals(new ComponentName("com.example.main", "com.example.main.Play"), started().getComponent());

		SkyMediaApiParam mainMissing = appRequest();
		mainMissing.pkgName = "com.example.gone";
		mainMissing.detailTargetPkg = "com.example.detail";
		mainMissing.detailTargetcls = "com.example.detail.Show";
		// The main package is not installed, so the detail target starts even without a
		// versionCode.
		api.startApp(mainMissing);
		assertEquals(new ComponentName("com.example.detail", "com.example.detail.Show"), started().getComponent());
	}

	@Test
	public void startAppLeavesAppStartedByCallerAlone() {
		SkyMediaApiParam param = appRequest();
		param.intentAction = "com.example.PLAY";
		// With alreadyStartedByCaller set nothing starts and nothing is broadcast, even though an
		// intentAction is given.
		param.alreadyStartedByCaller = true;
		api.startApp(param);

		assertNull(started());
		assertNull(appStartMsg());
	}

	@Test
	public void startOnlinePlayerUsesMoviePlatformPlayer() {
		api.startOnlinePlayer(request(SkyMediaType.LIVE));

		assertEquals("[com.elraro.tvservice/com.elraro.tvservice.TvService?res_conflict_solve, "
				+ "com.elraro.musicplayer/com.elraro.musicplayer.Player?stop, "
				+ "com.elraro.player/com.elraro.player.Player?stop]", commands.toString());
		Intent player = started();
		// Unlike a movie through startApp, the online player is the movie platform's package with
		// the shared player class, and com.elraro.player is the one stopped.
		assertEquals(new ComponentName("com.elraro.movieplatform", "com.elraro.player.Player"), player.getComponent());
		assertPlaylist(player, SkyMediaType.LIVE);

		SkyMediaApiParam param = appRequest();
		param.intentAction = "com.example.PLAY";
		// An APP request here starts by its intentAction and broadcasts with type APP.
		api.startOnlinePlayer(param);
		assertEquals("com.example.PLAY", started().getAction());
		assertEquals("APP", appStartMsg().getString("type"));
	}

	@Test
	public void getIntentAppBuildsTheIntentOfEachSkyAction() {
		// The launcher activity is what the apk action resolves to.
		install("com.example.target", 1, "com.example.target.Main");
		SkyMediaApiParam apk = appRequest();
		apk.skyAction = "{\"actionType\":\"apk\",\"actionTarget\":\"com.example.target\"}";
		assertEquals(new ComponentName("com.example.target", "com.example.target.Main"),
				api.getIntentApp(app, apk).getComponent());

		SkyMediaApiParam activity = appRequest();
		// actionTargetParams names the class, and actionParams keys become string extras ("a":1
		// becomes "1"), next to the caller under pkgName.
		activity.skyAction = "{\"actionType\":\"playerActivity\",\"actionTarget\":\"com.example.target\","
				+ "\"actionTargetParams\":\"com.example.target.Player\",\"actionParams\":\"{\\\"a\\\":1}\"}";
		Intent player = api.getIntentApp(app, activity);
		assertEquals(new ComponentName("com.example.target", "com.example.target.Player"), player.getComponent());
		assertEquals("1", player.getStringExtra("a"));
		assertEquals("com.example.caller", player.getStringExtra("pkgName"));
		assertTrue(player.hasCategory(Intent.CATEGORY_LAUNCHER));

		SkyMediaApiParam voole = appRequest();
		// This actionTarget is rerouted to the movie platform's JumpActivity: only mid is carried
		// over, as id, with fixed company and uiType extras, and other keys such as x are dropped.
		voole.skyAction = "{\"actionType\":\"playerActivity\",\"actionTarget\":\"com.voole.webepg\","
				+ "\"actionParams\":\"{\\\"mid\\\":\\\"123\\\",\\\"x\\\":\\\"y\\\"}\"}";
		Intent jump = api.getIntentApp(app, voole);
		assertEquals(new ComponentName("com.elraro.movieplatform", "com.elraro.movieplatform.JumpActivity"),
				jump.getComponent());
		assertEquals("123", jump.getStringExtra("id"));
		assertEquals("voole", jump.getStringExtra("company"));
		assertEquals("detail", jump.getStringExtra("uiType"));
		assertFalse(jump.hasExtra("x"));

		SkyMediaApiParam broadcast = appRequest();
		broadcast.skyAction = "{\"actionType\":\"playerBroadcast\",\"actionTarget\":\"com.example.PLAY_NOW\","
				+ "\"actionParams\":\"{\\\"b\\\":\\\"2\\\"}\"}";
		// A playerBroadcast sends the broadcast itself and returns null, which
		// SkyStartApp.startApp treats as nothing to start.
		assertNull(api.getIntentApp(app, broadcast));
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.example.PLAY_NOW", sent.getAction());
		assertEquals("2", sent.getStringExtra("b"));
		assertEquals("com.example.caller", sent.getStringExtra("pkgName"));

		// readyToPlay takes a broadcast without actionParams too: it goes out with the caller alone.
		broadcast.skyAction = "{\"actionType\":\"playerBroadcast\",\"actionTarget\":\"com.example.STOP\"}";
		assertNull(api.getIntentApp(app, broadcast));
		sent = shadowOf(app).getBroadcastIntents().get(1);
		assertEquals("com.example.STOP", sent.getAction());
		assertEquals("com.example.caller", sent.getStringExtra("pkgName"));
	}

	@Test
	public void getIntentAppTakesActionElseLaunchIntent() {
		install("com.example.target", 1, "com.example.target.Main");
		SkyMediaApiParam action = appRequest();
		// An intentAction is used in preference to the package's launch intent.
		action.intentAction = "com.example.PLAY";
		action.pkgName = "com.example.target";
		assertEquals("com.example.PLAY", api.getIntentApp(app, action).getAction());

		SkyMediaApiParam launch = appRequest();
		launch.pkgName = "com.example.target";
		Intent intent = api.getIntentApp(app, launch);
		assertEquals(new ComponentName("com.example.target", "com.example.target.Main"), intent.getComponent());
		// Only the NEW_TASK bit is checked.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void startPlayerIgnoresEmptyAndUntypedLists() {
		// The empty array, the NULL-typed lists and the null operate path all return without any
		// command or start.
		api.startPlayer(new SkyMediaItem[0], 0);
		api.startPlayer(playlist(SkyMediaType.NULL, 2), 0);
		api.startPlayer(playlist(SkyMediaType.MOVIE, 2), 0, null);
		api.startPlayer(playlist(SkyMediaType.NULL, 2), 0, SkyMediaOperatePathEnum.LOCAL);
		assertTrue(commands.isEmpty());
		assertNull(started());

		api.startPlayer(playlist(SkyMediaType.MOVIE, 2), 1);
		assertEquals(new ComponentName("com.elraro.player", "com.elraro.player.Player"), started().getComponent());
		// With the LOCAL operate path a music list starts the music player.
		api.startPlayer(playlist(SkyMediaType.MUSIC, 2), 1, SkyMediaOperatePathEnum.LOCAL);
		assertEquals(new ComponentName("com.elraro.musicplayer", "com.elraro.musicplayer.Player"), started().getComponent());
	}

	@Test
	public void start4KPlayerLaunchesWithPlaylist() {
		// Not installed: nothing to launch.
		SkyMediaApi.start4KPlayer(app, playlist(SkyMediaType.IMAGE, 3), 2);
		assertNull(started());

		// Once installed with a launcher activity, the same call starts it.
		install("com.elraro.pictureplayer4K", 1, "com.elraro.pictureplayer4K.Main");
		SkyMediaApi.start4KPlayer(app, playlist(SkyMediaType.IMAGE, 3), 2);

		Intent player = started();
		assertEquals(new ComponentName("com.elraro.pictureplayer4K", "com.elraro.pictureplayer4K.Main"), player.getComponent());
		assertEquals(3, player.getIntExtra("size", 0));
		assertEquals(2, player.getIntExtra("startindex", 0));
		// item2 matches the start index of 2.
		assertEquals(SkyMediaType.IMAGE, SkyObjectByteSerialzie.toObject(player.getByteArrayExtra("item2"), SkyMediaItem.class).type);
		assertTrue((player.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
	}

	@Test
	public void localIsRunningAsksTheLocalMediaApp() {
		// Replaces setUp's handler for the local media app with one that answers TRUE and records
		// only the command name.
		SkyApplication.getApplication().register("com.elraro.localmedia", (uri, body) -> {
			commands.add(uri.getCmd());
			return SkyObjectByteSerialzie.toBytes(Boolean.TRUE);
		});
		assertTrue(api.localIsRunning());
		assertEquals("[isRunning]", commands.toString());

		SkyApplication.getApplication().register("com.elraro.localmedia", null);
		assertFalse(api.localIsRunning());
	}

	@Test
	public void stopCommandsReachEachPlayer() {
		// Each stop returns true although the handlers reply with nothing; the commands arrive in
		// call order.
		assertTrue(api.stopMusicPlayer());
		assertTrue(api.stopVideoPlayer());
		assertTrue(api.stopOnlineVideoPlayer());

		assertEquals("[com.elraro.musicplayer/com.elraro.musicplayer.Player?stop, "
				+ "com.elraro.player/com.elraro.player.Player?stop, "
				+ "com.elraro.movieplatform/com.elraro.player.Player?stop]", commands.toString());
	}

	@Test
	public void homeHistoryReadsTheMoviePlatformSlots() throws Exception {
		// Before the movie platform is installed the result is an empty list.
		assertEquals(0, api.getHomeHistory().size());

		install("com.elraro.movieplatform", 1, null);
		SkyMediaItem item = new SkyMediaItem();
		item.type = SkyMediaType.MOVIE;
		// Writes the movie platform's home_history preferences through its package context: item0
		// holds no JSON item and item1 holds one MOVIE, so one entry comes back.
		app.createPackageContext("com.elraro.movieplatform", 0).getSharedPreferences("home_history", Context.MODE_PRIVATE)
				.edit().putString("item0", "").putString("item1", SkyJSONUtil.getInstance().compile(item)).commit();
		List<SkyMediaItem> history = api.getHomeHistory();

		assertEquals(1, history.size());
		assertEquals(SkyMediaType.MOVIE, history.get(0).type);
	}

	@Test
	public void playHomeHistoryStartsHistoryService() {
		// Robolectric refuses an implicit service intent whatever the target SDK, where Android
		// takes it from an app that targets 19: the caller's context records it instead.
		final List<Intent> services = new ArrayList<Intent>();
		// setContext hands the API this wrapper, so startService lands in the services list.
		api.setContext(new ContextWrapper(app) {
			@Override
			public ComponentName startService(Intent service) {
				services.add(service);
				return null;
			}
		});
		SkyMediaItem item = new SkyMediaItem();
		item.type = SkyMediaType.LIVE;
		api.playHomeHistory(item);

		Intent service = services.get(0);
		assertEquals("coocaa.intent.history.home.play", service.getAction());
		// The history item travels as JSON in the data extra, unlike the player intents, which
		// carry serialized bytes.
		assertEquals(SkyMediaType.LIVE, SkyJSONUtil.getInstance().parse(service.getStringExtra("data"), SkyMediaItem.class).type);
	}
}
