package net.ixleto.polaris_iexhibition;

import static org.junit.Assert.assertNotNull;

import net.ixleto.polaris_iexhibition.Activity.LoginActivity;
import net.ixleto.polaris_iexhibition.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.login_activity_textView_login_button));
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(m.getMenuItem());
    }
}
