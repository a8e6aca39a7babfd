/*
 * Plays the simulator tab from end to end. It starts and pauses the candle chart, places buy or
 * sell trades with take-profit and stop-loss lines, reads the settlement dialog and the fund
 * stored in shared preferences, and covers the low-fund top-up and the rounds that show an ad.
 * Helpers read the chart's data sets and limit lines, drag target markers with synthetic touches,
 * and wait for the result dialog. settles recomputes the expected outcome from candles 51 to 60
 * and the three limit lines, so it relies on the chart opening at x 50.
 */
package com.melsatra.jcp;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Locale;

public class SimulatorTest extends AppRun {

    /** Signs a user in with an active subscription. */
    static void subscribe() {
        // Creates and signs in the account, then writes a premium record holding only status
        // active, with no period end. TradersLabTest reuses this.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("pro@jcp.example", "secret12");
        FirebaseAuth.getInstance().signInWithEmailAndPassword("pro@jcp.example", "secret12");
        FirebaseDatabase.getInstance().getReference("premium")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .setValue(Collections.singletonMap("status", "active"));
    }

    private static void openSimulator() {
        startMain();
        ((BottomNavigationView) view(R.id.bottom_navigation)).findViewById(R.id.action_simulator).performClick();
        AppStart.run(1000);
    }

    private static String fund() {
        return ((TextView) view(R.id.userFund)).getText().toString();
    }

    /**
     * Matches the fund label's format, two decimals with US grouping: 1500 gives $1,500.00.
     */
    private static String money(float amount) {
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return "$" + format.format(amount);
    }

    private static float stored() {
        // Gives 0 when the key has not been written.
        return prefs().getFloat("simulatoruserfund", 0);
    }

    private static CandleStickChart chart() {
        return view(R.id.candleStickChart);
    }

