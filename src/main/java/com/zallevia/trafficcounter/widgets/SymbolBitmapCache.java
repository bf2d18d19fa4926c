/*
 * Supplies a symbol bitmap for each widget. It first decodes a PNG from the app's private files
 * directory. Only when no such file exists does it pick the white drawable for the counter type,
 * recolor its near-white pixels to the requested color and save the result as that PNG. The file
 * name depends on the widget id alone, so a later call with another type or color still returns
 * the saved image until deleteSymbolBitmap removes the file.
 */
package com.zallevia.trafficcounter.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.counter.CounterType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class SymbolBitmapCache {
	/**
	 * Synchronized on the class, so two updates cannot both build and write a file at the same
	 * time. A failed save is only printed, and the freshly recolored bitmap is returned either
	 * way.
	 */
	public static synchronized Bitmap getSymbolBitmap(Context context, int widgetId, CounterType type, int color) {
		
		// Read file
		Bitmap output = BitmapFactory.decodeFile(context.getFilesDir() + "/" + symbolBitmapFileName(widgetId));		
		// If there's no saved file, create one
		if(output == null) {
			int resId = 0;
			// Any type other than the four listed falls back to the cell symbol.
			switch (type) {
			case CELL:
				resId = R.drawable.symb_cell_white;
				break;
			case WIFI:
				resId = R.drawable.symb_wifi_white;
				break;
			case CALL:
				resId = R.drawable.symb_call_white;
				break;
			case SMS:
				resId = R.drawable.symb_sms_white;
				break;
			default:
				resId = R.drawable.symb_cell_white;
				break;
			}
			Bitmap symbol = BitmapFactory.decodeResource(context.getResources(), resId);
			output = recolorSymbolBitmap(symbol, Color.parseColor("#FFFFFF"), color);
			
			// Store the new file
			FileOutputStream fos = null;
			try {
				fos = context.openFileOutput(symbolBitmapFileName(widgetId), Context.MODE_PRIVATE);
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

			String message = "SymbolHandler: saved symbol for " + widgetId;
		}
		return output;
	}
	
	public static void deleteSymbolBitmap(Context context, int widgetId) {
		File files = context.getFilesDir();
		File symbolFile = new File(files, symbolBitmapFileName(widgetId));
		// The boolean result is ignored, so deleting a file that does not exist does nothing and
		// reports nothing.
		symbolFile.delete();
	}
	
	/**
	 * Recolors a symbol bitmap
	 */
	private static Bitmap recolorSymbolBitmap(Bitmap input, int from, int to) {
		
		int fromRgb[] = {Color.red(from), Color.green(from), Color.blue(from)};
		int toRgb[] = {Color.red(to), Color.green(to), Color.blue(to)};

		// Get a mutable bitmap from the symbol
		Bitmap output = input.copy(Bitmap.Config.ARGB_8888, true);
		// Recolor iteration
		for(int column=0; column<output.getWidth(); column++) {
			
			for(int row=0; row<output.getHeight(); row++) {
				int pixelColor = output.getPixel(column, row);
				
				boolean similar = false;
				// A pixel counts as white when every channel differs from the source color by less
				// than 20. For example, (240, 250, 236) differs by 15, 5 and 19 and is recolored,
				// while a red of 235 differs by 20 and the pixel is kept.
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
	 * Evaluates the filename for the symbol save file
	 */
	private static String symbolBitmapFileName(int widgetId) {
		return "wdg1x1phone_" + widgetId + ".png";
	}
}
