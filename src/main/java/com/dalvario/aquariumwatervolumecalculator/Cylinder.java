/*
 * Lets the user enter a radius (the width field) and a depth for a cylinder on an on-screen
 * keypad, and shows its volume in litres, cubic units, gallons and the ibs figure as each
 * character changes. Keypad buttons write into et_cal, which focus changes point at one of the two
 * fields, and every text change on either field runs calculateIfPossible, which reads the unit
 * choice from the default shared preferences. A banner ad is shown or hidden through an "adView"
 * preferences file: two clicks store a time and date and set its switch OFF, and a timer task
 * running every 30 ms sets the switch back ON once that moment is reached. The delayed check in
 * onCreate reads the switch only once, so a switch turned ON by the timer takes effect when the
 * activity is next created.
 */
package com.dalvario.aquariumwatervolumecalculator;

import static android.content.res.Configuration.UI_MODE_NIGHT_MASK;
import static android.content.res.Configuration.UI_MODE_NIGHT_NO;
import static android.content.res.Configuration.UI_MODE_NIGHT_YES;

import android.content.Context;
import android.content.SharedPreferences;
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

public class Cylinder extends AppCompatActivity implements View.OnFocusChangeListener
{
    /**
     * The field the keypad buttons append to and delete from; it starts as the depth field and is
     * repointed by onFocusChange.
     */
    EditText   et_cal;
    Button button1, button2, button3, button4, button5, button6, button7, button8, button9, button10, button0, buttonDel;
    /**
     * Preference key holding true for inches and false for centimetres.
     */
    private static final String PREF_IS_INC = "system_of_unit";
    TextView cal_ans, cal_ans2, gall_ans, ibs_ans;
    SharedPreferences sharedPreferences;
    private AdView mAdView;
    private Timer timer;
    AutoCompleteTextView et_width, et_depth;
    /**
     * Counts banner clicks for this activity instance only; it starts at zero on each creation,
     * and the hide rule fires at two.
     */
    int BANNER_AD_CLICK_COUNT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView so the layout inflates with it; any other
        // night-mode value keeps the theme the activity already has.
        switch (getResources().getConfiguration().uiMode & UI_MODE_NIGHT_MASK)
        {
            case UI_MODE_NIGHT_NO:
                this.setTheme(R.style.lightTheme);
                break;
            case UI_MODE_NIGHT_YES:
                this.setTheme(R.style.darkTheme);
                break;
        }
        setContentView(R.layout.activity_cylinder);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        et_width = findViewById(R.id.tv_width);
        et_depth = findViewById(R.id.tv_depth);

        // Attaching the watchers makes each change to either field recalculate, including changes
        // made by the keypad buttons.
        initTextField(et_width);
        initTextField(et_depth);

        cal_ans = findViewById(R.id.tv_ans);
        cal_ans2 = findViewById(R.id.tv_ans2);
        gall_ans = findViewById(R.id.tv_ansGall);
        ibs_ans = findViewById(R.id.tv_ansIbs);

        // With TYPE_NULL the system keyboard does not open for these fields, so input comes from
        // the keypad buttons.
        et_width.setInputType(InputType.TYPE_NULL);

        et_depth.setInputType(InputType.TYPE_NULL);

        et_width.setOnFocusChangeListener(this);
        et_depth.setOnFocusChangeListener(this);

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
        // Same view as et_depth, so digits go to the depth field until the width field gains
        // focus.
        et_cal = findViewById(R.id.tv_depth);


