package com.almero.app.skypen.component;

/**
 * Built-in flash icons. Each row is one icon, its frames' file names in playing order, under
 * SkyPenConst.DEFAULT_FLASHICON_PATH (unzipped there from flashcon.zip).
 */
public class FlashIconInfo {
	public static String[][] mFlashIcon = {
		{ "flashicon01_01.png", "flashicon01_02.png", "flashicon01_03.png" },
		{ "flashicon02_01.png", "flashicon02_02.png", "flashicon02_03.png" },
		{ "flashicon03_01.png", "flashicon03_02.png", "flashicon03_03.png" },
		{ "flashicon04_01.png", "flashicon04_02.png", "flashicon04_03.png" },
	};
}
