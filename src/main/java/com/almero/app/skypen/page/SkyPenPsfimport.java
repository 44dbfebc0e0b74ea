/*
 * Imports a note package opened from another app through a view intent. Content URIs are first
 * copied into the cache as temp.psf and the copy is deleted in onDestroy, while other URIs are
 * read from their path. A confirmation dialog then opens a non-cancelable progress dialog. Showing
 * it starts a background task that unzips the package, turns off alarms in each extracted note and
 * inserts the note's page rows into the database, then opens SkyPenView at the first page.
 * Progress messages step mPsfState through its phases on the main thread, and
 * onConfigurationChanged reads it to restore the dialog text.
 */
package com.almero.app.skypen.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SkyPenPsfimport extends Activity {
	private AlertDialog		mPopup				= null;
	private boolean			mRun				= false;
	private Toast			mToast				= null;
	private String			mFilePath			= null;
	/** The shown name of content that was copied into the cache, when its provider gives one. */
	private String			mFileName			= null;
	/**
	 * True only after a content URI has been fully copied into the cache, so onDestroy deletes
	 * just that copy and never a file opened by its own path.
	 */
	private boolean			mDelete				= false;
	private ProgressDialog	mImportPsfDialog	= null;
	/**
	 * Progress phase shown by the import dialog: 0 loading, 1 first phase, 2 second phase.
	 */
	private int				mPsfState			= 0;
	private AsyncTask< Void, Void, Void >	mAsyncTask	= null;
	private Handler			mHandler			= null;
	/**
	 * Row id of the note's first page, taken from the first database insert; it stays 0 when
	 * nothing was inserted and is still passed to SkyPenView.
	 */
	private int				mPageFirstID		= 0;
	public static final int	HANDLE_EVENT_IMPORT_PSF		= 1;

	@Override
	protected void onDestroy() {
		if ( mDelete && mFilePath != null ) {
			File	file	= new File( mFilePath );
			file.delete();
		}
		mToast	= null;
		mFilePath	= null;
		if ( mPopup != null ) {
			mPopup.dismiss();
			mPopup	= null;
		}
		if ( mImportPsfDialog != null ) {
			mImportPsfDialog.dismiss();
			mImportPsfDialog = null;
		}
		if ( mAsyncTask != null ) {
			mAsyncTask.cancel( true );
			mAsyncTask	= null;
		}
		super.onDestroy();
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// When the permission screen is started, onCreate returns without a toast, popup or
		// handler; onDestroy checks each field for null, so it still copes.
		if (RequiredPermissionsActivity.startPermissionActivity(SkyPenPsfimport.this)) {
			return;
		}
		mToast	= Toast.makeText( new ContextThemeWrapper( this, R.style.main_theme ), R.string.inputcontent, Toast.LENGTH_SHORT );
		Intent	intent	= getIntent();
		if ( intent.getAction() == null || !intent.getAction().equals( Intent.ACTION_VIEW ) ) {
			finish();
			return;
		}
		Uri	uri	= intent.getData();
		if ( uri == null ) {
			finish();
			return;
		}
		// Content URIs are copied into a readable cache file; any other URI falls through to
		// uri.getPath() below.
		if ( uri.toString().indexOf( "content://" ) >= 0 ) {
			Cursor			c			= null;
			InputStream		inputStream	= null;
			OutputStream	outStream	= null;
			try {
				c		= getContentResolver().query( uri, null, null, null, null );
				if ( c.getCount() == 0 ) {
					c.close();
					finish();
					return;
				}
				c.moveToNext();
				int	nameColumn	= c.getColumnIndex( OpenableColumns.DISPLAY_NAME );
				if ( nameColumn >= 0 ) mFileName	= c.getString( nameColumn );
				inputStream = getContentResolver().openInputStream( uri );
				if ( inputStream != null ) {
					// The cache name is fixed, so each import overwrites the previous copy.
					mFilePath	= getCacheDir().getPath() + "/temp.psf";
					final File		file		= new File( mFilePath );
					outStream	= new FileOutputStream( file );
					if ( outStream != null ) {
						byte[]	buf	= new byte[1024];
						int		len;
						while ( (len = inputStream.read( buf )) > 0 ) {
							outStream.write( buf, 0, len );
						}
						outStream.close();
					}
					inputStream.close();
					// Set only after the whole copy succeeds, so a failed copy leaves nothing
					// marked for deletion.
					mDelete	= true;
				}
				c.close();
			} catch (Exception e) {
				try { if ( outStream != null ) outStream.close(); } catch (Exception ignored) {}
				try { if ( inputStream != null ) inputStream.close(); } catch (Exception ignored) {}
				if ( c != null ) c.close();
				finish();
				return;
			}
		}
		// Also reached when openInputStream returned null; the existence check below then decides
		// whether to go on.
		if ( mFilePath == null ) mFilePath	= uri.getPath();
		if ( mFilePath == null ) {
			finish();
			return;
		}
		File	file	= new File( mFilePath );
		if ( !file.exists() ) {
			finish();
			return;
		}
		initPopup();
		initHandler();
	}

	/**
	 * mRun tells the OK path apart from every other way the dialog closes. OK sets it before
	 * dismissing, so the dismiss listener does not finish the activity, while Cancel, back or
	 * touching outside all end it.
	 */
	private void initPopup() {
		mPopup = new AlertDialog.Builder( new ContextThemeWrapper( this, R.style.main_theme ) )
			.setTitle( R.string.view )
			.setMessage( getString( R.string.psf_view_message ) )
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					mRun	= true;
					mPopup.dismiss();
					mPopup	= null;
					importPsfThread( mFilePath );
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.create();
		mPopup.setOnDismissListener( new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss( DialogInterface dialog ) {
				if ( !mRun ) finish();
			}
		});
		mPopup.show();
	}

	/**
	 * Each HANDLE_EVENT_IMPORT_PSF message moves the dialog one step: state 0 shows phase 1, 1
	 * shows phase 2, and 2 dismisses it and resets to 0. importPsfFile sends up to three messages,
	 * so a successful import ends with the dialog dismissed. A failed unzip sends only one and
	 * leaves it at phase 1.
	 */
	private void initHandler() {
		mHandler	= new Handler() {
			public void handleMessage( Message msg ) {
				switch( msg.what ) {
				case HANDLE_EVENT_IMPORT_PSF:
					if ( mImportPsfDialog != null ) {
						switch ( mPsfState ) {
						case 0:
							mImportPsfDialog.setMessage( getString( R.string.import_psf_phase1 ) );
							mPsfState	= 1;
							break;
						case 1:
							mImportPsfDialog.setMessage( getString( R.string.import_psf_phase2 ) );
							mPsfState	= 2;
							break;
						case 2:
							mImportPsfDialog.dismiss();
							mPsfState	= 0;
							break;
						default :
							break;
						}
					}
					break;
				default :
					break;
				}
			}
		};
	}

	/**
	 * The background task starts only once the dialog is on screen, so progress messages always
	 * find a dialog to update. Dismissing the dialog clears the field and cancels the task.
	 */
	private void importPsfThread( final String importFilePath ) {
		if ( mImportPsfDialog != null ) mImportPsfDialog = null;
		mImportPsfDialog = new ProgressDialog( new ContextThemeWrapper( this, R.style.main_theme ) );
		mImportPsfDialog.setMessage( getString( R.string.loading ) );
		mImportPsfDialog.setIndeterminate( true );
		mImportPsfDialog.setCancelable( false );
		mImportPsfDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss( DialogInterface arg0 ) {
				mImportPsfDialog = null;
				if ( mAsyncTask != null ) {
					mAsyncTask.cancel( true );
					mAsyncTask	= null;
				}
			}
		});
		mImportPsfDialog.setOnShowListener( new DialogInterface.OnShowListener() {
			@Override
			public void onShow( DialogInterface arg0 ) {
				mAsyncTask = new AsyncTask< Void, Void, Void >() {
					@Override
					protected Void doInBackground( final Void... unused ) {
						importPsfFile( importFilePath );
						return null;
					}
				}.execute();
			}
		});
		mImportPsfDialog.show();
	}

	/**
	 * Runs on the AsyncTask worker thread and reports progress through mHandler, which was created
	 * on the main thread.
	 */
	private void importPsfFile( final String importFilePath ) {
		boolean	unZipComplete	= false;
		String	insertFileName	= null;
		String	filePath		= SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + "/ziptemp";
		File	savedFile		= new File( filePath );
		if ( !savedFile.exists() ) savedFile.mkdirs();
		mHandler.sendEmptyMessage( HANDLE_EVENT_IMPORT_PSF );
		unZipComplete	= Util.unZip( null, importFilePath, filePath );
		if ( unZipComplete ) {
			String[]	unZipDir	= Util.unZipList();
			mHandler.sendEmptyMessage( HANDLE_EVENT_IMPORT_PSF );
			if ( unZipDir != null ) {
				String[]	validationDir	= null;
				// With more than one entry, the last one is read as text to name the note and then
				// removed, and the rest are note directories. A single entry is the only note
				// directory.
				if ( unZipDir.length > 1 ) {
					validationDir	= new String[unZipDir.length-1];
					for ( int i = 0; i < validationDir.length; i++ ) {
						validationDir[i]	= Util.renameNoteDirName( unZipDir[i] );
						setAlarmOff( validationDir[i] );
					}
					insertFileName	= Util.loadText( unZipDir[unZipDir.length-1] );
					Util.removeFile( unZipDir[unZipDir.length-1] );
				} else {
					validationDir		= new String[unZipDir.length];
					validationDir[0]	= Util.renameNoteDirName( unZipDir[0] );
					setAlarmOff( validationDir[0] );
				}
				// Also covers loadText returning null. The fallback name comes from the provider's
				// display name, or else from the file name.
				if ( insertFileName == null ) {
					// Content copied into the cache keeps its shown name, not the copy's.
					insertFileName	= mFileName != null ? mFileName : new File( importFilePath ).getName();
					// Strips the extension, e.g. "sketch.psf" (10 chars) becomes substring(0, 6) =
					// "sketch". A name without it is kept whole.
					if ( insertFileName.endsWith( ".psf" ) ) {
						insertFileName	= insertFileName.substring( 0, insertFileName.length() - ".psf".length() );
					}
				}
				mHandler.sendEmptyMessage( HANDLE_EVENT_IMPORT_PSF );
				insertDbPsfPageNote( validationDir, insertFileName, 0 );
				Util.callToast( mToast, R.string.saved );
			}
		} else {
			Util.callToast( mToast, R.string.savefailed );
		}
		// The unzip folder is removed and SkyPenView is opened whether the import succeeded or
		// failed.
		Util.deleteDir( filePath );
		Intent	index	= new Intent( this, SkyPenView.class );
		index.putExtra( "FIRST_PGAE_INDEX", mPageFirstID );
		index.putExtra( "INDEX", mPageFirstID );
		index.putExtra( "MEMO_ALARM", true );
		startActivity( index );
		finish();
	}

	/**
	 * The first directory becomes the note row, with its name, folder and optional cover, and its
	 * new id becomes mPageFirstID. Each later directory i becomes a page row with page_number i
	 * and firstpage_id set to that id. not_send_update_noti is set on every row except the last.
	 * With 3 directories, rows 0 and 1 get it and row 2 does not. With one directory, its single
	 * row does not get it.
	 */
	private void insertDbPsfPageNote( final String[] pageDir, final String makeNoteName, final int folderId ) {
		File			coverFile		= new File( pageDir[0]+"/cover.png" );
		ContentValues	contentvalues	= new ContentValues();
		String			path			= Util.getFilePath( pageDir[0], 0 );
		contentvalues.put( "dir", pageDir[0] );
		contentvalues.put( "path", path );
		contentvalues.put( "name", makeNoteName );
		contentvalues.put( "folder_id", folderId );
		if ( coverFile.exists() ) contentvalues.put( "cover", coverFile.getPath() );
		if ( pageDir.length > 1 ) {
			contentvalues.put( "not_send_update_noti", true );
		}
		Uri	uri	= Util.setDbInsert( this, contentvalues );
		mPageFirstID	= (int)ContentUris.parseId( uri );
		Util.changeFolderPermission( pageDir[0] );

		String	subName	= Util.getDefaultNoteName();
		for ( int i = 1; i < pageDir.length; i++ ) {
			contentvalues	= new ContentValues();
			contentvalues.put( "page_number", i );
			contentvalues.put( "firstpage_id", mPageFirstID );
			path	= Util.getFilePath( pageDir[i], 0 );
			contentvalues.put( "dir", pageDir[i] );
			contentvalues.put( "name", subName );
			contentvalues.put( "path", path );
			if ( i < pageDir.length-1 ) {
				 contentvalues.put( "not_send_update_noti", true );
			}
			Util.setDbInsert( this, contentvalues );
			Util.changeFolderPermission( pageDir[i] );
		}
	}

	/**
	 * The popup is rebuilt rather than finished, so its dismiss listener is removed first. The
	 * progress dialog's text is restored from mPsfState.
	 */
	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
		super.onConfigurationChanged( newConfig );
		if ( mPopup != null ) {
			mPopup.setOnDismissListener(null);
			mPopup.dismiss();
			mPopup = null;
			initPopup();
		}
		if ( mImportPsfDialog != null ) {
			switch ( mPsfState ) {
			case 0:
				mImportPsfDialog.setMessage( getString( R.string.loading ) );
				break;
			case 1:
				mImportPsfDialog.setMessage( getString( R.string.import_psf_phase1 ) );
				break;
			case 2:
				mImportPsfDialog.setMessage( getString( R.string.import_psf_phase2 ) );
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Loads the note's data, clears its alarm and saves it back. A failed save only shows a toast,
	 * and the import carries on.
	 */
	private void setAlarmOff( final String dir ) {
		if ( dir == null ) return;
		SkyPenDataNormalByte	memoData	= (SkyPenDataNormalByte)Util.loadData( this, dir, 0 );
		if ( memoData != null ) {
			memoData.setAlarm( false );
			boolean defaultResSave	= Util.saveData( this, dir, memoData, true, 0 );
			if ( !defaultResSave ) Util.callToast( mToast, R.string.savefailed );
			memoData.clearAll();
		}
	}

}
