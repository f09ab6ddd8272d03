/*
 * Checks the title card UserTitleCardView on MainActivity in its bound and unbound states, using
 * UserTitlePageTest's helpers to reset the app, sign a user in with or without a game account, and
 * find the card. When bound, the bound layout shows the name, level and message from the user's
 * game profile, and a tap opens UserTitleActivity; when not bound, only the unbound layout is
 * shown.
 */
package com.bd.ad.game.union.view;

import android.widget.TextView;

import com.bd.ad.game.union.AppStart;
import com.bd.ad.game.union.MainActivity;
import com.bd.ad.game.union.R;
import com.bd.ad.game.union.activity.UserTitleActivity;
import com.bd.ad.game.union.activity.UserTitlePageTest;
import com.bd.ad.game.union.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The title card on the main tab. */
@RunWith(RobolectricTestRunner.class)
public class UserTitleCardTest {

    @Before
    public void setUp() {
        UserTitlePageTest.freshApp();
    }

    /**
     * Reads a child TextView's text by id; a missing id fails with a NullPointerException.
     */
    private static String text(UserTitleCardView card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void boundTheCardShowsTheProfileAndATapOpensTheTitlePage() throws Exception {
        // signIn(true) gives the user a game account; the name asserted below is the fixed prefix
        // followed by the user's open id.
        StandInServer.User user = UserTitlePageTest.signIn(true);
        MainActivity main = (MainActivity) AppStart.launch();
        UserTitleCardView card = UserTitlePageTest.titleCard(main);
        // isShown needs the view and all its ancestors visible, so it is stricter than checking
        // the view's own visibility.
        assertTrue(card.findViewById(R.id.title_bind_rl).isShown());
        assertFalse(card.findViewById(R.id.title_unbind_rl).isShown());
        assertEquals("Stickman" + user.openId, text(card, R.id.game_user_name));
        assertEquals("Lv12", text(card, R.id.game_level_tv));
        assertEquals("Day 30!", text(card, R.id.game_user_msg));

        // The click goes to the card itself, not a child view, and must start UserTitleActivity.
        card.performClick();
        assertEquals(UserTitleActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInWithoutAGameAccountTheCardShowsTheUnboundState() throws Exception {
        // signIn(false) signs the user in with no game account.
        UserTitlePageTest.signIn(false);
        MainActivity main = (MainActivity) AppStart.launch();
        UserTitleCardView card = UserTitlePageTest.titleCard(main);
        assertTrue(card.findViewById(R.id.title_unbind_rl).isShown());
        assertFalse(card.findViewById(R.id.title_bind_rl).isShown());
    }
}
