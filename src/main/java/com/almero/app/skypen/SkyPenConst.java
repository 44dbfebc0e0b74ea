/*
 * Collects the app-wide constants that other classes read. These cover storage path pieces and
 * full paths, intent action and extra key strings, handler message codes, activity request and
 * result codes, timing and size limits, Android resource id tables, and small integer code sets
 * grouped in nested interfaces. Most members are final. The path and package strings around
 * setDataPathForMarket and the id tables are plain static fields, and setDataPathForMarket, the
 * only method, rewrites those paths from SkyPenFeature flags. Code that reads them sees the
 * initial values until that call and the rewritten ones afterwards. Several code sets are laid out
 * so that their values index the resource tables directly.
 */
package com.almero.app.skypen;

import android.os.Environment;

/**
 * Every member is static and the class is final, so values are reached as SkyPenConst.NAME, and
 * nested codes as SkyPenConst.PenKind.PEN and the like.
 */
public final class SkyPenConst {

    /********************************************************************************************
     *                      String Type Static Constant
     *******************************************************************************************/
    public static final String TAG = "Vnote";
    /**
     * The directory pieces from here down begin with a slash, so each can be joined straight onto
     * a base directory string; entries such as MEMO_AOT_DRAWING are bare file names with no slash.
     */
    public static final String TEMP_PATH = "/temp";
    public static final String VIEW_CACHE_PATH = "/view";
    public static final String NORMAL_CACHE_PATH = "/normal";
    public static final String EDIT_SKYPEN_CACHE_PATH = "/edit_skypen";
    public static final String EDIT_DRAW_CACHE_PATH = "/edit_draw";
    public static final String EDIT_ICON_CACHE_PATH = "/edit_icon";
    public static final String SEND_CACHE_PATH = "/edit_send";
    public static final String TEMPLATE_CACHE_PATH = "/edit_template";
    public static final String VIDEO_TEMP_PATH = "/temp_video";
    public static final String CALL_DRAW_CACHE_PATH = "/call_draw";
    public static final String IMAGE_PATH = "/image";
    public static final String VIDEO_PATH = "/video";
    public static final String RECORD_PATH = "/rec";
    /**
     * After the slash, ADD_TEMPLATE_PATH, USER_FLASHICON_PATH and FOLDER_COVER_PATH start with a
     * dot, which Unix-style directory listings treat as a hidden name.
     */
    public static final String ADD_TEMPLATE_PATH = "/.template";
    public static final String MEMO_AOT_DRAWING = "AOT_Draw.png";
    public static final String CLIPBOARD_PATH = "/clipboard";
    /**
     * UNDO_DATA_PATH ends in an underscore, so it reads as a prefix that still takes a suffix
     * rather than a finished directory name.
     */
    public static final String UNDO_DATA_PATH = "/undo_";
    public static final String SECRET_EDIT_DRAW_CACHE_PATH = "/secret_edit_draw";
    public static final String ZIP_TEMP_PATH = "/ziptemp";
    public static final String USER_FLASHICON_PATH = "/.flashicon";
    public static final String FOLDER_COVER_PATH = "/.folder_cover";

    public static final String ALARM_PATH = "content://system/media/audio/alarms";
    /**
     * ALARM_CHANGE_VIEW holds a fully qualified class name inside this package, in the form used
     * for class-name lookups.
     */
    public static final String ALARM_CHANGE_VIEW = "com.almero.app.skypen.page.SkyPenView";

    /**
     * These three zip locations have no leading slash, so, unlike the absolute paths elsewhere
     * here, they are relative to whatever base they are resolved against.
     */
    public static final String DEFAULTNOTE_ZIP_PATH = "system/media/default_note.zip";
    public static final String THEME_ZIP_PATH = "system/media/themebg.zip";
    public static final String FLASHCON_ZIP_PATH = "system/media/flashcon.zip";
    public static final String THEME_VERSION = "1.1.1";

    public static final String FOLDER_NONAME = "No name";

    /**
     * The EXTRA_ strings are intent extra keys, and sender and receiver must use the identical
     * text. Because these are compile-time constant Strings, Java copies their values into other
     * classes when those classes are compiled, so a changed value only takes effect in classes
     * that are rebuilt.
     */
    public static final String EXTRA_PACKAGE_NAME = "package";
    public static final String EXTRA_RESULT_TITLE = "result_title";
    public static final String EXTRA_RESULT_PROC = "result_proc";
    public static final String EXTRA_RESULT_MODECHANGE = "result_modeChage";
    public static final String EXTRA_RESULT_SDMOUNT = "result_sdmount";
    public static final String EXTRA_RESULT_EXIT = "result_exit";
    public static final String SEND_AOT_COLOR = "SEND_AOT_COLOR";

    public static final String EXTRA_GOTO_TARGET_PATH = "com.almero.filemanager.FileManager.GOTO_TARGET_PATH";
    /**
     * EXTRA_GOTO_CROP holds the widely used camera crop intent action string, even though it is
     * grouped with the extras.
     */
    public static final String EXTRA_GOTO_CROP = "com.android.camera.action.CROP";

    public static final String IS_CROP = "IS_CROP";
    public static final String CLIP_BORAD_SRC_PATH = "clipborad_src_path";
    public static final String ORIGINAL_IMAGE_URI = "ORIGINAL_IMAGE_URI";

    public static final String EXTRA_MOTION_RECOG = "motion";

    /**
     * FILEMANAGER_PACKAGE with FILEMANAGER_LAUNCHER_CLASS, and GALLERY_COMPONENT with
     * GALLERY_CLASS, each pair a package name with a class inside it, the two parts an explicit
     * Android ComponentName is built from.
     */
    public static final String FILEMANAGER_PACKAGE = "com.almero.filemanager";
    public static final String FILEMANAGER_LAUNCHER_CLASS = "com.almero.filemanager.MainView";
    public static final String GALLERY_COMPONENT = "com.cooliris.media";
    public static final String GALLERY_CLASS = "com.cooliris.media.Gallery";
    public static final String BLUETOOTH_URI = "com.broadcom.bt.app.opp.OppLauncherActivity";

    public static final String MEMO_START_SEARCH_TEXT = "start_search_text";

    /********************************************************************************************
     *                      int Type Static Constant
     *******************************************************************************************/

    public static final int DEVICE_ID_PEN = 7;
    /**
     * -1 is the out-of-range marker here and is reused by BG_USER_INDEX, TEMPLET_NONE,
     * TOUCH_MODE_OFF, ItemAttribute.DUMMY, ReturnValue.INVALID,
     * HandGestureIconType.MOTION_SET_ICON_UNKNOWN and THREAD_INTERRUPTED. A bare -1 therefore
     * means something only together with the field it was read from.
     */
    public static final int INVALID_VALUE = -1;
    public static final int FONT_SIZE_OFFSET = 8;
    /**
     * The two icon ids are negative, -2 and -3. Android resource ids are positive, so neither can
     * coincide with a real drawable id.
     */
    public static final int ALERT_DIALOG_ICON_ID_INDUCTION_BUTTON = -2;
    public static final int ALERT_DIALOG_ICON_ID_SUB_TITLE = -3;

    public static final int SENSOR_TYPE_MOTION_RECOG = 24;

    public static final int IMAGE_MAX_PIXEL = 1281;
    public static final int SDCARD_STORAGE_MAX = 50;
    public static final int VIDEO_SAVE_MAX_BYTE = 20971520; // 20MB (20 * 1024 * 1024)
    public static final int CROP_MIN_PX_SIZE = 30;

    /**
     * Thumbnails are square, 132 by 132.
     */
    public static final int THUMB_SIZE_X = 132;
    public static final int THUMB_SIZE_Y = 132;

    /**
     * The maximum canvas, 800 by 1054, is larger in both directions than the default 480 by 690
     * below.
     */
    public static final int CANVAS_MAX_WIDTH = 800;
    public static final int CANVAS_MAX_HEIGHT = 1054;

    public static final int CANVAS_DEFAULT_WIDTH = 480;
    public static final int CANVAS_DEFAULT_HEIGHT = 690;

    /**
     * CANVAS_DEFAULT_MIN_ZOOM is 1.0 while CANVAS_MIN_RATE is below one. (float)0.7 casts the
     * double literal 0.7 and gives the same float as writing 0.7f.
     */
    public static final float CANVAS_DEFAULT_MIN_ZOOM = 1.0f;
    public static final float CANVAS_MIN_RATE = (float)0.7;

    /**
     * Fields declared in an interface are implicitly public, static and final, so the explicit
     * modifiers in these nested interfaces change nothing. The ExtType codes run from 0 to 3 and
     * have no length entry.
     */
    public interface ExtType {
        public static final int JPG = 0;
        public static final int TXT = 1;
        public static final int PDF = 2;
        public static final int PSF = 3;
    }

    public interface AddItem {
        public static final int IMAGE = 0;
        public static final int VIDEO = 1;
        public static final int RECORD = 2;
        public static final int TEXT = 3;
    }

