/*
 * Computes the volume of a spherical zone from two radii and a depth with V = πh/6 (3a² + 3b² +
 * h²), and shows it in liters, cubic input units, gallons and pounds. Digits come from an
 * on-screen keypad that writes into whichever of the three fields last changed focus. Every text
 * change reruns the calculation, which fills the results only when all three fields parse to
 * positive numbers. Centimeter input is converted to inches before the liter figure is derived,
 * and the unit choice persists in default preferences. A banner ad follows a switch in the
 * "adView" preferences: two clicks turn it off and store a time twelve hours ahead, and a timer
 * task running every 30 ms turns it back on once that time has passed.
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

public class SphericalZone extends AppCompatActivity implements View.OnFocusChangeListener {

    /**
     * The three input fields: top and bottom are used as the two base radii and depth as the
     * height of the zone.
     */
    AutoCompleteTextView et_top, et_bottom, et_depth;
    /**
     * Result views for liters, cubic volume in the input unit, gallons and pounds.
     */
    TextView cal_ans, cal_ans2, gall_ans, ibs_ans;
    Button button0,
            button1,
            button2,
            button3,
            button4,
            button5,
            button6,
            button7,
            button8,
            button9,
            button10,
            buttonDel;

    /**
     * Target of every keypad button; starts as the depth field and is repointed by onFocusChange.
     */
    EditText et_cal;

    SharedPreferences sharedPreferences;
    /**
     * Preference key holding true for inches and false for centimeters; when absent, isInches
     * falls back to the resource default.
     */
    private static final String PREF_IS_INC = "system_of_unit";

    /**
     * Counts ad clicks for this activity instance only, so it starts again at zero each time the
     * activity is created.
     */
    int BANNER_AD_CLICK_COUNT = 0;
    private AdView mAdView;
    /**
     * Drives UpdateTask; it must be cancelled in onDestroy or its thread keeps running.
     */
    private Timer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the night-mode bits of uiMode are tested, and the theme is set before
        // setContentView so that the layout inflates with it; an undefined night mode keeps the
        // manifest theme.
        switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                setTheme(R.style.lightTheme);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                setTheme(R.style.darkTheme);
                break;
        }
        setContentView(R.layout.activity_spherical_zone);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        et_top =  findViewById(R.id.tv_top);
        et_bottom =  findViewById(R.id.tv_bottom);
        et_depth =  findViewById(R.id.tv_depth);
        initTextField(et_top);
        initTextField(et_bottom);
        initTextField(et_depth);
        cal_ans = findViewById(R.id.tv_ans);
        cal_ans2 = findViewById(R.id.tv_ans2);
        gall_ans = findViewById(R.id.tv_ansGall);
        ibs_ans = findViewById(R.id.tv_ansIbs);

        // TYPE_NULL keeps the soft keyboard from opening, so the fields change only through the
        // keypad buttons below.
        et_top.setInputType(InputType.TYPE_NULL);
        et_bottom.setInputType(InputType.TYPE_NULL);
        et_depth.setInputType(InputType.TYPE_NULL);

        // The activity is the focus listener for all three fields, which is how the keypad learns
        // which field to write into.
        et_top.setOnFocusChangeListener(this);
        et_bottom.setOnFocusChangeListener(this);
        et_depth.setOnFocusChangeListener(this);

        button0 =  findViewById(R.id.button0);
        button1 =  findViewById(R.id.button1);
        button2 =  findViewById(R.id.button2);
        button3 =  findViewById(R.id.button3);
        button4 =  findViewById(R.id.button4);
        button5 =  findViewById(R.id.button5);
        button6 =  findViewById(R.id.button6);
        button7 =  findViewById(R.id.button7);
        button8 =  findViewById(R.id.button8);
        button9 =  findViewById(R.id.button9);
        button10 =  findViewById(R.id.button10);

        buttonDel =  findViewById(R.id.buttonDel);

        et_cal =  findViewById(R.id.tv_depth);

        // Each digit button appends its digit to the current target field; the change fires that
        // field's TextWatcher, so the results update on every press.
        button1.setOnClickListener(view -> {
            et_cal.setText(String.format("%s1",et_cal.getText()));
        });

        button2.setOnClickListener(view -> {
            et_cal.setText(String.format("%s2",et_cal.getText()));
        });

        button3.setOnClickListener(view -> {
            et_cal.setText(String.format("%s3",et_cal.getText()));
        });

        button4.setOnClickListener(view -> {
            et_cal.setText(String.format("%s4",et_cal.getText()));
        });

        button5.setOnClickListener(view -> {
            et_cal.setText(String.format("%s5",et_cal.getText()));
        });

        button6.setOnClickListener(view -> {
            et_cal.setText(String.format("%s6",et_cal.getText()));
        });

        button7.setOnClickListener(view -> {
            et_cal.setText(String.format("%s7",et_cal.getText()));
        });

        button8.setOnClickListener(view -> {
            et_cal.setText(String.format("%s8",et_cal.getText()));
        });

        button9.setOnClickListener(view -> {
            et_cal.setText(String.format("%s9",et_cal.getText()));
        });

        button0.setOnClickListener(view -> {
            et_cal.setText(String.format("%s0",et_cal.getText()));
        });

        buttonDel.setOnClickListener(view -> {
            // Removes the last character only when one exists, so pressing delete on an empty
            // field does nothing.
            final int length = et_cal.getText().length();
            if (length > 0)
                et_cal.getText().delete(length - 1, length);
        });

        button10.setOnClickListener(view -> {
            String string = et_cal.getText().toString();
            // Adds a decimal point only if the field has none yet; otherwise appending an empty
            // string leaves the text unchanged, so a field never holds two points.
            if (!string.contains(".")) {
                et_cal.setText(String.format("%s.", et_cal.getText()));
            } else {
                et_cal.append("");
            }
        });

        // Syncs the radio buttons and unit labels with the stored unit before any input arrives.
        setSystemOfUnits();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_ios_24);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Spherical Zone Volume");
        mAdView = findViewById(R.id.adView);
        timer = new Timer();
        UpdateTask updateTask = new UpdateTask();
        // Runs UpdateTask immediately and then every 30 ms on the Timer's own thread; the task
        // hops to the UI thread itself.
        timer.scheduleAtFixedRate(updateTask,0,30);
        // After 100 ms, the ad is loaded only if the stored switch reads "ON" at that moment; any
        // other value, including an unset one, hides the banner.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                String switchStatus = getSharedPreferences("adView", MODE_PRIVATE).
                        getString("switch", "");

                if(switchStatus.equals("ON")){
                    mAdView = findViewById(R.id.adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);

                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // Code to be executed when an ad finishes loading.
                            super.onAdLoaded();
                            // A load that lands after two clicks in this instance keeps the banner
                            // hidden.
                            if(BANNER_AD_CLICK_COUNT >= 2){
                                if(mAdView != null)
                                    mAdView.setVisibility(View.GONE);
                            }
                            else {
                                if(mAdView != null)
                                    mAdView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // Code to be executed when an ad request fails.
                            super.onAdFailedToLoad(adError);

                            // A failed load is retried at once with the same request, and each
                            // further failure repeats the retry.
                            mAdView.loadAd(adRequest);
                        }

                        @Override
                        public void onAdOpened() {
                            // Code to be executed when an ad opens an overlay that
                            // covers the screen.
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdClicked() {
                            // Code to be executed when the user clicks on an ad.
                            super.onAdClicked();
                            // On the second click the banner is hidden and the switch goes "OFF"
                            // together with a re-enable moment twelve hours from now, which
                            // UpdateTask watches for.
                            BANNER_AD_CLICK_COUNT++;
                            if(BANNER_AD_CLICK_COUNT >= 2){
                                if(mAdView != null)
                                    mAdView.setVisibility(View.GONE);

                                // "HH.mm" parsed as a double turns minutes into a fraction. For
                                // example, 15:30 becomes 15.3, and 15.3 + 12 = 27.3 > 24 gives 3.3
                                // on the next day, numbered yyyyMMdd.
                                String time = new SimpleDateFormat("HH.mm", Locale.US).format(new Date());
                                String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());

                                Double nTime;
                                Double nDate;
                                if((Double.parseDouble(time) + 12.0) >= 24.0){
                                    nTime = Double.parseDouble(time) + 12.0 - 24.0;
                                    // Adding one day in milliseconds to the current instant gives
                                    // tomorrow's yyyyMMdd when the twelve hours wrap past
                                    // midnight.
                                    nDate =Double.parseDouble(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(new Date().getTime() + 24 * 60 * 60 * 1000L)));
                                }else{
                                    nTime = Double.parseDouble(time) + 12.0;
                                    nDate = Double.parseDouble(date);
                                }

                                SharedPreferences.Editor editor1 = getSharedPreferences("adView", MODE_PRIVATE).edit();
                                // Stored as Double strings such as "3.3" and "2.0261216E7", which
                                // UpdateTask parses back.
                                editor1.putString("time", String.valueOf(nTime));
                                editor1.putString("date", String.valueOf(nDate));
                                // Writing "OFF" keeps later activity starts from loading the ad
                                // until UpdateTask writes "ON" again.
                                editor1.putString("switch", "OFF");
                                editor1.apply();
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the user is about to return
                            // to the app after tapping on an ad.
                        }
                    });
                }
                else{
                    mAdView.setVisibility(View.GONE);
                }
            }
        }, 100);
    }
    /**
     * Polls the "adView" preferences on the UI thread and only ever writes "ON", never "OFF", so
     * it can re-enable the banner but not disable it.
     */
    private class UpdateTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String time = new SimpleDateFormat("HH.mm", Locale.US).format(new Date());
                    String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());

                    String adTime = getSharedPreferences("adView", MODE_PRIVATE).
                            getString("time", "");
                    String adDate = getSharedPreferences("adView", MODE_PRIVATE).
                            getString("date", "");
                    String switchStatus = getSharedPreferences("adView", MODE_PRIVATE).
                            getString("switch", "");
                    // On the first run, with all three keys unset, it seeds date "1" and time "1"
                    // with the switch on; every real yyyyMMdd date exceeds 1, so later polls keep
                    // writing "ON".
                    if(adTime.isEmpty() && adDate.isEmpty() && switchStatus.isEmpty()){
                        SharedPreferences.Editor editor1 = getSharedPreferences("adView", MODE_PRIVATE).edit();
                        editor1.putString("time", "1");
                        editor1.putString("date", "1");
                        editor1.putString("switch", "ON");
                        editor1.apply();
                    }else{
                        // "HH.mm" read as a double keeps clock order because minutes always have
                        // two digits: 15:05 gives 15.05, which is below 15:30 as 15.3.
                        Double timeNow = Double.parseDouble(time);
                        Double dateNow = Double.parseDouble(date);
                        Double adTimeValue = Double.parseDouble(adTime);
                        Double adDateValue = Double.parseDouble(adDate);

                        // With stored 20261216 and 3.3, the switch flips on 16 December 2026 at
                        // 03:30 or later, at any time on a later day, and not on an earlier day.
                        if(dateNow >= adDateValue){
                            //it will track date
                            if(dateNow > adDateValue || timeNow >= adTimeValue){
                                //it will track time
                                //and update shared preferences
                                SharedPreferences.Editor editor1 = getSharedPreferences("adView", MODE_PRIVATE).edit();
                                // Written on every 30 ms poll once the stored moment has passed,
                                // even when the switch already reads "ON".
                                editor1.putString("switch", "ON");
                                editor1.apply();
                            }
                        }

                    }

                }
            });
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        if (hasFocus) {
            // Hides the navigation bar in sticky immersive mode; it is reapplied each time the
            // window regains focus, because focus loss can bring the bars back.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // The focus flag is not checked, so the keypad target changes when a field loses focus as
        // well as when it gains it.
        switch (view.getId()) {
            case R.id.tv_top:

                et_cal = findViewById(R.id.tv_top);
                break;
            case R.id.tv_bottom:

                et_cal = findViewById(R.id.tv_bottom);
                break;
            case R.id.tv_depth:

                et_cal = findViewById(R.id.tv_depth);
                break;

        }
    }

    /**
     * Attaches a watcher that recalculates on every change to the field, including changes made by
     * the keypad and delete buttons.
     */
    private void initTextField(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no implementation needed
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculateIfPossible();
            }
            @Override
            public void afterTextChanged(Editable s) {
                //noImplementation needed
            }
        });
    }

    private void calculateIfPossible() {

        // A blank, unparsable or zero field in any of the three skips the calculation.
        if (isValidInput(et_top) && isValidInput(et_bottom) && isValidInput(et_depth)) {
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            // Liters come from the inch-based path, so with 10, 10 and 10 inches the cubic value
            // 3665.19 rounds to 3665 and times 0.0164 gives 60.106, shown as "60.11".
            Double ltr = calculationAndCastIfNeeded(getTextAsDouble(et_top),
                    getTextAsDouble(et_bottom),
                    getTextAsDouble(et_depth));
            String ltrText = decimalFormat.format(ltr);
            cal_ans.setText(getString(R.string.result_ltr, ltrText));

            // The cubic figure uses the values as typed, so it is in cubic inches or cubic
            // centimeters to match the label; for 10, 10 and 10 it shows "3665.19" in either unit.
            String cubic = decimalFormat.format((getTextAsDouble(et_depth) * 3.14159265358 / 6) * (3*getTextAsDouble(et_top)*getTextAsDouble(et_top) + 3*getTextAsDouble(et_bottom)*getTextAsDouble(et_bottom)+
                    getTextAsDouble(et_depth)*getTextAsDouble(et_depth)));
            cal_ans2.setText(getString(R.string.cubic_result, cubic));


            // 60.106 liters times 0.264172 gives 15.878, shown as "15.88" gallons.
            Double gall = ltr * 0.264172;
            String gallText = decimalFormat.format(gall);
            gall_ans.setText(gallText);

            // Multiplies liters by 2.205, the pounds-per-kilogram factor, so each liter counts as
            // one kilogram of water.
            Double ibs = ltr * 2.205;
            String ibsText = decimalFormat.format(ibs);
            ibs_ans.setText(ibsText);

        } else {
            // Clears the liters text; the cubic, gallon and pound views keep what they last
            // showed.
            cal_ans.setText("");
        }
    }

    private boolean isValidInput(EditText et) {
        // Zero and negative values count as missing input, since getTextAsDouble also returns 0
        // for text it cannot parse.
        return getTextAsDouble(et) > 0;
    }

    private double getTextAsDouble(EditText et) {
        // A comma is turned into a point so "2,5" parses as 2.5; an empty field or a lone "."
        // throws and is read as 0, while "5." parses as 5.0.
        String text = et.getText().toString().replace(',', '.');
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Inputs in centimeters are scaled by 0.393701 to inches, so 10 cm becomes 3.93701 in; the
     * three 10 cm inputs then give 223.66 cubic inches, rounded to 224, which is 3.67 liters.
     */
    private double calculationAndCastIfNeeded(double top, double bottom, double depth) {
        double cast = 0.393701;
        top = isInches() ? top : top * cast;
        bottom = isInches() ? bottom : bottom * cast;
        depth = isInches() ? depth : depth * cast;

        return calculateSum(top, bottom, depth);
    }

    /**
     * Expects inch values: the cubic-inch volume is rounded to a whole number before it is
     * multiplied by 0.0164 liters per cubic inch, so results move in steps of 0.0164.
     */
    public static double calculateSum(double top, double bottom, double depth) {
        return (Math.round(3.14159265358 * (depth) / 6 * ((3 * top * top) + (3 *
                bottom * bottom) + depth * depth))) * 0.0164;
    }

    /**
     * Keeps both radio buttons and all four unit labels consistent with isInches; it is called on
     * start and after every unit change.
     */
    private void setSystemOfUnits() {
        RadioButton inchesButton = findViewById(R.id.btn_inches);
        RadioButton centimeterButton = findViewById(R.id.btn_cm);
        inchesButton.setChecked(isInches());
        centimeterButton.setChecked(!isInches());

        TextView top = findViewById(R.id.textView3);
        TextView bottom = findViewById(R.id.textView5);
        TextView depth = findViewById(R.id.textView7);
        TextView cubic = findViewById(R.id.cubic_volume);
        top.setText(isInches() ? getString(R.string.inches) : getString(R.string.cm));
        bottom.setText(isInches() ? getString(R.string.inches) : getString(R.string.cm));
        depth.setText(isInches() ? getString(R.string.inches) : getString(R.string.cm));
        cubic.setText(getString(isInches() ? R.string.cubic_inch : R.string.cubic_cm));
    }

    private boolean isInches() {
        // When no choice has been stored, the unit named by the default_unit resource decides, and
        // it means inches only if it equals the inches string.
        boolean defaultIsInches = getString(R.string.default_unit).equals(getString(R.string.inches));
        return sharedPreferences.getBoolean(PREF_IS_INC, defaultIsInches);
    }


    /**
     * Stores inches when the clicked view is btn_inches and centimeters for any other view, then
     * refreshes the labels and recalculates, because the liter figure depends on the unit.
     */
    public void setSystemOfUnits(View view) {
        sharedPreferences.edit().putBoolean(PREF_IS_INC, view.getId() == R.id.btn_inches).apply();
        setSystemOfUnits();
        calculateIfPossible();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // The ad view is paused before the activity's own pause.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Stops UpdateTask from being scheduled again; without this the 30 ms polling would go on
        // after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }
}
