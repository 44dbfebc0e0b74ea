/*
 * Lets the user pick a page template from action-bar tabs and hands the choice back to the calling
 * screen as a result. The tabs are a built-in basic grid, a built-in theme grid and, when
 * SkyPenFeature.USE_MAKE_TEMPLATE is set, a grid of user-made templates read from the template
 * content provider. mCurrTheme holds the selected tab index, and it drives initView, delete-menu
 * visibility, the empty-state view and the floating add button. Tapping a built-in item returns
 * TEMPLATE_SET and EDIT_ID and finishes. A long press on a user template opens a
 * rename/edit/delete popup; rename first loads that template's pages into mCursor so the dialog
 * can update the first page's row.
 */
package com.almero.app.skypen.page;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.adapter.SimpleAdapter;
import com.almero.app.skypen.adapter.SimpleResAdapter;
import com.almero.app.skypen.adapter.TemplateGridAdapter;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.page.customview.lFilter;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

/**
 * The activity is its own tab listener, and a tab's position is used directly as its ThemeType
 * value.
 */
public class SkyPenSetTheme extends Activity implements ActionBar.TabListener {
	private ActionBar mActionBar;
	/**
	 * Index of the selected tab, equal to a ThemeType constant; it is saved under BUNDLE_SELECTED
	 * and restored when the activity is recreated.
	 */
	private int mCurrTheme;
	private GridView mDefaultGridList;
	private SimpleResAdapter mDefaultAdapter;
	/**
	 * Non-null only while the user-template tab is built; initView and onDestroy close it before
	 * dropping it.
	 */
	private TemplateGridAdapter mUseTempAdapter;
	private ContentResolver mContentResolver;
	/**
	 * Holds the page rows of the template being renamed; refreshCursor replaces it and onDestroy
	 * closes it.
	 */
	private Cursor mCursor;
	private ImageButton mFloatAddBtn;
	/**
	 * The rename dialog; callRenameTemplatePopup returns early while it is showing, so only one is
	 * open at a time.
	 */
	private AlertDialog mSelectPopup;
	private ViewGroup mEmptyList;
	private TextView mEmptyListText;
	private Toast mToast;
	/**
	 * Read from the EDIT_ID extra (0 when absent) and passed back unchanged in every result.
	 */
	private int mSketchId;
    /**
     * The long-press popup; its dismiss listener sets it back to null.
     */
    private Dialog  mLongPopup;
    /**
     * Captured in onCreateOptionsMenu so refreshList can toggle the delete item; it stays null
     * until the menu exists.
     */
    private Menu    mMenu;
	private static final String BUNDLE_SELECTED = "SkyPenSetTheme.Selected";
	
    /**
     * Tab positions; THEME_MAKE is a real tab only when USE_MAKE_TEMPLATE adds the third tab.
     */
    public interface ThemeType {
		public final static int THEME_BASIC = 0;
		public final static int THEME_THEME = 1;
		public final static int THEME_MAKE = 2;
	}
	/**
	 * Columns queried by refreshCursor; the rename handler reads only _id from them.
	 */
	private static final String[] PROJECTION_DETAIL = new String[] {
		"_id",
		"dir",
		"path",
		"name",
		"date",
		"locate",
		"page_number"
	};
	
	/**
	 * Basic tab thumbnails; a tap at position p returns TEMPLATE_SET p, so 0 through 8.
	 */
	public static final int[] mTemplateImg_Basic = new int[] {
		R.drawable.pattern_thumbnail_01,
		R.drawable.pattern_thumbnail_14,
		R.drawable.pattern_thumbnail_16,
		R.drawable.pattern_thumbnail_17,
		R.drawable.pattern_thumbnail_18,
		R.drawable.pattern_thumbnail_19,
		R.drawable.pattern_thumbnail_20,
		R.drawable.pattern_thumbnail_21,
		R.drawable.pattern_thumbnail_22,
	};
	