    /**
     * RecordState codes are listed out of numeric order but cover 0x00 to 0x06 once each. length,
     * 0x07, is one past the largest, so an array of that size has a slot for every state.
     */
    public interface RecordState {
        public static final int WAIT = 0x02;
        public static final int RECORDING = 0x01;
        public static final int REC_PERMISSION = 0x05;
        public static final int REREC_PERMISSION = 0x06;
        public static final int RESUME = 0x04;
        public static final int PLAYING = 0x03;
        public static final int INIT = 0x00;
        public static final int length = 0x07;
    }

    /**
     * VideoState codes run from 0 to 4 in declaration order, and length, 5, counts them.
     */
    public interface VideoState {
        public static final int WAIT = 0x00;
        public static final int LOADING = 0x01;
        public static final int PLAYING = 0x02;
        public static final int RESUME = 0x03;
        public static final int EMPTY = 0x04;
        public static final int length = 0x05;
    }

    /**
     * Handler message codes are spread through the class. Together with ADD_IMAGE_TRUE_HANDLER_MSG
     * (12), ADD_IMAGE_FAIL_HANDLER_MSG (14), SAVE_FAIL_HANDLER_MSG (4), MOTION_ICON_UPDATE_MSG
     * (17) and MOTION_LOCK_MSG (18), the names ending in MSG take every value from 0 to 21 exactly
     * once, so the first unused code is 22 (0x16).
     */
    public static final int LONG_CLICK_HANDLER_MSG = 0x00;
    public static final int ICON_VIEW_HANDLER_MSG = 0x01;
    public static final int ADD_HAND_HANDLER_MSG = 0x02;
    public static final int NAVI_KEY_ENABLE_HANDLER_MSG = 0x06;
    public static final int REQUEST_SETSIZE = 0x0A;
    public static final int CALL_IME_HANDLER_MSG = 0x05;
    public static final int ADD_IMAGE_FALSE_HANDLER_MSG = 0x0D;
    public static final int ADD_IMAGE_EFFECT_HANDLER_MSG = 0x0F;
    public static final int ACTION_ICON_HANDLER_MSG = 0x0A;
    public static final int OVER_SCROLL_HANDLER_MSG = 0x0B;
    public static final int SLIDE_HANDLER_MSG = 0x09;
    public static final int UNLOCK_HANDLER_MSG = 0x10;
    public static final int HANDWRITE_REDO_UNDO_MSG = 0x13;
    public static final int ONPAUSE_MEDIA_STOP_MSG = 0x14;
    public static final int ONE_HAND_SET_TOUCH_HANDLER_MSG = 0x15;
    public static final int ZOOMRATE_VIEW_HANDLER_MSG = 0x08;
    public static final int HOVER_END_HANDLER_MSG = 0x07;
    public static final int CLEAR_UNLOCK_HANDLER_MSG = 0x03;

    /**
     * In decimal, 0x06, 0x96 and 0xC8 are 6, 150 and 200, so NAME_TEXT_MAX is 50 more than
     * CALL_TEXT_MAX.
     */
    public static final int MAX_ZOOM_SCALE = 0x06;
    public static final int CALL_TEXT_MAX = 0x96;
    public static final int NAME_TEXT_MAX = 0xC8;

    /**
     * In decimal, 0x01F4 is 500 and 0x0190 is 400. ZOOMRATE_VIEW_TIME_OUT is 1000, and
     * LONG_CLICK_TIME_OUT, 0xFA, is 250, the smallest of these delay values.
     */
    public static final int MOTION_ICON_UPDATE_DELAY_TIME = 0x01F4;
    public static final int ICON_VIEW_TIME_OUT = 0x01F4;
    public static final int UNLOCK_DELAY_TIME = 0x01F4;
    public static final int OVER_SCROLL_DELAY_TIME = 0x01F4;
    public static final int ADD_HAND_TIME_OUT = 0x0190;
    public static final int ACTION_ICON_DELAY_TIME = 0x0190;
    public static final int HOVER_END_TIME_OUT = 0x0190;
    public static final int ZOOMRATE_VIEW_TIME_OUT = 1000;
    public static final int LONG_CLICK_TIME_OUT = 0xFA;
    /**
     * The initial text width, 0xC8 (200), is a little under three times the text minimum, 0x46
     * (70), and the video minimum equals that initial text width.
     */
    public static final int ADD_TEXT_INIT_WIDTH = 0xC8;
    public static final int ADD_TEXT_MIN_WIDTH = 0x46;
    public static final int ADD_VIDEO_MIN_WIDTH = 0xC8;

    /**
     * As an Android ARGB color int, 0x15000000 has alpha 0x15 (21 of 255, about 8 percent opaque)
     * over black RGB 0, so it only faintly darkens what lies beneath.
     */
    public static final int HAND_WRITE_BG_COLOR = 0x15000000;
    /**
     * 0x32 is 50. The ordinary long-click tolerance, 3, is tighter than the hand-mode one, 5.
     */
    public static final int CENTER_TOLERANCE = 0x32;
    public static final int DRAW_LAYER_MAX = 0x03;
    public static final int LONG_CLICK_TOLERANCE = 0x03;
    public static final int HAND_LONG_CLICK_TOLERANCE = 0x05;
    /**
     * The NAVI_TYPE_ codes are declared from highest to lowest. DEFAULT 0 through FLEXIBLE_FAN 3
     * make four codes, and NAVI_TYPE_COUNT, 4, is one past the largest.
     */
    public static final int NAVI_TYPE_FLEXIBLE_FAN = 0x03;
    public static final int NAVI_TYPE_FLOATING_BAR = 0x02;
    public static final int NAVI_TYPE_THIN = 0x01;
    public static final int NAVI_TYPE_COUNT = 0x04;
    public static final int NAVI_TYPE_DEFAULT = 0x00;
    public static final String NAVI_TYPE_SETTING_NAME = "navigationbar_mode";
    public static final int CLEAR_UNLOCK_TIME_OUT = 0x01F4;
    public static final int SAVE_FAIL_HANDLER_MSG = 0x04;
    /**
     * TOUCH_MODE_OFF is -1 while the other three run from 0 to 2, so OFF lies outside any
     * zero-based range over the rest.
     */
    public static final int TOUCH_MODE_OFF = -1;
    public static final int TOUCH_MODE_PEN = 2;
    public static final int TOUCH_MODE_HIGH_SENSITIVE = 1;
    public static final int TOUCH_MODE_NORMAL = 0;
    public static final int SLIDE_SETTING_TEXT_SIZE = 18;
    public static final int NAVI_KEY_ENABLE_TIME_OUT = 800;
    /**
     * These are two pairs of 0/1 values. Note that DETECT_LARGE_RECT takes 0 and DETECT_SMALL_RECT
     * takes 1, the reverse of their declaration order.
     */
    public static final int EMPTY_TEXT = 0;
    public static final int FILLED_TEXT = 1;
    public static final int DETECT_SMALL_RECT = 1;
    public static final int DETECT_LARGE_RECT = 0;
    public static final int LOW_BATTERY_LEVEL = 5;

    public static final int HAND_WRITE_PADDING_WIDTH = 15;
    public static final int HAND_WRITE_SPACE_SIZE = 100;
    public static final int HAND_WRITE_SIZE_RATIO = 6;
    public static final int HAND_WRITE_POS_SAVE_SIZE = 4;
    /**
     * The cancel target is a 19 by 19 square, and the cursor is 1 wide and 10 tall.
     */
    public static final int HAND_WRITE_CANCEL_WIDTH = 19;
    public static final int HAND_WRITE_CANCEL_HEIGHT = 19;
    public static final int HAND_WRITE_CURSOR_WIDTH = 1;
    public static final int HAND_WRITE_CURSOR_HEIGHT = 10;
    public static final int HAND_LAYOUT_PANNEL_MARGIN = 2;
    public static final int ONPAUSE_MEDIA_STOP_DELAY_TIME = 1000;
    public static final int ONE_HAND_SET_TOUCH_DELAY_TIME = 100;
    /**
     * The outer gap, 20, is twice the inner gap, 10, and the text inner gap, 7, is smaller still.
     */
    public static final int EDIT_MODE_IN_GAP = 10;
    public static final int EDIT_MODE_EX_GAP = 20;
    public static final int EDIT_MODE_TEXT_IN_GAP = 7;
    /**
     * THEME_CNT, 27, equals DEFAULT_THEME_CNT, 12, plus TEMPLATE_THEME_CNT, 15. The 15 also
     * matches the TemplateDataType codes SHETCHBOOK1 through CASHBOOK (0x00 to 0x0E), with USER
     * just past them at 0x0F.
     */
    public static final int DEFAULT_THEME_CNT = 12;
    public static final int HAND_WRITE_VIEW_BG_MARGIN = 4;
    public static final int THEME_CNT = 27;
    public static final int TEMPLATE_THEME_CNT = 15;
    public static final int TEMPLATE_DEFAULT = 1;
    public static final int REQUEST_BELL = 0x0B;

    /**
     * MOTION_LOCK_MSG_DELAY_TIME, 500, is the value written above in hex as 0x01F4.
     */
    public static final int MOTION_ICON_UPDATE_MSG = 17;
    public static final int MOTION_LOCK_MSG = 18;
    public static final int MOTION_LOCK_MSG_DELAY_TIME = 500;

