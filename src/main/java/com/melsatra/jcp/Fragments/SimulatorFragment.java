/*
 * Runs a candlestick trading game: it loads one random file of historical candles, draws the first
 * 50, and while the feed runs adds one candle every three seconds. Buy or sell pauses the feed and
 * fixes the entry at the newest close. Take-profit and stop-loss are set by dragging two overlay
 * containers whose pixel rows are turned into prices, and confirm works only when both sit on the
 * correct side of the entry. Once the feed restarts, task checks each new candle's high and low
 * against the targets and opens a result dialog that turns the price gap into pips and dollars on
 * a balance kept in SharedPreferences. A layout loop, taskCheck, refits both Y axes and pins the
 * containers to their lines, and a low balance leads to top-up dialogs that depend on the
 * subscription status received through EventBus.
 */
package com.melsatra.jcp.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.jobs.MoveViewJob;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.MPPointD;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.melsatra.jcp.Activities.MainActivity;
import com.melsatra.jcp.Helpers.BasicUtil;
import com.melsatra.jcp.Helpers.DialogUtil;
import com.melsatra.jcp.Helpers.SimulatorUtil;
import com.melsatra.jcp.Helpers.StatusUtil;
import com.melsatra.jcp.Models.ViewpagerPos;
import com.melsatra.jcp.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own chart gesture listener, scale callback target for SimulatorUtil, click listener
 * for every button and touch listener for both target containers, so all input is routed through
 * the id switches in onClick and onTouch.
 */
