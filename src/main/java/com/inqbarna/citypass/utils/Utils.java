package com.inqbarna.citypass.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.squareup.picasso.Transformation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class Utils {

	public static final String PREFS_NAME = "MyPrefsFile";
	private static SimpleDateFormat simpleDateFormatCal2String = new SimpleDateFormat("HH:mm - dd/MM/yyyy");
	/**
	 * Shared by every string2Calendar call. SimpleDateFormat keeps state while parsing, so calls
	 * must stay on one thread. Input is eight date digits, a dash, then four time digits.
	 */
	private static SimpleDateFormat simpleDateFormatString2Cal = new SimpleDateFormat("yyyyMMdd-HHmm");

	
	/**
	 * Returns whether the screen is high resolution or not
	 * @param activity
	 * @return
	 */
	public static boolean isHighResolution(Activity activity) {
		// Densities not listed below, such as 480 dpi, count as high resolution.
		boolean res = true;
		DisplayMetrics metrics = new DisplayMetrics();

		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			res = true;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			res = false;
			break;
		case DisplayMetrics.DENSITY_TV:
			res = true;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			res = true;
			break;
		case DisplayMetrics.DENSITY_LOW:
			res = false;
			break;
		}
		
		return res;
	}
	
	/**
	 * Formats the specified calendar as a string
	 * @param cal calendar object to provide the date and hour
	 * @param dayFormat specified day format
	 * @param separator real separator to separate day and hour
	 * @param hourFormat specified hour format
	 * @return a string created from pattern and with the date and hour of calendar
	 */
	public static String calendar2FormattedString(Calendar cal, String dayFormat, String separator, String hourFormat) {
		SimpleDateFormat simpleDateFormatCal2StringDay = new SimpleDateFormat(dayFormat, Locale.getDefault());
		SimpleDateFormat simpleDateFormatCal2StringHour = new SimpleDateFormat(hourFormat, Locale.getDefault());
		
		String date = simpleDateFormatCal2StringDay.format(cal.getTime());
		
		// Spaces are added on both sides of the separator, so pass it without them.
		return date + " " + separator + " " + simpleDateFormatCal2StringHour.format(cal.getTime());		
	}
	
	/**
	 * Parses a string into a calendar
	 * @param s
	 * @return
	 * @throws ParseException
	 */
	public static Calendar string2Calendar(String s) throws ParseException {
		Date date = simpleDateFormatString2Cal.parse(s);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/**
	 * Formats a date as the server sends it (yyyyMMdd-HHmm) for people, e.g. "16/12/2026 - 09:30"
	 * @param s
	 * @return the formatted date, or s itself when it has not that form
	 */
	public static String serverDate2FormattedString(String s) {
		try {
			return calendar2FormattedString(string2Calendar(s), "dd/MM/yyyy", "-", "HH:mm");
		} catch (ParseException e) {
			return s;
		}
	}

	/**
	 * Pass dps and get pixels
	 * @param dpi
	 * @param activity
	 * @return
	 */
	public static float getPixelsFromDpi(int dpi, Activity activity) {		
		Resources resources = activity.getResources();
		// Example: 10 dp on a 240 dpi screen (density 1.5) gives 15 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, resources.getDisplayMetrics());
	}
	
	/**
	 * returns a transformation for screens high resolution
	 * @param density
	 * @return
	 */
	public static Transformation getTransformation(final int density) {
		Transformation transformation = new Transformation() {
			

			@Override public Bitmap transform(Bitmap source) {
				Bitmap result = source ;
				// Screens of 480 dpi and above get bitmaps scaled by 1.5, e.g. 40x60 becomes
				// 60x90.
				if (density >= 480) {
					int px = (int) (source.getWidth() * 1.5);			
					int py = (int) (source.getHeight() * 1.5);
						
					Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, px, py, false);
					// createScaledBitmap may return the source itself. The source is recycled only
					// when a new bitmap replaces it, as Picasso requires.
					if (scaledBitmap != source) {
						result = scaledBitmap;
						source.recycle();
					}
				}

				return result;
			}

			@Override public String key() { return "transformation desiredWidth"; }
			
		};
		
		return transformation;
	}

	/**
	 * tells if the user has already watch the map tutorial
	 * @param context
	 * @return
	 */
	public static boolean needsShowTutorial(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// Defaults to true until commitTutorialShown writes false.
		return settings.getBoolean("tutorial", true);
	}
	
	/**
	 * marks as visited if you open the map with tutorial
	 * @param context
	 */
	public static void commitTutorialShown(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean("tutorial", false);

	    // Commit the edits!
	    editor.commit();
	}
}
