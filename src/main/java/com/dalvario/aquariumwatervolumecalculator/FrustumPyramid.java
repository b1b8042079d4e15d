/*
 * Computes the water volume of a tank shaped as a frustum of a rectangular pyramid from five
 * lengths typed on an on-screen digit keypad, and shows liters, cubic units, gallons and a weight
 * figure. Each input field's text watcher calls calculateIfPossible on every edit, which reads all
 * five fields, converts centimeters to inches when the stored unit preference says so, and fills
 * the result views. Focus changes move the shared et_cal reference, so keypad presses go to the
 * field that last reported a focus change. A banner ad loads after a short delay only while the
 * stored "switch" value is "ON". Two clicks turn it off and save a re-enable time, and a repeating
 * timer task compares that time with the clock and writes "ON" again.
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

public class FrustumPyramid extends AppCompatActivity implements View.OnFocusChangeListener {

    /**
     * Key in the default shared preferences for a boolean. True means the inputs are in inches and
     * false means centimeters. It is written by setSystemOfUnits(View) and read by isInches.
     */
    private static final String PREF_IS_INC = "system_of_unit";

    /**
     * The five dimension fields. In calculationAndCastIfNeeded they map in order to top length,
     * bottom length, top width, bottom width and height.
     */
    AutoCompleteTextView et_l1;
    AutoCompleteTextView et_l2;
    AutoCompleteTextView et_w1;
    AutoCompleteTextView et_w2;
    AutoCompleteTextView et_depth;
    /**
     * cal_ans shows liters and cal_ans2 the cubic volume in the input unit. gall_ans shows the
     * liter figure times 0.264172 and ibs_ans the liter figure times 2.205.
     */
    TextView cal_ans;
    TextView cal_ans2;
    TextView gall_ans;
    TextView ibs_ans;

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
    /**
     * Field the keypad writes into. It starts as the depth field and is replaced in onFocusChange.
     */
    EditText et_cal;

    SharedPreferences sharedPreferences;
    private AdView mAdView;
    private Timer timer;
    /**
     * Banner clicks counted by this activity instance only. It starts at 0 each time the activity
     * is created, while the on/off state persists in preferences.
     */
    int BANNER_AD_CLICK_COUNT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be set before setContentView inflates the layout. Night-mode values
        // other than NO and YES leave the theme unchanged.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                // Light mode
                setTheme(R.style.lightTheme);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                // Dark mode
                setTheme(R.style.darkTheme);
                break;
        }
        setContentView(R.layout.activity_frustum_pyramid);

        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        et_l1 = findViewById(R.id.tv_length);
        et_l2 = findViewById(R.id.tv_length2);
        et_w1 = findViewById(R.id.tv_width);
        et_w2 = findViewById(R.id.tv_width2);
        et_depth = findViewById(R.id.tv_depth);

        // Each watcher fires on every text change, so any keypad press or delete recalculates.
        initTextField(et_l1);
        initTextField(et_l2);
        initTextField(et_w1);
        initTextField(et_w2);
        initTextField(et_depth);

        cal_ans = findViewById(R.id.tv_ans);
        cal_ans2 = findViewById(R.id.tv_ans2);
        gall_ans = findViewById(R.id.tv_ansGall);
        ibs_ans = findViewById(R.id.tv_ansIbs);

        //Disable system keyboard
        et_l1.setInputType(InputType.TYPE_NULL);
        et_l2.setInputType(InputType.TYPE_NULL);
        et_w1.setInputType(InputType.TYPE_NULL);
        et_w2.setInputType(InputType.TYPE_NULL);
        et_depth.setInputType(InputType.TYPE_NULL);

        // This activity is the focus listener, and onFocusChange uses it to pick the keypad
        // target.
        et_l1.setOnFocusChangeListener(this);
        et_l2.setOnFocusChangeListener(this);
        et_w1.setOnFocusChangeListener(this);
        et_w2.setOnFocusChangeListener(this);
        et_depth.setOnFocusChangeListener(this);

        //Custom keypad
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

        // Points the keypad at the depth field by default, so presses work before any focus
        // change.
        et_cal = findViewById(R.id.tv_depth);

        // Each digit button rebuilds the target's text with its digit appended. For example, "12"
        // becomes "123". setText fires that field's watcher, which recalculates.
        button1.setOnClickListener(v -> {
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
        // Removes the last character in place. On an empty field the length is 0 and nothing
        // happens.
        buttonDel.setOnClickListener(v -> {
            int length = et_cal.getText().length();
            if (length > 0) {
                et_cal.getText().delete(length - 1, length);
            }
        });
        // Adds a decimal point only when the text has none, so "1.5" cannot become "1.5.". The
        // append("") branch leaves the text as it is.
        button10.setOnClickListener(v -> {
            if (et_cal.getText().toString().contains(".")) {
                et_cal.append("");
            } else {
                et_cal.setText(String.format("%s.", et_cal.getText()));
            }
        });

        // Sets the radio buttons and unit labels from the stored preference before any result is
        // shown.
        setSystemOfUnits();

        // The up arrow set here is handled by onOptionsItemSelected, which finishes the activity.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_ios_24);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Frustum Pyramid Volume");

        mAdView = findViewById(R.id.adView);

        // Runs UpdateTask at once and then every 30 ms until onDestroy cancels the timer. Each run
        // hops to the UI thread.
        timer = new Timer();
        timer.scheduleAtFixedRate(new UpdateTask(), 0, 30);

        // After 100 ms on the main thread, reads "switch" from the "adView" preferences file. Only
        // "ON" loads a banner. Any other value, including an empty one, hides the ad view. When
        // all stored values are empty, UpdateTask seeds "switch" with "ON".
        new Handler().postDelayed(new Runnable() {
            public void run() {


                SharedPreferences sharedPreferences = getSharedPreferences("adView", Context.MODE_PRIVATE);
                String switches = sharedPreferences.getString("switch", "");
                if (switches.equals("ON")) {
                    mAdView = findViewById(R.id.adView);
                    AdRequest.Builder adBuilder = new AdRequest.Builder();
                    // Kept final so the failure callback below can reuse the same request.
                    final AdRequest adRequest = adBuilder.build();

                    // Start loading the ad in the background.
                    mAdView.loadAd(adRequest);


                    mAdView.setAdListener(new AdListener() {
                                              @Override
                                              public void onAdLoaded() {
                                                  super.onAdLoaded();
                                                  // Once two clicks are counted, any ad that loads
                                                  // afterwards stays hidden in this instance.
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
                                              public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                                                  super.onAdFailedToLoad(adError);
                                                  //BANNER ERROR
                                                  mAdView.loadAd(adRequest);

                                              }

                                              @Override
                                              public void onAdOpened() {
                                                  super.onAdOpened();
                                              }

                                              @Override
                                              public void onAdClicked() {
                                                  super.onAdClicked();

                                                  // The second click hides the banner, stores a
                                                  // re-enable point twelve hours ahead and sets
                                                  // "switch" to "OFF".
                                                  BANNER_AD_CLICK_COUNT++;
                                                  if (BANNER_AD_CLICK_COUNT >= 2) {
                                                      if (mAdView != null) {
                                                          mAdView.setVisibility(View.GONE);
                                                      }

                                                      // Locale.US fixes ASCII digits and the "." in
                                                      // "HH.mm", so Double.parseDouble can read the result
                                                      // whatever the device locale.
                                                      SimpleDateFormat mdformat = new SimpleDateFormat("HH.mm", Locale.US);
                                                      String strTime = mdformat.format(new Date());

                                                      SimpleDateFormat mdformat_date = new SimpleDateFormat("yyyyMMdd", Locale.US);
                                                      String strDate = mdformat_date.format(new Date());

                                                      // The time is read as a number in HH.mm form, with
                                                      // the minutes as the decimal part. For example,
                                                      // 14:30 gives 14.30 + 12 = 26.3, which is above 24,
                                                      // so the stored time is 2.3 and the stored day is
                                                      // tomorrow's, numbered yyyyMMdd. At exactly 12:00
                                                      // the sum is 24.0, which wraps to 0.0 the same way.
                                                      Double newTime = Double.parseDouble(strTime) + 12.00;
                                                      Double newDate = Double.parseDouble(strDate);
                                                      Double setTime;
                                                      Double setDate;
                                                      if (newTime >= 24.00) {
                                                          setTime = (Double.parseDouble(strTime) + 12.00) - 24.00;
                                                          // Tomorrow's day number comes from adding 24 hours
                                                          // in milliseconds to the current time and formatting
                                                          // the result as yyyyMMdd.
                                                          setDate = Double.parseDouble(mdformat_date.format(new Date(new Date().getTime() + 24 * 60 * 60 * 1000L)));
                                                      } else {
                                                          setTime = Double.parseDouble(strTime) + 12.00;
                                                          setDate = Double.parseDouble(strDate);
                                                      }

                                                      SharedPreferences sharedPreferences = getSharedPreferences("adView", Context.MODE_PRIVATE);
                                                      SharedPreferences.Editor editor = sharedPreferences.edit();
                                                      // Values are stored as String.valueOf(Double), for
                                                      // example "2.3" and "2.0261216E7". UpdateTask
                                                      // parses them back with Double.parseDouble.
                                                      editor.putString("time", String.valueOf(setTime));
                                                      editor.putString("date", String.valueOf(setDate));
                                                      // With "OFF" stored, later creations of this
                                                      // activity hide the banner until UpdateTask writes
                                                      // "ON" again.
                                                      editor.putString("switch", "OFF");
                                                      editor.apply();
                                                  }
                                              }

                                              @Override
                                              public void onAdClosed() {
                                              }
                                          }
                    );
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
        if (hasFocus) {
            // Hides the navigation bar in sticky immersive mode. This is reapplied every time the
            // window gains focus.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
    @Override
    public void onFocusChange(View view, boolean b) {
        // The flag b is not read, so gaining and losing focus both point et_cal at the reporting
        // field. Ids not listed leave et_cal unchanged.
        int id = view.getId();
        if (id == R.id.tv_length) {
            et_cal = findViewById(R.id.tv_length);
        } else if (id == R.id.tv_length2) {
            et_cal = findViewById(R.id.tv_length2);
        } else if (id == R.id.tv_width) {
            et_cal = findViewById(R.id.tv_width);
        } else if (id == R.id.tv_width2) {
            et_cal = findViewById(R.id.tv_width2);
        } else if (id == R.id.tv_depth) {
            et_cal = findViewById(R.id.tv_depth);
        }
    }


    private void initTextField(EditText textField) {
        // Only onTextChanged acts. The other two callbacks are empty.
        textField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                calculateIfPossible();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void calculateIfPossible() {
        // All five fields must parse to a positive number. Otherwise only cal_ans is emptied.
        if (isValidInput(et_l1) && isValidInput(et_l2) && isValidInput(et_w1) && isValidInput(et_w2) && isValidInput(et_depth)) {

            // "#.##" keeps at most two decimals and drops trailing zeros. For example, 45.920
            // shows as "45.92" and 3.0 as "3".
            DecimalFormat df = new DecimalFormat("#.##");

            // Liters, computed through the unit conversion and the rounding in calculateSum.
            final double volume = calculationAndCastIfNeeded(getTextAsDouble(et_l1), getTextAsDouble(et_l2), getTextAsDouble(et_w1), getTextAsDouble(et_w2),
                    getTextAsDouble(et_depth));

            final String finalVolume = df.format(volume);

            cal_ans.setText(getString(R.string.result_ltr, finalVolume));

            // Recomputes the frustum directly in the input unit, with no conversion or rounding,
            // so the figure matches the cubic inch or cubic cm label. For example, all four sides
            // 10 and depth 3 give (100 + 100 + 100) × 3 / 3 = 300.
            double formula = ((getTextAsDouble(et_l1) * getTextAsDouble(et_w1)) + (Math.sqrt(getTextAsDouble(et_l1) * getTextAsDouble(et_w1) *
                    getTextAsDouble(et_l2) * getTextAsDouble(et_w2))) + (getTextAsDouble(et_l2) *
                    getTextAsDouble(et_w2))) * getTextAsDouble(et_depth) / 3;

            String ansCubic = df.format(formula);

            cal_ans2.setText(getString(R.string.cubic_result, ansCubic));

            //Gallon
            double ans_gall = volume * 0.264172;
            String ans_gall_string = df.format(ans_gall);
            gall_ans.setText(ans_gall_string);

            //Ibs
            double ans_ibs = volume * 2.205;
            String ans_ibs_string = df.format(ans_ibs);
            ibs_ans.setText(ans_ibs_string);

        } else {
            cal_ans.setText("");
        }
    }

    private boolean isValidInput(EditText editText) {
        // Empty, unparseable, zero and negative text all count as invalid, because getTextAsDouble
        // returns 0 on a parse failure.
        return getTextAsDouble(editText) > 0;
    }

    private double getTextAsDouble(EditText editText) {
        // Commas become points, so "1,5" reads as 1.5. Text that still fails to parse, such as ""
        // or ".", yields 0.
        final String validInputString = editText.getText().toString().replace(',', '.');
        try {
            return Double.parseDouble(validInputString);
        } catch (final NumberFormatException e) {
            return 0;
        }
    }

    private double calculationAndCastIfNeeded(double topLength, double bottomLength, double topWidth, double bottomWidth, double height) {
        // In centimeter mode each dimension is multiplied by 0.393701 to get inches, so
        // calculateSum always receives inches. isInches is read once per argument.
        return FrustumPyramid.calculateSum(isInches() ? topLength : topLength * 0.393701, isInches() ? bottomLength : bottomLength * 0.393701,
                isInches() ? topWidth : topWidth * 0.393701, isInches() ? bottomWidth : bottomWidth * 0.393701,
                isInches() ? height : height * 0.393701);
    }

    /**
     * Applies V = h/3 × (A1 + √(A1·A2) + A2), rounds to whole cubic inches and multiplies by
     * 0.0164 liters per cubic inch. For example, top 10×10, bottom 20×20 and height 12 give (100 +
     * 200 + 400) × 12 / 3 = 2800, and 2800 × 0.0164 = 45.92.
     */
    public static double calculateSum(final double topLength, final double bottomLength, final double topWidth, final double bottomWidth, final double height) {


        final double topArea = topLength * topWidth;
        final double meanArea = Math.sqrt(topArea * bottomLength * bottomWidth);
        final double bottomArea = bottomLength * bottomWidth;

        final double formula = (topArea + meanArea + bottomArea) * height / 3;
        // Rounding happens before scaling, so 2800.4 cubic inches counts as 2800. That makes the
        // liter figure move in steps of 0.0164.
        final long roundedVolume = Math.round(formula);

        return roundedVolume * 0.0164;
    }


    private void setSystemOfUnits() {
        // Syncs both radio buttons, the five dimension labels and the cubic label with the stored
        // unit.
        RadioButton inches = findViewById(R.id.btn_inches);
        RadioButton cm = findViewById(R.id.btn_cm);

        inches.setChecked(isInches());
        cm.setChecked(!isInches());

        TextView cm_1 = findViewById(R.id.textView5);
        TextView cm_2 = findViewById(R.id.textView7);
        TextView cm_3 = findViewById(R.id.textView8);
        TextView cm_4 = findViewById(R.id.textView9);
        TextView cm_depth = findViewById(R.id.textView3);
        TextView cm_cubic = findViewById(R.id.cubic_volume);

        cm_1.setText(isInches() ? getString(R.string.inches) : getString(R.string.cm));
        cm_2.setText(isInches() ? getString(R.string.inches) : getString(R.string.cm));
        cm_3.setText(isInches() ? getString(R.string.inches) : getString(R.string.cm));
        cm_4.setText(isInches() ? getString(R.string.inches) : getString(R.string.cm));
        cm_depth.setText(isInches() ? getString(R.string.inches) : getString(R.string.cm));
        cm_cubic.setText(getString(isInches() ? R.string.cubic_inch : R.string.cubic_cm));

    }

    private boolean isInches() {
        // With nothing stored, the unit is inches only if the default_unit string resource equals
        // the inches string resource.
        final boolean defaultValue = getString(R.string.default_unit).equals(getString(R.string.inches));
        return this.sharedPreferences.getBoolean(PREF_IS_INC, defaultValue);
    }


    public void setSystemOfUnits(final View view) {
        // The view with id btn_inches stores true and any other view stores false. Labels are then
        // refreshed, and the typed numbers are recalculated in the new unit.
        this.sharedPreferences.edit().putBoolean(PREF_IS_INC, view.getId() == R.id.btn_inches).apply();
        setSystemOfUnits();
        calculateIfPossible();
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // The up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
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

    /** Called when returning to the activity. */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Stops the 30 ms UpdateTask runs so they do not continue after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Repeating check that seeds the ad preferences on first use and writes "ON" once the saved
     * time has passed.
     */
    private class UpdateTask extends TimerTask {
        public void run() {

            // Re-enables the banner once the saved time and day have been reached
            runOnUiThread(new Runnable() {
                public void run() {
                    SimpleDateFormat mdformat = new SimpleDateFormat("HH.mm", Locale.US);
                    String strTime = mdformat.format(new Date());

                    SimpleDateFormat mdformat_date = new SimpleDateFormat("yyyyMMdd", Locale.US);
                    String strDate = mdformat_date.format(new Date());

                    SharedPreferences sharedPreferences = getSharedPreferences("adView",Context.MODE_PRIVATE);
                    String time_show = sharedPreferences.getString("time", "");
                    String date_show = sharedPreferences.getString("date", "");
                    String switches = sharedPreferences.getString("switch", "");

                    // All three values empty means nothing has been stored yet. Seeding time and
                    // date with "1" makes any real yyyyMMdd day larger, so the next tick takes the
                    // else branch and writes "ON".
                    if (time_show.isEmpty() && date_show.isEmpty() && switches.isEmpty()) {
                        SharedPreferences sharedPreferences_init = getSharedPreferences("adView",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences_init.edit();
                        editor.putString("time", "1");
                        editor.putString("date", "1");
                        editor.putString("switch", "ON");
                        editor.apply();

                    } else {

                        // Both sides use the same forms, HH.mm and yyyyMMdd. Two-digit minutes
                        // keep numeric order equal to clock order, so 14.05 is less than 14.30.
                        double current = Double.parseDouble(strTime);
                        double current_date = Double.parseDouble(strDate);
                        // Reads the values stored by onAdClicked or by the seeding above.
                        double currentSave = Double.parseDouble(time_show);
                        double currentSave_date = Double.parseDouble(date_show);


                        // Turns the banner back on on any later day, or on the saved day once the
                        // current time reaches the saved one. For example, with a saved time of 2.3
                        // on day 20261216, this happens from 02:30 on 16 December 2026.
                        if (current_date > currentSave_date || (current_date >= currentSave_date && current >= currentSave)) {
                            // Only "switch" is rewritten, and time and date stay as stored. After
                            // the saved point has passed, every tick writes "ON" again.
                            SharedPreferences sharedPreferences_on = getSharedPreferences("adView", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editorx = sharedPreferences_on.edit();
                            editorx.putString("switch", "ON");
                            editorx.apply();
                        }
                    }


                }
            });
        }
    }



}
