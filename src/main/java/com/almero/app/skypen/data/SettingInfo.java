/*
 * Keeps the app's drawing and sketch-list settings in public and private static fields, and moves
 * them to and from the private SharedPreferences store named "APP_DATA". load_dat fills these
 * fields and a 23-row pen table, using a default for each missing key, and save_dat writes them
 * back with a synchronous commit. Pen rows are read through getPenSetting, which also clamps the
 * stored thickness to mPenMaxSize. getCanvasSize reloads the canvas size and recomputes
 * mPenMaxSize from display density, which changes both that clamp and the thickness defaults in
 * load_dat that depend on mPenMaxSize. Background pattern lookups choose between two pairs of
 * tables by a feature flag.
 */
package com.almero.app.skypen.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AppColorTable;

/**
 * Static holder for settings: every field and method is static, so all callers share one copy of
 * the state, and the values only reach storage when save_dat or setCanvasSize commits them.
 */
public class SettingInfo
{
    // Sketch
    public static final String SKETCH_CONFIG_FOLDER = "config_folder";
    /**
     * These strings are keys in the "APP_DATA" preferences, so changing a value makes previously
     * stored settings unreadable and load_dat falls back to its defaults for them.
     */
    public static final String SKETCH_CONFIG_SORT = "config_sort";
    public static final String SKETCH_CONFIG_SAVE_LOCATION = "config_save_location";
    public static final String SKETCH_CONFIG_TOOL_SPACE = "config_tool_space";
    public static final String SKETCH_CONFIG_PASSWORD = "config_password";
    public static final String SKETCH_CONFIG_PASSWORD_OFF = "config_password_off";
    public static final String SKETCH_CONFIG_THEME_VERSION = "config_theme_version";
    /**
     * Values kept in mFolderMode, where load_dat uses SKETCH_LIST_MODE_THUMB when nothing is
     * stored.
     */
    public static final int SKETCH_LIST_MODE_THUMB = 0;
    public static final int SKETCH_LIST_MODE_LIST = 1;
    /**
     * Values kept in mToolSpace, where load_dat uses SKETCH_TOOL_SPACE_RIGHT when nothing is
     * stored.
     */
    public static final int SKETCH_TOOL_SPACE_UP = 0;
    public static final int SKETCH_TOOL_SPACE_RIGHT = 1;
    /**
     * Sort codes kept in mSort; each ascending/descending pair differs only in the lowest bit (16
     * and 17, 32 and 33), and load_dat defaults to MEMO_DATE_SORT_DESC.
     */
    public static final int MEMO_TITLE_SORT_ASC = 0;
    public static final int MEMO_TITLE_SORT_DESC = 1;
    public static final int MEMO_DATE_SORT_ASC = 16;
    public static final int MEMO_DATE_SORT_DESC = 17;
    public static final int MEMO_FAVORITE_SORT_ASC = 32;
    public static final int MEMO_FAVORITE_SORT_DESC = 33;

    public static final String CANVAS_WIDTH = "canvas_width";
    public static final String CANVAS_HEIGHT = "canvas_height";

    //crop
    public static final String CROP_HELP_MSG = "crop_help";

    /**
     * Holds one of the LOCATION_ values; load_dat forces it back to LOCATION_SDCARD and saves when
     * Util.checkExMount reports false.
     */
    public static int mLocation;
    public static final int LOCATION_SDCARD = 0;
    public static final int LOCATION_EXTERAL_SDCARD = 1;

    public static int mFolderMode;

    /**
     * Persisted under the literal key "SHAKE_CLEAR" rather than a named constant, and read and
     * written only through setShakeClear and getShakeClear.
     */
    private static boolean mShakeMode = false;
    public static final String ENABEL_ONEHAND_MODE = "One_Hand_Enable";

    // SKETCH
    public static int mToolSpace;

    // SKETCH
    public static int mSort;
    /**
     * Index 0 is width and index 1 is height; getCanvasSize returns this same array, so a caller
     * holding it sees later updates from setCanvasSize or getCanvasSize.
     */
    public static int mSize[] = new int[2];

    // crop
    public static boolean mCropHelpMsg = true;

    // Password
    public static boolean mPassword_off = false;
    /**
     * Filled by load_dat from Util.getPassword; save_dat never writes it, so it is not stored
     * under this class's keys.
     */
    public static String mPassword = "";

    public static boolean mScreenAlwaysOn = false;

    // DRAW
    public static int mPenKind = 1;
    /**
     * Starts as the unscaled feature constant until getCanvasSize replaces it with a
     * density-scaled value; the thickness clamp in the pen getters applies only while it is above
     * zero.
     */
    public static int mPenMaxSize = SkyPenFeature.PEN_MAX_SIZE;
    public static boolean mPenOnlyOn = false;
    /**
     * Persisted under HAND_UNLOCK only when SkyPenFeature.USE_HARDKEY_LOCK is set; otherwise
     * load_dat sets it to true regardless of what is stored.
     */
    public static boolean mBottomTouch = false;

    public static int mIsCharge = 3;

    /**
     * Stored as an int under ENABEL_ONEHAND_MODE (the key text is "One_Hand_Enable") and defaults
     * to 0 when missing.
     */
    private static int mOneHandMode = 0;

    // Option
    public static final String HAND_UNLOCK = "hand_unlock";
    public static final String SCREEN_ALWAYS_ON = "screen_on";

