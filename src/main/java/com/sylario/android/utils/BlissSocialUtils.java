package com.sylario.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Class created to centralise some websites properties for the most important
 * social networks
 */
public class BlissSocialUtils {

	/** Twitter Profile photo url **/
	public static final String TWITTER_PROFILE_PHOTO_URL = "https://api.twitter.com/1/users/profile_image?screen_name=[%userID]&size=bigger";

	/** Facebook Profile photo url **/
	public static final String FACEBOOK_PROFILE_PHOTO_URL = "http://graph.facebook.com/<uid>/picture?type=square";
	
	/** SAPO thumbnail **/
	private static final String SAPO_THUMBNAIL = "http://rd3.videos.sapo.pt/[id]/pic";
	
	/** Youtube thumbnail **/
	private static final String YOUTUBE_THUMBNAIL = "http://i.ytimg.com/vi/[id]/hqdefault.jpg";
	
	private static final String TWITTER_BASE_URL = "https://twitter.com/";
	private static final String FACEBOOK_BASE_URL = "https://www.facebook.com/";
	
	/**
	 * Get the our friendly twitter date
	 * 
	 * @param date the twitter date
	 * 
	 * @return twitter date as our date
	 * @throws ParseException 
	 */
	public static Date parseTwitterDate(String date) throws ParseException {
		// The pattern reads Twitter's created_at form (day name, month name, day, time, numeric
		// zone, year). Locale.ENGLISH keeps the names parsing when the device locale is not
		// English. A new formatter is made on each call because SimpleDateFormat is not
		// thread-safe.
		SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy",Locale.ENGLISH);
		return df.parse(date);
	}
	
	/**
	 * Receive an youtube url and transforms it to an all time thumbnail
	 * 
	 * @param youtube url
	 * 
	 * @return youtube thumbnail url
	 */
	public static String getYoutubeThumbnailURL(String url) {
		if(!BlissStringUtils.isStringBlank(url)) {
			// The id is everything after the first '='. So "watch?v=abc123/" gives "abc123", and
			// any later query parameters stay in the id.
			int index = url.indexOf("=");
			if(index != -1) {
				url = url.substring(index + 1, url.length());
				if(url.charAt(url.length() - 1) == '/') {
					url = url.substring(0, url.length() - 1);
				}
				
				url = YOUTUBE_THUMBNAIL.replace("[id]", url);
				return url;
			} else {
				return null;
			}
		}
		
		return null;
	}
	
	/**
	 * Receive an sapo url and transforms it to an all time thumbnail
	 * 
	 * @param sapo url
	 * 
	 * @return sapo thumbnail url
	 */
	public static String getSapoThumbnailURL(String url) {
		if(!BlissStringUtils.isStringBlank(url)) {
			// Only the http prefix matches, so an https link returns null. The prefix is removed
			// wherever it occurs, and the rest becomes the id.
			if(url.contains("http://videos.sapo.pt/")) {
				String newURL = SAPO_THUMBNAIL;
				newURL = newURL.replace("[id]", url.replace("http://videos.sapo.pt/", ""));
				
				return newURL;
			} else {
				return null;
			}
		}
		
		return null;
	}
	
	/**
	 * Receive an youtube id and transforms it to an all time thumbnail
	 * 
	 * @param youtube id
	 * 
	 * @return youtube thumbnail url
	 */
	public static String getYoutubeThumbnailBasedOnID(String id) {
		if(!BlissStringUtils.isStringBlank(id)) {
			String url = YOUTUBE_THUMBNAIL;
			url = url.replace("[id]", id);
			
			return url;
		} else {
			return null;
		}
	}
	
	/**
	 * Receive an youtube id and transforms it to an youtube url
	 * 
	 * @param youtube id
	 * 
	 * @return youtube video url
	 */
	public static String getYoutubeURL(String id) {
		// There is no blank check here. A null id is appended as the text "null".
		return "http://www.youtube.com/watch?v="+id;
	}
	
	/**
	 * Receive an Twitter id and transforms it to an Twitter url
	 * 
	 * @param userID
	 * 
	 * @return Twitter page url
	 */
	public static String getTwitterPageURL(String userID) {
		return TWITTER_BASE_URL+userID;
	}
	
	/**
	 * Get the Twitter photo url of the user
	 * 
	 * @param userID the user id
	 * 
	 * @return the user profile photo
	 */
	public static String getTwitterProfilePhotoURL(String userID) {
		if(BlissStringUtils.isStringBlank(userID)) {
			return null;
		} else {
			String returnString = TWITTER_PROFILE_PHOTO_URL.replace("[%userID]", userID);
			return returnString;
		}
	}
	