    /**
     * 0x00000008 has a single bit set, bit 3.
     */
    public static final int VIEW_SYSTEM_UI_FLAG_ENABLE_TOUCH_HIDE_NAVIGATION = 0x00000008;

    public static final int HOVER_CHECK_WIDTH = 300;
    public static final int HOVER_MAX_CNT = 4;

    /**
     * ADDED_RECORD_MAX, 3, is a much smaller cap than ADDED_ITEM_MAX, 30, and UNDO_MAX_CNT is 10.
     */
    public static final int ADDED_ITEM_MAX = 30;
    public static final int ADDED_RECORD_MAX = 3;
    public static final int UNDO_MAX_CNT = 10;
    public static final int GALLERY_VIEW_MAX_ITEM = 6;
    public static final int SEND_LIST_MAX_CNT = 7;
    public static final int PDF_FILE_NAME_MAX = 80;
    public static final int TEXT_MAX_LINE = 18;
    public static final int TEXT_BG_LINE_MAX_SIZE = 10;
    /**
     * TRANS_MAX_SIZE, 254, is exactly 100 more than TRANS_MAKER_MAX_SIZE, 154.
     */
    public static final int TRANS_MAX_SIZE = 254;
    public static final int TRANS_MAKER_MAX_SIZE = 154;

    public static final int TYPE_FRONT = 0;
    public static final int TYPE_REAR = 1;

    /**
     * Together with PWSYNC_SETTING (4), PASSWORD_ERROR (5), REQUEST_SETSIZE (0x0A), REQUEST_BELL
     * (0x0B) and PASSWORD_INPUT (0x12) from elsewhere in the class, these codes fill 1 through
     * 0x1B (27) once each, so 0x1C is the first free value. All are positive, and
     * startActivityForResult only delivers a result for request codes of zero or more.
     */
    public static final int REQUEST_JOIN = 0x09;
    public static final int REQUEST_ALARM = 0x08;
    public static final int REQUEST_VIEW = 0x07;
    public static final int REQUEST_REARRENGE = 0x06;
    public static final int REQUEST_CROP = 0x03;
    public static final int REQUEST_DRAW = 0x02;
    public static final int REQUEST_RESULT = 0x01;
    public static final int REQUEST_INFOMATION = 0x0C;
    public static final int REQUEST_JPG_TO_PDF = 0x0D;
    public static final int REQUEST_PDF_TO_JPG = 0x0E;
    public static final int REQUEST_FILEMANGER_PDF = 0x0F;
    public static final int REQUEST_FILEMANGER_PSF = 0x10;
    public static final int REQUEST_FILEMANGER_JPG = 0x11;

    public static final int REQUEST_FOLDER_EDIT = 0x13;
    public static final int REQUEST_DELETE = 0x14;
    public static final int REQUEST_TEMPLATE = 0x15;
    public static final int REQUEST_VIDEO_PLAYER = 0x16;

    public static final int REQUEST_TUTORIAL = 0x17;
    public static final int REQUEST_FINGERSCAN_VIEW = 0x18;
    public static final int REQUEST_FINGERSCAN_MOVE = 0x19;
    public static final int REQUEST_FINGERSCAN_LIST = 0x1A;
    public static final int REQUEST_FINGERSCAN_RESTART = 0x1B;

    public static final int PWSYNC_SETTING = 0x04;
    public static final int PASSWORD_ERROR = 0x05;
    public static final int PASSWORD_INPUT = 0x12;

    /**
     * The result codes 0x1F to 0x21 (31 to 33) and 100 to 102 are all positive, so none collides
     * with Activity.RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    public static final int RESULT_VERIFY_OK = 0x1F;
    public static final int RESULT_ENROL_OK = 0x20;
    public static final int RESULT_ADD_ENROL_OK = 0x21;

    public static final int RESULT_CANCEL_FROM_LOCK	= 100;
    /**
     * SEND_APP_SAVE_PATH is SDCARD_PATH's starting value plus "/Vnote_secret". Being final, it
     * keeps that text even after setDataPathForMarket moves SDCARD_PATH to the external storage
     * root.
     */
    public static final String SEND_APP_SAVE_PATH = "/data/safe_contents/V_Note/Vnote_secret";

    public static final int VIEW_ACTIVITY = 0x01;
    public static final int EDIT_ACTIVITY = 0x00;
    public static final int RESULT_NOTI_START = 0x66;
    public static final int RESULT_OTHER_APP_FINGERSCAN_FAIL = 0x65;

    /**
     * The ACTION_ strings are matched exactly as written, whatever the constant name suggests. For
     * example, ACTION_SKETCH_PICK's value ends in SKETCH_PIC, and ACTION_SEKTCH_VIEW's value ends
     * in SEARCH_VIEW.
     */
    public static final String ACTION_SKETCH_PICK = "com.almero.app.skypen.action.SKETCH_PIC";
    public static final String ACTION_AOT_SAVE = "com.almero.app.skypen.action.AOT_SAVE";
    public static final String ACTION_BG_SAVE = "com.almero.app.skypen.action.BG_SAVE";
    public static final String ACTION_BG_SAVE_DONE = "com.almero.app.skypen.action.BG_SAVE_COMPLETE";
    public static final String ACTION_EDIT_ICON = "com.almero.app.skypen.action.EDIT_ICON";
    public static final String ACTION_SEKTCH_VIEW = "com.almero.app.skypen.action.SEARCH_VIEW";
    public static final String ACTION_EDIT_SKYPEN = "com.almero.app.skypen.action.EDIT_SKYPEN";
    public static final String ACTION_SECRET_EDIT_DRAW = "com.almero.app.skypen.action.SECRET_EDIT_DRAW";
    public static final String ACTION_SECRET_AOT_SAVE = "com.almero.app.skypen.action.SECRET_AOT_SAVE";
    public static final String ACTION_SECRET_MOVE_LIST = "com.almero.app.skypen.action.SECRET_MOVE_LIST";
    public static final String ACTION_NOTI_START = "com.almero.app.skypen.noti_start";
    public static final String ACTION_DRAW_RESULT = "com.almero.app.skypen.draw_result";
    public static final String ACTION_EDIT_DRAW = "com.almero.app.skypen.action.EDIT_DRAW";
    public static final String ACTION_EDIT_CALL_DRAW_END = "com.almero.app.skypen.action.EDIT_CALL_DRAW_END";
    public static final String ACTION_EDIT_CALL_DRAW = "com.almero.app.skypen.action.EDIT_CALL_DRAW";
    public static final String ACTION_CALLSTATE_CHANGE = "com.almero.action.CALLSTATE_CHANGE";
    public static final String ACTION_CALLSTATE_DISCONNECTED = "com.almero.action.DISCONNECTED";
    public static final String ACTION_SMART_COVER_STATE = "android.intent.action.LID_STATE";
    public static final String ACTION_CALLSTATE_HIDE = "com.almero.action.REQUEST_HIDE_SELF";
    public static final String ACTION_PIC_SAVE = "com.almero.app.skypen.action.PIC_SAVE";
    public static final String ACTION_ALARM_RECEIVE = "com.almero.app.skypen.alarm_receive";
    /**
     * ACTION_SEND holds the same string as the platform constant Intent.ACTION_SEND.
     */
    public static final String ACTION_SEND = "android.intent.action.SEND";
    public static final String ACTION_SECRET_NOTE = "com.almero.app.safebox.view.v_note";
    public static final String ACTION_MODE_CHANGED = "com.almero.intent.action.MODE_CHANGED";
    public static final String ACTION_MOTION_RECOG_STATUS = "com.almero.action.motionstatus";
    public static final String ACTION_SEARCH_SKETCH = "com.almero.app.skypen.action.SEARCH_LIST";
    public static final String ACTION_FINGER_SCAN = "com.almero.app.safebox.lockscreen";

    /********************************************************************************************
     *                      String Extra Key String
     *******************************************************************************************/
    public static final String MEMO_COPY_FLAG ="MEMO_COPY_FLAG";
    public static final String MEMO_BG_JPG_PATH ="BG_JPG_PATH";
    public static final String MEMO_FOLDER_INDEX ="FOLDER_INDEX";
    public static final String MEMO_BG_INDEX ="BG_INDEX";
    /**
     * BG_AOT_INDEX and BG_DEFAULT_INDEX share 13. BG_USER_INDEX, -1, and BG_TRANS_INDEX,
     * 0x00ffffff (16777215), both lie outside the range 0 to THEME_CNT.
     */
    public static final int BG_AOT_INDEX = 13;
    public static final int BG_USER_INDEX = -1;
    public static final int BG_TRANS_INDEX = 0x00ffffff;
    public static final int BG_DEFAULT_INDEX = 13;
    public static final String MEMO_USER_TEMPLATE_ID ="USER_TEMPLATE_ID";
    /**
     * The user background file name exists in both .png and .jpg forms.
     */
    public static final String MEMO_USER_BG = "User_BG.png";
    public static final String MEMO_USER_BG_JPG = "User_BG.jpg";

    public static final String MEMO_PICASA_BG = "Picasa.jpg";
    public static final String MEMO_COVER_PNG = "cover.png";

