package com.selriria.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static String started(Activity activity) {
        Intent last = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; )
            if (next.getComponent() != null) last = next;
        return last.getComponent().getClassName();
    }

    private static ParkingDatabase database() {
        return ParkingDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginButtonOpensLoginScreen() {
        ParkingDatabase.instance = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.buttonLogin).performClick();
        assertEquals(LoginActivity.class.getName(), started(activity));
    }

    @Test
    public void operatorLoginStoresTheRowAndOpensTheDashboard() {
        Intent intent = TestSupport.login("operator", "operator123");
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, database().getLogin().userId);
        assertEquals("AIRPORT", database().getLogin().locationType);
        // A stored login goes straight to its dashboard
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(DashboardActivity.class.getName(), started(main));
    }

    @Test
    public void adminLoginOpensTheAdminDashboard() {
        Intent intent = TestSupport.login("admin", "admin123");
        assertEquals(com.selriria.parking.admin.DashboardActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(com.selriria.parking.admin.DashboardActivity.class.getName(), started(main));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        TestSupport.startServer();
        ParkingDatabase.instance = null;
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.submitButton.performClick();
        assertEquals("Please Enter Username", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.editTextUser)).setText("operator");
        activity.submitButton.performClick();
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.editTextPass)).setText("wrong");
        activity.submitButton.performClick();
        assertEquals("Please Enter Company Code", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.editTextCode)).setText("SELR01");
        activity.submitButton.performClick();
        TestSupport.waitFor(() -> activity.submitButton.getTag() == null);
        assertNull(database().getLogin());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutFromTheEntryPageIsRefusedWithStoredTicketsThenClearsTheLogin() {
        Intent intent = TestSupport.login("operator", "operator123");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        database().insertEntryTicket("t", "MH 01 AA 0001", 1, 1, 0, 0, null);
        dashboard.findViewById(R.id.textViewLogout).performClick();
        assertEquals("You can't logout until local data not transfer on server.", ShadowToast.getTextOfLatestToast());
        database().deleteTickets();
        dashboard.findViewById(R.id.textViewLogout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> database().getLogin() == null);
        assertEquals(MainActivity.class.getName(), started(dashboard));
    }

    @Test
    public void adminLogoutClearsTheLogin() {
        Intent intent = TestSupport.login("admin", "admin123");
        com.selriria.parking.admin.DashboardActivity dashboard =
                Robolectric.buildActivity(com.selriria.parking.admin.DashboardActivity.class, intent).setup().get();
        // the dashboard's own refresh ends here, so no reply reaches a later test
        TestSupport.waitFor(() -> !dashboard.refreshLayout.isRefreshing());
        dashboard.findViewById(R.id.textViewLogout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> database().getLogin() == null);
        assertEquals(MainActivity.class.getName(), started(dashboard));
    }

    @Test
    public void expiredSessionRestartsAtTheLaunchScreen() {
        Intent intent = TestSupport.login("admin", "admin123");
        database().database.execSQL("UPDATE login SET sk='gone'");
        com.selriria.parking.admin.DashboardActivity dashboard =
                Robolectric.buildActivity(com.selriria.parking.admin.DashboardActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> database().getLogin() == null);
        assertEquals(MainActivity.class.getName(), started(dashboard));
    }
}
