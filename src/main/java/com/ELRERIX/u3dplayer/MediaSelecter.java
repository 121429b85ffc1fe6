/*
 * Opens the system content picker as soon as the screen is created, then turns the picked item
 * into a file path for MainActivity and closes itself.
 */
package com.ELRERIX.u3dplayer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Asks Android for one file of MIME type MainActivity.s_fileMimeType and puts its path in
 * MainActivity.s_SelectedFiles; a cancelled choice leaves it as it is.
 */
public class MediaSelecter extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(MainActivity.s_fileMimeType);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri uri = data.getData();
			// A file URI already holds the path. Any other URI is queried for its DATA column, and
			// a query that returns no row leaves the path unchanged.
			if ("file".equals(uri.getScheme())) {
				MainActivity.s_SelectedFiles = uri.getPath();
			} else {
				Cursor cursor = getContentResolver().query(uri,
						new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst())
						MainActivity.s_SelectedFiles = cursor.getString(0);
					cursor.close();
				}
			}
		}
		// finish() runs whatever the result, cancelled or not, so the picker screen does not stay
		// open.
		finish();
	}
}
