/*
 * Holds one shared photo-editing state and the bitmap work done on it. A chosen image URI is
 * decoded with power-of-two downsampling and turned upright using EXIF or media-store orientation.
 * A cropped bitmap, its stretched thumbnail and a caption bitmap are stored, and composites are
 * built from them by running a colour filter, a translucent pokeball overlay and the caption in
 * sequence. getInstance(Context) must have stored a context before any method that reads resources
 * or queries the content resolver, and setBitmapCropped and setBitmapCaption must run before the
 * composites that read them. Bitmaps can also be written to and read back from JPEG files in a
 * hidden directory on external storage.
 */
package com.seldetra.pokememe;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import cn.Ragnarok.BitmapFilter;
import cn.Ragnarok.PixelateFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A lazily created single instance whose public fields and stored bitmaps are shared by every
 * caller for as long as the class stays loaded.
 */
public class PokeSingleton {
	
	/**
	 * Width and height in pixels of the square thumbnail that setBitmapCropped builds, whatever
	 * the crop's aspect ratio.
	 */
	public static final int BITMAP_THUMB_SIZE = 120;
	/**
	 * Folder name under the external storage root, shared by storeBitmapToFile and
	 * loadBitmapFromFile; the leading dot hides it from ordinary Unix-style listings.
	 */
	public static final String BITMAP_TEMP_FILE_DIR = ".img_tmp";

	/**
	 * Choices handled by applyBitmapFilter; NONE hands back the input bitmap itself, while every
	 * other choice draws a new one.
	 */
	public enum PokeFilter { NONE, PIXELATE, FILTER_MONO, FILTER_TONAL, FILTER_NOIR, FILTER_FADE,
		FILTER_CHROME, FILTER_PROCESS, FILTER_TRANSFER, FILTER_INSTANT };
		
	private static PokeSingleton _instance = null;
	
	// Activity context
	public Context activityContext;
	
	/*
	 * Stores all the bitmap 
	 */
	public Bitmap bitmapCaption;
	
	/**
	 * Read by the no-argument getBitmapCroppedWithFilter, and so also by
	 * getBitmapCroppedWithFilterAndCaption.
	 */
	public PokeFilter bitmapFilter = PokeFilter.NONE;
	public int bitmapFrameID = -1;
	/**
	 * Only the "file" and "content" schemes are decoded; a URI with any other scheme reports zero
	 * bounds.
	 */
	public Uri sourceImageURI = null;
	
	/**
	 * Set only through setBitmapCropped, which rebuilds the thumbnail at the same time so the two
	 * stay in step.
	 */
	private Bitmap bitmapCropped = null;
	private Bitmap bitmapCroppedThumb;
	
	// Maximum size of loaded bitmaps
	private int bitmapRequiredWidth = 1000;
	/**
	 * These limits drive both the sample-size choice and the final rescale in loadBitmapFromFile.
	 */
	private int bitmapRequiredHeight = 1000;
	
	private PokeSingleton()
	{
	}
	
	/**
	 * Returns the shared instance without touching its context, so code that reads resources still
	 * needs getInstance(Context) to have run earlier.
	 */
	public static PokeSingleton getInstance()
	{
	   if(_instance == null) {
		   _instance = new PokeSingleton();
	   }
	   return _instance;
	}
	
	/**
	 * Each call replaces the stored context, so resources and content queries use the context
	 * passed most recently.
	 */
	public static PokeSingleton getInstance(Context c)
	{
		if(_instance == null) {
			   _instance = new PokeSingleton();
		   }
		   _instance.activityContext = c;
		   
		   return _instance;
	}
	
	/*
	 * 		ALL THE BITMAPS
	 */
	/* Set and Get States */
	public void setBitmapCropped(Bitmap b)
	{
		// Bitmaps that were stored earlier are not recycled here; the caller still owns the old
		// ones.
		bitmapCropped = b;
		
		// Thumbnail Cropped
		bitmapCroppedThumb = createResizedBitmap(b, BITMAP_THUMB_SIZE, BITMAP_THUMB_SIZE);
	}
	
	public void setBitmapCaption(Bitmap b)
	{
		bitmapCaption = b;
	}
	