        // Each digit button rebuilds the text as the old text plus one digit, which always places
        // the digit at the end whatever the cursor position.
        button1.setOnClickListener(view -> et_cal.setText (String.format("%s1", et_cal.getText())));
        button2.setOnClickListener(view -> et_cal.setText (String.format("%s2", et_cal.getText())));
        button3.setOnClickListener(view -> et_cal.setText (String.format("%s3", et_cal.getText())));
        button4.setOnClickListener(view -> et_cal.setText (String.format("%s4", et_cal.getText())));
        button5.setOnClickListener(view -> et_cal.setText (String.format("%s5", et_cal.getText())));
        button6.setOnClickListener(view -> et_cal.setText (String.format("%s6", et_cal.getText())));
        button7.setOnClickListener(view -> et_cal.setText (String.format("%s7", et_cal.getText())));
        button8.setOnClickListener(view -> et_cal.setText (String.format("%s8", et_cal.getText())));
        button9.setOnClickListener(view -> et_cal.setText (String.format("%s9", et_cal.getText())));
        button0.setOnClickListener(view -> et_cal.setText (String.format("%s0", et_cal.getText())));

        buttonDel.setOnClickListener(view -> {
            // Deletes the last character, not the one at the cursor; on an empty field nothing
            // happens.
            int cursorPosition = et_cal.length();
            if (cursorPosition > 0) {
                et_cal.getText().delete(cursorPosition - 1, cursorPosition);
            }
        });

        button10.setOnClickListener(view -> {
            // Allows at most one decimal point; a second press leaves the text unchanged.
            if (et_cal.getText().toString().contains(".")) et_cal.append("");
            else et_cal.setText(String.format("%s.", et_cal.getText()));
        });

