/*
 * Receives Firebase Cloud Messaging data broadcasts, drops any whose numeric msg_id is not above
 * the last one stored, and routes the rest by title. An SOS title inside its time window starts a
 * sound service, opens the alert screen and posts a fixed-id notification. "logout" clears the
 * session, a reminder confirmation opens the calendar editor and inserts an event with alarms, and
 * any other title posts an ordinary notification. onReceive must run first, because it creates
 * preferenceManager and notificationManager, which every other method reads alongside the shared
 * bitmap field and the VariableBag and Delegate statics. Foreground state comes from
 * ForegroundCheckTask, which each caller awaits synchronously.
 */
package com.dalredex.fincasysadmin.service;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dalredex.fincasysadmin.AppLevel;
import com.dalredex.fincasysadmin.Delegate;
import com.dalredex.fincasysadmin.FullscreenActivity;
import com.dalredex.fincasysadmin.MainActivity;
import com.dalredex.fincasysadmin.PreferenceManager;
import com.dalredex.fincasysadmin.R;
import com.dalredex.fincasysadmin.SOSAlertActivity;
import com.dalredex.fincasysadmin.VariableBag;
import com.dalredex.fincasysadmin.network.AdminLoginResponce;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This broadcast receiver is for accessing raw data messages received by
 * background apps.
 *
 */
public class FirebaseDataReceiver extends BroadcastReceiver {
    /**
     * Fetched again on every broadcast; it may be null, so each send method checks it before
     * creating channels or posting.
     */
    private NotificationManager notificationManager;
    /**
     * Static, and replaced on every onReceive, so changeSociety and the send methods always read
     * the instance made for the current broadcast.
     */
    public static PreferenceManager preferenceManager;
    /**
     * Holds either the downloaded picture or the logo fallback. It stays on this receiver instance
     * between the SOS, plain and reminder senders, which all fill it with the logo when it is
     * null.
     */
    Bitmap bitmap;

