/*
 * Writes bitmaps to disk as lossless PNG and loads image files downsampled to fit a target size,
 * using BitmapFactory's two-pass decode. The three-argument save writes only when external storage
 * reports mounted. The two-argument save skips that check but creates missing parent directories.
 * A failed write deletes the partial file and prints the stack trace instead of throwing.
 */
package renralix.kaoqin.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public final class ImageTools
{

	public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName)
	{
		if ( checkSDCardAvailable() )
		{
			File photoFile = new File(path, photoName);
			FileOutputStream fileOutputStream = null;
			try
			{
				fileOutputStream = new FileOutputStream(photoFile);
				if ( photoBitmap != null )
				{
					// PNG is lossless, so the quality value of 100 is ignored. The stream is
					// flushed only when compress reports success.
					if ( photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream) )
					{
						fileOutputStream.flush();
					}
				}
			}
			catch ( Exception e )
			{
				photoFile.delete();
				e.printStackTrace();
			}
			finally
			{
				try
				{
					fileOutputStream.close();
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path)
	{
		File photoFile = new File(path);
		if ( !photoFile.exists() )
		{
			photoFile.getParentFile().mkdirs();
		}
		FileOutputStream fileOutputStream = null;
		try
		{
			fileOutputStream = new FileOutputStream(photoFile);
			if ( photoBitmap != null )
			{
				if ( photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream) )
				{
					fileOutputStream.flush();
				}
			}
		}
		catch ( Exception e )
		{
			photoFile.delete();
			e.printStackTrace();
		}
		finally
		{
			try
			{
				fileOutputStream.close();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}
	}

	public static boolean checkSDCardAvailable()
	{
		// A read-only mount reports a different state string, so this returns false for it.
		return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	public static final Bitmap convertToBitmap(String path, int w, int h)
	{
		try
		{
			// 设置为true,表示解析Bitmap对象，该对象不占内存
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// With inJustDecodeBounds set, this pass only fills outWidth and outHeight and
			// allocates no pixels.
			BitmapFactory.decodeFile(path, options);
			int width = options.outWidth;
			int height = options.outHeight;
			float scaleWidth = 0.f, scaleHeight = 0.f;
			if ( width > w || height > h )
			{
				// 生成等比例缩放的图片

				scaleWidth = ((float) width) / w;
				scaleHeight = ((float) height) / h;
			}

			options.inJustDecodeBounds = false;
			// The larger ratio wins and is truncated to an int. For example, a 4000x3000 file with
			// a 1000x1000 target gives 4.0 and 3.0, so the sample size is 4. An image already
			// within bounds leaves 0, which the decoder treats as 1.
			float scale = Math.max(scaleWidth, scaleHeight);
			options.inSampleSize = (int) (scale);
			Bitmap decoded = BitmapFactory.decodeFile(path, options);
			// If the decode fails, decoded is null, the call throws, and the catch returns
			// null.
			Bitmap temp = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), null,
					true);
			if ( temp != null )
			{
				return temp;
			}
			return null;

		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		return null;

	}
}
