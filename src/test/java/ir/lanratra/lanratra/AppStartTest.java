/*
 * Starts the login screen and checks that the next screen it opens is the home screen. It then
 * starts the home screen with that same intent, so the test fails if the home screen cannot start
 * from it.
 */
package ir.lanratra.lanratra;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import ir.lanratra.lanratra.activity.HomeActivity;
import ir.lanratra.lanratra.activity.LoginActivity;

public class AppStartTest extends AppTestCase {
    @Test
    public void launcherLandsOnHome() {
        LoginActivity login = start(LoginActivity.class);
        Intent next = startedBy(login);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        start(HomeActivity.class, next);
    }
}