	/**
	 * Theme tab thumbnails; their result index is offset by the basic array's length of 9, so
	 * position 0 returns 9 and position 5 returns 14.
	 */
	public static final int[] mTemplateImg_Theme = new int[] {
		R.drawable.pattern_thumbnail_15,
		R.drawable.pattern_thumbnail_23,
		R.drawable.pattern_thumbnail_25,
		R.drawable.pattern_thumbnail_24,
		R.drawable.pattern_thumbnail_26,
		R.drawable.pattern_thumbnail_27,
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
        
        // When this returns true, setup stops here, so no layout, tabs or grid are built in this
        // instance.
        if( RequiredPermissionsActivity.startPermissionActivity( this )){
          return;
        }
		
		setContentView( R.layout.skypen_set_theme );
        
        invalidateOptionsMenu();
        
		Intent intent = getIntent();
		// Defaults to 0 when the caller sends no EDIT_ID.
		mSketchId = intent.getIntExtra("EDIT_ID", 0);
		String[] list;
		
		// The array needs at least two entries, or three when the make-template tab is added,
		// because entries are taken by tab position.
		list = getResources().getStringArray(R.array.add_theme);		
		mToast = Toast.makeText(this, R.string.inputcontent, Toast.LENGTH_SHORT);
		mActionBar = getActionBar();
		// Clears the title and home display so the bar shows only the tabs.
		mActionBar.setDisplayOptions(0);
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Tabs must be added in ThemeType order, since every handler compares tab positions with
		// those constants.
		mActionBar.addTab(mActionBar.newTab().setText(list[0]).setIcon(R.drawable.tab_basic).setTabListener(this));
		mActionBar.addTab(mActionBar.newTab().setText(list[1]).setIcon(R.drawable.tab_theme).setTabListener(this));
		if (SkyPenFeature.USE_MAKE_TEMPLATE) {
			mActionBar.addTab(mActionBar.newTab().setText(list[2]).setIcon(R.drawable.tab_master).setTabListener(this));
		}
		// selectTab calls onTabSelected, which sets mCurrTheme and runs initView; initView below
		// then runs again for the same tab.
		if (savedInstanceState != null) {
			restoreInstanceState(savedInstanceState);
			mActionBar.selectTab(mActionBar.getTabAt(mCurrTheme));
		} else
			mCurrTheme = ThemeType.THEME_BASIC;
		initView(mCurrTheme);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the tab index is saved; adapters, the cursor and dialogs are rebuilt after
		// recreation.
		outState.putInt(BUNDLE_SELECTED, mCurrTheme);
	
	}