    // Pen Settings
    public static final String PEN = "Pen_";
    /**
     * Pen-name prefixes that are joined with THICK, COLOR, COLOR_TYPE or TRANS to form keys, e.g.
     * PEN + THICK gives "Pen_Thick"; CHALK has no trailing underscore, so its key is "ChalkThick".
     */
    public static final String PENCIL = "Pencil_";
    public static final String ERASER = "Eraser_";
    public static final String CHALK = "Chalk";
    public static final String BRUSH = "Brush_";
    public static final String COLOR_PEN = "ColorPen_";
    public static final String PAINT = "Paint_";
    public static final String OIL = "Oil_";
    public static final String VERY_GOOD = "Very_good_";

    /**
     * The four suffixes match the penSet columns 0 to 3 in this order, as save_dat and load_dat
     * pair them.
     */
    public static final String THICK = "Thick";
    public static final String COLOR = "Color";
    public static final String COLOR_TYPE = "ColorType";
    public static final String TRANS = "Trans";

    /**
     * Initial per-index values; load_dat passes each entry as the default for its own key, and
     * save_dat writes each index under BRUSH_STYLE_LIST plus the index.
     */
    public static int mBrushStyle[] =
    {
        0, 1, 6, 3, 2
    };
    public static final String BRUSH_STYLE_LIST = "brush_style_list";

    public static final String PEN_KIND = "PenKind";
    public static final String PEN_ONLY_ON = "pen_only_on";

    /**
     * More pen-name prefixes that form keys by the same concatenation as the ones above.
     */
    public static final String SPACE = "Space_";
    public static final String AIR_BRUSH = "AirBrush_";
    public static final String ROUGH = "Rough_";
    public static final String MUSIC = "Music_";
    public static final String MUSTACHE = "Mustache_";
    public static final String CROSS = "Cross_";
    public static final String ART_PAINT = "Art_paint_";
    public static final String SCRATCH = "Scratch_";
    public static final String FLAT = "Flat_";
    public static final String WATER = "Water_";
    public static final String PASTEL = "Pastel_";
    public static final String LIGHT = "Light_";
    public static final String PATTERN = "Pattern_";
    public static final String DOT_LINE = "Dot_line_";
    public static final String NEON_BUBBLE = "Neon_bubble_";
    public static final String NEON_DOT = "Neon_dot_";
    public static final String NEON_STAR = "Neon_star_";

    /**
     * Rows are pen indices 0 to 22; columns are thickness, color, color type and transparency.
     * save_dat and load_dat pair the rows with prefixes, e.g. row 0 is PENCIL, row 1 is PEN, row
     * 22 is ERASER.
     */
    private static int[][] penSet = new int[23][4];

    // Color Table
    public static final String HISTORY_COLOR = "history_color_";
    /**
     * Each history key is followed by an index from 0 to 3, e.g. "history_pen_size2".
     */
    public static final String HISTORY_PEN_KIND = "history_pen_kind";
    public static final String HISTORY_PEN_SIZE = "history_pen_size";

    /**
     * Stores the value without any range check; thickness is normalized only when the row is later
     * read through getPenSetting or getPenSettingIdx.
     */
    public static void setPenSetting(int nowPen, int kind, int idx)
    {
        penSet[nowPen][kind] = idx;
    }

    /**
     * Normalizes the stored thickness in place before returning the row. A value above a positive
     * mPenMaxSize is cut to mPenMaxSize, and after that any value of zero or below becomes 5. With
     * mPenMaxSize 40, a stored 72 becomes 40 and a stored 0 becomes 5. The returned array is the
     * stored row itself, so writes to it change penSet directly.
     */
    public static int[] getPenSetting(int nowPen)
    {
        if( mPenMaxSize > 0 && penSet[nowPen][0] > mPenMaxSize )
        {
            penSet[nowPen][0] = mPenMaxSize;
        }
        if( penSet[nowPen][0] <= 0 )
        {
            penSet[nowPen][0] = 5;
        }
        return penSet[nowPen];
    }

    /**
     * Applies the same thickness normalization as getPenSetting, then returns one column of the
     * row; idx must be 0 to 3.
     */
    public static int getPenSettingIdx(int nowPen, int idx)
    {
        if( mPenMaxSize > 0 && penSet[nowPen][0] > mPenMaxSize )
        {
            penSet[nowPen][0] = mPenMaxSize;
        }
        if( penSet[nowPen][0] <= 0 )
        {
            penSet[nowPen][0] = 5;
        }
        return penSet[nowPen][idx];
    }

    /**
     * Returns the live array, so changes made by the caller become part of what save_dat persists.
     */
    public static int[] getBrushStyle()
    {
        return mBrushStyle;
    }

    public static void setBrushStyle(int idx, int data)
    {
        mBrushStyle[idx] = data;
    }

    /**
     * When USE_DEFAULT_THEME is false, an index above 12 is shifted down by 12 before indexing the
     * 15-entry themed table. For example, idx 14 becomes 2 and gives R.drawable.pattern15, while
     * idx 12 stays 12 and gives pattern25. Indexes 13 to 24 therefore repeat the entries for 1 to
     * 12. Only indexes up to 26 stay inside that table.
     */
    public static int getBackImgListIdx(int idx)
    {
        int i = idx;
        if (SkyPenFeature.USE_DEFAULT_THEME == false) {
            if( idx > 12 )
            {
                i -= 12;
            }
        }
        return (SkyPenFeature.USE_DEFAULT_THEME == false) ? bgResListTheme[i] : bgResList[i];
    }

