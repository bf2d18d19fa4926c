/*
 * Reads the license text from the "EULA" asset line by line, then replaces the product and company
 * placeholders before returning it.
 */
package com.zallevia.trafficcounter;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Read end user license agreement from assets folder and replace product/company.
 */
final class EulaReader {

	public static String readEula(Activity activity) {
		
		// This value is returned unchanged if the asset cannot be opened, because the builder is
		// then never created.
		String result = "Error";
    	BufferedReader reader = null;
    	StringBuilder builder = null;
    	
    	try { 
    		
    	    reader = new BufferedReader(new InputStreamReader(activity.getAssets().open("EULA")));
    	    builder = new StringBuilder();
    	    String line;
    	    
    	    // Every line gets a trailing newline, including the last one.
    	    while ((line = reader.readLine()) != null) { builder.append(line).append('\n'); }    	    

    	} catch (IOException e) { e.printStackTrace(); 
    	
    	} finally { if (reader != null) { 
    		
    		try { reader.close(); }
    		catch (IOException e) { e.printStackTrace(); }
    	}}
    	
    	// If reading fails part way, the builder holds the lines read so far, and that partial
    	// text is returned.
    	if (builder != null) {
    		
    		result = builder.toString().replace("{INSERT PRODUCT NAME}", "TrafficCounter");
    		result = result.replace("{INSERT COMPANY NAME}", "Example Software");
    	}
    	
    	return result;
		
	}
}