        // Sets the radio buttons and unit labels from the stored unit before any value is entered.
        setSystemOfUnits();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_ios_24);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Cylinder Volume");

        mAdView = findViewById(R.id.adView);
        timer = new Timer();
        // Starts UpdateTask at once and repeats it every 30 ms until onDestroy cancels the timer.
        timer.scheduleAtFixedRate(new UpdateTask(), 0, 30L);

        // Waits 100 ms, then reads the switch once: "ON" loads the banner, and any other value,
        // including an empty one, hides it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = getSharedPreferences("adView", Context.MODE_PRIVATE);
                String setSwitch = prefs.getString("switch","");
                if (setSwitch.equals("ON")){

                    mAdView = findViewById(R.id.adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);

                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            super.onAdFailedToLoad(adError);
                            // A failed load retries with the same request straight away.
                            mAdView.loadAd(adRequest);
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            BANNER_AD_CLICK_COUNT++;

                            // On the second click and each later one, the banner is hidden and a
                            // re-enable moment is stored.
                            if (BANNER_AD_CLICK_COUNT >= 2){

                                if (mAdView != null){
                                    mAdView.setVisibility(View.GONE);
                                }

                                // hide the banner for the next 12 hours
                                String strHoursAndMinutes = new SimpleDateFormat("HH.mm", Locale.US).format(new Date());
                                String strDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                                double dDate;
                                double twelveHoursLater;
                                // The time is HH.mm read as a decimal, so 13.45 becomes 13.45 + 12
                                // = 25.45; that is over 24, so 1.45 is stored with tomorrow's day,
                                // numbered yyyyMMdd.
                                Double sumTime = Double.parseDouble(strHoursAndMinutes) + 12;
                                if (sumTime >= 24){
                                    twelveHoursLater = Double.parseDouble(strHoursAndMinutes)+12 - 24;
                                    // Tomorrow's date is taken as the current time plus 24 hours,
                                    // formatted as yyyyMMdd and parsed as a number so UpdateTask
                                    // can compare it.
                                    dDate = Double.parseDouble(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(new Date().getTime() + 24 * 60 * 60 * 1000L)));

                                } else {
                                    twelveHoursLater = Double.parseDouble(strHoursAndMinutes)+12;
                                    dDate = Double.parseDouble(strDate);
                                }

                                // Stores the time and date as strings of the doubles, and turning
                                // the switch OFF keeps the banner hidden on later creations until
                                // UpdateTask turns it back ON.
                                SharedPreferences.Editor editor = getSharedPreferences("adView", MODE_PRIVATE).edit();
                                editor.putString("time", String.valueOf(twelveHoursLater));
                                editor.putString("date", String.valueOf(dDate));
                                editor.putString("switch","OFF");
                                editor.apply();

                            }

                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();

                            // Keeps the banner hidden after two clicks even if an ad loads later.
                            if (BANNER_AD_CLICK_COUNT >= 2) {
                                if (mAdView != null){
                                    mAdView.setVisibility(View.GONE);
                                }
                            } else {
                                if (mAdView != null) mAdView.setVisibility(View.VISIBLE);
                            }

                        }
                    });
                } else {
                    mAdView.setVisibility(View.GONE);
                }
            }
        }, 100);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        // While the window has focus, the navigation bar is hidden; with the sticky immersive flag
        // it reappears only briefly after a swipe.
        if (hasFocus) decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.tv_width:
                // Repointing et_cal when a field gains focus is what sends keypad input to that
                // field; losing focus also reaches here, but et_cal is only set to the view the
                // event is for.
                et_cal = findViewById(R.id.tv_width);
                break;
            case R.id.tv_depth:
                et_cal = findViewById(R.id.tv_depth);
                break;
        }
    }

    private void initTextField(EditText textField) {
        textField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, so the results follow each keypress.
                calculateIfPossible();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    private void calculateIfPossible() {
        // Both values must parse to more than zero; otherwise only the litre line is cleared, and
        // the cubic, gallon and ibs lines keep their last values.
        if (!isValidInput(et_width) || !isValidInput(et_depth)) {
            cal_ans.setText("");
            return;
        }
        DecimalFormat df = new DecimalFormat("#.##");
        // The width field is passed as the radius; for radius 10 and depth 20 in inches this gives
        // round(6283.19) × 0.0164 = 103.0412, shown as "103.04".
        double sum = calculationAndCastIfNeeded(getTextAsDouble(et_width), getTextAsDouble(et_depth));
        String text1 = df.format(sum);
        cal_ans.setText(getString(R.string.result_ltr, text1));

        // The cubic figure is π·r²·d in the units as entered, with no rounding or conversion, so
        // setSystemOfUnits labels it as cubic inches or cubic centimetres to match.
        double sum2 = getTextAsDouble(et_width) * 3.14159265358 * getTextAsDouble(et_width) * getTextAsDouble(et_depth);
        String text2 = df.format(sum2);
        cal_ans2.setText(getString(R.string.cubic_result, text2));

        // Gallons and the ibs figure are derived from the litre value: 103.0412 × 0.264172 ≈ 27.22
        // and 103.0412 × 2.205 ≈ 227.21.
        gall_ans.setText(df.format(sum * 0.264172));
        ibs_ans.setText(df.format(sum * 2.205));

    }

    private boolean isValidInput(EditText textField) {
        // Text that fails to parse yields 0, so empty, partial ("." alone) or non-numeric input
        // counts as invalid, as does zero or a negative value.
        return getTextAsDouble(textField) > 0;
    }

    private double getTextAsDouble(EditText textField) {
        // A comma is accepted as the decimal separator by turning it into a point before parsing.
        String inputText = textField.getText().toString().replace(',', '.');
        double result = 0;
        try {
            result = Double.parseDouble(inputText);
        } catch (NumberFormatException e) {
            // do nothing, result will fallback to default value
        }
        return result;
    }

    /**
     * Centimetres are converted to inches first (0.393701 in per cm), because calculateSum works
     * in cubic inches; radius 10 cm and depth 20 cm become 3.93701 and 7.87402 in, giving
     * round(383.42) × 0.0164 = 6.2812 litres.
     */
    private double calculationAndCastIfNeeded(double radius, double depth) {
        double conversion = 0.393701;
        double result;
        if (isInches()) {
            result = calculateSum(radius, depth);
        } else {
            result = calculateSum(radius * conversion, depth * conversion);
        }
        return result;
    }

    /**
     * Returns π·r²·d rounded to whole cubic units and then scaled by 0.0164, close to the litres
     * in a cubic inch; the rounding happens before scaling, so the litre result moves in steps of
     * 0.0164.
     */
    public static double calculateSum(double radius, double depth) {
        double CL = 3.14159265358;

        double sum = CL * radius * radius * depth;
        sum = Math.round(sum);
        sum = sum * 0.0164;
        return sum;
    }


    /**
     * Brings the radio buttons, the two length labels and the cubic-volume label in line with the
     * stored unit.
     */
    private void setSystemOfUnits() {
        RadioButton inchesButton = findViewById(R.id.btn_inches);
        RadioButton cmButton = findViewById(R.id.btn_cm);
        inchesButton.setChecked(isInches());
        cmButton.setChecked(!isInches());

        TextView TVLine0 = findViewById(R.id.textView3);
        TextView TVLine1 = findViewById(R.id.textView5);
        TextView TVCubicVolume = findViewById(R.id.cubic_volume);

        TVLine0.setText(isInches() ? getString(R.string.inches) : getString(R.string.cm));
        TVLine1.setText(isInches() ? getString(R.string.inches) : getString(R.string.cm));
        TVCubicVolume.setText(getString(isInches() ? R.string.cubic_inch : R.string.cubic_cm));
    }

    private boolean isInches() {
        // When no unit has been stored, inches is the default only if the default_unit string
        // equals the inches string.
        String defaultUnit = getString(R.string.default_unit);
        boolean defaultIsInches = defaultUnit.equals(getString(R.string.inches));
        return sharedPreferences.getBoolean(PREF_IS_INC, defaultIsInches);
    }

    public void setSystemOfUnits(View view) {
            // Stores inches only when the view's id is btn_inches; any other view selects
            // centimetres. The labels are then refreshed and the current input is recalculated in
            // the new unit.
            sharedPreferences.edit().putBoolean(PREF_IS_INC, view.getId() == R.id.btn_inches).apply();
            setSystemOfUnits();
            calculateIfPossible();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes this activity rather than navigating to a parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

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

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Cancelling the timer stops UpdateTask from running after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    // Re-enables the banner once the stored time and date have been reached
    private class UpdateTask extends TimerTask {
        @Override
        public void run() {
            // The check runs on the UI thread, so every 30 ms it formats the date twice and reads
            // the preferences there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String strHoursAndMinutes = new SimpleDateFormat("HH.mm", Locale.US).format(new Date());
                    String strDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                    SharedPreferences prefs = getSharedPreferences("adView", Context.MODE_PRIVATE);
                    String restoredText = prefs.getString("time","");
                    String restoredDate = prefs.getString("date","");
                    String setSwitch = prefs.getString("switch","");
                    // On first use all three values are empty, so they are seeded with "1", "1"
                    // and "ON"; every later run parses them as numbers.
                    if (restoredText.isEmpty() && restoredDate.isEmpty() && setSwitch.isEmpty()){
                        SharedPreferences.Editor editor = getSharedPreferences("adView", MODE_PRIVATE).edit();
                        editor.putString("time", "1");
                        editor.putString("date", "1");
                        editor.putString("switch","ON");
                        editor.apply();
                    } else {
                        // HH.mm is read as a decimal, so a time like 9.05 compares as 9.05 against
                        // a stored value built the same way.
                        double time = Double.parseDouble(strHoursAndMinutes);
                        double day = Double.parseDouble(strDate);
                        double restoredTime = Double.parseDouble(restoredText);
                        // A later day is enough; on the stored day the time must be reached too.
                        // With stored day 20261206 and time 1.45, the switch turns ON at 02.00 on
                        // 6 December 2026 and at 01.00 on the 7th.
                        if ((day > Double.parseDouble(restoredDate)) || ((day >= Double.parseDouble(restoredDate)) && (time >= restoredTime))){
                            // Only the switch is set ON; the stored time and date stay in place,
                            // so this write repeats on every run once the moment has passed.
                            SharedPreferences.Editor editor2 = getSharedPreferences("adView", MODE_PRIVATE).edit();
                            editor2.putString("switch","ON");
                            editor2.apply();
                        }
                    }
                }
            });
        }
    }

    }