    /**
     * BACKUP_DATABASE_FULL_PATH is only a slash and a file name, the same sketch_pad.db that ends
     * DATABASE_FULL_PATH.
     */
    public static final String BACKUP_DATABASE_FULL_PATH ="/sketch_pad.db";

    public static final String MEMO_DIRECT ="DIRECT";
    public static final String MEMO_LIST_MODE ="LIST_MODE";
    public static final String MEMO_EDIT_TYPE ="EDIT_TYPE";
    public static final String MEMO_INDEX ="INDEX";
    public static final String MEMO_EDIT_MODE ="EDIT_MODE";
    public static final String MEMO_ALARM_MODE ="ALARM_MODE";
    public static final String MEMO_ALARM_DATE = "ALARM_DATE";
    public static final String MEMO_ALARM_INDEX = "MEMO_ALARM_INDEX";
    public static final String MEMO_ALARM = "MEMO_ALARM";
    /**
     * Several keys differ from their constant names: MEMO_ID is "EDIT_ID", and the MEMO_INIT_ keys
     * begin with "EDIT_INIT_". The string value is what is stored under the key.
     */
    public static final String MEMO_ID = "EDIT_ID";
    public static final String MEMO_LOCK_OR_NOT = "MEMO_LOCK_OR_NOT";
    public static final String MEMO_INIT_ZOOM = "EDIT_INIT_ZOOM";
    public static final String MEMO_INIT_TRANSX = "EDIT_INIT_TRANSX";
    public static final String MEMO_INIT_TRANSY = "EDIT_INIT_TRANSY";
    public static final String MEMO_INIT_TEMPZOOM = "EDIT_INIT_TEMPZOOM";

    public static final String MEMO_APP_DATA = "APP_DATA";
    public static final String MEMO_VIEW_IMAGE = "VIEW_IMAGE";
    public static final String MEMO_PAGE_STATE = "PAGE_STATE";
    public static final String MEMO_EDIT = "EDIT_TEXT";
    public static final String MEMO_TITLE_HEAD = "Note";
    public static final String MEMO_THUMBNAIL = "thumbnail.jpg";
    public static final String MEMO_SHORT_DOT = "...";
    public static final String MEMO_FONT_SIZE = "EDIT_SIZE";
    public static final String MEMO_FONT_STYLE = "EDIT_STYLE";
    public static final String MEMO_FONT_COLOR = "EDIT_COLOR";
    /**
     * These are date-format patterns; in java.text.SimpleDateFormat, kk is the hour in 1 to 24
     * form. The time fields in MEMO_IMAGE_TIME are joined by dots and underscores, so the
     * formatted text contains no colon or slash.
     */
    public static final String MEMO_TITLE_TIME = "yyyy-MM-dd";
    public static final String MEMO_IMAGE_HEAD = "MemoView";
    public static final String MEMO_IMAGE_TAIL = ".jpg";
    public static final String MEMO_IMAGE_TEMP = "_TEMP";
    public static final String MEMO_IMAGE_TIME = "_yyyy-MM-dd_kk.mm.ss";
    public static final String MEMO_FIRST_PAGE_INDEX = "FIRST_PGAE_INDEX";
    public static final String MEMO_FOLDER_DAT = "MemoFolder.dat";
    public static final String MEMO_FOLDER_NAME_DAT = "FolderName.dat";

    /**
     * Both are zero time readings in colon form, one with two fields and one with three.
     */
    public static final String INIT_REC_TIME = "00:00";
    public static final String INIT_VIDEO_TIME = "00:00:00";
    public static final String ADD_TEXT_INIT_STRING = "";

    public static final String RECORD_POS = "record_position";
    public static final String RECORD_RESTORE = "record_restore";
    public static final String VIDEO_POS = "video_position";
    public static final String VIDEO_RESTORE = "video_restore";
    public static final String TUTORIAL_MODE = "TUTORIAL MODE";
    public static final String TUTORIAL_RANGE = "TUTORIAL RANGE";

    public static final String MOVE_NOTE_ID_LIST = "MoveNoteId";
    public static final String TO_MOVE_NOTE_TYPE = "ToMoveType";
    public static final String SKYPEN_INFO ="SKYPEN_INFO";
    public static final String CALL_INFO ="CALL_INFO";
    public static final String CALL_NUM ="CALL_NUM";
    public static final String CALL_NAME ="CALL_NAME";
    public static final String TEXT_DATA ="TEXT_DATA";
    public static final String MAP_DATA ="MAP_DATA";
    public static final String LOCATION_DATA ="LOCATION_DATA";
    /**
     * The *_RESPOND names differ from their values: BACK_IMG_RESPOND is "IMG_DATA" and
     * PEN_SET_RESPOND is "PEN_SET". BRUSH_BTN_INDEX is likewise "PEN_BTN_INDEX".
     */
    public static final String BACK_IMG_RESPOND ="IMG_DATA";
    public static final String BACK_COLOR_RESPOND ="COLOR_DATA";
    public static final String CLIPART_RESPOND ="CLIPART_SET";
    public static final String PEN_SET_RESPOND ="PEN_SET";
    public static final String BRUSH_STYLE_RESPOND ="BRUSH_STYLE";
    public static final String BRUSH_BTN_INDEX ="PEN_BTN_INDEX";
    public static final String BRUSH_STYLE_LIST ="BRUSH_LIST";
    public static final String FLASHICON_SET_INDEX = "FLASHICON_SET_INDEX";
    public static final String FLASHICON_SET_TYPE = "FLASHICON_SET_TYPE";
    public static final String TEMPLATE_SET = "TEMPLATE_SET";
    public static final String PDF_BG_LIST = "PDF_BG_LIST";
    public static final String PDF_BG_NAME = "PDF_BG_NAME";

    /**
     * The fields from here to SERVICE_PACKAGE_NAME, except SEND_APP_AUTHORITY, are not final. They
     * are read at run time instead of being copied into callers at compile time, which is what
     * lets setDataPathForMarket replace them.
     */
    public static String DEFAULT_FLASHICON_PATH = "/data/data/com.almero.app.skypen/flashcon";

    public static String PACKAGE_NAME = "com.almero.app.skypen";
    public static final String SEND_APP_AUTHORITY = "com.almero.app.secretbox.skypen";
    public static String SAVE_FOLDER_PATH = "/Vnote";
    public static String SDCARD_PATH = "/data/safe_contents/V_Note";
    /**
     * SKYPEN_PATH and AOT_SAVE_PATH are built from Environment.getExternalStorageDirectory() when
     * the class loads. SKYPEN_PATH can use SAVE_FOLDER_PATH because static fields initialize in
     * source order and that field is declared above it.
     */
    public static String SKYPEN_PATH = Environment.getExternalStorageDirectory().toString() + SAVE_FOLDER_PATH;
    public static String AOT_SAVE_PATH = Environment.getExternalStorageDirectory().toString() + "/.almero.sketchpad";
    public static String DEFAULT_PATH = "/Vnote";
    public static String THEME_PATH = "/data/data/com.almero.app.skypen/themebg";
    public static String DATABASE_PATH = "/data/data/com.almero.app.skypen/databases";
    /**
     * DATABASE_FULL_PATH writes out DATABASE_PATH plus "/sketch_pad.db" as one literal, and
     * TEMP_SAVE_PATH does the same for CACHE_PATH plus "/TempData". The pairs agree only while
     * both are edited together; setDataPathForMarket rebuilds all four from PACKAGE_NAME.
     */
    public static String DATABASE_FULL_PATH = "/data/data/com.almero.app.skypen/databases/sketch_pad.db";
    public static String CACHE_PATH = "/data/data/com.almero.app.skypen/cache_data";
    public static String TEMP_SAVE_PATH = "/data/data/com.almero.app.skypen/cache_data/TempData";

    public static String SERVICE_PACKAGE_NAME = "com.almero.app.skypenservice";

    /**
     * Rewrites the mutable path fields for the build selected by the SkyPenFeature flags. The
     * folder name is chosen first: "/DrawingNote" with both USE_APPSPLAY and USE_RENAME_FOLDER,
     * "/Vnote" with USE_APPSPLAY alone, and "/Vnote_beta" without USE_APPSPLAY. Strings that other
     * code copied out before this call keep the old text. AOT_SAVE_PATH and SERVICE_PACKAGE_NAME
     * are not touched.
     */
    public static void setDataPathForMarket() {
        if (SkyPenFeature.USE_APPSPLAY) {
            if (SkyPenFeature.USE_RENAME_FOLDER) {
                SAVE_FOLDER_PATH = "/DrawingNote";
            } else {
                SAVE_FOLDER_PATH = "/Vnote";
            }
        } else {
            SAVE_FOLDER_PATH = "/Vnote_beta";
        }
        // PACKAGE_NAME is assigned before the /data/data paths are built from it, and CACHE_PATH
        // before TEMP_SAVE_PATH. Assigning them later would build those paths from the previous
        // values.
        PACKAGE_NAME = "com.almero.app.skypen";
        // SDCARD_PATH becomes the external storage root itself. SKYPEN_PATH adds "/SKY" and the
        // chosen folder, so root + "/SKY" + "/DrawingNote" gives root/SKY/DrawingNote.
        SDCARD_PATH = Environment.getExternalStorageDirectory().toString();
        SKYPEN_PATH = Environment.getExternalStorageDirectory().toString()+ "/SKY"+SAVE_FOLDER_PATH;
        // DEFAULT_PATH gets the same value on every branch.
        DEFAULT_PATH = "/.almero.sketchpad_beta";
        THEME_PATH = "/data/data/" + PACKAGE_NAME + "/themebg";
        DATABASE_PATH = "/data/data/" + PACKAGE_NAME + "/databases";
        DATABASE_FULL_PATH = "/data/data/" + PACKAGE_NAME + "/databases/sketch_pad.db";
        CACHE_PATH = "/data/data/" + PACKAGE_NAME + "/cache_data";
        TEMP_SAVE_PATH = CACHE_PATH + "/TempData";
        DEFAULT_FLASHICON_PATH = "/data/data/" + PACKAGE_NAME + "/flashcon";
    }

