/*
 * Shows a settings screen for picking test weather values (a dust level, a forecast, a change and
 * any number of alerts) and a debug switch, and stores the choices in SPDataFramework. onCreate
 * builds the view holder, wires the listeners and then calls initWeather. initWeather reads the
 * stored strings back, maps each to a view id with findIdByType and checks the matching button.
 * The confirm button goes the other way: getDust, getForecast and getChange turn checked ids into
 * strings, and the alert checkboxes add their names to a list. The forecast and change choices
 * each span two radio groups, so the current pick is kept in selectedForecastId and
 * selectedChangeId rather than read from a group.
 */
package com.lanritro.smartpage.viewer.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritro.smartpage.dataframework.SPDataFramework;
import com.lanritro.smartpage.dataframework.util.Logger;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.LauncherBridge;
import com.lanritro.smartpage.viewer.device.ViewUtils;
import com.lanritro.smartpage.viewer.listener.SingleClickListener;

import java.util.ArrayList;

public class SmartPageSettingsActivity extends BaseActivity {
    private Context context;
    private SPDataFramework framework;
    private SettingsViews viewHolder;
    /**
     * Stored values as last read by initWeather; the confirm handler uses its own local string of
     * the same name, so this field is only written in initWeather.
     */
    private ArrayList<String> testWeatherData;

    /**
     * Set to false while one forecast listener clears the other group, so the callback that
     * clearCheck raises does not run the clearing branch again; reset to true at the end of every
     * callback.
     */
    private boolean forecastGuard = true;
    /**
     * View id of the forecast button last checked in either forecast group, or -1 until one is
     * checked; the confirm handler reads this instead of either group's checked id.
     */
    private int selectedForecastId = -1;

    /**
     * Same role as forecastGuard, for the two change groups.
     */
    private boolean changeGuard = true;
    /**
     * View id of the change button last checked in either change group, or -1 until one is
     * checked.
     */
    private int selectedChangeId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setFullScreenMode(this);

        setContentView(R.layout.activity_smartpage_settings);

        // Kept so the anonymous listeners can pass it to Toast.makeText.
        this.context = this;
        // Shared instance through which both button handlers and initWeather read and write the
        // test values.
        this.framework = SPDataFramework.getInstance(this.context);