    /**
     * Uses the same index shift as getBackImgListIdx, so for the same idx the returned path names
     * the same pattern as the resource id, e.g. idx 14 gives THEME_PATH + "/pattern15.png".
     */
    public static String getBackImgListPath(int idx)
    {
        int i = idx;
        if (SkyPenFeature.USE_DEFAULT_THEME == false) {
            if( idx > 12 )
            {
                i -= 12;
            }
        }
        return (SkyPenFeature.USE_DEFAULT_THEME == false) ? bgPathListTheme[i] : bgPathList[i];
    }

    public static void setShakeClear(boolean mode )
    {
        mShakeMode = mode;
    }
    
    public static boolean getShakeClear()
    {
        return mShakeMode;
    }

    /**
     * @return the oneHandMode
     */
    public static int getOneHandMode()
    {
        return mOneHandMode;
    }

    /**
     * @param oneHandEnable the oneHandMode to set
     */
    public static void setOneHandMode(int oneHandEnable)
    {
        mOneHandMode = oneHandEnable;
    }

    /**
     * Updates the cached mSize at the same time as it writes the two keys, so readers of mSize see
     * the new size without calling getCanvasSize.
     */
    public static void setCanvasSize(Context context, int width, int height)
    {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = mySharedPreferences.edit();

        editor.putInt(CANVAS_WIDTH, width);
        editor.putInt(CANVAS_HEIGHT, height);
        mSize[0] = width;
        mSize[1] = height;

        // commit writes synchronously, so the new size is stored by the time the method returns.
        editor.commit();
    }

    /**
     * Overwrites mSize from storage, using 0 for any missing key, and also recomputes mPenMaxSize
     * as a side effect.
     */
    public static int[] getCanvasSize( Context context )
    {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE );
        mSize[0] = mySharedPreferences.getInt(CANVAS_WIDTH , 0 );
        mSize[1] = mySharedPreferences.getInt(CANVAS_HEIGHT , 0 );
        // The cast truncates the scaled value; for example, a base of 45 at density 1.5 gives
        // 67.5, which becomes 67.
        mPenMaxSize = (int) (SkyPenFeature.PEN_MAX_SIZE * context.getResources().getDisplayMetrics().density);

