/*
 * Base activity that runs two kinds of picker and delivers their results through stored callbacks.
 * Request 1235 picks an image with either ImageListActivity or the system picker, corrects its
 * EXIF rotation, and always passes the listener a bitmap or null. Request 1000 opens
 * SelectBianhaoActivity or SelectTubiaoActivity and returns the chosen file name to a TextCallback
 * only on success. A new request replaces the pending callback of its kind.
 */
package com.ixnelor.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ixnelor.android.biaoqian.SelectBianhaoActivity;
import com.ixnelor.android.biaoqian.SelectTubiaoActivity;
import com.ixnelor.android.image.ImageListActivity;
import com.ixnelor.android.units.ad.AdHelper;
import com.ixnelor.android.units.ad.MyAdActivity;

import java.io.InputStream;

public class SelectImageActivity extends MyAdActivity
{
	private BitmapListener callback;
	private TextCallback pendingCallback;

	private void launchImagePicker(BitmapListener listener)
	{
		// Saved before launching because the result comes back asynchronously in onActivityResult.
		callback = listener;

		if (AdHelper.useInternalImagePicker(this))
		{
			Intent imgListActivity = new Intent(this, ImageListActivity.class);
			startActivityForResult(imgListActivity, 1235);
		}
		else
		{
			Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 1235);
		}
	}

	/**
	 * The bitmap is rotated by the EXIF angle; for example, ROTATE_90 on a 400x300 image gives
	 * 300x400.
	 */
	private void applyRotationAndDeliver(Bitmap bitmap, Uri picuri)
	{
		int degree = getExifRotation(picuri);
		if (degree != 0 && bitmap != null)
		{
			int picwidth = bitmap.getWidth();
			int picheight = bitmap.getHeight();

			Matrix matrix = new Matrix();
			matrix.setRotate(degree);
			Bitmap returnBm = Bitmap.createBitmap(bitmap, 0, 0, picwidth, picheight, matrix, false);
			// createBitmap can return the same instance; the source is recycled only when a new
			// bitmap was made.
			if (!returnBm.equals(bitmap))
			{
				bitmap.recycle();
				bitmap = returnBm;
			}
		}

		callback.onBitmapSelected(bitmap);
	}

	/**
	 * Returns 0, 90, 180 or 270; any failure, including a null URI, yields 0.
	 */
	public int getExifRotation(Uri imageUri)
	{
		InputStream inputStream = null;
		int degree = 0;
		try
		{
			ExifInterface exif;
			// 根据图片的urc获取绝对路径
			if (Build.VERSION.SDK_INT >= 29)
			{
				// From API 29 the EXIF data is read through a content stream; older versions read
				// it from the file path.
				inputStream = getContentResolver().openInputStream(imageUri);
				exif = new ExifInterface(inputStream);
			}
			else
			{
				exif = new ExifInterface(getRealPathFromUri(imageUri));
			}

			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (inputStream != null)
			{
				inputStream.close();
			}

			// Flip and transpose orientations fall to the default and are left at 0.
			switch (orientation)
			{
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		}
		catch (Exception e)
		{
			degree = 0;
		}

		return degree;
	}

	/**
	 * Reads the path from the DATA column of the query's first row.
	 */
	public String getRealPathFromUri(Uri uri)
	{
		String[] proj =
		{ MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(cursor.getColumnIndex(proj[0]));
		cursor.close();
		return path;
	}

	public void pickImage(BitmapListener listener)
	{
		launchImagePicker(listener);
	}

	protected void selectBianhao(TextCallback callback, String fname)
	{
		this.pendingCallback = callback;
		Intent intent = new Intent(this, SelectBianhaoActivity.class);
		intent.putExtra("filename", fname);
		startActivityForResult(intent, 1000);
	}

	protected void selectTubiao(TextCallback callback, String fname)
	{
		this.pendingCallback = callback;
		Intent intent = new Intent(this, SelectTubiaoActivity.class);
		intent.putExtra("filename", fname);
		startActivityForResult(intent, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1000)
		{
			// A cancelled pick leaves the text callback uncalled.
			if (resultCode == RESULT_OK)
			{
				String fileName = data.getStringExtra("filename");
				pendingCallback.onValueEntered(fileName);
			}
		}
		else if (requestCode == 1235)
		{
			if (resultCode == RESULT_OK)
			{
				Uri returnUri = data.getData();
				if (returnUri != null)
				{
					try
					{
						applyRotationAndDeliver(MediaStore.Images.Media.getBitmap(getContentResolver(), returnUri), returnUri);
					}
					catch (Exception e)
					{
						applyRotationAndDeliver(null, returnUri);
					}
				}
				else
				{
					// With no URI, the picker's bitmap is read from the "data" extra, and rotation
					// is then read from the null URI as 0.
					Bundle bundle = data.getExtras();
					if (bundle != null)
					{
						applyRotationAndDeliver((Bitmap) bundle.getParcelable("data"), returnUri);
					}
					else
					{
						applyRotationAndDeliver(null, returnUri);
					}
				}
			}
			else
			{
				// A cancelled pick still calls the listener, with null.
				applyRotationAndDeliver(null, null);
			}
		}
	}
}