    /**
     * Scans every candle data set for the entry at exactly x; returns null when no candle has been
     * drawn there.
     */
    private static CandleEntry candle(float x) {
        for (CandleDataSet set : chart().getData().dataSets) {
            for (CandleEntry e : set.entries) {
                if (e.x == x) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Matches a limit line by the start of its label only, because a label can carry more text
     * after it, such as the invalid-price note.
     */
    private static LimitLine line(int label) {
        for (LimitLine l : chart().getAxisLeft().limitLines) {
            if (l.label.startsWith(string(label))) {
                return l;
            }
        }
        return null;
    }

    /** Drags a target marker by dy pixels, as a finger does. */
    private static void drag(int id, float dy) {
        View marker = view(id);
        long t = SystemClock.uptimeMillis();
        // Presses at y 0, then moves three times to the same y of dy, running the app 100 after
        // each move. Negative dy raises the marker's price: a buy's take-profit dragged by +10000
        // becomes invalid, and by -10000 valid.
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 0, 0));
        for (int i = 1; i <= 3; i++) {
            marker.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 5, dy, 0));
            AppStart.run(100);
        }
    }

    private static Dialog result() {
        // Runs AppStart for 35000 so the round can end, then asserts that the latest dialog is
        // showing.
        AppStart.run(35000);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static Dialog ok(Dialog d) {
        // Returns the latest dialog after OK; when nothing new opens, this is the same result
        // dialog, which the low-fund test uses with assertSame.
        d.findViewById(R.id.simulator_result_dialog_ButtonOK).performClick();
        AppStart.run(1000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aTradeIsSetConfirmedSettledAndANewRoundStarts() {
        openSimulator();
        assertEquals(string(R.string.title_simulator), AppStart.top().getTitle().toString());
        // A first run starts at $10,000.00 with the chart ending at x 50.
        assertEquals("$10,000.00", fund());
        assertEquals(50, chart().getData().xMax, 0);
        // Start adds at least two candles within 6000; pause freezes the chart, so xMax is
        // unchanged 4000 later.
        click(R.id.startButton);
        AppStart.run(6000);
        assertTrue(chart().getData().xMax >= 52);
        click(R.id.pauseButton);
        float shown = chart().getData().xMax;
        AppStart.run(4000);
        assertEquals(shown, chart().getData().xMax, 0);
        // the candle before the trade reaches below the stop-loss a buy gets at first
        while (shown < 58 && candle(shown).low > candle(shown).close - 2 * chart().getData().getYMax() * 0.0001) {
            // Example: with a yMax of 1.2 the bound is 2 × 1.2 × 0.0001 = 0.00024 below the close.
            // Each start and pause pair steps the chart on, and the loop stops at x 58 even if no
            // such candle came.
            click(R.id.startButton);
            click(R.id.pauseButton);
            shown = chart().getData().xMax;
        }

        // Buy shows the second container with the target controls and makes buy unclickable until
        // the round is over.
        click(R.id.buyButton);
        assertEquals(View.VISIBLE, view(R.id.SimulatorSecondContainer).getVisibility());
        assertFalse(view(R.id.buyButton).isClickable());
        click(R.id.tpButton);
        assertEquals(View.VISIBLE, view(R.id.tpContainer).getVisibility());
        // Dragging a buy's take-profit far down marks its line with the invalid-price text, and
        // confirm stays unclickable even after the stop-loss is chosen.
        drag(R.id.tpContainer, 10000);
        assertTrue(line(R.string.simulatorStatisticTakeProfitPrice).label.endsWith(string(R.string.simulatorInvalidPrice)));
        click(R.id.slButton);
        assertFalse(view(R.id.confirmButton).isClickable());
        click(R.id.tpButton);
        drag(R.id.tpContainer, -10000);
        assertFalse(line(R.string.simulatorStatisticTakeProfitPrice).label.endsWith(string(R.string.simulatorInvalidPrice)));
        click(R.id.slButton);
        assertTrue(view(R.id.confirmButton).isClickable());
        // Confirming returns to the first container, with pause shown while the round runs.
        click(R.id.confirmButton);
        assertEquals(View.VISIBLE, view(R.id.SimulatorFirstContainer).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.pauseButton).getVisibility());

        // After the round the chart has moved past the trade candle, and the fund label is the
        // stored float formatted by money.
        Dialog d = result();
        assertTrue(chart().getData().xMax > shown);
        assertEquals(money(stored()), fund());
        // the dialog rounds the exact amount, the stored fund a float sum: they agree to the cent
        String amount = text(d, R.id.simulator_result_fund_text);
        // Takes the figure after the last $ and compares magnitudes only, so a sign or words
        // before it do not matter; 0.011 allows one cent of difference.
        assertEquals(Math.abs(stored() - 10000), Math.abs(Float.parseFloat(amount.substring(amount.lastIndexOf('$') + 1))), 0.011);
        ok(d);
        assertFalse(d.isShowing());
        // OK resets the chart to x 50, makes buy clickable again and shows start.
        assertEquals(50, chart().getData().xMax, 0);
        assertTrue(view(R.id.buyButton).isClickable());
        assertEquals(View.VISIBLE, view(R.id.startButton).getVisibility());

        click(R.id.sellButton);
        // Back during an unconfirmed sell returns to the first container with sell clickable; a
        // second back opens an AlertDialog.
        AppStart.top().onBackPressed();
        AppStart.run(500);
        assertEquals(View.VISIBLE, view(R.id.SimulatorFirstContainer).getVisibility());
        assertTrue(view(R.id.sellButton).isClickable());
        AppStart.top().onBackPressed();
        AppStart.run(500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    /** Trades one round and checks its settlement against the candles that followed. */
    private static void settles(boolean buy, boolean farTp, boolean farSl) {
        // Far targets are dragged away from the price: the take-profit up for a buy and down for a
        // sell, the stop-loss the other way. The three line prices are read before confirming.
        float before = stored();
        click(buy ? R.id.buyButton : R.id.sellButton);
        click(R.id.tpButton);
        if (farTp) drag(R.id.tpContainer, buy ? -10000 : 10000);
        click(R.id.slButton);
        if (farSl) drag(R.id.slContainer, buy ? 10000 : -10000);
        double trade = line(R.string.simulatorStatisticTradePrice).limit;
        double tp = line(R.string.simulatorStatisticTakeProfitPrice).limit;
        double sl = line(R.string.simulatorStatisticStopLossPrice).limit;
        click(R.id.confirmButton);
        Dialog d = result();

        int at = 60;
        String hit = "";
        double pips = 0;
        // Replays candles 51 to 60 in order and stops at the first candle that reaches a target.
        // Take-profit is tested first, so a candle that reaches both counts as a profit.
        for (int x = 51; x <= 60 && hit.isEmpty(); x++) {
            CandleEntry c = candle(x);
            if (buy ? c.high >= tp : c.low <= tp) {
                hit = string(R.string.simulatorResultProfitHit);
                pips = buy ? tp - trade : trade - tp;
                at = x;
            } else if (buy ? c.low <= sl : c.high >= sl) {
                hit = string(R.string.simulatorResultLossHit);
                pips = buy ? sl - trade : trade - sl;
                at = x;
            }
        }
        // If no target was reached, the trade settles at candle 60's close, at stays 60 and hit
        // stays empty.
        if (hit.isEmpty()) {
            pips = buy ? candle(60).close - trade : trade - candle(60).close;
        }
        // A price difference times 10000 gives pips: a buy at 1.1000 settling at 1.1025 gives 25.0
        // pips.
        pips *= 10000;
        // The chart stops at the candle that settled the trade, so xMax equals at.
        assertEquals(at, chart().getData().xMax, 0);
        assertEquals(hit, text(d, R.id.simulator_result_hit_text));
        assertEquals(string(R.string.simulatorResultPips) + ": " + String.format("%.1f", pips), text(d, R.id.simulator_result_pips_text));
        // Each pip moves the fund by 100, so 25.0 pips adds 2500. The float cast lets the exact
        // comparison with delta 0 hold.
        assertEquals(before + (float) (pips * 100), stored(), 0);
        ok(d);
    }

    @Test
    public void tradesSettleAtTheFirstTargetTheCandlesReachOrAtTheLastClose() {
        openSimulator();
        // Covers near targets on a buy, a far take-profit on a sell and on a buy, and both targets
        // far on a sell.
        settles(true, false, false);
        settles(false, true, false);
        settles(true, true, false);
        settles(false, true, true);
    }

    private static void topUp(Dialog offer, String text) {
        assertEquals(text, ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.run(1000);
    }

    @Test
    public void lowFundTopUpWithAnAdForOthersAndEveryThirdRoundAnAd() {
        // Fund 1500 with one round counted, and the simulator's first run marked as done.
        prefs().edit().putBoolean("simulatorfirstrun", false).putFloat("simulatoruserfund", 1500)
                .putInt("simulatorplaycount", 1).commit();
        openSimulator();
        assertEquals("$1,500.00", fund());
        click(R.id.startButton);
        // The round runs with no trade placed, so the fund stays 1500. OK then leads to the top-up
        // offer, and the play count rises to 2.
        Dialog offer = ok(result());
        assertEquals(2, prefs().getInt("simulatorplaycount", 0));
        topUp(offer, string(R.string.simulatorTopUpText));
        // Accepting adds exactly 5000, taking 1500 to 6500.
        assertEquals(6500, stored(), 0);
        assertEquals("$6,500.00", fund());
        click(R.id.startButton);
        Dialog d = result();
        // On the third round OK opens no new dialog, the play count resets to 0 and the fund stays
        // the same.
        assertSame(d, ok(d));
        assertEquals(0, prefs().getInt("simulatorplaycount", -1));
        assertEquals(6500, stored(), 0);
    }

    @Test
    public void subscribersTopUpWithoutAnAdAndCountNoRounds() {
        subscribe();
        // A subscriber at fund 2000 with a play count of 2 gets the premium top-up text. Accepting
        // brings the fund to 7000, and the count stays at 2.
        prefs().edit().putBoolean("simulatorfirstrun", false).putFloat("simulatoruserfund", 2000)
                .putInt("simulatorplaycount", 2).commit();
        openSimulator();
        click(R.id.startButton);
        topUp(ok(result()), string(R.string.simulatorTopUpTextPremium));
        assertEquals("$7,000.00", fund());
        assertEquals(2, prefs().getInt("simulatorplaycount", 0));
    }
}
