/*
 * Runs the full-size fortune card, which shows today's fortune text, two lucky numbers, a
 * birth-profile summary row and ways into a dream search screen. onCreateView finds the views and
 * sets the click handlers. If FortuneProfileStore holds no profile, it lays a ProfilePopup over
 * the card; otherwise it fills the summary row from the store. onResume reuses
 * FortuneCardContext's data when it is for today, and otherwise shows the wait bar and asks the
 * context for new data. setData hides the bar and copies the context's fortune and lucky numbers
 * into the views. The back key slides an open popup away and removes it 300 ms later.
 */
package com.cysanix.card.fortuneint;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.card.R;
import com.cysanix.card.fortuneint.network.model.LuckyNumberData;
import com.cysanix.card.fortuneint.store.FortuneProfileStore;
import com.cysanix.card.fortuneint.common.NetworkChecker;
import com.cysanix.card.fortuneint.popup.FortuneDreamSearchActivity;
import com.cysanix.card.fortuneint.popup.FortuneGuideActivity;
import com.cysanix.card.fortuneint.view.ProfilePopup;
import com.cysanix.card.huffpostcard.util.CardUtils;
import com.cysanix.cfw.FullCard;
import com.cysanix.cfw.L;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FortuneFullCard extends FullCard {
    protected final String CHECKED_DATA   = "1";
    protected final String UNCHECKED_DATA = "0";

    /**
     * The profile row is shown in these formats: the stored values are parsed and reformatted with
     * them, so "19850302" is shown as "1985.03.02".
     */
    private final static SimpleDateFormat sDateFormatter = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
    private final static SimpleDateFormat sTimeFormatter = new SimpleDateFormat("hh:mm", Locale.KOREA);
    /**
     * These are request codes for startActivityForResult. onActivityResult acts only on
     * REQUEST_CODE_INSTALL, and the store pages are started with REQUEST_CODE_DO_NOTHING so that
     * their results fall to the default branch.
     */
    public static final int              REQUEST_CODE_DO_NOTHING    = 0;
    public static final int              REQUEST_CODE_GUIDE         = 1;
    public static final int              REQUEST_CODE_INSTALL       = 2;

    /**
     * Loaded from resources in onCreateView and indexed by the stored dream keyword index in
     * onResume; being static, it is shared by every instance.
     */
    private static String[]              sDreamKeywordList   = null;

    /**
     * UI context
     */
    private Activity                     currActivity        = null;
    private ViewGroup                    mContainer          = null;
    /**
     * The same context given to super, kept with its own type so requestData and the fortune and
     * lucky-number getters can be reached.
     */
    private FortuneCardContext           fortuneCardContext;
    private TextView                     dreamEditText       = null;
    private TextView                     txtTodaysFortune      = null;
    private TextView                     txtFirstLuckyNumber   = null;
    private TextView                     txtSecondLuckyNumber   = null;
    private ImageView                    SearchDreamStroryButton    = null;
    private ProfilePopup                 profileEditPopup    = null;
    private TextView                     profileDate         = null;
    private TextView                     profileLunar        = null;
    private TextView                     profileTime         = null;
    private ImageView                    profileSex          = null;
    private TextView                     profileAmPm         = null;
    private LinearLayout                 mViewProfileLayout  = null;

    /**
     * Animation
     */
    private Animation                    profileViewColseAnimation  = null;
    private LinearLayout                 profileBG           = null;
    private View                         mViewSearchDreamStory     = null;
    private View                         mViewPBarWait           = null;   //Wait 진행바
    /**
     * True between onAttach and onDetach; read through isAttach.
     */
    private boolean mIsAttach = false;

    public FortuneFullCard(FortuneCardContext context) {
        super(context);
        fortuneCardContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        currActivity = activity;
        mIsAttach = true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = super.onCreateView(inflater, container, bundle);

        // The root is cast to ViewGroup because ProfilePopup instances are added to it as
        // children.
        mContainer = (ViewGroup) view;



        mViewProfileLayout = (LinearLayout)mContainer.findViewById(R.id.viewProfileLayout);
        profileDate = (TextView)mContainer.findViewById(R.id.profile_date);
        profileLunar = (TextView)mContainer.findViewById(R.id.profile_lunar_solar);
        profileTime = (TextView)mContainer.findViewById(R.id.profile_time);
        profileSex = (ImageView)mContainer.findViewById(R.id.profile_gender);
        profileAmPm = (TextView)mContainer.findViewById(R.id.profile_time_ampm);
        mViewPBarWait = mContainer.findViewById(R.id.viewPBarWait);
        txtTodaysFortune = (TextView)mContainer.findViewById(R.id.today_horoscope_description);
        txtFirstLuckyNumber = (TextView)mContainer.findViewById(R.id.first_lucky_number);
        txtSecondLuckyNumber = (TextView)mContainer.findViewById(R.id.second_lucky_number);

        mViewSearchDreamStory = mContainer.findViewById(R.id.viewSearchDreamStory);
        SearchDreamStroryButton = (ImageView)mContainer.findViewById(R.id.btn_search_dream_story);
        dreamEditText = (TextView)mContainer.findViewById(R.id.search_today_keyword);
        // Must be loaded here, before onResume reads an entry from it.
        sDreamKeywordList = mContainer.getResources().getStringArray(R.array.cv10_card_fortune_dream_keyword_list);

        // Needs the views found above, since it attaches click listeners to them.
        setLayoutData();

        // When the store reports no profile, the edit popup is added on top at once; otherwise the
        // profile summary row is filled from the store.
        if (!FortuneProfileStore.getInstance().hasProfile()) {
            /**
             * 프로파일 팝업 추가
             */
            profileEditPopup = new ProfilePopup(mContext, currActivity, this);
            mContainer.addView(profileEditPopup);
        }
        else {
            setProfileLayoutData();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);


    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

        // The stored index picks which keyword is shown; it must lie within the resource array, or
        // the lookup throws ArrayIndexOutOfBoundsException.
        int keywordIndex = FortuneProfileStore.getInstance().getDreamKeywordIndex();
        FortuneProfileStore.getInstance().setDreamKeywordIndex(keywordIndex);
        dreamEditText.setText(sDreamKeywordList[keywordIndex]);

        // Cached data is reused only when the context says it is from today and fortune data
        // exists; in every other case a request is made, and that request needs the network.
        boolean isTodayDate = fortuneCardContext.compareTodayDate();
        if ( (isTodayDate == true ) && (fortuneCardContext.getTodaysFortuneData() != null))
        {
            setData();

        } else {
            requestFortuneData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {

        // The activity and views are released here; anything that touches these fields, such as
        // setData or the back-key path, must not run after destroy.
        currActivity = null;
        mContainer = null;
        dreamEditText = null;
        txtTodaysFortune = null;
        txtFirstLuckyNumber = null;
        txtSecondLuckyNumber = null;
        SearchDreamStroryButton = null;

        profileEditPopup = null;
        profileDate = null;
        profileLunar = null;
        profileTime = null;
        profileSex = null;
        profileAmPm = null;
        mViewProfileLayout = null;

        profileViewColseAnimation = null;
        profileBG = null;
        mViewSearchDreamStory  = null;
        mViewPBarWait = null;


        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mIsAttach = false;
    }

    @Override
    public int getCardLayout() {
        return R.layout.cv10_card_fortune_full_card;
    }

    @Override
    public void update() {
        // Requests only when the card viewer reports a network; requestFortuneData checks again
        // through NetworkChecker.
        if (mCardViewer.checkIfNetworkAvailable()) {
            requestFortuneData();
        }
    }

    @Override
    public void onExecuteApp() {
        super.onExecuteApp();
    }

    @Override
    public void onShowGuide() {
        super.onShowGuide();

        Intent it = new Intent(mContext, FortuneGuideActivity.class);
        // The activity saved in onAttach starts the guide, so the card must be attached first.
        currActivity.startActivity(it);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once the context is gone, results are ignored.
        if (null == mContext) return;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_INSTALL:
                    // The result must carry an "install" string extra. Each of the two recognized
                    // values opens a store, any other value does nothing, and a missing extra
                    // makes equals throw.
                    String target = data.getStringExtra("install");
                    if (target.equals("google")) {
                        try {
                            // The market: link is tried first; if no app handles it,
                            // ActivityNotFoundException falls back to the Google Play web page.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.skt.tmaphot"));
                            currActivity.startActivityForResult(intent, REQUEST_CODE_DO_NOTHING);
                        }
                        catch (ActivityNotFoundException anfe) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.skt.tmaphot"));
                            currActivity.startActivityForResult(intent, REQUEST_CODE_DO_NOTHING);
                        }
                    }
                    else if (target.equals("tstore")) {
                        try {
                            // Three levels of fallback: this store's product-view link, then the
                            // market: link, then the Google Play web page.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tstore://PRODUCT_VIEW/" + "0000250761" + "/0"));
                            currActivity.startActivityForResult(intent, REQUEST_CODE_DO_NOTHING);
                        }
                        catch (ActivityNotFoundException anfe) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.skt.tmaphot"));
                                currActivity.startActivityForResult(intent, REQUEST_CODE_DO_NOTHING);
                            }
                            catch (ActivityNotFoundException api) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.skt.tmaphot"));
                                currActivity.startActivityForResult(intent, REQUEST_CODE_DO_NOTHING);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when the key was used to close the popup. With a stored profile and
        // the popup shown, nothing happens and false is returned. With the popup shown and no
        // stored profile, the popup slides away and is removed.
        boolean isbackPressed = false;
        if ((FortuneProfileStore.getInstance().hasProfile()) && (profileEditPopup != null) && (profileEditPopup.isShown())) {
            // the popup stays open
        }
        else if ((profileEditPopup != null) && (profileEditPopup.isShown())) {
            closeAnimation();
            // Removal waits 300 ms, the length of closeAnimation, so the slide finishes before the
            // view leaves the container. Nulling the field means a later back press finds no
            // popup.
            mContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContainer.removeView(profileEditPopup);
                    profileEditPopup = null;
                }
            }, 300);
            isbackPressed = true;
        }
        return isbackPressed;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // UI Setter

    public void setLayoutData(){

        mViewProfileLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap adds a new ProfilePopup on top of the container.
                profileEditPopup = new ProfilePopup(mContext, currActivity, FortuneFullCard.this);
                mContainer.addView(profileEditPopup);
            }
        });

        dreamEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the keyword searches for that keyword; the two controls below open the
                // search with no keyword.
                moveToDreamSearchActivity(dreamEditText.getText().toString());
            }
        });

        mViewSearchDreamStory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToDreamSearchActivity(null);
            }
        });

        SearchDreamStroryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToDreamSearchActivity(null);
            }
        });
    }

    public void setProfileLayoutData() {
        //날짜와 시간 구성
        String time = FortuneProfileStore.getInstance().getBirthTime();
        String calendarType = FortuneProfileStore.getInstance().getLunarFlag();
        String sexType = FortuneProfileStore.getInstance().getGender();

        // A failure here, such as a null gender or lunar flag or a time that is not an integer, is
        // logged, and the fields after that point are left as they were.
        try {
            profileDate.setText(getProfileProcessedDate());
            profileTime.setText(getProfileProcessedTime());

            //sex type
            int currentapiVersion = Build.VERSION.SDK_INT;
            // A gender value of "1" selects the woman icon; any other value selects the man icon.
            if (sexType.equalsIgnoreCase("1")) {
                if (currentapiVersion >= 16){
                    profileSex.setBackground(mContainer.getResources().getDrawable(R.drawable.cp_lucky_profile_icon_woman));
                } else{
                    profileSex.setBackgroundDrawable(mContainer.getResources().getDrawable(R.drawable.cp_lucky_profile_icon_woman));
                }
            }
            else {
                if (currentapiVersion >= 16){
                    profileSex.setBackground(mContainer.getResources().getDrawable(R.drawable.cp_lucky_profile_icon_man));
                } else{
                    profileSex.setBackgroundDrawable(mContainer.getResources().getDrawable(R.drawable.cp_lucky_profile_icon_man));
                }
            }

            // A lunar flag of "1" shows the lunar label; any other value shows solar.
            if (calendarType.equalsIgnoreCase("1")) {
                profileLunar.setText(mContainer.getResources().getString(R.string.cv10_card_fortune_profile_lunar));
            }
            else {
                profileLunar.setText(mContainer.getResources().getString(R.string.cv10_card_fortune_profile_solar));
            }

            // The time is read as an HHmm integer: "1430" is 1430 >= 1200, so PM; "0905" is 905,
            // so AM.
            if (Integer.parseInt(time) >= 1200) {
                profileAmPm.setText(mContainer.getResources().getString(R.string.cv10_card_fortune_profile_pm));
            }
            else {
                profileAmPm.setText(mContainer.getResources().getString(R.string.cv10_card_fortune_profile_am));
            }
        } catch (Exception e) {
            Log.e("FortuneFullCard", e.toString());
        }
    }

    public void setData() {
        // The wait bar is hidden first, so it goes away even when there is no data to show.
        mViewPBarWait.setVisibility(View.GONE);
        if (fortuneCardContext.getTodaysFortuneData() != null){

            String replace_summary;
            String replace_detail;

            // Semicolons are removed, and a newline is added after a non-empty summary only. So
            // "Good day;" and "Go out;" give "Good day\nGo out".
            replace_summary = fortuneCardContext.getTodaysFortuneData().summary.replaceAll(";","");
            replace_detail = fortuneCardContext.getTodaysFortuneData().detail.replaceAll(";","");

            if (replace_summary != null && ! (replace_summary.equals(""))){
                replace_summary += "\n";
            }

            txtTodaysFortune.setText(replace_summary + replace_detail );
        }
        LuckyNumberData luckyData = fortuneCardContext.getLuckyNumberData();
        if (luckyData != null){
            txtFirstLuckyNumber.setText(luckyData.first);
            txtSecondLuckyNumber.setText(luckyData.second);
        }




    }

    public void requestFortuneData() {
        L.d();
        // With no network, nothing is requested and the wait bar keeps its current state.
        if (NetworkChecker.isNetworkAvailable(mContext)) {
            mViewPBarWait.setVisibility(View.VISIBLE);
            // CARD_TYPE_FULL tells the context which card made the request.
            fortuneCardContext.requestData(FortuneCardContext.CardType.CARD_TYPE_FULL);
        }
    }

    /**
     * Parses the stored yyyyMMdd birth date and returns an empty string on any failure; the log
     * then shows a null date because parsing did not finish.
     */
    private static String getProfileProcessedDate() {
        Date newDateString = null;
        String dateResult = "";
        SimpleDateFormat oldFormatter = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);

        try {
            newDateString = oldFormatter.parse(FortuneProfileStore.getInstance().getBirthDate());
            dateResult = sDateFormatter.format(newDateString);
        }
        catch (Exception e) {
            L.e("Exception : dateString : " + newDateString);
            dateResult = "";
        }

        return dateResult;
    }

    /**
     * Parses the stored time with "hhmm" and formats it with "hh:mm", so "0930" becomes "09:30";
     * an empty string is returned on failure.
     */
    private static String getProfileProcessedTime() {
        Date newDateString = null;
        String dateResult = "";
        SimpleDateFormat oldFormatter = new SimpleDateFormat("hhmm", Locale.KOREA);

        try {
            newDateString = oldFormatter.parse(FortuneProfileStore.getInstance().getBirthTime());
            dateResult = sTimeFormatter.format(newDateString);
        }
        catch (Exception e) {
            L.e("Exception : dateString : " + newDateString);
            dateResult = "";
        }

        return dateResult;
    }

    @SuppressWarnings("deprecation")
    private void closeAnimation() {
        // profileEditPopup must be non-null here, since its background layout is what slides.
        profileBG = (LinearLayout)profileEditPopup.findViewById(R.id.layout_profile_setting_bg);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateInterpolator());
        // Moves the background from its place up by its own full height (-1.0 relative to itself)
        // over 300 ms, matching the removal delay in onBackPressed.
        profileViewColseAnimation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f);
        profileViewColseAnimation.setDuration(300);
        profileViewColseAnimation.setZAdjustment(Animation.ZORDER_BOTTOM);
        profileBG.startAnimation(profileViewColseAnimation);
    }

    public boolean isAttach() {
        return mIsAttach;
    }

    private void moveToDreamSearchActivity(String keyword) {
        Intent it = new Intent(mContext, FortuneDreamSearchActivity.class);
        // The keyword extra is added only when it is non-empty; overridePendingTransition(0, 0)
        // turns off the screen transition.
        if (CardUtils.isNotEmpty(keyword)) {
            it.putExtra("KEYWORD", keyword);
        }
        currActivity.startActivity(it);
        currActivity.overridePendingTransition(0, 0);
    }

}