    /********************************************************************************************
     *                      ArrayList Id Type
     *******************************************************************************************/
    public static final int TEMPLET_NONE = -1;

    /**
     * mMemoBGViewId and mMemoSetBtnId each list 17 ids and pair by index; the last set button is
     * the color picker rather than a seventeenth ImageColorSet id. The trailing comma inside the
     * braces is allowed by Java and adds no element.
     */
    public static int[] mMemoBGViewId = {
        R.id.ImageColorView01 ,R.id.ImageColorView02 ,R.id.ImageColorView03 ,R.id.ImageColorView04 ,R.id.ImageColorView05 ,
        R.id.ImageColorView06 ,R.id.ImageColorView07 ,R.id.ImageColorView08 ,R.id.ImageColorView09 ,R.id.ImageColorView10 ,
        R.id.ImageColorView11 ,R.id.ImageColorView12 ,R.id.ImageColorView13 ,R.id.ImageColorView14 ,R.id.ImageColorView15 ,
        R.id.ImageColorView16 ,R.id.ImageColorView17 ,
    };

    public static int[] mMemoSetBtnId = {
        R.id.ImageColorSet01 ,R.id.ImageColorSet02 ,R.id.ImageColorSet03 ,R.id.ImageColorSet04 ,R.id.ImageColorSet05 ,
        R.id.ImageColorSet06 ,R.id.ImageColorSet07 ,R.id.ImageColorSet08 ,R.id.ImageColorSet09 ,R.id.ImageColorSet10 ,
        R.id.ImageColorSet11 ,R.id.ImageColorSet12 ,R.id.ImageColorSet13 ,R.id.ImageColorSet14 ,R.id.ImageColorSet15 ,
        R.id.ImageColorSet16 ,R.id.ImgBtn_ColorPicker ,
    };

    /**
     * The background color views and their set buttons pair by index, 8 of each.
     */
    public static int[] mBGColorViewId = {
        R.id.BgColorView01 ,R.id.BgColorView02 ,R.id.BgColorView03 ,R.id.BgColorView04 ,R.id.BgColorView05 ,
        R.id.BgColorView06 ,R.id.BgColorView07 ,R.id.BgColorView08
    };

    public static int[] mBGColorSetBtnId = {
        R.id.BgColorSet01 ,R.id.BgColorSet02 ,R.id.BgColorSet03 ,R.id.BgColorSet04 ,R.id.BgColorSet05 ,
        R.id.BgColorSet06 ,R.id.BgColorSet07 ,R.id.BgColorSet08
    };

    /**
     * An index into this 9-entry table, or into the 15-entry toolbar table below, picks one view
     * id. Reordering the entries changes which view each index stands for.
     */
    public static int[] mSubMenuId = {
        R.id.ImgBtn_PrevEdit ,R.id.ImgBtn_NextEdit ,R.id.ImgBtn_AddNextEdit ,R.id.ImgBtn_BottomEnable ,
        R.id.ImgBtn_ActionHide ,R.id.ImgBtn_NaviBack ,R.id.ImgBtn_NaviHide ,R.id.ImgBtn_HideMenu ,
        R.id.ImgBtn_Drag
    };

    public static int[] mEditToolBarId = {
        R.id.ImgBtn_Draw ,R.id.ImgBtn_Eraser ,R.id.ImgBtn_Undo ,R.id.ImgBtn_Redo ,R.id.ImgBtn_Text ,
        R.id.ImgBtn_Hand ,R.id.ImgBtn_ImgAdd ,R.id.ImgBtn_DrawLayer ,R.id.ImgBtn_Hand_Space ,
        R.id.ImgBtn_Hand_Enter ,R.id.ImgBtn_Hand_Back ,R.id.ImgBtn_Make_Date ,R.id.ImgBtn_Make_Clipart ,
        R.id.ImgBtn_Make_Pic ,R.id.ImgBtn_BtnHide
    };

    /********************************************************************************************
     *                      String Array List Type
     *******************************************************************************************/
    public static String[] mFontStylePath = {
        "font/font00.ttf"   ,"font/font01.ttf"   ,"font/font02.ttf"   ,"font/font03.ttf"   ,"font/font04.ttf"
        ,"font/font05.ttf"
    };
    /**
     * The 6 string ids line up by index with the 6 asset paths in mFontStylePath above, from
     * font00.ttf with font_android through font05.ttf with font_love_poem.
     */
    public static int[] mFontStyleString = {
        R.string.font_android                   ,R.string.font_kwangsu                  ,R.string.font_sky_blue   ,
        R.string.font_sweet_candy                ,R.string.font_lovely_princess         ,R.string.font_love_poem
    };

    /**
     * The 5 effect strings follow SlideEffect's order, NO_EFFECT 0 through TOP_BOTTOM 4, so a
     * SlideEffect code indexes this table, and SlideEffect.length is 5.
     */
    public static int[] mEffectItemsId = {
        R.string.no_effect   ,R.string.left_right   ,R.string.right_left   ,R.string.bottom_top   ,R.string.top_bottom
    };

    /**
     * Likewise, the 5 speed strings follow SlideSpeed, with SPEED_100 at 0 through SPEED_1000 at
     * 4.
     */
    public static int[] mSpeedItemsId = {
        R.string.speed_100 ,R.string.speed_300 ,R.string.speed_500 ,R.string.speed_800 ,R.string.speed_1000
    };

    /**
     * mAddHandItemsId holds 5 button ids and mAddImgItemsId holds 10. The string tables below have
     * 2, 6 and 4 entries, so their lengths do not match these id tables.
     */
    public static int[] mAddHandItemsId = {
        R.id.Btn_Hand ,R.id.Btn_DrawingObject ,R.id.Btn_DrawingText ,R.id.Btn_Shape ,R.id.Btn_Equcation
    };

    public static int[] mAddImgItemsId = {
        R.id.Btn_ImgAlbum ,R.id.Btn_VideoAlbum ,R.id.Btn_ImgCamera ,R.id.Btn_VideoTake ,R.id.Btn_Map   ,
        R.id.Btn_VoiceTake ,R.id.Btn_SetClipArt ,R.id.Btn_SetFlashIcon,R.id.Btn_SetClipBoard ,R.id.Btn_Crop
    };

    public static int[] mAddHandItemsString = {
    		R.string.hand ,R.string.doc_scan
    };

    public static int[] mAddImgItemsString = {
    		R.string.take_pic, R.string.album, R.string.clip_art, R.string.bgset ,R.string.crop,
    		R.string.findlocation
    };

    public static int[] mAddMediaItemsString = {
    		R.string.voice_rec ,R.string.voice_take ,R.string.video_camera ,R.string.video_album
    };

    /**
     * The five pen image tables below each hold 22 drawables, one for each PenKind code from
     * PENCIL (0) to SPACE (0x15). PenKind.ERASER is 0x16, one past their end, so it has no entry
     * in them.
     */
    public static int[] mPenKindImageRes = {
        R.drawable.btn_draw_pen01   ,R.drawable.btn_draw_pen02   ,R.drawable.btn_draw_pen03   ,R.drawable.btn_draw_pen04   ,R.drawable.btn_draw_pen05
        ,R.drawable.btn_draw_pen06   ,R.drawable.btn_draw_pen07   ,R.drawable.btn_draw_pen08   ,R.drawable.btn_draw_pen09   ,R.drawable.btn_draw_pen10
        ,R.drawable.btn_draw_pen11   ,R.drawable.btn_draw_pen12   ,R.drawable.btn_draw_pen13   ,R.drawable.btn_draw_pen14   ,R.drawable.btn_draw_pen15
        ,R.drawable.btn_draw_pen16   ,R.drawable.btn_draw_pen17   ,R.drawable.btn_draw_pen18 ,R.drawable.btn_draw_pen19 ,R.drawable.btn_draw_pen20
        ,R.drawable.btn_draw_pen21 ,R.drawable.btn_draw_pen22
    };

