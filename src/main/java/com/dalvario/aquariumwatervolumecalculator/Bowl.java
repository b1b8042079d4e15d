/*
 * Shows a calculator screen for the water volume of a spherical bowl. Digit buttons build a number
 * in the tv_width field, a text watcher recomputes on every change, and the results appear as a
 * rounded volume, a cubic volume and two figures scaled from the rounded one. The inches or
 * centimetres choice lives in default shared preferences and is read by isInches on every
 * calculation. A banner ad is gated by an "adView" preference file: a 30 ms timer task seeds and
 * re-enables its "switch" value, the delayed ad setup in onCreate reads it, and a second banner
 * click turns it off until a time twelve hours later.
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

public class Bowl extends AppCompatActivity {
    TextView cal_ans, ibs_ans, gall_ans, cal_ans2;
    Button button0, button1, button2, button3, button4, button5, button6, button7, button8, button9, button10, buttonDel;
    AutoCompleteTextView et_width;
    /**
     * Key of the boolean in default shared preferences; true means inches and false means
     * centimetres.
     */
    private static final String PREF_IS_INC = "system_of_unit";
    SharedPreferences sharedPreferences;
    private AdView mAdView;
    private Timer timer;
    EditText et_cal;
    /**
     * Counts banner clicks for this activity instance only. It starts at 0 on each creation and is
     * never saved, so the hide-at-2 rule in the ad listener applies per opening of the screen.
     */
    int BANNER_AD_CLICK_COUNT = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the layout inflates with it. An undefined
        // night mode matches neither case and leaves the activity's declared theme.
        switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                // Night mode is active, we're using dark theme
                setTheme(R.style.darkTheme);
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                // Night mode is not active, we're using the light theme
                setTheme(R.style.lightTheme);
                break;
        }
        setContentView(R.layout.activity_bowl);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        et_width = findViewById(R.id.tv_width);
        // The watcher is attached here, so every later change to this field reruns
        // calculateIfPossible, including changes made by the keypad buttons.
        initTextField(et_width);
        cal_ans = findViewById(R.id.tv_ans);
        cal_ans2 = findViewById(R.id.tv_ans2);
        gall_ans = findViewById(R.id.tv_ansGall);
        ibs_ans = findViewById(R.id.tv_ansIbs);

        // TYPE_NULL keeps the soft keyboard from editing the field, so text arrives through the
        // keypad buttons below.
        et_width.setInputType(InputType.TYPE_NULL);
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
        // Looks up the same tv_width view as et_width, so the buttons edit the watched field.
        et_cal = findViewById(R.id.tv_width);
        // Each digit button rebuilds the text as the old text plus one digit; for example, "12"
        // becomes "123" after button3.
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
        // Removes the last character. On an empty field it does nothing, so repeated presses never
        // go below zero length.
        buttonDel.setOnClickListener(view -> {
            int length = et_cal.getText().length();
            if (length > 0) {
                et_cal.getText().delete(length - 1, length);
            }
        });
        // Adds a point only when none is present, so keypad input holds at most one "."; pressing
        // it on "2.5" leaves "2.5".
        button10.setOnClickListener(view -> {
            if (et_cal.getText().toString().contains(".")) {
                et_cal.append("");
            } else {
                et_cal.setText(String.format("%s.", et_cal.getText()));
            }
        });



        // Syncs the radio buttons and unit labels with the stored unit before any input arrives.
        setSystemOfUnits();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_ios_24);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Spherical Bowl Volume");
        mAdView = findViewById(R.id.adView);
        timer = new Timer();
        // Starts UpdateTask at once and then every 30 ms; it keeps running until onDestroy cancels
        // the timer.
        timer.scheduleAtFixedRate(new Bowl.UpdateTask(), 0, 30);
        final Handler handler = new Handler();
        // The 100 ms delay gives the timer task, started with no delay, a chance to seed or
        // re-enable the switch first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = getSharedPreferences("adView", Context.MODE_PRIVATE);
                String switchAppUse = sharedPreferences.getString("switch", "");
                if (switchAppUse.equals("ON")) {
                    mAdView = findViewById(R.id.adView);

                    final AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // An ad that loads after the second click in this session is hidden,
                            // even though the view keeps loading.
                            if (BANNER_AD_CLICK_COUNT >= 2) {
                                if (mAdView != null) {
                                    mAdView.setVisibility(View.GONE);

                                }
                            } else {
                                if (mAdView != null) {
                                    mAdView.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // Each failure starts another load with the same request.
                            mAdView.loadAd(adRequest);
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            // The second click hides the banner and writes "OFF" with a reopening
                            // time. A third or later click repeats that write, counted from the
                            // current time.
                            BANNER_AD_CLICK_COUNT++;
                            if (BANNER_AD_CLICK_COUNT >= 2) {
                                if (mAdView != null) {
                                    mAdView.setVisibility(View.GONE);
                                }
                                // Works out the time 12 hours from now as an HH.mm number, for
                                // when the banner may show again. For example, 15.30 plus 12 is
                                // 27.30, which is over 24, so it becomes 3.30 on the next day,
                                // numbered yyyyMMdd.
                                SimpleDateFormat sdf = new SimpleDateFormat("HH.mm", Locale.US);
                                String currentTime = sdf.format(new Date());
                                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd", Locale.US);
                                String currentDate = sdf1.format(new Date());
                                Double nextTime = Double.parseDouble(currentTime) + 12.00;
                                Double date = Double.parseDouble(currentDate);
                                if (nextTime >= 24.00) {
                                    nextTime = Double.parseDouble(currentTime) + 12.00 - 24;
                                    // Rolling past midnight also moves the date to tomorrow's
                                    // yyyyMMdd, taken from now plus 24 hours in milliseconds.
                                    date = Double.parseDouble(sdf1.format(new Date(new Date().getTime() + 24 * 60 * 60 * 1000L)));
                                } else {
                                    nextTime = Double.parseDouble(currentTime) + 12.00;
                                    date = Double.parseDouble(currentDate);
                                }
                                SharedPreferences sh = getSharedPreferences("adView", MODE_PRIVATE);
                                SharedPreferences.Editor myEdit = sh.edit();
                                // Both values are saved in Double's string form, which UpdateTask
                                // reads back with Double.parseDouble.
                                myEdit.putString("time", String.valueOf(nextTime));
                                myEdit.putString("date", String.valueOf(date));
                                // "OFF" hides the banner on the next creation of this screen.
                                // UpdateTask sets it back to "ON" once the stored date and time
                                // are reached.
                                myEdit.putString("switch", "OFF");
                                myEdit.apply();

                            }
                        }

                        @Override
                        public void onAdClosed() {

                        }

                    });
                } else {
                    // Any switch value other than "ON", including the empty default, hides the
                    // banner and skips the ad request.
                    mAdView.setVisibility(View.GONE);

                }
            }
        }, 100);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View view = Bowl.this.getWindow().getDecorView();
        if (hasFocus) {
            // Only on gaining focus, this hides the navigation bar; the sticky flag lets a swipe
            // show it briefly before it hides again.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
    private void initTextField(EditText editText)
    {
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // Recomputes on every change. calculateIfPossible reads the field's text again
                // rather than using charSequence.
                calculateIfPossible();
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }

    private void calculateIfPossible()
    {
        // Results are computed only for a positive parsed value. Empty, unparsable, zero or
        // negative input clears cal_ans alone, and the other three views keep their previous text.
        if (isValidInput(et_width))
        {
            DecimalFormat df = new DecimalFormat("#.##");
            // With 10 in inches mode, calculateSum gives 4189 × 0.0164 = 68.6996, shown as "68.7".
            // In centimetres mode, 10 becomes 3.93701 first, which gives 256 × 0.0164, shown as
            // "4.2".
            String the_answer = df.format(calculationAndCastIfNeeded(getTextAsDouble(et_width)));
            cal_ans.setText(getString(R.string.result_ltr, the_answer));
            DecimalFormat df1 = new DecimalFormat("#.##");
            // This figure uses the raw input with no unit conversion or rounding, so 10 gives
            // 4188.79 in whichever cubic unit label is shown.
            String the_answer1 = df1.format(3.14159265358 * getTextAsDouble(et_width) * getTextAsDouble(et_width) * getTextAsDouble(et_width) * 4.0/3.0);
            cal_ans2.setText(getString(R.string.cubic_result, the_answer1));
            DecimalFormat df2 = new DecimalFormat("#.##");
            // Scales the same value as cal_ans by 0.264172; for 10 inches, 68.6996 becomes
            // "18.15".
            String the_answer2 = df2.format(0.264172 * calculationAndCastIfNeeded(getTextAsDouble(et_width)));
            gall_ans.setText(the_answer2);
            DecimalFormat df3 = new DecimalFormat("#.##");
            // Scales the cal_ans value by 2.205; for 10 inches, 68.6996 becomes "151.48".
            String the_answer3 = df3.format(calculationAndCastIfNeeded(getTextAsDouble(et_width)) * 2.205);
            ibs_ans.setText(the_answer3);
        } else {
            cal_ans.setText("");
        }
    }
    private boolean isValidInput(final EditText editText)
    {
        // Relies on getTextAsDouble returning 0 for unparsable text, so bad input and zero are
        // both rejected.
        return (getTextAsDouble(editText) > 0);
    }

    private double getTextAsDouble(final EditText editText)
    {
        // Commas become points, so "2,5" parses as 2.5. Empty text or a lone "." throws
        // NumberFormatException and falls through to 0.
        final String inputText = editText.getText().toString().replace(',', '.');

        try {
            return Double.parseDouble(inputText);
        }
        catch (NumberFormatException exception) {}

        return 0;
    }


    private double calculationAndCastIfNeeded(final double val)
    {
        // Centimetres are converted to inches before the volume is computed
        double result = !isInches() ? val * 0.393701 : val;
        return calculateSum(result);
    }


    /**
     * Treats val as the radius in 4/3·π·r³ and rounds that to a whole number before multiplying by
     * 0.0164, so results move in steps of 0.0164. For val 1, 4.18879 rounds to 4, giving 0.0656.
     */
    public static double calculateSum(final double val)
    {
        return 0.0164 * Math.round((3.14159265358 * val * val * val * 4.0/3.0));
    }


    /**
     * Sets both radio buttons and both unit labels from isInches so they agree with the stored
     * preference; this method writes no preference itself.
     */
    private void setSystemOfUnits()
    {
        final RadioButton selectInches = findViewById(R.id.btn_inches);
        final RadioButton selectCm = findViewById(R.id.btn_cm);
        final TextView textView5 = findViewById(R.id.textView5);
        final TextView cubic_volume = findViewById(R.id.cubic_volume);
        selectInches.setChecked(isInches());
        selectCm.setChecked(!isInches());
        textView5.setText(getString(isInches() ? R.string.inches : R.string.cm));
        cubic_volume.setText(getString(isInches() ? R.string.cubic_inch : R.string.cubic_cm));
    }


    private boolean isInches()
    {
        final String defaultUnit = getString(R.string.default_unit);
        final String inches = getString(R.string.inches);

        final boolean isDefaultUnitInch = defaultUnit.equals(inches);
        // Until the user picks a unit, the default comes from whether the
        // default_unit string equals the inches string.
        return sharedPreferences.getBoolean(PREF_IS_INC, isDefaultUnitInch);
    }


    /**
     * Stores true only when the clicked view's id is btn_inches; any other view stores false,
     * meaning centimetres. The labels then refresh and the current input is recomputed in the new
     * unit.
     */
    public void setSystemOfUnits(final View btn)
    {
        sharedPreferences.edit()
                .putBoolean(PREF_IS_INC, btn.getId() == R.id.btn_inches)
                .apply();
        setSystemOfUnits();
        calculateIfPossible();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home-as-up arrow set in onCreate closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Runs on the timer thread but posts its work to the UI thread, so every tick reads and writes
     * the "adView" preferences from the main thread.
     */
    private class UpdateTask extends TimerTask {

        @Override
        public void run() {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH.mm", Locale.US);
                    String currentTime = sdf.format(new Date());
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd", Locale.US);
                    String currentDate = sdf1.format(new Date());
                    SharedPreferences sharedPreferences = getSharedPreferences("adView", MODE_PRIVATE);
                    String time = sharedPreferences.getString("time", "");
                    String date = sharedPreferences.getString("date", "");
                    String switchAppUse = sharedPreferences.getString("switch", "");
                    // On a first run, all three keys are missing, so time and date are seeded with
                    // "1" and the switch with "ON". Since any yyyyMMdd exceeds 1, later ticks find
                    // the stored point already passed.
                    if (time.isEmpty() && date.isEmpty() && switchAppUse.isEmpty()) {
                        SharedPreferences sh = getSharedPreferences("adView", MODE_PRIVATE);
                        SharedPreferences.Editor myEdit = sh.edit();
                        myEdit.putString("time", "1");
                        myEdit.putString("date", "1");
                        myEdit.putString("switch", "ON");
                        myEdit.apply();
                    } else {
                        // The stored values come from String.valueOf(Double) or the "1" seed, so
                        // they always parse. The current values come from the digit-only "HH.mm"
                        // and "yyyyMMdd" patterns in US digits.
                        Double timeNow = Double.parseDouble(currentTime);
                        Double dateNow = Double.parseDouble(currentDate);
                        Double storedTime = Double.parseDouble(time);
                        Double storedDate = Double.parseDouble(date);
                        // Compares the yyyyMMdd day, then on that day the HH.mm value, numerically
                        // against the stored ones. This code only ever turns the switch back on.
                        if (dateNow > storedDate || (dateNow >= storedDate && timeNow >= storedTime)) {
                            // With a stored time of 3.3 on a given day, the switch turns on at
                            // 3.30 that day or on any later day; at 3.29 on that day it stays as
                            // it is.
                            SharedPreferences sh = getSharedPreferences("adView", MODE_PRIVATE);
                            SharedPreferences.Editor myEdit = sh.edit();
                            myEdit.putString("switch", "ON");
                            myEdit.apply();
                        }

                    }
                }
            });
        }
    }
    @Override
    public void onPause() {
        // Pauses the ad before the activity pauses; onResume mirrors this after super.onResume.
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

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Cancelling stops the 30 ms task; without it, the timer thread would keep posting work
        // for this finished activity.
        timer.cancel();
        super.onDestroy();
    }
}