public class SimulatorFragment extends Fragment implements OnChartGestureListener,
        SimulatorUtil.resetScale, View.OnClickListener, View.OnTouchListener  {


    private final String TAG = "SimulatorFragment";
    private Context mContext;

    /**
     * Localized strings, read once in onCreateView so they are ready before any dialog, toast or
     * limit-line label is built.
     */
    private String simulatorInvalidPrice;
    private String simulatorStatisticCurrentPrice;
    private String simulatorStatisticTradePrice;
    private String simulatorStatisticTakeProfitPrice;
    private String simulatorStatisticStopLossPrice;
    private String simulatorResultPips;
    private String simulatorResultProfitHit;
    private String simulatorResultLossHit;
    private String simulatorResultProfit;
    private String simulatorResultLoss;
    private String simulatorRestart;
    private String simulatorRestartText;
    private String simulatorRestartCancel;
    private String simulatorTopUpTitle;
    private String simulatorTopUpTextPremium;
    private String simulatorTopUpWatchPremium;
    private String simulatorTopUpText;
    private String simulatorTopUpWatch;
    private String simulatorToastErrorMsg;
    private String simulatorBullish;
    private String simulatorBearish;

    /**
     * Every candle of the loaded file in file order, each a map of its seven fields kept as
     * strings; prices are parsed to float only when a candle is drawn or an entry is read.
     */
    private ArrayList<HashMap<String, String>> candleList=new ArrayList<>();

    private CandleStickChart candleStickChart;

    /**
     * Draggable overlays for the take-profit and stop-loss lines; onTouch moves them only while
     * their target is selected, and updateContainerPosition pins them back onto the line's price
     * on every loop pass.
     */
    private RelativeLayout tpContainer;
    private RelativeLayout slContainer;
    private View tpBubble;
    private View slBubble;

    private RelativeLayout menuContainer;
    private LinearLayout firstContainer;
    private LinearLayout secondContainer;
    private AppCompatTextView buyButton;
    private AppCompatTextView startButton;
    private AppCompatTextView pauseButton;
    private AppCompatTextView sellButton;
    private AppCompatTextView takeProfitButton;
    private AppCompatTextView confirmButton;
    private AppCompatTextView stopLossButton;


    private TextView userFund;

    /**
     * True while the trade panel (secondContainer) replaces the buy/sell row; the view-pager event
     * uses it to choose between closing the panel and showing the exit dialog.
     */
    private boolean isSecondShowing=false;

    /**
     * Candles split by direction so each data set can carry one color; a candle whose close equals
     * its open goes to the bearish list. Both lists only grow until refreshSimulator clears them.
     */
    private List<CandleEntry> entriesBullish=new ArrayList<> ();
    private List<CandleEntry> entriesBearish=new ArrayList<> ();
    /**
     * Index into candleList of the newest drawn candle; that candle sits at chart x
     * currentCandle+1.
     */
    private int currentCandle=0;

    /**
     * Delay in milliseconds between the candles that task adds.
     */
    private long countDownTimer=3000;

    /**
     * Visible Y range plus padding, recomputed on every taskCheck pass; setPosition derives its
     * headroom caps from it.
     */
    private double currentMaxY;
    private double currentMinY;
    /**
     * Headroom passed to SimulatorUtil; setPosition raises each by 0.00001 while a target line
     * sits in the top or bottom band, and the reset and decrease callbacks lower them.
     */
    private double newTopScale;
    private double newBottomScale;
    /**
     * Offset between a dragged container's top and the finger's raw Y, fixed at ACTION_DOWN and
     * reused for every move.
     */
    private float dY;

    /**
     * Close of the newest candle; targets are validated against it and the finish result is
     * measured from it.
     */
    private Double currentPrice;
    private Double currentHigh;
    private Double currentLow;
    /**
     * Entry price, the close at currentCandle when setPosition last ran; tpPrice and slPrice hold
     * the dragged target prices. All three are null outside a trade.
     */
    private Double tradePrice;
    private Double tpPrice;
    private Double slPrice;
    /**
     * Direction of the trade; cancelTrade clears both.
     */
    private Boolean buying=false;
    private Boolean selling=false;
    private Boolean tpSelected=false;
    private Boolean slSelected=false;
    /**
     * Null until a target line is placed, then true when it lies on the profitable (TP) or
     * protective (SL) side of currentPrice; checkConfirmButton needs both true.
     */
    private Boolean validationTP;
    private Boolean validationSL;

    private RelativeLayout.LayoutParams paramsDownArrow;
    private RelativeLayout.LayoutParams paramsSecond;

    /**
     * Interstitial ad; loadAdsMethod replaces it with a new instance before each load.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Holds the balance, the first-run flag and the play counter used for ad pacing.
     */
    SharedPreferences prefs=null;
    /**
     * Read from MainActivity in onResume and updated by EventBus; while it is null no top-up
     * dialog opens and no plays are counted.
     */
    private StatusUtil.SUB_STATUS subStatus;


    // Runs every 3 seconds
    final Handler handler=new Handler();
    /**
     * Posted with no delay by the start click and removed by the pause click, pauseChart,
     * refreshSimulator and onPause; while it runs it adds one candle every countDownTimer
     * milliseconds.
     */
    Runnable task=new Runnable() {
        @Override
        public void run() {
            // The checks use the high and low of the newest candle, the last one included. When one
            // candle crosses both targets, the first matching branch wins: for a buy the take
            // profit is checked before the stop loss, and the same holds for a sell. currentHigh
            // and currentLow stay null until runChart has drawn a candle after the trade, so
            // nothing can trigger before that. A candle is added only while a next index exists.
            // Once currentCandle reaches the last entry, the game ends with "finish" and the task
            // is not posted again. Every other branch also stops the loop, because only the plain
            // runChart branch reschedules itself.
            if (buying && currentHigh!=null && currentHigh>=tpPrice) {
                pauseChart();
                showResult("tpBuy");
            } else if (buying && currentLow!=null && currentLow<=slPrice) {
                pauseChart();
                showResult("slBuy");
            } else if (selling && currentLow!=null && currentLow<=tpPrice) {
                pauseChart();
                showResult("tpSell");
            } else if (selling && currentHigh!=null && currentHigh>=slPrice) {
                pauseChart();
                showResult("slSell");
            } else if ((currentCandle+1)<candleList.size()) {
                runChart();
                // Reposting from inside run is what keeps the feed going; each branch above ends
                // the loop simply by not doing this.
                handler.postDelayed(this, countDownTimer);
            } else {
                pauseChart();
                showResult("finish");
            }
        }
    };

    // Runs constantly
    Runnable taskCheck=new Runnable() {
        @Override
        public void run() {
            updateContainerPosition();
            // Posted in onCreateView and onResume and removed only in onPause. Reposting with no
            // delay queues the next pass right behind other pending messages, so the axes and
            // containers are refit on every turn of the main looper.
            handler.post(this);
        }
    };

    public static SimulatorFragment newInstance() {
        return new SimulatorFragment();
    }

    /**
     * Keeps the host context; every resource, preference and dialog call below goes through it, so
     * it must be set before onCreateView.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext=context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_simulator, container, false);

        simulatorInvalidPrice=mContext.getResources().getString(R.string.simulatorInvalidPrice);
        simulatorStatisticCurrentPrice=mContext.getResources().getString(R.string.simulatorStatisticCurrentPrice);
        simulatorStatisticTradePrice=mContext.getResources().getString(R.string.simulatorStatisticTradePrice);
        simulatorStatisticTakeProfitPrice=mContext.getResources().getString(R.string.simulatorStatisticTakeProfitPrice);
        simulatorStatisticStopLossPrice=mContext.getResources().getString(R.string.simulatorStatisticStopLossPrice);
        simulatorResultPips=mContext.getResources().getString(R.string.simulatorResultPips);
        simulatorResultProfitHit=mContext.getResources().getString(R.string.simulatorResultProfitHit);
        simulatorResultLossHit=mContext.getResources().getString(R.string.simulatorResultLossHit);
        simulatorResultProfit=mContext.getResources().getString(R.string.simulatorResultProfit);
        simulatorResultLoss=mContext.getResources().getString(R.string.simulatorResultLoss);
        simulatorRestart=mContext.getResources().getString(R.string.simulatorRestart);
        simulatorRestartText=mContext.getResources().getString(R.string.simulatorRestartText);
        simulatorRestartCancel=mContext.getResources().getString(R.string.simulatorRestartCancel);
        simulatorTopUpTitle=mContext.getResources().getString(R.string.simulatorTopUpTitle);
        simulatorTopUpTextPremium=mContext.getResources().getString(R.string.simulatorTopUpTextPremium);
        simulatorTopUpWatchPremium=mContext.getResources().getString(R.string.simulatorTopUpWatchPremium);
        simulatorTopUpText=mContext.getResources().getString(R.string.simulatorTopUpText);
        simulatorTopUpWatch=mContext.getResources().getString(R.string.simulatorTopUpWatch);
        simulatorBullish=mContext.getResources().getString(R.string.simulatorBullish);
        simulatorBearish=mContext.getResources().getString(R.string.simulatorBearish);
        simulatorToastErrorMsg=mContext.getResources().getString(R.string.simulatorToastErrorMsg);

        prefs=mContext.getSharedPreferences("com.melsatra.jcp", Context.MODE_PRIVATE);
        // On the first run the balance is seeded with 10000 and the flag cleared, so later runs
        // keep whatever balance was stored.
        if (prefs.getBoolean("simulatorfirstrun", true)) {
            prefs.edit().putFloat("simulatoruserfund", 10000).commit();
            prefs.edit().putBoolean("simulatorfirstrun", false).commit();
        }

        candleStickChart=view.findViewById(R.id.candleStickChart);
        // Registers this fragment for chart gestures; the callbacks it receives are all empty.
        candleStickChart.setOnChartGestureListener(this);

        tpContainer=view.findViewById(R.id.tpContainer);
        slContainer=view.findViewById(R.id.slContainer);

        tpBubble=view.findViewById(R.id.tpBubble);
        slBubble=view.findViewById(R.id.slBubble);
        // Starts the blink animation on both bubbles once, when the view is created.
        bubbleBlink();


        userFund=view.findViewById(R.id.userFund);
        // Shown with exactly two decimals in US format, so a stored 10000 reads as $10,000.00.
        float userFundFloat=prefs.getFloat("simulatoruserfund", 0);
        NumberFormat formatter=NumberFormat.getInstance(Locale.US);
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        userFund.setText("$"+formatter.format(userFundFloat));
        Typeface typeFaceBold =Typeface.createFromAsset(mContext.getAssets(), "fonts/american-typewriter-bold.ttf");
        userFund.setTypeface(Typeface.create(typeFaceBold, Typeface.BOLD));

        menuContainer=view.findViewById(R.id.SimulatorMenuContainer);
        firstContainer=view.findViewById(R.id.SimulatorFirstContainer);
        secondContainer=view.findViewById(R.id.SimulatorSecondContainer);
        buyButton=view.findViewById(R.id.buyButton);
        startButton=view.findViewById(R.id.startButton);
        pauseButton=view.findViewById(R.id.pauseButton);
        sellButton=view.findViewById(R.id.sellButton);
        takeProfitButton=view.findViewById(R.id.tpButton);
        confirmButton=view.findViewById(R.id.confirmButton);
        stopLossButton=view.findViewById(R.id.slButton);

        // Both containers get the touch handler and every button the shared click handler; each
        // handler switches on the view id.
        tpContainer.setOnTouchListener(this);
        slContainer.setOnTouchListener(this);
        startButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);
        takeProfitButton.setOnClickListener(this);
        stopLossButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Order matters: loadJSONToArray must fill candleList before loadDataToChart reads its
        // first 50 entries.
        loadJSONToArray();
        loadDataToChart();

        // Starts the layout loop, which keeps the axes and target containers in step with the
        // chart.
        handler.postDelayed(taskCheck, 0);

        // Sets up Mobile Ads and a first interstitial; no ad is requested until loadAdsMethod
        // runs.
        MobileAds.initialize(mContext, "ca-app-pub-0000000000000000~0000000000");
        mInterstitialAd=new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Buy and sell start enabled; disableBuySellButton turns them off while a trade is set up
        // or running.
        enableBuySellButton();

        return view;
    }

    /**
     * Refits both Y axes to the visible candles, widens them so the entry and target lines stay in
     * view, then moves the take-profit and stop-loss containers to their lines' pixel rows.
     */
    public void updateContainerPosition() {
        // Integer division on the pixel height: a 700 px chart gives a top band edge at 100 and a
        // bottom edge at 700-116 = 584.
        float topCoordinate=candleStickChart.getHeight()/7;
        float bottomCoordinate=candleStickChart.getHeight()-candleStickChart.getHeight()/6;

        // Calculates top and bottom Y value of chart
        double topYval=candleStickChart.getValuesByTouchPoint(0, topCoordinate, YAxis.AxisDependency.RIGHT).y;
        // Prices at those two rows on the right axis, where the candles live; SimulatorUtil gets
        // them as the band edges.
        double bottomYval=candleStickChart.getValuesByTouchPoint(0, bottomCoordinate, YAxis.AxisDependency.RIGHT).y;

        // Get Axis Y left and right
        YAxis yAxisLeft=candleStickChart.getAxisLeft();
        YAxis yAxisRight=candleStickChart.getAxisRight();

        // Get lowest visible X and highest visible X
        float lowestVisibleX=candleStickChart.getLowestVisibleX();
        float highestVisibleX=candleStickChart.getHighestVisibleX();

        CandleData candleData=candleStickChart.getData();
        // Limits the data min and max to the candles between the lowest and highest visible x, so
        // candles scrolled off screen don't stretch the axis.
        candleData.calcMinMaxY(lowestVisibleX, highestVisibleX);

        // Calculate padding of Y axis (top and bottom candle)
        double padding=candleData.getYMax()*0.0002;

        // Set minimum value of axis
        currentMinY=candleData.getYMin()-padding;

        // Set maximum value of axis
        currentMaxY=candleData.getYMax()+padding;

        // Both axes get the same range because the candles use the right axis while every limit
        // line is on the left axis; unequal ranges would draw the lines at the wrong prices.
        yAxisLeft.setAxisMinimum((float) currentMinY);
        yAxisLeft.setAxisMaximum((float) currentMaxY);
        candleStickChart.notifyDataSetChanged();

        yAxisRight.setAxisMinimum((float) currentMinY);
        yAxisRight.setAxisMaximum((float) currentMaxY);
        candleStickChart.notifyDataSetChanged();

        SimulatorUtil simulatorUtil=new SimulatorUtil();
        // newTopScale and newBottomScale carry the headroom built up by setPosition into
        // SimulatorUtil.
        simulatorUtil.setData(bottomYval, topYval, padding, currentMaxY, currentMinY, newTopScale, newBottomScale);

        // Entry set but no targets: the top is raised only when the entry is above the visible
        // candles, e.g. an entry of 1.2010 over a max of 1.2000 makes the max 1.2010 plus padding.
        if (tradePrice!=null && tradePrice>currentMaxY && tpPrice==null && slPrice==null) {
            setChartMax((float) (tradePrice.floatValue()+padding));
        }
        // With targets, the max comes from SimulatorUtil for whichever of TP and SL exist; this
        // fragment is passed along, giving SimulatorUtil access to the resetScale callbacks below.
        if (tradePrice!=null && tpPrice!=null && slPrice==null) {
            setChartMax(simulatorUtil.getMaxTPOnly(tradePrice, tpPrice, this));
        }
        if (tradePrice!=null && slPrice!=null && tpPrice==null) {
            setChartMax(simulatorUtil.getMaxSLOnly(tradePrice, slPrice, this));
        }
        if (tradePrice!=null && tpPrice!=null && slPrice!=null) {
            setChartMax(simulatorUtil.getMax(tradePrice, tpPrice, slPrice, this));
        }
        // Same cases for the bottom: the entry alone lowers the minimum only when it is below the
        // visible candles, otherwise SimulatorUtil supplies it.
        if (tradePrice!=null && tradePrice<currentMinY && tpPrice==null && slPrice==null) {
            yAxisLeft.setAxisMinimum((float) (tradePrice.floatValue()-padding));
            yAxisRight.setAxisMinimum((float) (tradePrice.floatValue()-padding));
            candleStickChart.notifyDataSetChanged();
        }
        if (tradePrice!=null && tpPrice!=null && slPrice==null) {
            setChartMin(simulatorUtil.getMinTPOnly(tradePrice, tpPrice, this));
        }
        if (tradePrice!=null && slPrice!=null && tpPrice==null) {
            setChartMin(simulatorUtil.getMinSLOnly(tradePrice, slPrice, this));
        }
        if (tradePrice!=null && tpPrice!=null && slPrice!=null) {
            setChartMin(simulatorUtil.getMin(tradePrice, tpPrice, slPrice, this));
        }

        // 10 dp in pixels, e.g. 30 at a density of 3; a container's top sits this far above its
        // line, and moveContainer adds it back when reading a price.
        int translationOffsetInPixel=(int) (10*(mContext.getResources().getDisplayMetrics().density));

        if (tpPrice!=null) {
            // The axes were changed just above, so this pixel row reflects the new range; duration
            // 0 makes the move immediate.
            MPPointD labelPos=candleStickChart.getPixelForValues(currentCandle, tpPrice.floatValue(), YAxis.AxisDependency.RIGHT);
            tpContainer.animate()
                    .y(((float) labelPos.y)-translationOffsetInPixel)
                    .setDuration(0)
                    .start();
        }

        if (slPrice!=null) {
            MPPointD labelPos=candleStickChart.getPixelForValues(currentCandle, slPrice.floatValue(), YAxis.AxisDependency.RIGHT);
            slContainer.animate()
                    .y(((float) labelPos.y)-translationOffsetInPixel)
                    .setDuration(0)
                    .start();
        }
        candleStickChart.invalidate();
        candleStickChart.notifyDataSetChanged();
    }

    /**
     * Sets one maximum on both axes, keeping left-axis lines aligned with right-axis candles, then
     * recalculates the chart.
     */
    public void setChartMax(float max) {
        YAxis yAxisLeft=candleStickChart.getAxisLeft();
        YAxis yAxisRight=candleStickChart.getAxisRight();

        yAxisLeft.setAxisMaximum(max);
        yAxisRight.setAxisMaximum(max);
        candleStickChart.notifyDataSetChanged();
    }

    /**
     * Minimum counterpart of setChartMax.
     */
    public void setChartMin(float min) {
        YAxis yAxisLeft=candleStickChart.getAxisLeft();
        YAxis yAxisRight=candleStickChart.getAxisRight();

        yAxisLeft.setAxisMinimum(min);
        yAxisRight.setAxisMinimum(min);
        candleStickChart.notifyDataSetChanged();
    }

    /**
     * Callbacks of SimulatorUtil's resetScale interface: a reset returns the headroom to zero, and
     * a decrease removes one 0.00001 step, the same step setPosition adds.
     */
    @Override
    public void resetTopScale() {
        newTopScale=0d;
    }

    @Override
    public void decreaseTopScale() {
        newTopScale-=0.00001;
    }

    @Override
    public void resetBottomScale() {
        newBottomScale=0d;
    }

    @Override
    public void decreaseBottomScale() {
        newBottomScale-=0.00001;
    }

    /**
     * Routes every button click; an unknown id is only logged.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buyButton:
                Buy();
                break;
            case R.id.confirmButton:
                confirmTrade();
                break;
            case R.id.pauseButton:
                // Pause swaps in the start button and drops the pending candle; the chart and
                // trade state stay as they are.
                startButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                handler.removeCallbacks(task);
                break;
            case R.id.sellButton:
                Sell();
                break;
            case R.id.slButton:
                setSLSelected();
                break;
            case R.id.startButton:
                // Start posts task with no delay, so the first new candle and the first target
                // check happen at once rather than after three seconds.
                startButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                handler.postDelayed(task,0);
                break;
            case R.id.tpButton:
                setTpSelected();
                break;
            default:
                    Log.e(TAG, "Invalid view id");
                    break;
        }
    }

    /**
     * Returns true for both containers even when their target is not selected, so touches on an
     * unselected container are consumed but ignored; other views return false.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            case R.id.tpContainer:
                if (tpSelected) {
                    moveContainer(event, view);
                }
                break;
            case R.id.slContainer:
                if (slSelected) {
                    moveContainer(event, view);
                }
                break;
            default:
                Log.e(TAG, "Invalid view id");
                return false;
        }
        return true;
    }

    /**
     * Drags a container vertically and turns its new row into a price through setPosition.
     */
    private boolean moveContainer(MotionEvent event, View view) {
        int translationOffsetInPixel=(int) (10*(mContext.getResources().getDisplayMetrics().density));

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Example: a container top at 300 touched at raw Y 900 stores -600.
                dY=view.getY()-event.getRawY();
                return true;

            case MotionEvent.ACTION_MOVE:
                // Keeps the grab offset: with dY at -600, a finger at raw Y 950 puts the top at
                // 350.
                float newY=event.getRawY()+dY;

                // Clamps the top at 0 and the bottom at the chart height, so the container can't
                // be dragged past the chart area.
                Rect bounds=new Rect(0, 0, candleStickChart.getWidth(), candleStickChart.getHeight());

                if (newY<bounds.top) {
                    newY=bounds.top;
                } else if (newY+view.getHeight()>bounds.bottom) {
                    newY=bounds.bottom-view.getHeight();
                }

                view.animate()
                        .y(newY)
                        .setDuration(0)
                        .start();

                // Reads the price at the container top plus the 10 dp offset, the inverse of the
                // placement in updateContainerPosition, so a drag and the next refit agree on the
                // line's price.
                MPPointD selected=candleStickChart.getValuesByTouchPoint(0, view.getY()+translationOffsetInPixel, YAxis.AxisDependency.RIGHT);
                setPosition(currentCandle,(float) selected.y);
                break;
            default:
                return false;
        }
        return false;
    }

    /**
     * Picks one of 40 candle files at random, json1.json to json40.json, since nextInt(40) gives 0
     * to 39. The whole asset is read into one buffer sized by available() and decoded as UTF-8; an
     * IOException gives null.
     */
    public String loadJSONFromAsset() {
        Random random=new Random();
        int fileNumber=random.nextInt(40) + 1;
        String newFile="json"+fileNumber+".json";

        String json=null;
        try {
            // getActivity() is used here, so this must run while the fragment is attached.
            InputStream is=getActivity().getAssets().open("json/"+newFile);
            int size=is.available();
            byte[] buffer=new byte[size];
            is.read(buffer);
            is.close();
            json=new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    // Load JSON data and write to array
    private void loadJSONToArray() {
        // Each element of the candles array becomes one map. A missing key or bad element throws
        // JSONException, caught after the loop, so candles parsed before it stay in the list.
        try {
            JSONObject root=new JSONObject(loadJSONFromAsset());
            JSONArray candleArray=root.getJSONArray("candles");
            for (int i=0; i<candleArray.length(); i++) {
                JSONObject c=candleArray.getJSONObject(i);

                String time=c.getString("time");
                String openMid=c.getString("openMid");
                String highMid=c.getString("highMid");
                String lowMid=c.getString("lowMid");
                String closeMid=c.getString("closeMid");
                String volume=c.getString("volume");
                String complete=c.getString("complete");

                HashMap<String, String> candles=new HashMap<>();

                candles.put("time", time);
                candles.put("openMid", openMid);
                candles.put("highMid", highMid);
                candles.put("lowMid", lowMid);
                candles.put("closeMid", closeMid);
                candles.put("volume", volume);
                candles.put("complete", complete);

                candleList.add(candles);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Initial load for chart
    private void loadDataToChart() {
        // Reads indexes 0 to 49, so the file must hold at least 50 candles. Candle i goes to x
        // i+1; after the loop currentCandle is 49 and currentPrice is that candle's close.
        for (int i=0; i<50; i++) {
            float high=Float.valueOf(candleList.get(i).get("highMid"));
            float low=Float.valueOf(candleList.get(i).get("lowMid"));
            float open=Float.valueOf(candleList.get(i).get("openMid"));
            float close=Float.valueOf(candleList.get(i).get("closeMid"));

            currentPrice=(double) (close);

            if (close>open) {
                entriesBullish.add(new CandleEntry(i+1, high, low, open, close));
            } else {
                entriesBearish.add(new CandleEntry(i+1, high, low, open, close));
            }
            currentCandle=i;
        }

        // Draws the first 50 without setting currentHigh or currentLow, so no target check can use
        // them.
        addCandleToCharts();

        // Hides X labels, left-axis labels, grid lines and the legend; only the right axis keeps
        // its price labels.
        candleStickChart.getXAxis().setDrawLabels(false);
        candleStickChart.getXAxis().setDrawGridLines(false);

        candleStickChart.getAxisLeft().setDrawLabels(false);
        candleStickChart.getAxisLeft().setDrawGridLines(false);

        candleStickChart.getAxisRight().setDrawGridLines(false);
        candleStickChart.getLegend().setEnabled(false);

        // Scrolls so the newest candle, at x 50, is in view.
        candleStickChart.moveViewToX(currentCandle+1);
    }

    // Load additional data to chart
    private void runChart() {
        // Add more data
        currentCandle++;
        // task calls this only while currentCandle+1 is a valid index, so the increment never
        // passes the end of the list. After the first 50, the first call draws index 50 at x 51.
        float high=Float.valueOf(candleList.get(currentCandle).get("highMid"));
        float low=Float.valueOf(candleList.get(currentCandle).get("lowMid"));
        float open=Float.valueOf(candleList.get(currentCandle).get("openMid"));
        float close=Float.valueOf(candleList.get(currentCandle).get("closeMid"));

        if (close>open) {
            entriesBullish.add(new CandleEntry(currentCandle+1, high, low, open, close));
        } else {
            entriesBearish.add(new CandleEntry(currentCandle+1, high, low, open, close));
        }


        // Both data sets are rebuilt from the full entry lists on every tick and set as new chart
        // data. Each set holds one direction only, so only its own color is set.
        CandleDataSet setComp1=new CandleDataSet(entriesBullish, simulatorBullish);
        setComp1.setDrawValues(false);
        setComp1.setDrawIcons(false);
        setComp1.setAxisDependency(YAxis.AxisDependency.RIGHT);
        setComp1.setShadowColor(Color.BLACK);
        setComp1.setShadowWidth(1f);
        setComp1.setIncreasingColor(ContextCompat.getColor(mContext, R.color.darkGreen));
        setComp1.setDecreasingPaintStyle(Paint.Style.FILL);
        setComp1.setIncreasingPaintStyle(Paint.Style.FILL);

        // Creating separate data set for different chart color
        CandleDataSet setComp2=new CandleDataSet(entriesBearish, simulatorBearish);
        setComp2.setDrawValues(false);
        setComp2.setDrawIcons(false);
        setComp2.setAxisDependency(YAxis.AxisDependency.RIGHT);
        setComp2.setShadowColor(Color.BLACK);
        setComp2.setShadowWidth(1f);
        setComp2.setDecreasingColor(ContextCompat.getColor(mContext, R.color.darkRed));
        setComp2.setDecreasingPaintStyle(Paint.Style.FILL);
        setComp2.setIncreasingPaintStyle(Paint.Style.FILL);

        // Adding candle data sets to the chart
        CandleData data=new CandleData(setComp1, setComp2);
        candleStickChart.setData(data);
        candleStickChart.setDescription(null);
        candleStickChart.getLegend().setEnabled(false);

        // Chart style and candle generation
        candleStickChart.setVisibleXRangeMinimum(10);
        candleStickChart.setVisibleXRangeMaximum(30);
        candleStickChart.invalidate();

        // Scrolls so the new candle shows.
        candleStickChart.moveViewToX(currentCandle);

        currentPrice=(double) (close);
        // Only here are currentHigh and currentLow set to a candle's range, so target checks always
        // use the newest candle's range.
        currentHigh=(double) (high);
        currentLow=(double) (low);
    }

    // Add candle data set to chart
    private void addCandleToCharts() {
        CandleDataSet setComp1=new CandleDataSet(entriesBullish, simulatorBullish);
        setComp1.setDrawValues(false);
        setComp1.setDrawIcons(false);
        setComp1.setAxisDependency(YAxis.AxisDependency.RIGHT);
        setComp1.setShadowColor(Color.BLACK);
        setComp1.setShadowWidth(1f);
        setComp1.setIncreasingColor(ContextCompat.getColor(mContext, R.color.darkGreen));
        setComp1.setDecreasingPaintStyle(Paint.Style.FILL);
        setComp1.setIncreasingPaintStyle(Paint.Style.FILL);

        // Creating separate data set for different chart color
        CandleDataSet setComp2=new CandleDataSet(entriesBearish, simulatorBearish);
        setComp2.setDrawValues(false);
        setComp2.setDrawIcons(false);
        setComp2.setAxisDependency(YAxis.AxisDependency.RIGHT);
        setComp2.setShadowColor(Color.BLACK);
        setComp2.setShadowWidth(1f);
        setComp2.setDecreasingColor(ContextCompat.getColor(mContext, R.color.darkRed));
        setComp2.setDecreasingPaintStyle(Paint.Style.FILL);
        setComp2.setIncreasingPaintStyle(Paint.Style.FILL);

        // Adding candle data sets to the chart
        CandleData data=new CandleData(setComp1, setComp2);
        candleStickChart.setData(data);
        candleStickChart.setDescription(null);

        // Chart style and candle generation
        candleStickChart.setVisibleXRangeMinimum(10);
        candleStickChart.setVisibleXRangeMaximum(30);
        candleStickChart.invalidate();
    }

    // Temporarily stop feed
    private void pauseChart() {
        // When called from task, the current run is already dequeued; this drops any other pending
        // copy, and since those branches don't repost, the feed stops.
        handler.removeCallbacks(task);
    }

    // Result alert dialog
    private void showResult(String result) {
        resultAlertDialog(result);
    }

    // Set chart to "buy" status
    private void Buy() {
        hideFirstView();
        disableBuySellButton();
        prepareTrade();
        pauseButton.performClick();
        buying=true;
        selling=false;
    }

    // Set chart to "sell" status
    private void Sell() {
        hideFirstView();
        disableBuySellButton();
        prepareTrade();
        pauseButton.performClick();
        buying=false;
        selling=true;
    }

    // Set line position and label on chart
    private void setPosition(float x, float y) {
        // Pixel row of y, used to tell whether the line sits in the top or bottom band.
        MPPointD labelPos=candleStickChart.getPixelForValues(currentCandle, y, YAxis.AxisDependency.RIGHT);

        // Limits for the scale adjustment
        double topAllowed=currentMaxY*0.0005;
        // Headroom caps: with currentMaxY at 1.2 the top cap is 0.0006, reached after 60 steps of
        // 0.00001.
        double bottomAllowed=currentMinY*0.0005;

        // Calculates top and bottom pixel coordinates of chart
        float topCoordinate=candleStickChart.getHeight()/7;
        // Same band edges as updateContainerPosition: one seventh of the height from the top, one
        // sixth from the bottom.
        float bottomCoordinate=candleStickChart.getHeight()-(candleStickChart.getHeight()/6);

        // Check if values are outside padding
        if (topCoordinate>=labelPos.y && newTopScale<topAllowed) {
            // Y is outside top scale
            newTopScale+=0.00001;
            candleStickChart.notifyDataSetChanged();
        }
        if (bottomCoordinate<=labelPos.y && newBottomScale<bottomAllowed) {
            // Y is outside bottom scale
            newBottomScale+=0.00001;
            candleStickChart.notifyDataSetChanged();
        }

        // The entry is re-read from the current candle on every call, so tradePrice always follows
        // the latest close.
        float entry=Float.valueOf(candleList.get(currentCandle).get("closeMid"));
        LimitLine tradePriceLine=new LimitLine(entry, simulatorStatisticTradePrice+" "+String.format("%.5f", entry));
        tradePriceLine.setLineWidth(1f);
        tradePriceLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        tradePriceLine.setTextSize(10f);
        tradePriceLine.setLineColor(ContextCompat.getColor(mContext, R.color.blue));
        tradePrice=(double) (entry);

        // TP being dragged: all left-axis lines are cleared and rebuilt, the SL line first as it
        // was. validationSL is unboxed only when slPrice is set, and the two are always assigned
        // together, so it holds a value.
        if (tpSelected) {
            YAxis leftAxis=candleStickChart.getAxisLeft();
            leftAxis.removeAllLimitLines(); //Remove old line
            if (slPrice!=null && validationSL) {
                LimitLine ll=new LimitLine(slPrice.floatValue(), simulatorStatisticStopLossPrice+" "+String.format("%.5f", slPrice));
                ll.setLineWidth(1f);
                ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                ll.setTextSize(10f);
                ll.setLineColor(ContextCompat.getColor(mContext, R.color.darkRed));
                leftAxis.addLimitLine(ll);
                leftAxis.enableGridDashedLine(10f, 10f, 0f);
                leftAxis.setDrawZeroLine(false);
            } else if (slPrice!=null && !validationSL) {
                LimitLine ll=new LimitLine(slPrice.floatValue(), simulatorStatisticStopLossPrice+" "+simulatorInvalidPrice);
                ll.setLineWidth(1f);
                ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                ll.setTextSize(10f);
                ll.setLineColor(ContextCompat.getColor(mContext, R.color.darkRed));
                leftAxis.addLimitLine(ll);
                leftAxis.enableGridDashedLine(10f, 10f, 0f);
                leftAxis.setDrawZeroLine(false);
            }

            // A buy TP counts only above the entry: with currentPrice 1.10000, y at 1.10100 is
            // valid and labelled to five decimals, while 1.09900 gets the invalid label; both
            // store tpPrice. A y equal to currentPrice matches neither branch, leaving tpPrice and
            // validationTP unchanged and only the SL line drawn.
            if (buying) {
                if (y<currentPrice) {
                    validationTP=false;
                    checkConfirmButton();
                    LimitLine ll=new LimitLine(y, simulatorStatisticTakeProfitPrice+" "+simulatorInvalidPrice);
                    ll.setLineWidth(1f);
                    ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                    ll.setTextSize(10f);
                    ll.setLineColor(ContextCompat.getColor(mContext, R.color.darkGreen));
                    tpPrice=(double) (y);
                    leftAxis.addLimitLine(tradePriceLine);
                    leftAxis.addLimitLine(ll);
                    leftAxis.enableGridDashedLine(10f, 10f, 0f);
                    leftAxis.setDrawZeroLine(false);
                } else if (y>currentPrice) {
                    validationTP=true;
                    checkConfirmButton();
                    LimitLine ll=new LimitLine(y, simulatorStatisticTakeProfitPrice+" "+String.format("%.5f", y));
                    ll.setLineWidth(1f);
                    ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                    ll.setTextSize(10f);
                    ll.setLineColor(ContextCompat.getColor(mContext, R.color.darkGreen));
                    tpPrice=(double) (y);
                    leftAxis.addLimitLine(tradePriceLine);
                    leftAxis.addLimitLine(ll);
                    leftAxis.enableGridDashedLine(10f, 10f, 0f);
                    leftAxis.setDrawZeroLine(false);
                }
            } else if (selling) {
                // For a sell the sides flip: a TP above the entry is invalid, one below it valid.
                if (y>currentPrice) {
                    validationTP=false;
                    checkConfirmButton();
                    LimitLine ll=new LimitLine(y, simulatorStatisticTakeProfitPrice+" "+simulatorInvalidPrice);
                    ll.setLineWidth(1f);
                    ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                    ll.setTextSize(10f);
                    ll.setLineColor(ContextCompat.getColor(mContext, R.color.darkGreen));
                    tpPrice=(double) (y);
                    leftAxis.addLimitLine(tradePriceLine);
                    leftAxis.addLimitLine(ll);
                    leftAxis.enableGridDashedLine(10f, 10f, 0f);
                    leftAxis.setDrawZeroLine(false);
                } else if (y<currentPrice) {
                    validationTP=true;
                    checkConfirmButton();
                    LimitLine ll=new LimitLine(y, simulatorStatisticTakeProfitPrice+" "+String.format("%.5f", y));
                    ll.setLineWidth(1f);
                    ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                    ll.setTextSize(10f);
                    ll.setLineColor(ContextCompat.getColor(mContext, R.color.darkGreen));
                    tpPrice=(double) (y);
                    leftAxis.addLimitLine(tradePriceLine);
                    leftAxis.addLimitLine(ll);
                    leftAxis.enableGridDashedLine(10f, 10f, 0f);
                    leftAxis.setDrawZeroLine(false);
                }
            }
            candleStickChart.invalidate();
        } else if (slSelected) {
            // SL being dragged mirrors the TP case: the TP line is kept as it was, then the SL is
            // checked against the entry.
            YAxis leftAxis=candleStickChart.getAxisLeft();
            leftAxis.removeAllLimitLines(); //Remove old line
            if (tpPrice!=null && validationTP) {
                LimitLine ll=new LimitLine(tpPrice.floatValue(), simulatorStatisticTakeProfitPrice+" "+String.format("%.5f", tpPrice));
                ll.setLineWidth(1f);
                ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                ll.setTextSize(10f);
                ll.setLineColor(ContextCompat.getColor(mContext, R.color.darkGreen));
                leftAxis.addLimitLine(ll);
                leftAxis.enableGridDashedLine(10f, 10f, 0f);
                leftAxis.setDrawZeroLine(false);
            } else if (tpPrice!=null && !validationTP) {
                LimitLine ll=new LimitLine(tpPrice.floatValue(), simulatorStatisticTakeProfitPrice+" "+simulatorInvalidPrice);
                ll.setLineWidth(1f);
                ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                ll.setTextSize(10f);
                ll.setLineColor(ContextCompat.getColor(mContext, R.color.darkGreen));
                leftAxis.addLimitLine(ll);
                leftAxis.enableGridDashedLine(10f, 10f, 0f);
                leftAxis.setDrawZeroLine(false);
            }

            // A buy SL must lie below the entry and a sell SL above it; y equal to currentPrice
            // again leaves the SL unchanged.
            if (buying) {
                if (y>currentPrice) {
                    validationSL=false;
                    checkConfirmButton();
                    LimitLine ll=new LimitLine(y, simulatorStatisticStopLossPrice+" "+simulatorInvalidPrice);
                    ll.setLineWidth(1f);
                    ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                    ll.setTextSize(10f);
                    ll.setLineColor(ContextCompat.getColor(mContext, R.color.darkRed));
                    slPrice=(double) (y);
                    leftAxis.addLimitLine(tradePriceLine);
                    leftAxis.addLimitLine(ll);
                    leftAxis.enableGridDashedLine(10f, 10f, 0f);
                    leftAxis.setDrawZeroLine(false);
                } else if (y<currentPrice) {
                    validationSL=true;
                    checkConfirmButton();
                    LimitLine ll=new LimitLine(y, simulatorStatisticStopLossPrice+" "+String.format("%.5f", y));
                    ll.setLineWidth(1f);
                    ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                    ll.setTextSize(10f);
                    ll.setLineColor(ContextCompat.getColor(mContext, R.color.darkRed));
                    slPrice=(double) (y);
                    leftAxis.addLimitLine(tradePriceLine);
                    leftAxis.addLimitLine(ll);
                    leftAxis.enableGridDashedLine(10f, 10f, 0f);
                    leftAxis.setDrawZeroLine(false);
                }
            } else if (selling) {
                if (y<currentPrice) {
                    validationSL=false;
                    checkConfirmButton();
                    LimitLine ll=new LimitLine(y, simulatorStatisticStopLossPrice+" "+simulatorInvalidPrice);
                    ll.setLineWidth(1f);
                    ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                    ll.setTextSize(10f);
                    ll.setLineColor(ContextCompat.getColor(mContext, R.color.darkRed));
                    slPrice=(double) (y);
                    leftAxis.addLimitLine(tradePriceLine);
                    leftAxis.addLimitLine(ll);
                    leftAxis.enableGridDashedLine(10f, 10f, 0f);
                    leftAxis.setDrawZeroLine(false);
                } else if (y>currentPrice) {
                    validationSL=true;
                    checkConfirmButton();
                    LimitLine ll=new LimitLine(y, simulatorStatisticStopLossPrice+" "+String.format("%.5f", y));
                    ll.setLineWidth(1f);
                    ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                    ll.setTextSize(10f);
                    ll.setLineColor(ContextCompat.getColor(mContext, R.color.darkRed));
                    slPrice=(double) (y);
                    leftAxis.addLimitLine(tradePriceLine);
                    leftAxis.addLimitLine(ll);
                    leftAxis.enableGridDashedLine(10f, 10f, 0f);
                    leftAxis.setDrawZeroLine(false);
                }
            }
            candleStickChart.invalidate();
        } else {
            // No target selected, as in prepareTrade: only the entry line is shown.
            YAxis leftAxis=candleStickChart.getAxisLeft();
            leftAxis.removeAllLimitLines(); //Remove old line
            leftAxis.addLimitLine(tradePriceLine);
            leftAxis.enableGridDashedLine(10f, 10f, 0f);
            leftAxis.setDrawZeroLine(false);
            candleStickChart.invalidate();
        }
    }

    // Change button color to enable buttons
    private void enableBuySellButton() {
        // disableBuySellButton turns off click delivery from touches with setClickable(false);
        // this restores it.
        buyButton.setClickable(true);
        sellButton.setClickable(true);
        buyButton.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        sellButton.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        buyButton.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.rounded_button_small_green));
        sellButton.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.rounded_button_small_red));
    }

    // Change button color to disable buy sell button
    private void disableBuySellButton() {
        buyButton.setClickable(false);
        sellButton.setClickable(false);
        buyButton.setTextColor(ContextCompat.getColor(mContext, R.color.darkGreen));
        sellButton.setTextColor(ContextCompat.getColor(mContext, R.color.darkRed));
        buyButton.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.simulator_gray));
        sellButton.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.simulator_gray));
    }

    // Set "SELECT TAKE PROFIT" state
    private void setTpSelected() {
        // The container is shown on both paths, so it stays visible after deselecting; only
        // cancelTrade hides it.
        tpContainer.setVisibility(View.VISIBLE);
        // A second tap on TP deselects both targets and resets both buttons' looks; onTouch then
        // stops moving the containers.
        if (tpSelected) {
            tpSelected=false;
            slSelected=false;
            takeProfitButton.setBackgroundResource(R.drawable.rounded_button);
            stopLossButton.setBackgroundResource(R.drawable.rounded_button);
            takeProfitButton.setTextColor(ContextCompat.getColor(mContext, R.color.darkGreen));
            stopLossButton.setTextColor(ContextCompat.getColor(mContext, R.color.darkRed));
        } else {
            takeProfitButton.setBackgroundResource(R.drawable.rounded_button_green);
            stopLossButton.setBackgroundResource(R.drawable.rounded_button);
            takeProfitButton.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            stopLossButton.setTextColor(ContextCompat.getColor(mContext, R.color.darkRed));
            tpSelected=true;
            slSelected=false;

            // The first TP is placed one small step from the entry on the profitable side: with a
            // chart Y max of 1.2 the step is 0.00012, so a buy at 1.10000 starts at 1.10012.
            double multiplier=0.0001;
            CandleData candleData=candleStickChart.getData();
            double plusAmount=candleData.getYMax()*multiplier;

            float entry=Float.valueOf(candleList.get(currentCandle).get("closeMid"));
            if (buying) {
                setPosition(currentCandle, (((float) plusAmount)+entry));
                checkConfirmButton();
            } else if (!buying) {
                // A sell starts its TP one step below the entry.
                setPosition(currentCandle, (entry-((float) plusAmount)));
                checkConfirmButton();
            }
        }
    }

    // Set "SELECT STOP LOSS" state
    private void setSLSelected() {
        // Mirror of setTpSelected: the SL starts one step on the losing side, below the entry for
        // a buy and above it for a sell.
        slContainer.setVisibility(View.VISIBLE);
        if (slSelected) {
            tpSelected=false;
            slSelected=false;
            takeProfitButton.setBackgroundResource(R.drawable.rounded_button);
            stopLossButton.setBackgroundResource(R.drawable.rounded_button);
            takeProfitButton.setTextColor(ContextCompat.getColor(mContext, R.color.darkGreen));
            stopLossButton.setTextColor(ContextCompat.getColor(mContext, R.color.darkRed));
        } else {
            takeProfitButton.setBackgroundResource(R.drawable.rounded_button);
            stopLossButton.setBackgroundResource(R.drawable.rounded_button_red);
            takeProfitButton.setTextColor(ContextCompat.getColor(mContext, R.color.darkGreen));
            stopLossButton.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            tpSelected=false;
            slSelected=true;

            double multiplier=0.0001;
            CandleData candleData=candleStickChart.getData();
            double minusAmount=candleData.getYMax()*multiplier;

            float entry=Float.valueOf(candleList.get(currentCandle).get("closeMid"));
            if (buying) {
                setPosition(currentCandle, (entry-((float) minusAmount)));
                checkConfirmButton();
            } else if (!buying) {
                setPosition(currentCandle, (entry+((float) minusAmount)));
                checkConfirmButton();
            }
        }
    }

    // Set "START" state
    private void prepareTrade() {
        // Makes the target buttons usable, blocks start until confirmTrade, clears earlier targets
        // and draws the entry line through setPosition(0, 0).
        enableTPSLButtons();
        startButton.setClickable(false);
        tpPrice=null;
        slPrice=null;
        tpSelected=false;
        slSelected=false;
        setPosition(0, 0);
        checkConfirmButton();
    }

    // Set "NEW ORDER" state
    private void cancelTrade() {
        // Returns to the no-trade state: lines and containers gone, direction and prices cleared.
        // Nulling both validations makes checkConfirmButton turn confirm off.
        removeAllLines();
        tpContainer.setVisibility(View.GONE);
        slContainer.setVisibility(View.GONE);
        buyButton.setBackgroundResource(R.drawable.rounded_button_small_green);
        sellButton.setBackgroundResource(R.drawable.rounded_button_small_red);
        buying=false;
        selling=false;
        startButton.setClickable(true);
        confirmButton.setClickable(false);
        tradePrice=null;
        tpPrice=null;
        slPrice=null;
        validationTP=null;
        validationSL=null;
        checkConfirmButton();
    }

    // Set "CONFIRM" state
    private void confirmTrade() {
        // Touches reach this only while checkConfirmButton has made confirm clickable; the null
        // check covers the three prices the result math needs, and otherwise the error toast is
        // shown.
        if (tpPrice!=null && slPrice!=null && tradePrice!=null) {
            disableBuySellButton();
            disableTPSLButtons();
            // The chosen side gets a bordered gray background, so the open direction stays
            // visible.
            if (buying) {
                buyButton.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.simulator_gray_with_border));
            } else if (selling) {
                sellButton.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.simulator_gray_with_border));
            }
            confirmButton.setClickable(false);
            startButton.setClickable(true);
            // The start click restarts the feed, and the target checks in task then apply to this
            // trade, from the first candle drawn after it.
            currentHigh=null;
            currentLow=null;
            // Clears high and low first, then showFirstViewAfterConfirm clicks start, which posts
            // task and resumes the feed.
            showFirstViewAfterConfirm();
        } else {
            BasicUtil.customToast(mContext, simulatorToastErrorMsg);
        }
    }

    // Check TP SL valid or invalid, enable if valid, disable if invalid
    private void checkConfirmButton() {
        // Confirm is clickable only when both validations are true; null (target not yet placed)
        // or false on either side keeps it off.
        if (validationTP==null || validationSL==null) {
            confirmButton.setClickable(false);
        } else if (validationTP && validationSL) {
            confirmButton.setClickable(true);
        } else {
            confirmButton.setClickable(false);
        }
    }

    // Enable "SELECT TP" and "SELECT SL" button
    private void enableTPSLButtons() {
        takeProfitButton.setClickable(true);
        stopLossButton.setClickable(true);
        takeProfitButton.setBackgroundResource(R.drawable.rounded_button);
        stopLossButton.setBackgroundResource(R.drawable.rounded_button);
        takeProfitButton.setTextColor(ContextCompat.getColor(mContext, R.color.darkGreen));
        stopLossButton.setTextColor(ContextCompat.getColor(mContext, R.color.darkRed));
    }

    // Disable "SELECT TP" and "SELECT SL" button
    private void disableTPSLButtons() {
        // Clearing the selections stops onTouch from moving either container.
        tpSelected=false;
        slSelected=false;
        takeProfitButton.setClickable(false);
        stopLossButton.setClickable(false);
        takeProfitButton.setBackgroundResource(R.drawable.rounded_button);
        stopLossButton.setBackgroundResource(R.drawable.rounded_button);
    }

    private void removeAllLines() {
        // Only the left axis carries limit lines, so this removes the entry and both target lines.
        YAxis leftAxis=candleStickChart.getAxisLeft();
        leftAxis.removeAllLimitLines(); //Remove old line
        candleStickChart.invalidate();
    }

    /**
     * Restart confirmation: the positive button runs refreshSimulator and the negative one only
     * closes the dialog; setCancelable(false) blocks closing it with back or an outside touch.
     */
    private void refreshAlertDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
        builder.setTitle(simulatorRestart);
        builder.setMessage(simulatorRestartText)
                .setCancelable(false)
                .setPositiveButton(simulatorRestart, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        refreshSimulator();
                    }
                })
                .setNegativeButton(simulatorRestartCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert=builder.create();
        alert.show();
    }

    /**
     * Starts a new game with another random file: closes the trade panel if shown, stops the feed,
     * clears trade state and buttons, empties the lists, then loads and draws the first 50
     * candles.
     */
    private void refreshSimulator() {
        if (secondContainer.getVisibility()==View.VISIBLE) {
            showFirstView();
        }
        handler.removeCallbacks(task);
        buying=false;
        selling=false;
        cancelTrade();
        enableBuySellButton();
        disableTPSLButtons();
        startButton.setClickable(true);
        pauseButton.setClickable(true);
        startButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        // The lists must be emptied first, because loadJSONToArray appends and loadDataToChart
        // reads from index 0.
        candleList.clear();
        entriesBullish.clear();
        entriesBearish.clear();
        currentCandle=0;
        // Null high and low keep task from checking targets against a candle of the previous game.
        currentHigh=null;
        currentLow=null;
        loadJSONToArray();
        loadDataToChart();
    }

    /**
     * Start and pause stay disabled while the dialog is open; refreshSimulator re-enables them
     * from the OK button.
     */
    private void resultAlertDialog(String result) {
        startButton.setClickable(false);
        pauseButton.setClickable(false);

        // Outside touches don't close it, so OK is the normal way out and the path that restarts
        // the game.
        final Dialog dialog=new Dialog(mContext, R.style.AboutDialogTheme);
        dialog.setContentView(R.layout.simulator_result);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations=R.style.PDTGuideDialogAnimation;
        dialog.setCanceledOnTouchOutside(false);

        ImageView simulator_result_dialog_image=dialog.findViewById(R.id.simulator_result_dialog_image);
        TextView simulator_result_hit_text=dialog.findViewById(R.id.simulator_result_hit_text);
        TextView simulator_result_pips_text=dialog.findViewById(R.id.simulator_result_pips_text);
        TextView simulator_result_fund_text=dialog.findViewById(R.id.simulator_result_fund_text);


        // Without an entry the result reads zero pips and $0, and the icon and hit text keep their
        // layout defaults.
        if (tradePrice!=null) {
            switch (result) {
                case "tpBuy":
                    simulator_result_dialog_image.setImageResource(R.drawable.ic_targethit);

                    // Price gap times 10000 gives pips and each pip is worth $100: entry 1.10000
                    // and TP 1.10250 give 25 pips and $2,500 added.
                    double calcTP=(tpPrice-tradePrice)*10000;
                    double calcPipCost=calcTP*100;

                    updateFund((float) calcPipCost);
                    simulator_result_hit_text.setText(simulatorResultProfitHit);
                    simulator_result_pips_text.setText(simulatorResultPips+": "+String.format("%.1f", calcTP));
                    simulator_result_fund_text.setText(simulatorResultProfit+": $"+String.format("%.2f", calcPipCost));
                    break;

                case "slBuy":
                    simulator_result_dialog_image.setImageResource(R.drawable.ic_alert);
                    // A buy SL is below the entry, so the result is negative, e.g. 1.10000 to
                    // 1.09850 gives -15 pips and -$1,500; the label negates it after a literal
                    // minus so the sign prints once.
                    double calcSL=(slPrice-tradePrice)*10000;
                    double calcPipCost2=calcSL*100;
                    updateFund((float) calcPipCost2);
                    simulator_result_hit_text.setText(simulatorResultLossHit);
                    simulator_result_pips_text.setText(simulatorResultPips+": "+String.format("%.1f", calcSL));
                    simulator_result_fund_text.setText(simulatorResultLoss+": -$"+String.format("%.2f", -1*calcPipCost2));
                    break;

                case "tpSell":
                    simulator_result_dialog_image.setImageResource(R.drawable.ic_targethit);

                    // Sell gains are measured the other way round, entry minus target.
                    double calcTP2=(tradePrice-tpPrice)*10000;
                    double calcPipCost3=calcTP2*100;

                    updateFund((float) calcPipCost3);
                    simulator_result_hit_text.setText(simulatorResultProfitHit);
                    simulator_result_pips_text.setText(simulatorResultPips+": "+String.format("%.1f", calcTP2));
                    simulator_result_fund_text.setText(simulatorResultProfit+": $"+String.format("%.2f", calcPipCost3));
                    break;

                case "slSell":
                    simulator_result_dialog_image.setImageResource(R.drawable.ic_mood_bad);
                    // A sell SL lies above the entry, so this is negative and shown like the buy
                    // loss.
                    double calcSL2=(tradePrice-slPrice)*10000;
                    double calcPipCost4=calcSL2*100;
                    updateFund((float) calcPipCost4);
                    simulator_result_hit_text.setText(simulatorResultLossHit);
                    simulator_result_pips_text.setText(simulatorResultPips+": "+String.format("%.1f", calcSL2));
                    simulator_result_fund_text.setText(simulatorResultLoss+": -$"+String.format("%.2f", -1*calcPipCost4));
                    break;

                case "finish":
                    // The trade is closed at the last candle's close: a buy at 1.10000 ending at
                    // 1.09950 gives -5 pips, -$500 and the sad icon.
                    double pips;

                    // A sell trade gains when the price falls
                    if (selling) {
                        pips=((tradePrice-currentPrice)*10000);
                    } else {
                        pips=((currentPrice-tradePrice)*10000);
                    }

                    double pipCost=pips*100;
                    updateFund((float) pipCost);
                    if (pips<0) {
                        simulator_result_dialog_image.setImageResource(R.drawable.ic_mood_bad);
                    } else {
                        simulator_result_dialog_image.setImageResource(R.drawable.ic_mood);
                    }
                    simulator_result_hit_text.setText("");
                    simulator_result_pips_text.setText(simulatorResultPips+": "+String.format("%.1f", pips));
                    simulator_result_fund_text.setText(simulatorResultProfit+": $"+String.format("%.2f", pipCost));
                    break;

                default:
                    break;
            }
        } else {
            simulator_result_pips_text.setText(simulatorResultPips+": 0");
            simulator_result_fund_text.setText(simulatorResultProfit+": $0");
        }

        // OK closes the dialog, starts a new game, then checks whether a top-up is due, in that
        // order.
        Button dialogButton=dialog.findViewById(R.id.simulator_result_dialog_ButtonOK);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                refreshSimulator();
                checkFund();

                // Ad pacing applies only to a known status other than ACTIVE, ACTIVE_END and
                // ERROR.
                if (subStatus!=null) {
                    if (subStatus!=StatusUtil.SUB_STATUS.ACTIVE && subStatus!=StatusUtil.SUB_STATUS.ACTIVE_END && subStatus!=StatusUtil.SUB_STATUS.ERROR) {
                        int playCount=prefs.getInt("simulatorplaycount", 0);
                        // Counts 0 and 1 are raised; at 2 an ad is loaded and shown without a
                        // top-up and the count returns to 0, so every third result shows an ad.
                        if (playCount>=2) {
                            loadAdsMethod();

                            adsAction(false);

                            prefs.edit().putInt("simulatorplaycount", 0).commit();
                        } else {
                            playCount=playCount+1;
                            prefs.edit().putInt("simulatorplaycount", playCount).commit();
                        }
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Adds a signed result to the stored balance and shows it: 10000 plus -1500 stores 8500 and
     * shows $8,500.00. commit writes synchronously, so checkFund reads the new balance.
     */
    private void updateFund(float amount) {
        float currentFund=prefs.getFloat("simulatoruserfund", 0);
        float totalFund=currentFund+amount;

        prefs.edit().putFloat("simulatoruserfund", totalFund).commit();


        NumberFormat formatter=NumberFormat.getInstance(Locale.US);
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        userFund.setText("$"+formatter.format(totalFund));
    }

    /**
     * INVISIBLE rather than GONE keeps the row's space, so the layout doesn't shift when the
     * panels swap.
     */
    private void hideFirstView() {
        isSecondShowing=true;
        firstContainer.setVisibility(View.INVISIBLE);
        secondContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Leaving the panel this way drops the trade being set up.
     */
    private void showFirstView() {
        isSecondShowing=false;
        cancelTrade();
        disableTPSLButtons();
        enableBuySellButton();
        firstContainer.setVisibility(View.VISIBLE);
        secondContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlike showFirstView the trade is kept; performClick runs start's onClick branch and
     * restarts the feed.
     */
    private void showFirstViewAfterConfirm() {
        isSecondShowing=false;
        firstContainer.setVisibility(View.VISIBLE);
        secondContainer.setVisibility(View.INVISIBLE);
        startButton.performClick();
    }

    /**
     * The same animation object is started on both bubbles.
     */
    private void bubbleBlink() {
        Animation startAnimation=AnimationUtils.loadAnimation(mContext, R.anim.blink);
        tpBubble.startAnimation(startAnimation);
        slBubble.startAnimation(startAnimation);
    }

    /**
     * A top-up is offered once the balance is at or below 2000: ACTIVE, ACTIVE_END and ERROR get
     * the dialog without ads, any other known status the ad dialog, and a null status nothing.
     */
    private void checkFund() {
        if (prefs.getFloat("simulatoruserfund", 0)<=2000) {
            if (subStatus!=null) {
                if (subStatus==StatusUtil.SUB_STATUS.ACTIVE) {
                    dialogWithoutAds();
                } else if (subStatus==StatusUtil.SUB_STATUS.ACTIVE_END) {
                    dialogWithoutAds();
                } else if (subStatus==StatusUtil.SUB_STATUS.ERROR) {
                    dialogWithoutAds();
                } else {
                    dialogWithAds();
                }
            }
        }
    }

    /**
     * Single button and not cancelable, so the top-up comes only through the ad flow;
     * adsAction(true) grants it when the ad closes or fails to load.
     */
    private void dialogWithAds() {
        AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
        builder.setTitle(simulatorTopUpTitle);
        builder.setMessage(simulatorTopUpText)
                .setCancelable(false)
                .setPositiveButton(simulatorTopUpWatch, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        loadAdsMethod();
                        adsAction(true);
                    }
                });
        AlertDialog alert=builder.create();
        alert.show();
    }

    /**
     * Grants the top-up straight from the button, with no ad.
     */
    private void dialogWithoutAds() {
        AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
        builder.setTitle(simulatorTopUpTitle);
        builder.setMessage(simulatorTopUpTextPremium)
                .setCancelable(false)
                .setPositiveButton(simulatorTopUpWatchPremium, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        addFund();
                    }
                });
        AlertDialog alert=builder.create();
        alert.show();
    }

    /**
     * Builds a new interstitial and requests an ad; adsAction must follow, since it sets its
     * listener on the instance created here.
     */
    public void loadAdsMethod() {
        MobileAds.initialize(mContext, "ca-app-pub-0000000000000000~0000000000");
        mInterstitialAd=new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest=new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * topUp true means the top-up is granted when the ad closes or fails to load. false only shows
     * the ad. The ad is shown as soon as it loads.
     */
    private void adsAction(final boolean topUp) {
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }

            @Override
            public void onAdClosed() {
                if (topUp) {
                    addFund();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (topUp) {
                    addFund();
                }
            }
        });


    }

    /**
     * Adds a fixed 5000: a balance of 1800 becomes 6800 and shows $6,800.00.
     */
    private void addFund() {
        float currentFund=prefs.getFloat("simulatoruserfund", 0);
        float totalFund=currentFund+5000;
        prefs.edit().putFloat("simulatoruserfund", totalFund).commit();
        NumberFormat formatter=NumberFormat.getInstance(Locale.US);
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        userFund.setText("$"+formatter.format(totalFund));
    }

    /**
     * Delivered on the main thread, since it touches views. For position 2 it closes the trade
     * panel, cancelling a trade being set up, or else shows DialogUtil's exit dialog.
     */
    @Subscribe(threadMode=ThreadMode.MAIN)
    public void onViewpagerPosEvent(ViewpagerPos pos) {
        if (pos.pos==2) {
            // This is page 2
            if (isSecondShowing) {
                // Reverse to previous page
                showFirstView();
            } else {
                // Disabled back, enabled exit
                DialogUtil.exitAlertDialog(mContext);
            }
        }
    }

    /**
     * No thread mode is given, so EventBus delivers it on the posting thread; the value is read by
     * checkFund and by the result dialog's OK button.
     */
    @Subscribe
    public void onSubStatusEvent(StatusUtil.SUB_STATUS status) {
        this.subStatus=status;
    }

    /**
     * All chart gesture callbacks are empty; after a pan or zoom the layout loop refits the axes
     * to the new visible range.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    /**
     * Unregisters so no event reaches the fragment while paused, and removes both runnables so
     * neither the feed nor the layout loop keeps running; candles and trade state are kept.
     */
    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
        MoveViewJob.getInstance(null, 0f, 0f, null, null);

        handler.removeCallbacks(taskCheck);
        handler.removeCallbacks(task);
    }

    /**
     * Registers again and reads the subscription status directly, so subStatus is set even if no
     * event arrives, then restarts the layout loop; the candle feed is not restarted here.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        subStatus=MainActivity.getSubscriptionStatus();

        handler.post(taskCheck);
    }

}
