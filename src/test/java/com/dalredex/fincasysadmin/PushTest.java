/*
 * Feeds push messages to the app as broadcasts and checks what they cause: posted notifications,
 * the activity or service started, the saved login state and society, and the rows inserted into
 * the calendar. The tests send titles of sos, logout, Reminder Set Successfully and others, and
 * click_action carries a URL, a number or JSON depending on the title. Each push is followed by
 * idling the main looper, so its effects can be asserted right after it.
 */
package com.dalredex.fincasysadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.CalendarContract;
import android.widget.TextView;

import com.dalredex.fincasysadmin.service.SosSoundService;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 12 and 13: push messages and the SOS alert. */
public class PushTest extends AppTestBase {

    /** A push as Google's service delivers it: the RECEIVE broadcast with the data as extras. */
    private void push(String... data) {
        // The package keeps the broadcast to this app's receivers.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        // The arguments are key and value pairs: push("title", "logout") sets one extra, and an
        // odd count throws on data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            push.putExtra(data[i], data[i + 1]);
        }
        app.sendBroadcast(push);
        idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void otherTitlePostsNotificationOpeningTheDashboardWithItsUrlOnceAMessage() {
        // With a URL click_action and a new msg_id, the notice is posted, and tapping it opens the
        // dashboard with that URL.
        push("title", "Notice", "body", "Water cut tomorrow", "click_action", "http://127.0.0.1/notice", "msg_id", "5");
        assertEquals(1, notifications().size());
        Notification notice = notifications().get(0);
        assertEquals("Water cut tomorrow", notice.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(FullscreenActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("http://127.0.0.1/notice", tap.getStringExtra("URL_CLICK"));

        // A repeated msg_id posts nothing, and neither does the next push, whose click_action is
        // 501.
        push("title", "Notice", "body", "again", "msg_id", "5");
        push("title", "Notice", "body", "silent", "click_action", "501", "msg_id", "6");
        assertEquals(1, notifications().size());
    }

    @Test
    public void societyOfThePushIsSwitchedToLogoutEndsTheSessionAndReminderGoesToTheCalendar() {
        PreferenceManager preferences = new PreferenceManager(app);
        preferences.setSocietyId("1");
        preferences.setLoginSession();
        // A login answer for society 2 is stored under its id, so the switch has a base URL to
        // load.
        preferences.setObject("2", new com.google.gson.Gson().fromJson(
                "{\"society_id\":\"2\",\"admin_mobile\":\"9876543210\",\"base_url\":\"http://127.0.0.1/society/2/\"}",
                com.dalredex.fincasysadmin.network.AdminLoginResponce.class));
        // The dashboard has to exist for its web view to load the switched society.
        FullscreenActivity dashboard = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        push("title", "Notice", "body", "For the other society", "society_id", "2");
        assertEquals("2", preferences.getSocietyId());
        assertEquals("http://127.0.0.1/society/2/", shadowOf(dashboard.webView).getLastLoadedUrl());

        push("title", "logout");
        assertFalse(preferences.getLoginSession());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        // Robolectric raises this counter before each insert, so the event gets 41, and the
        // reminders' EVENT_ID can be checked against that number.
        shadowOf(app.getContentResolver()).setNextDatabaseIdForInserts(40);
        push("title", "Reminder Set Successfully", "body", "Meeting", "click_action",
                "{\"reminder_date\":\"2026-12-24 10:30:00\",\"reminder_text\":\"Committee meeting\",\"reminder_id\":\"9\"}");
        Intent calendar = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Committee meeting", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(2, notifications().size());
        // The event is inserted as event 41; its three reminders belong to it.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        assertEquals(CalendarContract.Events.CONTENT_URI, inserts.get(0).getUri());
        // Every insert after the event is a reminder that points to it.
        assertEquals(List.of(41L, 41L, 41L), inserts.subList(1, inserts.size()).stream()
                .map(reminder -> reminder.getContentValues().getAsLong(CalendarContract.Reminders.EVENT_ID)).collect(Collectors.toList()));
    }

    @Test
    public void imageServerThatNeverAnswersHoldsThePushNoLongerThanTheReceiversTenSeconds() throws Exception {
        // Port 0 takes a free port. The socket never accepts, yet the system completes connections
        // into its backlog, so a download connects and then waits for bytes that never come.
        ServerSocket silent = new ServerSocket(0);
        // Hangs up after 12 s, so that an unbounded download ends and the test fails.
        Thread hangUp = new Thread(() -> {
            try {
                Thread.sleep(12_000);
                silent.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // As a daemon, the thread does not keep the JVM alive after the test.
        hangUp.setDaemon(true);
        hangUp.start();
        long start = System.currentTimeMillis();
        push("title", "Notice", "body", "With image", "image", "http://127.0.0.1:" + silent.getLocalPort() + "/notice.png");
        // The time covers both the broadcast and the looper idle, so the image wait has to end
        // within the ten seconds of the method's name.
        assertTrue(System.currentTimeMillis() - start < 10_000);
        assertEquals("With image", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void recentSosOfALoggedInAdminOpensTheAlertWithLoopingSoundAndClosingStopsIt() throws Exception {
        // The SOS time is a time of day: keep the test away from midnight.
        TimeZone zone = TimeZone.getDefault();
        // Whole hours since the epoch, modulo 24, give the UTC hour. Shifting six hours toward
        // noon puts local time between 06:00 and 17:59, e.g. UTC 20:15 becomes 14:15 at GMT-06:00.
        // Eleven minutes back or an hour ahead therefore stays on today's date.
        long utcHour = System.currentTimeMillis() / 3_600_000 % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(utcHour < 12 ? "GMT+06:00" : "GMT-06:00"));
        try {
            SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
            new PreferenceManager(app).setLoginSession();
            // Eleven minutes old against a minimumMin of 10 is too old, so nothing is started.
            String old = time.format(new Date(System.currentTimeMillis() - 11 * 60_000));
            push("title", "sos", "body", "Help", "click_action", "{\"time\":\"" + old + "\",\"minimumMin\":\"10\"}");
            assertNull(shadowOf(app).getNextStartedActivity());
            // A later time of day than now: the SOS is of an earlier day.
            String ofAnEarlierDay = time.format(new Date(System.currentTimeMillis() + 60 * 60_000));
            push("title", "sos", "body", "Help", "click_action", "{\"time\":\"" + ofAnEarlierDay + "\"}");
            assertNull(shadowOf(app).getNextStartedActivity());

            // The current time, with a block field, is recent enough to raise the alert.
            push("title", "sos", "body", "Help at A-101", "click_action", "{\"time\":\"" + time.format(new Date()) + "\",\"block\":\"A-101\"}");
        } finally {
            // Restored in finally, so the other tests keep the machine's zone.
            TimeZone.setDefault(zone);
        }
        assertTrue(notifications().stream().anyMatch(n -> "Help at A-101".equals(n.extras.getString(Notification.EXTRA_TEXT))));
        Intent sound = shadowOf(app).getNextStartedService();
        assertEquals(SosSoundService.class.getName(), sound.getComponent().getClassName());
        // Robolectric only records a started service, so the test creates and starts it itself
        // with the same intent.
        ServiceController<SosSoundService> service = Robolectric.buildService(SosSoundService.class, sound).create().startCommand(0, 1);
        // The player is a private field, so it is read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(service.get(), "player");
        assertTrue(player.isPlaying() && player.isLooping());

        SOSAlertActivity alert = next(SOSAlertActivity.class);
        assertTrue(((TextView) alert.findViewById(R.id.tv_sos_details)).getText().toString().contains("block: A-101"));
        tap(alert.findViewById(R.id.btn_close));
        // Closing stops the same service the alert started.
        assertEquals(sound, shadowOf(app).getNextStoppedService());
        assertTrue(alert.isFinishing());
    }
}
