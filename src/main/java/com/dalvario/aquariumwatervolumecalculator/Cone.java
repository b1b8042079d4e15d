/*
 * Runs a cone volume calculator screen. Two fields hold the radius and height and are filled only
 * through the on-screen digit, decimal-point and delete buttons; each text change recomputes
 * litres, cubic units, gallons and a figure of 2.205 times the litres. A boolean in default
 * SharedPreferences chooses inches or centimetres, and centimetre input is converted to inches
 * before calculateSum. Separately, a banner ad is loaded only while the "adView" preference file
 * has switch set to ON. A 30 ms timer task seeds that file and turns the switch back ON once a
 * stored date and time have passed; two banner clicks in one activity instance hide the ad and
 * store OFF with a time 12 hours ahead.
 */
package com.dalvario.aquariumwatervolumecalculator;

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

public class Cone extends AppCompatActivity implements View.OnFocusChangeListener {
    /**
     * Takes radius and height in inches and rounds the cubic inches to a whole number before
     * converting. For example, r=2 and h=3 give PI*4*3/3 ≈ 12.57, which rounds to 13 and returns
     * 13*0.0164 = 0.2132 litres.
     */
    public static double calculateSum(double r, double h) {
        final double PI = 3.14159265358;
        // cone volume in cubic inches, rounded, then converted to litres
        return Math.round(PI * r * r * h / 3) * 0.0164;
    }

    /**
     * et_width feeds calculateSum as the radius, so its value is squared, and et_depth is the
     * height.
     */
    AutoCompleteTextView et_width, et_depth;
    TextView cal_ans, cal_ans2, gall_ans, ibs_ans;
    Button button0, button1, button2, button3, button4, button5, button6, button7, button8, button9, button10
            , buttonDel;
    /**
     * et_cal is the field that the keypad buttons write to; onFocusChange repoints it at whichever
     * input field reports a focus change.
     */
    EditText et_cal;

    private static final String PREF_IS_INC = "system_of_unit";

    SharedPreferences sharedPreferences;

    private AdView mAdView;
    private Timer timer;
    /**
     * BANNER_AD_CLICK_COUNT is an instance field, so it starts at 0 for each new activity
     * instance, including one recreated after a configuration change.
     */
    int BANNER_AD_CLICK_COUNT= 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // If the night bits are undefined, neither case matches and the activity keeps whatever
        // theme it already has.
        switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                setTheme(R.style.lightTheme);
                break;