    public static int[] mPenKindToolBarImageRes = {
        R.drawable.btn_action_draw_pen01   ,R.drawable.btn_action_draw_pen02   ,R.drawable.btn_action_draw_pen03
        ,R.drawable.btn_action_draw_pen04   ,R.drawable.btn_action_draw_pen05   ,R.drawable.btn_action_draw_pen06   ,R.drawable.btn_action_draw_pen07   ,R.drawable.btn_action_draw_pen08
        ,R.drawable.btn_action_draw_pen09   ,R.drawable.btn_action_draw_pen10   ,R.drawable.btn_action_draw_pen11   ,R.drawable.btn_action_draw_pen12   ,R.drawable.btn_action_draw_pen13
        ,R.drawable.btn_action_draw_pen14   ,R.drawable.btn_action_draw_pen15   ,R.drawable.btn_action_draw_pen16   ,R.drawable.btn_action_draw_pen17   ,R.drawable.btn_action_draw_pen18
        ,R.drawable.btn_action_draw_pen19   ,R.drawable.btn_action_draw_pen20   ,R.drawable.btn_action_draw_pen21   ,R.drawable.btn_action_draw_pen22
    };

    public static int[] mPenKindToolBarNormalImage = {
        R.drawable.ic_action_menu_pen01_nor  ,R.drawable.ic_action_menu_pen02_nor ,R.drawable.ic_action_menu_pen03_nor
        ,R.drawable.ic_action_menu_pen04_nor ,R.drawable.ic_action_menu_pen05_nor
        ,R.drawable.ic_action_menu_pen06_nor ,R.drawable.ic_action_menu_pen07_nor ,R.drawable.ic_action_menu_pen08_nor
        ,R.drawable.ic_action_menu_pen09_nor ,R.drawable.ic_action_menu_pen10_nor ,R.drawable.ic_action_menu_pen11_nor
        ,R.drawable.ic_action_menu_pen12_nor ,R.drawable.ic_action_menu_pen13_nor ,R.drawable.ic_action_menu_pen14_nor
        ,R.drawable.ic_action_menu_pen15_nor ,R.drawable.ic_action_menu_pen16_nor ,R.drawable.ic_action_menu_pen17_nor
        ,R.drawable.ic_action_menu_pen18_nor ,R.drawable.ic_action_menu_pen19_nor ,R.drawable.ic_action_menu_pen20_nor
        ,R.drawable.ic_action_menu_pen21_nor ,R.drawable.ic_action_menu_pen22_nor
    };

    public static int[] mPenKindNormalImage ={
        R.drawable.ic_menu_pen01_nor  ,R.drawable.ic_menu_pen02_nor  ,R.drawable.ic_menu_pen03_nor  ,R.drawable.ic_menu_pen04_nor  ,R.drawable.ic_menu_pen05_nor
        ,R.drawable.ic_menu_pen06_nor  ,R.drawable.ic_menu_pen07_nor  ,R.drawable.ic_menu_pen08_nor  ,R.drawable.ic_menu_pen09_nor  ,R.drawable.ic_menu_pen10_nor
        ,R.drawable.ic_menu_pen11_nor  ,R.drawable.ic_menu_pen12_nor  ,R.drawable.ic_menu_pen13_nor  ,R.drawable.ic_menu_pen14_nor  ,R.drawable.ic_menu_pen15_nor
        ,R.drawable.ic_menu_pen16_nor  ,R.drawable.ic_menu_pen17_nor  ,R.drawable.ic_menu_pen18_nor  ,R.drawable.ic_menu_pen19_nor  ,R.drawable.ic_menu_pen20_nor
        ,R.drawable.ic_menu_pen21_nor  ,R.drawable.ic_menu_pen22_nor
    };

    public static int[] mBrushPreviewImage = {
        R.drawable.brush_preview1   ,R.drawable.brush_preview2   ,R.drawable.brush_preview3   ,R.drawable.brush_preview4   ,R.drawable.brush_preview5
        ,R.drawable.brush_preview6   ,R.drawable.brush_preview7   ,R.drawable.brush_preview8   ,R.drawable.brush_preview9   ,R.drawable.brush_preview10
        ,R.drawable.brush_preview11   ,R.drawable.brush_preview12   ,R.drawable.brush_preview13   ,R.drawable.brush_preview14   ,R.drawable.brush_preview15
        ,R.drawable.brush_preview16   ,R.drawable.brush_preview17   ,R.drawable.brush_preview18   ,R.drawable.brush_preview19   ,R.drawable.brush_preview20
        ,R.drawable.brush_preview21   ,R.drawable.brush_preview22
    };

    public static final int mResChlak = R.drawable.chalk;
    public static final int mResCircle = R.drawable.penimg;

    /**
     * The three icon-frame tables each hold 5 drawables and line up by index.
     */
    public static int[] mIconFrameThemeRes = {
        R.drawable.ic_mask_theme01   ,R.drawable.ic_mask_theme02   ,R.drawable.ic_mask_theme03   ,R.drawable.ic_mask_theme04
        ,R.drawable.ic_mask_theme05
    };
    public static int[] mIconFrameThumbRes = {
        R.drawable.ic_template_shape01   ,R.drawable.ic_template_shape02   ,R.drawable.ic_template_shape03
        ,R.drawable.ic_template_shape04   ,R.drawable.ic_template_shape05
    };
    public static int[] mIconFrameMaskRes = {
        R.drawable.ic_template_mask_theme01   ,R.drawable.ic_template_mask_theme02   ,R.drawable.ic_template_mask_theme03
        ,R.drawable.ic_template_mask_theme04   ,R.drawable.ic_template_mask_theme05
    };
    /**
     * mAddItemPopupId and mAddItemPopupTextId each hold 18 ids in AddItemPopupMenu order, SELECT 0
     * through SETTING 0x11, matching AddItemPopupMenu.length of 0x12.
     */
    public static int[] mAddItemPopupId = {
        R.id.item_select_layout   ,R.id.item_delete_layout   ,R.id.item_edit_layout ,
        R.id.item_image_layout ,R.id.item_clip_layout ,
        R.id.item_flashicon_layout ,R.id.item_map_edit_layout ,R.id.item_map_view_layout ,
        R.id.item_video_layout ,
        R.id.item_upper_layout ,R.id.item_lower_layout ,R.id.item_ontop_layout ,R.id.item_ondown_layout ,
        R.id.item_trans_layout ,R.id.item_effect_layout ,R.id.item_copy_layout ,R.id.item_date_layout ,
        R.id.item_setting_layout
    };

    public static int[] mAddItemPopupTextId = {
        R.id.item_select   ,R.id.item_delete   ,R.id.item_edit ,
        R.id.item_image ,R.id.item_clip ,
        R.id.item_flashicon ,R.id.item_map_edit ,R.id.item_map_view ,
        R.id.item_video ,
        R.id.item_upper ,R.id.item_lower ,R.id.item_ontop ,R.id.item_ondown ,
        R.id.item_trans ,R.id.item_effect ,R.id.item_copy ,R.id.item_date ,
        R.id.item_setting
    };

    /**
     * The font option view ids and text ids, 3 of each, follow FontOption's BOLD, ITALIC,
     * UNDER_LINE order.
     */
    public static int[] mFontOptionViewId = {
        R.id.font_bold_view ,R.id.font_italic_view ,R.id.font_underline_view
    };

    public static int[] mFontOptionTextId = {
        R.id.font_bold_text ,R.id.font_italic_text ,R.id.font_underline_text
    };

    public static int[] mColorTablePenSizeId = {
        R.id.ColorTablePenSize1 ,R.id.ColorTablePenSize2 ,R.id.ColorTablePenSize3 ,R.id.ColorTablePenSize4
    };

    public static int[] mPenKindBtnId = {
        R.id.ImageView0 ,R.id.ImageView1 ,R.id.ImageView2 ,R.id.ImageView3 ,R.id.ImageView4
    };

    /**
     * mInfoDetailTitleId and mInfoDetailId each hold 12 entries in InfoDetails order, INFO_PEN 0
     * through INFO_NOTE 0x0B, and InfoDetails.lenth is 0x0C. INFO_OBJECT lines up with the hwr
     * title and layout.
     */
    public static int[] mInfoDetailTitleId = {
        R.string.info_vPen  ,R.string.info_template ,R.string.info_toolbar  ,R.string.info_handWrite
        ,R.string.info_hwr ,R.string.info_in_export ,R.string.info_zoom  ,R.string.info_folder_move
        ,R.string.info_drawlayer  ,R.string.info_page_add  ,R.string.info_cover  ,R.string.info_noteManager
    };
    public static int[] mInfoDetailId = {
        R.layout.info_vpen  ,R.layout.info_template  ,R.layout.info_toolbar  ,R.layout.info_handwrite
        ,R.layout.info_hwr  ,R.layout.info_in_export ,R.layout.info_zoom  ,R.layout.info_folder_move
        ,R.layout.info_drawlayer  ,R.layout.info_page_add  ,R.layout.info_cover  ,R.layout.info_notemanager
    };
    /**
     * The 9 ids form three groups of text, sub text and image, for hwr, shape and equation in that
     * order.
     */
    public static int[] mInfoHwrId = {
        R.id.info_hwr_text  ,R.id.info_hwr_text_sub  ,R.id.info_hwr_image ,
        R.id.info_shape_text ,R.id.info_shape_text_sub ,R.id.info_shape_image ,
        R.id.info_equation_text ,R.id.info_equation_text_sub ,R.id.info_equation_image
    };

