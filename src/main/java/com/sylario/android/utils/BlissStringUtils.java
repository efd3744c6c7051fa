package com.sylario.android.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Util functions to manipulate strings.
 */
public class BlissStringUtils {

	/**
	 * Verify if the string is blank or empty
	 * 
	 * @param string the string that we want to verify
	 * 
	 * @return true if {@code string} is empty, blank or null; false otherwise
	 */
	public static boolean isStringBlank(String string) {
		// trim() drops leading and trailing characters up to space, so whitespace-only text counts
		// as blank.
		return string == null || "".equals(string.trim());
	}
	
	/**
	 * Formats the string starting by the first char inserted as a {@code char}
	 * 
	 * @param string the string to format
	 * @param character the first character to verify
	 * 
	 * @return the formatted string, null if it is already blank
	 */
	public static String formatStringToStartWithFirstChar(String string, char character) {
		
		if(isStringBlank(string)) {
			return null;
		} else {
			try {
				// If the character is absent, indexOf gives -1, substring throws, and "" is
				// returned (blank input gives null). Example: ("abc#def", '#') gives "#def".
				if(string.charAt(0) != character) {
					int index = string.indexOf(character);
					string = string.substring(index, string.length());
				}
			} catch (Exception e) {
				return "";
			}
			
		}
		
		return string;
	}

	public static String ellipsis(String text, int maxLetters) {
		int textWidth = maxLetters;
		// narrow letters (i, I, l) count as half a character
		textWidth += Math.ceil((text.replaceAll("[^iIl]", "").length() / 2.0));
		if (text.length() > textWidth) {
			return text.substring(0, textWidth - 3) + "...";
		}

		return text;
	}

	public static String rgbToHexString(float R, float G, float B) {
		String red, green, blue;
		// Each component is scaled by 256, capped at ff and padded to two digits: 0.5 gives "80",
		// 0.02 gives "05" and 1.0 gives "ff".
		red = String.format("%02x", Math.min(255, (int) (R * 256)));
		green = String.format("%02x", Math.min(255, (int) (G * 256)));
		blue = String.format("%02x", Math.min(255, (int) (B * 256)));

		return red + green + blue;
	}
	
	/**
	 * Convert an InputStream to a String
	 * 
	 * @param is the InputStream
	 * @return String
	 */
	public static String inputStreamToString(InputStream is) throws IOException {
		String line = "";
	    StringBuilder total = new StringBuilder();
	    // This reads with the platform default charset. Every line, the last included, ends with
	    // '\n'.
	    BufferedReader rd = new BufferedReader(new InputStreamReader(is));

	    // Read response until the end
        while ((line = rd.readLine()) != null) { 
            total.append(line).append('\n');
        }
        
		return total.toString();
	}
	
	/**
	 * Get a String from Assets
	 * 
	 * @param ctx Activity Context
	 * @param filename the file name with the content "path/file_name.ext"
	 * @return String
	 */
	public static String getStringFromAssets(Context ctx, String filename) {
		String content = "";
		try {
			InputStream io = ctx.getAssets().open(filename);
			content = inputStreamToString(io);
			io.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return content;
	}
}
