/*
 * Computes barrel volume from three lengths typed on an on-screen keypad, and shows it in litres,
 * in cubic units of the chosen system, in US gallons and in pounds. The digit, dot and delete
 * buttons edit whichever of the three fields last gained focus, and every text change reruns the
 * calculation, which converts centimetres to inches when that unit is chosen and then applies the
 * barrel formula. The unit choice is a boolean in the default shared preferences. A banner ad is
 * shown or hidden by a "switch" value in the "adView" preferences: the second click in one screen
 * session turns it off until a stored time twelve hours later, and a repeating timer turns it back
 * on once that time has passed.
 */
package com.dalvario.aquariumwatervolumecalculator;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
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

public class Barrel extends AppCompatActivity implements View.OnFocusChangeListener {

    /**
     * Result labels for litres, cubic volume, US gallons and pounds, filled by
     * calculateIfPossible.
     */
    TextView cal_ans, cal_ans2, gall_ans, ibs_ans;
    AutoCompleteTextView et_length, et_width, et_depth;
    /**
     * Preference key for the unit choice: true means inches, false means centimetres.
     */
    private static final String PREF_IS_INC = "system_of_unit";
    Button button0, button1, button2, button3, button4, button5, button6, button7, button8, button9, button10, buttonDel;
    /**
     * The field the keypad writes into; onFocusChange repoints it, and it starts on the depth
     * field.
     */
    EditText et_cal;
    SharedPreferences sharedPreferences;
    private AdView mAdView;
    private Timer timer;
    /**
     * Clicks on the banner in this activity instance; it starts at zero on every onCreate.
     */
    int BANNER_AD_CLICK_COUNT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView for it to apply; an undefined night mode
        // matches neither case and keeps the theme the activity already has.
        int nightModeFlags = getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                this.setTheme(R.style.darkTheme); // dark theme
                break;