    public static String[] mDataFileName = {
        "MemoDataNormal.dat"
        ,"MemoDataNormal_v1.dat"
    };

    public interface InfoDetails {
        public static final int INFO_PEN = 0x00;
        public static final int INFO_TEMPLTE = 0x01;
        public static final int INFO_TOOLBAR = 0x02;
        public static final int INFO_HANDWRITE = 0x03;
        public static final int INFO_OBJECT = 0x04;
        public static final int INFO_IN_EXPORT = 0x05;
        public static final int INFO_ZOOM = 0x06;
        public static final int INFO_FOLDERMOVE = 0x07;
        public static final int INFO_DRAWLAYER = 0x08;
        public static final int INFO_PAGEADD = 0x09;
        public static final int INFO_COVER = 0x0A;
        public static final int INFO_NOTE = 0x0B;
        public static final int lenth = 0x0C;
    }

    public interface Slide{
        public static final int STOP = 0x00;
        public static final int PLAY = 0x01;
        public static final int PAUSE = 0x02;
    }

    public interface SlideSpeed{
        public static final int SPEED_100 = 0x00;
        public static final int SPEED_300 = 0x01;
        public static final int SPEED_500 = 0x02;
        public static final int SPEED_800 = 0x03;
        public static final int SPEED_1000 = 0x04;
        public static final int length = 0x05;
    }

    public interface SlideEffect{
        public static final int NO_EFFECT = 0x00;
        public static final int LEFT_RIGHT = 0x01;
        public static final int RIGHT_LEFT = 0x02;
        public static final int BOTTOM_TOP = 0x03;
        public static final int TOP_BOTTOM = 0x04;

        public static final int length = 0x05;
    }

    /**
     * NewPageType assigns no code 0x0A. length, 0x0C, is one past COVER_EDIT (0x0B), so an array
     * sized by it still has a slot for every code.
     */
    public interface NewPageType{
        public static final int NONE = 0x00;
        public static final int SUB_PAGE = 0x01;
        public static final int SUB_COPY_PAGE = 0x02;
        public static final int MAIN_PAGE = 0x03;
        public static final int PREV_PAGE = 0x04;
        public static final int NEXT_PAGE = 0x05;
        public static final int EXT_PAGE =0x06;
        public static final int TEMP_SAVE = 0x07;
        public static final int JUMP_PAGE =0x08;
        public static final int ICON_PAGE = 0x09;
        public static final int COVER_EDIT = 0x0B;
        public static final int length = 0x0C;
    }

    /**
     * Here MOVE is 1 and UP is 2, whereas MotionEvent uses ACTION_UP 1 and ACTION_MOVE 2. Only
     * DOWN (0) agrees, so a raw MotionEvent action is not a TouchMode value.
     */
    public interface TouchMode{
        public static final int DOWN = 0x00;
        public static final int MOVE = 0x01;
        public static final int UP      = 0x02;
        public static final int length = 0x03;
    }

    /**
     * PageState runs from NONE 0 to BGSET 7, and length is 8.
     */
    public interface PageState{
        public static final int NONE = 0x00;
        public static final int LIST = 0x01;
        public static final int DRAG = 0x02;
        public static final int TEXT = 0x03;
        public static final int EDIT = 0x04;
        public static final int VIEW = 0x05;
        public static final int CROP = 0x06;
        public static final int BGSET = 0x07;
        public static final int length = 0x08;
    }

    public interface SaveDataType{
        public static final int NORMAL = 0x00;
        public static final int TEMP = 0x01;
        public static final int length = 0x02;
    }

    public interface SaveState{
        public static final int SAVE = 0x00;
        public static final int NOT_SDCARD = 0x01;
        public static final int NO_STORAGE = 0x02;
        public static final int EMPTY_MEMO = 0x03;
        public static final int ETC = 0x04;
        public static final int length = 0x05;
    }

    /**
     * HandWriteState codes run from 0 to 8 once each, and length is 9.
     */
    public interface HandWriteState {
        public static final int INIT = 0x00;
        public static final int ADD = 0x01;
        public static final int SPACE = 0x02;
        public static final int SPACE_ENTER = 0x03;
        public static final int BACK = 0x04;
        public static final int BACK_ENTER = 0x05;
        public static final int SPACE_RTL = 0x06;
        public static final int BACK_RTL   = 0x07;
        public static final int ENTER = 0x08;
        public static final int length = 0x09;
    }

    public interface PenInfo {
        public static final int SIZE = 0x00;
        public static final int COLOR = 0x01;
        public static final int COLOR_TYPE = 0x02;
        public static final int TRANS = 0x03;
        public static final int length = 0x04;
    }

    public interface PenColorType {
        public static final int TABLE = 0x00;
        public static final int PICKER = 0x01;
        public static final int length = 0x02;
    }

    public interface PenKind {
        public static final int PENCIL = 0x00;
        public static final int PEN = 0x01;
        public static final int BRUSH = 0x02;
        public static final int HIGHLIGHTER = 0x03;
        public static final int MARKER = 0x04;
        public static final int AIR_BRUSH = 0x05;
        public static final int CRAYON = 0x06;
        public static final int PASTEL = 0x07;
        public static final int RANDOM_COLOR = 0x08;
        public static final int WASH_PAINTING = 0x09;
        public static final int FLAT = 0x0A;
        public static final int COARSE = 0x0B;
        public static final int OIL = 0x0C ;
        public static final int PAINT = 0x0D;
        public static final int SHARPEN_RANDOM = 0x0E;
        public static final int SCRATCH = 0x0F;
        public static final int MUSIC = 0x10;
        public static final int VERY_GOOD = 0x11;
        public static final int DOT_LINE = 0x12;
        public static final int DOT_RIBBON = 0x13;
        public static final int MUSTACHE = 0x14;
        public static final int SPACE = 0x15;

        public static final int ERASER = 0x16;
        public static final int length = 0x17;
    }

    /**
     * PEN_MIN_SIZE 0x05 is 5, and ADD_IMAGE_MIN_SIZE 0x32 is 50.
     */
    public static final int PEN_MIN_SIZE = 0x05;

    public static final int ADD_IMAGE_MIN_SIZE = 0x32;

    /**
     * AniPopupState codes run from 0 to 6, and AniPopupKind codes from 0 to 7. Each set ends with
     * a length one past its largest code.
     */
    public interface AniPopupState {
        public static final int ANI_POPUP_COLSE         = 0x00;
        public static final int ANI_SET_SELECT_ON       = 0x01;
        public static final int ANI_HAND_SELECT_ON      = 0x02;
        public static final int ANI_IMG_SELECT_ON       = 0x03;
        public static final int ANI_MEDIA_SELECT_ON     = 0x04;
        public static final int ANI_TRANS_SELECT_ON     = 0x05;
        public static final int ANI_LAYER_SELECT_ON     = 0x06;

        public static final int length = 0x07;
    }

    public interface AniPopupKind {
        public static final int DRAW    = 0x00;
        public static final int TEXT    = 0x01;
        public static final int ERASER  = 0x02;
        public static final int HAND    = 0x03;
        public static final int IMAGE   = 0x04;
        public static final int FLOTING_DRAW   = 0x05;
        public static final int ETC     = 0x06;
        public static final int TEXT_BG = 0x07;


        public static final int length = 0x08;
    }

    /**
     * NOT_SELECTED (0) and NO_ACTION (1) come before the four edge codes, 2 to 5.
     */
    public interface ZoomState{
        public static final int NOT_SELECTED = 0x00;
        public static final int NO_ACTION = 0x01;
        public static final int LEFT = 0x02;
        public static final int RIGHT = 0x03;
        public static final int TOP = 0x04;
        public static final int BOTTOM = 0x05;
        public static final int length = 0x06;
    }

    /**
     * The four ranges are 90 degrees each and together cover a full turn. DEGREE_315_TO_45 is the
     * one that wraps through 0, so angles of 10 and of 330 both fall in it.
     */
    public interface Rotate{
        public static final int DEGREE_315_TO_45    = 0x00;
        public static final int DEGREE_45_TO_135    = 0x01;
        public static final int DEGREE_135_TO_225   = 0x02;
        public static final int DEGREE_225_TO_315   = 0x03;
        public static final int length              = 0x04;
    }

    public interface CoverFlowPage{
        public static final int PREV_PAGE   = 0x00;
        public static final int NEXT_PAGE   = 0x01;
        public static final int length      = 0x02;
    }

    /**
     * TemplateDataType has no length entry. USER, at 0x0F, directly follows the 15 built-in codes.
     */
    public interface TemplateDataType{
        public static final int SHETCHBOOK1 = 0x00;
        public static final int SHETCHBOOK2 = 0x01;
        public static final int MEMO1       = 0x02;
        public static final int MEMO2       = 0x03;
        public static final int DIARY       = 0x04;
        public static final int POST1       = 0x05;
        public static final int POST2       = 0x06;
        public static final int CALLGRAPHY  = 0x07;
        public static final int GRAPH_PAPER = 0x08;
        public static final int HAND_LETTER = 0x09;
        public static final int CALENDAR    = 0x0A;
        public static final int TODO        = 0x0B;
        public static final int RECIPE      = 0x0C;
        public static final int MUSIC       = 0x0D;
        public static final int CASHBOOK    = 0x0E;

