package com.melsatra.jcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsatra.jcp.Activities.LanguageChooseActivity;
import com.melsatra.jcp.Activities.LoginActivity;
import com.melsatra.jcp.Activities.MainActivity;

import org.junit.Test;

public class StartTest extends AppRun {

    @Test
    public void aFreshInstallAsksForTheLanguageThenLogsInThenSkipsToTheFiveTabs() {
        AppStart.launch();
        assertTrue(AppStart.run(1500) instanceof LanguageChooseActivity);
        assertTrue(click(R.id.englishCV) instanceof LoginActivity);
        assertTrue(click(R.id.skip_button_layout) instanceof MainActivity);
        assertEquals(5, ((com.google.android.material.bottomnavigation.BottomNavigationView)
                view(R.id.bottom_navigation)).getMenu().size());
        assertEquals(false, prefs().getBoolean("login_skip", true));
    }
}
