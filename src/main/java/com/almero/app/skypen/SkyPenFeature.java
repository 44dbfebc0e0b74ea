package com.almero.app.skypen;

import android.os.Build;

/**
 * Feature switches are mutable statics. The values here are defaults. setModelFeature overwrites
 * them, so anything read before that call sees the defaults.
 */
public class SkyPenFeature {

    public static boolean USE_MARKET 				= false; // PLAY STORE 사용시
	public static boolean USE_APPSPLAY				= false;// APPSPLAY 적용
    public static boolean USE_REARBACK				= false;// REAR BACK KEY 사용 
    public static boolean USE_FULL_EDIT				= true; // SIP정보를 통해 보여주는 Full Edit PEN의 풀편집 지원. 삭제 않음.
    public static boolean USE_HIDE_NAVIBAR			= false;     // Navi bar 숨기기 사용 
    public static boolean USE_NAVIBAR			    = false;     // Navi bar 사용 
    public static boolean USE_VOICE_RECOG			= false;     // 음성 인식 사용
    public static boolean USE_HAND_GESTURE 			= false;     // Hand Gesture 사용
    public static boolean USE_SELECTABLE_NAVIBAR_SHOW	= false; // Navi bar Lock 사용
    public static boolean USE_SECRET_BOX			= false;     // 스케치북 잠금 설정 사용 여부 
    public static boolean USE_HOVER_PREVIEW			= true;     // hover preview 사용 여부
    public static boolean USE_SDCARD_STORAGE		= true;    // limited to use param(one of them true) saving in folder , may be embedded in removal due to low memory
    public static boolean USE_RES_THEME				= false;      //사용해야함. 개발자들만 테스트용으로 사용 중지일 적용할때 해당 값만 변경 할것.
    public static boolean USE_DEFAULT_THEME			= true;     //default THEME 사용 할경우.
    public static boolean USE_BRUSH_EFFECT			= true;      // 브러쉬 효과를 보일 지 대신 기본 값이 적용된다. 삭제 안됨.
    public static boolean USE_FILL_COLOR			= true;     // 채움 색 기능 사용할 지 대신 기본 값이 적용된다. 삭제 안됨.
    public static boolean USE_MAKE_TEMPLATE			= true;     // TEMPLATE 생성기능 사용 여부
    public static boolean USE_PSF_FILE				= true;     // PSD 파일 외부 지원
    public static boolean USE_PDF_FILE				= true;     // PDF 파일 외부 지원
    public static boolean USE_SAVE_THEME_BG			= true;     // 사용자 저장 THEME + 사용자 저장 BG 사용시
    public static boolean USE_ARABIC_TEST			= false;
    public static boolean USE_CANVAS_LIMIT			= false;     // zoom out  기능 canvas limit 걸기
    public static boolean USE_OPENCV_ENGIN			= true;      // OPEN CV API사용 할것
    public static boolean USE_DRAW_TEXT_ENGIN		= false;      // 미리보기,공유,수정,복사 및 그타 draw text 관련 API 사용 할때
    public static boolean USE_FLASH_ICON			= false;   
    public static boolean USE_NEW_DIALOG_COMPONENT  = false;	// 새로운 Dialog API(NewDialog)를 사용 여부
    public static boolean USE_NEW_PICKER_COMPONENT  = false;	// 새로운 Picker API를 사용 여부
	public static boolean USE_SET_PEN_TOUCH_MODE	= false;
    public static boolean USE_HARDKEY_LOCK			= false;	// Hardkey Lock을 사용 여부
	public static boolean USE_VEGASTATION_UPGRADE			= false;	// Vegastation Upgrade 정전용
	public static boolean USE_PALM_TOUCH_MODE       = false;    // PALM TOUCH MODE
	public static boolean USE_MULTI_WINDOW       = false;    // MULTI WINDOW
	public static boolean USE_FHD_MEMORYSAVE    = false;
	public static boolean USE_UPGRADE_PEN	    = false;
	public static boolean USE_FLOATING_ACTION_BTN = false;
	public static boolean USE_RENAME_FOLDER = false;
	// temporary
	public static float mFhdSaveR 					= 0.65f;
	
	public static int PEN_MAX_SIZE				= 29;

	/**
	 * These stay 0 unless a model branch below sets them. Every branch from IM-A880 onward sets
	 * 1080 x 1701.
	 */
	public static int MODEL_WIDTH				= 0;
	public static int MODEL_HEIGHT				= 0;
	
	/**
	 * Codes are matched as substrings of Build.MODEL, so a model string only has to contain one.
	 */
	private static String MODEL_EF48			= "IM-A850";
	private static String MODEL_EF51			= "IM-A860";
	private static String MODEL_EF52			= "IM-A870";
	private static String MODEL_EF56			= "IM-A880";
	private static String MODEL_EF59			= "IM-A890";
	private static String MODEL_EF60			= "IM-A900";
	private static String MODEL_EF63			= "IM-A910";
	private static String MODEL_EF65			= "IM-A920";
	private static String MODEL_EF71			= "IM-100";