    /**
     * Entry point for every broadcast: both manager fields are set before the action test, so they
     * are refreshed even for actions that are then ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("FirebaseDataReceiver","I'm in!!!");
        String action = intent.getAction();
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        preferenceManager = new PreferenceManager(context);

        // Only the FCM receive action is handled; any other action does nothing beyond setting the
        // fields above.
        if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            Bundle extras = intent.getExtras();
            if ( extras == null )
                extras = new Bundle();
            // The wakelock id extra is dropped so that it is not carried into the RemoteMessage
            // built from this bundle.
            extras.remove("android.support.content.wakelockid");

                RemoteMessage remoteMessage=new RemoteMessage(extras);
                // Deduplication: a message runs only when its id is above the stored one. For
                // example, with 41 stored, id 42 is saved and handled, and a repeat of 42 is then
                // skipped.
                if (remoteMessage.getData().containsKey("msg_id") && remoteMessage.getData().get("msg_id") != null) {
                        try {
                            long currentNotID = Long.parseLong(remoteMessage.getData().get("msg_id"));
                            long lastNotifID = Long.parseLong(preferenceManager.getKeyValueStringWithZero(VariableBag.LAST_NOTIFICATION_ID));
                            if (lastNotifID < currentNotID) {
                                // The new id is saved before handling, so an exception further on
                                // cannot let the same id be handled twice.
                                preferenceManager.setKeyValueString(VariableBag.LAST_NOTIFICATION_ID, remoteMessage.getData().get("msg_id"));
                                nextStep(context, remoteMessage);
                            }
                        }catch (NumberFormatException ex){
                            ex.printStackTrace();
                            Log.e("FirebaseDataReceiver", "onReceive: " + ex.getLocalizedMessage());
                            nextStep(context, remoteMessage);
                        }
                }else{
                    // Messages with no msg_id key, or a null value, are handled every time they
                    // arrive.
                    nextStep(context, remoteMessage);
                }
        }
    }


    /**
     * Reads title, body, click_action, society_id and image from the data map, switches the
     * society, then picks the SOS, logout, reminder or plain branch by title.
     */
    private void nextStep(Context context,RemoteMessage remoteMessage){
        // Time-of-day pattern only: both the SOS "time" field and the current time are reduced to
        // HH:mm:ss so they can be compared on one clock.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date();

        String myTime = formatter.format(date);
        try {
            // execute().get() blocks this thread until the background check returns; on failure
            // the previous global value is kept.
            VariableBag.isAppOnForeground = new ForegroundCheckTask().execute(context).get();
        }catch (ExecutionException | InterruptedException e){
            e.printStackTrace();
        }
        String title = remoteMessage.getData().get("title");
        String message = remoteMessage.getData().get("body");
        String url_click = remoteMessage.getData().get("click_action");
        String society_id = remoteMessage.getData().get("society_id");
        // Runs before the 501–503 test, so even the silent click actions can switch the active
        // society.
        changeSociety(society_id,context);
        // For these three codes the society switch above is the only effect.
        if (url_click!=null&&(url_click.equalsIgnoreCase("501")||url_click.equalsIgnoreCase("502")||url_click.equalsIgnoreCase("503"))){
            // These click actions show no notification
        }else {
            String imageURL = remoteMessage.getData().get("image");
            if (imageURL != null) {
                // An image URL containing logo.png counts as no image, so the text layout with the
                // bundled logo is used.
                if (imageURL.contains("logo.png")) {
                    bitmap = null;
                    imageURL = null;
                } else {
                    bitmap = getBitmapFromUrl(imageURL);
                }
            }
            // A message with no title posts nothing.
            if (title != null) {
                try {
                    if (title.equalsIgnoreCase("sos")) {
                        if (url_click != null) {
                            // For SOS, click_action holds JSON with a "time" string in HH:mm:ss
                            // and an optional "minimumMin" window in minutes.
                            JSONObject mainObjectNotificationJSON = new JSONObject(url_click);
                            VariableBag.mainObjectJSON = mainObjectNotificationJSON;
                            String sosTime = mainObjectNotificationJSON.getString("time");
                            // The window defaults to 10 minutes. A blank value or "0" also gives
                            // 10, and a non-numeric value is caught below and likewise leaves 10.
                            int sosMinTime = 10;
                            try {
                                if (mainObjectNotificationJSON.has("minimumMin")) {
                                    String sosTimeString = mainObjectNotificationJSON.getString("minimumMin");
                                    if (!(sosTimeString.trim().length() > 0) || sosTimeString.equalsIgnoreCase("0")) {
                                        sosMinTime = 10;
                                    } else {
                                        sosMinTime = Integer.parseInt(sosTimeString);
                                    }
                                }
                            } catch (NumberFormatException p) {
                                p.printStackTrace();
                            }
                            // A "time" that fails to parse throws into the outer catch, which
                            // calls sendNotification; that method skips the "sos" title, so
                            // nothing is shown.
                            Date d1 = formatter.parse(sosTime);
                            Date d2 = formatter.parse(myTime);
                            if (d2 != null && d1 != null) {
                                // Times of day: the gap is the shorter way round the clock, so an
                                // SOS of just before midnight counts, and one stamped hours ahead
                                // (of an earlier day) does not.
                                long day = 24 * 60 * 60 * 1000L;
                                // Example: SOS at 23:58:00 and now 00:03:00 gives a raw difference
                                // of minus 23 h 55 min. floorMod turns it into 5 min, and the min
                                // keeps 5 min, which falls inside the default window.
                                long diff = Math.floorMod(d2.getTime() - d1.getTime(), day);
                                diff = Math.min(diff, day - diff);

                                System.out.println(diff);
                                // The window is converted to milliseconds, for example 10 →
                                // 600000. An SOS is shown only inside that window and only while a
                                // login session exists.
                                if (diff < (sosMinTime * 1000 * 60) && preferenceManager.getLoginSession()) {
                                    VariableBag.mainObjectJSON = mainObjectNotificationJSON;
                                    sendNotificationSOS(context, title, message, imageURL);
                                }
                            }
                        }
                    } else if (title.equalsIgnoreCase("logout")) {
                        // The session is cleared even when the app is in the background;
                        // MainActivity is opened only if the app is in the foreground.
                        preferenceManager.deleteLoginSession();
                        boolean isAppOnForeground = new ForegroundCheckTask().execute(context).get();
                        if (isAppOnForeground) {
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    } else if (title.trim().equalsIgnoreCase("Reminder Set Successfully")) {
                        // Cleared so that a stale click target from an earlier message is not
                        // used.
                        VariableBag.URL_CLICK = null;
                        sendNotificationReminder(context, title, message, imageURL, url_click);
                    } else {
                        sendNotification(context, title, message, imageURL, url_click);
                    }

                } catch (Exception ex) {
                    // Any failure in the branches, such as bad JSON or an interrupted foreground
                    // check, falls back to a plain notification; for the "sos" title that fallback
                    // posts nothing.
                    ex.printStackTrace();
                    sendNotification(context, title, message, imageURL, url_click);
                }
            }
        }
    }

    /**
     * Order matters: earlier notifications are cancelled, the sound service starts, the alert
     * screen opens directly, the fixed-id notification is posted, and then a beep plays. Every
     * exception is caught, so the caller never sees a failure.
     */
    private void sendNotificationSOS(Context context, String messageTitle,
                                     String messageBody, String imageUrl) {

        try {
            VariableBag.URL_CLICK= null;
            // Cancels every notification of the manager that the senders last stored, so only the
            // new SOS remains.
            if(VariableBag.visitorNotificationNM!=null)
            VariableBag.visitorNotificationNM.cancelAll();

            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
            }
            String channelId = "channel-03",channelName = "Channel Name";
            // Stays NONE below API N and becomes HIGH from N up. It only has an effect from O up,
            // where the channel is created.
            int importance = NotificationManager.IMPORTANCE_NONE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                importance = NotificationManager.IMPORTANCE_HIGH;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists keeps the importance it was first
                // given; only its name can change.
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName,importance);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(mChannel);
                }
            }
            try{
                // The alarm service starts only when the user allows notifications for the app.
                boolean isEnabled = getNotificationPermission();
                if (isEnabled) {
                    Log.e("##", "sendNotificationSOS: " + "if" );
                    VariableBag.svc=new Intent(context, SosSoundService.class);
                    context.startService(VariableBag.svc);
                }else{
                    Log.e("##", "sendNotificationSOS: " + "else" );
                }
            }catch (Exception ex){
                Log.e("##", "sendNotificationSOS: " + ex.getLocalizedMessage() );
                ex.printStackTrace();
            }
            try{
                // The alert screen is started straight away. If that throws, the still-living
                // dashboard activity is asked to show it instead.
                Intent intent = new Intent(context, SOSAlertActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
                if(Delegate.dashBoardActivity!=null&&!Delegate.dashBoardActivity.isDestroyed()) {
                    Delegate.dashBoardActivity.startActivitySOS();
                }
            }
            // This is a separate intent for tapping the notification. Its fixed request code and
            // FLAG_ONE_SHOT make the tap work once for each posted SOS.
            Intent intent = new Intent(context, SOSAlertActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, VariableBag.NOTIFICATION_SOS_ID,
                    intent, PendingIntent.FLAG_ONE_SHOT);


            // The logo fallback above usually fills bitmap, so in practice whether imageUrl is
            // null decides between the picture and text layouts.
            if (imageUrl != null && bitmap != null) {
                //Image

                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(context, channelId)
                                .setSmallIcon(R.drawable.logo_trans)
                                .setContentTitle(messageTitle)
                                .setContentText(messageBody)
                                .setStyle(new NotificationCompat.BigPictureStyle()
                                        .bigPicture(bitmap))
                                .setLights(Color.RED, 1000, 1000)
                                .setVibrate(new long[]{0, 400, 250, 400})
                                .setAutoCancel(true)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                .setContentIntent(pendingIntent)/* Set the intent that fires when the user taps the notification */;


                if (notificationManager != null) {
                    // Because the id is fixed, a new SOS replaces the previous SOS notification
                    // instead of adding a second one.
                    notificationManager.notify(VariableBag.NOTIFICATION_SOS_ID, notificationBuilder.build());
                    // Stored so that the next SOS can cancelAll through it.
                    VariableBag.visitorNotificationNM = notificationManager;
                }
            } else {
                //Text
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(context, channelId)
                                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                                .setSmallIcon(R.drawable.logo_trans)
                                .setContentTitle(messageTitle)
                                .setContentText(messageBody)
                                .setLights(Color.RED, 1000, 1000)
                                .setVibrate(new long[]{0, 400, 250, 400})
                                .setAutoCancel(true)
                                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                .setContentIntent(pendingIntent)/* Set the intent that fires when the user taps the notification */;


                if (notificationManager != null) {
                    notificationManager.notify(VariableBag.NOTIFICATION_SOS_ID, notificationBuilder.build());
                    VariableBag.visitorNotificationNM = notificationManager;
                }
            }
            try {
                // The bundled beep plays in addition to the channel's default notification sound.
                Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/beep_beep_beep");
                playNotificationSound(context,alarmSound);
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for the "sos" title. Otherwise it posts on channel-01 a notification that opens
     * FullscreenActivity with the click action as URL_CLICK. It then plays either the user's
     * chosen ringtone or a bundled sound, but only in normal ringer mode with notifications
     * allowed.
     */
    private void sendNotification(Context context, String messageTitle,
                                  String messageBody, String imageUrl, String urlClick) {

        // Needs a non-null title; nextStep only calls it after checking for null.
        if(!messageTitle.equalsIgnoreCase("sos")) {
            try {
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
                }
                String channelId = "channel-01",channelName = "Channel Name";
                int importance = NotificationManager.IMPORTANCE_NONE;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    importance = NotificationManager.IMPORTANCE_HIGH;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(channelId, channelName,importance);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mChannel);
                    }
                }
                Intent intent = new Intent(context, FullscreenActivity.class);
                intent.putExtra("URL_CLICK", urlClick);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The random request code, 1 to 998, keeps separate pending intents with different
                // URL_CLICK extras from replacing one another, unless two draws happen to match.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, getRandomNumber(1, 999),
                        intent, PendingIntent.FLAG_ONE_SHOT);

                if (imageUrl != null && bitmap != null) {
                    //Image
                    NotificationCompat.Builder notificationBuilder =
                            new NotificationCompat.Builder(context, channelId)
                                    .setSmallIcon(R.drawable.logo_trans)
                                    .setContentTitle(messageTitle)
                                    .setContentText(messageBody)
                                    .setStyle(new NotificationCompat.BigPictureStyle()
                                            .bigPicture(bitmap))
                                    .setLights(Color.RED, 1000, 1000)
                                    .setVibrate(new long[]{0, 400, 250, 400})
                                    .setAutoCancel(true)
                                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                    .setContentIntent(pendingIntent)/* Set the intent that fires when the user taps the notification */;
                    if (notificationManager != null) {
                        // A random id from 1 to 9999, so plain notifications stack rather than
                        // replace each other.
                        notificationManager.notify(getRandomNumber(1, 10000), notificationBuilder.build());
                        VariableBag.visitorNotificationNM = notificationManager;
                    }
                } else {
                    //Text
                    NotificationCompat.Builder notificationBuilder =
                            new NotificationCompat.Builder(context, channelId)
                                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                                    .setSmallIcon(R.drawable.logo_trans)
                                    .setContentTitle(messageTitle)
                                    .setContentText(messageBody)
                                    .setLights(Color.RED, 1000, 1000)
                                    .setVibrate(new long[]{0, 400, 250, 400})
                                    .setAutoCancel(true)
                                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                    .setContentIntent(pendingIntent)/* Set the intent that fires when the user taps the notification */;
                    if (notificationManager != null) {
                        notificationManager.notify(getRandomNumber(1, 10000), notificationBuilder.build());
                        VariableBag.visitorNotificationNM = notificationManager;
                    }
                }
                // Sound is played by hand on top of the channel sound, and only in normal ringer
                // mode; silent and vibrate modes only log.
                AudioManager am = (AudioManager)
                        context.getSystemService(Context.AUDIO_SERVICE);
                if (am!= null) {
                    boolean isEnabled = getNotificationPermission();
                    if(isEnabled) {
                        switch (am.getRingerMode()) {
                            case AudioManager.RINGER_MODE_SILENT:
                                Log.i("MyApp", "Silent mode");
                                break;
                            case AudioManager.RINGER_MODE_VIBRATE:
                                Log.i("MyApp", "Vibrate mode");
                                break;
                            case AudioManager.RINGER_MODE_NORMAL:
                                try {
                                    Uri alarmSound;
                                    // A stored ringtone is used only when its URI text is longer
                                    // than 2 characters; otherwise the bundled just_saying sound
                                    // plays.
                                    if (preferenceManager.getRingtoneNotification() != null && preferenceManager.getRingtoneNotification().toString().length() > 2) {
                                        alarmSound = preferenceManager.getRingtoneNotification();
                                        playNotificationSound(context,alarmSound);
                                    }else {
                                        alarmSound = Uri.parse("android.resource://" +context.getPackageName() + "/raw/just_saying");
                                        playNotificationSound(context,alarmSound);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * urlClick must be JSON with reminder_date, reminder_text and reminder_id. The calendar editor
     * opens first, then the event is inserted directly, and then a notification whose tap reopens
     * that editor is posted on channel-02.
     */
    private void sendNotificationReminder(Context context, String messageTitle,
                                          String messageBody, String imageUrl, String urlClick) {
        if(!messageTitle.equalsIgnoreCase("sos")) {
            try {
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
                }
                String channelId = "channel-02",channelName = "Channel Name";
                int importance = NotificationManager.IMPORTANCE_NONE;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    importance = NotificationManager.IMPORTANCE_HIGH;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(channelId, channelName,importance);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mChannel);
                    }
                }

                // A missing or malformed urlClick throws here; the outer catch takes it, so
                // neither the editor nor a notification appears.
                JSONObject currentReminderDetailsJson = new JSONObject(urlClick);

                // H, m and s are single-letter, so hours, minutes and seconds parse with or
                // without leading zeros, such as 9:5:0.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd H:m:s", Locale.ENGLISH);
                Calendar myCal = Calendar.getInstance();
                // An unparsable date throws ParseException, and the outer catch ends the method.
                myCal.setTime(Objects.requireNonNull(formatter.parse(currentReminderDetailsJson.getString("reminder_date"))));
                Log.e("###","sendNotificationReminderStart: "+myCal.getTime());

                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, myCal.getTimeInMillis());
                // The editor is asked for an all-day yearly event, with its end one hour after the
                // begin time.
                intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
                intent.putExtra("rule", "FREQ=YEARLY");
                intent.putExtra(Events.EVENT_TIMEZONE, myCal.getTimeZone().getID());
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, myCal.getTimeInMillis() + 60 * 60 * 1000);
                intent.putExtra(Events.TITLE, currentReminderDetailsJson.getString("reminder_text"));
                // The editor opens right away, before any notification is posted.
                context.startActivity(intent);

                Log.e("###","sendNotificationReminderEnd: "+(myCal.getTimeInMillis()+60*60*1000));

                try {
                    // reminder_id must be numeric. A NumberFormatException is not a JSONException,
                    // so it reaches the outer catch and no notification is posted.
                    addEvent(context, Integer.parseInt(currentReminderDetailsJson.getString("reminder_id")), currentReminderDetailsJson.getString("reminder_date"), currentReminderDetailsJson.getString("reminder_text"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Fixed request code 11 with the editor intent, so the tap opens the same calendar
                // screen once.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 11,
                        intent, PendingIntent.FLAG_ONE_SHOT);

                if (imageUrl != null && bitmap != null) {
                    //Image
                    NotificationCompat.Builder notificationBuilder =
                            new NotificationCompat.Builder(context, channelId)
                                    .setSmallIcon(R.drawable.logo_trans)
                                    .setContentTitle(messageTitle)
                                    .setContentText(messageBody)
                                    .setStyle(new NotificationCompat.BigPictureStyle()
                                            .bigPicture(bitmap))
                                    .setLights(Color.RED, 1000, 1000)
                                    .setVibrate(new long[]{0, 400, 250, 400})
                                    .setAutoCancel(true)
                                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                    .setContentIntent(pendingIntent)/* Set the intent that fires when the user taps the notification */;
                    if (notificationManager != null) {
                        // Unlike the other senders, this one leaves
                        // VariableBag.visitorNotificationNM unchanged.
                        notificationManager.notify(getRandomNumber(1, 10000), notificationBuilder.build());
                    }

                } else {
                    //Text
                    NotificationCompat.Builder notificationBuilder =
                            new NotificationCompat.Builder(context, channelId)
                                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
                                    .setSmallIcon(R.drawable.logo_trans)
                                    .setContentTitle(messageTitle)
                                    .setContentText(messageBody)
                                    .setLights(Color.RED, 1000, 1000)
                                    .setVibrate(new long[]{0, 400, 250, 400})
                                    .setAutoCancel(true)
                                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                    .setContentIntent(pendingIntent)/* Set the intent that fires when the user taps the notification */;

                    if (notificationManager != null) {

                        notificationManager.notify(getRandomNumber(1, 10000), notificationBuilder.build());
                    }
                }

                AudioManager am = (AudioManager)
                        context.getSystemService(Context.AUDIO_SERVICE);
                if (am!= null) {
                    boolean isEnabled = getNotificationPermission();
                    if(isEnabled) {
                        switch (am.getRingerMode()) {
                            case AudioManager.RINGER_MODE_SILENT:
                                Log.i("MyApp", "Silent mode");
                                break;
                            case AudioManager.RINGER_MODE_VIBRATE:
                                Log.i("MyApp", "Vibrate mode");
                                break;
                            case AudioManager.RINGER_MODE_NORMAL:
                                Log.i("MyApp", "Normal mode");
                                Uri alarmSound;
                                try {
                                    // Always the bundled sound; the user's chosen ringtone is not
                                    // read here.
                                    alarmSound = Uri.parse("android.resource://" +context.getPackageName() + "/raw/just_saying");

                                    playNotificationSound(context,alarmSound);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

        /**
         * Runs on the receiver's calling thread. It lifts StrictMode for that thread so the
         * blocking fetch is allowed, and returns the decoded bitmap or null on any failure, such
         * as a bad URL, a timeout, an error status or data that is not an image.
         */
        public Bitmap getBitmapFromUrl(String imageUrl) {
            // The permit-all policy stays on this thread after the method returns.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            HttpURLConnection connection = null;
            try {
                URL url = new URL(imageUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                // Runs on the main thread: bounded, so that it ends within the receiver's 10 s.
                connection.setConnectTimeout(4000);
                connection.setReadTimeout(4000);
                connection.connect();
                try (InputStream input = connection.getInputStream()) {
                    // decodeStream returns null for data it cannot decode, which callers treat as
                    // no picture.
                    return BitmapFactory.decodeStream(input);
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;

            } finally {
                if (connection != null) {
                    // Runs on success and on failure alike, so no connection is left open.
                    connection.disconnect();
                }
            }
        }

    /**
     * Returns a value in [min, max); for example (1, 999) gives 1 to 998. max must exceed min, or
     * nextInt throws.
     */
    public int getRandomNumber(int min,int max) {
        return (new Random()).nextInt(max - min) + min;
    }

    public boolean getNotificationPermission() {
        // Uses the application singleton's context rather than the receiver's, and reports whether
        // the user allows this app's notifications.
        NotificationManagerCompat manager = NotificationManagerCompat.from(AppLevel.getInstance());
        return manager.areNotificationsEnabled();
    }

    /**
     * When the incoming society differs from the stored one, the saved login response for that
     * society is loaded. Only if it has an admin mobile are the society id, base URL and admin
     * mobile switched, and the dashboard re-initialised when the app is in the foreground.
     */
    public void changeSociety(String society_id, Context context){
            // getSocietyId must not be null. A null society_id never equals it, so it goes on to
            // the lookup.
            if(!preferenceManager.getSocietyId().equalsIgnoreCase(society_id)){
                AdminLoginResponce adminLoginResponce = preferenceManager.getObject(society_id,AdminLoginResponce.class);
                if(adminLoginResponce!=null&&adminLoginResponce.getAdminMobile()!=null){
                    preferenceManager.setSocietyId(society_id);
                    preferenceManager.setBaseUrl(adminLoginResponce.getBase_url());
                    preferenceManager.setKeyValueString("admin_mobile",adminLoginResponce.getAdminMobile());
                    try {
                        // Another blocking foreground check, so the dashboard re-initialises only
                        // while it is visible and not destroyed.
                        boolean isAppOnForeground = new ForegroundCheckTask().execute(context).get();
                        if (isAppOnForeground&&Delegate.dashBoardActivity!=null&&!Delegate.dashBoardActivity.isDestroyed()) {
                            Delegate.dashBoardActivity.initCode();
                        }

                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
    }
    /**
     * Parses eventDate and inserts a one-hour event into calendar 1 in the device time zone, then
     * adds alert reminders 5 minutes, 1 hour and 1 day before it. Without WRITE_CALENDAR it
     * returns silently.
     */
    public void addEvent(Context context, int reminderId, String eventDate, String eventTitle)
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-dd H:m:s", Locale.ENGLISH);
        try {

            Date date = formatter.parse(eventDate);
            // getYear counts from 1900, so 1900 is added back; getMonth is zero-based like
            // GregorianCalendar's month. Seconds are dropped.
            GregorianCalendar myCal = new GregorianCalendar(date.getYear() + 1900, date.getMonth(), date.getDate(), date.getHours(), date.getMinutes());

            try {
                ContentResolver cr = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(Events.DTSTART, myCal.getTimeInMillis());
                values.put(Events.DTEND, myCal.getTimeInMillis() + 60 * 60 * 1000);

                values.put(Events.TITLE, eventTitle);
                // The event always goes to calendar id 1.
                values.put(Events.CALENDAR_ID, 1);
                values.put(Events.EVENT_TIMEZONE, Calendar.getInstance().getTimeZone().getID());
                System.out.println(Calendar.getInstance().getTimeZone().getID());
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }
                Uri event = cr.insert(Events.CONTENT_URI, values);
                // parseId takes the trailing id of the new row's URI; a null URI throws and is
                // caught below.
                long eventID = ContentUris.parseId(event);

                /***************** Event: Reminder(by minutes)  ********************/
                setReminder(context, cr, eventID, 5); // 5 minutes
                setReminder(context, cr, eventID, 60); //1 hour
                setReminder(context, cr, eventID, 60 * 24); //1 day

            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one alert reminder row for the event, then reads back the event's reminders only to
     * print the first one's minutes.
     */
    public void setReminder(Context context, ContentResolver cr, long eventID, int minutes){
        try {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.MINUTES, minutes );
            values.put(CalendarContract.Reminders.EVENT_ID, eventID );
            values.put( CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT );
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {

                return;
            }
            cr.insert(CalendarContract.Reminders.CONTENT_URI, values);

            // The query returns every reminder of the event, so the first row may come from an
            // earlier insert rather than this one.
            Cursor c = CalendarContract.Reminders.query(cr, eventID, new String[]{CalendarContract.Reminders.MINUTES});
            if (c.moveToFirst()) {
                System.out.println("calendar" + c.getInt(c.getColumnIndex(CalendarContract.Reminders.MINUTES)));
            }
            c.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Deletes the event row with that id. Exceptions, including a missing calendar permission, are
     * not caught here and reach the caller.
     */
    public void removeEvent(Context context, int eventID) {

        ContentResolver cr = context.getContentResolver();
        Uri deleteUri = ContentUris.withAppendedId(Events.CONTENT_URI, eventID);
        cr.delete(deleteUri, null, null);
    }

    /**
     * Returns the number of rows updated. It is 0 when the date does not parse or no event has
     * that id. The event gets the new title and a one-hour span, and is marked as having an alarm.
     */
    public int updateEvent(Context context, int eventID, String eventDate, String eventTitle) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-dd H:m:s",Locale.ENGLISH);
        int update = 0;

        try {
            Date date = formatter.parse(eventDate);
            if (date != null) {
                GregorianCalendar myCal = new GregorianCalendar(date.getYear() + 1900, date.getMonth(), date.getDate(), date.getHours(), date.getMinutes());

                ContentValues eventValues = new ContentValues();

                eventValues.put(Events.TITLE, eventTitle);
                eventValues.put(Events.HAS_ALARM, 1);

                eventValues.put(Events.DTSTART, myCal.getTimeInMillis());
                eventValues.put(Events.DTEND, myCal.getTimeInMillis() + 60 * 60 * 1000);
                ContentResolver cr = context.getContentResolver();
                Uri updateUri = ContentUris.withAppendedId(Events.CONTENT_URI, eventID);

                update = cr.update(updateUri, eventValues, null, null);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return update;

    }
    public void playNotificationSound(Context context,Uri alarmSound) {
        try {
            // getRingtone may return null for a URI it cannot resolve; play then throws, and the
            // catch absorbs it.
            Ringtone ringtone = RingtoneManager.getRingtone(context, alarmSound);
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Check if this app is in foreground by asking Activity Manager
     */
    static class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {
        /**
         * Runs on a background thread; callers block on get() for the result.
         */
        @Override
        protected Boolean doInBackground(Context... params) {
            // Uses the application context so the check does not hold on to the caller's context.
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);
        }

        /**
         * True only when a running process named exactly as the package has foreground importance;
         * a null process list gives false.
         */
        private boolean isAppOnForeground(Context context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The exact name match means only the main process counts, not processes with a
                // ":suffix" name.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }
    }
}
