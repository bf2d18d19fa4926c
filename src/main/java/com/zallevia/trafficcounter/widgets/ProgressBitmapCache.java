package com.zallevia.trafficcounter.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.zallevia.trafficcounter.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps one PNG per percentage in the app's files directory. The static lock lets only one thread
 * read or create a file at a time.
 */
public final class ProgressBitmapCache {

	/**
	 * Process a the fixed base layer of limit widgets, recoloring it to a specified percentage, using
	 * existing bitmap if possible
	 */
	public static synchronized Bitmap getLimitBitmap(Context context, int percent) {
		
		// Read file
		Bitmap output = BitmapFactory.decodeFile(context.getFilesDir() + "/" + limitBitmapFileName(percent));		
		// If there's no saved file, create one
		if(output == null) {
			// decodeFile gives null when the file is missing or unreadable, so the bitmap is
			// rebuilt from the resource.
			Bitmap symbol = BitmapFactory.decodeResource(context.getResources(), R.drawable.wdg1x1_limit_progress_fill);
			output = recolorLimitBitmap(symbol, percent, Color.parseColor("#40bb04"), Color.parseColor("#df3400"));
			
			// Store the new file
			FileOutputStream fos = null;
			try {
				// Write failures are only printed. The bitmap is still returned, and the next call
				// rebuilds it.
				fos = context.openFileOutput(limitBitmapFileName(percent), Context.MODE_PRIVATE);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				output.compress(Bitmap.CompressFormat.PNG, 100, bytes);
				fos.write(bytes.toByteArray());
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closes the file also when the write failed; after a close it does nothing.
				try { if (fos != null) fos.close(); } catch (IOException e) { }
			}
		}
		return output;
	}
	
	/**
	 * Recolors a limit bitmap according to the limit percentage
	 */
	private static Bitmap recolorLimitBitmap(Bitmap input, int percentage, int from, int to) {
		
		int fromRgb[] = {Color.red(from), Color.green(from), Color.blue(from)};
		int toRgb[] = {Color.red(to), Color.green(to), Color.blue(to)};
		
		// Get a mutable bitmap from the symbol
		Bitmap output = input.copy(Bitmap.Config.ARGB_8888, true);
		// Recolor iteration
		for(int column=0; column<output.getWidth(); column++) {
			
			// column is passed as getPixel's first argument. Columns stop at the
			// percentage of the width: width 100 and percent 40 recolors columns 0 to 39. 0
			// recolors nothing, 100 or more recolors all.
			if(((float)column/output.getWidth())*100 >= percentage)
				break;
			
			for(int row=0; row<output.getHeight(); row++) {
				int pixelColor = output.getPixel(column, row);
				
				boolean similar = false;
				// A pixel matches when each channel differs from the "from" color by less than 20.
				if(Math.abs(Color.red(pixelColor)-fromRgb[0]) < 20) {
					if(Math.abs(Color.green(pixelColor)-fromRgb[1]) < 20) {
						if(Math.abs(Color.blue(pixelColor)-fromRgb[2]) < 20) {
							similar = true;
						}
					}
				}
				// If similar, recolor the pixel, keeping its alpha
				if(similar) {
					output.setPixel(column, row, Color.argb(Color.alpha(pixelColor), toRgb[0], toRgb[1], toRgb[2]));
				}
				
			}
		}
		return output;
	}
	
	/**
	 * Evaluates the filename for the progress save file
	 */
	private static String limitBitmapFileName(int percent) {
		// Percent 40 gives "wdg1x1limit_progr_40.png". Every distinct int gets its own file.
		return "wdg1x1limit_progr_" + percent + ".png";
	}
}
