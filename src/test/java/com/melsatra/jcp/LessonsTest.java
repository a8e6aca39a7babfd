/*
 * Walks the learning screens of MainActivity: the candlestick pattern lists and their detail
 * pages, the basics article, the ten-question quiz with its result dialog, and the per-pattern
 * checklists reached from the bottom navigation. Helpers read resources and views from whichever
 * activity is on top, and back() presses back and lets a second pass. Lists that react to touch
 * listeners are tapped through touch(), which sends real down and up events. round() matches each
 * shown question to its key and answers right or wrong on purpose, so the score and its tier are
 * known beforehand.
 */
package com.melsatra.jcp;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melsatra.jcp.Helpers.BasicUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LessonsTest extends AppRun {

    /**
     * Resource name parts in checklist order; for MorningStar alone the view id has no underscore
     * after "checklist", which is why index 6 is special-cased below.
     */
    private static final String[] PATTERNS = {"dragonfly_doji", "hammer", "bullish_engulfing", "piercing",
            "tweezer_bottom", "three_white_soldiers", "MorningStar", "gravestone_doji", "shooting_star",
            "bearish_engulfing", "dark_cloud_cover", "tweezer_top", "three_black_crows", "evening_star"};

    private static Resources res() {
        return AppStart.top().getResources();
    }

    /**
     * Resolves a resource by name at run time; Resources.getIdentifier returns 0 when no resource
     * of that name and type exists.
     */
    private static int id(String name, String type) {
        return res().getIdentifier(name, type, AppStart.top().getPackageName());
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String title() {
        return AppStart.top().getTitle().toString();
    }

    private static void back() {
        AppStart.top().onBackPressed();
        AppStart.run(1000);
    }

    /** Taps a list row with a finger, as the lists' touch listeners need. */
    private static void touch(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        // Aims at the centre of the chosen child, in the list's own coordinates.
        float x = child.getX() + child.getWidth() / 2f, y = child.getY() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows 50 ms after the down at the same point, and the 400 ms run
        // afterwards lets the list's listener react.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppStart.run(400);
    }

    @Test
    public void candlestickListsOpenEachPatternsDetailAndBackCloses() {
        startMain();
        click(R.id.learning_btn_candlestick);
        assertEquals(res().getString(R.string.jcp_title), title());
        RecyclerView list = view(R.id.candlestick_recyclerview);
        // Child 1 is the second row, which must be the hammer pattern.
        TextView row = list.getChildAt(1).findViewById(R.id.candle_button);
        assertEquals(res().getString(R.string.hammer_title), row.getText().toString());
        row.performClick();
        AppStart.run(1000);
        assertEquals(res().getString(R.string.simulatorBullish), title());
        assertEquals(View.VISIBLE, view(R.id.pattern_cell_root_view).getVisibility());
        assertEquals(res().getString(R.string.hammer_title), text(R.id.patternTitle));
        assertNotNull(((ImageView) view(R.id.patternImage)).getDrawable());
        assertEquals(BasicUtil.fromHtml(res().getString(R.string.hammer)).toString(), text(R.id.patternDetail));
        back();
        // Back only hides the detail, as INVISIBLE, and stays on the list; a second back later
        // leaves the list for home.
        assertEquals(View.INVISIBLE, view(R.id.pattern_cell_root_view).getVisibility());
        assertEquals(res().getString(R.string.jcp_title), title());

        click(R.id.btn_bearish);
        // The bearish button refills the same list, whose fourth row must then open dark cloud
        // cover.
        list.getChildAt(3).findViewById(R.id.candle_button).performClick();
        AppStart.run(1000);
        assertEquals(res().getString(R.string.simulatorBearish), title());
        assertEquals(res().getString(R.string.darkCloudCover_title), text(R.id.patternTitle));
        back();
        back();
        assertNull(view(R.id.candlestick_recyclerview));
        assertEquals(res().getString(R.string.title_home), title());
    }

    @Test
    public void basicsShowsTheArticleWithItsImage() {
        startMain();
        click(R.id.learning_btn_basic);
        assertEquals(res().getString(R.string.basic_title), title());
        assertNotNull(((ImageView) view(R.id.basic_image)).getDrawable());
        assertEquals(BasicUtil.fromHtml(res().getString(R.string.basic_details)).toString(), text(R.id.basicDetails));
        back();
        assertNull(view(R.id.basic_image));
        assertEquals(res().getString(R.string.title_home), title());
    }

    /** Answers one round, the first `right` questions rightly, and returns the result dialog. */
    private static Dialog round(int right) {
        for (int q = 0; q < 10; q++) {
            assertEquals(res().getString(R.string.questionNumber) + " " + (q + 1) + "/10", text(R.id.quizQuestionNumber));
            int n = 1;
            // Questions come in an order the test cannot predict, so the shown text is compared
            // with q1Question, q2Question, … until one matches; if none does, getString(0) throws
            // once the names run out.
            while (!BasicUtil.fromHtml(res().getString(id("q" + n + "Question", "string"))).toString().equals(text(R.id.quizQuestion))) {
                n++;
            }
            // The right answer is the qNAns string for the key just found.
            String answer = res().getString(id("q" + n + "Ans", "string"));
            RecyclerView list = view(R.id.quizAns);
            int pick = 0;
            // Stops at the first row whose text equals the right answer when q < right, and at the
            // first other row otherwise; with right=6, questions 1–6 are answered rightly and 7–10
            // wrongly.
            while ((((TextView) list.getChildAt(pick).findViewById(R.id.question_list)).getText().toString().equals(answer)) != q < right) {
                pick++;
            }
            touch(list, pick);
            // A second tap on another row follows; the check below reads the first pick's mark, so
            // the first answer must stay as given.
            touch(list, pick == 0 ? 1 : 0);
            String mark = ((TextView) list.getChildAt(pick).findViewById(R.id.question_list_desc)).getText().toString();
            // Rows are lettered from A, so row index 2 is C.
            String letter = String.valueOf((char) ('A' + pick));
            assertEquals(res().getString(q < right ? R.string.quizCorrect : R.string.quizWrong, letter), mark);
            // Gives the app 1.6 s to move on to the next question before the loop reads it.
            AppStart.run(1600);
        }
        return ShadowDialog.getLatestDialog();
    }

    private static String result(Dialog d) {
        return ((TextView) d.findViewById(R.id.quiz_result_text)).getText().toString();
    }

    private static void again(Dialog d) {
        d.findViewById(R.id.quiz_result_button).performClick();
        AppStart.run(2000);
        assertFalse(d.isShowing());
    }

    @Test
    public void quizRoundMarksAnswersScoresAndStartsAnew() {
        startMain();
        click(R.id.learning_btn_quiz);
        assertEquals(res().getString(R.string.menu_quizTitle), title());
        click(R.id.quizStartButton);
        Dialog d = round(6);
        assertTrue(d.isShowing());
        // Back on the result dialog must leave it showing.
        d.onBackPressed();
        assertTrue(d.isShowing());
        // Six right answers give the Good tier; quizTiersByScore covers 10 as Pro, 5 as Average
        // and 0 as Worst.
        assertEquals(res().getString(R.string.quizResultText) + " 6/10\n" + res().getString(R.string.quizResultGood), result(d));
        again(d);
        assertEquals(res().getString(R.string.questionNumber) + " 1/10", text(R.id.quizQuestionNumber));
    }

    @Test
    public void quizTiersByScore() {
        startMain();
        click(R.id.learning_btn_quiz);
        click(R.id.quizStartButton);
        Dialog d = round(10);
        assertEquals(res().getString(R.string.quizResultText) + " 10/10\n" + res().getString(R.string.quizResultPro), result(d));
        // The celebration image shows at a full score and is gone at 5.
        assertEquals(View.VISIBLE, d.findViewById(R.id.celebrationImage).getVisibility());
        again(d);
        d = round(5);
        assertEquals(res().getString(R.string.quizResultText) + " 5/10\n" + res().getString(R.string.quizResultAverage), result(d));
        assertEquals(View.GONE, d.findViewById(R.id.celebrationImage).getVisibility());
        again(d);
        d = round(0);
        assertEquals(res().getString(R.string.quizResultText) + " 0/10\n" + res().getString(R.string.quizResultWorst), result(d));
    }

    /**
     * Touches every visible row except the one at index except; passing -1 touches them all.
     */
    private static void tapAll(RecyclerView list, int except) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (i != except) {
                touch(list, i);
            }
        }
    }

    @Test
    public void checklistOfEachPatternGivesResultOnlyWithAllSwitchesOn() {
        startMain();
        ((BottomNavigationView) view(R.id.bottom_navigation)).findViewById(R.id.action_pdt).performClick();
        AppStart.run(1000);
        String[] names = {"DragonflyDoji", "Hammer", "BullishEngulfing", "Piercing", "TweezerBottom",
                "ThreeWhiteSoldiers", "MorningStar", "GravestoneDoji", "ShootingStar", "BearishEngulfing",
                "DarkCloudCover", "TweezerTop", "ThreeBlackCrows", "EveningStar"};
        // For each of the 14 patterns, all switches on gives the pattern's result text with the
        // image gone, and all but one gives its Invalid text with the image shown.
        for (int p = 0; p < 14; p++) {
            click(id((p == 6 ? "checklist" : "checklist_") + PATTERNS[p], "id"));
            assertTrue(title().startsWith(((TextView) view(id((p == 6 ? "checklist" : "checklist_") + PATTERNS[p], "id"))).getText().toString()));
            RecyclerView list = view(R.id.checklistRV);
            tapAll(list, -1);
            click(R.id.checklistHowtoTradeButton);
            assertEquals(View.VISIBLE, view(R.id.checklistResultFrame).getVisibility());
            assertEquals(View.GONE, view(R.id.pdt_result_image).getVisibility());
            assertEquals(BasicUtil.fromHtml(res().getString(id("checklist" + names[p] + "Result", "string"))).toString(), text(R.id.checklistResult));
            click(R.id.checklistReset);
            assertEquals(View.GONE, view(R.id.checklistResultFrame).getVisibility());
            // p % childCount leaves a different switch off for each pattern and wraps when the
            // list is shorter; with five rows, p=7 leaves row 2 off.
            tapAll(list, p % list.getChildCount());
            click(R.id.checklistHowtoTradeButton);
            assertEquals(View.VISIBLE, view(R.id.pdt_result_image).getVisibility());
            assertEquals(res().getString(id("checklist" + names[p] + "Invalid", "string")), text(R.id.checklistResult));
            click(R.id.checklistReset);
            back();
            assertNull(view(R.id.checklistRV));
            assertEquals(res().getString(R.string.title_checklist), title());
        }
    }

    @Test
    public void checklistSwitchesToggleLockWhileShownAndClearOnReset() {
        startMain();
        ((BottomNavigationView) view(R.id.bottom_navigation)).findViewById(R.id.action_pdt).performClick();
        AppStart.run(1000);
        click(R.id.checklist_hammer);
        RecyclerView list = view(R.id.checklistRV);
        tapAll(list, -1);
        // Turning switch 0 back off makes the result Invalid, and the button is then disabled
        // while that result shows.
        touch(list, 0);
        click(R.id.checklistHowtoTradeButton);
        assertEquals(res().getString(R.string.checklistHammerInvalid), text(R.id.checklistResult));
        assertFalse(view(R.id.checklistHowtoTradeButton).isEnabled());
        touch(list, 0);
        // Reset clears every switch, so pressing the button right after gives Invalid, and only
        // touching all switches again brings the result text.
        click(R.id.checklistReset);
        click(R.id.checklistHowtoTradeButton);
        assertEquals(res().getString(R.string.checklistHammerInvalid), text(R.id.checklistResult));
        click(R.id.checklistReset);
        tapAll(list, -1);
        click(R.id.checklistHowtoTradeButton);
        assertEquals(BasicUtil.fromHtml(res().getString(R.string.checklistHammerResult)).toString(), text(R.id.checklistResult));
    }
}
