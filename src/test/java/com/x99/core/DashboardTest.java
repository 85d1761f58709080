package com.x99.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.connection.ui.ServerListFragment;

import com.x99.core.NewDashboard.ConnectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    StandIns standIns;

    @Before
    public void setUp() throws Exception {
        standIns = new StandIns();
    }

    @After
    public void tearDown() throws Exception {
        standIns.stop();
    }

    ServerListFragment serverList(ConnectActivity dashboard) {
        return (ServerListFragment) dashboard.getSupportFragmentManager().findFragmentByTag(dashboard.fragmentTag(dashboard.viewPager.getId(), 0));
    }

    @Test
    public void provisionsAndListsTheServers() {
        StandIns.loggedIn(StandIns.USER, StandIns.PASSWORD);
        ConnectActivity dashboard = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        StandIns.networkUp();
        StandIns.await("servers", () -> serverList(dashboard) != null && serverList(dashboard).servers.size() == 3);
        RecyclerView list = serverList(dashboard).serverList;
        StandIns.await("rows", () -> list.getChildCount() == 3);
        assertEquals("Etisalat Dubai", ((TextView) list.getChildAt(0).findViewById(R.id.tv_server_name)).getText().toString());
        assertTrue(dashboard.sessionStore.isValidityExpired());
        assertEquals("0", dashboard.donutProgress.getText());
    }
}
