/*
 * Calculates the volume of a frustum-shaped pot from three measurements (top, bottom and depth)
 * and shows it as liters, cubic units, US gallons and a pound figure. The three fields take no
 * keyboard; the on-screen digit buttons edit whichever field last gained focus, held in et_cal.
 * Every text change recalculates through calculateIfPossible. The inch or centimetre choice is
 * kept in default shared preferences. A banner ad is shown only while an "adView" preference
 * switch reads ON; two clicks turn it off for twelve hours, and a repeating timer task turns it
 * back on once the stored date and time have passed.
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

public class FlowerPot extends AppCompatActivity implements View.OnFocusChangeListener {
    /**
     * Results keep at most two decimals and drop trailing zeros, so 0.10 shows as "0.1".
     */
    private static final String DECIMAL_ROUNDING = "#.##";
    private static final String PREF_IS_INC = "system_of_unit";
    /**
     * Applied to a volume in cubic inches, because calculationAndCastIfNeeded scales centimetre
     * inputs to inches first.
     */
    private static final double LITER_MULTIPLIER = 0.0164;
    private static final double US_GALLON_MULTIPLIER = 0.264172;
    private static final double POUND_MULTIPLIER = 2.205;
    private static final double CENTIMETERS_MULTIPLIER = 0.393701;
    // Approximation of PI / 3 used for the frustum volume
    private static final double FRUSTUM_FACTOR = 1.0471975511933334;


    /**
     * Default preferences that hold only the unit choice; the ad state lives in the separate
     * "adView" file.
     */
    private SharedPreferences sharedPreferences;

    Button button0, button1, button2, button3, button4;
    Button button5, button6, button7, button8;
    Button button9, button10, buttonDel;
    /**
     * top, bottom and depth enter the frustum formula directly as the two radii and the height.
     */
    AutoCompleteTextView et_top, et_bottom, et_depth;
    /**
     * Points to whichever input field the digit buttons currently edit; it is reassigned by
     * onFocusChange.
     */
    EditText et_cal;
    TextView cal_ans, cal_ans2, gall_ans, ibs_ans;

    private AdView mAdView;
    private Timer timer;
    /**
     * Counts banner clicks for this activity instance only, so it starts again at 0 whenever the
     * screen is recreated.
     */
    int BANNER_AD_CLICK_COUNT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /************************ Theme change Start ************************/
        switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                setTheme(R.style.darkTheme);
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                setTheme(R.style.lightTheme);
                break;
        }
        /************************ Theme change End ************************/
        setContentView(R.layout.activity_flower_pot);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        et_top = findViewById(R.id.tv_top);
        et_bottom = findViewById(R.id.tv_bottom);
        et_depth = findViewById(R.id.tv_depth);
        // Each field gets a watcher, so any edit, including those made by the buttons,
        // recalculates all results.
        initTextField(et_top);
        initTextField(et_bottom);
        initTextField(et_depth);
        cal_ans = findViewById(R.id.tv_ans);
        cal_ans2 = findViewById(R.id.tv_ans2);
        gall_ans = findViewById(R.id.tv_ansGall);
        ibs_ans = findViewById(R.id.tv_ansIbs);

        // TYPE_NULL stops the soft keyboard from opening, so text changes only through the buttons
        // below.
        et_top.setInputType(InputType.TYPE_NULL);
        et_bottom.setInputType(InputType.TYPE_NULL);
        et_depth.setInputType(InputType.TYPE_NULL);
        et_top.setOnFocusChangeListener(this);
        et_bottom.setOnFocusChangeListener(this);
        et_depth.setOnFocusChangeListener(this);

        // button added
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

        // Until a field gains focus, typed digits go to the depth field.
        et_cal = findViewById(R.id.tv_depth);

        button1.setOnClickListener(v -> {
            // setText replaces the whole text, which fires the watcher once per key press and
            // places the cursor at the start.
            et_cal.setText(String.format("%s1", et_cal.getText()));
        });

        button2.setOnClickListener(v -> {
            et_cal.setText(String.format("%s2", et_cal.getText()));
        });
        button3.setOnClickListener(v -> {
            et_cal.setText(String.format("%s3", et_cal.getText()));
        });
        button4.setOnClickListener(v -> {
            et_cal.setText(String.format("%s4", et_cal.getText()));
        });
        button5.setOnClickListener(v -> {
            et_cal.setText(String.format("%s5", et_cal.getText()));
        });
        button6.setOnClickListener(v -> {
            et_cal.setText(String.format("%s6", et_cal.getText()));
        });
        button7.setOnClickListener(v -> {
            et_cal.setText(String.format("%s7", et_cal.getText()));
        });
        button8.setOnClickListener(v -> {
            et_cal.setText(String.format("%s8", et_cal.getText()));
        });
        button9.setOnClickListener(v -> {
            et_cal.setText(String.format("%s9", et_cal.getText()));
        });
        button0.setOnClickListener(v -> {
            et_cal.setText(String.format("%s0", et_cal.getText()));
        });
        buttonDel.setOnClickListener(v -> {
            // On an empty field this does nothing; otherwise it removes the last character, e.g.
            // "12.5" becomes "12.".
            int i = et_cal.getText().length();
            if (i > 0) {
                et_cal.getText().delete(i - 1, i);
            }
        });

        // Decimal point, added only once
        button10.setOnClickListener(v -> {
            if (et_cal.getText().toString().contains(".")) {
                // Appending an empty string changes nothing, so a second point is ignored.
                et_cal.append("");
            } else {
                et_cal.setText(String.format("%s.", et_cal.getText()));
            }
        });

        // Ticks the radio button and sets the unit labels from the stored preference before any
        // input exists.
        setSystemOfUnits();

        /******************************* Change ActionBar Settings Start *******************************/
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_ios_24);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Frustum Cone Volume");
        /******************************* Change ActionBar Settings End *******************************/

        /**************************** AdMob Banner Start ****************************/
        mAdView = findViewById(R.id.adView);
        // This runs every 30 ms until the screen is destroyed and flips the ad switch back to ON
        // once the stored time has passed.
        timer = new Timer();
        // First tick runs at once; on a first launch it seeds the ad preferences with switch ON.
        timer.scheduleAtFixedRate(new UpdateTask(), 0, 30);
        // Runs 100 ms after creation on the main thread. A switch with any value other than ON,
        // including an empty one before the timer has seeded it, hides the banner instead of
        // loading it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = getSharedPreferences("adView", MODE_PRIVATE);
                String adSwitch = sharedPreferences.getString("switch", "");
                assert adSwitch != null;
                if (adSwitch.equals("ON")) {
                    mAdView = findViewById(R.id.adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // Sends the same request again straight away, with no delay or retry
                            // limit.
                            mAdView.loadAd(adRequest);
                            // Code to be executed when an ad request fails.
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            // Code to be executed when an ad opens an overlay that
                            // covers the screen.
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // After two clicks in this instance the banner stays hidden even when
                            // a new ad loads.
                            if (BANNER_AD_CLICK_COUNT >= 2) {
                                if (mAdView != null) {
                                    mAdView.setVisibility(View.GONE);
                                }
                            } else {
                                if (mAdView != null) {
                                    mAdView.setVisibility(View.VISIBLE);
                                }
                            }
                            // Code to be executed when an ad finishes loading.
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            // Code to be executed when the user clicks on an ad.
                            BANNER_AD_CLICK_COUNT += 1;
                            if (BANNER_AD_CLICK_COUNT >= 2) {
                                if (mAdView != null) {
                                    mAdView.setVisibility(View.GONE);
                                }
                                // The time is kept as an HH.mm number, so 09.05 becomes 9.05 and
                                // 09.50 becomes 9.5. This keeps minutes in order when UpdateTask
                                // compares times.
                                String saveCurrentTime = new SimpleDateFormat("HH.mm", Locale.US).format(new Date());
                                String saveCurrentDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                                Double time = Double.parseDouble(saveCurrentTime) + 12;
                                Double date = Double.parseDouble(saveCurrentDate);
                                // From 24 the time wraps to the next day. For example, 15.30 + 12
                                // = 27.30 becomes 3.30, and day 20261231 becomes 20270101.
                                if (time >= 24) {
                                    time = Double.parseDouble(saveCurrentTime) + 12 - 24;
                                    // The date is taken from now plus 24 hours, so it moves to the
                                    // next calendar day, including across month or year ends.
                                    date = Double.parseDouble(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(new Date().getTime() + 24 * 60 * 60 * 1000L)));
                                } else {
                                    time = Double.parseDouble(saveCurrentTime) + 12;
                                }
                                SharedPreferences.Editor editor = getSharedPreferences("adView", MODE_PRIVATE).edit();
                                // String.valueOf of the date double gives scientific form such as
                                // "2.0270101E7"; Double.parseDouble in UpdateTask reads it back to
                                // the same value.
                                editor.putString("time", String.valueOf(time));
                                editor.putString("date", String.valueOf(date));
                                // Setting OFF keeps the banner from loading on later screens until
                                // UpdateTask finds the stored time has passed.
                                editor.putString("switch", "OFF");
                                editor.apply();
                            }
                        }
                    });
                } else {
                    mAdView.setVisibility(View.GONE);
                }
            }
        }, 100);
        /**************************** AdMob Banner End ****************************/
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        if (hasFocus) {
            // Reapplied each time the window regains focus, because system UI flags can be cleared
            // when focus is lost.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Any other view id leaves et_cal unchanged. Losing focus is not checked, so only the
        // field that gains focus last decides the target.
        int id = view.getId();
        if (id == R.id.tv_top) {
            et_cal = findViewById(R.id.tv_top);
        } else if (id == R.id.tv_bottom) {
            et_cal = findViewById(R.id.tv_bottom);
        } else if (id == R.id.tv_depth) {
            et_cal = findViewById(R.id.tv_depth);
        }
    }


    private void initTextField(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Calculates on every change, so partial entries such as "5." are already used as
                // input.
                calculateIfPossible();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void calculateIfPossible() {
        // All three values must be positive; empty, unparsable or zero text blocks the
        // calculation.
        if (isValidInput(et_top) && isValidInput(et_bottom) && isValidInput(et_depth)) {
            DecimalFormat decimalFormat = new DecimalFormat(DECIMAL_ROUNDING);

            final double volumeInLiter = calculationAndCastIfNeeded(
                    getTextAsDouble(et_top),
                    getTextAsDouble(et_bottom),
                    getTextAsDouble(et_depth));

            String formattedLiter = decimalFormat.format(volumeInLiter);
            cal_ans.setText(getString(R.string.result_ltr, formattedLiter));

            // Uses the raw field values without unit conversion or rounding, so the figure is in
            // the chosen unit cubed, matching the cubic_volume label. For top 2, bottom 1 and
            // depth 3 it is 3 × 1.0472 × 7 ≈ 21.99.
            String formattedCubic = decimalFormat.format(getTextAsDouble(et_depth) * FRUSTUM_FACTOR * (getTextAsDouble(et_top) * getTextAsDouble(et_top) + getTextAsDouble(et_bottom) * getTextAsDouble(et_bottom) + getTextAsDouble(et_top) * getTextAsDouble(et_bottom)));
            cal_ans2.setText(getString(R.string.cubic_result, formattedCubic));

            gall_ans.setText(decimalFormat.format(US_GALLON_MULTIPLIER * volumeInLiter));
            // Both figures are derived from the rounded liter value rather than the raw cubic one.
            ibs_ans.setText(decimalFormat.format(POUND_MULTIPLIER * volumeInLiter));
        } else {
            // Only the liter text is cleared; the cubic, gallon and pound views keep their last
            // values.
            cal_ans.setText("");
        }
    }

    private boolean isValidInput(EditText editText) {
        // Zero and negative values count as missing input, as do empty or unparsable texts through
        // the 0.0 fallback in getTextAsDouble.
        return getTextAsDouble(editText) > 0;
    }

    private double getTextAsDouble(EditText editText) {
        // Commas are treated as decimal points, so "2,5" parses as 2.5.
        String inputText = editText.getText().toString().replace(',', '.');

        double value;
        try {
            value = Double.parseDouble(inputText);
        } catch (NumberFormatException nfe) {
            // Text such as "" or "." does not parse and becomes 0.0, which isValidInput rejects.
            value = 0.0;
        }
        return value;
    }

    private double calculationAndCastIfNeeded(double top, double bottom, double height) {

        // In inches mode the values pass through unchanged; centimetre values are scaled into
        // inches so calculateSum always works in cubic inches.
        double tops = isInches() ? top : CENTIMETERS_MULTIPLIER * top;
        double bottoms = isInches() ? bottom : CENTIMETERS_MULTIPLIER * bottom;
        double heights = isInches() ? height : CENTIMETERS_MULTIPLIER * height;

        return calculateSum(tops, bottoms, heights);
    }

    public static double calculateSum(double top, double bottom, double height) {
        // The cubic-inch volume is rounded to a whole number before conversion. For top 2, bottom
        // 1 and height 3: 3 × 1.0472 × (4 + 1 + 2) ≈ 21.99, which rounds to 22, and 22 × 0.0164 =
        // 0.3608 liters. That shows as 0.36, with gallons 0.1 and pounds 0.8.
        return LITER_MULTIPLIER * Math.round(height * FRUSTUM_FACTOR * (top * top + bottom * bottom + top * bottom));
    }

    private void setSystemOfUnits() {
        RadioButton inches = findViewById(R.id.btn_inches);
        RadioButton cm = findViewById(R.id.btn_cm);
        // Exactly one of the two buttons is ticked, following the stored or default unit.
        inches.setChecked(isInches());
        cm.setChecked(!isInches());

        TextView textView3 = findViewById(R.id.textView3);
        TextView textView5 = findViewById(R.id.textView5);
        TextView textView7 = findViewById(R.id.textView7);
        TextView cubic_volume = findViewById(R.id.cubic_volume);


        textView3.setText(isInches() ? getString(R.string.inches) : getString(R.string.cm));
        textView5.setText(isInches() ? getString(R.string.inches) : getString(R.string.cm));
        textView7.setText(isInches() ? getString(R.string.inches) : getString(R.string.cm));
        // Every length label and the cubic label follow the same isInches result, so they change
        // together.
        cubic_volume.setText(getString(isInches() ? R.string.cubic_inch : R.string.cubic_cm));
    }

    private boolean isInches() {
        final String defUnit = getString(R.string.default_unit);
        // When nothing is stored yet, the default_unit resource decides; it means inches only if
        // it equals the inches string.
        boolean defaultIsInches = defUnit.equals(getString(R.string.inches));
        return sharedPreferences.getBoolean(PREF_IS_INC, defaultIsInches);
    }

    public void setSystemOfUnits(View view) {
        // Only the inches button selects inches; a view with any other id stores centimetres.
        boolean inches = view.getId() == R.id.btn_inches;
        sharedPreferences.edit().putBoolean(PREF_IS_INC, inches).apply();

        // Labels are refreshed before recalculation so the shown units match the new numbers,
        // which calculateIfPossible reads again through isInches.
        setSystemOfUnits();
        calculateIfPossible();
    }

    /******************************* ActionBar back press Start *******************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar up arrow closes this screen instead of going to a parent activity.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /******************************* ActionBar back press End *******************************/

    /**************************** AdMob Banner Setup Start ****************************/
    @Override
    public void onPause() {
        if (mAdView != null) {
            // The ad view is paused before the activity is, and in onResume it resumes after the
            // activity.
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
        // Stops the 30 ms UpdateTask, which would otherwise keep running after the screen is gone.
        timer.cancel();
        super.onDestroy();
    }
    /**************************** AdMob Banner Setup End ****************************/

    private class UpdateTask extends TimerTask {
        @Override
        public void run() {
            // The timer thread only posts work; the preference checks and writes run on the main
            // thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    String saveCurrentTime = new SimpleDateFormat("HH.mm", Locale.US).format(new Date());
                    String saveCurrentDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                    SharedPreferences sharedPreferences = getSharedPreferences("adView", MODE_PRIVATE);
                    String adTime = sharedPreferences.getString("time", "");
                    String adDate = sharedPreferences.getString("date", "");
                    String mySwitch = sharedPreferences.getString("switch", "");

                    assert adTime != null;
                    assert adDate != null;
                    assert mySwitch != null;

                    // All three values empty means the ad preferences were never written. They are
                    // seeded with time and date "1" and switch ON, so later ticks find a stored
                    // date that every real date passes.
                    if (adTime.isEmpty() && adDate.isEmpty() && mySwitch.isEmpty()) {
                        SharedPreferences.Editor editor = getSharedPreferences("adView", MODE_PRIVATE).edit();
                        editor.putString("time", "1");
                        editor.putString("date", "1");
                        editor.putString("switch", "ON");
                        editor.apply();
                    } else {
                        double time = Double.parseDouble(saveCurrentTime);
                        double date = Double.parseDouble(saveCurrentDate);
                        // Stored values come from either this seeding or onAdClicked, and both
                        // write text that Double.parseDouble accepts.
                        double saveTime = Double.parseDouble(adTime);
                        double saveDate = Double.parseDouble(adDate);
                        // Ads come back on any later day, or on the stored day once the time is at
                        // or past the stored one.
                        if (date >= saveDate) {
                            // Example: with 3.3 stored for 20270101, ads turn back on at 03:30
                            // that day or at any time on a later date. A date earlier than the
                            // stored one never turns them on.
                            if (date > saveDate || time >= saveTime) {
                                SharedPreferences.Editor editor = getSharedPreferences("adView", MODE_PRIVATE).edit();
                                editor.putString("switch", "ON");
                                editor.apply();
                            }
                        }
                    }
                }

            });
        }
    }
}