        // Must run after setContentView, because SettingsViews looks its views up in the inflated
        // decor view.
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls LauncherBridge each time this screen is destroyed, however it was closed.
        LauncherBridge.getInstance().setAgreeUiCheckTime();
    }


    @Override
    public void finish() {
        super.finish();
        // Passes 0 for the entering animation and a fade-out for this screen; both the close area
        // and the default back handling call finish(), so every normal exit uses it.
        overridePendingTransition(0, R.anim.activity_finish_fide_out);
    }

    private void setupViews() {
        // All views are looked up once here and reached through viewHolder afterwards.
        this.viewHolder = new SettingsViews(getWindow().getDecorView());

        // On versions before KitKat (API 19) the close area's top margin is forced to 0,
        // overriding the layout value; the cast requires its parent to be a RelativeLayout.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            android.widget.RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.viewHolder.closeParent.getLayoutParams();
            layoutParams.topMargin = 0;
            this.viewHolder.closeParent.setLayoutParams(layoutParams);
        }

        this.viewHolder.closeParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The two forecast groups act as one: a selection in one clears the other
        this.viewHolder.forecastGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A check in this group clears the other group; clearCheck reports -1 to the other
                // group's listener, which the -1 test and the false flag make it skip, so only the
                // group the user touched sets selectedForecastId. Example: picking a button in
                // group 2 while group 1 shows one leaves only the group 2 button checked and its
                // id stored.
                if(checkedId != -1 && forecastGuard) {
                    forecastGuard = false;
                    viewHolder.forecastGroup2.clearCheck();
                    selectedForecastId = checkedId;
                }
                // Reset after every callback, including the nested one raised by clearCheck, so
                // the next pick is handled.
                forecastGuard = true;
            }
        });

        this.viewHolder.forecastGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId != -1 && forecastGuard) {
                    forecastGuard = false;
                    viewHolder.forecastGroup1.clearCheck();
                    selectedForecastId = checkedId;
                }
                forecastGuard = true;
            }
        });

        // The two change groups act as one: a selection in one clears the other
        this.viewHolder.changeGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same scheme as the forecast groups, using changeGuard and selectedChangeId.
                if(checkedId != -1 && changeGuard) {
                    changeGuard = false;
                    viewHolder.changeGroup2.clearCheck();
                    selectedChangeId = checkedId;
                }
                changeGuard = true;
            }
        });

        this.viewHolder.changeGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if(checkedId != -1 && changeGuard) {
                    changeGuard = false;
                    viewHolder.changeGroup1.clearCheck();
                    selectedChangeId = checkedId;
                }
                changeGuard = true;
            }
        });

        this.viewHolder.confirmButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Saving always turns debug mode on first and refreshes the label, whatever the
                // toggle showed before.
                framework.setDebugMode(true);
                setDebugModeText();

                // Local string that shadows the field; it collects the chosen names below and is
                // only tested for being empty.
                String testWeatherData = "";
                ArrayList<String> alertList = new ArrayList<String>();

                // Dust uses a single group, so its checked id is read directly; with nothing
                // checked, or an id getDust does not know, an empty string is stored.
                int id = viewHolder.dustGroup.getCheckedRadioButtonId();
                if(id != -1) {
                    String result = getDust(id);
                    if(!"".equals(result)) {
                        testWeatherData += result;
                    }
                    framework.setTestWeatherDust(result);
                } else {
                    framework.setTestWeatherDust("");
                }

                // Each of the three values is written on every save, so an empty string replaces
                // an older stored choice; once a forecast has been picked, selectedForecastId
                // stays set for the rest of the screen's life.
                if(selectedForecastId != -1) {
                    String result = getForecast(selectedForecastId);
                    if(!"".equals(result)) {
                        testWeatherData += result;
                    }
                    framework.setTestWeatherForecast(result);
                } else {
                    framework.setTestWeatherForecast("");
                }

                if(selectedChangeId != -1) {
                    String result = getChange(selectedChangeId);
                    if(!"".equals(result)) {
                        testWeatherData += result;
                    }
                    framework.setTestWeatherChanged(result);
                } else {
                    framework.setTestWeatherChanged("");
                }

                // Alerts are added in fixed checkbox order; for example, checking the second and
                // tenth boxes stores the list ALERT2, ALERT12.
                if(viewHolder.alert1CheckBox.isChecked()) {
                    alertList.add("ALERT1");
                    testWeatherData += "ALERT1";
                }
                if(viewHolder.alert2CheckBox.isChecked()) {
                    alertList.add("ALERT2");
                    testWeatherData += "ALERT2";
                }
                if(viewHolder.alert3CheckBox.isChecked()) {
                    alertList.add("ALERT3");
                    testWeatherData += "ALERT3";
                }
                if(viewHolder.alert4CheckBox.isChecked()) {
                    alertList.add("ALERT4");
                    testWeatherData += "ALERT4";
                }
                if(viewHolder.alert5CheckBox.isChecked()) {
                    alertList.add("ALERT5");
                    testWeatherData += "ALERT5";
                }
                if(viewHolder.alert6CheckBox.isChecked()) {
                    alertList.add("ALERT6");
                    testWeatherData += "ALERT6";
                }
                if(viewHolder.alert7CheckBox.isChecked()) {
                    alertList.add("ALERT7");
                    testWeatherData += "ALERT7";
                }
                if(viewHolder.alert8CheckBox.isChecked()) {
                    alertList.add("ALERT8");
                    testWeatherData += "ALERT8";
                }
                if(viewHolder.alert9CheckBox.isChecked()) {
                    alertList.add("ALERT9");
                    testWeatherData += "ALERT9";
                }
                // The tenth checkbox writes ALERT12, and findIdByType maps ALERT12 back to
                // alert10_check_area, so the saved value restores this box.
                if(viewHolder.alert10CheckBox.isChecked()) {
                    alertList.add("ALERT12");
                    testWeatherData += "ALERT12";
                }

                // Alerts are stored like the other values: with none checked, an empty list
                // replaces the stored one.
                if(!"".equals(testWeatherData)) {
                    if(alertList.size() != 0) {
                        String alertText = "";
                        for(int i=0; i<alertList.size(); i++) {
                            alertText += alertList.get(i);
                            alertText += ",";
                        }
                    }
                }
                framework.setTestWeatherAlert(alertList);

                // Shown only after all four setters have run.
                Toast.makeText(context, "설정값이 저장되었습니다.", Toast.LENGTH_SHORT).show();
            }
        });

        this.viewHolder.debugToggleButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Reads the static mode and writes its opposite, so the toast and the refreshed
                // label show the new state.
                if(SPDataFramework.getDebugMode()) {
                    framework.setDebugMode(false);
                    Toast.makeText(context, "Off", Toast.LENGTH_SHORT).show();
                } else {
                    framework.setDebugMode(true);
                    Toast.makeText(context, "On", Toast.LENGTH_SHORT).show();
                }

                setDebugModeText();
            }
        });
        // Runs after the radio listeners are attached, so restoring a forecast or change button
        // fires them and fills selectedForecastId and selectedChangeId; the confirm button then
        // saves the restored choice instead of an empty string.
        initWeather();
    }

    /**
     * Sets the toggle label from the static debug flag; called after every change to that flag and
     * when the screen opens.
     */
    public void setDebugModeText() {
        if(SPDataFramework.getDebugMode()) {
            this.viewHolder.debugToggleButton.setText("On");
        } else {
            this.viewHolder.debugToggleButton.setText("Off");
        }
    }

    public void initWeather() {
        //스마트페이지 Debug모드 세팅
        setDebugModeText();

        testWeatherData = framework.getTestWeatherData();
        // A null list leaves every button unchecked; only the debug label has been set by then.
        if( testWeatherData == null ) return;
        for( String data : testWeatherData ) {
            Logger.i("@@@@@ [initWeather] data : "+data);
            // Strings findIdByType does not know give -1 and are skipped.
            int id = findIdByType(data);
            if(id > -1) {
                try {
                    RadioButton radioButton;
                    // findViewById on a group searches only that group's children, so null means
                    // the id belongs elsewhere; the groups are tried in turn and the first match
                    // is checked. Example: FORECAST5 maps to forecast5_check_area, is not under
                    // dustGroup, and is checked in whichever forecast group holds it, whose
                    // listener then clears the other group.
                    radioButton = (RadioButton)viewHolder.dustGroup.findViewById(id);
                    if(radioButton != null) {
                        radioButton.setChecked(true);
                        continue;
                    }

                    radioButton = (RadioButton)viewHolder.forecastGroup1.findViewById(id);
                    if(radioButton != null) {
                        radioButton.setChecked(true);
                        continue;
                    }

                    radioButton = (RadioButton)viewHolder.forecastGroup2.findViewById(id);
                    if(radioButton != null) {
                        radioButton.setChecked(true);
                        continue;
                    }

                    radioButton = (RadioButton)viewHolder.changeGroup1.findViewById(id);
                    if(radioButton != null) {
                        radioButton.setChecked(true);
                        continue;
                    }

                    radioButton = (RadioButton)viewHolder.changeGroup2.findViewById(id);
                    if(radioButton != null) {
                        radioButton.setChecked(true);
                        continue;
                    }

                    CheckBox checkBox;
                    // Ids that match no group are taken as alert checkboxes and searched for in
                    // the whole window.
                    checkBox = (CheckBox)getWindow().getDecorView().findViewById(id);
                    if(checkBox != null) {
                        checkBox.setChecked(true);
                    }
                } catch (ClassCastException e) {
                    Logger.i("@@@@@ [initWeather] ClassCastException");
                    e.printStackTrace();
                } catch (Exception e) {
                    Logger.i("@@@@@ [initWeather] Exception");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps a stored value name to the view id of its button or checkbox, or -1 for any other
     * string; it is the inverse of getDust, getForecast, getChange and the alert names the confirm
     * handler writes. A null argument makes the string switch throw NullPointerException, and
     * initWeather makes this call outside its try.
     */
    public int findIdByType(String data) {
        int result = -1;
        switch (data) {
            case "DUST1":
                result = R.id.dust1_check_area;
                break;
            case "DUST2":
                result = R.id.dust2_check_area;
                break;
            case "DUST3":
                result = R.id.dust3_check_area;
                break;
            case "DUST4":
                result = R.id.dust4_check_area;
                break;
            case "FORECAST3":
                result = R.id.forecast3_check_area;
                break;
            case "FORECAST4":
                result = R.id.forecast4_check_area;
                break;
            case "FORECAST5":
                result = R.id.forecast5_check_area;
                break;
            case "FORECAST6":
                result = R.id.forecast6_check_area;
                break;
            case "FORECAST7":
                result = R.id.forecast7_check_area;
                break;
            case "FORECAST8":
                result = R.id.forecast8_check_area;
                break;
            case "CHANGED1":
                result = R.id.change1_check_area;
                break;
            case "CHANGED2":
                result = R.id.change2_check_area;
                break;
            case "CHANGED3":
                result = R.id.change3_check_area;
                break;
            case "CHANGED4":
                result = R.id.change4_check_area;
                break;
            case "CHANGED5":
                result = R.id.change5_check_area;
                break;
            case "CHANGED6":
                result = R.id.change6_check_area;
                break;
            case "ALERT1":
                result = R.id.alert1_check_area;
                break;
            case "ALERT2":
                result = R.id.alert2_check_area;
                break;
            case "ALERT3":
                result = R.id.alert3_check_area;
                break;
            case "ALERT4":
                result = R.id.alert4_check_area;
                break;
            case "ALERT5":
                result = R.id.alert5_check_area;
                break;
            case "ALERT6":
                result = R.id.alert6_check_area;
                break;
            case "ALERT7":
                result = R.id.alert7_check_area;
                break;
            case "ALERT8":
                result = R.id.alert8_check_area;
                break;
            case "ALERT9":
                result = R.id.alert9_check_area;
                break;
            case "ALERT12":
                result = R.id.alert10_check_area;
                break;
        }
        return result;
    }

    /**
     * Returns the CHANGED name for a change button id, or an empty string for any other id; the
     * confirm handler stores that empty string as no choice.
     */
    public String getChange(int id) {
        String result = "";
        if(id == R.id.change1_check_area) {
            result = "CHANGED1";
        } else if(id == R.id.change2_check_area) {
            result = "CHANGED2";
        } else if(id == R.id.change3_check_area) {
            result = "CHANGED3";
        } else if(id == R.id.change4_check_area) {
            result = "CHANGED4";
        } else if(id == R.id.change5_check_area) {
            result = "CHANGED5";
        } else if(id == R.id.change6_check_area) {
            result = "CHANGED6";
        }
        return result;
    }

    /**
     * Forecast names run from FORECAST3 to FORECAST8, the same set findIdByType accepts; any other
     * id gives an empty string.
     */
    public String getForecast(int id) {
        String result = "";
        if(id == R.id.forecast3_check_area) {
            result = "FORECAST3";
        } else if(id == R.id.forecast4_check_area) {
            result = "FORECAST4";
        } else if(id == R.id.forecast5_check_area) {
            result = "FORECAST5";
        } else if(id == R.id.forecast6_check_area) {
            result = "FORECAST6";
        } else if(id == R.id.forecast7_check_area) {
            result = "FORECAST7";
        } else if(id == R.id.forecast8_check_area) {
            result = "FORECAST8";
        }
        return result;
    }

    /**
     * Returns DUST1 to DUST4 for the four dust button ids and an empty string for any other id.
     */
    public String getDust(int id) {
        String result = "";
        if(id == R.id.dust1_check_area) {
            result = "DUST1";
        } else if(id == R.id.dust2_check_area) {
            result = "DUST2";
        } else if(id == R.id.dust3_check_area) {
            result = "DUST3";
        } else if(id == R.id.dust4_check_area) {
            result = "DUST4";
        }
        return result;
    }

    /**
     * Holds every view this screen uses, found once in the decor view; each cast assumes the
     * layout gives that id the named widget type, and an id missing from the layout leaves its
     * field null.
     */
    private class SettingsViews {
        private final ViewGroup closeParent;
        private final View termClose;
        private final View container;

        private final RadioGroup dustGroup;
        private final RadioGroup forecastGroup1;
        private final RadioGroup forecastGroup2;
        private final RadioGroup changeGroup1;
        private final RadioGroup changeGroup2;

        private final CheckBox alert1CheckBox;
        private final CheckBox alert2CheckBox;
        private final CheckBox alert3CheckBox;
        private final CheckBox alert4CheckBox;
        private final CheckBox alert5CheckBox;
        private final CheckBox alert6CheckBox;
        private final CheckBox alert7CheckBox;
        private final CheckBox alert8CheckBox;
        private final CheckBox alert9CheckBox;
        private final CheckBox alert10CheckBox;

        private final TextView confirmButton;
        private final TextView debugToggleButton;

        public SettingsViews(View view) {
            this.container = view.findViewById(R.id.container);
            this.termClose = view.findViewById(R.id.term_close);
            this.closeParent = (ViewGroup) view.findViewById(R.id.close_parent);

            this.dustGroup = (RadioGroup) view.findViewById(R.id.dust_group);
            this.forecastGroup1 = (RadioGroup) view.findViewById(R.id.forecast_group1);
            this.forecastGroup2 = (RadioGroup) view.findViewById(R.id.forecast_group2);
            this.changeGroup1 = (RadioGroup) view.findViewById(R.id.change_group1);
            this.changeGroup2 = (RadioGroup) view.findViewById(R.id.change_group2);

            this.alert1CheckBox = (CheckBox) view.findViewById(R.id.alert1_check_area);
            this.alert2CheckBox = (CheckBox) view.findViewById(R.id.alert2_check_area);
            this.alert3CheckBox = (CheckBox) view.findViewById(R.id.alert3_check_area);
            this.alert4CheckBox = (CheckBox) view.findViewById(R.id.alert4_check_area);
            this.alert5CheckBox = (CheckBox) view.findViewById(R.id.alert5_check_area);
            this.alert6CheckBox = (CheckBox) view.findViewById(R.id.alert6_check_area);
            this.alert7CheckBox = (CheckBox) view.findViewById(R.id.alert7_check_area);
            this.alert8CheckBox = (CheckBox) view.findViewById(R.id.alert8_check_area);
            this.alert9CheckBox = (CheckBox) view.findViewById(R.id.alert9_check_area);
            this.alert10CheckBox = (CheckBox) view.findViewById(R.id.alert10_check_area);

            // The confirm and debug buttons are plain TextViews with click listeners.
            this.confirmButton = (TextView) view.findViewById(R.id.btn);
            this.debugToggleButton = (TextView) view.findViewById(R.id.btn_debug_on_off);
        }
    }

}
