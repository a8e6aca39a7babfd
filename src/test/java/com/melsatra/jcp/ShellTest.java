/*
 * Covers MainActivity's shell. The bottom bar switches pager pages and titles, and back at the
 * root opens an exit dialog. The action-bar upgrade icon is red and animated until a subscription
 * is active, then green. The first and later launches show the intro, version and rate dialogs.
 * upgradeIcon searches the decor view tree for the action-menu image, and title reads an AppCompat
 * alert's title view.
 */
package com.melsatra.jcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.appcompat.widget.ActionMenuView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.melsatra.jcp.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

public class ShellTest extends AppRun {

    /**
     * The array index is the pager page, and also the index into MainActivity.titles that the test
     * expects for that page.
     */
    private static final int[] TABS = {R.id.action_home, R.id.action_pdt, R.id.action_simulator,
            R.id.action_traders_lab, R.id.action_slide_menu};

    /** The upgrade item's icon, the image in the action bar's menu. */
    private static ImageView upgradeIcon(View view) {
        // Depth-first search that returns the first ImageView whose parent is an ActionMenuView,
        // or null if there is none. Any other image placed earlier in the action menu would be
        // returned instead of the upgrade item.
        if (view instanceof ImageView && view.getParent() instanceof ActionMenuView) {
            return (ImageView) view;
        }
        // The loop condition fails at once for views that are not ViewGroups, so leaves end the
        // recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = upgradeIcon(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String title(Dialog dialog) {
        // Works only for AppCompat alert layouts; a dialog without alertTitle gives a
        // NullPointerException here.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void theBottomBarOpensEachTabWithItsTitleAndBackAtTheRootAsksToExit() {
        Activity main = startMain();
        ViewPager pager = view(R.id.main_view_pager);
        // Clicks from the last tab to the first, so every click changes the page and the loop ends
        // on page 0, the root where back asks to exit.
        for (int i = TABS.length - 1; i >= 0; i--) {
            click(TABS[i]);
            assertEquals(i, pager.getCurrentItem());
            assertEquals(MainActivity.titles[i], main.getTitle().toString());
        }
        main.onBackPressed();
        AppStart.run(500);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The positive button of the exit dialog finishes MainActivity.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.run(100);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theUpgradeIconBlinksRedUntilTheSubscriptionIsActiveAndLeadsToTheMenu() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("eve@example.com", "secret1");
        Activity main = startMain();
        ImageView icon = upgradeIcon(main.getWindow().getDecorView());
        // With no active subscription the icon is built from ic_upgrade_red and has an animation
        // attached. Clicking it moves the pager to page 4.
        assertEquals(R.drawable.ic_upgrade_red, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertNotNull(icon.getAnimation());
        icon.performClick();
        AppStart.run(1000);
        assertEquals(4, ((ViewPager) view(R.id.main_view_pager)).getCurrentItem());

        Map<String, Object> premium = new HashMap<>();
        premium.put("status", "active");
        premium.put("current_period_end", System.currentTimeMillis() / 1000 + 86400);
        // An active record with a period end a day ahead swaps the icon to ic_upgrade_green with
        // no animation. The icon is looked up again rather than reused.
        FirebaseDatabase.getInstance().getReference("premium")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(premium);
        AppStart.run(1000);
        icon = upgradeIcon(main.getWindow().getDecorView());
        assertEquals(R.drawable.ic_upgrade_green, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertNull(icon.getAnimation());
    }

    @Test
    public void theFirstRunShowsTheIntroThenANewVersionAndTheFifthLaunchTheRatePrompt() {
        // With version set to 2, the first start shows the version alert alongside the intro
        // dialog and stores firstrun as false.
        FirebaseDatabase.getInstance().getReference("version").setValue(2);
        startMain();
        assertFalse(prefs().getBoolean("firstrun", true));
        int shown = 0;
        // Every AppCompat AlertDialog shown must be the version dialog, and exactly one other
        // dialog must hold intro_viewpager.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                assertEquals(string(R.string.version_title), title(dialog));
            } else if (dialog.findViewById(R.id.intro_viewpager) != null) {
                shown++;
            }
        }
        assertEquals(1, shown);

        // The check before each start covers launches 1 to 4: none ends on a platform AlertDialog.
        // The fifth startMain, in the last pass, shows the rate prompt, which is
        // android.app.AlertDialog rather than the AppCompat class.
        for (int launch = 2; launch <= 5; launch++) {
            assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
            startMain();
        }
        android.app.AlertDialog rate = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.rate_title), shadowOf(rate).getTitle().toString());
    }
}
