/*
 * Computes the volume of a cylinder topped by a cone from a radius and two heights, which are
 * typed with on-screen digit buttons into whichever input field last gained focus. Every text
 * change in any field runs calculateIfPossible, which converts centimetres to inches when needed,
 * gets litres from calculateSum and fills the other result views from that. The unit choice is a
 * boolean in default shared preferences, read by isInches and written by setSystemOfUnits(View).
 * Banner ads depend on a "switch" string in the "adView" preferences file: a second banner click
 * writes OFF with a resume time and date, and UpdateTask, run every 30 ms, writes ON once that
 * moment has passed.
 */
package com.dalvario.aquariumwatervolumecalculator;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own focus listener for the three input fields, which is how the keypad
 * learns which field to write into.
 */
public class CylinderCone extends AppCompatActivity implements View.OnFocusChangeListener {

    AutoCompleteTextView et_radius;
    AutoCompleteTextView et_h1;
    AutoCompleteTextView et_h2;
    TextView cal_ans;
    TextView cal_ans2;
    TextView gall_ans;
    TextView ibs_ans;
    /**
     * Target of every keypad button. It starts as the radius field and is replaced by
     * onFocusChange.
     */
    EditText et_cal;
    Button button0;
    Button button1;
    Button button2;
    Button button3;
    Button button4;
    Button button5;
    Button button6;
    Button button7;
    Button button8;
    Button button9;
    Button button10;
    Button buttonDel;
    SharedPreferences sharedPreferences;
    /**
     * Key of a boolean in default shared preferences: true means inputs are in inches, false means
     * centimetres.
     */
    private static final String PREF_IS_INC = "system_of_unit";