        return mSize;
    }

    /**
     * Returns null when the key is absent; in this class only save_dat writes this key, and it
     * always writes the same fixed string.
     */
    public static String getThemeVersion( Context context )
    {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE );

        return mySharedPreferences.getString(SKETCH_CONFIG_THEME_VERSION, null);
    }

    /**
     * Writes every static setting, all 23 pen rows, the brush styles and the color/pen history in
     * one editor, then commits them together.
     */
    public static void save_dat( Context context )
    {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = mySharedPreferences.edit();

        // The HAND_UNLOCK key is written only under this flag, matching load_dat, which reads it
        // only under the same flag.
        if( SkyPenFeature.USE_HARDKEY_LOCK )
        {
            editor.putBoolean(HAND_UNLOCK , mBottomTouch);
        }
        editor.putInt(SKETCH_CONFIG_FOLDER , mFolderMode );
        editor.putInt(SKETCH_CONFIG_SAVE_LOCATION, mLocation);
        editor.putInt(SKETCH_CONFIG_SORT , mSort );
        editor.putInt(SKETCH_CONFIG_TOOL_SPACE , mToolSpace );
        editor.putBoolean(CROP_HELP_MSG , mCropHelpMsg);
        editor.putBoolean(SCREEN_ALWAYS_ON , mScreenAlwaysOn );
        editor.putInt(PEN_KIND , mPenKind );
        // pen data
        int []data;
        // Reading through getPenSetting normalizes each row's thickness in memory before it is
        // written, so the stored thickness is the clamped value.
        data = getPenSetting(1);
        editor.putInt(PEN+THICK , data[0] );
        editor.putInt(PEN+COLOR , data[1] );
        editor.putInt(PEN+COLOR_TYPE , data[2] );
        editor.putInt(PEN+TRANS , data[3] );
        // Pencil thickness is not taken from row 0; it is written as the display density truncated
        // to an int, e.g. 2.75 becomes 2, which is the same value load_dat uses as its default.
        editor.putInt(PENCIL+THICK , (int) context.getResources().getDisplayMetrics().density );
        data = getPenSetting(0);
        editor.putInt(PENCIL+COLOR , data[1] );
        editor.putInt(PENCIL+COLOR_TYPE , data[2] );
        editor.putInt(PENCIL+TRANS , data[3] );
        data = getPenSetting(22);
        editor.putInt(ERASER+THICK , data[0] );
        editor.putInt(ERASER+COLOR , data[1] );
        editor.putInt(ERASER+COLOR_TYPE , data[2] );
        editor.putInt(ERASER+TRANS , data[3] );
        data = getPenSetting(3);
        editor.putInt(LIGHT+THICK , data[0] );
        editor.putInt(LIGHT+COLOR , data[1] );
        editor.putInt(LIGHT+COLOR_TYPE , data[2] );
        editor.putInt(LIGHT+TRANS , data[3] );
        data = getPenSetting(6);
        editor.putInt(CHALK+THICK , data[0] );
        editor.putInt(CHALK+COLOR , data[1] );
        editor.putInt(CHALK+COLOR_TYPE , data[2] );
        editor.putInt(CHALK+TRANS , data[3] );
        data = getPenSetting(2);
        editor.putInt(BRUSH+THICK , data[0] );
        editor.putInt(BRUSH+COLOR , data[1] );
        editor.putInt(BRUSH+COLOR_TYPE , data[2] );
        editor.putInt(BRUSH+TRANS , data[3] );
        data = getPenSetting(8);
        editor.putInt(COLOR_PEN+THICK , data[0] );
        editor.putInt(COLOR_PEN+COLOR , data[1] );
        editor.putInt(COLOR_PEN+COLOR_TYPE , data[2] );
        editor.putInt(COLOR_PEN+TRANS , data[3] );
        data = getPenSetting(5);
        editor.putInt(AIR_BRUSH+THICK , data[0] );
        editor.putInt(AIR_BRUSH+COLOR , data[1] );
        editor.putInt(AIR_BRUSH+COLOR_TYPE , data[2] );
        editor.putInt(AIR_BRUSH+TRANS , data[3] );
        data = getPenSetting(13);
        editor.putInt(PAINT+THICK , data[0] );
        editor.putInt(PAINT+COLOR , data[1] );
        editor.putInt(PAINT+COLOR_TYPE , data[2] );
        editor.putInt(PAINT+TRANS , data[3] );
        data = getPenSetting(4);
        editor.putInt(ROUGH+THICK , data[0] );
        editor.putInt(ROUGH+COLOR , data[1] );
        editor.putInt(ROUGH+COLOR_TYPE , data[2] );
        editor.putInt(ROUGH+TRANS , data[3] );
        data = getPenSetting(16);
        editor.putInt(MUSIC+THICK , data[0] );
        editor.putInt(MUSIC+COLOR , data[1] );
        editor.putInt(MUSIC+COLOR_TYPE , data[2] );
        editor.putInt(MUSIC+TRANS , data[3] );
        data = getPenSetting(21);
        editor.putInt(SPACE+THICK , data[0] );
        editor.putInt(SPACE+COLOR , data[1] );
        editor.putInt(SPACE+COLOR_TYPE , data[2] );
        editor.putInt(SPACE+TRANS , data[3] );
        data = getPenSetting(20);
        editor.putInt(MUSTACHE+THICK , data[0] );
        editor.putInt(MUSTACHE+COLOR , data[1] );
        editor.putInt(MUSTACHE+COLOR_TYPE , data[2] );
        editor.putInt(MUSTACHE+TRANS , data[3] );
        data = getPenSetting(17);
        editor.putInt(VERY_GOOD+THICK , data[0] );
        editor.putInt(VERY_GOOD+COLOR , data[1] );
        editor.putInt(VERY_GOOD+COLOR_TYPE , data[2] );
        editor.putInt(VERY_GOOD+TRANS , data[3] );
        data = getPenSetting(14);
        editor.putInt(CROSS+THICK , data[0] );
        editor.putInt(CROSS+COLOR , data[1] );
        editor.putInt(CROSS+COLOR_TYPE , data[2] );
        editor.putInt(CROSS+TRANS , data[3] );
        data = getPenSetting(11);
        editor.putInt(ART_PAINT+THICK , data[0] );
        editor.putInt(ART_PAINT+COLOR , data[1] );
        editor.putInt(ART_PAINT+COLOR_TYPE , data[2] );
        editor.putInt(ART_PAINT+TRANS , data[3] );
        data = getPenSetting(15);
        editor.putInt(SCRATCH+THICK , data[0] );
        editor.putInt(SCRATCH+COLOR , data[1] );
        editor.putInt(SCRATCH+COLOR_TYPE , data[2] );
        editor.putInt(SCRATCH+TRANS , data[3] );
        data = getPenSetting(10);
        editor.putInt(FLAT+THICK , data[0] );
        editor.putInt(FLAT+COLOR , data[1] );
        editor.putInt(FLAT+COLOR_TYPE , data[2] );
        editor.putInt(FLAT+TRANS , data[3] );
        data = getPenSetting(9);
        editor.putInt(WATER+THICK , data[0] );
        editor.putInt(WATER+COLOR , data[1] );
        editor.putInt(WATER+COLOR_TYPE , data[2] );
        editor.putInt(WATER+TRANS , data[3] );
        data = getPenSetting(12);
        editor.putInt(OIL+THICK , data[0] );
        editor.putInt(OIL+COLOR , data[1] );
        editor.putInt(OIL+COLOR_TYPE , data[2] );
        editor.putInt(OIL+TRANS , data[3] );
        data = getPenSetting(7);
        editor.putInt(PASTEL+THICK , data[0] );
        editor.putInt(PASTEL+COLOR , data[1] );
        editor.putInt(PASTEL+COLOR_TYPE , data[2] );
        editor.putInt(PASTEL+TRANS , data[3] );
        data = getPenSetting(19);
        editor.putInt(PATTERN+THICK , data[0] );
        editor.putInt(PATTERN+COLOR , data[1] );
        editor.putInt(PATTERN+COLOR_TYPE , data[2] );
        editor.putInt(PATTERN+TRANS , data[3] );
        data = getPenSetting(18);
        editor.putInt(DOT_LINE+THICK , data[0] );
        editor.putInt(DOT_LINE+COLOR , data[1] );
        editor.putInt(DOT_LINE+COLOR_TYPE , data[2] );
        editor.putInt(DOT_LINE+TRANS , data[3] );

        // The literal key here must match the one load_dat reads back.
        editor.putBoolean("SHAKE_CLEAR" , getShakeClear());
        editor.putInt(ENABEL_ONEHAND_MODE, getOneHandMode());

        // The number of brush-style keys comes from SkyPenConst.mPenKindBtnId.length, and load_dat
        // uses the same bound, so both read and write the same set of indexed keys.
        for(int i=0; i<SkyPenConst.mPenKindBtnId.length; i++)
        {
            editor.putInt(BRUSH_STYLE_LIST+i, mBrushStyle[i]);
        }

        // History colors come from slots 8 to 11 of AppColorTable.mMemoColorTable and are stored
        // as history_color_0 to history_color_3.
        for( int i=0; i<4; i++ )
        {
            editor.putInt(HISTORY_COLOR + i, AppColorTable.mMemoColorTable[8 + i]);
        }

        // Each of the four history entries stores a pen kind from column 0 and a pen size from
        // column 1 of AppColorTable.mPenInfo.
        for( int i=0; i<4; i++ )
        {
            editor.putInt(HISTORY_PEN_KIND + i, AppColorTable.mPenInfo[i][0]);
            editor.putInt(HISTORY_PEN_SIZE + i, AppColorTable.mPenInfo[i][1]);
        }

        // The theme-version key is written on every save, which is what getThemeVersion reads
        // back.
        editor.putString(SKETCH_CONFIG_THEME_VERSION, "1.1.1");

        editor.commit();
    }

    /**
     * Fills the pen table and the static fields from storage, using a per-key default where no
     * value is stored. The thickness defaults for ERASER, FLAT and PASTEL are taken from
     * mPenMaxSize as it is at call time, so they are density-scaled only if getCanvasSize has
     * already run. The method ends by possibly rewriting everything through save_dat.
     */
    public static void load_dat( Context context )
    {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE );

        // pen data
        setPenSetting(1 , 0 , mySharedPreferences.getInt(PEN+THICK , 12 ) );
        setPenSetting(1 , 1 , mySharedPreferences.getInt(PEN+COLOR , 0xff000000 ) );
        setPenSetting(1 , 2 , mySharedPreferences.getInt(PEN+COLOR_TYPE , 0x1 ) );
        setPenSetting(1 , 3 , mySharedPreferences.getInt(PEN+TRANS , 0x000000fe ) );
        // The default pencil thickness is the display density truncated to an int, the same value
        // save_dat always writes for it.
        setPenSetting(0 , 0 , mySharedPreferences.getInt(PENCIL+THICK , (int) context.getResources().getDisplayMetrics().density ) );
        setPenSetting(0 , 1 , mySharedPreferences.getInt(PENCIL+COLOR , 0xff000000 ) );
        setPenSetting(0 , 2 , mySharedPreferences.getInt(PENCIL+COLOR_TYPE , 0x1 ) );
        setPenSetting(0 , 3 , mySharedPreferences.getInt(PENCIL+TRANS , 0x000000fe ) );
        // The eraser defaults to half of the current mPenMaxSize using integer division; for
        // example, 67 gives 33.
        setPenSetting(22 , 0 , mySharedPreferences.getInt(ERASER+THICK , (mPenMaxSize / 2) ) );
        setPenSetting(22 , 1 , mySharedPreferences.getInt(ERASER+COLOR , 0x00000000 ) );
        setPenSetting(22 , 2 , mySharedPreferences.getInt(ERASER+COLOR_TYPE , 0x0 ) );
        setPenSetting(22 , 3 , mySharedPreferences.getInt(ERASER+TRANS , 0x000000fe ) );
        setPenSetting(3 , 0 , mySharedPreferences.getInt(LIGHT+THICK , 44 ) );
        setPenSetting(3 , 1 , mySharedPreferences.getInt(LIGHT+COLOR , 0xff8af09b ) );
        setPenSetting(3 , 2 , mySharedPreferences.getInt(LIGHT+COLOR_TYPE , 0x1 ) );
        setPenSetting(3 , 3 , mySharedPreferences.getInt(LIGHT+TRANS , 0x0000009d ) );
        setPenSetting(6 , 0 , mySharedPreferences.getInt(CHALK+THICK , 38 ) );
        setPenSetting(6 , 1 , mySharedPreferences.getInt(CHALK+COLOR , 0xffefb02b ) );
        setPenSetting(6 , 2 , mySharedPreferences.getInt(CHALK+COLOR_TYPE , 0x1 ) );
        setPenSetting(6 , 3 , mySharedPreferences.getInt(CHALK+TRANS , 0x000000da ) );
        setPenSetting(2 , 0 , mySharedPreferences.getInt(BRUSH+THICK , 6 ) );
        setPenSetting(2 , 1 , mySharedPreferences.getInt(BRUSH+COLOR , 0xff000000 ) );
        setPenSetting(2 , 2 , mySharedPreferences.getInt(BRUSH+COLOR_TYPE , 0x1 ) );
        setPenSetting(2 , 3 , mySharedPreferences.getInt(BRUSH+TRANS , 0x000000fe ) );
        setPenSetting(8 , 0 , mySharedPreferences.getInt(COLOR_PEN+THICK , 30 ) );
        setPenSetting(8 , 1 , mySharedPreferences.getInt(COLOR_PEN+COLOR , 0x00000000 ) );
        setPenSetting(8 , 2 , mySharedPreferences.getInt(COLOR_PEN+COLOR_TYPE , 0x0 ) );
        setPenSetting(8 , 3 , mySharedPreferences.getInt(COLOR_PEN+TRANS , 0x000000fe ) );
        setPenSetting(5 , 0 , mySharedPreferences.getInt(AIR_BRUSH+THICK , 40 ) );
        setPenSetting(5 , 1 , mySharedPreferences.getInt(AIR_BRUSH+COLOR , 0xff000000 ) );
        setPenSetting(5 , 2 , mySharedPreferences.getInt(AIR_BRUSH+COLOR_TYPE , 0x1 ) );
        setPenSetting(5 , 3 , mySharedPreferences.getInt(AIR_BRUSH+TRANS , 0x00000064 ) );
        setPenSetting(13 , 0 , mySharedPreferences.getInt(PAINT+THICK , 30 ) );
        setPenSetting(13 , 1 , mySharedPreferences.getInt(PAINT+COLOR , 0xff1f62d1 ) );
        setPenSetting(13 , 2 , mySharedPreferences.getInt(PAINT+COLOR_TYPE , 0x1 ) );
        setPenSetting(13 , 3 , mySharedPreferences.getInt(PAINT+TRANS , 0x000000fe ) );

        setPenSetting(4 , 0 , mySharedPreferences.getInt(ROUGH+THICK , 60 ) );
        setPenSetting(4 , 1 , mySharedPreferences.getInt(ROUGH+COLOR , 0xff000000 ) );
        setPenSetting(4 , 2 , mySharedPreferences.getInt(ROUGH+COLOR_TYPE , 0x1 ) );
        setPenSetting(4 , 3 , mySharedPreferences.getInt(ROUGH+TRANS , 0x00000064 ) );
        setPenSetting(16 , 0 , mySharedPreferences.getInt(MUSIC+THICK , 55 ) );
        setPenSetting(16 , 1 , mySharedPreferences.getInt(MUSIC+COLOR , 0xff000000 ) );
        setPenSetting(16 , 2 , mySharedPreferences.getInt(MUSIC+COLOR_TYPE , 0x1 ) );
        setPenSetting(16 , 3 , mySharedPreferences.getInt(MUSIC+TRANS , 0x000000fe ) );
        setPenSetting(21 , 0 , mySharedPreferences.getInt(SPACE+THICK , 55 ) );
        setPenSetting(21 , 1 , mySharedPreferences.getInt(SPACE+COLOR , 0xff22417a ) );
        setPenSetting(21 , 2 , mySharedPreferences.getInt(SPACE+COLOR_TYPE , 0x1 ) );
        setPenSetting(21 , 3 , mySharedPreferences.getInt(SPACE+TRANS , 0x000000fe ) );
        setPenSetting(20 , 0 , mySharedPreferences.getInt(MUSTACHE+THICK , 55 ) );
        setPenSetting(20 , 1 , mySharedPreferences.getInt(MUSTACHE+COLOR , 0xff000000 ) );
        setPenSetting(20 , 2 , mySharedPreferences.getInt(MUSTACHE+COLOR_TYPE , 0x1 ) );
        setPenSetting(20 , 3 , mySharedPreferences.getInt(MUSTACHE+TRANS , 0x000000fe ) );
        setPenSetting(17 , 0 , mySharedPreferences.getInt(VERY_GOOD+THICK , 55 ) );
        setPenSetting(17 , 1 , mySharedPreferences.getInt(VERY_GOOD+COLOR , 0xff504a9f ) );
        setPenSetting(17 , 2 , mySharedPreferences.getInt(VERY_GOOD+COLOR_TYPE , 0x1 ) );
        setPenSetting(17 , 3 , mySharedPreferences.getInt(VERY_GOOD+TRANS , 0x000000fe ) );
        setPenSetting(14 , 0 , mySharedPreferences.getInt(CROSS+THICK , 60 ) );
        setPenSetting(14 , 1 , mySharedPreferences.getInt(CROSS+COLOR , 0xff000000 ) );
        setPenSetting(14 , 2 , mySharedPreferences.getInt(CROSS+COLOR_TYPE , 0x1 ) );
        setPenSetting(14 , 3 , mySharedPreferences.getInt(CROSS+TRANS , 0x000000fe ) );
        setPenSetting(11 , 0 , mySharedPreferences.getInt(ART_PAINT+THICK , 72 ) );
        setPenSetting(11 , 1 , mySharedPreferences.getInt(ART_PAINT+COLOR , 0xff000000 ) );
        setPenSetting(11 , 2 , mySharedPreferences.getInt(ART_PAINT+COLOR_TYPE , 0x1 ) );
        setPenSetting(11 , 3 , mySharedPreferences.getInt(ART_PAINT+TRANS , 0x000000d6 ) );
        setPenSetting(15 , 0 , mySharedPreferences.getInt(SCRATCH+THICK , 55 ) );
        setPenSetting(15 , 1 , mySharedPreferences.getInt(SCRATCH+COLOR , 0xff5d5c5c ) );
        setPenSetting(15 , 2 , mySharedPreferences.getInt(SCRATCH+COLOR_TYPE , 0x1 ) );
        setPenSetting(15 , 3 , mySharedPreferences.getInt(SCRATCH+TRANS , 0x000000fe ) );
        // FLAT defaults to the full current mPenMaxSize, which the getters' clamp leaves
        // unchanged.
        setPenSetting(10 , 0 , mySharedPreferences.getInt(FLAT+THICK , mPenMaxSize ) );
        setPenSetting(10 , 1 , mySharedPreferences.getInt(FLAT+COLOR , 0xff000000 ) );
        setPenSetting(10 , 2 , mySharedPreferences.getInt(FLAT+COLOR_TYPE , 0x1 ) );
        setPenSetting(10 , 3 , mySharedPreferences.getInt(FLAT+TRANS , 0x000000fe ) );
        setPenSetting(9 , 0 , mySharedPreferences.getInt(WATER+THICK , 70 ) );
        setPenSetting(9 , 1 , mySharedPreferences.getInt(WATER+COLOR , 0xff769e17 ) );
        setPenSetting(9 , 2 , mySharedPreferences.getInt(WATER+COLOR_TYPE , 0x1 ) );
        setPenSetting(9 , 3 , mySharedPreferences.getInt(WATER+TRANS , 0x0000008a ) );
        setPenSetting(12 , 0 , mySharedPreferences.getInt(OIL+THICK , 63 ) );
        setPenSetting(12 , 1 , mySharedPreferences.getInt(OIL+COLOR , 0xff67cbf1 ) );
        setPenSetting(12 , 2 , mySharedPreferences.getInt(OIL+COLOR_TYPE , 0x1 ) );
        setPenSetting(12 , 3 , mySharedPreferences.getInt(OIL+TRANS , 0x000000d7 ) );
        // PASTEL also defaults to the full current mPenMaxSize.
        setPenSetting(7 , 0 , mySharedPreferences.getInt(PASTEL+THICK , mPenMaxSize ) );
        setPenSetting(7 , 1 , mySharedPreferences.getInt(PASTEL+COLOR , 0xff1f62d1 ) );
        setPenSetting(7 , 2 , mySharedPreferences.getInt(PASTEL+COLOR_TYPE , 0x1 ) );
        setPenSetting(7 , 3 , mySharedPreferences.getInt(PASTEL+TRANS , 0x000000fe ) );
        setPenSetting(19 , 0 , mySharedPreferences.getInt(PATTERN+THICK , 26 ) );
        setPenSetting(19 , 1 , mySharedPreferences.getInt(PATTERN+COLOR , 0xff000000 ) );
        setPenSetting(19 , 2 , mySharedPreferences.getInt(PATTERN+COLOR_TYPE , 0x1 ) );
        setPenSetting(19 , 3 , mySharedPreferences.getInt(PATTERN+TRANS , 0x000000fe ) );
        setPenSetting(18 , 0 , mySharedPreferences.getInt(DOT_LINE+THICK , 6 ) );
        setPenSetting(18 , 1 , mySharedPreferences.getInt(DOT_LINE+COLOR , 0xff86c0e9 ) );
        setPenSetting(18 , 2 , mySharedPreferences.getInt(DOT_LINE+COLOR_TYPE , 0x1 ) );
        setPenSetting(18 , 3 , mySharedPreferences.getInt(DOT_LINE+TRANS , 0x000000fe ) );

        // Without the hardkey feature, mBottomTouch is always true after loading.
        if( SkyPenFeature.USE_HARDKEY_LOCK )
        {
            mBottomTouch = mySharedPreferences.getBoolean(HAND_UNLOCK , false );
        }
        else
        {
            mBottomTouch = true;
        }

        // The password and its off flag come from Util rather than from this preferences file.
        mPassword = Util.getPassword(context);
        mPassword_off = Util.getPasswordOff(context);
        mFolderMode = mySharedPreferences.getInt(SKETCH_CONFIG_FOLDER, SKETCH_LIST_MODE_THUMB);
        mLocation = mySharedPreferences.getInt(SKETCH_CONFIG_SAVE_LOCATION, LOCATION_SDCARD);
        mSort = mySharedPreferences.getInt(SKETCH_CONFIG_SORT, MEMO_DATE_SORT_DESC);
        mToolSpace = mySharedPreferences.getInt(SKETCH_CONFIG_TOOL_SPACE, SKETCH_TOOL_SPACE_RIGHT);
        mCropHelpMsg = mySharedPreferences.getBoolean(CROP_HELP_MSG , true );
        mScreenAlwaysOn = mySharedPreferences.getBoolean(SCREEN_ALWAYS_ON , false );
        mPenKind = mySharedPreferences.getInt(PEN_KIND , 1 );
        setShakeClear(mySharedPreferences.getBoolean("SHAKE_CLEAR" , false));
        setOneHandMode(mySharedPreferences.getInt(ENABEL_ONEHAND_MODE, 0));

        // The default for a missing key is the current entry, so on a fresh install the
        // initial {0, 1, 6, 3, 2} is kept for every index the loop covers.
        for(int i=0; i<SkyPenConst.mPenKindBtnId.length; i++)
        {
            // Each entry's current value is also its fallback, so a missing key leaves that index
            // unchanged.
            mBrushStyle[i] = mySharedPreferences.getInt(BRUSH_STYLE_LIST+i, mBrushStyle[i]);
        }

        for( int i=0; i<4; i++ )
        {
            // All four history color slots (8 to 11) get the same default when their keys are
            // absent.
            AppColorTable.mMemoColorTable[8 + i] = mySharedPreferences.getInt(HISTORY_COLOR + i, 0xffffffff );
        }

        for( int i=0; i<4; i++ )
        {
            // A missing history entry loads as pen kind 1 with size 0.
            AppColorTable.mPenInfo[i][0] = mySharedPreferences.getInt(HISTORY_PEN_KIND + i, 1 );
            AppColorTable.mPenInfo[i][1] = mySharedPreferences.getInt(HISTORY_PEN_SIZE + i, 0 );
        }

        // fall back to internal storage when the external card is not mounted
        if( Util.checkExMount() == false && mLocation != LOCATION_SDCARD )
        {
            // The reset is written back right away so the stored location matches; this save also
            // rewrites every other key, including the pen rows just loaded, with their thickness
            // normalized.
            mLocation = LOCATION_SDCARD;
            save_dat(context);
        }
    }

    private static int bgResList[] =
    {
    };

    /**
     * Has 27 entries, where index i names pattern number i + 1 under SkyPenConst.THEME_PATH, e.g.
     * index 0 is pattern01.png and index 26 is pattern27.png.
     */
    private static String bgPathList[] =
    {
            SkyPenConst.THEME_PATH + "/pattern01.png",
            SkyPenConst.THEME_PATH + "/pattern02.png",
            SkyPenConst.THEME_PATH + "/pattern03.png",
            SkyPenConst.THEME_PATH + "/pattern04.png",
            SkyPenConst.THEME_PATH + "/pattern05.png",
            SkyPenConst.THEME_PATH + "/pattern06.png",
            SkyPenConst.THEME_PATH + "/pattern07.png",
            SkyPenConst.THEME_PATH + "/pattern08.png",
            SkyPenConst.THEME_PATH + "/pattern09.png",
            SkyPenConst.THEME_PATH + "/pattern10.png",
            SkyPenConst.THEME_PATH + "/pattern11.png",
            SkyPenConst.THEME_PATH + "/pattern12.png",
            SkyPenConst.THEME_PATH + "/pattern13.png",
            SkyPenConst.THEME_PATH + "/pattern14.png",
            SkyPenConst.THEME_PATH + "/pattern15.png",
            SkyPenConst.THEME_PATH + "/pattern16.png",
            SkyPenConst.THEME_PATH + "/pattern17.png",
            SkyPenConst.THEME_PATH + "/pattern18.png",
            SkyPenConst.THEME_PATH + "/pattern19.png",
            SkyPenConst.THEME_PATH + "/pattern20.png",
            SkyPenConst.THEME_PATH + "/pattern21.png",
            SkyPenConst.THEME_PATH + "/pattern22.png",
            SkyPenConst.THEME_PATH + "/pattern23.png",
            SkyPenConst.THEME_PATH + "/pattern24.png",
            SkyPenConst.THEME_PATH + "/pattern25.png",
            SkyPenConst.THEME_PATH + "/pattern26.png",
            SkyPenConst.THEME_PATH + "/pattern27.png",
    };

    /**
     * Has 15 entries: index 0 is pattern01 and indexes 1 to 14 are pattern14 to pattern27. It
     * lines up by index with bgPathListTheme, which getBackImgListPath relies on.
     */
    private static int bgResListTheme[] =
    {
            R.drawable.pattern01,
            R.drawable.pattern14,
            R.drawable.pattern15,
            R.drawable.pattern16,
            R.drawable.pattern17,
            R.drawable.pattern18,
            R.drawable.pattern19,
            R.drawable.pattern20,
            R.drawable.pattern21,
            R.drawable.pattern22,
            R.drawable.pattern23,
            R.drawable.pattern24,
            R.drawable.pattern25,
            R.drawable.pattern26,
            R.drawable.pattern27,
    };

    /**
     * Must stay in the same order and length as bgResListTheme, because both are read with the
     * same shifted index.
     */
    private static String bgPathListTheme[] =
    {
            SkyPenConst.THEME_PATH + "/pattern01.png",
            SkyPenConst.THEME_PATH + "/pattern14.png",
            SkyPenConst.THEME_PATH + "/pattern15.png",
            SkyPenConst.THEME_PATH + "/pattern16.png",
            SkyPenConst.THEME_PATH + "/pattern17.png",
            SkyPenConst.THEME_PATH + "/pattern18.png",
            SkyPenConst.THEME_PATH + "/pattern19.png",
            SkyPenConst.THEME_PATH + "/pattern20.png",
            SkyPenConst.THEME_PATH + "/pattern21.png",
            SkyPenConst.THEME_PATH + "/pattern22.png",
            SkyPenConst.THEME_PATH + "/pattern23.png",
            SkyPenConst.THEME_PATH + "/pattern24.png",
            SkyPenConst.THEME_PATH + "/pattern25.png",
            SkyPenConst.THEME_PATH + "/pattern26.png",
            SkyPenConst.THEME_PATH + "/pattern27.png",
    };
};