	/* Getters for Active Bitmaps */
	public Bitmap getBitmapFromSourceImageURI()
	{
		Log.d("PokeSingleton", "Get Bitmap from source image URI");
		Bitmap result = null;
		
		// With no URI set this returns null; otherwise it reads the bounds, picks a sample size
		// and decodes the image upright through _getBitmap.
		if(sourceImageURI != null)
		{
			Point bitmapSize = _getBitmapBounds(sourceImageURI);
			Log.d("PokeSingleton", " Bitmap source Width:"+bitmapSize.x+" Height:"+bitmapSize.y);
			
			// For a 4000x3000 source the halves are 2000x1500; the loop doubles the sample size
			// once to 2 and stops because 1500/2 is not above 1000, giving roughly a 2000x1500
			// decode.
			int sampleSize = _getBitmapSampleSize(bitmapSize.x, bitmapSize.y);          
			result = _getBitmap(sourceImageURI, sampleSize);
			
			Log.d("PokeSingleton", "Returning Bitmap from source image URI");
			Log.d("PokeSingleton", " Bitmap Width:"+result.getWidth()+" Height:"+result.getHeight()+" Size(bytes):"+result.getByteCount());
		}
		
		return result;
	}
	
	public Bitmap getBitmapCropped()
	{
		return bitmapCropped;
	}
	
	public Bitmap getBitmapCroppedThumb()
	{
		return bitmapCroppedThumb;
	}
	
	public Bitmap getBitmapCroppedWithFilter()
	{
		Log.d("PokeSingleton", "getBitmapCroppedWithFilter()  <- "+bitmapFilter);
		
		// With NONE this returns the stored crop itself, not a copy.
		return applyBitmapFilter(bitmapCropped, bitmapFilter);
	}
	
	public Bitmap getBitmapCroppedWithFilter(PokeFilter f)
	{
		Log.d("PokeSingleton", "getBitmapCroppedWithFilter("+f+")");
		
		return applyBitmapFilter(bitmapCropped, f);
	}
	
	public Bitmap getBitmapCroppedThumbWithFilter(PokeFilter f)
	{
		Log.d("PokeSingleton", "getBitmapCroppedThumbWithFilter("+f+")");
		
		// Thumbnails are pixelated through PixelateFilter with argument 2, while full crops go
		// through BitmapFilter's pixelate style with argument 8.
		if(f == PokeFilter.PIXELATE)
		{
			return PixelateFilter.changeToPixelate(bitmapCroppedThumb, 2);
		}
		
		return applyBitmapFilter(bitmapCroppedThumb, f);
	}
	
	public Bitmap getBitmapCroppedWithFilterAndCaption()
	{
		Bitmap bitmapPhoto = getBitmapCroppedWithFilter();
		// A blank bitmap matching the filtered photo's size and config is created, the photo is
		// copied in, and the caption is painted on top.
		Bitmap bitmapMerged = Bitmap.createBitmap(bitmapPhoto.getWidth(), bitmapPhoto.getHeight(), bitmapPhoto.getConfig());
		
		Canvas canvas = new Canvas(bitmapMerged);
		canvas.drawBitmap(bitmapPhoto, new Matrix(), null);
		
		// Centres the caption across the photo and puts its bottom edge 10 px above the photo's
		// bottom; a 1000x1000 photo with a 600x100 caption gives origin (200, 890). The width
		// difference is divided as an int, so an odd difference such as 401 gives 200.
		float xOrigin = (bitmapPhoto.getWidth() - bitmapCaption.getWidth())/2;
		float yOrigin = (bitmapPhoto.getHeight() - bitmapCaption.getHeight()) - 10;
		
		// Draw Caption
		canvas.drawBitmap(bitmapCaption, xOrigin, yOrigin, null);
		return bitmapMerged;
	}
	
	public Bitmap getBitmapCroppedWithPokeOverlay()
	{
		// Merged Bitmap Result
		int width = bitmapCropped.getWidth();
		int height = bitmapCropped.getHeight();
		// The result takes the crop's size and config, and the overlay is stretched to fit it
		// exactly.
		Bitmap bitmapMerged = Bitmap.createBitmap(width, height, bitmapCropped.getConfig());
		
		Canvas canvas = new Canvas(bitmapMerged);
			
		Bitmap overlay_raw = BitmapFactory.decodeResource(activityContext.getResources(), R.drawable.overlay_pokeball);
		Bitmap overlay = createResizedBitmap(overlay_raw, width, height);
		// The raw resource decode is no longer needed once its stretched copy exists.
		overlay_raw.recycle();
		
		// Draw Photo
		canvas.drawBitmap(bitmapCropped, new Matrix(), null);
		
		// Draw with Opacity 0.8
		Paint paint = new Paint();
		// Alpha 204 of 255, so the photo shows through the overlay at about 20%.
		paint.setAlpha((int)Math.round(0.8 * 255));
		// Draw Poke Overlay
		canvas.drawBitmap(overlay, new Matrix(), paint);
		// Recycling is done only after drawing, because the canvas has already copied the
		// overlay's pixels into the merged bitmap.
		overlay.recycle();
		
		return bitmapMerged;
	}
	