	private void restoreInstanceState(Bundle savedInstanceState) {
		// getInt yields 0, which is THEME_BASIC, when the key is missing.
		mCurrTheme = savedInstanceState.getInt(BUNDLE_SELECTED);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		// Home leaves without choosing, so the caller gets RESULT_CANCELED and no extras.
		case android.R.id.home:
			setResult(RESULT_CANCELED);
			finish();
			result = true;
			break;

		default:
			result = super.onMenuItemSelected(featureId, item);
			break;
		}
		return result;
	}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
      boolean result = false;

      switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        // A release of Back or Delete cancels the screen in the same way as Home.
        case KeyEvent.KEYCODE_DEL:
          // A canceled key press is passed on instead of closing the screen
          if ((event.getFlags() & KeyEvent.FLAG_CANCELED) == KeyEvent.FLAG_CANCELED) {
            result = super.onKeyUp(keyCode, event);
          } else {
            setResult(RESULT_CANCELED);
            finish();
            result = true;
          }
          break;

        default:
          result = super.onKeyUp(keyCode, event);
          break;
      }

      return result;
    }

	@Override
	protected void onDestroy() {
		// The adapter and cursor are closed and any rename dialog is dismissed before the view
		// tree is recycled, so no window or query outlives the activity.
		mActionBar = null;
		mDefaultGridList = null;
		if (mUseTempAdapter != null) {
		    mUseTempAdapter.close();
		    mUseTempAdapter = null;
		}
		mDefaultAdapter = null;
		if (mCursor != null) {
		    mCursor.close();
		    mCursor = null;
		}
		if (mSelectPopup!=null) {
		    mSelectPopup.dismiss();
		    mSelectPopup = null;
		}
	    Window window = getWindow();
	    if (window != null) {
	      RecycleUtils.recursiveRecycle(window.getDecorView());
        }
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();	
	}

	@Override
	protected void onResume() {
	    // Nothing is refreshed when Util.getStoragePermission returns -1; otherwise templates are
	    // synced for the template URI, the user adapter requeries if it exists, and refreshList
	    // updates the empty view and the delete item.
	    if (Util.getStoragePermission() != -1) {
  		    Util.syncSketchPad(this, SkyPenProvider.CONTENT_TEMPLATE_URI);
  		    if (mUseTempAdapter != null) mUseTempAdapter.refreshCursor(this);
  		    refreshList();
  		}
	    super.onResume();
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    // mFloatAddBtn stays non-null once it is created, so the button is added on the first
	    // focus change only; with the feature off it stays null and each call does nothing.
	    if (mFloatAddBtn == null) initFloatingActionBtn();
	}
	
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// invalidateOptionsMenu makes onPrepareOptionsMenu run again so the delete item follows
		// the new tab.
		mCurrTheme = tab.getPosition();
		initView(mCurrTheme);
		invalidateOptionsMenu();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Sets the empty-state text again so it is read from resources for the new configuration.
		if (mEmptyListText != null) {
			mEmptyListText.setText(R.string.empty_template);
		}
	}
	
	
	/**
	 * Each call drops the current adapter, closing the user adapter, and builds the one for
	 * tabValue. It then attaches it to the grid, registers fresh click and long-click listeners,
	 * and ends with refreshList. An unknown tabValue gets the basic grid, but mCurrTheme is left
	 * as it was.
	 */
	public void initView(int tabValue) {
		switch (tabValue) {
		case ThemeType.THEME_BASIC:
			if (mDefaultAdapter != null) mDefaultAdapter = null;
			// The user adapter is closed before it is replaced, so its data is released rather
			// than simply dropped.
			if (mUseTempAdapter != null) {
				mUseTempAdapter.close();
				mUseTempAdapter = null;
			}
        	String[] itemNames1 = getResources().getStringArray(R.array.template_item_basic);
        	mDefaultAdapter = new SimpleResAdapter(this, mTemplateImg_Basic, itemNames1, R.layout.template_grid_item, ImageView.ScaleType.FIT_XY);
			setEnableAddBtn(false);
			break;
		case ThemeType.THEME_THEME:
			if (mDefaultAdapter != null) mDefaultAdapter = null;
			if (mUseTempAdapter != null) {
				mUseTempAdapter.close();
				mUseTempAdapter = null;
			}
        	String[] itemNames2 = getResources().getStringArray(R.array.template_item_theme);
        	mDefaultAdapter = new SimpleResAdapter(this, mTemplateImg_Theme, itemNames2, R.layout.template_grid_item, ImageView.ScaleType.FIT_XY);
			setEnableAddBtn(false);
			break;
		case ThemeType.THEME_MAKE:
			if (mDefaultAdapter != null) mDefaultAdapter = null;
			if (mUseTempAdapter != null) {
				mUseTempAdapter.close();
				mUseTempAdapter = null;
			}
			// The last argument is true exactly when the floating button is disabled; in that mode
			// both click handlers treat position 0 as the create entry, not a template.
			mUseTempAdapter = new TemplateGridAdapter(this, R.layout.template_grid_item, ImageView.ScaleType.FIT_XY, !SkyPenFeature.USE_FLOATING_ACTION_BTN);
			setEnableAddBtn(true);
			break;
        default:
            if (mDefaultAdapter != null) mDefaultAdapter = null;
            if (mUseTempAdapter != null) {
                mUseTempAdapter.close();
                mUseTempAdapter = null;
            }
            String[] itemNames3 = getResources().getStringArray(R.array.template_item_basic);
            mDefaultAdapter = new SimpleResAdapter(this, mTemplateImg_Basic, itemNames3, R.layout.template_grid_item, ImageView.ScaleType.FIT_XY);
            setEnableAddBtn(false);
            break;
		}
		// The grid is looked up again on each call, and the listeners below replace the earlier
		// ones.
		if (mDefaultGridList != null) mDefaultGridList = null;
		
		mDefaultGridList = (GridView)findViewById(R.id.template_thumb_gridview);
		mDefaultGridList.setVisibility(View.VISIBLE);
		if (tabValue != ThemeType.THEME_MAKE) {
			mDefaultGridList.setAdapter(mDefaultAdapter);
		} else {
			mDefaultGridList.setAdapter(mUseTempAdapter);
		}
		mDefaultGridList.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		mDefaultGridList.setSelector(R.drawable.transparent_bg);
		// Handlers read the tab from the action bar at click time rather than from mCurrTheme.
		mDefaultGridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clears the single-choice check so a tapped item does not stay highlighted.
				mDefaultGridList.setItemChecked(position, false);
				ActionBar.Tab selTab = mActionBar.getSelectedTab();
				int posTab = selTab.getPosition();
				// On the basic tab, position 3 returns 3; on the theme tab, position 2 returns 9 +
				// 2 = 11.
				int templateIndex = position;
				if (SkyPenFeature.USE_FLOATING_ACTION_BTN == false 
						&& posTab == ThemeType.THEME_MAKE && position == 0) {
					// Opens the editor without finishing or setting a result, so this screen stays
					// open beneath it.
					gotoCreate();
				} else {
				    Intent intent = new Intent();
    				if (posTab == ThemeType.THEME_BASIC || posTab == ThemeType.THEME_THEME) {
    				    if (posTab == ThemeType.THEME_THEME) {
    				        templateIndex += mTemplateImg_Basic.length;
    				    }
    	                intent.putExtra("TEMPLATE_SET", templateIndex);
    	                intent.putExtra("EDIT_ID", mSketchId);
    				} else if (posTab == ThemeType.THEME_MAKE) {
    					templateIndex = (int) mUseTempAdapter.getItemId(position);
    	                // A user template always returns TEMPLATE_SET 15 with EDIT_MODE 1, and its
    	                // adapter row id goes in USER_TEMPLATE_ID.
    	                intent.putExtra("TEMPLATE_SET", 15);
    	                intent.putExtra("EDIT_ID", mSketchId);
    	                intent.putExtra("EDIT_MODE", 1);
    	                intent.putExtra("USER_TEMPLATE_ID", templateIndex);
    				}
    				setResult(RESULT_OK, intent);
    				finish();
				}
			}
		});
		// Returns true and shows the popup only for user templates, never for the create entry at
		// position 0 or for built-in tabs.
		mDefaultGridList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean result = false;
                ActionBar.Tab selTab = mActionBar.getSelectedTab();
                int posTab = selTab.getPosition();
                if (SkyPenFeature.USE_FLOATING_ACTION_BTN == false 
                        && posTab == ThemeType.THEME_MAKE && position == 0) {
                    
                } else if (posTab == ThemeType.THEME_MAKE) {
                      showItemLongMenuPopup(position);                    
                      result = true;
                }
                return result;
            }
        });
		// Updates the empty view and delete item for the adapter just attached.
		refreshList();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu ){
	    getMenuInflater().inflate( R.menu.theme_action, menu );
	    mMenu = menu;
	    return super.onCreateOptionsMenu( menu );
	}
	
	@Override
	public boolean onPrepareOptionsMenu( Menu menu ){
	    // Delete shows only on the user tab and only when the grid has at least one item; other
	    // values leave the item as inflated.
	    switch (mCurrTheme) {
          case ThemeType.THEME_BASIC:
          case ThemeType.THEME_THEME:
              menu.findItem( R.id.action_delete ).setVisible( false );
              break;
          case ThemeType.THEME_MAKE:
              menu.findItem( R.id.action_delete ).setVisible( true );
              if (mDefaultGridList.getCount() < 1)
                  menu.findItem( R.id.action_delete ).setVisible( false );
              break;
	    }
        return super.onPrepareOptionsMenu( menu );
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ){
	    switch( item.getItemId() ){
            case R.id.action_delete:
            {
                // Deletion happens in a separate screen, and onResume refreshes this list when the
                // user comes back.
                Intent intent = new Intent( this, SkyPenSetUserThemeDelete.class );
                startActivity( intent );
            }
                break;
	    }
        return super.onOptionsItemSelected( item );
	}

	
	/**
	 * Opens the editor in new-template mode (EDIT_MODE 2, PAGE_STATE 1) without a request code;
	 * the new template shows up through the refresh in onResume.
	 */
	private void gotoCreate() {
        Intent intent2 = new Intent(this, SkyPenEdit.class);
        intent2.putExtra("FOLDER_INDEX", 0);
        intent2.putExtra("FIRST_PGAE_INDEX", 0);
        intent2.putExtra("PAGE_STATE", 1);
        intent2.putExtra("EDIT_MODE", 2);
        startActivity(intent2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Choice indexes follow the items array: 0 renames, 1 edits, 2 deletes; all three entries are
	 * flagged true in the adapter.
	 */
	private void showItemLongMenuPopup( final int position ){
      String[] items = new String[ 3 ];
      items[ 0 ] = this.getString( R.string.change_foldername );
      items[ 1 ] = this.getString( R.string.edit );
      items[ 2 ] = this.getString( R.string.delete );

      boolean[] shortcutType = new boolean[ items.length ];
      shortcutType[ 0 ] = true;
      shortcutType[ 1 ] = true;
      shortcutType[ 2 ] = true;

      SimpleAdapter adapter = new SimpleAdapter( this, items, shortcutType );
      
      mLongPopup = new AlertDialog.Builder( this ).setTitle( R.string.menu ).setAdapter( adapter, new DialogInterface.OnClickListener(){
          @Override
          public void onClick( DialogInterface dialog, int which ){
              if( which == 0 ){
                  callRenameTemplatePopup( position );
              }else if( which == 1 ){
                  editItem( position );
              }else if( which == 2 ){
                  // After deleting, the adapter requeries and refreshList runs, so the item
                  // disappears and the empty view can appear.
                  deleteItem( position );
                  if( mUseTempAdapter != null ) mUseTempAdapter.refreshCursor( SkyPenSetTheme.this );
                  refreshList();
              }
          }
      } ).create();

      mLongPopup.setOnDismissListener( new DialogInterface.OnDismissListener(){
          @Override
          public void onDismiss( DialogInterface dialog ){
              mLongPopup = null;
          }
      } );

      mLongPopup.show();
	}
    
    /**
     * Acts only on the user tab. It opens the editor on the template's row id with PAGE_STATE 5
     * and request code 2; onActivityResult only calls super, so the list is refreshed by onResume.
     */
    private void editItem(int aPosition) {
		if (mCurrTheme == ThemeType.THEME_MAKE) {
		    mDefaultGridList.setItemChecked(aPosition, false);
			int editIndex = (int) mUseTempAdapter.getItemId(aPosition);
			Intent intent = new Intent(this, SkyPenEdit.class);
			intent.putExtra("PAGE_STATE", 5);
			intent.putExtra("FIRST_PGAE_INDEX", editIndex);
			intent.putExtra("EDIT_MODE", 2);
			startActivityForResult(intent, 2);
		}
    }
    
    /**
     * Only on the user tab: cancels the notification whose id equals the template id, removes the
     * template's directory and deletes its record. The directory name is looked up before
     * setTemplateDbDelete runs, while the record still exists.
     */
    private void deleteItem(int aPosition) {
        if (mCurrTheme == ThemeType.THEME_MAKE) {
            int deleteIndex = (int) mUseTempAdapter.getItemId(aPosition);
            NotificationManager mNotimanager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            mNotimanager.cancel(deleteIndex);
            String dir = Util.getDirNameByTemplateId(this, deleteIndex);
            Util.deleteDir(dir);
            Util.setTemplateDbDelete(this, deleteIndex);
            Util.callToast(mToast, R.string.deleted);
        }
    }
    
	/**
	 * Returns true when a rename dialog is already showing or a new one is shown, and false when
	 * the current tab is not the user tab.
	 */
	public boolean callRenameTemplatePopup(final int aPosition) {
		boolean result = true;
		if (mSelectPopup != null && mSelectPopup.isShowing() == true) {
			return true;
		}
		if (mSelectPopup != null) {
		    mSelectPopup = null;
		}
		if (mCurrTheme != ThemeType.THEME_MAKE) {
			result = false;
		} else {
			// The template's pages are loaded into mCursor first because the Done handler takes
			// the row id from that cursor.
			final int editIndex = (int) mUseTempAdapter.getItemId(aPosition);
			refreshCursor(editIndex);
			final EditText editText = new EditText(this);
			// The filter limits input to 200 characters and shows the input_limit toast when that
			// limit is reached.
			lFilter filters = new lFilter(200, new lFilter.Callback() {
				@Override
				public void lFilterMaxLenght() {
					Util.callToast(mToast, R.string.input_limit);
				}
			});
			
			editText.setFilters(new InputFilter[] { filters });
			final String name = mUseTempAdapter.getSketchFileName(aPosition);
			
			editText.setText(name);
			editText.setSingleLine();
			// The whole current name is selected so typing replaces it.
			editText.setSelection(0, editText.length());
			
			AlertDialog.Builder popup = new AlertDialog.Builder(this);
			
			popup.setView(editText)
					.setCancelable(true)
					.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface aDialog, int aWhich) {
							String renameString = editText.getText().toString().trim();
							// A name that is blank after trimming shows the empty_name toast and
							// changes nothing.
							if (renameString.length() > 0) {
								        // moveToFirst picks the row with the lowest page_number
								        // among the template's pages, and only that row's name is
								        // updated.
								        mCursor.moveToFirst();
										ContentValues temp = new ContentValues();
										int id = mCursor.getInt(mCursor.getColumnIndex("_id"));
										temp.put("name", renameString);
										Util.setTemplateDbUpdate(SkyPenSetTheme.this, id, temp);
										if (mUseTempAdapter != null) mUseTempAdapter.refreshCursor(SkyPenSetTheme.this);
										Util.callToast(mToast, R.string.saved);
							} else {
								Util.callToast(mToast, R.string.empty_name);
							}
						}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface aInterface, int aIndex) {
										}
							});
			if (SkyPenFeature.USE_NEW_DIALOG_COMPONENT) {
                popup.setIcon(-2);
            }
			mSelectPopup = popup.create();
			mSelectPopup.setTitle(R.string.change_foldername);
			
			// Done starts disabled, so the unchanged name cannot be submitted; the soft keyboard
			// is requested for the field.
			mSelectPopup.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					Button okButton = mSelectPopup.getButton(DialogInterface.BUTTON_POSITIVE);
					if (okButton != null) {
						okButton.setEnabled(false);
					}
					if (editText != null) {
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			});
			
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}					
				@Override
				public void afterTextChanged(Editable s) {
					Button okButton = mSelectPopup.getButton(DialogInterface.BUTTON_POSITIVE);
					if (okButton != null) {
						String str_temp = editText.getText().toString().trim();
						// Example with an original name of "Notes": typing "Notes " trims to
						// "Notes" and keeps Done disabled, while "Notes2" enables it.
						if (!TextUtils.isEmpty(str_temp) && !(name != null && str_temp.equals(name))) {
							okButton.setEnabled(true);
						} else {
							okButton.setEnabled(false);
						}
					}
				}
			});
			mSelectPopup.show();
		}
		return result;
	}
	
	/**
	 * Closes any previous cursor, then loads the template's pages: the row itself plus rows whose
	 * firstpage_id equals aId, limited to locate 0 and sorted by page_number. For aId 4 the filter
	 * is "(_id = 4 OR firstpage_id = 4) AND locate = 0".
	 */
	private void refreshCursor(int aId) {
		String sorting = "page_number ASC";
		if (mContentResolver == null) {
			mContentResolver = getContentResolver();
		}
        if (mCursor != null) {
        	mCursor.close();
        	mCursor = null;
        }
        //Select all page
        String searchWhere = "(_id = " + aId + " OR firstpage_id = " + aId + ")"
        	+ " AND locate = 0";
        mCursor = mContentResolver.query(SkyPenProvider.CONTENT_TEMPLATE_URI, PROJECTION_DETAIL, searchWhere, null, sorting);
	}
	
	private void refreshList() {
	  // The empty-state views are looked up once and then reused.
	  if( mEmptyList == null ){
	      mEmptyList = (ViewGroup) findViewById( R.id.empty_template_layout );
	      mEmptyListText = (TextView) findViewById( R.id.empty_template_text );
	      mEmptyListText.setText( R.string.empty_template );
	  }
	  // The empty layout replaces the grid only on the user tab when it has no items; the built-in
	  // tabs always show the grid.
	  if( mCurrTheme == ThemeType.THEME_MAKE && mDefaultGridList.getCount() == 0 ){
	      mDefaultGridList.setVisibility( View.GONE );
	      mEmptyList.setVisibility( View.VISIBLE );
	  }else{
	      mDefaultGridList.setVisibility( View.VISIBLE );
	      mEmptyList.setVisibility( View.GONE );
	  }
	  
	  // Follows the same rule as onPrepareOptionsMenu, so the delete item tracks the item count
	  // without rebuilding the menu.
	  if( (mCurrTheme == ThemeType.THEME_MAKE) && (mMenu != null) ){
	      if( mDefaultGridList.getCount() < 1 ){
	          mMenu.findItem( R.id.action_delete ).setVisible( false );
	      }else{
	          mMenu.findItem( R.id.action_delete ).setVisible( true );
	      }
	  }
	}
	
	/**
	 * Inflates the button and adds it to main_layout only when the feature is on and the layout
	 * exists. Its visibility is set here because setEnableAddBtn calls made earlier by initView
	 * ran while mFloatAddBtn was still null.
	 */
	private void initFloatingActionBtn() {
        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.main_layout);
        if (mainLayout != null && SkyPenFeature.USE_FLOATING_ACTION_BTN) {
            RelativeLayout fab = (RelativeLayout) View.inflate(this, R.layout.floating_action_button_layout, null);
            mFloatAddBtn = (ImageButton) fab.findViewById(R.id.floating_action_button);
            mFloatAddBtn.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View arg0) {
                    gotoCreate();
                }
                
            });
            mainLayout.addView(fab);
            switch (mCurrTheme) {
            case ThemeType.THEME_MAKE:
                setEnableAddBtn(true);
                break;
            default:
                setEnableAddBtn(false);
                break;
            }
        }
    }
    
    /**
     * Does nothing when the feature is off or the button is not yet created; otherwise the button
     * shows only when isEnable is true.
     */
    private void setEnableAddBtn(boolean isEnable) {
        if (SkyPenFeature.USE_FLOATING_ACTION_BTN && mFloatAddBtn != null) {
            if (isEnable == false) {
                mFloatAddBtn.setVisibility(View.GONE);
            } else {
                mFloatAddBtn.setVisibility(View.VISIBLE);
            }
        }
    }
}