            // Night mode is active, we're using dark theme
            case Configuration.UI_MODE_NIGHT_YES:
                setTheme(R.style.darkTheme);
                break;
        }
        setContentView(R.layout.activity_cone);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        et_width = findViewById(R.id.tv_width);
        et_depth = findViewById(R.id.tv_depth);

        initTextField(et_width);
        initTextField(et_depth);

        cal_ans =  findViewById(R.id.tv_ans);
        cal_ans2 =  findViewById(R.id.tv_ans2);
        gall_ans =  findViewById(R.id.tv_ansGall);
        ibs_ans =  findViewById(R.id.tv_ansIbs);

        // TYPE_NULL keeps the system keyboard from being used on these fields, so text arrives
        // only through the button handlers below.
        et_width.setInputType(InputType.TYPE_NULL);
        et_depth.setInputType(InputType.TYPE_NULL);

        // Registering this activity as the focus listener lets the shared keypad follow the field
        // the user taps.
        et_width.setOnFocusChangeListener(this);
        et_depth.setOnFocusChangeListener(this);

        button0=  findViewById(R.id.button0);
        button1=  findViewById(R.id.button1);
        button2=  findViewById(R.id.button2);
        button3=  findViewById(R.id.button3);
        button4=  findViewById(R.id.button4);
        button5=  findViewById(R.id.button5);
        button6=  findViewById(R.id.button6);
        button7=  findViewById(R.id.button7);
        button8=  findViewById(R.id.button8);
        button9 = findViewById(R.id.button9);
        button10 = findViewById(R.id.button10);
        buttonDel = findViewById(R.id.buttonDel);

        // The keypad targets the depth field until a focus change says otherwise.
        et_cal = findViewById(R.id.tv_depth);

        // Each digit button rebuilds the text via setText. That fires the TextWatcher from
        // initTextField, so every key press triggers calculateIfPossible.
        button1.setOnClickListener(view -> et_cal.setText(String.format("%s1", et_cal.getText())));

        button2.setOnClickListener(view -> et_cal.setText(String.format("%s2", et_cal.getText())));

        button3.setOnClickListener(view -> et_cal.setText(String.format("%s3", et_cal.getText())));

        button4.setOnClickListener(view -> et_cal.setText(String.format("%s4", et_cal.getText())));

        button5.setOnClickListener(view -> et_cal.setText(String.format("%s5", et_cal.getText())));

        button6.setOnClickListener(view -> et_cal.setText(String.format("%s6", et_cal.getText())));

        button7.setOnClickListener(view -> et_cal.setText(String.format("%s7", et_cal.getText())));

        button8.setOnClickListener(view -> et_cal.setText(String.format("%s8", et_cal.getText())));

        button9.setOnClickListener(view -> et_cal.setText(String.format("%s9", et_cal.getText())));

        button0.setOnClickListener(view -> et_cal.setText(String.format("%s0", et_cal.getText())));

        // Removes the last character in place; on an empty field nothing happens.
        buttonDel.setOnClickListener(view -> {
            final int length = et_cal.getText().length();
            if(length > 0)
                et_cal.getText().delete(length - 1, length);
        });

        // Adds a point only when the text has none, so a value holds at most one. A lone "." fails
        // to parse, counts as 0 and leaves the result blank.
        button10.setOnClickListener(view -> {
            if (et_cal.getText().toString().contains(".")) {
                et_cal.append("");
            }
            else {
                et_cal.setText(String.format("%s.", et_cal.getText()));
            }
        });

        // Must run after setContentView, because it looks up the radio buttons and unit labels in
        // the inflated layout.
        setSystemOfUnits();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_ios_24);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Cone Volume");

        mAdView = findViewById(R.id.adView);

        // UpdateTask runs immediately and then every 30 ms; onDestroy cancels it.
        timer = new Timer();
        timer.scheduleAtFixedRate(new UpdateTask(), 0, 30);
        // The handler is created on the main thread in onCreate and runs the ad setup once, 100 ms
        // later. On a first launch the switch stays empty until UpdateTask's first UI-thread pass
        // seeds it with ON.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = getSharedPreferences("adView", MODE_PRIVATE);
                // Any value other than exactly "ON", including the empty default, takes the else
                // branch and hides the banner.
                String switchPref = prefs.getString("switch","");

                if (switchPref.equals("ON")){
                    mAdView = findViewById(R.id.adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // Keeps the banner hidden after two clicks, even when a later load
                            // succeeds.
                            if(BANNER_AD_CLICK_COUNT >= 2) {
                                if(mAdView != null)
                                    mAdView.setVisibility(View.GONE);

                            } else {
                                if(mAdView != null)
                                    mAdView.setVisibility(View.VISIBLE);

                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // Requests again with the same AdRequest straight away, so repeated
                            // failures keep re-requesting.
                            mAdView.loadAd(adRequest);
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdClosed() {

                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            // The second click hides the banner and writes the resume time; any
                            // click after that rewrites the time and keeps the switch OFF.
                            BANNER_AD_CLICK_COUNT++;
                            if(BANNER_AD_CLICK_COUNT >= 2){
                                if(mAdView != null)
                                    mAdView.setVisibility(View.GONE);

                                SimpleDateFormat ft = new SimpleDateFormat("HH.mm", Locale.US);
                                SimpleDateFormat ft2 = new SimpleDateFormat("yyyyMMdd", Locale.US);

                                String time1 = ft.format(new Date());
                                String date1 = ft2.format(new Date());

                                // The time is read as the number HH.mm and 12 is added to it. If
                                // the result reaches 24, it wraps and the day, numbered yyyyMMdd,
                                // becomes tomorrow's. For example, 14.30 becomes 2.3 on the next
                                // day, while 09.15 becomes 21.15 on the same day.
                                Double atTime = Double.parseDouble(time1) + 12;
                                Double atDate = Double.parseDouble(date1);


                                if (atTime >= 24){
                                    atTime = Double.parseDouble(time1) + 12 - 24;
                                    // Adds 24 hours in milliseconds to the current instant and
                                    // formats that instant as yyyyMMdd, which gives the next
                                    // calendar day.
                                    atDate= Double.parseDouble(ft2.format(new Date(new Date().getTime() + 24 * 60 * 60 * 1000L)));
                                }
                                else{
                                    atTime = Double.parseDouble(time1) + 12;
                                    atDate = Double.parseDouble(date1);
                                }


                                SharedPreferences prefs = getSharedPreferences("adView",MODE_PRIVATE);
                                SharedPreferences.Editor t = prefs.edit();
                                // String.valueOf on a Double prints yyyyMMdd values, which are at
                                // least 10^7, in E notation. UpdateTask reads them back with
                                // Double.parseDouble, so the round trip keeps the number.
                                t.putString("time", String.valueOf(atTime));
                                t.putString("date", String.valueOf(atDate));
                                t.putString("switch", "OFF");
                                t.apply();


                            }
                        }
                    });
                }
                else {
                    mAdView.setVisibility(View.GONE);
                }

            }
        };
        handler.postDelayed(runnable, 100);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        // Hides the navigation bar each time the window regains focus; the sticky immersive flag
        // lets a swipe show it only briefly.
        if (hasFocus)
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int viewID = v.getId();
        // Retargets et_cal on both gaining and losing focus, because hasFocus is not checked.
        if (viewID == R.id.tv_width) {
            et_cal = findViewById(R.id.tv_width);
        }
        else if(viewID == R.id.tv_depth){
            et_cal = findViewById(R.id.tv_depth);
        }
    }

    private void initTextField(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recalculates on every edit of either field, including deletions.
                calculateIfPossible();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    private void calculateIfPossible() {
        if (isValidInput(et_width) && isValidInput(et_depth)) {
            DecimalFormat df = new DecimalFormat("#.##");

            // Width and depth are read again here rather than cached, so the calculation uses the
            // current unit preference and the current text.
            double sum = calculationAndCastIfNeeded(getTextAsDouble(et_width), getTextAsDouble(et_depth));

            String ans = df.format(sum);
            cal_ans.setText(getString(R.string.result_ltr, ans));


            // Uses the entered numbers directly, with no unit conversion and no rounding, so the
            // result is in cubic inches or cubic centimetres to match the chosen unit.
            double ans2 = getTextAsDouble(et_width) * 3.14159265358 * getTextAsDouble(et_width) * getTextAsDouble(et_depth) / 3;
            String ansCubic = df.format(ans2);
            cal_ans2.setText(getString(R.string.cubic_result, ansCubic));


            // Gallons and the ibs value both scale the rounded litre sum, not the unrounded cubic
            // figure.
            double gall = 0.264172 * sum;
            String ansGall = df.format(gall);
            gall_ans.setText(ansGall);


            double ibs = 2.205 * sum;
            String ansIbs = df.format(ibs);
            ibs_ans.setText(ansIbs);
        } else {
            // Only the litre text is cleared; the cubic, gallon and ibs views keep their last
            // values.
            cal_ans.setText("");
        }
    }

    private boolean isValidInput(EditText editText) {
        return getTextAsDouble(editText) > 0;
    }

    private double getTextAsDouble(EditText editText) {
        // Turns a comma into a point, so "1,5" parses as 1.5.
        String text = editText.getText().toString().replace(',', '.');
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            // Empty or unparseable text becomes 0, which isValidInput treats as invalid.
            return 0;
        }
    }

    private double calculationAndCastIfNeeded(double width, double depth){
        // In centimetre mode both values are multiplied by 0.393701 before the volume formula. For
        // example, 10 cm and 10 cm become 3.937 inches each, about 63.9 cubic inches, which rounds
        // to 64 and gives 1.0496 litres.
        return calculateSum(
                isInches() ? width : width * 0.393701,
                isInches() ? depth : depth * 0.393701  // Convert cm to inch
        );
    }

    private void setSystemOfUnits() {
        RadioButton inRadioButton = findViewById(R.id.btn_inches);
        RadioButton cmRadioButton = findViewById(R.id.btn_cm);
        // Exactly one radio button ends up checked, matching the stored preference.
        inRadioButton.setChecked(isInches());
        cmRadioButton.setChecked(!isInches());

        TextView textView3 = findViewById(R.id.textView3);
        TextView textView5 = findViewById(R.id.textView5);
        TextView cub = findViewById(R.id.cubic_volume);

        textView3.setText(isInches() ? getString(R.string.inches) : getString(R.string.cm));
        textView5.setText(isInches() ? getString(R.string.inches) : getString(R.string.cm));
        cub.setText(isInches() ? getString(R.string.cubic_inch):getString(R.string.cubic_cm));
    }

    private boolean isInches() {
        // With nothing stored, inches is the default only when the default_unit string resource
        // equals the inches string resource.
        boolean defaultValue = getString(R.string.default_unit).equals(getString(R.string.inches));
        return sharedPreferences.getBoolean(PREF_IS_INC, defaultValue);
    }

    public void setSystemOfUnits(View view) {
        // Any view other than btn_inches stores false, which selects centimetres.
        sharedPreferences.edit()
                .putBoolean(PREF_IS_INC, view.getId() == R.id.btn_inches)
                .apply();
        setSystemOfUnits();
        // Recomputes straight away so the shown results match the newly chosen unit.
        calculateIfPossible();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //Pause and resume AD
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }

    }
    //END Pause and resume AD

    //Destroy Ad
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Stops the 30 ms task so it no longer posts work for this activity after destruction.
        timer.cancel();
        super.onDestroy();
    }

    //AD_Timer
    private class UpdateTask extends TimerTask {
        @Override
        public void run() {
            // The preference checks run on the UI thread, which also runs the handler's ad setup,
            // so the two never interleave.
            Cone.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SimpleDateFormat ft = new SimpleDateFormat("HH.mm", Locale.US);
                    SimpleDateFormat ft2 = new SimpleDateFormat("yyyyMMdd", Locale.US);

                    String time1 = ft.format(new Date());
                    String date1 = ft2.format(new Date());


                    SharedPreferences prefs = getSharedPreferences("adView", MODE_PRIVATE);
                    String adTime = prefs.getString("time","");
                    String adDate = prefs.getString("date","");
                    String switchPref = prefs.getString("switch","");

                    // On first use, when all three keys are empty, it seeds time and date with 1
                    // and switch with ON. Any real yyyyMMdd date is greater than 1, so later
                    // passes keep the switch ON.
                    if (adTime.isEmpty() && adDate.isEmpty() && switchPref.isEmpty()){
                        SharedPreferences prefs2 = getSharedPreferences("adView", MODE_PRIVATE);
                        SharedPreferences.Editor t = prefs2.edit();
                        t.putString("time", "1");
                        t.putString("date", "1");
                        t.putString("switch", "ON");
                        t.apply();
                    }else{

                        // Reading HH.mm as a decimal keeps time order because minutes always have
                        // two digits: 14:05 gives 14.05, which is less than 14.3 from 14:30.
                        double currTime = Double.parseDouble(time1);
                        double currDate = Double.parseDouble(date1);

                        double time = Double.parseDouble(adTime);
                        double date = Double.parseDouble(adDate);

                        // The switch turns back ON on any later day, or on the stored day once the
                        // current HH.mm is at or past the stored time. For example, a stored date
                        // of 20261216 and time of 2.3 are satisfied from 02:30 on 16 December 2026.
                        if (currDate > date || (currDate >= date && currTime >= time)){

                            SharedPreferences prefs2 = getSharedPreferences("adView", MODE_PRIVATE);
                            SharedPreferences.Editor t = prefs2.edit();
                            t.putString("switch","ON");
                            t.apply();
                        }
                    }
                }
            });
        }
    }

    //END AD_Timer
}