            case Configuration.UI_MODE_NIGHT_NO:
                this.setTheme(R.style.lightTheme); // light theme
                break;
        }
        setContentView(R.layout.activity_barrel);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        et_length = findViewById(R.id.tv_length);
        et_width = findViewById(R.id.tv_width);
        et_depth = findViewById(R.id.tv_depth);
        initTextField(et_length);
        initTextField(et_width);
        initTextField(et_depth);
        cal_ans = findViewById(R.id.tv_ans);
        cal_ans2 = findViewById(R.id.tv_ans2);
        gall_ans = findViewById(R.id.tv_ansGall);
        ibs_ans = findViewById(R.id.tv_ansIbs);

        // TYPE_NULL keeps the soft keyboard from opening, so the keypad buttons are the only
        // way to type.
        et_length.setInputType(InputType.TYPE_NULL);
        et_width.setInputType(InputType.TYPE_NULL);
        et_depth.setInputType(InputType.TYPE_NULL);
        et_length.setOnFocusChangeListener(this);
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
        et_cal = findViewById(R.id.tv_depth);
        // Each digit button appends its digit to the active field, and the resulting text change
        // triggers a recalculation.
        button1.setOnClickListener(v -> et_cal.setText(String.format("%s1", et_cal.getText())));
        button2.setOnClickListener(v -> et_cal.setText(String.format("%s2", et_cal.getText())));
        button3.setOnClickListener(v -> et_cal.setText(String.format("%s3", et_cal.getText())));
        button4.setOnClickListener(v -> et_cal.setText(String.format("%s4", et_cal.getText())));
        button5.setOnClickListener(v -> et_cal.setText(String.format("%s5", et_cal.getText())));
        button6.setOnClickListener(v -> et_cal.setText(String.format("%s6", et_cal.getText())));
        button7.setOnClickListener(v -> et_cal.setText(String.format("%s7", et_cal.getText())));
        button8.setOnClickListener(v -> et_cal.setText(String.format("%s8", et_cal.getText())));
        button9.setOnClickListener(v -> et_cal.setText(String.format("%s9", et_cal.getText())));
        button0.setOnClickListener(v -> et_cal.setText(String.format("%s0", et_cal.getText())));

        // Removes the last character; an empty field is left as it is.
        buttonDel.setOnClickListener(v -> {
            int len = et_cal.getText().length();
            if (len > 0) {
                et_cal.getText().delete(len - 1, len);

            }
        });
        // Adds a decimal point only when the field has none, so "2.5" cannot become "2.5.";
        // appending an empty string leaves the text unchanged.
        button10.setOnClickListener(v -> {
            if (et_cal.getText().toString().contains(".")) {
                et_cal.append("");
            } else {
                et_cal.setText(String.format("%s.", et_cal.getText()));
            }
        });
        // Ticks the saved unit's radio button and sets the unit labels before any value is
        // entered.
        setSystemOfUnits();
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_ios_24); // back arrow
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle("Barrel Volume");
        mAdView = findViewById(R.id.adView);
        timer = new Timer();
        // Starts the re-enable check at once and repeats it every 30 ms; onDestroy cancels it so
        // the timer thread stops with the screen.
        timer.scheduleAtFixedRate(new UpdateTask(), 0, 30);
        // After 100 ms the saved switch decides the banner: "ON" loads an ad, and any other value,
        // including an unset one, hides the view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences pref = getSharedPreferences("adView", MODE_PRIVATE);
                String BannerSwitch = pref.getString("switch", "");
                if (BannerSwitch.equals("ON")) {
                    mAdView = findViewById(R.id.adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // A banner that finishes loading after the second click stays hidden.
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
                        public void onAdFailedToLoad(LoadAdError adError) {
                            super.onAdFailedToLoad(adError);
                            // A failed load is retried at once with the same request.
                            mAdView.loadAd(adRequest);

                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            BANNER_AD_CLICK_COUNT = BANNER_AD_CLICK_COUNT + 1;
                            // The second click hides the banner and stores the time and day at
                            // which the timer may switch ads back on.
                            if (BANNER_AD_CLICK_COUNT >= 2) {
                                if (mAdView != null) {
                                    mAdView.setVisibility(View.GONE);
                                }
                                // HH.mm is read as a decimal, so 15:30 becomes 15.3; adding 12
                                // gives 27.3, which wraps to 3.3 on the next day, stored as the
                                // number yyyyMMdd.
                                @SuppressLint("SimpleDateFormat") String strTime = new SimpleDateFormat("HH.mm", Locale.US).format(new Date());
                                @SuppressLint("SimpleDateFormat") String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                                Double time = Double.parseDouble(strTime) + 12;
                                Double day = Double.parseDouble(date);
                                // Exactly 12:00 gives 24.0, which wraps to 0.0 on the next day.
                                if (time >= 24) {
                                    // Subtracting 24 brings the hour back into range, and the day
                                    // becomes the one 24 hours from now.
                                    time = (Double.parseDouble(strTime) + 12) - 24;
                                    // String.valueOf later writes this yyyyMMdd double in exponent
                                    // form, which Double.parseDouble in UpdateTask reads back as
                                    // the same number.
                                    day = Double.parseDouble(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(new Date().getTime() + 24 * 60 * 60 * 1000L)));
                                } else {
                                    time = Double.parseDouble(strTime) + 12;
                                    day = Double.parseDouble(date);
                                }
                                SharedPreferences.Editor editor = getSharedPreferences("adView", MODE_PRIVATE).edit();
                                editor.putString("time", String.valueOf(time));
                                editor.putString("date", String.valueOf(day));
                                // switch off the ads
                                editor.putString("switch", "OFF");

                                editor.apply();
                            }

                        }

                        @Override
                        public void onAdClosed() {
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
        // Hides the navigation bar each time the window regains focus; immersive sticky lets a
        // swipe show the bar briefly and then hides it again.
        View decorView = getWindow().getDecorView();
        if (hasFocus) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus matters in practice: the field losing focus is reported first and the
        // one gaining it second, so et_cal ends on the newly focused field.
        int id = v.getId();
        if (id == R.id.tv_length) {
            et_cal = findViewById(R.id.tv_length);
        } else if (id == R.id.tv_width) {
            et_cal = findViewById(R.id.tv_width);
        } else if (id == R.id.tv_depth) {
            et_cal = findViewById(R.id.tv_depth);
        }
    }

    private void initTextField(EditText editText) {
        // Only onTextChanged acts, so every keypad edit recalculates straight away.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculateIfPossible();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void calculateIfPossible() {
        // Each of the three values must parse to a number above zero; an empty field, a lone "."
        // or a zero gives 0.0 and fails.
        if (isValidInput(et_length) && isValidInput(et_width) && isValidInput(et_depth)) {

            // "#.##" keeps at most two decimals and drops trailing zeros, so 51.5288 shows as
            // "51.53" and 3.0 as "3".
            DecimalFormat df = new DecimalFormat("#.##");
            // With inches 10, 10, 10 the litres come out as 51.5288, shown as "51.53".
            double answerLitres = calculationAndCastIfNeeded(getTextAsDouble(et_length),
                    getTextAsDouble(et_width), getTextAsDouble(et_depth));
            String litres = df.format(answerLitres);
            cal_ans.setText(getString(R.string.result_ltr, litres));
            // Uses the raw entries without unit conversion, so the result is in cubic inches or
            // cubic centimetres to match the label; for 10, 10, 10 it is pi times 300 times 10
            // over 3, about 3141.59.
            double areaSum = 3.14159265358 * (getTextAsDouble(et_width) * getTextAsDouble(et_width) + 2 * getTextAsDouble(et_length) * getTextAsDouble(et_length));
            String cubic = df.format(((areaSum * getTextAsDouble(et_depth)) / 3));
            cal_ans2.setText(getString(R.string.cubic_result, cubic));
            // For 51.5288 litres this gives about 13.61 US gallons.
            gall_ans.setText(df.format(answerLitres * 0.264172)); //  Convert liters to gallons (US)
            // 2.205 is pounds per kilogram, so each litre counts as one kilogram of water; 51.5288
            // litres gives "113.62".
            String pounds = df.format(answerLitres * 2.205);
            ibs_ans.setText(pounds); // Convert Liters to Pounds (lb)

        } else {
            // When any input fails validation, only the litre line is reset.
            cal_ans.setText(""); // reset text
        }
    }

    private boolean isValidInput(EditText editText) {
        double d = getTextAsDouble(editText);
        return d > 0;
    }

    private double getTextAsDouble(EditText editText) {
        // A comma is read as a decimal point, so "2,5" parses as 2.5; text that does not parse
        // yields 0.0 instead of throwing.
        String s = editText.getText().toString().replace(',', '.');
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException ex) {
            return 0.0;
        }
    }

    private double calculationAndCastIfNeeded(double length, double width, double depth) {
        // Inches per centimetre, so 10 cm becomes 3.93701 in before the formula runs.
        final double cm = 0.393701;
        if (!isInches()) {
            length *= cm;
            width *= cm;
            depth *= cm;
        }
        return calculateSum(length, width, depth);
    }

    /**
     * Barrel volume in litres from lengths in inches: pi times depth times (width squared plus
     * twice length squared) over three, rounded to whole cubic inches and then multiplied by
     * 0.0164 litres per cubic inch.
     */
    public static double calculateSum(double length, double width, double depth) {
        final double ltr = 0.0164; // cubic inches to litres
        final double pi = 3.14159265358;
        // For 10, 10, 10: 300 times 10 times pi over 3 is 3141.59, which rounds to 3142 cubic
        // inches, giving 3142 times 0.0164 = 51.5288 litres.
        return Math.round(depth * pi * (width * width + 2 * length * length) / 3) * ltr;
    }

    private void setSystemOfUnits() {
        // Both radio buttons and all four unit labels are set from the same stored choice, so they
        // always agree with what the calculation uses.
        RadioButton in = findViewById(R.id.btn_inches);
        RadioButton cm = findViewById(R.id.btn_cm);
        in.setChecked(isInches());
        cm.setChecked(!isInches());
        TextView tv3 = findViewById(R.id.textView3);
        TextView tv5 = findViewById(R.id.textView5);
        TextView tv7 = findViewById(R.id.textView7);
        TextView tvCubic = findViewById(R.id.cubic_volume);
        tv3.setText(isInches() ? getString(R.string.inches) : getString(R.string.cm));
        tv5.setText(isInches() ? getString(R.string.inches) : getString(R.string.cm));
        tv7.setText(isInches() ? getString(R.string.inches) : getString(R.string.cm));
        tvCubic.setText(getString(isInches() ? R.string.cubic_inch : R.string.cubic_cm));
    }

    private boolean isInches() {
        // With nothing saved yet, inches is chosen only when the default_unit string equals the
        // inches string.
        boolean defaultInches = getString(R.string.default_unit).equals(getString(R.string.inches));
        return sharedPreferences.getBoolean(PREF_IS_INC, defaultInches);
    }

    public void setSystemOfUnits(View view) {
        // Any view other than the inches button selects centimetres.
        boolean inches = view.getId() == R.id.btn_inches;
        sharedPreferences.edit().putBoolean(PREF_IS_INC, inches).apply();
        // Labels are refreshed before the recalculation so the new numbers appear under the
        // matching units.
        setSystemOfUnits();
        calculateIfPossible();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar's back arrow closes this screen.
            Barrel.this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The banner follows the activity's pause, resume and destroy so it does not keep working
        // off screen; the null checks cover a view that was not found.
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
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Every 30 ms, on the main thread, seeds the ad preferences on first use or turns the switch
     * back on once the stored time has passed.
     */
    private class UpdateTask extends TimerTask { // Requires to Wait 12 Hours Before showing the ad again
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    @SuppressLint("SimpleDateFormat") String strTime = new SimpleDateFormat("HH.mm", Locale.US).format(new Date());
                    @SuppressLint("SimpleDateFormat") String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                    SharedPreferences data = Barrel.this.getSharedPreferences("adView", MODE_PRIVATE);
                    String ReStartTime = data.getString("time", "");
                    String ReStartDate = data.getString("date", "");
                    String ReStartSwitch = data.getString("switch", "");

                    // With all three values unset, "1" is stored for time and date so that later
                    // runs can parse them, and the switch starts "ON".
                    if (ReStartTime.isEmpty() && ReStartDate.isEmpty() && ReStartSwitch.isEmpty()) {
                        SharedPreferences.Editor editor = Barrel.this.getSharedPreferences("adView", MODE_PRIVATE).edit();
                        editor.putString("time", "1");
                        editor.putString("date", "1");
                        // switch on the ads
                        editor.putString("switch", "ON");
                        editor.apply();
                    } else {
                        // HH.mm and yyyyMMdd read as numbers keep their order in time, so
                        // comparing them as doubles works: 9.05 is before 15.3, and any later day
                        // is a larger number.
                        Double t = Double.parseDouble(strTime);
                        Double d = Double.parseDouble(date);
                        Double ReTime = Double.parseDouble(ReStartTime);
                        Double ReDate = Double.parseDouble(ReStartDate);
                        // Ads come back on any later day, or on the stored day once the current
                        // HH.mm is at or past the stored time. With day 20261205 and time 3.3
                        // stored, that is from 03:30 on 5 December 2026.
                        if (d > ReDate || (d >= ReDate && t >= ReTime)) {
                            SharedPreferences.Editor editor = Barrel.this.getSharedPreferences("adView", MODE_PRIVATE).edit();
                            // switch on the ads
                            editor.putString("switch", "ON");
                            editor.apply();
                        }
                    }
                }
            });
        }
    }
}
