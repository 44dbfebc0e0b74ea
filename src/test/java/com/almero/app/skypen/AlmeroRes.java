/*
 * Registers a package record named com.almero.res in Robolectric's PackageManager, with its source
 * paths set to an APK path read from a properties file on the test classpath. Call install before
 * the app looks up that package.
 */
package com.almero.app.skypen;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.robolectric.RuntimeEnvironment;

/**
 * Installs the stand-in resource package com.almero.res (stubs/com.almero.res, built by aapt)
 * beside the app in Robolectric's PackageManager, where RR.Init opens it.
 */
public final class AlmeroRes {

	public static void install() throws IOException {
		Properties config = new Properties();
		// If the properties file is not on the classpath, the stream is null and Properties.load
		// throws.
		try (InputStream in = AlmeroRes.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
			config.load(in);
		}
		PackageInfo info = new PackageInfo();
		info.packageName = "com.almero.res";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		// If the key is absent, getProperty returns null and both source directories are left
		// null.
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = config.getProperty("almero_res_apk");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
}