    private AdView mAdView;
    private Timer timer;
    /**
     * Counts banner clicks for this activity instance only and starts at 0 on each creation, while
     * the OFF switch it leads to persists in preferences.
     */
    int BANNER_AD_CLICK_COUNT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Night mode picks the dark theme and day mode the light one; any other value leaves the
        // theme unchanged. setTheme has to run before setContentView to affect the inflated
        // layout.
        final int nightMaskCondition = getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightMaskCondition) {
            case Configuration.UI_MODE_NIGHT_YES:
                setTheme(R.style.darkTheme);
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                setTheme(R.style.lightTheme);
                break;
        }
        setContentView(R.layout.activity_cylinder_cone);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        et_radius = findViewById(R.id.tv_radius);
        et_h1 = findViewById(R.id.tv_height);
        et_h2 = findViewById(R.id.tv_height2);
        initTextField(et_radius);
        initTextField(et_h1);
        initTextField(et_h2);
        cal_ans = findViewById(R.id.tv_ans);
        cal_ans2 = findViewById(R.id.tv_ans2);
        gall_ans = findViewById(R.id.tv_ansGall);
        ibs_ans = findViewById(R.id.tv_ansIbs);
        // TYPE_NULL keeps the soft keyboard from opening, so the fields are filled only through
        // the digit buttons below.
        et_radius.setInputType(InputType.TYPE_NULL);
        et_h1.setInputType(InputType.TYPE_NULL);
        et_h2.setInputType(InputType.TYPE_NULL);
        et_radius.setOnFocusChangeListener(this);
        et_h1.setOnFocusChangeListener(this);
        et_h2.setOnFocusChangeListener(this);
        button0 = findViewById(R.id.button0);
        button1 = findViewById(R.id.button1);
        button2 = findViewById(R.id.button2);
        button3 = findViewById(R.id.button3);
        button4 = findViewById(R.id.button4);
        button5 = findViewById(R.id.button5);
        button6 = findViewById(R.id.button6);
        button7 = findViewById(R.id.button7);
        button8 = findViewById(R.id.button8);
        button9 = findViewById(R.id.button9);
        button10 = findViewById(R.id.button10);

        buttonDel = findViewById(R.id.buttonDel);
        // This is the same view as et_radius, so keypad input goes to the radius field until
        // another field takes focus.
        et_cal = findViewById(R.id.tv_radius);
        // Each digit button rebuilds the text with its digit appended; setText fires the field's
        // TextWatcher, so the volume is recomputed after every key press.
        button1.setOnClickListener(view -> {
                et_cal.setText(String.format("%s%s", et_cal.getText(), "1"));
        });
        button2.setOnClickListener(view -> {
                et_cal.setText(String.format("%s%s", et_cal.getText(), "2"));
        });
        button3.setOnClickListener(view -> {
                et_cal.setText(String.format("%s%s", et_cal.getText(), "3"));
           });
         button4.setOnClickListener(view -> {
                et_cal.setText(String.format("%s%s", et_cal.getText(), "4"));
        });
        button5.setOnClickListener(view -> {
                et_cal.setText(String.format("%s%s", et_cal.getText(), "5"));
        });
        button6.setOnClickListener(view -> {
                et_cal.setText(String.format("%s%s", et_cal.getText(), "6"));
        });
         button7.setOnClickListener(view -> {
                et_cal.setText(String.format("%s%s", et_cal.getText(), "7"));
        });
         button8.setOnClickListener(view -> {
                et_cal.setText(String.format("%s%s", et_cal.getText(), "8"));

        });
        button9.setOnClickListener(view -> {
                et_cal.setText(String.format("%s%s", et_cal.getText(), "9"));
        });
        button0.setOnClickListener(view -> {
                et_cal.setText(String.format("%s%s", et_cal.getText(), "0"));
        });
        // Removes the last character in place on the Editable, and does nothing on an empty field.
        // The deletion also triggers the TextWatcher.
        buttonDel.setOnClickListener(view -> {
            int length = et_cal.getText().length();
            if(length > 0) {
                et_cal.getText().delete(length - 1, length);
            }

        });
        // Appends a dot only when the text has none, so "12" becomes "12." but "12.5" stays as it
        // is. On an empty field it gives ".", which parses as 0 and so counts as invalid until a
        // digit follows.
        button10.setOnClickListener(view -> {
            boolean hasPoint = false;
            String currentInput = et_cal.getText().toString();
            for (int i = 0; i < currentInput.length(); i++)
                if (currentInput.contains("."))
                    hasPoint = true;
            if (hasPoint)
                et_cal.append("");
            else
                et_cal.setText(String.format("%s%s", et_cal.getText(), "."));
        });

        // Sets the radio buttons and unit labels from the stored preference before any input
        // arrives.
        setSystemOfUnits();
        ActionBar actionBar = getSupportActionBar();
        // The back arrow is reported as android.R.id.home, which onOptionsItemSelected handles by
        // finishing the activity.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_ios_24);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Cylinder Cone Volume");
        //banner ads
        mAdView = findViewById(R.id.adView);
        // Starts UpdateTask at once and repeats it every 30 ms. It keeps the ad switch in
        // preferences current and is cancelled in onDestroy.
        timer = new Timer();
        timer.scheduleAtFixedRate(
                new UpdateTask(),
                0,
                30);

        // Runs 100 ms later on the main thread, after the first UpdateTask pass has been scheduled
        // at 0 ms to seed an empty preferences file with switch ON. The switch is read only here,
        // so a change made later takes effect only when the activity is next created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String getAdsFromSharedPref = getSharedPreferences("adView", Context.MODE_PRIVATE).getString("switch", "");
                if(getAdsFromSharedPref.equals("ON")){
                    mAdView = findViewById(R.id.adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // Code to be executed when an ad finishes loading.
                            super.onAdLoaded();
                            // A loaded ad stays hidden once this instance has counted two clicks;
                            // otherwise the banner is made visible.
                            if(BANNER_AD_CLICK_COUNT >= 2){
                                if(mAdView!=null){
                                    mAdView.setVisibility(View.GONE); // hide banner ads if user clicked on it 2 or more times
                                }
                            }else{
                                if(mAdView!=null){
                                    mAdView.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            super.onAdFailedToLoad(adError);
                            // A failed load at once requests again with the same request, so each
                            // failure leads to another attempt.
                            mAdView.loadAd(adRequest);
                        }

                        @Override
                        public void onAdOpened() {

                            super.onAdOpened();
                            // Code to be executed when an ad opens an overlay that
                            // covers the screen.
                        }

                        @Override
                        public void onAdClicked() {
                            // Code to be executed when the user clicks on an ad.
                            super.onAdClicked(); //user clicked on banner ads
                            BANNER_AD_CLICK_COUNT += 1; //Increment the value of BANNER_AD_CLICK_COUNT by 1
                            // On the second click the banner is hidden, and ads are switched off
                            // in preferences until 12 hours from now, saved as a time and a date
                            // for UpdateTask to compare.
                            if(BANNER_AD_CLICK_COUNT >= 2){
                                if(mAdView!=null){
                                    mAdView.setVisibility(View.GONE); // hide banner ads if user clicked on it 2 or more times
                                }
                                // The time is read as a decimal number of the form hours.minutes.
                                // For example, 15:45 becomes 15.45; adding 12 gives 27.45, which
                                // wraps to 3.45 on the next day, numbered yyyyMMdd.
                                String timeForNextClick = new SimpleDateFormat("HH.mm", Locale.US).format(new Date());
                                String dateForNextClick = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                                Double timeToSaveSharedPref;
                                Double dateToSaveSharedPref;
                                 Double initializeTime = Double.parseDouble(timeForNextClick) + 12; //ads new pull will delay 12 hours
                                 Double initializeDate = Double.parseDouble(dateForNextClick);
                                 // Past midnight the date becomes tomorrow's, taken from now plus
                                 // 86,400,000 ms. A click at 23:30 stores time 11.3 with
                                 // tomorrow's date.
                                 if(initializeTime >= 24){
                                     timeToSaveSharedPref = Double.parseDouble(timeForNextClick) + 12 - 24;
                                     dateToSaveSharedPref = Double.parseDouble(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(new Date().getTime() + 24 * 60 * 60 * 1000L)));
                                }else{
                                     timeToSaveSharedPref=Double.parseDouble(timeForNextClick) + 12;
                                     dateToSaveSharedPref = Double.parseDouble(dateForNextClick);
                                }
                                SharedPreferences.Editor tempTime = getSharedPreferences("adView", Context.MODE_PRIVATE).edit(); //store value in temp time
                                // These are stored as Double strings such as "3.45" and "2.0261208E7".
                                // UpdateTask parses them back with Double.parseDouble.
                                tempTime.putString("time", String.valueOf(timeToSaveSharedPref));
                                tempTime.putString("date", String.valueOf(dateToSaveSharedPref));
                                tempTime.putString("switch", "OFF"); //switch the ads off
                                // apply updates the in-memory preferences at once, so the next
                                // UpdateTask pass already sees the OFF switch.
                                tempTime.apply();
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the user is about to return
                            // to the app after tapping on an ad.
                        }
                    });
                }else{
                    mAdView.setVisibility(View.GONE); // hide banner ads while ads are switched off
                }
            }
        }, 100);
    }

    /**
     * Each time the window gains focus, hides the navigation bar in sticky immersive mode, so a
     * swipe shows it only briefly.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        if (hasFocus) {
            decorView.setSystemUiVisibility(// you can combine multiple settings
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }
    }

    /**
     * Redirects the keypad by pointing et_cal at the field whose id matches v; views with any
     * other id leave it unchanged.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if (id == R.id.tv_radius) {
            et_cal = findViewById(R.id.tv_radius);
        } else if (id == R.id.tv_height) {
            et_cal = findViewById(R.id.tv_height);
        } else if (id == R.id.tv_height2) {
            et_cal = findViewById(R.id.tv_height2);
        }
    }

    /**
     * Only onTextChanged acts. Any edit to any of the three fields reruns calculateIfPossible,
     * which reads all three, so the fields can be filled in any order.
     */
    private void initTextField(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                calculateIfPossible();

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * All three inputs must parse to values above zero. Otherwise only the litre line is cleared,
     * and the other result views keep their last text.
     */
    private void calculateIfPossible() {
            if (isValidInput(et_radius) && isValidInput(et_h1) && isValidInput(et_h2)) {

                // "#.##" keeps at most two decimals and drops trailing zeros, so 56.68 prints as
                // 56.68 and 14.0 prints as 14.
                DecimalFormat df = new DecimalFormat("#.##");
                // vol is in litres after any centimetre-to-inch conversion. With radius 10, h1 10
                // and h2 3 in inches it is 56.68 (see calculateSum).
                double vol = calculationAndCastIfNeeded(getTextAsDouble(et_radius), getTextAsDouble(et_h1),getTextAsDouble(et_h2));
                String result = df.format(vol);
                cal_ans.setText(getString(R.string.result_ltr, result));
                // The cubic figure uses the entered values without unit conversion or rounding, so
                // it is in the cubic unit shown by the label that setSystemOfUnits sets. Radius
                // 10, h1 10 and h2 3 give 3141.59 + 314.16 = 3455.75.
                String result2 = df.format((getTextAsDouble(et_radius) * 3.14159265358 * getTextAsDouble(et_radius) * getTextAsDouble(et_h2) / 3 + getTextAsDouble(et_radius) * 3.14159265358 * getTextAsDouble(et_radius) * getTextAsDouble(et_h1)));
                cal_ans2.setText(getString(R.string.cubic_result, result2));
                // gall_ans gets vol times 0.264172, so 56.68 litres gives 14.97.
                double gall = 0.264172;
                String result3 = df.format(gall * vol);
                gall_ans.setText(result3);
                // ibs_ans gets vol times 2.205, so 56.68 gives 124.98.
                double kg = 2.205;
                String result4 = df.format(vol * kg);
                ibs_ans.setText(result4);


        } else {
            cal_ans.setText("");
        }
    }

    /**
     * Empty, unparsable, zero and negative text all count as invalid; getTextAsDouble returns 0
     * for the first two.
     */
    private boolean isValidInput(EditText editText) {
        return getTextAsDouble(editText) > 0d;
    }

    private double getTextAsDouble(EditText editText) {
        // Commas become dots, so "2,5" parses as 2.5. Text that still fails, such as "" or ".",
        // gives 0 instead of throwing.
        final String value = editText.getText().toString().replace(',', '.');
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    /**
     * In centimetre mode each length is multiplied by 0.393701 before calculateSum, which expects
     * inches, and the result is in litres either way. For example, 25.4 cm becomes about 10
     * inches.
     */
    private double calculationAndCastIfNeeded(double radius, double h1, double h2) {

        if (!isInches()) {
            radius = radius * 0.393701;
            h1 = h1 * 0.393701;
            h2 = h2 * 0.393701;
           }
         return calculateSum(radius, h1, h2);
    }
    /**
     * Volume of a cylinder of the given radius and height h1 topped by a cone of the same radius
     * and height h2, returned in litres. The inputs must already be in inches. The sum is rounded
     * to whole cubic inches before being multiplied by 0.0164 litres per cubic inch. For example,
     * radius=10, h1=10, h2=3 gives 314.16*10 + 314.16*3/3 = 3455.75, which rounds to 3456 and
     * yields 56.68 litres.
     */
    public static double calculateSum(double radius, double h1, double h2) {
        double baseArea = 3.14159265358 * radius * radius;
        long v = Math.round((h2 * baseArea / 3  + baseArea * h1));
        return  0.0164 * v;
    }

    /**
     * Brings the radio buttons, the three length labels and the cubic label into line with the
     * stored preference. It runs at start and after each unit change.
     */
    private void setSystemOfUnits() {
        RadioButton inches = findViewById(R.id.btn_inches);
        RadioButton cm = findViewById(R.id.btn_cm);

        inches.setChecked(isInches());
        cm.setChecked(!isInches());

        TextView inch_radius = findViewById(R.id.textView3);
        TextView inch_height1 = findViewById(R.id.textView5);
        TextView inch_height2 = findViewById(R.id.textView7);
        TextView cubic = findViewById(R.id.cubic_volume);

        inch_radius.setText(isInches() ? getString(R.string.inches) : getString(R.string.cm));
        inch_height1.setText(isInches() ? getString(R.string.inches) : getString(R.string.cm));
        inch_height2.setText(isInches() ? getString(R.string.inches) : getString(R.string.cm));
        cubic.setText(isInches() ? getString(R.string.cubic_inch) : getString(R.string.cubic_cm));
    }

    /**
     * Until a unit has been stored, the default comes from the default_unit string resource:
     * inches only when it equals the inches string.
     */
    private boolean isInches() {
        String defaultSystemOfUnits = getString(R.string.default_unit);
        final boolean defaultValue = defaultSystemOfUnits.equals(getString(R.string.inches));
        return sharedPreferences.getBoolean(PREF_IS_INC, defaultValue);
    }

    /**
     * Takes the clicked unit button; any button other than btn_inches stores false, meaning
     * centimetres. The labels are refreshed first, then the volume is recomputed with the new
     * conversion.
     */
    public void setSystemOfUnits(View button) {
        sharedPreferences.edit().putBoolean(PREF_IS_INC, button.getId() == R.id.btn_inches).apply();
        setSystemOfUnits();
        calculateIfPossible();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if(id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The ad view is paused and resumed with the activity and destroyed with it below.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Cancelling stops the Timer thread; without it UpdateTask would keep firing every 30 ms
        // after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }
    /**
     * Runs on the Timer's background thread and hands its work to the main thread through
     * runOnUiThread. When all three keys are empty it seeds the preferences; otherwise it switches
     * ads back on once the stored resume moment has passed.
     */
    private class UpdateTask extends TimerTask {

        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String timeForNextClick = new SimpleDateFormat("HH.mm", Locale.US).format(new Date());
                    String dateForNextClick = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                    SharedPreferences tempTime = getSharedPreferences("adView", Context.MODE_PRIVATE);
                    String getTimeFromSharedPref = tempTime.getString("time", "");
                    String getDateFromSharedPref = tempTime.getString("date", "");
                    String getAdsFromSharedPref = tempTime.getString("switch", "");
                    // The seed needs all three keys to be empty. The seeded "1" values are below
                    // any current yyyyMMdd date and hours.minutes time, so later passes keep the
                    // switch ON.
                    if(getTimeFromSharedPref.isEmpty() && getDateFromSharedPref.isEmpty() && getAdsFromSharedPref.isEmpty()){ // if temp time variable is empty
                        SharedPreferences.Editor tempTimeEdit = getSharedPreferences("adView", Context.MODE_PRIVATE).edit(); //store value in temp time
                        tempTimeEdit.putString("time", "1");  // this is the initial condition
                        tempTimeEdit.putString("date", "1");  // this is the initial condition
                        tempTimeEdit.putString("switch", "ON");
                        tempTimeEdit.apply();

                    }else{
                        // The date compares as an eight-digit yyyyMMdd number and the time as a
                        // value such as 15.45, so both order correctly as plain doubles. A stored
                        // 3.45 with tomorrow's date turns ON once that date arrives and the clock
                        // reads 03:45 or later.
                        Double currentTime = Double.parseDouble(timeForNextClick);
                        Double currentDate = Double.parseDouble(dateForNextClick);
                        Double tempTimeV = Double.parseDouble(getTimeFromSharedPref);
                        Double tempDateV = Double.parseDouble(getDateFromSharedPref);
                        // Ads come back on any later day, or on the stored day once the
                        // hours.minutes value has reached the stored one.
                        if((currentDate > tempDateV) || ((currentDate >= tempDateV) && (currentTime >= tempTimeV))){
                            // Only this branch and the seed write ON; OFF is written only by the
                            // banner click handler.
                            SharedPreferences.Editor tempTime2 = getSharedPreferences("adView", Context.MODE_PRIVATE).edit(); //store value in temp time
                            tempTime2.putString("switch", "ON");
                            tempTime2.apply();
                        }

                    }
                }
            });
        }
    }
}