	/**
	 * Get the Facebook profile url of the user
	 * 
	 * @param userID the user id
	 * 
	 * @return the user profile page
	 */
	public static String getFacebookProfileURL(String userID) {
		return FACEBOOK_BASE_URL+userID;
	}
	
	/**
	 * Blank input gives "" here, not null. A decoded URL containing "&url=" is a proxy, and the
	 * target after it is returned. Otherwise "_s.jpg" becomes "_n.jpg".
	 */
	public static String getRealURLFromFacebookImageURL(String url) {
		if(BlissStringUtils.isStringBlank(url)) {
			return "";
		} else {
			try {
				String toReturn = URLDecoder.decode(url, "UTF-8");
				if(!toReturn.contains("&url=")) {
					if(toReturn.contains("_s.jpg")) {
						toReturn = toReturn.replace("_s.jpg", "_n.jpg");
					}
				} else {
					// 5 is the length of "&url=".
					toReturn = toReturn.substring(toReturn.indexOf("&url=") + 5, toReturn.length());
					
					// Excluding "hqdefault" keeps the replace from producing "hqhqdefault".
					if(toReturn.contains("ytimg") && toReturn.contains("default") && !toReturn.contains("hqdefault")) {
						toReturn = toReturn.replace("default", "hqdefault");
					}
				}
				
				return toReturn;

			} catch (UnsupportedEncodingException e) {
				return "";
			}
		}
	}
	
	/**
	 * Get the Facebook photo of the user
	 * 
	 * @param userID the user id
	 * 
	 * @return the user profile photo
	 */
	public static Bitmap getFacebookProfilePhoto(String userID) {
		if(BlissStringUtils.isStringBlank(userID)) {
			return null;
		} else {
			String returnString = FACEBOOK_PROFILE_PHOTO_URL.replace("<uid>", userID);
			return getBitmap(returnString);
		}
	}
	
	/**
	 * Get the Facebook photo url of the user
	 * 
	 * @param userID the user id
	 * 
	 * @return the user profile photo url
	 */
	public static String getFacebookProfilePhotoURL(String userID) {
		if(BlissStringUtils.isStringBlank(userID)) {
			return null;
		} else {
			String returnString = FACEBOOK_PROFILE_PHOTO_URL.replace("<uid>", userID);
			return returnString;
		}
	}
	
	/**
	 * Get facebook bigger photo
	 * 
	 * @param url of normal photo
	 * @return url of bigger photo available
	 */
	public static String getHRFacebookPhotoURL(String url) {
		String aux = null;
		if(BlissStringUtils.isStringBlank(url)) {
			return null;
		} else {
			if(url.contains("photos") && url.contains("fbcdn.net")) {
				// This checks the fifth-last character, so "x_s.jpg" becomes "x_n.jpg". It assumes
				// a four-character ending such as ".jpg".
				if(url.charAt(url.length() - 5) == 's') {
					aux = url.substring(0, url.length() - 5) + "n.jpg";
				} else {
					aux = url;
				}
			} else if (url.contains("external") && url.contains("fbcdn.net")) {
				// 4 is the length of "url=". Everything after it is decoded, including any later
				// parameters.
				int i = url.indexOf("url=");
				if(i != -1) {
					try {
						aux = URLDecoder.decode(url.substring(i + 4, url.length()),"UTF-8");
					} catch (UnsupportedEncodingException e) {
						aux = url;
					}
				} else {
					aux = url;
				}					
			} else if(url.contains("platform") && url.contains("fbcdn.net")) {
				// 4 is the length of "src=". Everything after it is decoded.
				int i = url.indexOf("src=");
				if(i != -1) {
					try {
						aux = URLDecoder.decode(url.substring(i + 4, url.length()),"UTF-8");
					} catch (UnsupportedEncodingException e) {
						aux = url;
					}
				} else {
					aux = url;
				}					
			} else {
				aux = url;
			}
		}		
		
		return aux;
	}
	