        public static final int USER        = 0x0F;
    }

    public interface CropMode{
        public static final int NONE = 0x00;
        public static final int CURVE = 0x01;
        public static final int SQUARE = 0x02;

        public static final int length = 0x03;
    }

    public interface AlarmMode {
        public static final int ALARM_MODE_BELL = 0x00;
        public static final int ALARM_MODE_VIB = 0x01;
        public static final int ALARM_MODE_BOTH = 0x02;
        public static final int ALARM_MODE_NOT = 0x03;
    }

    public interface MediaState {
        public static final int NORMAL_STATE = 0x00;
        public static final int RECORDING_STATE = 0x01;
        public static final int REC_PLAYING_STATE = 0x02;
        public static final int VIDEO_PLAYING_STATE = 0x03;
    }

    public interface FontOption {
        public static final int BOLD = 0x00;
        public static final int ITALIC = 0x01;
        public static final int UNDER_LINE = 0x02;
        public static final int length = 0x03;
    }

    public interface AddItemPopupMenu {
        public static final int SELECT = 0x00;
        public static final int DELETE = 0x01;
        public static final int EDIT = 0x02;
        public static final int IMAGE = 0x03;
        public static final int CLIP = 0x04;
        public static final int FLASHICON = 0x05;
        public static final int MAP = 0x06;
        public static final int MAPVIEW = 0x07;
        public static final int VIDEO = 0x08;
        public static final int UPPER = 0x09;
        public static final int LOWER = 0x0A;
        public static final int ONTOP = 0x0B;
        public static final int ONDOWN = 0x0C;
        public static final int TRANS = 0x0D;
        public static final int EFFECT = 0x0E;
        public static final int COPY = 0x0F;
        public static final int DATE = 0x10;
        public static final int SETTING = 0x11;
        public static final int length = 0x12;
    }

    public interface ItemAttribute {
        public static final int DUMMY = -1;
        public static final int NORMAL = 0x00;
        public static final int TEMPLATE = 0x01;
    }

    public interface ItemTag {
        public static final int NORMAL = 0x00;
        public static final int CHECK_TEXT = 0x01;
        public static final int MAP = 0x02;
        public static final int CLIP = 0x03;
        public static final int DATE = 0x04;
        public static final int EQUATION = 0x05;
        public static final int FLASH_ICON = 0x06;
    }

    public interface FilePathType {
        public static final int THUMB = 0x00;
        public static final int PHOTO = 0x01;
        public static final int DATA_0 = 0x02;
        public static final int DATA_1 = 0x03;
    }

    public interface EditModeType {
        public static final int NORMAL = 0x00;
        public static final int USE_TEMPLATE = 0x01;
        public static final int EDIT_TEMPLATE = 0x02;
    }

    public static final int CONVERT_TEXT_TEMPLATE = 2;

    public interface OneHandMode {
        public static final int FADE = 0x00;
        public static final int SHOW = 0x01;
        public static final int NONE = 0x02;
    }

    public interface MemoDbTemplate {
        public static final int NORMAL = 0x00;
        public static final int DEFAULT_MEMO = 0x01;
        public static final int TEMPLATE_BASIC = 0x02;
        public static final int TEMPLATE_THEME = 0x03;
        public static final int TEMPLATE_USER = 0x04;
    }

    /**
     * INVALID (-1) joins the 0/1 pair, so an int result can be false, true or not available.
     */
    public interface ReturnValue {
        public static final int INVALID = -1;
        public static final int FALSE = 0;
        public static final int TRUE = 1;
    }

    public interface AddBitmapType {
        public static final int NORMAL = 0;
        public static final int VIEW = 1;
        public static final int SEND = 2;
        public static final int ORIGINAL = 3;
    }

    //!< Action Mode Type
    public interface ActionType {
        public static final int NORMAL = 0x00;
        public static final int BACK_TOUCH = 0x01;
        public static final int VOICE_RECOG = 0x02;
        public static final int HAND_GESTURE = 0x03;
    }

    public interface HandTransResult {
        public static final int NOT_TRANS = 0;
        public static final int OFFSETX = 1;
        public static final int NOT_OFFSETX = 2;
        public static final int OFFSETY = 3;
        public static final int NOT_OFFSETY = 4;
    }

    public interface HandModeScrollY {
        public static final int TOP = 0x00;
        public static final int MIDDLE = 0x01;
        public static final int BOTTOM = 0x02;
    }

    /**
     * The MAIN and SUB groups reuse 0 and 1, so a value means something only together with the
     * group it was taken from.
     */
    public interface SortingDialog {
        public static final int TYPE_MAIN_TITLE = 0x00;
        public static final int TYPE_MAIN_DATE = 0x01;
        public static final int TYPE_MAIN_FAVORITE = 0x02;

        public static final int TYPE_SUB_ASC = 0x00;
        public static final int TYPE_SUB_DESC = 0x01;
    }

    public interface PSFImportState {

        public static final int INSERT_NOTE = 0x00;
        public static final int UPDATE_DB = 0x01;
        public static final int FINISH = 0x02;
    }

    public interface HandGestureIconType{
        public static final int MOTION_SET_ICON_OFF = 0x00;
        public static final int MOTION_SET_ICON_ON = 0x01;
        public static final int MOTION_SET_ICON_UNKNOWN = -1;
    }

    /**
     * SENSOR_VALUE_PROXIMITY_MODE is -0xFF, that is -255, the negative of SENSOR_VALUE_RELEASE
     * (0xFF, 255). The gesture codes between them run from 0x0 to 0xA.
     */
    public interface HandGestureType {
        public static final int SENSOR_VALUE_NOGESTURE = 0x0;
        public static final int SENSOR_VALUE_UNKNOWN = 0x1;
        public static final int SENSOR_VALUE_RIGHT  = 0x2;
        public static final int SENSOR_VALUE_LEFT   = 0x3;
        public static final int SENSOR_VALUE_UP = 0x4;
        public static final int SENSOR_VALUE_DOWN = 0x5;
        public static final int SENSOR_VALUE_FORWARD = 0x6;
        public static final int SENSOR_VALUE_BACKWARD = 0x7;
        public static final int SENSOR_VALUE_CW = 0x8;
        public static final int SENSOR_VALUE_CCW = 0x9;
        public static final int SENSOR_VALUE_WAVE   = 0xA;
        public static final int SENSOR_VALUE_PROXIMITY_MODE = -0xFF;
        public static final int SENSOR_VALUE_RELEASE    = 0xFF;
    }

    /**
     * 7340032 is 7 * 1024 * 1024, written in decimal without the breakdown that
     * VIDEO_SAVE_MAX_BYTE carries.
     */
    public static final int ADD_MAX_SIZE = 7340032;

    /**
     * FONT_SIZE_DEFAULT, 14, sits well below FONT_MAX_SIZE, 58. FONT_STYLE_TEXT_SIZE and
     * ADD_IMAGE_GUIDE_TEXT_SIZE use the same 14.
     */
    public static final int FONT_SANS_SERIF = 0;
    public static final int FONT_SIZE_DEFAULT = 14;
    public static final int FONT_MAX_SIZE = 58;

    /**
     * The cover measures 220 wide by 268 high.
     */
    public static final int COVER_WIDTH = 220;
    public static final int COVER_HIGHT = 268;

    public static final int DELETE_BUTTON_SIZE = 25;
    public static final int ROTATE_BUTTON_SIZE = 23;
    public static final int EDIT_DELETE_BTN_MARGIN = 5;

    public static final int FLASHCON_SIZE = 200;

    // addText Ime mode check
    public static final int TEXT_INPUT_MODE = 0x00;
    public static final int TEXT_EDIT_MODE = 0x01;

    public static final int FONT_STYLE_TEXT_SIZE = 14;
    /**
     * OLD_ACTION_BAR_HEIGHT and ICON_SIZE are both 48.
     */
    public static final int OLD_ACTION_BAR_HEIGHT = 48;

    public static final float MULTI_LAYOUT_RATIO = 0.43f;
    public static final int ADD_IMAGE_GUIDE_TEXT_SIZE = 14;

    public static final int ICON_SIZE = 48;

    public static final int HANDWRITE_REDO_UNDO_DELAY_TIME = 100;
    public static final int ADD_IMAGE_TRUE_HANDLER_MSG = 12;
    public static final int ADD_IMAGE_FAIL_HANDLER_MSG = 14;

    public static final int BOTTOM_SUBBAR_TOP_PADDING = 10;

    public static final String FOLDER_MODE = "FMODER_MODE";

    /**
     * THREAD_INTERRUPTED uses -1, the same value as INVALID_VALUE.
     */
    public static final int THREAD_INTERRUPTED = -1;

    /**
     * CORNER_TOLERANCE, 70, is three and a half times DETECT_TOLERANCE, 20.
     */
    public static final int CORNER_TOLERANCE = 70;
    public static final int DETECT_TOLERANCE = 20;
}
