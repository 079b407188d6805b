/*
 * A full-screen overlay where the user enters a birth date, birth time, solar or lunar calendar,
 * leap-month flag and gender, then saves them to FortuneProfileStore. The constructor reads the
 * stored profile first (loadSavedProfile, which parses the stored strings into int picker fields
 * through setPickerData). It then binds views (bindViews), which either fills them from those
 * values or applies first-run defaults. The date and time dialogs write the int fields and relabel
 * the texts, and the save button is marked selected only once both have been set. Saving turns the
 * int fields back into "yyyyMMdd" and "HHmm" strings and writes them with the flags to the store.
 * It then calls back into the card and slides the panel away before removing itself from its
 * parent.
 */
package com.cysanix.card.fortuneint.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cysanix.card.R;
import com.cysanix.card.fortuneint.FortuneFullCard;
import com.cysanix.card.fortuneint.store.FortuneProfileStore;
import com.cysanix.cfw.L;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProfilePopup extends FrameLayout {

    private Context						 context;
    private Activity					 activity;
    private FortuneFullCard				 fortuneCard;

    private Button						 saveButton;
    private Button						 cancelButton;
    private TextView					 birthdayText;
    private TextView					 birthtimeText;
    private TextView					 youndalText;
    private ToggleButton				 youndalToggle;
    private TextView					 solarText;
    private TextView					 lunarText;
    private TextView					 maleText;
    private TextView					 femaleText;
    private ImageView					 solarIcon;
    private ImageView					 lunarIcon;
    private ImageView					 maleIcon;
    private ImageView					 femaleIcon;
    private LinearLayout				 layoutBg;

    /**
     * Stored formats: birthDay is "yyyyMMdd", birthTime is "HHmm", and each flag is either flagOn
     * or flagOff.
     */
    private String						 birthDay			  = "";
    private String						 birthTime			  = "";
    private String						 lunarFlag			  = "";
    private String						 youndalFlag		  = "";
    private String						 genderFlag			  = "";

    /**
     * isFirst mirrors the store's first-run state; timeSet and dateSet together decide whether the
     * save button counts as enabled.
     */
    private boolean						 isFirst			  = true;
    private boolean						 timeSet			  = false;
    private boolean						 dateSet			  = false;
    /**
     * Picker values behind the labels; month is 1-based (1 to 12), unlike DatePicker's 0-based
     * month, and the defaults 1980-01-01 00:00 remain when nothing is saved or parsing fails.
     */
    private int							 hour				  = 00;
    private int							 minute				  = 00;
    private int							 year				  = 1980;
    private int							 month				  = 1;
    private int							 day				  = 1;

    /**
     * Shared display formats, for example 1980-01-01 shows as "1980년 01월 01일".
     */
    private static final SimpleDateFormat displayDateFormat  = new SimpleDateFormat("yyyy년 MM월 dd일", Locale.KOREA);
    /**
     * Locale.ENGLISH makes the "aa" marker print AM/PM, so 14:05 shows as "PM 02시 05분".
     */
    private static final SimpleDateFormat displayTimeFormat = new SimpleDateFormat("aa hh시 mm분", Locale.ENGLISH);

    private Animation					  showAnimation;
    private Animation					  hideAnimation;

    public ProfilePopup(Context context, Activity activity, FortuneFullCard fortuneCard) 
    {
        super(context);
        this.context = context;
        this.activity = activity;
        this.fortuneCard = fortuneCard;

        // Inflating into this frame is what lets the later findViewById calls in bindViews find
        // the layout's controls.
        View.inflate(context, R.layout.cv10_card_fortune_fortune_popup_profile_setting, this);

        // 하위에 있는 컨트롤 클릭안되게 처리
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });
        
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // This must run before bindViews, because bindViews branches on isFirst and on the flags
        // loaded here.
        loadSavedProfile();
        
        bindViews();

        // set layout animation
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0.0f);
        showAnimation.setDuration(300);
        showAnimation.setZAdjustment(Animation.ZORDER_BOTTOM);
        layoutBg.startAnimation(showAnimation);

    }
    
    /**
     * Flag meanings follow the selection logic below: for lunarFlag "1" is lunar, for genderFlag
     * "1" is female and "0" is male, and for youndalFlag "1" is checked.
     */
    protected final String flagOn = "1";
    protected final String flagOff = "0";
    protected final String activeColor = "#505050";
    protected final String inactiveColor = "#939393";

    // control binding
    public void bindViews()
    {
        // Target of both the show and hide animations; it must be looked up before either one
        // starts.
        layoutBg = (LinearLayout) findViewById(R.id.layout_profile_setting_bg);
    	
        saveButton = (Button) findViewById(R.id.profile_save);
        saveButton.setOnClickListener(clickListener);
        cancelButton = (Button) findViewById(R.id.profile_edit_cancel);
        cancelButton.setOnClickListener(clickListener);
        youndalText = (TextView) findViewById(R.id.txt_youndal);
        birthdayText = (TextView) findViewById(R.id.txt_birthday);
        birthdayText.setOnClickListener(clickListener);
        birthtimeText = (TextView) findViewById(R.id.txt_birthtime);
        birthtimeText.setOnClickListener(clickListener);

        solarText = (TextView) findViewById(R.id.tviewSolar);
        solarText.setOnClickListener(solarLunarListener);
        lunarText = (TextView) findViewById(R.id.tviewLunar);
        lunarText.setOnClickListener(solarLunarListener);
        solarIcon = (ImageView) findViewById(R.id.iviewSolar);
        solarIcon.setOnClickListener(solarLunarListener);
        lunarIcon = (ImageView) findViewById(R.id.iviewLunar);
        lunarIcon.setOnClickListener(solarLunarListener);

        youndalToggle = (ToggleButton) findViewById(R.id.btn_yundal);
        // Keeps youndalFlag and the label colour in step with the toggle; it also fires when
        // setLayoutData changes the checked state.
        youndalToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {
                if (isChecked) 
                {
                    youndalFlag = flagOn;
                    youndalText.setTextColor(Color.parseColor(activeColor));
                } 
                else 
                {
                    youndalFlag = flagOff;
                    youndalText.setTextColor(Color.parseColor(inactiveColor));
                }
            }
        });
        maleText = (TextView) findViewById(R.id.tviewMale);
        maleText.setOnClickListener(genderListener);
        femaleText = (TextView) findViewById(R.id.tviewFemale);
        femaleText.setOnClickListener(genderListener);
        maleIcon = (ImageView) findViewById(R.id.iviewMale);
        maleIcon.setOnClickListener(genderListener);
        femaleIcon = (ImageView) findViewById(R.id.iviewFemale);
        femaleIcon.setOnClickListener(genderListener);

        // A saved profile already holds a complete date and time, so both gates open at once and
        // the save button starts enabled.
        if (!isFirst) {
            timeSet = true;
            dateSet = true;
            saveButton.setSelected(true);
            setLayoutData();
        } else 
        {
            // First-run defaults are solar calendar and male, with the save button left unselected
            // until both pickers have been used.
            lunarFlag = flagOff;
            solarText.setSelected(true);
            solarIcon.setSelected(true);
            lunarText.setSelected(false);
            lunarIcon.setSelected(false);

            genderFlag = flagOff;
            maleText.setSelected(true);
            maleIcon.setSelected(true);
            femaleText.setSelected(false);
            femaleIcon.setSelected(false);
        }

    }
    
    // 저장된 profile 불러오기
    public void loadSavedProfile()
    {
        // All values come from the FortuneProfileStore singleton; the inline comments give the
        // flag encodings.
        isFirst = FortuneProfileStore.getInstance().isFirst();
        birthDay = FortuneProfileStore.getInstance().getBirthDay(); // 생년월일
        birthTime = FortuneProfileStore.getInstance().getBirthTime(); // 태어난 시간
        lunarFlag = FortuneProfileStore.getInstance().getLunar(); // 양력/음력(0: 양력,1: 음력)
        youndalFlag = FortuneProfileStore.getInstance().getYoundal(); // 윤달여부(0: false, 1: true)
        genderFlag = FortuneProfileStore.getInstance().getGender();

        if (!isFirst) {
            Log.d("ProfilePopup", "isFirst=" + isFirst);
            // Only a saved profile is parsed; otherwise the int picker fields keep their defaults.
            setPickerData();
        }
        Log.d("ProfilePopup",  "selHour=" + hour + ":selMinute=" + minute);
        Log.d("ProfilePopup", "selYear=" + year + ":selMonth=" + month + ":selDate=" + day);
        Log.d("ProfilePopup","strBirthDay=" + birthDay + ":strBirthTime=" + birthTime + ":strLunar=" + lunarFlag);
    }

	
	public void setPickerData() 
    {
        // Each stored string is parsed into a Date and then reformatted one field at a time, for
        // example "19800315" becomes year 1980, month 3 and day 15.
        SimpleDateFormat timeformat = new SimpleDateFormat("HHmm", Locale.KOREA);
        SimpleDateFormat timeformatHour = new SimpleDateFormat("HH", Locale.KOREA);
        SimpleDateFormat timeformatMin = new SimpleDateFormat("mm", Locale.KOREA);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        SimpleDateFormat dateFormatYear = new SimpleDateFormat("yyyy", Locale.KOREA);
        SimpleDateFormat dateFormatMonth = new SimpleDateFormat("MM", Locale.KOREA);
        SimpleDateFormat dateFormatDay = new SimpleDateFormat("dd", Locale.KOREA);
        Date time;
        Date date;
        // The two parses come before any assignment, so if either throws, none of the int fields
        // change and the previous values stay.
        try {
            date = dateFormat.parse(birthDay);
            time = timeformat.parse(birthTime);
            hour = Integer.parseInt(timeformatHour.format(time));
            minute = Integer.parseInt(timeformatMin.format(time));
            year = Integer.parseInt(dateFormatYear.format(date));
            month = Integer.parseInt(dateFormatMonth.format(date));
            day = Integer.parseInt(dateFormatDay.format(date));
        } 
        catch (ParseException e) {
            e.printStackTrace();
        }

    }

    public void setLayoutData()
    {
        // The stored strings are turned into display text, for example "0905" becomes "AM 09시
        // 05분".
        setLayoutDate(toLayoutDate(birthDay));
        setLayoutTime(toLayoutTime(birthTime));

        // Any value other than flagOn, compared case-insensitively, selects solar; the flag must
        // not be null here.
        if (lunarFlag.equalsIgnoreCase(flagOn)) {
            solarText.setSelected(false);
            solarIcon.setSelected(false);
            lunarText.setSelected(true);
            lunarIcon.setSelected(true);
        } 
        else {
            solarText.setSelected(true);
            solarIcon.setSelected(true);
            lunarText.setSelected(false);
            lunarIcon.setSelected(false);
        }

        // Calling setChecked fires the toggle listener when the state changes, which also sets the
        // label colour.
        if (youndalFlag.equalsIgnoreCase(flagOn))
            youndalToggle.setChecked(true);
        else
            youndalToggle.setChecked(false);

        // flagOn selects female; any other value selects male.
        if (genderFlag.equalsIgnoreCase(flagOn)) {
            maleText.setSelected(false);
            maleIcon.setSelected(false);
            femaleText.setSelected(true);
            femaleIcon.setSelected(true);
        } else {
            maleText.setSelected(true);
            maleIcon.setSelected(true);
            femaleText.setSelected(false);
            femaleIcon.setSelected(false);
        }

    }

    public void saveProfile()
    {
        // Flags are read back from the current selection state of the views, so what is shown on
        // screen decides what gets saved.
        if (lunarText.isSelected())
            lunarFlag = flagOn;
        else
            lunarFlag = flagOff;

        if (youndalToggle.isChecked())
            youndalFlag = flagOn;
        else
            youndalFlag = flagOff;

        if (femaleText.isSelected())
            genderFlag = flagOn;
        else
            genderFlag = flagOff;

        // Strings are rebuilt from the int picker fields rather than reused, so a date or time
        // chosen in a dialog replaces the loaded one.
        birthDay = getSaveFormatDate();
        birthTime = getSaveFormatTime();

        Log.d("ProfilePopup", "Save strBirthDay = " + birthDay + " :strBirthTime"   + birthTime);

        FortuneProfileStore store = FortuneProfileStore.getInstance();
        store.setBirthDay(birthDay);
        store.setBirthTime(birthTime);
        store.setLunar(lunarFlag);
        store.setGender(genderFlag);
        store.setYoundal(youndalFlag);
        // Clearing first-run lets the cancel button close later popups and makes the next popup
        // prefill from the store.
        store.setFirst(false);
        isFirst = false;

        // The store is written before the card is called, and then setProfileLayoutData runs
        // before requestFortuneData.
        fortuneCard.setProfileLayoutData();
        fortuneCard.requestFortuneData();
    }
    
    // Layout에 데이터 설정.
    public void setLayoutDate(String date) {
        birthdayText.setText(date);
        birthdayText.setTextColor(Color.parseColor(activeColor));
    }

    public void setLayoutTime(String time) {
        birthtimeText.setText(time);
        birthtimeText.setTextColor(Color.parseColor(activeColor));
    }
    
    /**
     * Zero-pads each part and joins them, for example year 1980, month 3 and day 5 give
     * "19800305".
     */
    public String getSaveFormatDate() {
        // 01. 포맷 설정
        String tmpYear = String.format("%04d", year);
        String tmpMonth = String.format("%02d", month);
        String tmpDate = String.format("%02d", day);

        Log.d("ProfilePopup", "getSaveFormatDate : tmpYear+tmpMonth+tmpDate = " + tmpYear + tmpMonth + tmpDate);
        // 02. format에 정의 된 날짜 형식으로 전환
        return tmpYear + tmpMonth + tmpDate;
    }
    
    // 저장형식으로 포맷된 시간설정
    public String getSaveFormatTime() {
        // 시간 설정
        String tmpHour = String.format("%02d", hour);
        String tmpMinute = String.format("%02d", minute);
        Log.d("ProfilePopup", "getSaveFormatTime : tmpHour+tmpMinute = " + tmpHour	 + tmpMinute);
        // For example, hour 9 and minute 5 give "0905"; hour is in 24-hour form, so 21:30 gives
        // "2130".
        return tmpHour + tmpMinute;
    }

    /**
     * Parses "HHmm" and reformats it with displayTimeFormat, for example "2130" becomes "PM 09시
     * 30분"; on any failure it returns an empty string.
     */
    public String toLayoutTime(String time) {
        // HHmm 형식의 시간을 표시용 형식으로 변환
        Date date = null;
        String sTime = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm", Locale.KOREA);
        try {
            date = dateFormat.parse(time);
            sTime = displayTimeFormat.format(date);
        } catch (Exception e) {
            // date is still null here when the parse itself failed.
            L.e("Exception : dateString : " + date);
        }
        Log.d("ProfilePopup", "getLayoutFormatTime : sTime = " + sTime);
        return sTime;
    }
    
    // Layout format 설정
    public String toLayoutDate(String date) {
        // Parses "yyyyMMdd" and reformats it with displayDateFormat; on any failure it returns an
        // empty string, so the label goes blank.
        Date date2 = null;
        String sDate = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        try {
            date2 = dateFormat.parse(date);
            sDate = displayDateFormat.format(date2);
        } catch (Exception e) {
            L.e("Exception : dateString : " + date2);
        }
        Log.d("ProfilePopup", "getLayoutFormatTime : sDate = " + sDate);
        return sDate;
    }

    /**
     * The button's selected state serves as the "form complete" flag that the save click checks,
     * not only as its look.
     */
    public void updateSaveButton() 
    {
        if (dateSet && timeSet)
            saveButton.setSelected(true);
        else
            saveButton.setSelected(false);
    }

    /**
     * The panel slides from its resting place up by one full height of itself over 300 ms,
     * matching the 300 ms delay before removal.
     */
    private void playHideAnimation() {
        new AnimationSet(true).setInterpolator(new AccelerateInterpolator());
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
        hideAnimation.setDuration(300);
        hideAnimation.setZAdjustment(Animation.ZORDER_BOTTOM);
        layoutBg.startAnimation(hideAnimation);
    }

	/*
	 * TimePickerDialog.OnTimeSetListener
	 */
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
			Log.d("ProfilePopup", "onTimeSet : hourOfDay = " + hourOfDay);
			Log.d("ProfilePopup", "onTimeSet : minute = " + minuteOfHour);
            hour = hourOfDay;
            minute = minuteOfHour;

            timeSet = true;
            setLayoutTime(toLayoutTime(getSaveFormatTime()));
            updateSaveButton();
        }
    };

    /*
     * DatePickerDialog.OnDateSetListener
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selYear, int selMonth, int selDate) 
        {
            Log.d("ProfilePopup", "onDateSet : year = " + selYear);
            Log.d("ProfilePopup", "onDateSet : monthOfYear = " + selMonth);
            Log.d("ProfilePopup", "onDateSet : dayOfMonth = " + selDate);

            year = selYear;
            // DatePicker reports January as 0, so picking March gives selMonth 2, stored as month
            // 3 and saved as "03".
            month = selMonth + 1;
            day = selDate;

            dateSet = true;
            // Relabels through the stored format, so what is displayed matches exactly what
            // saveProfile will write.
            setLayoutDate(toLayoutDate(getSaveFormatDate()));
            updateSaveButton();
        }
    };
    
    // 양력음력
    View.OnClickListener solarLunarListener = new View.OnClickListener() 
    {
        // Text and icon for each option share one handler, and exactly one pair stays selected;
        // the flag set here is overwritten by saveProfile from the selection state anyway.
        public void onClick(View v) 
        {
            int id = v.getId();
            if (id == R.id.tviewSolar || id == R.id.iviewSolar) 
            {
                lunarFlag = flagOff;
                solarText.setSelected(true);
                solarIcon.setSelected(true);

                lunarText.setSelected(false);
                lunarIcon.setSelected(false);
            } 
            else if (id == R.id.tviewLunar || id == R.id.iviewLunar) 
            {
                lunarFlag = flagOn;
                solarText.setSelected(false);
                solarIcon.setSelected(false);

                lunarText.setSelected(true);
                lunarIcon.setSelected(true);
            }
        }
    };
    
    // 성별 선택
    View.OnClickListener genderListener = new View.OnClickListener() 
    {
        // Same pattern as the calendar choice: selecting male or female selects its text and icon
        // pair and clears the other pair.
        public void onClick(View v) 
        {
            int id = v.getId();
            if (id == R.id.tviewMale || id == R.id.iviewMale) {
                genderFlag = flagOff;
                maleText.setSelected(true);
                maleIcon.setSelected(true);
                femaleText.setSelected(false);
                femaleIcon.setSelected(false);
            } else if (id == R.id.tviewFemale || id == R.id.iviewFemale) {
                genderFlag = flagOn;
                maleText.setSelected(false);
                maleIcon.setSelected(false);
                femaleText.setSelected(true);
                femaleIcon.setSelected(true);
            }
        }
    };

    /** * Button Event */
    private final View.OnClickListener clickListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.profile_save) 
            {
                // Saves only when both date and time have been set; otherwise a toast asks for all
                // the information.
                if (saveButton.isSelected()) 
                {
                    saveProfile();
                    // Both buttons are disabled so that repeated taps during the 300 ms slide-out
                    // cannot save twice or start a second removal.
                    saveButton.setClickable(false);
                    cancelButton.setClickable(false);
                    final ViewGroup parent = (ViewGroup) getParent();
                    playHideAnimation();
                    // The 300 ms delay equals the hide animation's duration, so the view is
                    // removed only after it has slid out.
                    parent.postDelayed(new Runnable() 
                    {
                        @Override
                        public void run() 
                        {
                            ((ViewGroup) getParent()).removeView(ProfilePopup.this);
                        }
                    }, 300);
                }
                else
                {
                    Toast.makeText(activity, getResources().getString(R.string.cv10_card_fortune_todays_fortune_profile_inser_all_info), Toast.LENGTH_SHORT).show();
                }
            } 
            else if (id == R.id.profile_edit_cancel) 
            {
                // On first run the store still reports isFirst, so cancel does nothing and the
                // popup can only be closed by saving.
                if (!FortuneProfileStore.getInstance().isFirst()) 
                {
                    saveButton.setClickable(false);
                    cancelButton.setClickable(false);
                    final ViewGroup parent = (ViewGroup) getParent();
                    playHideAnimation();
                    parent.postDelayed(new Runnable() 
                    {
                        @Override
                        public void run() 
                        {
                            ((ViewGroup) getParent()).removeView(ProfilePopup.this);
                        }
                    }, 300);
                }
            } 
            else if (id == R.id.txt_birthday) 
            {	// 생년월일 설정
            	// Converts back to DatePicker's 0-based month, for example month 3 opens on index
            	// 2; if month is 0 the index stays 0.
            	int tmpMonth = 0;
                if(month > 0)
                {
                	Log.d("ProfilePopup",  "txt_birthday 1 ");
                	tmpMonth = month - 1;
                }

                Log.d("ProfilePopup", "selMonth : " + (month));
                Log.d("ProfilePopup", "tmpMonth : " + (tmpMonth));
                DatePickerDialog dpd = new DatePickerDialog(activity, dateSetListener, year, tmpMonth, day);
                dpd.show();
            } 
            else if (id == R.id.txt_birthtime) 
            {
            	// The last argument, false, opens the picker in 12-hour mode, while hour is still
            	// passed and returned as 0 to 23.
            	TimePickerDialog tpd = new TimePickerDialog(activity, timeSetListener, hour, minute, false);
                tpd.show();
            }
        }
    };

}