	public Bitmap getBitmapFinal_ProfilePic()
	{
		// Starts from the overlay composite with no colour filter, and takes the caption's bottom
		// margin from a dimension resource instead of the fixed 10 px.
		Bitmap bitmapPhoto = getBitmapCroppedWithPokeOverlay();
		Bitmap bitmapMerged = Bitmap.createBitmap(bitmapPhoto.getWidth(), bitmapPhoto.getHeight(), bitmapPhoto.getConfig());
		
		Canvas canvas = new Canvas(bitmapMerged);
		canvas.drawBitmap(bitmapPhoto, new Matrix(), null);
		
		float xOrigin = (bitmapPhoto.getWidth() - bitmapCaption.getWidth())/2;
		float yOrigin = (bitmapPhoto.getHeight() - bitmapCaption.getHeight()) -
						activityContext.getResources().getDimensionPixelSize(R.dimen.ProfilePicTextMarginBottom);
		
		// Draw Caption
		canvas.drawBitmap(bitmapCaption, xOrigin, yOrigin, null);
		
		return bitmapMerged;
	}

	/*********************************************************************************************************/
	
	/*
	 * 			BITMAP UTILITIES
	 * 
	 */
	/*
	 *  Check if the source_image_uri is valid to get bitmap
	 */
	public boolean isBitmapSourceImageURIValid()
	{
		if(sourceImageURI != null)
		{
			// An undecodable or missing file yields non-positive bounds, and so does an
			// unsupported scheme, because no decode runs and the option fields keep their zero
			// defaults.
			Point size = _getBitmapBounds(sourceImageURI);
			if(size.x > 0 && size.y > 0)
			{
				return true;
			}
		}
		
		return false;
	}
	
	public Bitmap createBitmapFromView(View view)
    {
		// The view has to be laid out already, because a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		
		return bitmap;
    }
	