	/**
	 * Tests Build.MODEL against the codes in order, and only the first match applies. A model
	 * matching no code keeps every default. Returns Build.MODEL as read at entry.
	 */
	public static String setModelFeature() {
		String modelName = android.os.Build.MODEL;
		if ( android.os.Build.MODEL.indexOf(MODEL_EF48) >= 0 ) {			
			USE_FULL_EDIT = false;
			USE_HIDE_NAVIBAR = true;
		} else if (android.os.Build.MODEL.indexOf(MODEL_EF51) >= 0){
			USE_FULL_EDIT = false;
			USE_REARBACK = true;
			USE_HIDE_NAVIBAR = true;
			USE_DRAW_TEXT_ENGIN = true;
		} else if (android.os.Build.MODEL.indexOf(MODEL_EF52) >= 0){
			USE_FULL_EDIT = false;
			USE_HIDE_NAVIBAR = true;
			USE_VOICE_RECOG = true;
			USE_SELECTABLE_NAVIBAR_SHOW = true;
			USE_DRAW_TEXT_ENGIN = true;
		} else if (android.os.Build.MODEL.indexOf(MODEL_EF56) >= 0){			
			USE_REARBACK = true;
			USE_VOICE_RECOG = true;
			USE_HAND_GESTURE = true;	
			USE_SDCARD_STORAGE = false;
			USE_NEW_PICKER_COMPONENT = true;
			USE_SET_PEN_TOUCH_MODE = true;
			USE_DRAW_TEXT_ENGIN = true;
			USE_FLASH_ICON = true;
			USE_SECRET_BOX = true;
			USE_HARDKEY_LOCK = true;
			MODEL_WIDTH = 1080;
			MODEL_HEIGHT = 1701;
		} else if (android.os.Build.MODEL.indexOf(MODEL_EF59) >= 0){
			USE_REARBACK = true;
			USE_VOICE_RECOG = true;
			USE_SECRET_BOX = true;
			USE_SDCARD_STORAGE = false;
			USE_NEW_PICKER_COMPONENT = true;
			USE_FLASH_ICON = true;
			USE_DRAW_TEXT_ENGIN = true;
			USE_HARDKEY_LOCK = true;
			USE_PALM_TOUCH_MODE = true;
			MODEL_WIDTH = 1080;
			MODEL_HEIGHT = 1701;
		} else if (android.os.Build.MODEL.indexOf(MODEL_EF60) >= 0){
			USE_REARBACK = true;
			USE_VOICE_RECOG = true;
			USE_SECRET_BOX = true;
			USE_SDCARD_STORAGE = false;
			USE_NEW_PICKER_COMPONENT = true;
			USE_FLASH_ICON = true;
			USE_DRAW_TEXT_ENGIN = true;
			USE_SET_PEN_TOUCH_MODE = false;
			USE_HARDKEY_LOCK = true;
			USE_MULTI_WINDOW = false;
			MODEL_WIDTH = 1080;
			MODEL_HEIGHT = 1701;
		} else if (android.os.Build.MODEL.indexOf(MODEL_EF63) >= 0){		
			USE_APPSPLAY = true;
			USE_PDF_FILE = false;
			USE_REARBACK = false;
			USE_VOICE_RECOG = false;
			USE_HAND_GESTURE = false;
			USE_SECRET_BOX = false;
			USE_SDCARD_STORAGE = false;
			USE_NEW_PICKER_COMPONENT = false;
			USE_FLASH_ICON = true;
			USE_DRAW_TEXT_ENGIN = false;
			USE_SET_PEN_TOUCH_MODE = false;
			USE_HARDKEY_LOCK = false;
			USE_MULTI_WINDOW = true;
			MODEL_WIDTH = 1080;
			MODEL_HEIGHT = 1701;
		} else if (android.os.Build.MODEL.indexOf(MODEL_EF65) >= 0){
			USE_PDF_FILE = false;
			USE_REARBACK = true;
			USE_VOICE_RECOG = true;
			USE_HAND_GESTURE = false;
			USE_SECRET_BOX = false;
			USE_SDCARD_STORAGE = true;
			USE_NEW_PICKER_COMPONENT = true;
			USE_FLASH_ICON = true;
			USE_DRAW_TEXT_ENGIN = true;
			USE_SET_PEN_TOUCH_MODE = false;
			USE_HARDKEY_LOCK = true;
			USE_MULTI_WINDOW = true;
			MODEL_WIDTH = 1080;
			MODEL_HEIGHT = 1701;
		} else if (android.os.Build.MODEL.indexOf(MODEL_EF71) >= 0){
			USE_APPSPLAY = true;
			USE_NAVIBAR = true;
			USE_PDF_FILE = false;
			USE_REARBACK = false;
			USE_VOICE_RECOG = false;
			USE_HAND_GESTURE = false;
			USE_SECRET_BOX = false;
			USE_SDCARD_STORAGE = false;
			USE_NEW_PICKER_COMPONENT = false;
			USE_FLASH_ICON = true;
			USE_DRAW_TEXT_ENGIN = false;
			USE_SET_PEN_TOUCH_MODE = false;
			USE_HARDKEY_LOCK = true;
			USE_MULTI_WINDOW = true;
			MODEL_WIDTH = 1080;
			MODEL_HEIGHT = 1701;
			USE_RENAME_FOLDER = true;
			
		}
		
		// APPS-PLAY, PLAYSTORE 사용시 DEFAULT setting 변경
		if( USE_MARKET || USE_APPSPLAY ){
			// This block runs after the model branch, so its values win. On IM-A910 and IM-100,
			// USE_APPSPLAY is true, so USE_SDCARD_STORAGE ends true even though their branch sets
			// it false.
			USE_RES_THEME = true;
			USE_DEFAULT_THEME = false;
			USE_SDCARD_STORAGE = true;
			USE_NEW_PICKER_COMPONENT = false;
			USE_SECRET_BOX = false;
			USE_FLASH_ICON = true;
		}
		
		// Floating Action Button Check
		if(Build.VERSION.SDK_INT < 21) { // For Under Lollipop
			// Decided by API level alone, on every call, whatever the model branch did. API 21 and
			// above turns it on.
			USE_FLOATING_ACTION_BTN = false;
		} else { // For Over Lollipop
			USE_FLOATING_ACTION_BTN = true;
		}

		return modelName;
	}

}
