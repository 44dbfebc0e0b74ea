/*
 * Static helpers for a note app: touch hit tests, bitmap decoding, scaling, cropping and masking,
 * popup and toolbar animation sets, storage checks, note-folder file I/O, and content-provider
 * reads and writes for notes, folders, templates, passwords, settings and tutorials, plus zip
 * extraction and creation and media lookups. Each note folder on storage holds a data file, a memo
 * image and a thumbnail. syncSketchPad brings those folders and the provider rows into line:
 * dirFileCheck validates or deletes each folder, and the set*Db helpers insert and delete rows.
 * Zip creation keeps its streams in static fields, so saveZipInit, then saveZipProcess calls, then
 * saveZipClose must run in that order. unZip records extracted top-level names in a shared list
 * that unZipList drains, and most failures become false, null, 0 or an empty result instead of an
 * exception.
 */
package com.almero.app.skypen.common;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.StatFs;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.IWindowManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.component.FileNameFilter;
import com.almero.app.skypen.component.FontInfoByte;
import com.almero.app.skypen.data.FolderInfo;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormal;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Util {

    /**
     * Log tag used by the debug-only Log calls below.
     */
    private final static String TAG = "VNote-Util";

    /**
     * Gates the Log calls in unZipPreloadData, unZip and initOpenCV; while false those messages
     * are skipped.
     */
    private static Boolean DEBUG = false;

    private static final int BUFFER_SIZE = 1024;
    /**
     * Output chain for zip creation. saveZipInit opens it, saveZipProcess writes through
     * zipFolder, and saveZipClose closes each layer and resets it to null. A null mZos means no
     * zip is open.
     */
    private static FileOutputStream mFos = null;
    private static BufferedOutputStream mBos = null;
    private static ZipOutputStream mZos = null;

    /**
     * Top-level names met by the most recent unZip call; unZip clears it at its start and
     * unZipList turns it into paths and clears it again.
     */
    private static ArrayList<String> mZipFileList = new ArrayList<String>();

    public static boolean mViewMode = false;
    public static boolean mAttachMode = false;

    public static int REQUEST_PERMISSION = 0x101;
    /**
     * Result codes for a permission prompt: allowed, denied, or denied with the never-ask-again
     * choice.
     */
    public static final int RESULT_PERMISSION_ALLOW = 0;
    public static final int RESULT_PERMISSION_DENY = -1;
    public static final int RESULT_PERMISSION_DENY_NEVER_ASK = 1;
    /**
     * Last known storage permission state: 0 when granted or below API 23, -1 after
     * checkStoragePermission finds it denied, or whatever value setStoragePermission stored.
     */
    private static int mStoragePermission = 0;

    /**
     * Returns a value in [0, maxNum); nextInt throws IllegalArgumentException when maxNum is zero
     * or negative.
     */
    public static int getRandom(int maxNum) {
        SecureRandom secRandom = new SecureRandom();

        secRandom.setSeed(System.currentTimeMillis());
        return secRandom.nextInt(maxNum);
    }

    /**
     * True when the point lies outside the view, with x and y in the view's own coordinates; the
     * edges count as inside. For a 100x50 view, (100, 50) gives false and (-1, 10) gives true.
     */
    public static boolean touchAreaCheck(View v, float x, float y) {
        boolean TouchCheck = true;

        if(x < 0 || x > v.getWidth()) {
            TouchCheck = true;
        }else if(y < 0 || y > v.getHeight()) {
            TouchCheck = true;
        }else {
            TouchCheck = false;
        }

        return TouchCheck;
    }

    /**
     * Same outside test, but x and y are in the parent's coordinates: a view at left 20 with width
     * 100 accepts x from 20 to 120 inclusive.
     */
    public static boolean touchAreaCheck2(View v, float x, float y) {    // View Left, Top 까지 고려한 영역
        boolean TouchCheck = true;

        if(x < v.getLeft() || x > (v.getLeft() + v.getWidth())) {
            TouchCheck = true;
        }else if(y < v.getTop() || y > (v.getTop() + v.getHeight())) {
            TouchCheck = true;
        }else {
            TouchCheck = false;
        }

        return TouchCheck;
    }

    /**
     * Returns the index of the first child whose rectangle strictly contains the point in the
     * group's coordinates, or -1. A point exactly on an edge matches no child, and where children
     * overlap the lower index wins because they are checked in index order.
     */
    public static int getChildFocusCheck (ViewGroup group, float x, float y) {
        int ArrayIndex = -1;

        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getLeft() < x 
                    && x < group.getChildAt(i).getLeft() + group.getChildAt(i).getWidth()) {
                if (group.getChildAt(i).getTop() < y 
                        && y < group.getChildAt(i).getTop() + group.getChildAt(i).getHeight()) {
                    ArrayIndex = i;
                    break;
                }
            }
        }

        return ArrayIndex;
    }



    /**
     * Replaces in place every pixel exactly equal to orgColor with changeColor and returns the
     * same object, so bmp must be mutable or setPixel throws IllegalStateException. The cost is
     * one getPixel per pixel.
     */
    public static Bitmap colorChange(Bitmap bmp, int orgColor, int changeColor) {
        int sizeX = 0;
        int sizeY = 0;

        sizeY = bmp.getHeight();
        sizeX = bmp.getWidth();

        for(int i = 0; i < sizeY; i++) {
            for(int k = 0; k < sizeX; k++) {
                if(bmp.getPixel(k, i) == orgColor) {
                    bmp.setPixel(k, i, changeColor);
                }
            }
        }

        return bmp;
    }

    /**
     * Decodes a drawable resource at full size (sample size 1). Returns null when the resource
     * cannot be decoded as an image.
     */
    public static Bitmap res2Bitmap(int name, Context con) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        Bitmap load = null;

        option.inSampleSize = 1;
        option.inPurgeable = true;
        option.inDither = true;
        load = BitmapFactory.decodeResource(con.getResources(), name, option);

        return load;
    }

    /**
     * Decodes an encoded image held in buffer. buffer must not be null because its length is read,
     * and bytes that do not decode give null.
     */
    public static Bitmap byte2Bitmap(byte[] buffer) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        Bitmap load = null;

        option.inSampleSize = 1;
        option.inPurgeable = true;
        option.inDither = true;
        load = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, option);

        return load;
    }

    /**
     * Encodes bmp as PNG and returns the bytes, or null for a null bitmap. The quality argument is
     * ignored for lossless PNG, and closing a ByteArrayOutputStream has no effect; the catch only
     * satisfies the checked exception.
     */
    public static byte[] bitmap2Byte(Bitmap bmp) {
        byte[] load = null;
        if(bmp == null) {
            load = null;
        }
        else {
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            load = os.toByteArray();

            try {
                os.close();
            }catch (IOException e) {
                e.printStackTrace();
            }
        }

        return load;
    }

    /**
     * Returns a new array one shorter with element idx left out; idx must be in [0, length - 1].
     * Example: length 4 and idx 1 copies element 0, then elements 2..3 into slots 1..2. A
     * one-element input gives an empty array, and an empty input throws
     * NegativeArraySizeException.
     */
    public static byte[][] removeByteArr(byte[][] nowbmp, int idx) {
        byte[][] oldIdx = nowbmp;
        byte[][] bitmaps = new byte[nowbmp.length - 1][];

        if(bitmaps.length > 0) {
            System.arraycopy(oldIdx, 0, bitmaps, 0, idx);
            System.arraycopy(oldIdx, idx + 1, bitmaps, idx, oldIdx.length - 1 - idx);
        }

        return bitmaps;
    }

    /**
     * Bitmap version of removeByteArr with the same index rules; the removed Bitmap is only
     * dropped from the array, not recycled.
     */
    public static Bitmap[] removeBmpArr(Bitmap[] nowbmp, int idx) {
        Bitmap[] oldIdx = nowbmp;
        Bitmap[] bitmaps = new Bitmap[nowbmp.length - 1];

        if(bitmaps.length > 0) {
            System.arraycopy(oldIdx, 0, bitmaps, 0, idx);
            System.arraycopy(oldIdx, idx + 1, bitmaps, idx, oldIdx.length - 1 - idx);
        }

        return bitmaps;
    }

    /**
     * boolean version of removeByteArr with the same index rules.
     */
    public static boolean[] removeBooleanArr(boolean[] nowbmp, int idx) {
        boolean[] oldIdx = nowbmp;
        boolean[] bitmaps = new boolean[nowbmp.length - 1];

        if(bitmaps.length > 0) {
            System.arraycopy(oldIdx, 0, bitmaps, 0, idx);
            System.arraycopy(oldIdx, idx + 1, bitmaps, idx, oldIdx.length - 1 - idx);
        }

        return bitmaps;
    }



    /**
     * 비트맵을 지정한 크기로 변경한다. (크기가 0 이하이면 5로 보정)
     * @param bmp
     * @param width
     * @param height
     * @return 변경된 비트맵
     */
    public static Bitmap bitmapResize(Bitmap bmp, int width, int height) {
        Bitmap returnbmp = null;
        int orgwidth = 0;
        int orgheight = 0;

        if(bmp == null) {
            returnbmp = null;
        }else {
            // Zero or negative sizes become 5, because createScaledBitmap throws
            // IllegalArgumentException for sizes that are not positive.
            orgwidth = width <= 0 ? 5 : width;
            orgheight = height <= 0 ? 5 : height;
            returnbmp = Bitmap.createScaledBitmap(bmp, orgwidth, orgheight, true);

            // createScaledBitmap can return the source itself when the size already matches, so
            // the source is recycled only when a distinct bitmap came back. After a real resize
            // the caller's bmp is no longer usable.
            if(!bmp.equals(returnbmp)) {
                bmp.recycle();
                bmp = null;
            }
        }

        return returnbmp;
    }

    /**
     * 비트맵을 PNG로 압축 후 sampleSize로 다시 디코딩하여 지정한 크기로 변경한다.
     * @param bmp
     * @param width
     * @param height
     * @param sampleSize
     * @return 변경된 비트맵
     */
    public static Bitmap bitmapResize(Bitmap bmp, int width, int height, int sampleSize) {
        Bitmap retbmp = null;
        ByteArrayOutputStream bytearray = null;
        byte[] data = null;
        Bitmap newbmp = null;
        BitmapFactory.Options options = null;

        if(bmp == null) {
            retbmp = null;
        }else {
            width = width <= 0 ? 5 : width;
            height = height <= 0 ? 5 : height;

            bytearray = new ByteArrayOutputStream();
            // The input is recycled here in every non-null case, even if the decode below fails,
            // so the caller must not touch bmp again. The quality value 0 is ignored for PNG.
            bmp.compress(Bitmap.CompressFormat.PNG, 0, bytearray);
            data = bytearray.toByteArray();
            bmp.recycle();
            bmp = null;

            options = new BitmapFactory.Options();
            // A sampleSize of 2 halves each dimension during decode, cutting memory before the
            // final scale to width x height; 4 quarters each side.
            options.inSampleSize = sampleSize;
            options.inDither = true;
            options.inScaled = true;

            newbmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // A failed decode leaves retbmp null, and the input has already been recycled by then.
            if(newbmp != null) {
                retbmp = Bitmap.createScaledBitmap(newbmp, width, height, true);
                
                if(!newbmp.equals(retbmp)) {
                    newbmp.recycle();
                    newbmp = null;
                }
            }
        }

        return retbmp;
    }

    /**
     * True only when primary external storage is MEDIA_MOUNTED, meaning mounted read-write; a
     * read-only mount gives false.
     */
    public static boolean isSdcard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }

        return false;
    }

    /**
     * Uses get2ndExternalStorageState, which returns MEDIA_REMOVED, so the result here is false.
     */
    public static boolean isExSdcard() {
        if (get2ndExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }

        return false;
    }

    /**
     * SDCARD 잔여용량 체크
     * @return 
     */
    @SuppressWarnings("deprecation")
    public static long isSdcardStorageCheck(String unit) {
        // Free space is available blocks times block size, with the long cast made before
        // multiplying so the product does not overflow int. "mega" divides by 1,048,576 and
        // truncates: 157,286,400 bytes gives 150. Any other unit gives 0, and a null unit throws
        // NullPointerException.
        final String storageDirectory = Environment.getExternalStorageDirectory().toString();
        final StatFs stat = new StatFs(storageDirectory);
        long size = 0;
        if (unit.equals("byte")) { // byte 단위 리턴
            size = (long) stat.getAvailableBlocks() * stat.getBlockSize();
        } else if (unit.equals("mega")) { // mega 단위 리턴
            size = (long) stat.getAvailableBlocks() * stat.getBlockSize() / (1024 * 1024);
        } else {
            size = 0;
        }

        return size;
    }

    /**
     * Same byte or mega computation as isSdcardStorageCheck, applied to the secondary storage
     * root.
     */
    @SuppressWarnings("deprecation")
    public static long is2ndSdcardStorageCheck(String unit) {
        long size = 0;
        // When there is no secondary directory the method returns 0, the same value as an unknown
        // unit; get2ndExternalStorageDirectory returns null here.
        File get2ndSD = get2ndExternalStorageDirectory();

        if(get2ndSD != null) {
            final String storageDirectory = get2ndSD.toString();
            final StatFs stat = new StatFs(storageDirectory);
    
            if (unit.equals("byte")) { // byte 단위 리턴
                size = (long) stat.getAvailableBlocks() * stat.getBlockSize();
            } else if (unit.equals("mega")) { // mega 단위 리턴
                size = (long) stat.getAvailableBlocks() * stat.getBlockSize() / (1024 * 1024);
            }
        }

        return size;
    }

    /**
     * Checking String for empty Resource
     * @param string
     * @return true : not Empty, false : Emtpy String
     */
    public static boolean checkEmptyString(String string) {
        // Splits on spaces while keeping each space as its own token, so result turns true as soon
        // as any token is not a single space. "  a " gives true; "   " and "" give false. Only the
        // space character counts as blank, so tabs or newlines alone make the string count as
        // non-empty. A null string throws NullPointerException.
        boolean result = false;
        StringTokenizer token = new StringTokenizer(string, " ", true);
        while (token.hasMoreTokens()) {
            if (!token.nextToken().equals(" ")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 이미지 사이즈 조절
     * @param res : 이미지가 있는 리소스
     * @param drawableRes : 레소스 파일 정보
     * @param width : 결정된 가로사이즈
     * @param height : 결정된 세로사이즈
     * @param gc : 메모리 정리 사용/ 미사용
     * @return : 리사이징된 이미지
     */
    public static Bitmap setDrawBitmap(Resources res, int drawableRes, int width, int height, int sampleSize, boolean gc) {
        // Decodes the resource at 1/sampleSize of its size, then scales it to exactly width x
        // height. The decoded bitmap is recycled only when scaling produced a new object. A failed
        // decode returns null. gc only requests a collection; it does not force one.
        Bitmap returnBitmap = null;
        Bitmap orignImg = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inSampleSize = sampleSize;
        orignImg = BitmapFactory.decodeResource(res, drawableRes, options);
        if(orignImg == null) {
            return null;
        }else {
            returnBitmap = Bitmap.createScaledBitmap(orignImg, width, height, true);
            if(returnBitmap != orignImg) {
                orignImg.recycle();
            }
            if(gc) {
                System.gc();    //Garbage Collection
            }
        }

        return returnBitmap;
    }

    /**
     * 화면의 폭을 구한다.
     * @param context
     * @return : 화면 폭
     */
    public static int getScreenWidth(final Context context) {
        // Deprecated Display.getWidth; the value follows the current orientation, so it changes
        // when the screen rotates.
        Display mDisplay = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = mDisplay.getWidth();

        return width;
    }

    /**
     * 화면의 높이값을 구한다.
     * @param context
     * @return : 화면 높이
     */
    public static int getScreenHeight(final Context context) {
        // Height counterpart of getScreenWidth; it also swaps with orientation.
        Display mDisplay = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int height = mDisplay.getHeight();

        return height;
    }

    /**
     * DisplayMatrics를 이용하여 dip(dp) 값을 pixel 값으로 수정한다.
     * @param context
     * @param dip
     * @return : 수정된 픽셀 값
     */
    public static int getPxFromDip(Context context, int dip) {
        // Multiplies by display density and truncates toward zero: 15 dp at density 1.5 gives 22
        // px, not 23.
        float density = context.getResources().getDisplayMetrics().density;

        int pixel = (int) (dip * density);

        return pixel;
    }

    /**
     * DisplayMatrics를 이용하여 pixel 값을 dip(dp) 값으로 수정한다.
     * @param context
     * @param pixel
     * @return : 수정된 dip 값
     */
    public static int getDipFromPx(Context context, int pixel) {
        // Divides by density and truncates: 22 px at density 1.5 gives 14 dp, so converting dp to
        // px and back can lose a unit.
        float density = context.getResources().getDisplayMetrics().density;

        int dip = (int) (pixel / density);

        return dip;
    }

    /**
     * 텍스트 뷰에 문자열을  세팅한다.
     * @param textview
     * @param string
     */
    public static void setTextViewString(TextView[] textview, int[] string) {

        // Pairs textview[i] with string resource id string[i]. textview must be at least as long
        // as string, and null views are skipped.
        for(int Index = 0; Index < string.length; Index++) {
            if(textview[Index] != null) {
                textview[Index].setText(string[Index]);
            }
        }
    }

    /**
     * 비트맵을 지정한 사이즈로 자른다.
     * @param bitmap
     * @param width
     * @param height
     * @return
     */
    public static Bitmap clipBitmap(Bitmap bitmap, int width, int height) {
        // Center-crops: scales the source so it covers width x height, then cuts out the middle.
        // If both target sides are smaller, or both are larger, the larger ratio is used so both
        // sides cover the target. If only one side is larger, that side's ratio is used, and
        // otherwise no scaling happens. Example: 400x300 to 132x132 uses max(0.33, 0.44) = 0.44,
        // scales to 176x132 and cuts starting at x = 22.
        Bitmap resizeBmp = null;
        Bitmap clipBmp = null;

        int srcSizeX = bitmap.getWidth();
        int srcSizeY = bitmap.getHeight();

        int dstSizeX = width;
        int dstSizeY = height;

        float convRatio = 1.0f;
        int convSizeX;
        int convSizeY;

        if (dstSizeX == srcSizeX && dstSizeY == srcSizeY) {
            convRatio = 1.0f;
        }else if (dstSizeX < srcSizeX && dstSizeY < srcSizeY) {
            convRatio = Math.max((float)dstSizeX / srcSizeX, (float)dstSizeY / srcSizeY);
        }else if (dstSizeX > srcSizeX && dstSizeY > srcSizeY) {
            convRatio = Math.max((float)dstSizeX / srcSizeX, (float)dstSizeY / srcSizeY);
        }else if (dstSizeX > srcSizeX)  {
            convRatio = (float)dstSizeX / srcSizeX;
        }else if (dstSizeY > srcSizeY) {
            convRatio = (float)dstSizeY / srcSizeY;
        }else {
            convRatio = 1.0f;
        }

        convSizeX = (int)(srcSizeX * convRatio);
        convSizeY = (int)(srcSizeY * convRatio);

        // Truncation in the int casts can leave a side one pixel short of the target. These checks
        // raise it to the target so the crop rectangle stays inside the scaled bitmap.
        if (convSizeX - dstSizeX < 0) convSizeX = dstSizeX;
        if (convSizeY - dstSizeY < 0) convSizeY = dstSizeY;
        
        resizeBmp = Bitmap.createScaledBitmap(bitmap, convSizeX, convSizeY, false);
        clipBmp = Bitmap.createBitmap(resizeBmp, (convSizeX - dstSizeX)/2, (convSizeY - dstSizeY)/2, dstSizeX, dstSizeY);
        // Only the intermediate scaled copy is recycled, and only when it differs from the crop;
        // the caller's source bitmap is left intact.
        if (resizeBmp != clipBmp) {
            resizeBmp.recycle();
        }
        resizeBmp = null;

        return clipBmp;
    }
    
    /**
     * 스트링 바이트수 반환
     * @param text
     * @return
     */
    public static int getByteLength(String text) {
        // Counts bytes in the EUC-KR encoding, where Hangul takes 2 bytes and ASCII takes 1: "가a"
        // gives 3. If that charset is unavailable, the platform default charset is used.
        byte[] buffer;

        try {
            buffer = text.getBytes("euc-kr");
        } catch (UnsupportedEncodingException e) {
            buffer = text.getBytes();
        }

        return buffer.length;
    }

    /**
     * 스트링 자르기
     * @param text
     * @param length
     * @return
     */
    public static String cutByteString(String text, int length) {
        // Cuts text to its first length EUC-KR bytes and decodes them back. If the cut falls
        // inside a two-byte character, decoding replaces the broken tail with a replacement
        // character. Text already within length comes back unchanged, and a negative length throws
        // NegativeArraySizeException.
        byte[] buffer;
        byte[] bufferRes;
        String result;

        try {
            buffer = text.getBytes("euc-kr");
        } catch (UnsupportedEncodingException e) {
            buffer = text.getBytes();
        }

        bufferRes = new byte[length];

        if (length <= buffer.length) {
            System.arraycopy(buffer, 0, bufferRes, 0, length);

            try {
                result = new String(bufferRes, "euc-kr");
            } catch (UnsupportedEncodingException e) {
                result = new String(bufferRes);
            }
        } else {
            result = text;
        }

        return result;
    }
    
    /**
     * 		Option Menu 팝업 열기 Animation
     * @param aniset
     * @return
     */
    public static AnimationSet openPopupAni(AnimationSet aniset) {
    	
    	// Appends three 1 ms animations to the given set, all around the view's center: fade in,
    	// scale from 70% to 105%, and scale from 105% to 100%. Children of an AnimationSet start
    	// together unless start offsets are set, so these run at the same time. A null set is
    	// returned as null.
    	if(aniset == null) {
    		aniset = null;
    	}else {
    		AlphaAnimation alpha = null;
    		ScaleAnimation outScale = null;
    		ScaleAnimation inScale = null;
    		
    		alpha = new AlphaAnimation(0, 1);
    		alpha.setDuration(1);
    		
    		outScale = new ScaleAnimation(
    				0.7f, 1.05f,
    				0.7f, 1.05f,
    				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
    				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
    		outScale.setDuration(1);
    		outScale.setInterpolator(new AccelerateDecelerateInterpolator());
    		
    		inScale = new ScaleAnimation(
    				1.05f, 1f,
    				1.05f, 1f,
    				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
    				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
    		inScale.setDuration(1);
    		inScale.setInterpolator(new AccelerateDecelerateInterpolator());
    		
    		aniset.addAnimation(alpha);
    		aniset.addAnimation(outScale);
    		aniset.addAnimation(inScale);
    	}
    	
    	return aniset;
    }
    
    /**
     * 		Option Menu 팝업 닫기 Animation
     * @param aniset
     * @return
     */
    public static AnimationSet closePopupAni(AnimationSet aniset) {
    	
    	// Adds a 1 ms fade out and a 1 ms shrink to 80% around the center. The scale repeats once
    	// in REVERSE, so it grows back to full size while the fade finishes. A null set passes
    	// through.
    	if(aniset == null) {
    		aniset = null;
    	}else {
    		AlphaAnimation alpha = null;
    		ScaleAnimation scale = null;
    		
    		alpha = new AlphaAnimation(1, 0);
    		alpha.setDuration(1);
    		
    		scale = new ScaleAnimation(
    				1f, 0.8f,
    				1f, 0.8f,
    				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
    				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
    		scale.setDuration(1);
    		scale.setInterpolator(new AccelerateDecelerateInterpolator());
    		scale.setRepeatCount(1);
    		scale.setRepeatMode(Animation.REVERSE);
    		
    		aniset.addAnimation(alpha);
    		aniset.addAnimation(scale);
    	}
    	
    	return aniset;
    }

    /**
     * 		Tool Bar Icon 열기 Animation
     * @param aniset
     * @param height
     * @return
     */
    public static AnimationSet openIconAni(AnimationSet aniset, int height) {
    	
    	// Slides the view from height pixels above its place to 5 px below it over 300 ms, and
    	// fades it in over 100 ms; the 50 ms translation from 5 to 5 holds that offset. With
    	// height 60, y moves from -60 to 5.
    	if(aniset == null) {
    		aniset = null;
    	}else {
    		AlphaAnimation alpha = null;
    		TranslateAnimation outTranslate = null;
    		TranslateAnimation inTranslate = null;
    		
    		alpha = new AlphaAnimation(0, 1);
    		alpha.setDuration(100);
    		
    		outTranslate = new TranslateAnimation(0, 0, (height * (-1)), 5);
    		outTranslate.setDuration(300);
    		outTranslate.setInterpolator(new AccelerateDecelerateInterpolator());
    		
    		inTranslate = new TranslateAnimation(0, 0, 5, 5);
        	inTranslate.setDuration(50);
        	inTranslate.setInterpolator(new AccelerateDecelerateInterpolator());
    		
    		aniset.addAnimation(alpha);
    		aniset.addAnimation(outTranslate);
    		aniset.addAnimation(inTranslate);
    	}
    	
    	return aniset;
    }

    /**
     * 		Tool Bar Icon 열기 Animation (ToolSpace 설정에 따라 세로/가로 방향)
     * @param aniset
     * @param height
     * @return
     */
    public static AnimationSet openIconAniWideDisplay(AnimationSet aniset, int height) {
    	
    	// Matches openIconAni when SettingInfo.mToolSpace is 0. Otherwise the slide is horizontal:
    	// from height pixels to the right, to 15 px left of its place, held there by an 80 ms
    	// translation, so height then acts as a horizontal distance.
    	if(aniset == null) {
    		aniset = null;
    	}else {
    		AlphaAnimation alpha = null;
    		TranslateAnimation outTranslate = null;
    		TranslateAnimation inTranslate = null;
    		
    		alpha = new AlphaAnimation(0, 1);
    		alpha.setDuration(100);
    		
    		if(SettingInfo.mToolSpace == 0) {
        		outTranslate = new TranslateAnimation(0, 0, (height * (-1)), 5);
        		outTranslate.setDuration(300);
        		outTranslate.setInterpolator(new AccelerateDecelerateInterpolator());
        		
        		inTranslate = new TranslateAnimation(0, 0, 5, 5);
            	inTranslate.setDuration(50);
            	inTranslate.setInterpolator(new AccelerateDecelerateInterpolator());
    		}else {
        		outTranslate = new TranslateAnimation(height, -15, 0, 0);
        		outTranslate.setDuration(300);
        		outTranslate.setInterpolator(new AccelerateDecelerateInterpolator());
        		
        		inTranslate = new TranslateAnimation(-15, -15, 0, 0);
            	inTranslate.setDuration(80);
            	inTranslate.setInterpolator(new AccelerateDecelerateInterpolator());
    		}
    		
    		aniset.addAnimation(alpha);
    		aniset.addAnimation(outTranslate);
    		aniset.addAnimation(inTranslate);
    	}
    	
    	return aniset;
    }
    

    
    
    /**
     * 		Tool Bar 열기 Animation
     * @param aniset
     * @param width
     * @return
     */
    public static AnimationSet toolBarShowAni(AnimationSet aniset, int width) {
    	
    	// Slides the view in from width pixels to the left, to 5 px right of its place, over 300
    	// ms, then holds at +5 for 50 ms. A null set passes through.
    	if(aniset == null) {
    		aniset = null;
    	}else {
    		TranslateAnimation outTranslate = null;
    		TranslateAnimation inTranslate = null;
    		
    		outTranslate = new TranslateAnimation((width * (-1)), 5, 0, 0);
    		outTranslate.setDuration(300);
    		outTranslate.setInterpolator(new AccelerateDecelerateInterpolator());
    		
    		inTranslate = new TranslateAnimation(5, 5, 0, 0);
        	inTranslate.setDuration(50);
        	inTranslate.setInterpolator(new AccelerateDecelerateInterpolator());
    		
    		aniset.addAnimation(outTranslate);
    		aniset.addAnimation(inTranslate);
    	}
    	
    	return aniset;
    }
    
    /**
     * 		Tool Bar 닫기 Animation
     * @param aniset
     * @param width
     * @return
     */
    public static AnimationSet toolBarCloseAni(AnimationSet aniset, int width) {
    	
    	// The translation has zero offsets and moves nothing, so this set only supplies a 300 ms
    	// duration.
    	if(aniset == null) {
    		aniset = null;
    	}else {
    		TranslateAnimation outTranslate = null;
    		
    		outTranslate = new TranslateAnimation(0, 0, 0, 0);
    		outTranslate.setDuration(300);
    		outTranslate.setInterpolator(new AccelerateDecelerateInterpolator());
    		
    		aniset.addAnimation(outTranslate);
    	}
    	
    	return aniset;
    }
    
    /**
     * 최대 라인수 구하기
     * @param fontSize
     * @param height
     * @return
     */
    public static int getMaxLine(int fontSize, int height) {
    	// Integer division: height 700 with font size 32 gives 21 lines. A fontSize of 0 throws
    	// ArithmeticException.
    	int maxLine = 0;
    	
    	maxLine = height / fontSize;
    	
    	return maxLine;
    }
    
    /**
     * 파일 존재 체크
     * @param filePath
     * @return
     */
    public static boolean checkExistFile(String filePath) {
    	// False when the path does not exist. A null path makes the File constructor throw, which
    	// is caught and logged and also gives false.
    	boolean exist = false;
    	
		try {
			File file = new File(filePath);
			exist = file.exists();
		} catch(Exception e) {
			e.printStackTrace();
		}
    	
    	return exist;
    }
    
    /**
     * 파일 삭제
     * @param filePath
     * @return
     */
    public static boolean removeFile(String filePath) {
    	// True only when the path existed and delete succeeded; a directory that still has
    	// contents cannot be deleted this way.
    	boolean result = false;
    	
    	if(checkExistFile(filePath)) {
	    	File file = new File(filePath);
	    	result = file.delete();
    	}
    	
    	return result;
    }
    
    /**
     * 해당 비트맵 이미지의 가로 사이즈를 구함
     * @param strImagePath
     * @return 비트맵 가로 사이즈
     */
    public static int getBitmapOfWidth(String strImagePath) {
        // inJustDecodeBounds reads only the image header, so no pixels are allocated. When the
        // file is missing or cannot be decoded, outWidth is -1 instead of 0.
        int nBimapWidth = 0;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(strImagePath, options);

            nBimapWidth = options.outWidth;
        } catch(Exception e) {}

        return nBimapWidth;
    }

    /**
     * 해당 비트맵 이미지의 세로 사이즈를 구함
     * @param strImagePath
     * @return 비트맵 세로 사이즈
     */
    public static int getBitmapOfHeight(String strImagePath) {
        // Height counterpart of getBitmapOfWidth; -1 for a missing or undecodable file.
        int nBimapHeight = 0;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(strImagePath, options);

            nBimapHeight = options.outHeight;
        } catch(Exception e) {}

        return nBimapHeight;
    }
    
    /**
     * 임시파일 저장할 폴더 생성
     * @param context Context
     * @return 생성여부
     */
    public static boolean makeTempDir(Context context) {
        // Creates the app cache directory and SkyPenConst.TEMP_SAVE_PATH if either is missing. The
        // result reflects only whether the temp path exists afterwards.
        File makedir = new File(context.getCacheDir().getPath());
        if (!makedir.exists()) {
            makedir.mkdirs();
        }
        
        makedir = new File(SkyPenConst.TEMP_SAVE_PATH);
        if (!makedir.exists()) {
            makedir.mkdirs();
        }
        
        return makedir.exists();
    }

    /**
     * 임시 폴더 경로 설정 
     * @param fileName File 명
     * @return 폴더 path
     */
    public static String pathForTempPhoto(Context context, String fileName) {
        // Builds an absolute path for fileName inside the cache directory, creating the directory
        // first; the file itself is not created.
        File cachePath = context.getCacheDir();
        
        cachePath.mkdirs();

        File mediaFile = new File(cachePath, fileName);
        return mediaFile.getAbsolutePath();
    }
    
    /**
     * 메모 데이터를 텍스트 형식의 DataFile로 저장한다.
     * saveType 이 0 이면 dir 에, 그 외에는 임시 폴더에 저장한다.
     */
    public static boolean saveData(Context context, String dir, SkyPenDataNormalByte memoData, boolean update, int saveType) {

        // Writes the memo's text form to mDataFileName[1]. saveFileDataToTextData_1 receives the
        // folder path with a trailing slash, and loadData passes the same prefix to
        // saveTextData_1ToFileData. Returns false when the folder cannot be made or any write step
        // fails.
        boolean bResult = false;
        FileOutputStream fos = null;

        // Makes sure the note root exists before a note folder is created beneath it.
        makeRootDir();

        try {
            File defaultlist = null;
            String defaultPath = null;
            if (saveType == 0) {
                // If makeDir fails, defaultlist stays null and the null check below returns false.
                if(makeDir(dir)) {
                    defaultlist = new File(dir + "/" + SkyPenConst.mDataFileName[1]);
                    defaultPath = dir + "/";
                }
            } else {
                if(makeTempDir(context)) {
                    defaultlist = new File(SkyPenConst.TEMP_SAVE_PATH + "/" + SkyPenConst.mDataFileName[1]);
                    defaultPath = SkyPenConst.TEMP_SAVE_PATH + "/";
                }  else {
                    return false;
                }
            }

            if (defaultlist == null) {
                return false;
            }

            if (!defaultlist.exists()) {
                defaultlist.createNewFile();
            }

            try {
                String text = memoData.saveFileDataToTextData_1(defaultPath);
                fos = new FileOutputStream(defaultlist);
                // String.getBytes uses the platform default charset while loadText decodes as
                // UTF-8; on Android the default charset is UTF-8, so the two match.
                fos.write(text.getBytes());
                fos.flush();
                // sync pushes the written bytes to the storage device before the method returns,
                // so a crash right after saving does not lose the note.
                fos.getFD().sync();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            if (fos != null) {
                fos.flush();
                fos.getFD().sync();
            }

            bResult = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bResult;
    }

    /**
     * Reads a note folder's data. It prefers the text data file and falls back to the older
     * serialized object file. An old-format file is read, wrapped in a new SkyPenDataNormalByte
     * and written back as text through saveData; the old file is deleted only if that save
     * succeeded. Returns null when primary storage is not mounted or neither file exists. A failed
     * old-format read returns an empty SkyPenDataNormalByte instead of null.
     */
    public static Object loadData(Context context, String dir, int saveType) {
        Object nspData = null;
        SkyPenDataNormalByte tempData = null;

        if (!isSdcard()) {
            return null;
        }

        FileInputStream fis = null;
        ObjectInputStream os = null;
        File filecheck = null;
        String defaultPath = null;

        if (saveType == 0) {
            filecheck = new File(dir + "/" + SkyPenConst.mDataFileName[1]);
            defaultPath = dir + "/";
        } else {
            filecheck = new File(SkyPenConst.TEMP_SAVE_PATH + "/" + SkyPenConst.mDataFileName[1]);
            defaultPath = SkyPenConst.TEMP_SAVE_PATH + "/";
        }

        if (filecheck.exists()) {
            // loadText returns null on a read error, and in that case nspData stays null.
            String data = loadText(filecheck.getAbsolutePath());
            if (data != null) {
                tempData = new SkyPenDataNormalByte(); 
                tempData.saveTextData_1ToFileData(defaultPath, data);
                nspData = tempData;
            }
        } else {
            File file = null;
            if (saveType == 0) {
                file = new File(dir + "/" + SkyPenConst.mDataFileName[0]);
            } else {
                file = new File(SkyPenConst.TEMP_SAVE_PATH + "/" + SkyPenConst.mDataFileName[0]);
            }

            if (file.exists()) {
                boolean converted = false;
                try {
                    fis = new FileInputStream(file);
                    // resolveClass is overridden so that every class named in the stream must pass
                    // isNoteDataClass before it is loaded. Any other class stops the read with
                    // InvalidClassException, and the catch below turns that into an empty note.
                    os = new ObjectInputStream(fis) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            if (!isNoteDataClass(desc.getName())) {
                                throw new InvalidClassException(desc.getName(), "Unexpected class in note data");
                            }
                            return super.resolveClass(desc);
                        }
                    };
                    SkyPenDataNormal oldData = (SkyPenDataNormal)os.readObject();
                    tempData = new SkyPenDataNormalByte();
                    tempData.setOldData(oldData);
                    nspData = tempData;
                    // Calling saveData with the same dir and saveType writes the text file beside
                    // the old one, so the next load takes the text branch.
                    converted = saveData(context, dir, tempData, true, saveType);
                } catch (Exception e) {
                    e.printStackTrace();
                    tempData = new SkyPenDataNormalByte();
                    nspData = tempData;
                } finally {
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                        if (os != null) {
                            os.close();
                        }
                        // The old file is deleted only after a successful conversion, so it stays
                        // on disk when the new file could not be written.
                        if (converted) {
                            file.delete();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return nspData;
    }

    /**
     * Accepts a serialized class name when, after the array brackets are stripped, it lies in the
     * app's own package tree or in java.lang or java.util. Primitive arrays such as "[I" or "[[B"
     * pass the single-letter check, and object arrays such as "[Ljava.lang.String;" are unwrapped
     * to "java.lang.String". A plain "I" or "com.other.X" gives false.
     */
    private static boolean isNoteDataClass(String name) {
        String type = name;
        boolean array = false;
        while (type.startsWith("[")) {
            type = type.substring(1);
            array = true;
        }
        if (array) {
            if (type.length() == 1) {
                return true;
            }
            if (type.startsWith("L") && type.endsWith(";")) {
                type = type.substring(1, type.length() - 1);
            }
        }
        return type.startsWith("com.almero.app.skypen.")
                || type.startsWith("java.lang.")
                || type.startsWith("java.util.");
    }

    /**
     * Saves bmp as JPEG to dir/fileName when type is 0, otherwise to the temp path. Nothing is
     * returned, so a failed write is only logged inside saveBitmap. makeRootDir creates the note
     * root but not dir itself.
     */
    public static void saveCapture(Context context, String dir, Bitmap bmp, String fileName, int type) {
        makeRootDir();

        if (type == 0) {
            saveBitmap(bmp, dir + "/" + fileName, Bitmap.CompressFormat.JPEG);
        } else {
            String savePath = SkyPenConst.TEMP_SAVE_PATH + "/" + fileName;
            saveBitmap(bmp, savePath, Bitmap.CompressFormat.JPEG);
        }
    }

    /**
     * 이미지 파일을 저장 한다.
     * @param bmp 비트맵 이미지
     * @param path 파일 저장 패스 
     * @param format 포맷 형식
     * @return 저장 여부 
     */
    public static boolean saveBitmap(Bitmap bmp, String path, Bitmap.CompressFormat format) {

        // Creates the file if needed and opens it to all users for read, write and execute. It
        // then writes the bitmap in format at quality 100 and syncs. Returns false if any step or
        // the close throws.
        boolean result = true;
        File file = new File(path);
        FileOutputStream fos = null;

        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            file.setReadable(true, false);
            file.setWritable(true, false);
            file.setExecutable(true, false);

            fos = new FileOutputStream(file);
            bmp.compress(format, 100, fos);
            fos.flush();
            fos.getFD().sync();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    result = false;
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 생성할 노트 폴더의 이름을 현재 시간의 밀리세컨드 값으로 지정한다.
     * @return 폴더의 이름
     */
    public static String createNewFolderName() {
        // Current epoch milliseconds as decimal text, for example "1302224564067". Two calls
        // within the same millisecond give the same name.
        long time = System.currentTimeMillis();
        String newFolderName = String.valueOf(time);
        return newFolderName;
    }

    /**
     * 넘겨받은 경로의 폴더 이름을 생성된 시간의 문자값으로 변경한다.
     * @param srcPath 이전 폴더 경로
     * @return 결과 폴더 경로 
     */
    public static String renameNoteDirName(String srcPath) {
        // Moves a folder into the note root under a fresh millisecond name and returns the new
        // path. A path that is not a directory is returned unchanged.
        String newFolderName;
        File newDir = null;
        File srcDir = new File(srcPath);

        if (!srcDir.isDirectory()) {
            return srcDir.getPath();
        }

        // If the generated name already exists, the loop simply tries again, and it keeps spinning
        // until the clock moves on to an unused millisecond.
        while(true) {
            newFolderName = SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/" + createNewFolderName();
            newDir = new File(newFolderName);
            newDir.setReadable(true, false);
            newDir.setWritable(true, false);
            newDir.setWritable(true, false);

            if (srcDir.isDirectory() && !newDir.exists()) {
                srcDir.renameTo(newDir);
                break;
            }
        }
        return newDir.getPath();
    }
    
    /**
     * Moves the folder into a fixed directory under a millisecond name, creating that directory
     * first. When the source is a directory and the target name is free, srcDir becomes the target
     * and the new path is returned; otherwise the original path comes back.
     */
    public static String sendVnote(String srcPath){
    	String newFolderName;
    	File newDir = null;
    	File srcDir = new File(srcPath);
    	
    	// 폴더 생성
    	makeDir("/data/safe_contents/V_Note/Vnote_secret");
    	
    	newFolderName = "/data/safe_contents/V_Note/Vnote_secret" + "/" + createNewFolderName();
    	newDir = new File(newFolderName);
    	
    	if (srcDir.isDirectory() && !newDir.exists()) {
    		srcDir.renameTo(newDir);
    		srcDir = newDir;
    	}
    	  	
    	return srcDir.getPath();
    	
    }
    
    /**
     * 넘겨 받은 경로에 폴더를 생성한다. 
     *  
     * @param dir 생성될 폴더 경로
     * @return 생성 여부 
     */
    public static boolean makeDir(String dir) {
    	// True when the folder already exists or mkdirs creates it along with any missing parents.
    	// In either case it is then opened to all users for read, write and traverse.
    	File defaultlist = new File(dir.toString());
    	boolean bResult = true;
    	
    	if (defaultlist.exists()) {
    		bResult = true;
    	} else {
    		bResult = defaultlist.mkdirs();
    	}
    	
    	defaultlist.setReadable(true, false);
    	defaultlist.setWritable(true, false);
    	defaultlist.setExecutable(true, false);
    	
    	return bResult;
    }
    
    /**
     * 존재하는 파일 인지 체크 한다.
     * @param context Context
     * @param dir 폴더 경로
     * @param FileName 저장할 파일명
     * @param type 저장 상태 값
     * @return 
     */
    public static boolean checkFile(Context context, String dir, String FileName,int type) {
    	// type 0 checks dir/FileName; any other type checks the same name in the temp path.
    	File checkfile = null;
    	if (type == 0) {
    		checkfile = new File(dir+"/"+FileName);
    	}else{
    		checkfile = new File(SkyPenConst.TEMP_SAVE_PATH+"/"+FileName);
    	}
    	
    	return checkfile.exists();
    }
    
    /**
     * 파일을 읽어들여 비트맵 형식으로 변환 한다. 
     * @param path 읽어올 파일 위치
     * @return 비트맵 이미지
     */
    public static Bitmap getBitmapFile(String path) {

        // Reads the whole file into a buffer sized by available(), which for a local file is its
        // length, then decodes the buffer. An empty, missing or undecodable file gives null.
        Bitmap bmp = null;
        File file = new File(path);
        FileInputStream fis = null;

        try {
            try {
                fis = new FileInputStream(file);
                int avail = fis.available();
                if (avail != 0) {
                    byte[] imsibuffer = new byte[(int) avail];
                    int len = fis.read(imsibuffer, 0, imsibuffer.length);
                    if (len > 0) {
                        bmp = BitmapFactory.decodeByteArray(imsibuffer, 0, imsibuffer.length);
                    }
                }
            } catch(Exception e) {
            	e.printStackTrace();
            } finally {
            	if (fis != null) {
            		fis.close();
            	}
            }
            
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return bmp;
    }
    
    /**
     * 이미지 파일을 읽고 Bitmap 형태로 변환한다. 
     * @param context Context
     * @param dir 폴더 경로
     * @param FileName 읽을 파일명
     * @param type 저장 상태 값
     * @return
     */
    public static Bitmap loadBitmapToJpg(Context context,String dir, String FileName,int type) {
    	// Decodes dir/FileName for type 0, otherwise the same name in the temp path. Any format
    	// that BitmapFactory can read will load.
    	String getFileName = null;
    	Bitmap bitmap = null;
    	if (type == 0) {
    		getFileName = dir;
    	}else{
    		getFileName = SkyPenConst.TEMP_SAVE_PATH;
    	}
    	bitmap = getBitmapFile(getFileName+"/"+FileName);
    	return bitmap;
    }
    
    /**
     * 이미지 파일을 저장한다. 
     * @param context Context
     * @param bgBitmap 저장할 이미지
     * @param dir 폴더 경로
     * @param FileName 저장될 파일명
     * @param type 저장 상태값
     * @param format 포맷형식
     * @return
     */
    public static boolean saveBitmapToFile(Context context, Bitmap bgBitmap, String dir, String FileName, int type, Bitmap.CompressFormat format){
    	// Chooses dir or the temp path by type, creates that folder, then saves the bitmap. False
    	// when the folder cannot be made or the write fails.
    	boolean check = false;
    	String saveDir = null;
    	
    	if (type == 0) {
    		saveDir = dir;
    	}else{
    		saveDir = SkyPenConst.TEMP_SAVE_PATH;
    	}
    	if (Util.makeDir(saveDir) == true) {
    		check = Util.saveBitmap(bgBitmap, saveDir + "/" + FileName, format);
    	}
    	
    	return check;
    }
    
    /**
     * 임시 파일들을 삭제 한다. 
     * @param filePath directory path
     */
    public static void removeTempDat( String filePath ) {
        
        // Deletes the files directly inside filePath and then the folder itself. Subfolders are
        // not descended into, so a folder that holds one remains.
        File deletefile= new File(filePath);
        
        if (deletefile.exists()) {
            File[] List = deletefile.listFiles();
            if( List != null && List.length > 0)
            {
                for(File temp : List)
                {
                    temp.delete();
                }
            }

            deletefile.delete();
        }
    }

    /**
     * Recursive delete: files are removed directly, subfolders by recursion, then the folder
     * itself. Failed deletions are ignored.
     */
    public static void removeFolder( String filePath ) {
	        File deletefile= new File(filePath);
	        if (deletefile.exists()) {
            File[] List = deletefile.listFiles();
            if( List != null && List.length > 0)
            {
                    for ( int i=0 ; i < List.length ; i++)
                    {
                            if( List[i].isFile())
                            {
                                    List[i].delete();
                            }
                            else
                            {
                                    removeFolder(List[i].toString());
                            }
                    }
            }
	        }
	        // Runs even when the path did not exist; delete then just returns false.
	        deletefile.delete();
    }    

    /**
     * Removes cacheDir through deleteDir, which also recreates the note root, and then the temp
     * save folder.
     */
    public static void clearTempData(Context context, String cacheDir) {
        deleteDir(cacheDir);
        removeTempDat(SkyPenConst.TEMP_SAVE_PATH);
    }

    /**
     * Formats time with the pattern stored in the wday_month_day_year string resource, so the
     * layout follows the localized resources.
     */
    public static String getDateOnlyString(Context context, long time, boolean enter) {
        String date = DateFormat.format(context.getString(R.string.wday_month_day_year), time).toString();
        return date;
    }

    /**
     * In 24-hour mode the fixed "kk:mm" pattern is used. Otherwise the locale's time pattern is
     * taken from the SimpleDateFormat that getTimeFormat returns, and it must be a
     * SimpleDateFormat for the cast to succeed.
     */
    public static String getTimeString(Context context, long time, boolean enter) {
        String timeformat = null;

        if (DateFormat.is24HourFormat(context)) {
            timeformat = "kk:mm";
        } else {
            java.text.DateFormat timeformattemp = DateFormat.getTimeFormat(context);
            timeformat = ((SimpleDateFormat) timeformattemp).toPattern();
        }

        String Time = DateFormat.format(timeformat, time).toString();
        return Time;
    }

    /**
     * 저장소의 노트 폴더와 DB 를 동기화 한다.
     * @param context
     * @param setUri 동기화할 DB Uri
     */
    public static void syncSketchPad(Context context, Uri setUri) {
        // Brings note or template folders on storage and provider rows into line. Folders under
        // the note root (or its .template child) are listed and each is validated with
        // dirFileCheck. Then each row is checked: a row whose dir is on disk is matched, a moved
        // row is repointed under the current root when USE_SDCARD_STORAGE allows, and any other
        // row is queued for deletion after checkLostId promotes its next page. Folders left
        // unmatched get new rows. Nothing happens while the move service is running.
        String[] PROJECTION_DETAIL = {"_id", "dir", "path", "name", "date", "locate"};

        if (getMoveServiceExsit(context)) {
            return;
        }

        String filePath = SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH;
        updateMakingNote(context);
        // This is a reference comparison, so only the CONTENT_TEMPLATE_URI object itself selects
        // the .template folder, not an equal Uri built elsewhere.
        if (setUri == SkyPenProvider.CONTENT_TEMPLATE_URI) {
            filePath = filePath + "/.template";
        }
        File[] FileListSd = new File(filePath).listFiles(new FileNameFilter());

        File get2ndSD = get2ndExternalStorageDirectory();
        File[] FileListEx = null;
        if (get2ndSD != null && checkExMount()) {
            filePath = get2ndSD.toString() + SkyPenConst.DEFAULT_PATH;
            if (setUri == SkyPenProvider.CONTENT_TEMPLATE_URI) {
                filePath = filePath + "/.template";
            }
            FileListEx = new File(filePath).listFiles(new FileNameFilter());
        }

        ArrayList<String> folder = new ArrayList<String>();

        // When neither folder can be listed, every row under setUri is deleted.
        if (FileListSd == null && FileListEx == null) {
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(setUri, null, null);
            return;
        }

        int sdCount = 0;
        int exCount = 0;
        if (FileListSd != null) {
            sdCount = FileListSd.length;
        }
        if (FileListEx != null) {
            exCount = FileListEx.length;
        }

        // Merges both listings into one array, with secondary-storage entries placed after the
        // primary ones.
        File[] dirList = new File[sdCount + exCount];
        if (FileListSd != null) {
            int i = 0;
            for (File file : FileListSd) {
                dirList[i] = file;
                i++;
            }
        }
        if (FileListEx != null) {
            int i = sdCount;
            for (File file : FileListEx) {
                dirList[i] = file;
                i++;
            }
        }

        for (File dir : dirList) {
            String dirName = dir.getAbsolutePath();
            // dirFileCheck deletes invalid folders as a side effect, so this pass also cleans up
            // storage.
            if (dirFileCheck(dirName)) {
                folder.add(dirName);
            }
        }

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        // With secondary storage unmounted, only rows with locate 0 are read, so rows that belong
        // to the other volume are not treated as lost.
        if (get2ndExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cursor = contentResolver.query(setUri, PROJECTION_DETAIL, null, null, null);
        } else {
            cursor = contentResolver.query(setUri, PROJECTION_DETAIL, "locate = 0", null, null);
        }

        List<Integer> delDblist = new ArrayList<Integer>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String name = cursor.getString(cursor.getColumnIndex("dir"));
                    // In a do-while, continue jumps to the moveToNext condition, so rows without a
                    // dir are skipped.
                    if (name == null) {
                        continue;
                    }

                    if (folder.contains(name)) {
                        folder.remove(name);
                    } else if (SkyPenFeature.USE_SDCARD_STORAGE) {
                        // 저장소 경로가 바뀐 노트는 현재 SDCARD 경로로 수정한다.
                        if (name.indexOf(SkyPenConst.DEFAULT_PATH) >= 0) {
                            // Keeps the part of the stored path from DEFAULT_PATH onward and puts
                            // the current root in front: X + DEFAULT_PATH + "/123" becomes
                            // SDCARD_PATH + DEFAULT_PATH + "/123". The thumbnail path is rebuilt
                            // the same way.
                            String newName = SkyPenConst.SDCARD_PATH + name.substring(name.indexOf(SkyPenConst.DEFAULT_PATH));
                            if (folder.contains(newName)) {
                                String thumb = cursor.getString(cursor.getColumnIndex("path"));
                                String newThumb = SkyPenConst.SDCARD_PATH + thumb.substring(thumb.indexOf(SkyPenConst.DEFAULT_PATH));
                                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                                ContentValues values = new ContentValues();
                                values.put("dir", newName);
                                values.put("path", newThumb);
                                contentResolver.update(SkyPenProvider.CONTENT_URI, values, "_id = " + id, null);
                                folder.remove(newName);
                            } else {
                                int lostId = cursor.getInt(cursor.getColumnIndex("_id"));
                                // Another page is promoted before the lost row goes, so the pages
                                // that pointed to it still have a first page.
                                checkLostId(context, setUri, lostId);
                                delDblist.add(lostId);
                            }
                        }
                    } else {
                        int lostId = cursor.getInt(cursor.getColumnIndex("_id"));
                        checkLostId(context, setUri, lostId);
                        delDblist.add(lostId);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Names still in folder exist on disk but have no row, so each one gets a new row.
        if (folder.size() > 0) {
            for (String name : folder) {
                if (setUri == SkyPenProvider.CONTENT_TEMPLATE_URI) {
                    setTemplateDbInsertByDir(context, name);
                } else {
                    setDbInsertByDir(context, name);
                }
            }
        }

        // Deletions run only after the cursor is closed and the inserts are done.
        if (delDblist.size() > 0) {
            for (Integer del : delDblist) {
                if (setUri == SkyPenProvider.CONTENT_TEMPLATE_URI) {
                    setTemplateDbDelete(context, del);
                } else {
                    setDbDelete(context, del);
                }
            }
        }
    }

    /**
     * 삭제될 첫 페이지에 속한 페이지가 있으면 다음 페이지를 첫 페이지로 만든다.
     */
    public static void checkLostId(Context context, Uri setUri, int lostId) {
        // Finds the rows whose firstpage_id is lostId, in page order, and passes the first one to
        // firstPageReoder with today's default name. If that first id equals lostId, the next row
        // is used instead. The chosen page becomes a first page, and the remaining pages point to
        // it.
        String[] PROJECTION_DETAIL = {"_id"};
        ContentResolver contentResolver = context.getContentResolver();
        String sorting = "page_number ASC";

        Cursor lostCursor = contentResolver.query(setUri, PROJECTION_DETAIL, "firstpage_id = " + lostId, null, sorting);
        if (lostCursor != null) {
            if (lostCursor.getCount() > 0) {
                lostCursor.moveToFirst();
                int newId = lostCursor.getInt(lostCursor.getColumnIndex("_id"));
                if (newId == lostId) {
                    lostCursor.moveToNext();
                    newId = lostCursor.getInt(lostCursor.getColumnIndex("_id"));
                }
                firstPageReoder(context, lostId, newId, getDefaultNoteName());
            }
            lostCursor.close();
        }
    }

    /**
     * With USE_SECRET_BOX on and the move service not running, clears disable_list on every note
     * row in one update, provided the table has any rows.
     */
    public static void updateMakingNote(Context context) {
        if (SkyPenFeature.USE_SECRET_BOX) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            String[] PROJECTION_DETAIL = {"_id"};

            Cursor cursor = resolver.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0 && !getMoveServiceExsit(context)) {
                    values.put("disable_list", false);
                    resolver.update(SkyPenProvider.CONTENT_URI, values, null, null);
                }
                cursor.close();
            }
        }
    }

    public static void searchDbInsert(Context context, ContentValues values) {
        ContentResolver resolver = context.getContentResolver();
        resolver.insert(SkyPenProvider.CONTENT_SEARCH_URI, values);
    }

    /**
     * Matches rows whose dir ends with name, because the pattern is "%" + name; any % or _ inside
     * name still acts as a wildcard. Returns the first match's id, or 0 when nothing matches.
     */
    public static int getIdByName(Context context, String name) {
        String[] PROJECTION_DETAIL = {"_id", "dir"};
        int id = 0;
        ContentResolver contentResolver = context.getContentResolver();
        String searchWhere = "dir LIKE ?";
        String[] args = {"%" + name};

        Cursor cursor = contentResolver.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, searchWhere, args, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                id = cursor.getInt(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Returns the highest page_number among folderId's pages plus one. A note with no pages gives
     * 1, and pages 1, 2 and 5 give 6.
     */
    public static int getNewPage(Context context, int folderId) {
        String[] PROJECTION_DETAIL = {"_id", "page_number"};
        int page = 0;
        ContentResolver contentResolver = context.getContentResolver();
        String searchWhere = "firstpage_id = " + folderId;
        String sort = "page_number DESC";

        Cursor cursor = contentResolver.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, searchWhere, null, sort);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                page = cursor.getInt(cursor.getColumnIndex("page_number"));
            }
            cursor.close();
        }
        page++;
        return page;
    }

    /**
     * Splits a note group: subId becomes a standalone first page with the original's name and
     * lock, the current time and page 0. With nameUpdate, every other page not in select and not
     * subId is re-parented to subId, and Favorite_Tag is kept only if one of those moved pages is
     * a favorite. Without nameUpdate only subId is detached, and its own Favorite value becomes
     * its Favorite_Tag.
     */
    public static void copyNoteDbById(Context context, int folderId, int subId, boolean nameUpdate, Set<Integer> select) {
        String[] PROJECTION_DETAIL = {"_id", "name", "lock", "Favorite", "Favorite_Tag"};
        String sorting = "page_number ASC";
        ContentResolver contentResolver = context.getContentResolver();
        String searchWhere = "_id = " + folderId + " OR firstpage_id = " + folderId;

        Cursor cursor = contentResolver.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, searchWhere, null, sorting);
        long time = System.currentTimeMillis();

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int lock = cursor.getInt(cursor.getColumnIndex("lock"));
            int favorite_tag = cursor.getInt(cursor.getColumnIndex("Favorite_Tag"));

            if (nameUpdate) {
                boolean find = false;
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    // Pages listed in select stay with the original note, while every other page
                    // follows subId.
                    if ((select == null || !select.contains(id)) && id != subId) {
                        // find records whether any re-parented page is a favorite, so the new
                        // first page's tag reflects only its own group.
                        if (favorite_tag == 1 && !find && cursor.getInt(cursor.getColumnIndex("Favorite")) == 1) {
                            find = true;
                        }
                        ContentValues subValues = new ContentValues();
                        subValues.put("firstpage_id", subId);
                        contentResolver.update(SkyPenProvider.CONTENT_URI, subValues, "_id = " + id, null);
                    }
                } while (cursor.moveToNext());

                ContentValues values = new ContentValues();
                values.put("name", name);
                values.put("date", time);
                values.put("lock", lock);
                values.put("firstpage_id", 0);
                values.put("page_number", 0);
                if (find) {
                    values.put("Favorite_Tag", favorite_tag);
                } else {
                    values.put("Favorite_Tag", false);
                }
                contentResolver.update(SkyPenProvider.CONTENT_URI, values, "_id = " + subId, null);
            } else {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    if (id == subId) {
                        favorite_tag = cursor.getInt(cursor.getColumnIndex("Favorite"));
                    }
                } while (cursor.moveToNext());

                ContentValues values = new ContentValues();
                values.put("name", name);
                values.put("date", time);
                values.put("lock", lock);
                values.put("firstpage_id", 0);
                values.put("page_number", 0);
                values.put("Favorite_Tag", favorite_tag);
                contentResolver.update(SkyPenProvider.CONTENT_URI, values, "_id = " + subId, null);
            }
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 통화 중 메모 폴더 ID 를 구한다. 없으면 새로 생성한다.
     */
    public static int getCallFolderId(Context context) {
        // Looks up the folder flagged call_folder = 1 and, when none is found, creates one named
        // from the incall_memo string and returns the id parsed from the insert Uri.
        int id = 0;
        String[] PROJECTION_DETAIL = {"_id"};
        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(SkyPenProvider.CONTENT_FOLDER_URI, PROJECTION_DETAIL, "call_folder = 1", null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                id = cursor.getInt(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }

        if (id == 0) {
            ContentValues values = new ContentValues();
            values.put("name", context.getResources().getString(R.string.incall_memo));
            values.put("call_folder", true);
            Uri uri = setFolderDbInsert(context, values);
            id = (int) ContentUris.parseId(uri);
        }
        return id;
    }

    /**
     * Counts first pages in folderId, other than exceptId, whose name is NULL. While passwords are
     * on (mPassword_off false), locked notes are left out of the count.
     */
    public static int getPageCount(Context context, int folderId, int exceptId) {
        String[] PROJECTION_DETAIL = {"_id"};
        int count = 0;
        ContentResolver contentResolver = context.getContentResolver();
        String searchWhere = "folder_id = " + folderId + " AND firstpage_id = 0 AND _id != " + exceptId
                + " AND name is NULL";
        if (!SettingInfo.mPassword_off) {
            searchWhere = searchWhere + " AND lock = 0";
        }

        Cursor cursor = contentResolver.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, searchWhere, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Counts the pages that belong to firstId, not including the first page itself.
     */
    public static int getCountByFirstPageId(Context context, int firstId) {
        String[] PROJECTION_DETAIL = {"_id"};
        int count = 0;
        ContentResolver contentResolver = context.getContentResolver();
        String searchWhere = "firstpage_id = " + firstId;

        Cursor cursor = contentResolver.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, searchWhere, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Counts favorites across the whole group, with the _id clause bringing in the first page.
     */
    public static int getFavoriteCountByFirstPageId(Context context, int firstId) {
        String[] PROJECTION_DETAIL = {"_id"};
        int count = 0;
        ContentResolver contentResolver = context.getContentResolver();
        String searchWhere = "(firstpage_id = " + firstId + " OR _id = " + firstId + ") AND Favorite = 1";

        Cursor cursor = contentResolver.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, searchWhere, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Sets the first page's Favorite_Tag to whether any page in its group is a favorite.
     */
    public static void updateFirstPageFavorite(Context context, int firstId) {
        ContentValues contentValues = new ContentValues();
        if (getFavoriteCountByFirstPageId(context, firstId) > 0) {
            contentValues.put("Favorite_Tag", true);
        } else {
            contentValues.put("Favorite_Tag", false);
        }
        setDbUpdate(context, firstId, contentValues);
    }

    /**
     * Builds one WHERE of the form "_id = a OR firstpage_id = a OR _id = b ...", so every selected
     * note moves together with all of its pages in a single update.
     */
    public static void setMoveFolder(Context context, Set<Integer> sketchIds, int folderId) {
        ContentValues values = new ContentValues();
        values.put("folder_id", folderId);

        StringBuffer searchWhere = new StringBuffer();
        searchWhere.append("");
        Iterator<Integer> ids = sketchIds.iterator();
        while (ids.hasNext()) {
            int sketchId = ids.next();
            searchWhere.append("_id = " + sketchId + " OR firstpage_id = " + sketchId);
            if (ids.hasNext()) {
                searchWhere.append(" OR ");
            }
        }
        context.getContentResolver().update(SkyPenProvider.CONTENT_URI, values, searchWhere.toString(), null);
    }

    /**
     * Single-note form: the note and all of its pages move to folderId.
     */
    public static void setMoveFolder(Context context, int sketchId, int folderId) {
        ContentValues values = new ContentValues();
        values.put("folder_id", folderId);
        context.getContentResolver().update(SkyPenProvider.CONTENT_URI, values,
                "_id = " + sketchId + " OR firstpage_id = " + sketchId, null);
    }

    /**
     * 선택된 노트들을 firstPageId 노트의 페이지로 합친다.
     */
    public static void setSketchToPages(Context context, Set<Integer> sketchIds, int firstPageId) {
        // Appends every page of each selected note after firstPageId's last page. Numbering starts
        // at getNewPage and rises by one across notes in iteration order, and the moved pages take
        // the target's folder and have their lock cleared. Example: if the target has pages 1 and
        // 2 and notes with 1 and 3 pages are merged, the merged pages become 3, 4, 5 and 6.
        String[] PROJECTION_DETAIL = {"_id", "name", "date", "Favorite"};
        int fav = 0;
        ContentResolver contentResolver = context.getContentResolver();
        int pos = getNewPage(context, firstPageId);
        int i = 0;
        int folderId = getFolderId(context, firstPageId);

        Iterator<Integer> ids = sketchIds.iterator();
        while (ids.hasNext()) {
            int sketchId = ids.next();
            Cursor cursor = contentResolver.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL,
                    "_id = " + sketchId + " OR firstpage_id = " + sketchId, null, "page_number ASC");
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        if (fav == 0) {
                            fav = cursor.getInt(cursor.getColumnIndex("Favorite"));
                        }
                        ContentValues subValues = new ContentValues();
                        subValues.put("folder_id", folderId);
                        subValues.put("firstpage_id", firstPageId);
                        subValues.put("lock", 0);
                        subValues.put("page_number", pos + i);
                        // not_send_update_noti is set on the rows of every note except the last
                        // one in iteration order.
                        if (ids.hasNext()) {
                            subValues.put("not_send_update_noti", true);
                        }
                        contentResolver.update(SkyPenProvider.CONTENT_URI, subValues, "_id = " + id, null);
                        i++;
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }

        // fav keeps the first nonzero Favorite seen, so any favorite among the merged pages sets
        // the target's Favorite_Tag.
        if (fav > 0) {
            ContentValues subValues = new ContentValues();
            subValues.clear();
            subValues.put("Favorite_Tag", fav);
            contentResolver.update(SkyPenProvider.CONTENT_URI, subValues, "_id = " + firstPageId, null);
        }
    }

    /**
     * Returns the note row's dir column, or null when no row matches.
     */
    public static String getDirNameById(Context context, int id) {
        String[] PROJECTION_DETAIL = {"_id", "dir"};
        String dir = null;
        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, "_id = " + id, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                dir = cursor.getString(cursor.getColumnIndex("dir"));
            }
            cursor.close();
        }
        return dir;
    }

    /**
     * Template-table counterpart of getDirNameById.
     */
    public static String getDirNameByTemplateId(Context context, int id) {
        String[] PROJECTION_DETAIL = {"_id", "dir"};
        String dir = null;
        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(SkyPenProvider.CONTENT_TEMPLATE_URI, PROJECTION_DETAIL, "_id = " + id, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                dir = cursor.getString(cursor.getColumnIndex("dir"));
            }
            cursor.close();
        }
        return dir;
    }

    /**
     * 폴더 경로로 노트 DB 에 추가한다.
     * @param context Context
     * @param dirName 폴더 이름
     * @return 노트 ID
     */
    public static int setDbInsertByDir(Context context, String dirName) {
        // Builds the row from the folder. date is the memo image's modified time and path points
        // at the thumbnail. A folder whose name starts with "default" is named after its last "_"
        // ("default_Memo" gives "Memo") and marked templet 1; any other folder is named after that
        // date as yyyy-MM-dd. A missing memo image gives lastModified 0, so the name becomes the
        // epoch date in the local time zone.
        ContentValues values = new ContentValues();
        ContentResolver resolver = context.getContentResolver();

        long modiDate = getFileModiDate(dirName, 1);
        String path = getFilePath(dirName, 0);

        values.put("dir", dirName);
        values.put("path", path);
        values.put("date", modiDate);

        String foldername = dirName.substring(dirName.lastIndexOf("/")+1, dirName.length());
        if(foldername.startsWith("default")) {
            String name = foldername.substring(foldername.lastIndexOf("_")+1, foldername.length());
            values.put("name", name);
            values.put("templet", 1);
        }else {
            values.put("name", getDefaultNoteName(modiDate));
        }

        File get2ndSD = get2ndExternalStorageDirectory();
        if(get2ndSD != null && path.contains(get2ndSD.toString())) {
            values.put("locate", 1);
        }else {
            values.put("locate", 0);
        }

        Uri uri = resolver.insert(SkyPenProvider.CONTENT_URI, values);

        // parseId reads the trailing number of the returned row Uri; a null Uri from a failed
        // insert makes it throw.
        return (int)ContentUris.parseId(uri);
    }

    public static Uri setDbInsert(Context context, ContentValues values) {
        ContentResolver resolver = context.getContentResolver();

        return resolver.insert(SkyPenProvider.CONTENT_URI, values);
    }

    public static void setDbDelete(Context context, int sketchId) {
        ContentResolver resolver = context.getContentResolver();

        resolver.delete(SkyPenProvider.CONTENT_URI, "_id = " + sketchId, null);
    }

    public static void setDbUpdate(Context context, int sketchId, ContentValues values) {
        ContentResolver resolver = context.getContentResolver();

        resolver.update(SkyPenProvider.CONTENT_URI, values, "_id = " + sketchId, null);
    }

    public static Uri setFolderDbInsert(Context context, ContentValues values) {
        ContentResolver resolver = context.getContentResolver();

        return resolver.insert(SkyPenProvider.CONTENT_FOLDER_URI, values);
    }

    /**
     * Also deletes the folder's cover image, stored as <id>.png in the .folder_cover folder under
     * the note root.
     */
    public static void setFolderDbDelete(Context context, int folderId) {
        ContentResolver resolver = context.getContentResolver();

        String path = SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/.folder_cover/" + folderId + ".png";
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

        resolver.delete(SkyPenProvider.CONTENT_FOLDER_URI, "_id = " + folderId, null);
    }

    public static void setFolderDbUpdate(Context context, int folderId, ContentValues values) {
        ContentResolver resolver = context.getContentResolver();

        resolver.update(SkyPenProvider.CONTENT_FOLDER_URI, values, "_id = " + folderId, null);
    }

    /**
     * Deletes all the given folders in one delete with an OR-joined WHERE, removing each folder's
     * cover image along the way.
     */
    public static void processFolderDelete(Context context, List<Integer> folderIds) {
        ContentResolver resolver = context.getContentResolver();

        StringBuffer searchWhere = new StringBuffer();
        searchWhere.append("");
        Iterator<Integer> ids = folderIds.iterator();
        while (ids.hasNext()) {
            int folderId = ids.next();
            searchWhere.append("_id = " + folderId);
            if (ids.hasNext()) {
                searchWhere.append(" OR ");
            }

            String path = SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/.folder_cover/" + folderId + ".png";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
        resolver.delete(SkyPenProvider.CONTENT_FOLDER_URI, searchWhere.toString(), null);
    }

    /**
     * True when an existing folder name matches under SQLite LIKE, which ignores ASCII case. "_"
     * and "%" in name are escaped with "#" so they match literally: "a_b" becomes "a#_b" with
     * ESCAPE '#'.
     */
    public static boolean checkFolderName(Context context, String name) {
        boolean check = false;
        String[] PROJECTION_DETAIL = {"_id"};
        ContentResolver resolver = context.getContentResolver();
        String selection = "name LIKE ?";

        // LIKE 의 와일드카드 문자는 '#' 로 escape 한다.
        if (name.contains("_") || name.contains("%")) {
            name = name.replaceAll("_", "#_").replaceAll("%", "#%");
            selection = "name LIKE ? ESCAPE '#'";
        }
        String[] args = {name};

        Cursor cursor = resolver.query(SkyPenProvider.CONTENT_FOLDER_URI, PROJECTION_DETAIL, selection, args, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                check = true;
            }
            cursor.close();
        }
        return check;
    }

    /**
     * Counts first pages only, so the result is the number of notes, not pages.
     */
    public static int getNoteCount(Context context) {
        int count = 0;
        String[] PROJECTION_DETAIL = {"_id"};
        ContentResolver resolver = context.getContentResolver();
        String searchWhere = "firstpage_id = 0";

        Cursor cursor = resolver.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, searchWhere, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Counts the notes, not pages, in one folder.
     */
    public static int getNoteCountByFolderId(Context context, int folderId) {
        int count = 0;
        String[] PROJECTION_DETAIL = {"_id"};
        ContentResolver resolver = context.getContentResolver();
        String searchWhere = "folder_id = " + folderId + " AND firstpage_id = 0";

        Cursor cursor = resolver.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, searchWhere, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * True when the folder holds any locked note.
     */
    public static boolean checkLockNoteByFolderId(Context context, int folderId) {
        int count = 0;
        String[] PROJECTION_DETAIL = {"_id"};
        ContentResolver resolver = context.getContentResolver();
        String searchWhere = "folder_id = " + folderId + " AND firstpage_id = 0 AND lock = 1";

        Cursor cursor = resolver.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, searchWhere, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count > 0;
    }

    /**
     * Note-table counterpart of checkFolderName; the search covers every row, pages as well as
     * first pages.
     */
    public static boolean checkNoteName(Context context, String name) {
        boolean check = false;
        String[] PROJECTION_DETAIL = {"_id"};
        ContentResolver resolver = context.getContentResolver();
        String selection = "name LIKE ?";

        // LIKE 의 와일드카드 문자는 '#' 로 escape 한다.
        if (name.contains("_") || name.contains("%")) {
            name = name.replaceAll("_", "#_").replaceAll("%", "#%");
            selection = "name LIKE ? ESCAPE '#'";
        }
        String[] args = {name};

        Cursor cursor = resolver.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, selection, args, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                check = true;
            }
            cursor.close();
        }
        return check;
    }

    public static String getNoteName(Context context, int Id) {
        String name = null;
        String[] PROJECTION_DETAIL = {"_id", "name"};
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, "_id = " + Id, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                name = cursor.getString(cursor.getColumnIndex("name"));
            }
            cursor.close();
        }
        return name;
    }

    public static String getFolderName(Context context, int folderId) {
        String name = null;
        String[] PROJECTION_DETAIL = {"_id", "name"};
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(SkyPenProvider.CONTENT_FOLDER_URI, PROJECTION_DETAIL, "_id = " + folderId, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                name = cursor.getString(cursor.getColumnIndex("name"));
            }
            cursor.close();
        }
        return name;
    }

    public static int getFolderLock(Context context, int folderId) {
        int lock = 0;
        String[] PROJECTION_DETAIL = {"_id", "lock"};
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(SkyPenProvider.CONTENT_FOLDER_URI, PROJECTION_DETAIL, "_id = " + folderId, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                lock = cursor.getInt(cursor.getColumnIndex("lock"));
            }
            cursor.close();
        }
        return lock;
    }

    /**
     * While passwords are off, returns 0 without querying, so a locked note reads as unlocked.
     */
    public static int getNoteLock(Context context, int noteId) {
        int lock = 0;
        String[] PROJECTION_DETAIL = {"_id", "lock"};

        if (!SettingInfo.mPassword_off) {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, "_id = " + noteId, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    lock = cursor.getInt(cursor.getColumnIndex("lock"));
                }
                cursor.close();
            }
        }
        return lock;
    }

    /**
     * Returns 0 when the note row is missing.
     */
    public static int getFolderId(Context context, int noteId) {
        int folderId = 0;
        String[] PROJECTION_DETAIL = {"_id", "folder_id"};
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, "_id = " + noteId, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                folderId = cursor.getInt(cursor.getColumnIndex("folder_id"));
            }
            cursor.close();
        }
        return folderId;
    }

    /**
     * 폴더의 노트 수와 현재 정렬 기준 첫 노트의 썸네일 경로를 구한다.
     */
    public static FolderInfo setFrontPageFolderInfo(Context context, int folderId) {
        // mSort codes select the order: 0 name ascending, 1 name descending, 16 oldest first, 17
        // newest first, 32 and 33 Favorite_Tag ascending and descending. Any other value keeps
        // name ascending. mDir receives the thumbnail path of the first note in that order.
        String[] PROJECTION_DETAIL = {"_id", "path"};
        FolderInfo folderInfo = new FolderInfo();
        ContentResolver resolver = context.getContentResolver();
        String searchWhere = "folder_id = " + folderId + " AND firstpage_id = 0";
        String sort = "name COLLATE LOCALIZED ASC, date DESC";

        switch (SettingInfo.mSort) {
        case 0:
            sort = "name COLLATE LOCALIZED ASC, date DESC";
            break;
        case 1:
            sort = "name COLLATE LOCALIZED DESC, date DESC";
            break;
        case 16:
            sort = "date ASC";
            break;
        case 17:
            sort = "date DESC";
            break;
        case 32:
            sort = "Favorite_Tag ASC";
            break;
        case 33:
            sort = "Favorite_Tag DESC";
            break;
        default:
            break;
        }

        Cursor cursor = resolver.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, searchWhere, null, sort);
        if (cursor != null) {
            folderInfo.mCount = cursor.getCount();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                folderInfo.mDir = cursor.getString(cursor.getColumnIndex("path"));
            }
            cursor.close();
        }
        return folderInfo;
    }

    /**
     * Returns the dirs of the first page and all of its pages in page order; the list is empty
     * when nothing matches.
     */
    public static ArrayList<String> getFirstPageData(Context context, int firstPage) {
        String[] PROJECTION_DETAIL = {"_id", "dir"};
        ArrayList<String> paths = new ArrayList<String>();
        ContentResolver resolver = context.getContentResolver();
        String searchWhere = "_id = " + firstPage + " OR firstpage_id = " + firstPage;
        String sorting = "page_number ASC";

        Cursor cursor = resolver.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, searchWhere, null, sorting);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                paths.add(cursor.getString(cursor.getColumnIndex("dir")));
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
        return paths;
    }

    public static int getFavoriteState(Context context, int noteId) {
        int result = 0;
        String[] PROJECTION_DETAIL = {"_id", "Favorite"};
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, "_id = " + noteId, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getInt(cursor.getColumnIndex("Favorite"));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Creates the note root on primary storage if it is absent and opens it to all users. When
     * secondary storage has a directory, its note folder is created too. Many file operations call
     * this first so that paths under the root can be created.
     */
    public static void makeRootDir() {
        File root = new File(SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH);
        if (!root.isDirectory()) {
            root.mkdirs();
        }

        if (checkExSdDir()) {
            makeExNoteDir();
        }

        root.setReadable(true, false);
        root.setWritable(true, false);
        root.setExecutable(true, false);
    }

    public static boolean checkExSdDir() {
        File file = get2ndExternalStorageDirectory();
        return file != null && file.isDirectory();
    }

    public static boolean checkExMount() {
        return get2ndExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Secondary storage is reported as removed and its directory as null, so every
     * secondary-storage check in this class takes its absent path.
     */
    public static String get2ndExternalStorageState() {
        return Environment.MEDIA_REMOVED;
    }

    public static File get2ndExternalStorageDirectory() {
        return null;
    }

    public static void makeExNoteDir() {
        File get2ndSD = get2ndExternalStorageDirectory();
        if (get2ndSD != null) {
            File file = new File(get2ndSD.toString() + SkyPenConst.DEFAULT_PATH);
            if (!file.isDirectory()) {
                file.mkdirs();
            }
        }
    }

    /**
     * Creates the SAVE_FOLDER_PATH folder on primary storage if it is missing.
     */
    public static void makeGalleryDir() {
        File root = new File(SkyPenConst.SDCARD_PATH + SkyPenConst.SAVE_FOLDER_PATH);
        if (!root.isDirectory()) {
            root.mkdirs();
        }
    }

    /**
     * Same test as isSdcard.
     */
    public static boolean isSdCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Media broadcasts carry the mount point as a file Uri, so the "file" scheme is required for a
     * receiver using this filter to match them.
     */
    public static IntentFilter getSdCardIntentFilter() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addDataScheme("file");
        return intentFilter;
    }

    @SuppressWarnings("deprecation")
    public static long sdcardExtStorageCheck(String unit) {
        File get2ndSD = get2ndExternalStorageDirectory();
        long size = 0;

        if (get2ndSD != null) {
            String storageDirectory = get2ndSD.toString();
            StatFs stateFs = new StatFs(storageDirectory);
            size = (long) stateFs.getAvailableBlocks() * stateFs.getBlockSize();
            if (!unit.equals("byte")) {
                if (unit.equals("mega")) {
                    size /= (1024 * 1024);
                } else {
                    size = 0;
                }
            }
        }
        return size;
    }

    @SuppressWarnings("deprecation")
    public static long sdcardStorageCheck(String unit) {
        String storageDirectory = Environment.getExternalStorageDirectory().toString();
        StatFs stateFs = new StatFs(storageDirectory);
        long size = (long) stateFs.getAvailableBlocks() * stateFs.getBlockSize();

        if (!unit.equals("byte")) {
            if (unit.equals("mega")) {
                size /= (1024 * 1024);
            } else {
                size = 0;
            }
        }
        return size;
    }

    /**
     * Recycles a non-null bitmap; it must not be drawn afterwards.
     */
    public static void bmpFree(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Takes its arguments in a different order from the other saveBitmap. Returns true once the
     * file exists or has been created and the write completes. The sync call runs only for paths
     * on secondary storage.
     */
    public static boolean saveBitmap(String filePath, Bitmap bitmap, Bitmap.CompressFormat format) {
        boolean result = false;
        File file = new File(filePath);
        FileOutputStream fos = null;

        try {
            if (!file.exists()) {
                result = file.createNewFile();
            } else {
                result = true;
            }
            fos = new FileOutputStream(file);
            bitmap.compress(format, 100, fos);
            fos.flush();

            File get2ndSD = get2ndExternalStorageDirectory();
            if (get2ndSD != null && filePath.contains(get2ndSD.toString())) {
                fos.getFD().sync();
            }
        } catch (FileNotFoundException e) {
            result = false;
            e.printStackTrace();
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        }

        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 노트 폴더 내 파일 이름
     * @param mode 0 : 썸네일, 1 : 메모 이미지, 2 : 이전 형식 DataFile, 3 : DataFile
     */
    public static String getFileName(String dirName, int mode) {
        // An unknown mode gives null, which getFilePath then appends as the text "null".
        String name = null;

        switch (mode) {
        case 0:
            name = "thumbnail.jpg";
            break;
        case 1:
            name = "MemoView.jpg";
            break;
        case 2:
            name = SkyPenConst.mDataFileName[0];
            break;
        case 3:
            name = SkyPenConst.mDataFileName[1];
            break;
        default:
            name = null;
            break;
        }
        return name;
    }

    /**
     * Calls makeRootDir on every lookup, so resolving a path also creates the note root.
     */
    public static String getFilePath(String dirName, int mode) {
        makeRootDir();
        return dirName + "/" + getFileName(dirName, mode);
    }

    /**
     * Milliseconds since the epoch, or 0 when the file is missing.
     */
    public static long getFileModiDate(String dirName, int mode) {
        File file = new File(dirName + "/" + getFileName(dirName, mode));
        return file.lastModified();
    }

    /**
     * Null when the file is missing or cannot be decoded.
     */
    public static Bitmap loadBitmap(String dirName, int mode) {
        return BitmapFactory.decodeFile(getFilePath(dirName, mode));
    }

    public static Bitmap loadBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Uses the deprecated Context.setWallpaper, which needs the SET_WALLPAPER permission; an
     * IOException is only logged.
     */
    @SuppressWarnings("deprecation")
    public static void setWallpaper(Context context, Bitmap bitmap) {
        if (bitmap != null) {
            try {
                context.setWallpaper(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks for dirName under the secondary note root when location is 1 and that storage exists,
     * otherwise under the primary one.
     */
    public static boolean dirCheck(String dirName) {
        File get2ndSD = get2ndExternalStorageDirectory();
        File dir = null;

        if (SettingInfo.mLocation == 1 && get2ndSD != null) {
            dir = new File(get2ndSD.toString() + SkyPenConst.DEFAULT_PATH, dirName);
        } else {
            dir = new File(SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH, dirName);
        }
        return dir.exists();
    }

    /**
     * Tests whether the file for mode exists inside the folder.
     */
    public static boolean dirFileCheck(String dirName, int mode) {
        String checkFile = getFilePath(dirName, mode);
        File photofile = new File(checkFile);
        return photofile.exists();
    }

    /**
     * length() is 0 for a missing file, so this test also covers a file that does not exist.
     */
    public static boolean filecheck(String filename) {
        File defaultlist = new File(filename);
        return defaultlist.length() != 0;
    }

    /**
     * 노트 폴더의 파일을 검사한다. DataFile 이나 메모 이미지가 없으면 폴더를 삭제하고,
     * 썸네일이 없으면 메모 이미지로 새로 만든다.
     * @return 유효한 노트 폴더 여부
     */
    public static boolean dirFileCheck(String dirname) {
        Bitmap bmpPhoto = null;
        String thumb = getFilePath(dirname, 0);
        String photo = getFilePath(dirname, 1);
        String data = getFilePath(dirname, 3);

        // A zero-length data file is treated as missing because filecheck fails before exists is
        // checked.
        File datafile = new File(data);
        if (!filecheck(data) || !datafile.exists()) {
            // 이전 형식의 DataFile 확인
            data = getFilePath(dirname, 2);
            datafile = new File(data);
            if (!filecheck(data) || !datafile.exists()) {
                deleteDir(dirname);
                return false;
            }
        }

        File photofile = new File(photo);
        if (filecheck(photo) && photofile.exists()) {
            File thumbfile = new File(thumb);
            // A zero-length thumbnail is deleted so that it gets rebuilt below.
            if (!filecheck(thumb)) {
                thumbfile.delete();
            }

            if (!thumbfile.exists()) {
                bmpPhoto = loadBitmap(dirname, 1);
                if (bmpPhoto == null) {
                    deleteDir(dirname);
                    return false;
                }
                // The thumbnail is a 132 x 132 center crop of the memo image. clipBitmap leaves
                // bmpPhoto intact, so it is freed afterwards.
                Bitmap bmpThumb = clipBitmap(bmpPhoto, 132, 132);
                saveBitmap(getFilePath(dirname, 0), bmpThumb, Bitmap.CompressFormat.JPEG);
            }

            if (bmpPhoto != null) {
                bmpFree(bmpPhoto);
            }
            return true;
        }

        // A missing or empty memo image also makes the folder invalid, and the folder is deleted.
        deleteDir(dirname);
        return false;
    }
    
    /**
     * 해당 디렉토리를 삭제 한다.
     * @param directory
     */
    public static void deleteDir(String directory) {
        // Deletes files and subfolders depth-first, then the folder itself. A path that is not a
        // readable directory, including a plain file, gives a null listing and is left alone.
        makeRootDir();

        if (directory != null) {

            File dir = new File(directory);
            File[] fileList = dir.listFiles();

            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].isDirectory()) {
                        deleteDir(directory + "/" + fileList[i].getName());
                    } else {
                        fileList[i].delete();
                    }
                }

                dir.delete();
            }
        }
    }
    
    /**
     * 프로그램 내부에서 파일의 용량을 확인 한다.
     * @param fullPath 확인할 파일 위치/이름
     * @return 용량
     */
    public static String getFileSize(String fullPath) {
        // Human-readable size with truncating units: 1023 gives "1023B", 1536 gives "1KB", and
        // 5,767,168 gives "5MB". Directories and missing paths give an empty string.
        File file = new File(fullPath);
        String Entry = "";
        long Len = 0;

        if(file.isFile()) {
            Len = file.length();

            if(Len < 1024) {
                Entry = Len + "B";
            } else {
                Len = Len / 1024;
                if(Len < 1024) {
                    Entry = Len + "KB";
                } else {
                    int one = (int)Len/1024;
                    Entry = String.format("%dMB",one);
                }
            }
        }

        return Entry;
    }
    /**
     * 메모장 설정값 저장
     * @param context Context
     */
    public static void saveConfig(Context context) {
    	SettingInfo.save_dat(context);
    }
    
    /**
     * 메모장 설정값 로딩
     * @param context Context
     */
    public static void loadConfig(Context context) {
    	SettingInfo.load_dat(context);
    }
    
    /**
     * Resourc_Id로부터 Animation을 로드한다.
     * @param context Context
     * @param id Animation ID
     * @return Animation Class
     */
    public static Animation loadAnimation(Context context, int id) {
    	Animation animation = null;
    	
		animation = AnimationUtils.loadAnimation(context, id);
    	
    	return animation;
    }
    
    /**
     * Animation 배열을 해제 한다.
     * @param animations Animation Class List
     */
    public static void releaseAnimations(Animation[] animations) {
    	
    	// Only clears the slots of the caller's array so the objects can be collected; the
    	// animations themselves are not cancelled.
    	if(animations != null) {
    		int cnt = animations.length;
    		for(int i = 0; i < cnt; i++) {
    			if(animations[i] != null) {
    				animations[i] = null;
    			}
    		}
    	}
    	
    }

    /**
     * ImageButton 배열을 해제 한다.
     * @param buttons ImageButton Class List
     */
    public static void releaseButtons(ImageButton[] buttons) {
    	// Only clears the array slots; the buttons themselves are not changed.
    	if(buttons != null) {
    		int cnt = buttons.length;
    		for(int i = 0 ; i < cnt; i++) {
    			if(buttons[i] != null) {
    				buttons[i] = null;
    			}
    		}
    	}
    }
    
    /**
     * 사용자가 설정한 폰트를 생성 한다.
     * @param context Context
     * @param style Font Style index
     * @return Font(Typeface)
     */
    public static Typeface getTypeface(Context context, int style) {
    	// Loads the font at mFontStylePath[style] from assets. An index outside that array throws
    	// ArrayIndexOutOfBoundsException, and a missing asset makes createFromAsset throw.
    	Typeface font = Typeface.createFromAsset(context.getAssets(), SkyPenConst.mFontStylePath[style]);
    	
    	return font;
    }
    
    /**
     * 제목을 가져와 반환한다.
     * @return 제목에 해당하는 값이 반환 된다.
     */
    public static String getNoTitle() {

        // The title is "img", then month, day, two-digit year, an underscore, then hour, minutes
        // and seconds.
        long time = System.currentTimeMillis();
        String title = "img" + DateFormat.format("MMddyy_kkmmss", time);
        return title;
    }
    
    /**
     * File을 설정된 경로에 복사한다.
     * @param context Context
     * @param source 소스 경로
     * @param targetDir 타겟 폴더 경로
     * @param targetFile 타겟 파일명
     */
    public static boolean copyFile(Context context, String source, String targetDir, String targetFile) {
    	
        // Creates targetDir and then copies through file channels. False when the folder cannot be
        // made or the copy fails.
        boolean check = false;
        
        if (Util.makeDir(targetDir)) {
            String target = targetDir + "/" + targetFile;
            check = Util.copyFileByChannel(source, target);
        }
        return check;
    }

    /**
     * Soruce File을 Target File로 복사한다.
     * @param sourceFile 원본 파일
     * @param targetFile 이동 파일
     * @return
     */
    public static boolean copyFileByChannel(String sourceFile, String targetFile) {
        // Opening the output stream truncates any existing target. transferTo copies in one call,
        // and force(true) flushes both data and metadata to the device. The finally closes every
        // channel and stream; any that is still null there means opening failed, which also sets
        // check to false.
        boolean check = true;
        FileInputStream ifs = null;		//소스파일읽기위한스트림
        FileOutputStream ofs = null;	//타겟파일객체를위한스트림
        FileChannel ifc = null;			//원본파일의채널
        FileChannel ofc = null;			//대상파일의채널
        try {
            File sfile = new File(sourceFile);
            ifs = new FileInputStream(sfile);
            ofs = new FileOutputStream(targetFile);

            ifc = ifs.getChannel();
            ofc = ofs.getChannel();

            long size = ifc.size();
            ifc.transferTo(0, size, ofc);
            ofc.force(true);

            ofs.flush();
            ofs.getFD().sync();
        }catch (Exception e) {
            e.printStackTrace();
            check = false;
        } finally {

            if (ofc != null) {
                try {
                    ofc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    check = false;
                }
            }else {
                check = false;
            }

            if (ifc != null) {
                try {
                    ifc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    check = false;
                }
            }else {
                check = false;
            }

            if (ofs != null) {
                try {
                    ofs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    check = false;
                }
            }else {
                check = false;
            }

            if (ifs != null) {
                try {
                    ifs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    check = false;
                }
            } else {
                check = false;
            }
        }
        return check;

    }
    
    
    /**
     * Returns a copy with a transparent 2 dp border split evenly around the image: at density 2
     * the gap is 4 px, and the image is drawn at (2, 2) on a bitmap 4 px wider and taller. The
     * input is recycled.
     */
    public static Bitmap setTransBitmap(Context context, Bitmap orgBitmap) {
    	int gap = 0;
    	Bitmap returnBitmap = null;
    	
    	if(orgBitmap == null) {
    		returnBitmap = null;
    	}else {
	    	gap = getPxFromDip(context, 2);
	    	returnBitmap = Bitmap.createBitmap(orgBitmap.getWidth() + gap, orgBitmap.getHeight() + gap, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(returnBitmap);
			Paint paint = new Paint(Paint.DITHER_FLAG);
			canvas.drawBitmap(orgBitmap, gap / 2, gap / 2, paint);
			orgBitmap.recycle();
			orgBitmap = null;
    	}
    	
    	return returnBitmap;
    }
    
    /**
     * Index of btnId in btnArray. When it is absent the result is 0, the same as a match at index
     * 0.
     */
    public static int findBtn(int[] btnArray, int btnId) {
    	int btnIdx = 0;
    	
    	for(int i=0; i< btnArray.length;i++) {
    		if(btnArray[i] == btnId) {
    			btnIdx = i;
    			break;
    		}
    	}
    	
    	return btnIdx;
    }
    
    /**
     * Draws frontBitmap over backBitmap in place and returns backBitmap itself, so backBitmap must
     * be mutable. If either input is null the result is null.
     */
    public static Bitmap setMargeBitmap(Bitmap frontBitmap, Bitmap backBitmap) {
    	Bitmap margeBitmap = null;
    	
    	if(frontBitmap == null || backBitmap == null) {
    		margeBitmap = null;
    	}else {
    		margeBitmap = backBitmap;
    		
			Canvas canvas = new Canvas(backBitmap);
			Paint paint = new Paint(Paint.DITHER_FLAG);
			canvas.drawBitmap(frontBitmap, 0, 0, paint);
			
    	}
    	
    	return margeBitmap;
    }
    
    /** Mode 선택시 Visible 형식을 지정한다. **/
    public static void setViewGroupVisible(ViewGroup parentView, int id, int visible) {
    	// id must name a ViewGroup under parentView; otherwise the cast fails or the call on a
    	// null view throws.
    	ViewGroup view = (ViewGroup)parentView.findViewById(id);
    	view.setVisibility(visible);
    }

    /**
     * 데이터 베이스 파일 백업
     */
    public static void backupDataBase() {
    	// Copies the database file to sketch_pad.db in the note root and opens the copy to all
    	// users.
    	File src = new File(SkyPenConst.DATABASE_FULL_PATH);
    	
    	if (src.exists()) {
    		makeDir(SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH);
    		File dest = new File(SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/sketch_pad.db");
    		copyFile(src, dest);
    		dest.setReadable(true, false);
    		dest.setWritable(true, false);
    	}
    }
    
    
    public static boolean checkDataBase() {
    	File src = new File(SkyPenConst.DATABASE_FULL_PATH);
    	return src.exists();
    }
    
    /**
     * Copies the backup back over the database path, creating its folder first; copyToFile deletes
     * the existing target before writing. Returns false when no backup exists.
     */
    public static boolean restoreDataBase() {
    	boolean result = false;
    	File src = new File(SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/sketch_pad.db");
    	if (src.exists()) {
    		File dir = new File(SkyPenConst.DATABASE_PATH);
    		if (!dir.exists()) {
    			dir.mkdirs();
    		}
    		if (dir.exists()) {
    			File dest = new File(SkyPenConst.DATABASE_FULL_PATH);
    			result = copyFile(src, dest);
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Streams srcFile into destFile. A missing source makes the FileInputStream constructor throw,
     * which gives false.
     */
    public static boolean copyFile(File srcFile, File destFile) {
        boolean result = false;
        try {
            InputStream in = new FileInputStream(srcFile);
            try {
                result = copyToFile(in, destFile);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            result = false;
        }
        return result;
    }    
    
    /**
     * Deletes destFile first, then copies 4096-byte chunks until read returns -1; a read of 0
     * bytes just loops again. inputStream is left open for its owner to close.
     */
    public static boolean copyToFile(InputStream inputStream, File destFile) {
    	boolean result = false;
    	
    	if (destFile.exists()) {
    		destFile.delete();
    	}
    	
    	byte[] buffer = new byte[4096];
    	
    	FileOutputStream out = null;
    	try {
    		out = new FileOutputStream(destFile);
    		try {
    			int bytesRead;
    			while ((bytesRead = inputStream.read(buffer)) >= 0) {
    				out.write(buffer, 0, bytesRead);
    			}
    			out.flush();
    			result = true;
    		} catch (IOException e) {
    			e.printStackTrace();
    			result = false;
    		} finally {
    			try {
    				out.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    				result = false;
    			}
    		}
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    		result = false;
    	}
    	
    	return result;
    }
    
    public static Uri setPasswordDbInsert(Context context, String pw) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("password", pw);
        return resolver.insert(SkyPenProvider.CONTENT_PASSWORD_URI, values);
    }
    
    /**
     * Updates the password row with _id 1. A null pw clears the password and then unlocks every
     * locked note and folder, reusing values after it has been cleared.
     */
    public static void setPasswordDbUpdate(Context context, String pw) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        if(pw == null) {
        	values.putNull("password");
        }else {
        	values.put("password", pw);
        }
        resolver.update(SkyPenProvider.CONTENT_PASSWORD_URI, values, "_id = 1", null);
        
        if(pw == null) {
        	// update conent provider note
        	values.clear();
        	values.put("lock", false);
        	resolver.update(SkyPenProvider.CONTENT_URI, values, "lock = 1", null);
        	
        	// update conent provider folder
        	resolver.update(SkyPenProvider.CONTENT_FOLDER_URI, values, "lock = 1", null);
        }
    }
    
    public static void setPasswordOffDbUpdate(Context context, boolean off) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("password_off", off);
        resolver.update(SkyPenProvider.CONTENT_PASSWORD_URI, values, "_id = 1", null);
    }
    
    /**
     * True when the password table has any row.
     */
    public static boolean getPasswordDbCreate(Context context) {
        ContentResolver resolver = context.getContentResolver();

        boolean create = false;
        
        Cursor cursor = resolver.query(SkyPenProvider.CONTENT_PASSWORD_URI, null, null, null, null);
        
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                create = true;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        
        return create;
    }

    /**
     * Reads the password column of the first row, or null when the table is empty.
     */
    public static String getPassword(Context context) {
        ContentResolver resolver = context.getContentResolver();

        String pw = null;
        
        Cursor cursor = resolver.query(SkyPenProvider.CONTENT_PASSWORD_URI, null, null, null, null);
        
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                pw = cursor.getString(cursor.getColumnIndex("password"));
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        
        return pw;
    }

    /**
     * Any positive password_off value reads as true.
     */
    public static boolean getPasswordOff(Context context) {
        ContentResolver resolver = context.getContentResolver();

        boolean pwOff = false;
        
        Cursor cursor = resolver.query(SkyPenProvider.CONTENT_PASSWORD_URI, null, null, null, null);
        
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int val = cursor.getInt(cursor.getColumnIndex("password_off"));
                if(val > 0) {
                    pwOff = true;
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        
        return pwOff;
    }

    
    /**
     * 설정 데이터 베이스 생성/로딩
     * @param context
     * @return
     */
    public static boolean getSettingDbCreate(Context context) {
        // Makes sure a settings row exists, inserting shake false when the table is empty or the
        // query returns null. Both branches set create, so the method always returns true.
        boolean create = false;
    	ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(SkyPenProvider.CONTENT_SETTING_URI, null, null, null, null);
        
        if (cursor != null && cursor.getCount() > 0) {
            create = true;
        }else{
        	ContentValues values = new ContentValues();
    		values.put("shake", false);
    		resolver.insert(SkyPenProvider.CONTENT_SETTING_URI, values);
    		create = true;
        }
        
        if(cursor != null) {
        	cursor.close();
        }
        return create;
    }
    
    
    /**
     * Reads shake from the first settings row; false when there is no row.
     */
    public static boolean getShakeState(Context context) {
        ContentResolver resolver = context.getContentResolver();

        boolean result = false;

        Cursor cursor = resolver.query(SkyPenProvider.CONTENT_SETTING_URI, null, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
            	cursor.moveToFirst();
                int val = cursor.getInt(cursor.getColumnIndex("shake"));
                if(val > 0) {
                	result = true;
                }
            }

        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * Updates only the settings row with _id 1.
     */
    public static void setShakeStateDbUpdate(Context context, boolean state) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("shake", state);
        resolver.update(SkyPenProvider.CONTENT_SETTING_URI, values, "_id = 1", null);
    }
    
    /**
     * 폴더 경로로 Template DB 에 추가한다.
     * @param context Context
     * @param dirName 폴더 이름
     * @return Template ID
     */
    public static int setTemplateDbInsertByDir(Context context, String dirName) {
        // Template-table counterpart of setDbInsertByDir, with the same naming, date and locate
        // rules.
        ContentValues values = new ContentValues();        
        ContentResolver resolver = context.getContentResolver();
    	
        long modiDate = getFileModiDate(dirName, 1);
        String path = getFilePath(dirName, 0);
        
        values.put("dir", dirName);
        values.put("path", path);
        values.put("date", modiDate);
        
        String foldername = dirName.substring(dirName.lastIndexOf("/")+1, dirName.length());		// 경로에서 폴더 이름만 추출
        if(foldername.startsWith("default")) {
        	String name = foldername.substring(foldername.lastIndexOf("_")+1, foldername.length());	// "default_" 제거
        	values.put("name", name);
        	values.put("templet", 1);
        }else {
        	values.put("name", getDefaultNoteName(modiDate));
        }
        
        File get2ndSD = get2ndExternalStorageDirectory();
        if(get2ndSD != null) {
        	if(path.contains(get2ndSD.toString())) {
        		values.put("locate", 1);
        	}else {
        		values.put("locate", 0);
        	}
        }else {
    		values.put("locate", 0);
    	}
        
        Uri uri = resolver.insert(SkyPenProvider.CONTENT_TEMPLATE_URI, values);

        return (int)ContentUris.parseId(uri);
    }
    
    public static Uri setTemplateDbInsert(Context context, ContentValues values) {
        ContentResolver resolver = context.getContentResolver();

        return resolver.insert(SkyPenProvider.CONTENT_TEMPLATE_URI, values);
    }
    
    public static void setTemplateDbDelete(Context context, int sketchId) {
        ContentResolver resolver = context.getContentResolver();

        resolver.delete(SkyPenProvider.CONTENT_TEMPLATE_URI, "_id = " + sketchId, null);
    }
    
    public static void setTemplateDbUpdate(Context context, int sketchId, ContentValues values) {
        ContentResolver resolver = context.getContentResolver();

        resolver.update(SkyPenProvider.CONTENT_TEMPLATE_URI, values, "_id = " + sketchId, null);
    }
    
    /**
     * Makes sure a tutorial row exists, inserting every tutorial flag as false when the table is
     * empty; it always returns true.
     */
    public static boolean getTutorialDbCreate(Context context) {
    	boolean create = false;
    	ContentResolver resolver = context.getContentResolver();
    	Cursor cursor = resolver.query(SkyPenProvider.CONTENT_TUTORIAL_URI, null, null, null, null);
        
        if (cursor != null && cursor.getCount() > 0) {
            create = true;
        }else{
        	ContentValues values = new ContentValues();
    		values.put("tutorial_edit", false);
    		values.put("tutorial_master", false);
    		values.put("tutorial_onehandctl", false);
    		values.put("tutorial_handwrite", false);
    		values.put("tutorial_object", false);
    		values.put("tutorial_move", false);
    		resolver.insert(SkyPenProvider.CONTENT_TUTORIAL_URI, values);
    		create = true;
        }
        
        if(cursor != null) {
        	cursor.close();
        }
    	
    	return create;
    }
    
    /**
     * tag is used as the column name. An unknown tag gives index -1, and getInt then throws.
     */
    public static boolean getTutorialState(Context context, String tag) {
        ContentResolver resolver = context.getContentResolver();

        boolean result = false;

        Cursor cursor = resolver.query(SkyPenProvider.CONTENT_TUTORIAL_URI, null, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
            	cursor.moveToFirst();
                int val = cursor.getInt(cursor.getColumnIndex(tag));
                if(val > 0) {
                	result = true;
                }
            }

        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }
    
    /**
     * tag is used as the column name in the row with _id 1.
     */
    public static void setTutorialDbUpdate(Context context, String tag, boolean state) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(tag, state);
        resolver.update(SkyPenProvider.CONTENT_TUTORIAL_URI, values, "_id = 1", null);
    }
    
	/**
	 * 기본 제공 압축 파일들을 각 경로에 압축 해제한다.
	 * @param context Context
	 * @param force 이미 존재하더라도 다시 압축 해제
	 * @return 마지막 압축 해제 결과
	 */
    public static boolean unZipPreloadData(Context context, boolean force) {
    	// Each bundled archive is extracted only when its target folder is missing or force is
    	// set, and the default-notes archive only with force. The returned value comes from the
    	// last extraction that ran, so earlier failures are not visible, and false comes back when
    	// nothing needed extracting.
    	if(DEBUG)	Log.d(TAG, "unZipPreloadData force:"+force);
        boolean result = false;

        // system/media/resources.zip
        File dir = new File("/data/data/"+ SkyPenConst.PACKAGE_NAME + "/resources");
        if (!dir.exists() || force) {
            result = unZip(context, "system/media/resources.zip", "/data/data/"+ SkyPenConst.PACKAGE_NAME + "/resources");
        }

        // system/media/mathjax.zip
        File mathjax = new File("/data/data/"+ SkyPenConst.PACKAGE_NAME + "/mathjax");
        if (!mathjax.exists() || force) {
            result = unZip(context, "system/media/mathjax.zip", "/data/data/"+ SkyPenConst.PACKAGE_NAME + "/mathjax");
        }

        // system/media/themebg.zip
        File theme = new File( SkyPenConst.THEME_PATH );
        if( !theme.exists() || force ) {
            // The folder is created first because unZip writes top-level entries straight into the
            // target.
            theme.mkdirs();
            result = unZip(context, "system/media/themebg.zip", SkyPenConst.THEME_PATH);
        }
        
        // system/media/flashcon.zip
        File flashcon = new File( SkyPenConst.DEFAULT_FLASHICON_PATH );
        if( !flashcon.exists() || force ) {
        	flashcon.mkdirs();
            result = unZip(context, "system/media/flashcon.zip", SkyPenConst.DEFAULT_FLASHICON_PATH);
        }

        // system/media/default_note.zip
        if (force) {
            makeRootDir();
            result = unZip(context, "system/media/default_note.zip", SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH);
        }

        return result;
    }

    /**
	 * 압축 파일을 특정 경로의 폴더에 압축을 해제한다.
	 * @param context Context
	 * @param srcPath 압축 파일 
	 * @param targetPath 압축해제 경로
	 * @return
	 */
	public static boolean unZip(Context context, String srcPath, String targetPath) {
		// When USE_APPSPLAY is on, the flashcon archive is read from assets; every other archive
		// is read from its file path. Each entry is written to targetPath plus its entry name,
		// creating parent folders as needed, and directory entries only create folders. Returns
		// true once at least one file entry was written, even if a later entry fails.
		mZipFileList.clear();
		boolean result = false;
		InputStream fis = null;
		ZipInputStream zip = null;
		FileOutputStream fout = null;
		
		if(DEBUG)	Log.d(TAG, "unZip srcPath:"+srcPath);
		if(DEBUG)	Log.d(TAG, "unZip targetPath:"+targetPath);
		
		if( SkyPenFeature.USE_APPSPLAY && srcPath.equals("system/media/flashcon.zip") ) {
			try {
				fis = context.getAssets().open("flashcon.zip");
				if(DEBUG)	Log.d(TAG, "unZip fis:"+fis.toString());
			} catch ( IOException e ) {
				e.printStackTrace();
				return false;
			}
		}
		else {
			File dir = new File(srcPath);
	        if (!dir.exists()) {
				return false;
			}
			try {
				fis = new FileInputStream(dir);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}
		}
		try{
			zip = new ZipInputStream(fis);
			ZipEntry ze = null;
			while ((ze = zip.getNextEntry()) != null) {
				String path = targetPath + File.separator + ze.getName();
				
				if(ze.getName().indexOf("/")!=-1){
					File unzipFile = new File(path);
					File dirs =unzipFile.getParentFile();
					if (dirs!=null && !dirs.exists()) {
						if (!dirs.mkdirs()) {
							throw new IOException("Unable to create folder " + dirs);
						}
					}
					
					// Records the first path segment of nested entries, adding it only when it
					// differs from the last recorded one, so consecutive entries under "a/" give a
					// single "a". Top-level entries are added by their full name every time.
					String str = ze.getName().substring(0, ze.getName().indexOf("/"));
					if(mZipFileList.size() > 0){
						if(!mZipFileList.get(mZipFileList.size()-1).equals(str)){
							mZipFileList.add(str);
						}
					}else {
						mZipFileList.add(str);
					}				
				}else {
					mZipFileList.add(ze.getName());
				}
				
				if (ze.isDirectory()) {
					new File(path).mkdirs();
					continue;
				}
				fout = new FileOutputStream(path);
				int c;
				byte[] bytes = new byte[1024];
				while ((c = zip.read(bytes)) != -1) {
					
					fout.write(bytes, 0, c);
				}
				result = true;
				fout.close();
				fout = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(zip != null) {
				try {
					zip.closeEntry();
					zip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 압축 해제된 리스트 반환한다.
	 * @return 압축 해제된 리스트 반환
	 */
	public static String[] unZipList() {
		// Maps each recorded name to a path under the ziptemp folder of the note root, then clears
		// the list, so a second call returns null.
		String[] paths = null;
		
		if(mZipFileList != null && mZipFileList.size() > 0 ){
			paths = new String[mZipFileList.size()];
			for(int i = 0; i < paths.length; i++) {
				paths[i] = SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/ziptemp" + "/" + mZipFileList.get(i);
			}
			mZipFileList.clear();
		}
		return paths;
	}

	/**
	 * 압축 파일 생성 초기화
	 * 
	 * @param outFileName 생성할 zip 파일의 path + name ( ex : /download/ziptemp.zip )
	 * @return true : 생성 완료, false : 생성 오류 
	 */
	public static boolean saveZipInit(String outFileName) {
		// Creates or truncates outFileName and wraps it in a buffered zip stream; this must run
		// before saveZipProcess.
		boolean result = true;
		
		try {
			 mFos = new FileOutputStream(outFileName);			// save zip file path 
			 mBos = new BufferedOutputStream(mFos);  
			 mZos = new ZipOutputStream(mBos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}
	
	/**
	 * infolderName : zip으로 만들 폴더의 path + name
	 * return true : 추가 완료, false : 초기화 되지 않음 
	 */
	public static boolean saveZipProcess(String infolderName) {
		// Adds infolderName recursively, with entry names relative to the note root. The folder
		// must lie under that root, because the root's length plus one is cut from each path.
		// Returns false only when no zip is open; per-file errors are logged inside zipFolder.
		boolean result = true;
		File inputFile = new File(infolderName);	// zip으로 만들 폴더의 path + name ( ex :  /download/image001 )
		
		if(mZos != null) {
			zipFolder(inputFile, SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH, mZos);
		}else {
			result = false;
		}
		return result;
	}
	
	/**
	 * saveZipInit must have run first, because finish is called on mZos before any null check.
	 * Closing each layer and setting the fields to null makes saveZipProcess return false until
	 * the next init.
	 */
	public static boolean saveZipClose() {
		boolean result = true;
		
		try {
			mZos.finish();	
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		
		if(mZos != null) {
			try {
				mZos.close();		
			} catch (IOException e) {
				result = false;
				e.printStackTrace();
			}
			mZos = null;
		}
		
		if(mBos != null) {
			try {
				mBos.close();
			} catch (IOException e) {
				result = false;
				e.printStackTrace();
			}
			mBos = null;
		}

		if(mFos != null) {
			try {
				mFos.close();
			} catch (IOException e) {
				result = false;
				e.printStackTrace();
			}
			mFos = null;
		}
		
		return result;
	}
	
	/**
	* 지정된 폴더/파일을 Zip 스트림에 추가한다.
	* srcFile: - 압축할 폴더/파일
	* srcPath: - zip 내부 경로에서 제외할 상위 경로
	*/
	private static void zipFolder(File srcFile, String srcPath, ZipOutputStream zos) {
		// Walks directories depth-first and writes each file as one entry, keeping the file's
		// modified time. Empty folders produce no entries.
		if (srcFile.isDirectory()){
			File[] fileArray = srcFile.listFiles();  
			if (fileArray != null){
				for (int i = 0; i < fileArray.length; i++){
					zipFolder(fileArray[i], srcPath, zos);
				}
			}
		} else {
			BufferedInputStream bis = null;
			try{
				byte[] buffer = new byte[2048];
				String strAbsPath = srcFile.getPath();
				// The entry name is the path minus srcPath and the slash after it: srcPath "/r"
				// and file "/r/123/a.jpg" give "123/a.jpg".
				String strZipEntryName = strAbsPath.substring(srcPath.length() + 1, strAbsPath
				.length());
				bis = new BufferedInputStream(new FileInputStream(srcFile));
				ZipEntry zipEntry = new ZipEntry(strZipEntryName);
				zipEntry.setTime(srcFile.lastModified());
				try {
					zos.putNextEntry(zipEntry);
					
					int cnt;
					while ((cnt = bis.read(buffer, 0, buffer.length)) != -1){
						zos.write(buffer, 0, cnt);
					}
					zos.closeEntry();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}catch(FileNotFoundException e){
				e.printStackTrace();
			}finally{
				if (bis != null){
					try{
						bis.close();
					}catch (IOException e){
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Draws the layout into a new ARGB_8888 bitmap of the given size. The layout must already be
	 * measured and laid out for the drawing to show its content. A null layout or a zero width or
	 * height returns null.
	 */
	public static Bitmap getLayoutBitmap(ViewGroup layout, int width, int height) {
		Bitmap capture = null;
		
		int nWidth, nHeight;
		
		if(layout == null || width == 0 || height == 0) return null;

		nWidth = width;
		nHeight = height;

		capture = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(capture);

		layout.draw(canvas);

		return capture;
	}
	
	
	/**
	 * Clears the caller's bitmap to transparent with a CLEAR fill, then draws the layout over it,
	 * so no new bitmap is allocated; bitmap must be mutable.
	 */
	public static void getLayoutBitmap(ViewGroup layout,Bitmap bitmap) {

		if(layout == null || bitmap == null) return;
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		Canvas canvas = new Canvas(bitmap);
		canvas.drawRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);

		layout.draw(canvas);

		return;
	}	
	
    /**
     * Replaces any existing input filters with a single length limit of maxCnt characters.
     */
    public static EditText setMaxText(EditText editText, int maxCnt) {
    	InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(maxCnt);
		editText.setFilters(filterArray);
		
		return editText;
    }
    
    /**
     * Parses the part before the first 'x': "1920x1080" gives 1920. Without an 'x' the string
     * stays empty and parseInt throws NumberFormatException.
     */
    static public int getVideoWidth(String resolution) {
        String width = "";

        for(int i = 0; i < resolution.length(); i++) {
            if(resolution.charAt(i) == 'x') {
                width = resolution.substring(0, i);
                break;
            }
        }
        return Integer.parseInt(width);
    }
    
    /**
     * Parses the part after the first 'x': "1920x1080" gives 1080.
     */
    static public int getVideoHeight(String resolution) {
        String height = "";

        for(int i = 0; i < resolution.length(); i++) {
            if(resolution.charAt(i) == 'x') {
            	height = resolution.substring(i+1, resolution.length());
                break;
            }
        }
        return Integer.parseInt(height);
    }

    /**
     * Each getVideo* reader moves the cursor to its first row, so they all read the same row. Each
     * throws IllegalArgumentException when its column is missing.
     */
    static public String getVideoPath(Cursor cursor) {
        String path = null;

        if(cursor != null) {
            if(cursor.getCount() > 0) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                cursor.moveToFirst();
                path = cursor.getString(columnIndex);
            }
        }

        return path;
    }
    
    static public long getVideoId(Cursor cursor) {
        long id = -1;

        if(cursor != null) {
            if(cursor.getCount() > 0) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                cursor.moveToFirst();
                id = cursor.getLong(columnIndex);
            }
        }

        return id;
    }

    static public String getVideoResolution(Cursor cursor) {
        String resolution = null;

        if(cursor != null) {
            if(cursor.getCount() > 0) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.RESOLUTION);
                cursor.moveToFirst();
                resolution = cursor.getString(columnIndex);
            }
        }

        return resolution;
    }
    
    /**
     * The duration is read as text and parsed; a null value makes parseInt throw
     * NumberFormatException.
     */
    static public int getVideoDuration(Cursor cursor) {
        int duration = -1;

        if(cursor != null) {
            if(cursor.getCount() > 0) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION);
                cursor.moveToFirst();
                duration = Integer.parseInt(cursor.getString(columnIndex));
            }
        }

        return duration;
    }

    
    static public long getVideoSize(Cursor cursor) {
        long size = -1;

        if(cursor != null) {
            if(cursor.getCount() > 0) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
                cursor.moveToFirst();
                size = Long.parseLong(cursor.getString(columnIndex));
            }
        }

        return size;
    }

    
    /**
     * Fetches the MINI_KIND thumbnail from the media store for the first row's id. Null when the
     * cursor is empty or no thumbnail comes back.
     */
    static public Bitmap getVideoThumbnail(Context context, Cursor cursor) {
        Bitmap thumbnail = null;
        long id = getVideoId(cursor);

        if(id != -1) {
            ContentResolver cr = context.getContentResolver();
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inSampleSize = 1;
            thumbnail = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MINI_KIND, option);
            if(thumbnail != null) {
                return thumbnail;
            }
        }

        return null;
    }
    
    static public String getVideoName(Cursor cursor) {
        String name = null;

        if(cursor != null) {
            if(cursor.getCount() > 0) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                cursor.moveToFirst();
                name = cursor.getString(columnIndex);
            }
        }

        return name;
    }

    /**
     * Queries videos whose DATA column equals path; the caller must close the returned cursor.
     */
    static public Cursor getVideoCursor(Context context, String path) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.MediaColumns.DATA + "=?",
                new String[] { String.valueOf(path) },
                null);

        return cursor;
    }

    /**
     * Today's date as yyyy-MM-dd, formatted with the default locale.
     */
    static public String getDefaultNoteName() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault() );   
        Date currentTime = new Date();    
        String mTime = formatter.format(currentTime);   
        return mTime;
    }

    static public String getDefaultNoteName( long createTime ) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault() );   
        Date currentTime = new Date( createTime );    
        String mTime = formatter.format(currentTime);   
        return mTime;
    }

    /**
     * Takes the last "/"-separated segment and removes its final four characters as the extension:
     * "/a/b/photo.jpg" gives "photo". A name longer than 200 characters is instead cut to the
     * first 200 characters of the whole segment. A last segment shorter than four characters,
     * including a trailing "/", throws StringIndexOutOfBoundsException.
     */
    static public String getFileNameToPath(String path) {
        String returnString = null;
        String tempString = path;
        StringTokenizer token = new StringTokenizer(tempString, "/", true);
        String tempCurString = token.nextToken();

        while (token.hasMoreTokens()) {
            tempCurString = token.nextToken();
        }

        returnString = tempCurString.substring(0, tempCurString.length()-4);        // 확장자 제거

        if(returnString.length() > 200) {
            returnString = tempCurString.substring(0, 200);
        }
        return returnString;
    }

    /**
     * Looks up contacts by number and returns the first one whose stored number, with hyphens
     * removed, equals number exactly: "12-34-56" matches "123456". Spaces or other punctuation are
     * kept, so such numbers do not match. Null when no row matches.
     */
    public static String getUserNameToNumber( Context context, String number ) {
        String displayName = null;
        Uri uri = Uri.withAppendedPath( ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode( number ));
        String[] projection = {
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME
        };
        Cursor cursor = context.getContentResolver().query( uri, projection, null, null, null );
        if( cursor != null ) {
            if( cursor.getCount() > 0 ) {
                cursor.moveToFirst();
                do{
                    String keyPhoneNum = cursor.getString( 0 );
                    String[] arr = keyPhoneNum.split("-");
                    keyPhoneNum = "";
                    for( int j=0; j< arr.length; j++) {
                        keyPhoneNum += arr[j];	
                    }

                    if(keyPhoneNum.equals(number)) {
                        displayName = cursor.getString( 1 );
                        break;
                    }
                }while( cursor.moveToNext());
            }

            cursor.close();
        }

        return displayName;
    }
    
    /**
     * 				투명 배경을 제외한 그림 영역만큼 비트맵을 잘라낸다.
     * @param context
     * @param orgBitmap
     * @return
     */
    public static Bitmap cropTransBG(Context context, Bitmap orgBitmap) {
    	// Crops the image to its drawn area, anchored at the top left. Columns are scanned from
    	// the right for the first pixel that is not 0, and rows from the bottom. right gains 10 px
    	// when that still fits; then each edge becomes at least 30 dp, or otherwise grows by 15
    	// dp. At density 2, a last drawn column of 200 gives 210 and then 240. The source is
    	// recycled.
    	Bitmap returnBitmap = null;
    	int width = 0, height = 0;
    	int pix = 0;
    	int right = 0, bottom = 0;
    	boolean find = false;
    	Paint paint = null;
    	Rect src = null;
    	Rect dst = null;
    	int x = 0, y = 0;

    	if(orgBitmap == null) {
    		returnBitmap = null;
    	}else {

    		// 가로축 검색 시작
    		find = false;
    		width = orgBitmap.getWidth();
    		height = orgBitmap.getHeight();
    		for(x = width - 1; x >= 0; x--) {
    			if(find) {
    				break;
    			}
    			for(y = 0; y < height; y++) {
    				if(find) {
    					break;
    				}
    				pix = orgBitmap.getPixel(x, y);
    				// Any nonzero ARGB value counts as drawn, including a fully transparent pixel
    				// with nonzero color channels.
    				if(pix != 0) {
    					find = true;
    					right = x + 10 < width ? x + 10 : x;
    					break;
    				}
    			}
    		}
    		// 가로축 검색 종료

    		// 세로축 검색 시작
    		find = false;
    		for(y = height - 1; y >= 0; y--) {
    			if(find) {
    				break;
    			}
    			for(x = 0; x < width; x++) {
    				if(find) {
    					break;
    				}
    				pix = orgBitmap.getPixel(x, y);
    				if(pix != 0) {
    					find = true;
    					bottom =  y;
    					break;
    				}
    			}
    		}
    		// 세로축 검색 종료

    		right = right < Util.getPxFromDip(context, 30) ? Util.getPxFromDip(context, 30) : (right + Util.getPxFromDip(context, 15));
    		bottom = bottom < Util.getPxFromDip(context, 30) ? Util.getPxFromDip(context, 30) : (bottom + Util.getPxFromDip(context, 15));

			returnBitmap = Bitmap.createBitmap(right, bottom, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(returnBitmap);
			paint = new Paint(Paint.DITHER_FLAG);
			src = new Rect(0, 0, right, bottom);
			dst = new Rect(0, 0, right, bottom);
			canvas.drawBitmap(orgBitmap, src, dst, paint);
			orgBitmap.recycle();
			orgBitmap = null;

    	}

    	return returnBitmap;
    }
    
    
    /**
     * 				Cropping Function
     * @param context
     * @param orgBitmap
     * @param maskBitmap
     * @param width
     * @param height
     * @param mode
     * @return
     */
    public static Bitmap cropMasking(Context context, Bitmap orgBitmap, Bitmap maskBitmap, int width, int height, PorterDuff.Mode mode) {
    	// Scales orgBitmap and the mask to width x height, draws the image, then draws the mask
    	// over it with mode; DST_IN, for example, keeps the image only where the mask is opaque.
    	// Without a usable mask the original is returned unchanged. Without a usable image the
    	// mask is recycled and null is returned. When a mask is used, bitmapResize recycles both
    	// inputs.
    	Bitmap retBitmap = null;
    	Bitmap original = null;
    	Bitmap mask = null;
    	int sampleSize = 1;
    	double rate = 1.0;
    	Canvas c = null;
    	Paint paint = null;
    	
    	if(orgBitmap == null || orgBitmap.getWidth() <= 0 || orgBitmap.getHeight() <= 0) {
    		orgBitmap = null;
    		if(maskBitmap != null) {
        		maskBitmap.recycle();
        		maskBitmap = null;
    		}
    	}else {
    		if(maskBitmap == null || maskBitmap.getWidth() <= 0 || maskBitmap.getHeight() <= 0) {
    			retBitmap = orgBitmap;
    		}else {
    			// orgBitmap 사이즈 만큼 리사이즈
    			rate = Math.max((double)width / orgBitmap.getWidth(), (double)height / orgBitmap.getHeight());
    			// Picks a decode sample size from the area ratio: below 1/16 gives 4, below 1/4
    			// gives 2, otherwise 1. A 400x300 target from 1600x1200 has rate 0.25, which
    			// squared is 0.0625; that is not below 1/16, so the size is 2.
    			sampleSize  = Math.pow(rate, 2.0) < 0.25 ? (Math.pow(rate, 2.0) < 0.0625 ? 4 : 2) : 1;
    			
				original = Util.bitmapResize(orgBitmap, width, height, sampleSize);
				
				if(original != null) {
        			rate = Math.max((double)width / maskBitmap.getWidth(), (double)height / maskBitmap.getHeight());
        			sampleSize  = Math.pow(rate, 2.0) < 0.25 ? (Math.pow(rate, 2.0) < 0.0625 ? 4 : 2) : 1;
        			
					mask = Util.bitmapResize(maskBitmap, width, height, sampleSize);
					
					if(mask != null) {
						retBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
						if(retBitmap != null) {
							
							c = new Canvas(retBitmap);
							paint = new Paint();
							c.drawBitmap(original, 0, 0, paint);
							
							paint.setFilterBitmap(false);
							paint.setXfermode(new PorterDuffXfermode(mode));
							c.drawBitmap(mask, 0, 0, paint);
							paint.setXfermode(null);
							
						}else {
							retBitmap = null;
			    		}
						
		    			mask.recycle();
		    			mask = null;
		    		}else {
		    			retBitmap = null;
		    		}
					
					original.recycle();
					original = null;
				}else {
        			retBitmap = null;
        		}
    		}
    	}
    	
    	return retBitmap;
    }
    
	/**
	 * 				Text Data를 기존 파일에 덮어씌우기 방식으로 파일을 저장한다. 
	 * @param text
	 * @param filePath
	 * @return
	 */
	public static String saveText(String text, String filePath) {
		// Creates SKYPEN_PATH, then overwrites filePath with text in the platform default charset
		// and syncs. Returns the path, or null when filePath is null or any write or close fails.
		// Only SKYPEN_PATH is created, so a filePath elsewhere needs its folder to exist already.
		String returnFilePath = null;
		File dir = null;
		File file = null;
		FileOutputStream fos = null;
		
		if(filePath == null) {
			returnFilePath = null;
		}else {
			dir = new File(SkyPenConst.SKYPEN_PATH);
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			file = new File(filePath);
			
			try {
				file.createNewFile();
				fos = new FileOutputStream(filePath);
				fos.write(text.getBytes());
				fos.flush();
				fos.getFD().sync();
			} catch (FileNotFoundException e) {
				filePath = null;
				e.printStackTrace();
			} catch (IOException e) {
				filePath = null;
				e.printStackTrace();
			}
			
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					filePath = null;
					e.printStackTrace();
				}
			}
			
			returnFilePath = filePath;
		}
		
		return returnFilePath;
	}
	
	/**
     * 			Text와 DataFile을 불러올 때 이용된다.
     * @param filename
     * @return
     */
    public static String loadText(String filename) {
    	// Reads the file in one buffer sized by available() and decodes it as UTF-8. An empty file
    	// gives "", and a missing or unreadable file gives null.
    	String readTextStr = null;
    	File defaultlist = null;
        StringBuilder readTextBuff = null;
        ByteArrayOutputStream bos= null;
        FileInputStream fis = null;
        int avail = 0;
        int bytesRead = 0;
        byte[] buf = null;

        defaultlist = new File(filename);
        readTextBuff = new StringBuilder();
        bos = new ByteArrayOutputStream();

        try {
            try {
                fis = new FileInputStream(defaultlist);
                avail = fis.available();

                if(avail != 0) {
                    buf = new byte[(int) avail];
                    bytesRead = fis.read(buf);
                    if(bytesRead > 0) {
                        bos.write(buf, 0, (int)avail);
                    }
                    readTextBuff.append(new String(bos.toByteArray(), "UTF-8"));
                }
                readTextStr = readTextBuff.toString();
            } catch(Exception e) {
            	readTextStr = null;
            	e.printStackTrace();
            } finally {
                if(fis != null) {
                    fis.close();
                }
                bos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return readTextStr;
    }
    
    /**
     * Directories outside the note root give 0, and the string hash can be negative.
     */
    public static int getNumberFromDirName(String dir) {

    	int result = 0;

    	String upperPath = SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/";						// folder path +"/" e.g : /mnt/sdcard/anw_note/

    	if(dir.indexOf(upperPath) >= 0) {
    		String num = dir.substring(upperPath.length(), dir.length());		// 숫자 부분이 있는 문자열 e.g : /mnt/sdcard/anw_note/1302224564067 일때 truncated 된 1302224564067 반환
    		result = num.hashCode();											// hashCode 의 값
    	}
    	
    	return result;
    }
    
    /**
     * Turns a content Uri into a file path. Images from certain photo, attachment and gallery
     * provider authorities are decoded and saved as a fixed JPEG in the note root, whose path is
     * returned; if decoding fails, the Uri's own path is returned. Media documents look up their
     * image id's DATA column, downloads documents go through getDataColumn, and external-storage
     * documents join a volume root with the relative part. Other content Uris query DATA directly,
     * and non-content Uris return their path. Any exception gives null.
     */
    public static String getFilePathToUri( Context context, Uri uri ) {

    	if ( uri == null || uri.toString() == null || uri.getPath() == null) {
    		return null;
		}
		
		String mToken = uri.toString();
        String mFilepath = uri.getPath();
		
		try {
			// 파일경로 얻기..
			if( mToken.indexOf("content://") >= 0 ) {
				
				// google picasa가 동작될 경우
				if( mToken.indexOf("//com.android.gallery3d.provider/picasa/item/") >= 0 ) {
					InputStream is = context.getContentResolver().openInputStream(uri);
					Bitmap image = BitmapFactory.decodeStream(is);
					if (is != null) {
						is.close();
					}

		            if ( image != null ) {
		                mFilepath = SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/" + "Picasa.jpg"; 
		                saveBitmap(image, mFilepath, Bitmap.CompressFormat.JPEG);
		            }
				}
				// Google Photo, Email 첨부 파일인 경우
				else if( (mToken.indexOf("//com.google.android.apps.photos.content/") >= 0)
					|| (mToken.indexOf("//com.android.email.attachmentprovider/") >= 0) ) {
					InputStream is = context.getContentResolver().openInputStream(uri);
					Bitmap image = BitmapFactory.decodeStream(is);
					if (is != null) {
						is.close();
					}

					if ( image != null ) {
    	    			mFilepath = SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/Picasa.jpg"; 
    	                saveBitmap(image, mFilepath, Bitmap.CompressFormat.JPEG );
					}
				}
				// content://com.android.providers.media.documents/document/image%3A5100 형식의 Uri
                else if( mToken.indexOf("//com.android.providers.media.documents") >= 0 ) {
                	 String wholeID = DocumentsContract.getDocumentId(uri);

                	 // Split at colon, use second item in the array
                	 String id = wholeID.split(":")[1];

                	 String[] column = { MediaStore.Images.Media.DATA };     
                	 String sel = MediaStore.Images.Media._ID + "= ?";

                	 Cursor cursor = context.getContentResolver().
                	                           query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                	                           column, sel, new String[] { id }, null);
                	 if(cursor.getCount()==0){
                		 cursor.close();
                		 mFilepath = null;
                	 }
                	 else { 
                		 int columnIndex = 0;

                		 cursor.moveToNext(); 
                		 columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA); 
                		 mFilepath = cursor.getString(columnIndex); 

                		 cursor.close();
                	 }
                }
                else if( mToken.indexOf("//com.android.providers.downloads.documents") >= 0 ) {

                	final String id = DocumentsContract.getDocumentId(uri);
                    final Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    mFilepath = getDataColumn(context, contentUri, null, null);

                }
                else if( mToken.indexOf("//com.android.externalstorage.documents") >= 0 ) {

                	final String docId = DocumentsContract.getDocumentId(uri);
                    final String[] split = docId.split(":");
                    final String type = split[0];

                    // Ids look like "primary:DCIM/a.jpg": "primary" maps to primary external
                    // storage, and any other volume to the removable one found by
                    // getSdStorageDirectory.
                    if ("primary".equalsIgnoreCase(type)) {
                        mFilepath = Environment.getExternalStorageDirectory() + "/" + split[1];
                    } else {
                    	File SdFile = getSdStorageDirectory(context);
                    	if(SdFile != null) {
                            mFilepath = SdFile.getAbsolutePath() + "/" + split[1];
                    	}else {
                    		mFilepath = null;
                    	}
                    }
                }
                else {
        			Cursor c = context.getContentResolver().query( uri, null, null, null, null );
        			if(c.getCount()==0){
        				c.close();
                	 }
        			else {
        	        	int columnIndex = 0;

        	        	c.moveToNext();
        	            columnIndex = c.getColumnIndex((String) MediaStore.Images.ImageColumns.DATA);
        	            mFilepath = c.getString( columnIndex );

        	            c.close();
        			}
				}
            }
		} catch (Exception e) {
            mFilepath = null; 
		}
		
        return mFilepath;
    }
    
    /**
     * Reuses one Toast: its text is replaced with the string resource msg and it is shown again. A
     * null toast is ignored.
     */
    public static void callToast(Toast toast, int msg) {
    	
    	if(toast != null) {
    		try {
    			toast.setText(msg);
    			toast.show();
    		}catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * Maps a save state to a message resource: 0 saved, 1 no storage, 2 storage shortage, 3 enter
     * content, and any other value save failed.
     */
    public static int getMsgToSaveState(int state) {
    	int res = R.string.saved;
    	
    	switch (state) {
		case 0:
	    	res = R.string.saved;
			break;
		case 1:
	    	res = R.string.no_sdcard;
			break;
		case 2:
	    	res = R.string.storageshortage;
			break;
		case 3:
			res = R.string.inputcontent;
			break;
		default:
	    	res = R.string.savefailed;
			break;
		}
    	
    	return res;
    }
    
    
    /**
     * Launches a fixed file-manager activity with the target path as an extra. NEW_TASK allows the
     * call from a non-activity context, and startActivity throws ActivityNotFoundException when
     * that activity is not installed.
     */
    public static void callFileManagerToFolder(Context context, String path) {
    	
		Intent intent = new Intent();
		
		intent.setClassName("com.almero.filemanager", "com.almero.filemanager.MainView");
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.putExtra("com.almero.filemanager.FileManager.GOTO_TARGET_PATH", path);
		
		context.startActivity(intent);
	}
    
    /**
     * Euclidean distance: (0, 0) to (3, 4) gives 5.
     */
    public static float getDistence(float x1, float y1, float x2, float y2) {
    	float x = 0, y = 0;
    	float result = 0;
    	
    	x = Math.abs(x1 - x2);	// |a|
    	y = Math.abs(y1 - y2);	// |b|
    	
    	result = (float) Math.sqrt((x * x) + (y * y));	// c = √(a² + b²)
    	
    	return result;
    }
    
    /**
     * Reads the kernel's battery capacity file and parses its first line as a percentage. The
     * folder name depends on whether the API level is at least 14. Any failure, including a
     * missing file or non-numeric text, reports 100.
     */
    public static int getBatteryLevel() {
    	File batteryLevel = null;
        InputStream inputStream = null;
        int level = 100;

        if(Build.VERSION.SDK_INT >= 14) {
        	batteryLevel = new File("/sys/class/power_supply/battery", "capacity");
        }else {
        	batteryLevel = new File("/sys/class/power_supply/batterys", "capacity");
        }

        try {
            inputStream = new FileInputStream(batteryLevel);
            int inputSize = inputStream.available();
            byte[] data = new byte[inputSize];

            int bytesRead = inputStream.read(data);
            if(bytesRead > 0) {
                level = Integer.parseInt( new String(data).split("\n")[0]);		// 파일에 적힌 배터리 잔량 값을 정수형으로 변환시킴
            }
        }catch (NumberFormatException e) {
        	e.printStackTrace();
        	level = 100;
        }catch (FileNotFoundException e) {
            e.printStackTrace();
            level = 100;
    	} catch (IOException e) {
    		e.printStackTrace();
            level = 100;
    	} finally{
            if(inputStream != null) {
                try {
                    inputStream.close();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    	return level;
    }
    
    /**
     * 멀티터치 사용시 객체의 이동 거리를 구함
     * @param nextX
     * @param nextY
     * @param prevX
     * @param prevY
     * @return
     */
    public static PointF getItemMoveDistance(float nextX, float nextY, float prevX, float prevY) {
    	// Returns next minus previous on each axis, pushed 0.1 further from zero on nonzero axes:
    	// a move of 3 gives 3.1, -2 gives -2.1, and 0 stays 0.
    	PointF point = new PointF(nextX - prevX, nextY - prevY);
    	
    	if(point.x < 0) {
    		point.x -= 0.1f;
    	}else if(point.x > 0) {
    		point.x += 0.1f;
    	}
    	
    	if(point.y < 0) {
    		point.y -= 0.1f;
		}else if(point.y > 0) {
			point.y += 0.1f;
		}
    	
    	return point;
    }    
    
    /**
     * Scales a size meant for a 480-wide layout by 1.5 and by the width ratio: with mSize[0] at
     * 1080, 100 gives (int)(100 * 1.5 * 2.25) = 337.
     */
    public static int getTemplateRateWidth(int size) {
    	int realSize = 0;
    	float rateX = 0f;

    	rateX = SettingInfo.mSize[0] / 480.0f;
    	realSize = (int)(size * 1.5f * rateX);

    	return realSize;
    }

    /**
     * Height counterpart measured against 690: with mSize[1] at 1380, 100 gives 300.
     */
    public static int getTemplateRateHeight(int size) {
    	int realSize = 0;
    	float rateY = 0f;

    	rateY = SettingInfo.mSize[1] / 690.0f;
    	realSize = (int)(size * 1.5f * rateY);

    	return realSize;
    }
    
    /**
     * Asks the window manager service through a hidden system interface. When the remote call
     * fails, it assumes a navigation bar is present.
     */
    public static boolean hasNavigationBar() {
    	IWindowManager iwm = IWindowManager.Stub.asInterface(ServiceManager.getService( Context.WINDOW_SERVICE));
    	
    	try {
			if(iwm.hasNavigationBar(Display.DEFAULT_DISPLAY) == false) {
				return false;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	
    	return true;
    }
    
    /**
     * 마운트된 외장 SD 카드의 폴더. 없으면 null.
     */
    public static File getSdStorageDirectory(Context context) {
    	// Returns the directory of the first removable volume in MEDIA_MOUNTED state, or null.
    	// StorageVolume.getDirectory exists only from API 30.
    	StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
    	for (StorageVolume volume : sm.getStorageVolumes()) {
    		if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState()))
    			return volume.getDirectory();
    	}
    	return null;
    }
    
    /**
     * Returns the text from the last '.' on, dot included: "clip.mp4" gives ".mp4", and a name
     * with no dot gives "".
     */
    public static String getVideoFileExtension(String fileName) {
    	String extension = "";
    	
    	for(int i = fileName.length()-1; i >= 0; i--) {
    		if(fileName.charAt(i) == '.') {
    			extension = fileName.substring(i, fileName.length());
                break;
            }
        }
    	
    	return extension;
    }
    
    
    /**
     * Writes bitmap at quality 100 to a fresh path from getExportFilePath(0) and returns that
     * path, or null when the write fails. The file name always ends in .jpg; format controls only
     * the encoding.
     */
    public static String exportSaveBitmap(Bitmap bitmap, Bitmap.CompressFormat format) {
        File file = null;
        FileOutputStream fos = null;
        String filePath = null;

        if(bitmap == null) {
            filePath = null;
        }else {
            filePath = getExportFilePath(0);
            file = new File(filePath);
            try {
                file.createNewFile();

                fos = new FileOutputStream(file);
                bitmap.compress(format, 100, fos);
                fos.flush();
                fos.getFD().sync();

            }catch (FileNotFoundException e) {
                filePath = null;
                e.printStackTrace();
            }catch (IOException e) {
                filePath = null;
                e.printStackTrace();
            }

            if(fos != null) {
                try {
                    fos.close();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return filePath;
    }

    /**
     * Creates the export folder, then saves text to a fresh .txt path.
     */
    public static String exportSaveText(String text) {
        File dir = null;
        String filePath = null;
        
        dir = new File(SkyPenConst.SKYPEN_PATH);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        filePath = getExportFilePath(1);
        return saveText(text, filePath);
    }

    /**
     * Builds "Note_" plus today's date plus the extension in SKYPEN_PATH, adding "(1)", "(2)" and
     * so on until the name is free: with Note_X.jpg and Note_X(1).jpg taken, the result is
     * Note_X(2).jpg. Types outside 0 to 3 give null. No file is created, so two callers can
     * receive the same name.
     */
    public static String getExportFilePath(int extType) {
        String filePath = null;
        String fileExt = null;
        String date = null;
        String fileTitle = null;
        boolean bExist = true;
        int fileIndex = 0;

        switch(extType) {
        case 0: // jpg
            fileExt = ".jpg";
            break;
        case 1: // text
            fileExt = ".txt";
            break;
        case 2: // pdf
            fileExt = ".pdf";
            break;
        case 3: // psf
            fileExt = ".psf";
            break;
        default:
            return null;
        }

        date = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
        fileTitle = "Note_" + date;
        filePath = SkyPenConst.SKYPEN_PATH + "/" + fileTitle + fileExt;

        File file = new File(filePath);
        while(bExist) {
            if(file.exists()) {
                fileIndex += 1;
                filePath = SkyPenConst.SKYPEN_PATH + "/" + fileTitle + "(" + fileIndex + ")" + fileExt;
                file = new File(filePath);
            }else {
                bExist = false;
            }
        }

        return filePath;
    }

    /**  
     * check MyCertificate.bin File
     * @return
     */
    public static boolean checkMyScriptCertFile(Context context) {

    	// True only when the asset opens; a missing asset makes open throw IOException, which
    	// leaves the result false.
    	boolean result = false;
        try {
            InputStream stream = context.getAssets().open("MyCertificate.bin");

            if (stream != null) {
            	result = true;
            }
        } catch (IOException e) {
        }

        return result;
    }

    
    /**
     * Registers an existing file in the external images table. DATA holds its path and both names
     * come from the last path segment. DATE_TAKEN is in milliseconds while the added and modified
     * dates are in seconds, and SIZE is the file length. Returns the new Uri, or null for a null
     * path.
     */
    public static Uri insertMediaDB(Context context, String filePath, String mimeType) {

    	ContentResolver resolver = null;
        ContentValues imageValues = null;
        Uri uri = null;
        File file = null;
        String fileName = null;
        long currTime = 0;

        if(filePath != null) {
        	currTime = System.currentTimeMillis();
            file = new File(filePath);
            fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

            imageValues = new ContentValues();
            imageValues.put(MediaStore.Images.Media.DATA, filePath);
            imageValues.put(MediaStore.Images.Media.TITLE, fileName);
            imageValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            imageValues.put(MediaStore.Images.Media.DESCRIPTION, "");
            imageValues.put(MediaStore.Images.Media.DATE_TAKEN, currTime);
            imageValues.put(MediaStore.Images.Media.DATE_ADDED, currTime / 1000);
            imageValues.put(MediaStore.Images.Media.DATE_MODIFIED, currTime / 1000);
            imageValues.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            imageValues.put(MediaStore.Images.Media.ORIENTATION, 0);
            imageValues.put(MediaStore.MediaColumns.SIZE, file.length());

            resolver = context.getContentResolver();
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues);
        }

        return uri;
    }
    
    /**
     * Loads the native library packaged by nu.pattern.OpenCV. An UnsatisfiedLinkError gives false;
     * other errors propagate.
     */
    public static boolean initOpenCV() {
    	boolean laded = true;
    	
		try {
			nu.pattern.OpenCV.loadLocally();
		} catch (UnsatisfiedLinkError e) {
			if(DEBUG)Log.e(TAG, "OpenCV error: " + "Cannot load info library for OpenCV");
			laded = false;
		}
    	
		if(DEBUG)Log.d(TAG, "initOpenCV() result:" + laded);
		
		return laded;
    }

    /**
     * True when the chosen storage has 50 MB or less free: location 0 checks primary and location
     * 1 secondary storage. Other location values give false. A missing secondary directory reads
     * as 0 MB and therefore gives true.
     */
    public static boolean checkEmptySdcardSpace() {
        boolean empty = false;
        
        if(SettingInfo.mLocation == 0 && sdcardStorageCheck("mega") <= 50) {		// 내부 SDCard
        	empty = true;
        }else if(SettingInfo.mLocation == 1 && sdcardExtStorageCheck("mega") <= 50) {	// 외부 SDCard
        	empty = true;
        }

        return empty;
    }

    /**
     * 네비바 관련 시스템 설정값 알아오는 함수
     */
    public static int getNavigationType(Context context) {
        // The system setting is read only when USE_SELECTABLE_NAVIBAR_SHOW is on. A missing
        // setting, or a value outside 0 to 3, gives 0.
        int type = 0;
        
        if(SkyPenFeature.USE_SELECTABLE_NAVIBAR_SHOW) {			//navigation bar 보여주기 지원 폰인 경우
			try {
				// 0 : full navi
				// 1 : thin navi
				type = Settings.System.getInt(context.getContentResolver() , "navigationbar_mode");
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
				
			if(type < 0 || type >= 4) {		// 잘못된 값은 full 로 보정
				type = 0;
			}
        }
        
        return type;
    }

    /**
     * 네비바 관련 높이값을 알아오는 함수
     */
    public static int getNaviHeight(Context context) {
    	// Types 2 and 3 pass getNavigationType's range check but match neither branch, so they
    	// give height 0.
    	int height = 0;
    	int naviType = getNavigationType(context);
    	
    	if(naviType == 1) {			// thin navi
    		height = context.getResources().getInteger(R.integer.NAVI_THIN_HEIGHT);
    	}else if(naviType == 0) {	// full navi
    		height = context.getResources().getInteger(R.integer.NAVI_PORT_HEIGHT);
    	}

    	return height;
    }
    
    /**
     * Empties and recreates a temp folder under SKYPEN_PATH, copies each file there as Note0.jpg,
     * Note1.jpg and so on, and overwrites the caller's array with those paths in place. The new
     * path is stored whether or not its copy succeeded.
     */
    public static String[] copyMemoViewForPDF(String[] arrFilePath) {
    	String filePath = null;
    	String filePath2 = null;
    	File dir = null;
    	File copyFile = null;
    	File file = null;
    	
    	filePath = SkyPenConst.SKYPEN_PATH + "//temp";
    	removeFolder(filePath);
        dir = new File(filePath);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        
		for(int i = 0; i < arrFilePath.length; i++) {
			filePath2 = filePath + "/Note" + i + ".jpg";
			copyFile = new File(arrFilePath[i]);
			file = new File(filePath2);
			copyFile(copyFile, file);
			
			arrFilePath[i] = filePath2;
		}
		
		return arrFilePath;
    }
    
    /**
     * Recursively opens the folder and every file and subfolder inside it to all users for read,
     * write and execute. A path that is not a readable directory is left unchanged.
     */
    public static void changeFolderPermission(String folderPath) {
        File[] FileList = null;
        File f = null;

        FileList = new File(folderPath).listFiles();
        f = new File(folderPath);
        
        if(FileList == null || f == null) {
        	return;
        }

        f.setReadable(true, false);
        f.setWritable(true, false);
        f.setExecutable(true, false);

        for(int i = 0; i < FileList.length; i++) {
            if(FileList[i].isDirectory()) {
                changeFolderPermission(FileList[i].getPath());
            }else {
                FileList[i].setReadable(true, false);
                FileList[i].setWritable(true, false);
                FileList[i].setExecutable(true, false);
            }
        }
    }

    /**
     * 1.PageDB OldID를 NewID로 수정
     * 2.NewID 노트를 일반노트로 만들기
     * @param context
     * @param oldId
     * @param newId
     * @param noteName
     */
    public static void firstPageReoder(Context context, int oldId, int newId, String noteName) {
        // Siblings are re-pointed first, so newId, which had firstpage_id oldId, briefly points at
        // itself until the second update resets it to 0 and gives it noteName.
        ContentResolver resolver = context.getContentResolver();
    	ContentValues values = new ContentValues();
    	
    	// modify sibling page
    	values.put("firstpage_id", newId);
    	resolver.update(SkyPenProvider.CONTENT_URI, values, "firstpage_id = " + oldId, null);
    	
    	// modify page 
    	values.clear();
    	values.put("firstpage_id", 0);
    	values.put("name", noteName);
    	resolver.update(SkyPenProvider.CONTENT_URI, values, "_id = " + newId, null);
    }
    
    /**
     * Inserts a page row into a provider at a fixed authority. Index 0 makes a first page with the
     * name, plus a cover path when cover.png exists in the folder. Any other index makes page
     * number index under pageFirstID. Returns the new row id; a null insert result makes parseId
     * throw.
     */
    public static int insertVnoteDB(Context context, String pageDir, String makeNoteName, int pageFirstID, int index){
    	Uri CONTENT_URI = Uri.parse("content://com.almero.app.secretbox.skypen/sketch");
		
		int id = 0;
    	ContentResolver resolver = context.getContentResolver();
    	Uri uri = null;
        ContentValues values = new ContentValues();
        
        if (index == 0) {
        	// 첫 페이지 : 커버 이미지가 있으면 함께 저장
        	File coverFile = new File(pageDir+"/"+"cover.png");
            String path = getFilePath(pageDir, 0);
            values.put("dir", pageDir);
            values.put("path", path);
            values.put("name", makeNoteName);
            
            if(coverFile.exists() ) {
            	values.put ("cover",coverFile.getPath());
            }
 
        } else {
        	// 이후 페이지
            values.put("page_number", index);
            values.put("firstpage_id", pageFirstID);

        	String path = getFilePath(pageDir, 0);
            values.put("dir", pageDir);
            values.put("path", path);
        }
        uri = resolver.insert(CONTENT_URI, values);
        
        id = (int)ContentUris.parseId(uri);
       
        return id;
    }
    
    /**
     * True when any of up to 50 running services belongs to SERVICE_PACKAGE_NAME. From API 26,
     * getRunningServices reports only the caller's own services.
     */
    public static boolean getMoveServiceExsit(Context context) {
    	boolean result = false;
    	
    	ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    	List<ActivityManager.RunningServiceInfo> info = manager.getRunningServices(50);
    	
    	for (int i = 0; i<info.size(); ++i) {
    		ActivityManager.RunningServiceInfo runService = info.get(i);
    		String packageName = runService.service.getPackageName();
    		
    		if(packageName.equals(SkyPenConst.SERVICE_PACKAGE_NAME)) {
    			result = true;
    			break;
    		}
    	}
    	
    	return result;
    }
    
    /**
     * Starts the move service by explicit component, passing the note ids and move type 0.
     */
    public static void callMoveService(Context context, int[] noteId) {
        int TO_SAFE = 0;
        Intent service = new Intent();
        ComponentName  comp = new ComponentName(SkyPenConst.SERVICE_PACKAGE_NAME
                ,SkyPenConst.SERVICE_PACKAGE_NAME + ".service.MoveNoteService");
        service.setComponent(comp);
        service.putExtra("MoveNoteId", noteId);
        service.putExtra("ToMoveType", TO_SAFE);
        context.startService(service);
    	
    }
    
    public static void setLockRecentApp(Context context, boolean set) {
    	if(SkyPenFeature.USE_SECRET_BOX) {
    	}
    }
    
    /**
     * 			Cover 썸네일 생성 함수(Iamge + Text)
     * @param context
     * @param width
     * @param height
     * @param fontinfo
     * @return
     */
    public static Drawable getTextBackDrawable(Context context, int width, int height, FontInfoByte fontinfo) {
    	// Draws a background box. When mBackLineSize is nonzero, a stroke border of that many dp
    	// is drawn in mBackLineColor, then the fill is inset by half the stroke: a 4 px border on
    	// 100x60 fills from (2, 2) to (98, 58). An immutable copy is wrapped in the drawable and
    	// the work bitmap is recycled. A zero or negative size gives null.
    	Drawable drawable = null;
    	Canvas canvas = null;
    	int line = 0;
    	Bitmap bitmap = null;
    	Paint linepaint = null;
    	Paint backpaint = null;
    	
    	if((width > 0) && (height > 0)) {
    		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    		canvas = new Canvas(bitmap);
    		
    		line = getPxFromDip(context, fontinfo.mBackLineSize);
    		
    		if(line != 0) {
	    		linepaint = new Paint();
	    		linepaint.setColor(fontinfo.mBackLineColor);
	    		linepaint.setStyle(Paint.Style.STROKE);
	    		linepaint.setStrokeWidth(line);
	    		canvas.drawRect(0, 0, width, height, linepaint);
    		}
    			
    		backpaint = new Paint();
    		backpaint.setColor(fontinfo.mBackFillColor);
    		backpaint.setStyle(Paint.Style.FILL);
    		canvas.drawRect(line / 2, line / 2, width - (line / 2), height - (line / 2), backpaint);
    		
	    	drawable = new BitmapDrawable(bitmap.copy(Bitmap.Config.ARGB_8888, false));
    		bitmap.recycle();
    	}
    	
    	return drawable;
    }
    
    /**
     * Builds a color from the fill color. Type 0 replaces alpha with value (0 to 255) and keeps
     * RGB. Type 1 keeps alpha, forcing 0xff when it was 0, and takes RGB from value. Type 2 uses
     * value whole, and any other type returns the fill color. Example: fill 0x80112233 with type 0
     * and value 255 gives 0xFF112233.
     */
    public static int makeColorFromARGB(int type, int value, FontInfoByte fontinfo) {
    	int result = fontinfo.mBackFillColor;
    	
    	switch (type) {
		case 0:
			result = (value << 24) | (fontinfo.mBackFillColor & 0x00ffffff);
			break;
		case 1:
			int tmpColor = fontinfo.mBackFillColor & 0xff000000;
			if( tmpColor == 0x00000000) {
				tmpColor = 0xff000000;
			}
			result = tmpColor | (value & 0x00ffffff);
			break;
		case 2:
			result = value;
			break;
		}
    	
    	return result;
    }
    
    /**
     * Counts every row in a sketch table at a fixed authority; 0 when that provider is unavailable
     * and the query returns null.
     */
    public static int getSafeNoteCount(Context context) { 

    	Uri CONTENT_URI = Uri.parse("content://com.almero.app.secretbox.skypen/sketch");  
        String[] PROJECTION_DETAIL = {"_id"};
        ContentResolver resolver = context.getContentResolver();
        int number = 0;
        
        Cursor cursor = resolver.query(CONTENT_URI, PROJECTION_DETAIL, null, null, null);        
        if(cursor != null) { 
        	number = cursor.getCount();
        }        
        if(cursor != null){
            cursor.close();
        }
        
        return number;
    }
    
    /**
     * True when this package appears in a settings table at a fixed authority. The package name
     * goes in as a LIKE argument, so any '_' in it matches any single character.
     */
    public static boolean getRegSecretMode(Context context) {
    	Uri CONTENT_URI = Uri.parse("content://com.almero.app.secret.settings/table_secret_apps_settings");
    	
    	boolean result = false;
    	String[] PROJECTION_DETAIL = {"package_name"}; 
    	String[] searchKeyword = {context.getPackageName()}; 
    	String searchWhere = "package_name LIKE ?"; 
    	
    	Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION_DETAIL, searchWhere, searchKeyword, null); 
    	if(cursor != null) { 
    		if(cursor.getCount() > 0) {
    			result = true;
    		}
    		cursor.close();
    	}
    	
    	return result;
    }
    
    /**
     * Reads a persistent system property: 1 means the mode is on, and any other value or no value
     * means off.
     */
    private static boolean isSecretMode() {
    	int secret_mode = SystemProperties.getInt("persist.vega.secretmode", 0);
    	return (secret_mode == 1)? true:false;
    }
    
    /**
     * Reads the first column of the first row. Any exception, including a missing provider, leaves
     * 0, which reads as locked.
     */
    private static boolean getSecretModeUnlock(Context context) {
    	int ret = 0;
    	
    	try {
	    	Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.almero.app.safebox/settings"), 
	    			new String[]{"setting_secret_mode_unlock"} ,
	    			null, null, null);
	    	
	    	if(cursor != null) {
	    		if(cursor.moveToFirst()) {
	    			ret = cursor.getInt(0);
	    		}
	    	}
	    	
	    	if(cursor != null) {
	        	cursor.close();
	        } 
    	}catch (Exception e) {
    	}
    	
    	return (ret!=0)? true:false;
    }    
    
    /**
     * True only when the property reports the mode on and the provider reports it unlocked.
     */
    public static boolean isSecretModeUnLock(Context context) {
    	boolean isSecretMode = isSecretMode();
    	boolean isSecretModeUnlock = getSecretModeUnlock(context);
    	return (isSecretMode && isSecretModeUnlock);
    }
    
    /**
     * Returns the _data column of the first row, or null. The cursor is closed on every path, but
     * exceptions from the query reach the caller.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {

        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
    
    
    // permission : android.permission.WRITE_EXTERNAL_STORAGE
    public static boolean checkStoragePermission(Context context) {
        // Below API 23 permissions are granted at install, so the state is 0 and the result true.
        // From API 23 on, the result reflects the runtime grant, and -1 is recorded when it is
        // denied.
        boolean resultBool = true;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        	mStoragePermission = 0;
        }else {
	        if(context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            	mStoragePermission = -1;
	        	resultBool = false;
	        }else {
            	mStoragePermission = 0;
	        }
        }

        return resultBool;
    }
    
    public static void setStoragePermission(int set) {
        
        // Below API 23 the value passed in is ignored and 0 is stored.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        	mStoragePermission = 0;
        }else {
    	    mStoragePermission = set;
        }
        return;
    }
    
    public static int getStoragePermission() {
        
        // Below API 23 the result is always 0.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        	mStoragePermission = 0;
        }

        return mStoragePermission;
    }
}
