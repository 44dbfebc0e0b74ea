package com.almero.app.skypen.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.adapter.SimpleAdapter;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.listener.SdCardListener;
import com.almero.app.skypen.component.listener.TemplateDialogListener;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.fragment.FolderGridFragment;
import com.almero.app.skypen.fragment.FolderListFragment;
import com.almero.app.skypen.fragment.GalleryFragment;
import com.almero.app.skypen.fragment.LockInputFragment;
import com.almero.app.skypen.fragment.SkyPenViewFragment;
import com.almero.app.skypen.page.customview.SkyPenMainLayout;
import com.almero.app.skypen.page.customview.lFilter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class SkyPenMain extends Activity implements SearchView.OnQueryTextListener, SkyPenViewFragment.Callback, FolderGridFragment.Callback, FolderListFragment.Callback, GalleryFragment.Callback, SdCardListener, SearchView.OnSuggestionListener, LockInputFragment.Callback, TemplateDialogListener {
        
    private int                     mFolderId;
    
    private Menu                    mMenu;
    
    private int                     mSketchId;
    
    private int                     mFirstPageId, mSubFirstPageId;
    
    private FolderListFragment      mFolderList, mSubFolderList;

    private FolderGridFragment      mFolderThumbList, mSubFolderThumbList;
    
    private GalleryFragment         mThumbGallery;
    
    private SkyPenViewFragment      mView;

    private Dialog                  mSelectMenuPopup;
        
    private EditText                mInputNameView;
    
    private RelativeLayout          mLockLayout;
    
    private Handler                 mHandler;
    
    private boolean                 mFolderThumb;
    
    private boolean                 mAttachMode;
    
    private String                  mSearch;
  
    private SearchView              mSearchView;
    
    private SkyPenMainLayout        mMainLayout;
    
    private Toast                   mToast;
    
    
    /**
     * Matches file names that start with "MemoView" and end with ".jpg" (case-sensitive), such as
     * "MemoView_1.jpg". These are the images sent from a note's directory.
     */
    private class fileFilter implements FilenameFilter { // 노트 폴더 안의 MemoView jpg 파일을 찾는 용도
        public boolean accept(File dir, String name) {
            return (name.startsWith("MemoView") && name.endsWith(".jpg"));
        }
    };
    
    /**
     * Builds a two-entry delete menu. Entry 0 always opens delete mode. Entry 1 deletes the
     * selected sub-folder or note. If the selected position is a folder whose sub-list is null or
     * empty, the menu is skipped and delete mode opens directly.
     */
    private void showDeleteMenu() {
        String[] str = new String[2];
        boolean[] sets = {true, true};
        
        // Inside a folder (mFolderId > 0) entry 0 is always the plain list delete. At top level
        // the wording depends on whether the active view holds any folders.
        if(mFolderId > 0) {
            str[0] = getString(R.string.delete_menu_list);
        } else {
            if(mFolderThumb) {
                if(mFolderThumbList.getFolderCount() > 0) {
                    str[0] = getString(R.string.delete_menu_main_list);
                } else {
                    str[0] = getString(R.string.delete_menu_list);
                }
            } else {
                if(mFolderList.getFolderCount() > 0) {
                    str[0] = getString(R.string.delete_menu_main_list);
                } else {
                    str[0] = getString(R.string.delete_menu_list);
                }
            }
        }
                
        if(mFolderThumb) {
            // The list is refreshed before its position and count are compared, so the choice
            // reflects current data. Positions below getFolderCount() are folders, and positions
            // at or above it are notes.
            mFolderThumbList.refreshList();
            if(mFolderThumbList.getCurrentPos() < mFolderThumbList.getFolderCount()) {                
                if(mSubFolderThumbList != null && mSubFolderThumbList.getCount() > 0) {
                    str[1] = getString(R.string.delete_menu_list);
                } else {
                    gotoDeleteMode();
                    return;
                }
            } else {
                str[1] = getString(R.string.delete_menu_note);
            }
        } else {
            mFolderList.refreshList();
            if(mFolderList.getCurrentPos() < mFolderList.getFolderCount()) {
                if(mSubFolderList != null && mSubFolderList.getCount() > 0) {
                    str[1] = getString(R.string.delete_menu_list);
                } else {
                    gotoDeleteMode();
                    return;
                }
            } else {
                str[1] = getString(R.string.delete_menu_note);
            }
        }
        
        SimpleAdapter adapter = new SimpleAdapter(this, str, sets);
        mSelectMenuPopup = new AlertDialog.Builder(this)
        .setTitle(R.string.delete)
        .setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {                
                switch(which) {
                case 0:
                    gotoDeleteMode();
                    break;
                case 1:
                    if(mFolderThumb) {
                        if(mFolderThumbList.getCurrentPos() < mFolderThumbList.getFolderCount()) {
                            // A visible lock layout means the item is locked, so a password is
                            // asked first. Code 9 is used on the sub-folder path and 10 on the
                            // note path, so the two branches stay apart once the password is
                            // entered.
                            if(mLockLayout.getVisibility() == View.VISIBLE) {
                                showPasswordInput(R.string.input_password, 9);
                            } else {
                                gotoDeleteSubFolder();
                            }
                        } else {                    
                            if(mLockLayout.getVisibility() == View.VISIBLE) {
                                showPasswordInput(R.string.input_password, 10);
                            } else {
                                deleteFirstPage();
                            }
                        }
                    } else {
                        if(mFolderList.getCurrentPos() < mFolderList.getFolderCount()) {
                            if(mLockLayout.getVisibility() == View.VISIBLE) {
                                showPasswordInput(R.string.input_password, 9);
                            } else {
                                gotoDeleteSubFolder();
                            }
                        } else {                    
                            if(mLockLayout.getVisibility() == View.VISIBLE) {
                                showPasswordInput(R.string.input_password, 10);
                            } else {
                                deleteFirstPage();
                            }
                        }
                    }
                    break;
                }
            }
        })
        .create();
        mSelectMenuPopup.show();
        // The field is cleared on dismiss so it does not keep pointing at a closed dialog.
        mSelectMenuPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface arg0) {
                mSelectMenuPopup = null;    
            }
        });
    }
    
    /**
     * When mFirstPageId is -1, the id comes from mSubFirstPageId, the item picked in the
     * sub-folder list.
     */
    private void procReNameSave(String name) {
        int id;
        
        if(mFirstPageId != -1) id = mFirstPageId;
        else id = mSubFirstPageId;
        
        ContentValues values = new ContentValues();
        values.put("name", name);        
        Util.setDbUpdate(this, id, values);
        
         Util.callToast(mToast, R.string.saved);
    }
    
    /**
     * With initName true, the field is prefilled with the selected item's current name. With false
     * it starts empty and s1 stays null.
     */
    private void callRenamePopup(boolean initName) {
        mInputNameView = new EditText(new ContextThemeWrapper(this, R.style.main_theme));
        String name = null;
        if(initName) {
            if(mFirstPageId != -1) {
                if(mFolderThumb) {
                    name = mFolderThumbList.getSketchFileName(mFolderThumbList.getCurrentPos());
                } else {
                    name = mFolderList.getSketchFileName(mFolderList.getCurrentPos());
                }
            } else {
                if(mFolderThumb) {
                    name = mSubFolderThumbList.getSketchFileName(mSubFolderThumbList.getCurrentPos());
                } else {
                    name = mSubFolderList.getSketchFileName(mSubFolderList.getCurrentPos());
                }
            }            
            mInputNameView.setText(name);
        }
        
        // The lFilter callback shows the input_limit toast. The filter is built with 200.
        mInputNameView.setFilters(new InputFilter[]{new lFilter(200, new lFilter.Callback() {
            public void lFilterMaxLenght() {
                Util.callToast(mToast, R.string.input_limit);
            }
        })});
        mInputNameView.setSingleLine();        
        // Selects the whole prefilled name so typing replaces it.
        mInputNameView.setSelection(0, mInputNameView.length());
        
        final String s1 = name;
        final AlertDialog popup = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.main_theme))
        .setView(mInputNameView)
        .setCancelable(true)
        .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The text is trimmed again here, and an all-blank name is never saved.
                String folderName = mInputNameView.getText().toString().trim();
                if (folderName.length() != 0) {
                    procReNameSave(folderName);
                }
            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();       
        popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface arg0) {
                mInputNameView = null;
            }
        });
        popup.setOnShowListener(new DialogInterface.OnShowListener() {            
            public void onShow(DialogInterface arg0) {
                // OK starts disabled. The text watcher enables it only when the trimmed text is
                // non-empty and differs from the prefilled name, so an unchanged rename cannot be
                // saved.
                Button okButton = popup.getButton(AlertDialog.BUTTON_POSITIVE);
                if (okButton != null) okButton.setEnabled(false);
                
                if (mInputNameView != null) {
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);                   
                    // The margins are given in dip and converted to pixels for the current screen
                    // density.
                    param.setMargins(Util.getPxFromDip(SkyPenMain.this, 14), 
                            Util.getPxFromDip(SkyPenMain.this, 12), 
                            Util.getPxFromDip(SkyPenMain.this, 14), 
                            Util.getPxFromDip(SkyPenMain.this, 13));                    
                    
                    mInputNameView.setLayoutParams(param);                   
                }
                mHandler.sendEmptyMessageDelayed(2, 200L);
            }
        });
        
        mInputNameView.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void afterTextChanged(Editable s) {
                    Button okButton = popup.getButton(AlertDialog.BUTTON_POSITIVE);
                    if (okButton != null) {                        
                        String str = mInputNameView.getText().toString().trim();
                        // When s1 is null (create mode), only emptiness is checked.
                        if (TextUtils.isEmpty(str) || (s1 != null && str.equals(s1))) {
                            okButton.setEnabled(false);
                        } else {
                            okButton.setEnabled(true);
                        }
                    }
                }
            });
        if(initName) popup.setTitle(R.string.change_foldername);
        else popup.setTitle(R.string.create_foldername);
        if (SkyPenFeature.USE_NEW_DIALOG_COMPONENT) {
            popup.setIcon (-2);
        }
        popup.show();
    }
    
    /**
     * Each path returned for the selected item is a note directory, and the first MemoView jpg in
     * it is attached. With more than one path, one ACTION_SEND_MULTIPLE carries every image found.
     * Paths whose listing returns null are left out. With exactly one path a single ACTION_SEND is
     * used, and with none nothing is sent.
     */
    private void sendMultiItem() {        
        if(Util.checkEmptySdcardSpace()) Util.callToast(mToast, R.string.internal_full);
        else {
            int id;
            if(mFirstPageId != -1) id = mFirstPageId;
            else id = mSubFirstPageId;

            ArrayList<String> imagePath = Util.getFirstPageData(this, id);        
            int count = imagePath.size();
            
            if(count > 1) {
                ArrayList<Uri> uris = new ArrayList<Uri>();
                for (int i = 0; i < count; i++) {
                    String getFileName = imagePath.get(i);
                    File dir = new File(getFileName);
                    File[] files = dir.listFiles(new fileFilter());
                    if (files != null) {  
                        Uri filePathUri = Uri.fromFile(files[0]);
                        uris.add(filePathUri);
                    }                
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                sendIntent.setType("image/jpeg"); //$NON-NLS-1$
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                onCreateChooseMemu(sendIntent, false);
            } else if(count == 1) {
                String getFileName = imagePath.get(0);
                File dir = new File(getFileName);
                File[] files = dir.listFiles(new fileFilter());
                if (files != null) {                                  
                    // file 을 전송하기 위해서 Uri 형태로 변환. 
                    Uri filePathUri = Uri.fromFile(files[0]);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg"); //$NON-NLS-1$
                    intent.putExtra(Intent.EXTRA_STREAM, filePathUri);
                    onCreateChooseMemu(intent, true);
                }
            }
        }
    }
    
    private void sendItem() {
        if(Util.checkEmptySdcardSpace()) Util.callToast(mToast, R.string.internal_full);
        else {
            String getFileName = mThumbGallery.getSketchName(mThumbGallery.getCurrentPos());

            File dir = new File(getFileName);
            File[] files = dir.listFiles(new fileFilter());
            if (files != null) {                                  
                // file 을 전송하기 위해서 Uri 형태로 변환. 
                Uri filePathUri = Uri.fromFile(files[0]);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg"); //$NON-NLS-1$
                intent.putExtra(Intent.EXTRA_STREAM, filePathUri);
                onCreateChooseMemu(intent, true);
            }
        }
    }
    
    /**
     * Cancels any notification posted under the same id as the note, removes the note's directory,
     * then deletes its database row. The directory name is resolved from the id before the row is
     * deleted.
     */
    private void deleteNoteById(int id) {
        NotificationManager mNotimanager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        mNotimanager.cancel(id);
        
        // File(파일, 썸네일) 삭제
        String dir = Util.getDirNameById(this, id);
        Util.deleteDir(dir);        
        
        // DB 데이터 Delete
        Util.setDbDelete(this, id);
    }
    
    /**
     * mFolderMode 1 is list view and 0 is thumbnail view. Both the main and sub-folder views
     * switch together. The menu then offers the other mode, and the new mode is saved to config
     * before the layout is told.
     */
    private void changeViewMode() {
        if(SettingInfo.mFolderMode == 1) {
            SettingInfo.mFolderMode = 0;
            changeToFolderThumb();
            changeToSubFolderThumb();
            mFolderThumb = true;
    
            mMenu.findItem(R.id.action_list_view).setVisible(true);
            mMenu.findItem(R.id.action_thumb_view).setVisible(false);
        } else {
            SettingInfo.mFolderMode = 1;
            changeToFolderList();
            changeToSubFolderList();
            mFolderThumb = false;
            
            mMenu.findItem(R.id.action_list_view).setVisible(false);
            mMenu.findItem(R.id.action_thumb_view).setVisible(true);
        }
        Util.saveConfig(this);
        
        mMainLayout.setThumbMode(mFolderThumb);
        
    }

    /**
     * With template true, the theme screen opens with request code 21 and gets the id as
     * "EDIT_ID". Otherwise a note is created at once through createTemplate(sketchId, 1).
     */
    private void gotoCreate(int sketchId ,boolean template) {
        if(Util.checkEmptySdcardSpace()) Util.callToast(mToast, R.string.internal_full);
        else {
            if (template) {            
                Intent intent = new Intent(this, SkyPenSetTheme.class);
                intent.putExtra("EDIT_ID", sketchId);
                startActivityForResult(intent, 21);
            } else {
                createTemplate(sketchId, 1);
            }
        }
    }

    private void gotoRearrenge(int folderId) {
        Intent intent = new Intent(this, SkyPenDragList.class);
        // The extra key is spelled "FIRST_PGAE_INDEX" and must match the key SkyPenDragList reads.
        intent.putExtra("FIRST_PGAE_INDEX", mFirstPageId);
        startActivityForResult(intent, 6);
    }
    
    @Override
    public boolean onQueryTextChange(String arg0) {
        // Returning false leaves text changes to SearchView's default handling.
        return false;
    }

    /**
     * Adds the query to the search table only when no row matches it with LIKE. If the query fails
     * and returns a null cursor, nothing is inserted. The query is then applied as a filter to
     * whichever main view is active.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        boolean insert = false;
        String[] PROJECTION_DETAIL = {"_id", SearchManager.SUGGEST_COLUMN_TEXT_1};
        ContentResolver resolver = getContentResolver();
        String[] args = {query};
        Cursor cursor = resolver.query(SkyPenProvider.CONTENT_SEARCH_URI, PROJECTION_DETAIL, SearchManager.SUGGEST_COLUMN_TEXT_1 + " LIKE ?", args, null);
        if(cursor != null) {
            if(cursor.getCount() == 0) insert = true;
            cursor.close();
        }        
        if(insert) {
            ContentValues values = new ContentValues();
            values.put(SearchManager.SUGGEST_COLUMN_TEXT_1, query);
            Util.searchDbInsert(this, values);
        }
        mSearch = query;
        if(mFolderThumb) {
            mFolderThumbList.setSearch(mSearch);
            mFolderThumbList.listAdapterRefresh();
        } else {
            mFolderList.setSearch(mSearch);
            mFolderList.listAdapterRefresh();
        }
        // Focus is cleared so the search field stops taking input after submit.
        mSearchView.clearFocus();
        
        // The authority must equal the one declared for the recent-suggestions provider. Mode 1 is
        // DATABASE_MODE_QUERIES, so only the query text is stored.
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, getPackageName() + ".SkyPenRecentSuggestionsProvider", 1);
        suggestions.saveRecentQuery(query, null);
        // Returning false lets SearchView continue its default submit handling.
        return false;
    }
    
    private void updateView() {
        // A sketch id of 0 means there is no open sketch to refresh. The folder id is set before
        // the sketch id so the refresh sees both.
        if(mSketchId != 0) {
            mView.setFolderId(mFirstPageId);
            mView.setSketchId(mSketchId);
            mView.reFresh();
        }
    }
    
    /**
     * Long clicks are ignored in attach mode. Otherwise the lock value of the item at the current
     * position decides which menu entries are shown.
     */
    private void showSubFolderLongClickPopup() {
        int lock;
        if(!mAttachMode) {
            if(mFolderThumb) {
                lock = mSubFolderThumbList.getSketchLock(mSubFolderThumbList.getCurrentPos());
            } else {
                lock = mSubFolderList.getSketchLock(mSubFolderList.getCurrentPos());
            }
            showFirstPageMenuPopup(lock);
        }
    }
    
    private void showFolderLongClickPopup() {
        int lock;
        if(!mAttachMode) {
            if(mFolderThumb) {
                lock = mFolderThumbList.getSketchLock(mFolderThumbList.getCurrentPos());
            } else {
                lock = mFolderList.getSketchLock(mFolderList.getCurrentPos());
            }
            showFirstPageMenuPopup(lock);
        }
    }
}