	public Bitmap createResizedBitmap(Bitmap source, int scaleWidth, int scaleHeight)
    {
		Bitmap result = Bitmap.createBitmap(scaleWidth, scaleHeight, source.getConfig());
	    // Each axis is scaled on its own, so the aspect ratio is not kept; an 800x600 source going
	    // to 120x120 uses 0.15 and 0.2.
	    float scaleX = (float)scaleWidth / source.getWidth();
	    float scaleY = (float)scaleHeight / source.getHeight();
	    float pivotX = scaleWidth / 2.0f;
	    float pivotY = scaleHeight / 2.0f;
	
	    Matrix matrix = new Matrix();
	    // The scale is taken about the centre of the target rather than its origin.
	    matrix.setScale(scaleX, scaleY, pivotX, pivotY);
	
	    Canvas canvas = new Canvas(result);
	    canvas.setMatrix(matrix);
	    // The source is drawn centred on the pivot so that scaling makes it fill the target
	    // exactly; for 800x600 into 120x120 it is drawn at (-340, -240), and the left edge maps to
	    // 60 + (-400 x 0.15) = 0 while the right edge maps to 120. FILTER_BITMAP_FLAG smooths the
	    // scaled pixels.
	    canvas.drawBitmap(source, pivotX - (source.getWidth() / 2), pivotY - (source.getHeight() / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
	    
	    return result;
    }
	
	/*** 
	 * Returns the temporary image directory on external storage, creating it if needed
	 * @return the directory
	 */
	public File getImageSavePath()
	{
		File sdCardPath = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+
				File.separatorChar + BITMAP_TEMP_FILE_DIR);
		
		// If directory doesn't exist, create it
		if(sdCardPath.exists() == false)
		{
			// The result of mkdirs is not checked; if the folder cannot be made, storeBitmapToFile
			// fails when it opens the file and returns false.
			sdCardPath.mkdirs();
		}
		return sdCardPath;
	}
	
	public boolean storeBitmapToFile(String fileName, Bitmap source, boolean _flushBitmap)
	{
		Log.d("PokeSingleton", "Storing bitmap to: "+fileName+".jpg");
		
		boolean valid = true;
		try
		{
			// ".jpg" is always added to the name given, so passing "a.jpg" writes "a.jpg.jpg".
			File imagePath = new File(getImageSavePath(), fileName+".jpg");
			FileOutputStream fos = new FileOutputStream(imagePath);
			// Written as JPEG at quality 100, so any alpha channel is dropped.
			source.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			valid = false;
		}
		finally
		{
			// Recycle Bitmap
			if(_flushBitmap)
			{
				// Runs even when the write failed, so a caller that passes true must not use the
				// bitmap afterwards.
				source.recycle();
			}
			
			Log.d("PokeSingleton", "Storing bitmap to: "+fileName+".jpg Complete");
			
			return valid;
		}
	}
	
	public Bitmap loadBitmapFromFile(String fileName)
	{
		Log.d("PokeSingleton", "Loading bitmap: "+fileName+".jpg");
		
		File imageDir = getImageSavePath();
		Bitmap result = null;
		
		// The suffix is added only when it is missing, so "a" and "a.jpg" load the same file.
		if(fileName.endsWith(".jpg") == false)
		{
			fileName += ".jpg";
		}
		
		// Check if fileName is full path, do not join with directory
		File f;
		// Any name containing a slash is used as a path exactly as given; a plain name is looked
		// up inside the save directory.
		if(fileName.contains("/") == true)
		{
			f = new File(fileName);
		}
		else
		{
			f = new File(imageDir, fileName);
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the header dimensions into outWidth and outHeight, without
		// allocating pixels.
		options.inJustDecodeBounds = true;
		
		try(FileInputStream boundsStream = new FileInputStream(f))
		{
	        BitmapFactory.decodeStream(boundsStream, null, options);
		}
		catch(Exception ex)
		{
			// A failure here is only logged, and the full decode further down is attempted anyway.
			Log.e("PokeSingleton", "Loading bitmap Bounds Error: "+ex.getMessage());
		}
        
        //calculate the final width and height
        float ratioW  = bitmapRequiredWidth / (options.outWidth * 1.0f);
        // A 3000x2000 file gives ratioW 0.333 and ratioH 0.5; the smaller ratio wins, so the
        // target is 1000x667. When both ratios are at least 1, the file already fits and keeps its
        // size.
        float ratioH = bitmapRequiredHeight / (options.outHeight * 1.0f);
        
        //choose the smallest ratio so that both dimensions fit
        //within the required width and height
        float finishRatio = (ratioW < ratioH)?ratioW:ratioH;
        int newWidth = (finishRatio < 1.0f)?Math.round(options.outWidth*finishRatio):options.outWidth;
        int newHeight = (finishRatio < 1.0f)?Math.round(options.outHeight*finishRatio):options.outHeight;
 
        String debugRatioString = "Loaded bitmap " +
	        	 "ratioW:"+ratioW+
	        	 " ratioH:"+ratioH+
	        	 " finishRatio:"+finishRatio+
	        	 " newWidth:"+newWidth+
	        	 " newHeight:"+newHeight;
	        
        Log.d("PokeSingleton", debugRatioString);
        
        //use the new options
        options.inJustDecodeBounds = false;
        // The targets never go above the limits, so this sample size works out to 1 and the file
        // is decoded at full resolution before the rescale below.
        options.inSampleSize = _getBitmapSampleSize(newWidth, newHeight);
    
        // Decode into a mutable bitmap
        options.inMutable = true; 
        // Use a smaller pixel format to save memory
        options.inPreferredConfig = Bitmap.Config.RGB_565; 
        result = BitmapFactory.decodeFile(f.getPath(), options);  //load the bitmap from its path
        
        // Only rescales when the decoded bitmap exceeds the limits. The oversized decode is
        // recycled once the scaled copy exists. A file that cannot be decoded gives null.
        if(result != null && (result.getWidth() > bitmapRequiredWidth || result.getHeight() > bitmapRequiredHeight))
        {
	        // Continuing the example, the 3000x2000 decode is scaled to 1000x667 with filtering.
	        Bitmap tempBitmap = Bitmap.createScaledBitmap(result, newWidth, newHeight, true);
	        result.recycle();
	        result = tempBitmap;
        }
        
        return result;     
	}
	
	/*********************************************************************************************************/
	
	/*
	 * 			PRIVATE METHODS TO GET BITMAP
	 * 
	 */
	/*
	 * Get bitmap size based on the uri
	 */
	private Point _getBitmapBounds(Uri imageUri)
	{
		String scheme = imageUri.getScheme();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A content URI is first resolved to a file path through the media store; an empty path
		// means the decode fails and the bounds come back non-positive.
		if("file".equals(scheme))
		{
			BitmapFactory.decodeFile(imageUri.getPath(), options);
		}
		else if("content".equals(scheme))
		{
			BitmapFactory.decodeFile(_getBitmapFilePath(imageUri), options);
		}
		
		return new Point(options.outWidth, options.outHeight);
	}
	
	private int _getBitmapSampleSize(int bitmapWidth, int bitmapHeight)
	{
		int inSampleSize = 1;
        // Sampling is applied only while both halved sides stay above the limits, so a 5000x1500
        // image keeps a sample size of 1 because its half height of 750 is below 1000.
        if (bitmapHeight > bitmapRequiredHeight || bitmapWidth > bitmapRequiredWidth) {
            int halfWidth = bitmapWidth / 2;
            int halfHeight = bitmapHeight / 2;
            
            // Largest power of two that keeps both halved dimensions above the required size
            while ((halfHeight / inSampleSize) > bitmapRequiredHeight
                    && (halfWidth / inSampleSize) > bitmapRequiredWidth) {
                // BitmapFactory works best with powers of two for inSampleSize, so the size is
                // doubled on each pass.
                inSampleSize *= 2;
            }
        }
        
        return inSampleSize;
	}
	
	/*
	 * Get File path for URI content
	 */
	private String _getBitmapFilePath(Uri uri)
	{
		// Returns "" when the query yields no cursor or no row. The path comes from the media
		// store DATA column.
		Cursor cursor = activityContext.getContentResolver().query(uri, new String[]{ MediaStore.Images.ImageColumns.DATA }, null, null, null);
		String path = "";
		
		if(cursor != null)
		{
			// getColumnIndexOrThrow throws if the provider does not offer the DATA column.
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
			if(cursor.moveToFirst())
			{
				path = cursor.getString(column_index);
			}
			cursor.close();
		}
		else
		{
			Log.e("PokeSingleton", "_getBitmapFilePath Error:"+uri.toString());
		}
		
		return path;
	}
	
	@SuppressWarnings("deprecation")
	private Bitmap _getBitmap(Uri imageUri, int sampleSize)
	{
		// Tries one decode after another until a bitmap comes back, then fixes its orientation.
		// Only the first attempt for each scheme uses the sampled RGB_565 options, so a fallback
		// decode returns a full-resolution bitmap.
		String scheme = imageUri.getScheme();
		Bitmap result = null;
		// The file whose EXIF is read: a content URI's is the file the media store names
		String exifPath = imageUri.getPath();
		
		Log.d("PokeSingleton", "Getting bitmap for scheme:"+scheme+" SampleSize:"+sampleSize);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
        // Use a smaller pixel format to save memory
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
		
		if("file".equals(scheme))
		{
			result = BitmapFactory.decodeFile(imageUri.getPath(), options);
			
			// Try getting the bitmap direct from URI
			if(result == null)
			{
				try {
					// A second attempt for file URIs goes through the content resolver.
					result = MediaStore.Images.Media.getBitmap(activityContext.getContentResolver(), imageUri);
				} catch (Exception ex) {
					Log.e("PokeSingleton", "Scheme:file, getBitmap() Error:"+ex.getMessage());
				}
			}
			
			if(result == null)
			{
				// Try getting the bitmap direct from file path
				try(FileInputStream fileStream = new FileInputStream(_getBitmapFilePath(imageUri)))
				{
					result = BitmapFactory.decodeStream(fileStream);
				}
				catch(IOException ex)
				{
					Log.e("PokeSingleton", "Scheme:file, decodeStream() Error:"+ex.getMessage());
					ex.printStackTrace();
				}
			}
		}
		else if("content".equals(scheme))
		{
			// For content URIs, EXIF is read from the resolved file path and not from the URI
			// path.
			exifPath = _getBitmapFilePath(imageUri);
			result = BitmapFactory.decodeFile(exifPath, options);
			
			if(result == null)
			{
				try(InputStream contentStream = activityContext.getContentResolver().openInputStream(imageUri))
				{
					result = BitmapFactory.decodeStream(contentStream);
				}
				catch(IOException ex)
				{
					Log.e("PokeSingleton", "Scheme:content, decodeStream() Error:"+ex.getMessage());
				}
			}
		}
		
		ExifInterface exif;
        try {
                // If EXIF cannot be read, the decoded bitmap is returned unrotated.
                exif = new ExifInterface(exifPath);
        } catch (IOException e) {
        		Log.e("PokeSingleton", "ExifInterface creation Error:"+e.getMessage());
                return result;
        } 
        
        // Process Rotation Orientation
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        if (orientation == 0) {
                int resultOrientation = 0;
                String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION } ;
                Cursor cursor = activityContext.getContentResolver().query(imageUri, projection, null, null, null);
                if (cursor != null) {   
                        if (cursor.moveToFirst()) {
                                int index = cursor.getColumnIndexOrThrow(projection[0]);
                                resultOrientation = cursor.getInt(index);
                        }
                        cursor.close();
                }
                orientation = resultOrientation;

                // Map degrees from the media store to EXIF orientation values
                if (resultOrientation == 0)
                { 
                	orientation = ExifInterface.ORIENTATION_NORMAL;
                } 
                else if (resultOrientation == 90)
                {
                	orientation = ExifInterface.ORIENTATION_ROTATE_90;
                }
                else if (resultOrientation == 180)
                {
                	orientation = ExifInterface.ORIENTATION_ROTATE_180;
                }
                else if (resultOrientation == 270)
                {
                	orientation = ExifInterface.ORIENTATION_ROTATE_270;
                }
        } 

        Matrix matrix = new Matrix();
        boolean transform = true;
        // Each EXIF orientation sets a matrix that undoes it; for example ROTATE_90 rotates by 90
        // degrees, and createBitmap then swaps the width and height.
        switch(orientation) {
        case (ExifInterface.ORIENTATION_NORMAL):
                transform = false;
                break;
        case (ExifInterface.ORIENTATION_FLIP_HORIZONTAL): 
                matrix.setScale(-1, 1);
                break;
        case (ExifInterface.ORIENTATION_ROTATE_180):
                matrix.setRotate(180);
                break;
        case (ExifInterface.ORIENTATION_FLIP_VERTICAL):
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
        case (ExifInterface.ORIENTATION_TRANSPOSE):
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
        case (ExifInterface.ORIENTATION_ROTATE_90):
                matrix.setRotate(90);
                break;
        case (ExifInterface.ORIENTATION_TRANSVERSE):
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
        case (ExifInterface.ORIENTATION_ROTATE_270):
                matrix.setRotate(-90);
                break;
        default:
                transform = false;
        }

        if (transform == true) {
                Bitmap bmRotated = null;
                try {
                	// The source is recycled only once the transformed copy exists; if memory runs
                	// out, the unrotated bitmap is returned instead.
                	bmRotated = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
                	result.recycle();
                } catch (OutOfMemoryError e) {
                		e.printStackTrace();
                }

                if (bmRotated != null) {
                        result = bmRotated;
                }
        }
		
		return result;		
	}
	
	/***********************************************************************************************************/
	
	
	/*
	 * 			BITMAP FILTER
	 *   
	 */
	public Bitmap applyBitmapFilter(Bitmap b, PokeFilter f)
	{
		// Most filters run two passes, a saturation change and then a colour overlay. With
		// OVERLAY, a tint channel below half-intensity darkens that channel and one above
		// half-intensity brightens it, so NOIR's 55 grey darkens more than TONAL's 125.
		Bitmap result = b;
		
		switch(f)
		{
			case NONE:
			{
				break;
			}
			case PIXELATE:
			{
				result = BitmapFilter.changeStyle(result, BitmapFilter.PIXELATE_STYLE, 8);
				break;
			}
			case FILTER_MONO:
			{
				// Saturation 0.05 keeps 5% of the original colour before the slightly blue tint is
				// laid over it.
				Bitmap monoBM = _adjustBitmapSaturation(result, 0.05f);
				result = _adjustOverallColor(monoBM, 85, 85, 95);
				break;
			}
			case FILTER_NOIR:
			{
				Bitmap noirBM = _adjustBitmapSaturation(result, 0.0f);
				result = _adjustOverallColor(noirBM, 55, 55, 55);
				break;
			}
			case FILTER_TONAL:
			{
				Bitmap tonalBM = _adjustBitmapSaturation(result, 0.1f);
				result = _adjustOverallColor(tonalBM, 125, 125, 125);
				break;
			}
			case FILTER_FADE:
			{
				result = _adjustOverallColor(result, 100, 100, 100);
				break;
			}
			case FILTER_CHROME:
			{
				// A saturation above 1 makes colours stronger than in the original.
				result = _adjustBitmapSaturation(result, 1.8f);
				break;
			}
			case FILTER_PROCESS:
			{
				// PROCESS and TRANSFER both rotate hue by 25 degrees and differ only in the
				// luminance weights they pass.
				result = _adjustBitmapHue(result, 25, 0.25f, 0.25f, 0.5f);
				break;
			}
			case FILTER_TRANSFER:
			{
				result = _adjustBitmapHue(result, 25, 0.1f, 0.1f, 0.1f);
				break;
			}
			case FILTER_INSTANT:
			{
				Bitmap instantBM = _adjustBitmapSaturation(result, 0.5f);
				result = _adjustOverallColor(instantBM, 232, 208, 167);
				break;
			}
		} 
		
		return result;
	}
	
	private Bitmap _adjustBitmapSaturation(Bitmap src, float sat)
	{
		Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
		Canvas canvasResult = new Canvas(dest);
		
		Paint paint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		// In setSaturation, 0 gives pure grey and 1 leaves colours unchanged.
		colorMatrix.setSaturation(sat);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
		paint.setColorFilter(filter);
		
		canvasResult.drawBitmap(src, 0, 0, paint);
		return dest;
	}
	
	private Bitmap _adjustBitmapHue(Bitmap src, float value, float lumR, float lumG, float lumB)
	{
		// Hue rotation angle in radians, clamped to [-180, 180] degrees
		float v = _cleanValue(value,180)/180.0f*(float)Math.PI;
	    float cosVal = (float) Math.cos(v);
	    float sinVal = (float) Math.sin(v);
	    float[] mat = new float[] {
	    	lumR + cosVal*(1-lumR) + sinVal*(-lumR),lumG + cosVal*(-lumG) + sinVal*(-lumG), lumB + cosVal*(-lumB) + sinVal*(1-lumB), 0, 0,
	    	lumR + cosVal*(-lumR) + sinVal*(0.143f), lumG + cosVal*(1-lumG) + sinVal*(0.140f), lumB + cosVal*(-lumB) + sinVal*(-0.283f), 0, 0,
	    	lumR + cosVal*(-lumR) + sinVal*(-(1-lumR)), lumG + cosVal*(-lumG) + sinVal*(lumG), lumB + cosVal*(1-lumB) + sinVal*(lumB), 0, 0,
	    	0, 0, 0, 1, 0,
	    	0, 0, 0, 0, 1
	    };
	    
	    Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
		Canvas canvasResult = new Canvas(dest);
		
		Paint paint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		// Post-concatenating onto a new identity matrix leaves exactly the values in mat.
		colorMatrix.postConcat(new ColorMatrix(mat));
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
		paint.setColorFilter(filter);
		
		canvasResult.drawBitmap(src, 0, 0, paint);
		return dest;
	}
	
	private Bitmap _adjustOverallColor(Bitmap src, int red, int green, int blue)
	{
		Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
		Canvas canvasResult = new Canvas(dest);
		
		// Blends one solid colour over every pixel in OVERLAY mode, which makes the change depend
		// on each pixel's own brightness.
		PorterDuffColorFilter portDuffFilter = new PorterDuffColorFilter(Color.rgb(red, green, blue), PorterDuff.Mode.OVERLAY);
		Paint porterDuffPaint = new Paint();
		porterDuffPaint.setColorFilter(portDuffFilter);
					
		canvasResult.drawBitmap(src, 0, 0, porterDuffPaint);
		
		return dest;
	}
	
	protected float _cleanValue(float p_val, float p_limit)
	{
	    // Clamps the value into [-p_limit, p_limit]; with a limit of 180, 200 becomes 180, -200
	    // becomes -180, and 25 is left as it is.
	    return Math.min(p_limit, Math.max(-p_limit, p_val));
	}
}
