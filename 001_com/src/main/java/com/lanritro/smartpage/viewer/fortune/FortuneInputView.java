/*
 * Collects a user's birth date, birth time, solar or lunar calendar, youndal choice and sex, then
 * requests fortune, lucky-number and dream data and shows the results. Picker dialogs and toggle
 * buttons write into the instance fields, and the same fields are sent as request parameters.
 * refresh reloads the saved profile and cached results from FortunePreferences and decides whether
 * to show the input form, reuse today's cached result or request new data. init must run before
 * the views respond, because it wires the listeners, initializes the preferences and then calls
 * refresh.
 */
package com.lanritro.smartpage.viewer.fortune;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanritro.smartpage.dataframework.network.RemoteDataHelper;
import com.lanritro.smartpage.dataframework.util.NetworkStatusUtil;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.LauncherBridge;
import com.lanritro.smartpage.viewer.contents.cards.NetworkListeners;
import com.lanritro.smartpage.viewer.contents.cards.NetworkRequestTask;
import com.lanritro.smartpage.viewer.contents.cards.SettingViews;
import com.lanritro.smartpage.viewer.listener.SingleClickListener;
import com.lanritro.smartpage.viewer.popup.CustomDatePickerDialog;
import com.lanritro.smartpage.viewer.popup.CustomTimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FortuneInputView {
	private Context context;
	private SettingViews views;
	/**
	 * Wraps the activity in a Holo light dialog theme; both picker dialogs are built with this
	 * context rather than the plain one.
	 */
	private Context themedContext;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm", Locale.KOREA);
	/**
	 * Picker state with a one-based month and a 24-hour hour; it starts at 1980-01-01 00:00 until
	 * a saved profile or a picker sets it.
	 */
	private int year = 1980;
	private int month = 1;
	private int day = 1;
	private int hour = 0;
	private int minute = 0;
	/**
	 * Saved profile values: birthDate is "yyyyMMdd", birthTime is "HHmm", and lunar, youndal and
	 * sex each hold "0" or "1" once chosen. All five are sent as request parameters.
	 */
	private String birthDate;
	private String birthTime;
	private String lunar;
	private String youndal;
	private String sex;
	private boolean inline;
	private String resultStory;
	private String resultNumber;
	/**
	 * Holds the "MM.dd" day on which the cached story was fetched; refresh compares it with today.
	 */
	private String resultDate;
	/**
	 * Starts false and becomes true after a fortune response is parsed; getIsUpdated exposes it,
	 * and no code in this class resets it.
	 */
	private boolean updated;
	private DatePickerDialog.OnDateSetListener dateSetListener;
	private TimePickerDialog.OnTimeSetListener timeSetListener;
	
	private Activity activity;
	private static FortuneInputView instance = null;
	private ObjectAnimator animator;
	
	public FortuneInputView(Context context, Activity activity, SettingViews views, boolean inline) {
		this.context = context;
		this.views = views;
		this.inline = inline;
		this.updated = false;
		
		this.activity = activity;
		themedContext = new ContextThemeWrapper(this.activity, android.R.style.Theme_Holo_Light_Dialog);
	}
	
	public void init() {
		// Fixes the settings group at 178dp, and when not inline the result group too, so the card
		// keeps one height whichever group is shown.
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getPxFromDp(context, R.dimen.dp178));
		views.settingViewGroup.setLayoutParams(layoutParams);
		
		if (!inline) {
			views.resultViewGroup.setLayoutParams(layoutParams);
		}

		// Prepares a one-second fade-in from alpha 0 to 1 on the result group.
		animator = ObjectAnimator.ofFloat(views.resultViewGroup, "alpha", 0f, 1f).setDuration(1000);
				
		getDateSetListener();
		getTimeSetListener();
		views.dateGroup.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View view) {
				// The picker expects a zero-based month while the field is one-based, so 3 (March)
				// opens the picker at 2; a month of 0 is passed as 0.
				final int mon = month > 0 ? month - 1 : 0;

				LauncherBridge.getInstance().sendLogEvent("SPFortune_Input");
				
				CustomDatePickerDialog dialog = new CustomDatePickerDialog();
				dialog.setParameter(themedContext, getDateSetListener(), year, mon, day);
				dialog.show(activity.getFragmentManager());
			}
		});
		
		views.timeGroup.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View view) {
				LauncherBridge.getInstance().sendLogEvent("SPFortune_Input");
				
				CustomTimePickerDialog dialog = new CustomTimePickerDialog();
				dialog.setParameter(themedContext, getTimeSetListener(), hour, minute);
				dialog.show(activity.getFragmentManager());
			}
		});
		
		views.solarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lunar = "0";
				updateCalendarButtons();
				LauncherBridge.getInstance().sendLogEvent("SPFortune_Input");
			}
		});
		
		views.lunarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lunar = "1";
				updateCalendarButtons();
				LauncherBridge.getInstance().sendLogEvent("SPFortune_Input");
			}
		});
		
		views.pyeongDalView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				youndal = "0";
				updateYoundalButtons();
				LauncherBridge.getInstance().sendLogEvent("SPFortune_Input");
			}
		});
		
		views.younDalView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				youndal = "1";
				updateYoundalButtons();
				LauncherBridge.getInstance().sendLogEvent("SPFortune_Input");
			}
		});
		
		views.maleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sex = "0";
				updateSexButtons();
				LauncherBridge.getInstance().sendLogEvent("SPFortune_Input");
			}
		});
		
		views.femaleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sex = "1";
				updateSexButtons();
				LauncherBridge.getInstance().sendLogEvent("SPFortune_Input");
			}
		});

		// Both picker rows share one touch listener for their pressed style; the toggle buttons
		// get their look from the update*Buttons methods instead.
		views.dateGroup.setOnTouchListener(touchListener);
		views.timeGroup.setOnTouchListener(touchListener);
		// Changes only the button's look: a dimmer border while pressed, restored on release,
		// cancel or a drag outside the bounds. Returning false lets the click listener still
		// receive the tap.
		views.showView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getX();
				float y = event.getY();
				switch (event.getAction()) {
			    case MotionEvent.ACTION_DOWN:
			    	v.setBackgroundResource(R.drawable.border_white_alpha15);
			        break;
			    case MotionEvent.ACTION_UP:
			    	v.setBackgroundResource(R.drawable.border_white);
			        break;
			    case MotionEvent.ACTION_MOVE:
			    	 if((x < 0)
			                 || (x > v.getWidth())
			                 || (y < 0)
			                 || (y > v.getHeight())) {
						 v.setBackgroundResource(R.drawable.border_white);
			         }
			         break;
			    case MotionEvent.ACTION_CANCEL:
			    	 v.setBackgroundResource(R.drawable.border_white);
			        break;
			    default:
			        break;
				}
				return false;
			}
		});
		
		views.showView.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View view) {
				// Checks the fields in a fixed order and toasts only the first missing one, then
				// checks the network. Only a complete, online submission saves the profile
				// (requestData(true)).
				if (Utils.isEmptyString(birthDate)) {
					Utils.showToast(context, R.string.fortune_blank_date);
				} else if (Utils.isEmptyString(birthTime)) {
					Utils.showToast(context, R.string.fortune_blank_time);
				} else if (Utils.isEmptyString(lunar)) {
					Utils.showToast(context, R.string.fortune_blank_lunar);
				} else if (Utils.isEmptyString(youndal)) {
					Utils.showToast(context, R.string.fortune_blank_dal);
				} else if (Utils.isEmptyString(sex)) {
					Utils.showToast(context, R.string.fortune_blank_sex);
				} else if (!NetworkStatusUtil.use3GnWifi(context)) {
					Utils.showToast(context, R.string.network_error_status);
				} else {
					requestData(true);
				}
			}
		});

		// The preferences must be initialized before refresh, because refresh reads the saved
		// profile and the cached results from them.
		FortunePreferences.getInstance().init(context);
		refresh();
	}

	/**
	 * Shared pressed-state listener for the date and time rows. After each background swap it sets
	 * the right padding back to 10dp, because a new background drawable can replace the view's
	 * padding. It returns false so the click listeners still fire.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
		    case MotionEvent.ACTION_DOWN:
		    	v.setBackgroundResource(R.drawable.rect_border_white_enable);
		    	v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), Utils.getPxFromDp(context, R.dimen.dp10), v.getPaddingBottom());
		        break;
		    case MotionEvent.ACTION_UP:
		    	v.setBackgroundResource(R.drawable.rect_border_white_disable);
		    	v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), Utils.getPxFromDp(context, R.dimen.dp10), v.getPaddingBottom());
		        break;
		    case MotionEvent.ACTION_MOVE:
		    	if (    (x < 0) 
		    			|| (x > v.getWidth())
		                 || (y < 0)
		                 || (y > v.getHeight())) {
		    		v.setBackgroundResource(R.drawable.rect_border_white_disable);
		    		v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), Utils.getPxFromDp(context, R.dimen.dp10), v.getPaddingBottom());
		         }
		         break;
		    case MotionEvent.ACTION_CANCEL:
		    	v.setBackgroundResource(R.drawable.rect_border_white_disable);
		    	v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), Utils.getPxFromDp(context, R.dimen.dp10), v.getPaddingBottom());
		        break;
		    default:
		        break;
			}
			return false;
		}
	};
	
	/**
	 * Posts the profile parameters and, on success, shows the story, caches it with today's
	 * "MM.dd" date and sets the updated flag. Parse failures are only printed, and network errors
	 * are ignored.
	 */
	public void requestTodaysFortuneData(List<Pair<String, String>> parms) {
		new NetworkRequestTask(new NetworkListeners.ResponseListener<Object>() {
			@Override
			public void onResponse(Object response) {
				try {
					String Todays_Fortune = "";
					JSONArray json = new JSONArray((String) response);
					// Only the last entry of the response is kept
					for (int i = 0; i < json.length(); i++) {
						JSONObject jsono = json.getJSONObject(i);
						// Joins the two text fields with a newline and turns every ';' into a
						// space, so {"a;b","c"} becomes "a b\nc".
						Todays_Fortune = jsono.getString("fortune1") + "\n";
						Todays_Fortune += jsono.getString("fortune2");
						Todays_Fortune = Todays_Fortune.replaceAll(";", " ");
					}
					
					setResultStory(Todays_Fortune);
					FortunePreferences.getInstance().setResultStory(Todays_Fortune);
					FortunePreferences.getInstance().setResultDate(getCurrentDate());
					
					updated = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new NetworkListeners.ErrorListener() {
			@Override
			public void onErrorResponse(String error) {
				
			}
		}, parms).execute(new String[]{RemoteDataHelper.url("https://fortune.example/unse/ilunse/json_result.php")});
	}
	
	/**
	 * Builds a ';'-separated list from each entry's two numbers. Two entries {3,7} and {12,25}
	 * give "3;7;12;25", which setResultNumber splits back into four circles.
	 */
	public void requestLuckyNumberData(List<Pair<String, String>> parms) {
		new NetworkRequestTask(new NetworkListeners.ResponseListener<Object>() {
			@Override
			public void onResponse(Object response) {
				String Lucky_Number = "";
				try {
					JSONArray json = new JSONArray((String) response);
					for (int i = 0; i < json.length(); i++) {
						JSONObject jsono = json.getJSONObject(i);
						if (i > 0) {
							Lucky_Number += ";";
						}
						Lucky_Number += jsono.getString("luckyNumber1") + ";";
						Lucky_Number += jsono.getString("luckyNumber2");
					}
					
					setResultNumber(Lucky_Number);
					FortunePreferences.getInstance().setResultNumber(Lucky_Number);
				} catch (Exception e) {
					e.printStackTrace();
					// When parsing fails, the numbers read so far are still shown but are not
					// cached; an empty string draws nothing.
					setResultNumber(Lucky_Number);
				}
			}
		}, new NetworkListeners.ErrorListener() {
			@Override
			public void onErrorResponse(String error) {
				
			}
		}, parms).execute(new String[]{RemoteDataHelper.url("https://fortune.example/unse/luckey_num/json_result.php")});
	}
	
	/**
	 * Turns the stored "yyyyMMdd" value into the displayed "yyyy.MM.dd", for example "19850307"
	 * becomes "1985.03.07". If parsing fails it returns an empty string.
	 */
	private String formatBirthDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
		String converted = "";
		try {
			Date date = format.parse(birthDate);
			converted = dateFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return converted;
	}
	
	/**
	 * Turns the stored four-digit time into the displayed "hh:mm"; the AM/PM label is added
	 * separately by the callers. If parsing fails it returns an empty string.
	 */
	private String formatBirthTime() {
		SimpleDateFormat format = new SimpleDateFormat("hhmm", Locale.KOREA);
		String converted = "";
		try {
			Date date = format.parse(birthTime);
			converted = timeFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return converted;
	}
	
	/**
	 * Zero-pads the fields into the stored date form: year 1985, month 3, day 7 gives "19850307".
	 */
	public String getSaveFormatDate() {
		String s = String.format("%04d", year) + String.format("%02d", month) + String.format("%02d", day);
		return s;
	}
	
	/**
	 * Zero-pads the 24-hour time: 9:05 gives "0905" and 13:30 gives "1330".
	 */
	public String getSaveFormatTime() {
		String s = String.format("%02d", hour) + String.format("%02d", minute);
		return s;
	}
	
	/**
	 * Creates the listener once and returns the same instance on later calls. It converts the
	 * picker's zero-based month back to one-based before building birthDate.
	 */
	public DatePickerDialog.OnDateSetListener getDateSetListener() {
		if (dateSetListener == null) {
			dateSetListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					FortuneInputView.this.year = year;
					FortuneInputView.this.month = month + 1;
					FortuneInputView.this.day = day;
					
					birthDate = getSaveFormatDate();
					views.dateView.setText(formatBirthDate());
				}
			};
		}
		return dateSetListener;
	}
	
	public TimePickerDialog.OnTimeSetListener getTimeSetListener() {
		if (timeSetListener == null) {	
			timeSetListener = new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					hour = hourOfDay;
					FortuneInputView.this.minute = minute;
					
					birthTime = getSaveFormatTime();
					String amPm = "";
					// Compares the four-digit value as a number, so "1200" and later count as PM
					// and "1159" as AM.
					if (Integer.parseInt(birthTime) >= 1200) {
						amPm = context.getString(R.string.pm) + " ";
					} else {
						amPm = context.getString(R.string.am) + " ";
					}
					views.timeView.setText(amPm + formatBirthTime());
				}
			};
		}
		return timeSetListener;
	}
	
	/**
	 * Reloads saved data and fills the form first. If any profile field is empty and the view is
	 * not inline, it shows the settings group. Otherwise it uses the cached story and numbers when
	 * all three cached values exist and the date matches today, and in every other case it
	 * requests again without re-saving the profile.
	 */
	public void refresh() {
		loadPreferenceData();
		setLayoutData();
		
		if (Utils.isEmptyString(birthDate) 
			|| Utils.isEmptyString(birthTime)
			|| Utils.isEmptyString(lunar)
			|| Utils.isEmptyString(youndal)
			|| Utils.isEmptyString(sex)) {
			if (!inline) {
				views.settingGroupGroup.setVisibility(View.VISIBLE);
			}
		} else {
			if (Utils.isEmptyString(resultStory)
				|| Utils.isEmptyString(resultNumber)
				|| Utils.isEmptyString(resultDate)) {
				requestData(false);
			} else {
				if (compareTodayDate()) {
					setResultStory(resultStory);
					setResultNumber(resultNumber);
					
					setResultVisible();
				} else {
					requestData(false);
				}
			}
		}
	}
	
	/**
	 * Overwrites every profile and result field with the stored values, discarding any unsaved
	 * picker or toggle choices.
	 */
	public void loadPreferenceData() {
		birthDate = FortunePreferences.getInstance().getProfileBirthDate();
		birthTime = FortunePreferences.getInstance().getProfileBirthTime();
		lunar = FortunePreferences.getInstance().getProfileLunar();
		youndal = FortunePreferences.getInstance().getProfileYoundal();
		sex = FortunePreferences.getInstance().getProfileSex();
		resultStory = FortunePreferences.getInstance().getResultStory();
		resultNumber = FortunePreferences.getInstance().getResultNumber();
		resultDate = FortunePreferences.getInstance().getResultDate();
	}
	
	/**
	 * Persists the five profile fields; the cached results are written separately by the response
	 * handlers.
	 */
	public void saveProfileData() {
		FortunePreferences fornu = FortunePreferences.getInstance();
		fornu.setProfileBirthDate(birthDate);
		fornu.setProfileBirthTime(birthTime);
		fornu.setProfileLunar(lunar);
		fornu.setProfileSex(sex);
		fornu.setProfileYoundal(youndal);
	}
	
	/**
	 * Fills the date and time text and syncs the picker fields only for values that are present,
	 * then restyles all three toggle pairs, which also clears them when a value is empty.
	 */
	public void setLayoutData() {
		if (!Utils.isEmptyString(birthDate)) {
			views.dateView.setText(formatBirthDate());
			setDatePickerData();
		}
		
		if (!Utils.isEmptyString(birthTime)) {
			String amPm = "";
			if (Integer.parseInt(birthTime) >= 1200) {
				amPm = context.getString(R.string.pm) + " ";
			} else {
				amPm = context.getString(R.string.am) + " ";
			}
			views.timeView.setText(amPm + formatBirthTime());
			setTimePickerData();
		}
		
		updateCalendarButtons();
		updateYoundalButtons();
		updateSexButtons();
	}
	
	/**
	 * Parses the stored "yyyyMMdd" value back into year, month and day so the next date picker
	 * opens at the saved date. On a ParseException the previous values stay.
	 */
	public void setDatePickerData() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
		SimpleDateFormat formatYear = new SimpleDateFormat("yyyy", Locale.KOREA);
		SimpleDateFormat formatMonth = new SimpleDateFormat("MM", Locale.KOREA);
		SimpleDateFormat formatDay = new SimpleDateFormat("dd", Locale.KOREA);
		
		try {
			Date date = format.parse(birthDate);
			year = Integer.parseInt(formatYear.format(date));
			month = Integer.parseInt(formatMonth.format(date));
			day = Integer.parseInt(formatDay.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses the stored 24-hour "HHmm" value into hour and minute for the time picker. On a
	 * ParseException the previous values stay.
	 */
	public void setTimePickerData() {
		SimpleDateFormat format = new SimpleDateFormat("HHmm", Locale.KOREA);
		SimpleDateFormat formatHour = new SimpleDateFormat("HH", Locale.KOREA);
		SimpleDateFormat formatMinute = new SimpleDateFormat("mm", Locale.KOREA);
		
		try {
			Date date = format.parse(birthTime);
			hour = Integer.parseInt(formatHour.format(date));
			minute = Integer.parseInt(formatMinute.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one parameter list from the profile and starts the three requests. The profile is
	 * saved only when isdataStore is true, which is the submit button's path. The result group is
	 * shown right away, before any response arrives, and each handler fills in its part later.
	 */
	public void requestData(boolean isdataStore) {
		List<Pair<String, String>> parms = new ArrayList<Pair<String, String>>();
		parms.add(new Pair<String, String>("Calendar", lunar));
		parms.add(new Pair<String, String>("BirthDay", birthDate));
		parms.add(new Pair<String, String>("BirthTime", birthTime));
		parms.add(new Pair<String, String>("YounDal", youndal));
		parms.add(new Pair<String, String>("Sex", sex));
		
		if (isdataStore) {
			saveProfileData();
		}
		requestTodaysFortuneData(parms);
		requestLuckyNumberData(parms);
		requestDream(parms);
		setResultVisible();
	}
	
	/**
	 * Formats only month and day, for example March 7 gives "03.07", so the year plays no part in
	 * the cache comparison.
	 */
	public String getCurrentDate() {
		Date date = Calendar.getInstance().getTime();  
		SimpleDateFormat formatter = new SimpleDateFormat("MM.dd"); 
		String s = formatter.format(date);

		return s;
	}
	
	/**
	 * Returns true only when the cached date equals today's "MM.dd". When no date is cached it
	 * stores today's date in the field and returns false.
	 */
	public boolean compareTodayDate() {
		String today = getCurrentDate();
		if (!Utils.isEmptyString(resultDate)) {
			if (resultDate.equals(today)) {
				return true;
			}
		} else {
			resultDate = today;
		}
		return false;
	}
	
	/**
	 * Sets the story text and then calls animationStart.
	 */
	public void setResultStory(String s) {
		views.storyView.setText(s);
		animationStart();
	}
	
	/**
	 * Clears the previous circles and adds one 21dp white oval per ';'-separated value, each with
	 * a 10dp left margin. An empty or null input leaves the existing circles untouched.
	 */
	public void setResultNumber(String s) {
		if (!Utils.isEmptyString(s)) {
			String[] array = s.split(";");
			int length = array.length;
			
			views.numberGroup.removeAllViews();
			for (int i = 0; i < length; i++) {
				TextView textView = new TextView(context);
				textView.setText(array[i]);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getPxFromDp(context, R.dimen.dp11));
				textView.setIncludeFontPadding(false);
				textView.setTextColor(Color.WHITE);
				textView.setBackgroundResource(R.drawable.oval_white);
				textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
				
				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(Utils.getPxFromDp(context, R.dimen.dp21), Utils.getPxFromDp(context, R.dimen.dp21));
				layoutParam.setMargins(0, 0, 0, 0);
				layoutParam.leftMargin = Utils.getPxFromDp(context, R.dimen.dp10);
				textView.setLayoutParams(layoutParam);
				
				views.numberGroup.addView(textView);
			}
		}
	}
	
	public boolean getIsUpdated() {
		return updated;
	}
	
	public void animationStart() {
		if (animator != null) {
		}
	}
	
	/**
	 * Highlights solar for "0" and lunar for "1", and disables both when the value is empty; any
	 * other value leaves both backgrounds as they were.
	 */
	private void updateCalendarButtons() {
		if (Utils.isEmptyString(lunar)) {
			views.solarView.setBackgroundResource(R.drawable.rect_border_white_disable);
			views.lunarView.setBackgroundResource(R.drawable.rect_border_white_disable);
		} else if (lunar.equals("0")) {
			views.solarView.setBackgroundResource(R.drawable.rect_border_white_enable);
			views.lunarView.setBackgroundResource(R.drawable.rect_border_white_disable);
		} else if (lunar.equals("1")) {
			views.lunarView.setBackgroundResource(R.drawable.rect_border_white_enable);
			views.solarView.setBackgroundResource(R.drawable.rect_border_white_disable);
		}
	}
	
	/**
	 * Same scheme as the calendar pair: "0" highlights the pyeongDal view and "1" the younDal
	 * view, and an empty value disables both.
	 */
	private void updateYoundalButtons() {
		if (Utils.isEmptyString(youndal)) {
			views.pyeongDalView.setBackgroundResource(R.drawable.rect_border_white_disable);
			views.younDalView.setBackgroundResource(R.drawable.rect_border_white_disable);
		} else if (youndal.equals("0")) {
			views.pyeongDalView.setBackgroundResource(R.drawable.rect_border_white_enable);
			views.younDalView.setBackgroundResource(R.drawable.rect_border_white_disable);
		} else if (youndal.equals("1")) {
			views.younDalView.setBackgroundResource(R.drawable.rect_border_white_enable);
			views.pyeongDalView.setBackgroundResource(R.drawable.rect_border_white_disable);
		}
	}
	
	/**
	 * "0" highlights male and "1" highlights female, and an empty value disables both.
	 */
	private void updateSexButtons() {
		if (Utils.isEmptyString(sex)) {
			views.maleView.setBackgroundResource(R.drawable.rect_border_white_disable);
			views.femaleView.setBackgroundResource(R.drawable.rect_border_white_disable);
		} else if (sex.equals("0")) {
			views.maleView.setBackgroundResource(R.drawable.rect_border_white_enable);
			views.femaleView.setBackgroundResource(R.drawable.rect_border_white_disable);
		} else if (sex.equals("1")) {
			views.femaleView.setBackgroundResource(R.drawable.rect_border_white_enable);
			views.maleView.setBackgroundResource(R.drawable.rect_border_white_disable);
		}
	}

	/**
	 * Swaps from the settings group to the result group only when not inline; in the inline layout
	 * it changes nothing.
	 */
	public void setResultVisible() {
		if (!inline) {
			views.settingViewGroup.setVisibility(View.GONE);
			views.resultViewGroup.setVisibility(View.VISIBLE);
		}
	}
	

	public void requestDream(List<Pair<String, String>> parms) {
		// Appends a keyword pair to the list it is given, so the caller's list grows by one entry.
		parms.add(new Pair<String, String>("KeyWord", "돼지"));
		new NetworkRequestTask(new NetworkListeners.ResponseListener<Object>() {
			@Override
			public void onResponse(Object response) {
				try {
					JSONArray json = new JSONArray((String) response);
					for (int i = 0; i < json.length(); i++) {
						JSONObject jsono = json.getJSONObject(i);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new NetworkListeners.ErrorListener() {
			@Override
			public void onErrorResponse(String error) {
				
			}
		}, parms).execute(new String[]{RemoteDataHelper.url("https://fortune.example/unse/dream/json_result.php")});
	}
}