	/**
	 * Get a string with the equivalent at the facebook date/time style, based
	 * on the current date.
	 * 
	 * @return the date described relative to now, or an empty string for future dates
	 */
	public static String convertDateToFacebookStyle(long date) {
		String convertedDate = "";
		Calendar now = Calendar.getInstance();
		Calendar scdDate = Calendar.getInstance();
		scdDate.setTimeInMillis(date);
		
		
		if(now.getTimeInMillis() < scdDate.getTimeInMillis()) {
			return "";
		}
		else {
			// Whole years elapsed: one less while this year's anniversary of the date is still ahead,
			// so a December date seen in January falls to the month branch.
			Calendar anniversary = (Calendar) scdDate.clone();
			anniversary.set(Calendar.YEAR, now.get(Calendar.YEAR));
			int diff = now.get(Calendar.YEAR) - scdDate.get(Calendar.YEAR) - (anniversary.after(now) ? 1 : 0);
			if (diff > 0) {
				convertedDate = "Há mais de " + diff + " anos";
			} else {
				if (now.get(Calendar.YEAR) > scdDate.get(Calendar.YEAR) || now.get(Calendar.MONTH) > scdDate.get(Calendar.MONTH)) {
					convertedDate = "Em " + scdDate.get(Calendar.DAY_OF_MONTH) + " de " + getMonth(scdDate.get(Calendar.MONTH));
				} else {
					if (now.get(Calendar.DAY_OF_MONTH) > scdDate
							.get(Calendar.DAY_OF_MONTH)) {
						// Hours here and below use the 24-hour field (0–23).
						if (now.get(Calendar.DAY_OF_MONTH) - scdDate.get(Calendar.DAY_OF_MONTH) == 1) {
							convertedDate = "Ontem às "
									+ convertToDoubleDigit(scdDate.get(Calendar.HOUR_OF_DAY))
									+ ":"
									+ convertToDoubleDigit(scdDate.get(Calendar.MINUTE));
						} else {
							convertedDate = getDayOfWeek(scdDate.get(Calendar.DAY_OF_WEEK))
											+ ", "
											+ scdDate.get(Calendar.DAY_OF_MONTH)
											+ " de "
											+ getMonth(scdDate.get(Calendar.MONTH));
						}
					} else {
						if (now.get(Calendar.HOUR_OF_DAY) > scdDate.get(Calendar.HOUR_OF_DAY)) {
							if (now.get(Calendar.HOUR_OF_DAY)
									- scdDate.get(Calendar.HOUR_OF_DAY) == 1) {
								convertedDate = "Há cerca de 1 hora";
							} else {
								convertedDate = "Há cerca de "
										+ (convertToDoubleDigit((Math.abs(now.get(Calendar.HOUR_OF_DAY) - scdDate.get(Calendar.HOUR_OF_DAY)))))
										+ " horas";
							}
						} else {
							// The minute difference is absolute. "00" and "01" both read as about
							// one minute.
							String minutes = convertToDoubleDigit((Math.abs(now
									.get(Calendar.MINUTE)
									- scdDate.get(Calendar.MINUTE))));
							if (minutes.equals("00") || minutes.equals("01")) {
								convertedDate = "Há cerca de 1 minuto";
							} else {
								convertedDate = "Há " + minutes
										+ " minutos";
							}

						}
					}
				}
			}
		}
		

		return convertedDate;
	}
	
	/** Month name for a zero-based Calendar.MONTH value. */
	private static String getMonth(int index) {
		// Index 0 is January, matching Calendar.MONTH.
		String[] dates = {"Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"};
		return dates[index];
	}
	
	private static String getDayOfWeek(int index) {
		String[] days = {"Domingo", "Segunda-feira", "Terça-feira", "Quarta-feira", "Quinta-feira", "Sexta-feira", "Sábado"};
		
		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the -1.
		return days[index - 1];
	}
	
	private static String convertToDoubleDigit(int n) {
		// Single-character values are padded, so 5 gives "05". A value like -5 already has two
		// characters and is returned unchanged.
		if (String.valueOf(n).length() == 1) {
			return "0" + n;
		} else {
			return String.valueOf(n);
		}
	}
	
	/**
	 * Get's a bitmap based on an url
	 * 
	 * @param url the url
	 * 
	 * @return the bitmap
	 */
	public static Bitmap getBitmap(String url) {
		Bitmap bmp = null;
		
		if(BlissStringUtils.isStringBlank(url)) {
			return null;
		} else {
			URL realURL;
			URLConnection ucon;
			InputStream is = null;
			BufferedInputStream bis = null;
			
			try {
				realURL =  new URL(url);
				
				// This is a blocking network call and must run off the Android main thread. Any
				// exception, including a malformed URL, returns null. decodeStream also returns
				// null for data it cannot decode.
				ucon = realURL.openConnection();
				ucon.connect();
				is = ucon.getInputStream();
				bis = new BufferedInputStream(is);
				bmp = BitmapFactory.decodeStream(bis);
				
				
			} catch (Exception e) {
				return null;
			} finally {
				
				try {
					// A failure while closing discards a bitmap that was already decoded.
					if(is != null) {
						is.close();
					}
					if(bis != null) {
						bis.close();
					}
				} catch (IOException e) {
					bmp = null;
				}
			}
			
		}
		
		return bmp;
	}
}
