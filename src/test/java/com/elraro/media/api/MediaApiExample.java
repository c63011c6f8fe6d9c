/*
 * Runs a calling app's use of SkyMediaApi under Robolectric: a player package with a launcher
 * activity is installed in the shadow package manager and a handler is registered for the local
 * media app, then three calls run in turn and print what Robolectric recorded. Nothing is
 * asserted; the output is for reading.
 */
package com.elraro.media.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.obbetia.framework.skysdk.ipc.SkyApplication;
import com.obbetia.framework.skysdk.ipc.SkyApplication.SkyCmdConnectorListener;
import com.obbetia.framework.skysdk.ipc.SkyContext;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;
import com.elraro.media.base.SkyMediaItem;
import com.elraro.media.base.SkyMediaItem.SkyMediaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The calling app's part: plays a movie list, starts an app through a skyAction and asks whether
 * the local media app runs. Run with: mvn -B test -Dtest=MediaApiExample
 */
@RunWith(RobolectricTestRunner.class)
public class MediaApiExample {

	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();
		// Set before any SkyMediaApi call, in the same order SkyMediaApiTest.setUp uses.
		SkyContext.context = app;

		// A player app, installed with a launcher activity.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.player";
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName("com.example.player", "com.example.player.Main");
		// The activity plus a MAIN/LAUNCHER filter give the package a launcher activity that
		// intent resolution can find.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		// The local media app answers whether it runs.
		SkyApplication.getApplication().register("com.elraro.localmedia",
				(uri, body) -> SkyObjectByteSerialzie.toBytes(Boolean.TRUE));

		SkyMediaApi api = SkyMediaApi.getInstance(new SkyCmdConnectorListener() {
		});

		SkyMediaItem[] movies = { new SkyMediaItem(), new SkyMediaItem() };
		movies[0].type = SkyMediaType.MOVIE;
		movies[1].type = SkyMediaType.MOVIE;
		// Two MOVIE items from index 0; the started player carries them as size and startindex
		// extras, so this prints 2 items from 0.
		api.startPlayer(movies, 0);
		Intent player = shadowOf(app).getNextStartedActivity();
		System.out.println("startPlayer started " + player.getComponent().flattenToShortString() + " with "
				+ player.getIntExtra("size", 0) + " items from " + player.getIntExtra("startindex", -1));

		SkyMediaApiParam request = new SkyMediaApiParam();
		request.type = SkyMediaType.APP;
		request.callerPkgName = app.getPackageName();
		// actionParams is itself a JSON string nested in the skyAction, hence the escaped quotes;
		// its keys become string extras, so episode 3 comes back as "3".
		request.skyAction = "{\"actionType\":\"playerActivity\",\"actionTarget\":\"com.example.player\","
				+ "\"actionParams\":\"{\\\"episode\\\":3}\"}";
		api.startApp(request);
		Intent started = shadowOf(app).getNextStartedActivity();
		System.out.println("startApp started " + started.getComponent().flattenToShortString() + " with episode "
				+ started.getStringExtra("episode"));

		// The registered handler answers TRUE, so this prints true.
		System.out.println("localIsRunning: " + api.localIsRunning());
		// Registering null clears the handler, as SkyMediaApiTest.tearDown does.
		SkyApplication.getApplication().register("com.elraro.localmedia", null);
	}
}
