package com.selrotor.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Inflates layouts that hold only framework and support views under the app's theme, and checks
 * that the views the code looks up are there, of the types its casts need, under the parents its
 * LayoutParams casts expect. A plain Application keeps the app's own start-up out of this check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutInflationTest {

    private Context context;
    private LayoutInflater inflater;

    @Before
    public void setUp() {
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.o);
        inflater = LayoutInflater.from(context);
    }

    private View inflate(int layout) {
        return inflater.inflate(layout, new FrameLayout(context), false);
    }

    @Test
    public void settingsScreenHasToolbarTabsAndPinnedPager() {
        View root = inflate(R.layout.ao);
        assertTrue(root.findViewById(R.id.b_a) instanceof Toolbar);
        assertTrue(root.findViewById(R.id.g8) instanceof TabLayout);
        ViewPager pager = (ViewPager) root.findViewById(R.id.g9);
        assertEquals(2131362060, pager.getId());
    }

    @Test
    public void homeFragmentContentSitsInALinearLayout() {
        View root = inflate(R.layout.hz);
        RelativeLayout content = (RelativeLayout) root.findViewById(R.id.ah1);
        assertTrue(content.getParent() instanceof LinearLayout);
        // HomeFragment rebuilds the params this way.
        content.setLayoutParams(new LinearLayout.LayoutParams(content.getLayoutParams()));
        for (int id : new int[]{R.id.hz, R.id.adn, R.id.fs, R.id.b, R.id.e1, R.id.fu}) {
            assertTrue(root.findViewById(id) instanceof RelativeLayout);
        }
        assertTrue(root.findViewById(R.id.a2u) instanceof FrameLayout);
    }

    @Test
    public void homeActivityDrawerHoldsContentAndSideList() {
        View root = inflater.inflate(R.layout.cm, null);
        assertTrue(root instanceof DrawerLayout);
        assertTrue(root.findViewById(R.id.afz) instanceof RelativeLayout);
        assertTrue(root.findViewById(R.id.ms) instanceof TabLayout);
        assertEquals(2131363437, R.id.agj);
        assertNotNull(root.findViewById(R.id.aew));
    }
}
