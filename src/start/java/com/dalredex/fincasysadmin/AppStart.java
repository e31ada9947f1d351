/*
 * Drives the app as a scripted session. start sets up the back end and the launch, step turns one
 * script line into an input, and settle pumps the main looper, printing what changed. The list
 * screens mirrors Android's task: open pushes controllers, and settle pops finished ones and
 * resumes the one below. The fields shown, printed, toasts, notified and service carry state
 * between settle passes, so each screen, toast, notification and service event prints once. find
 * and search locate views by text, hint or id name, and describe renders the visible view tree.
 */
package com.dalredex.fincasysadmin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import backend.StubBackend;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start, with Robolectric as the Android host: runs the stub back end on 127.0.0.1,
 * launches the app from the launcher intent, sends the system's connectivity broadcast, then
 * follows every screen the app opens and prints it with its visible texts.
 * Steps of a user, one a line, come from the file -Dstart.script names (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The back stack: the last controller is the top screen; open pushes, and settle removes
     * finishing ones.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Taken before any offline switch, so the online step can restore it.
     */
    private final NetworkInfo online = connectivity.getActiveNetworkInfo();
    private StubBackend backend;
    /**
     * The showing dialog if there is one, else the top activity, else null; root, pick and back
     * read it.
     */
    private Object shown;
    /**
     * The last printed rendering; settle prints only when a new one differs.
     */
    private String printed = "";
    /**
     * How many toasts are printed so far, used as an index into the shown toasts.
     */
    private int toasts;
    /**
     * Notifications already printed; a set, so each posted object prints once.
     */
    private final Set<Notification> notified = new HashSet<>();
    /**
     * The last started service, destroyed when settle sees a stop.
     */
    private ServiceController<? extends Service> service;

    @Test
    public void start() throws Exception {
        // The port comes from -Dstub.port, else the stub's default; the version comes from
        // -Dstub.version, else the stub's own.
        backend = new StubBackend(Integer.getInteger("stub.port", StubBackend.DEFAULT_PORT));
        backend.version = System.getProperty("stub.version", backend.version);
        // Set before the launch, so the app's requests go to the stub.
        VariableBag.MAIN_URL = backend.address();
        // The device's media player: every sound plays for a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        try {
            if (Boolean.getBoolean("start.offline")) {
                // A null active network reads as offline to the app.
                shadowOf(connectivity).setActiveNetworkInfo(null);
            }
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // resolveActivity finds the launcher activity; naming it makes the intent explicit,
            // which open needs to run it.
            launcher.setClassName(app, app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
            open(launcher);
            settle();
            // Sticky, as the system's: every later registration gets the current state too.
            app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            settle();
            String script = System.getProperty("start.script");
            if (script != null) {
                for (String line : Files.readAllLines(Paths.get(script))) {
                    // Blank lines and lines starting with # are skipped.
                    if (!line.isBlank() && !line.startsWith("#")) {
                        System.out.println("> " + line);
                        // A user's pace: a second or more between steps (the device has been up a while).
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                        // A step is its first word plus the rest of the line, e.g. "tap Next"
                        // gives ["tap", "Next"] and "back" gives ["back"].
                        step(line.trim().split("\\s+", 2));
                        settle();
                    }
                }
            }
        } finally {
            // The stub is stopped even when a step throws.
            backend.stop();
        }
    }

    private void step(String[] words) {
        String rest = words.length > 1 ? words[1] : "";
        // The digits after "<#> " in the last message the stub sent, e.g. "<#> 482913 is your OTP"
        // gives "482913". With no match, replaceAll leaves the whole message; with an empty outbox
        // the value is empty.
        String otp = backend.outbox.isEmpty() ? "" : backend.outbox.get(backend.outbox.size() - 1).replaceAll(".*<#> (\\d+).*", "$1");
        switch (words[0]) {
            case "tap":
                // Matches by text, hint or id name, then climbs to the nearest clickable ancestor.
                View target = find(root(), rest, true);
                CharSequence text = target instanceof TextView ? ((TextView) target).getText() : "";
                ClickableSpan[] links = text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : new ClickableSpan[0];
                // If the text holds link spans, the first one is clicked, as a tap on linked words
                // in a label would do; otherwise the view itself is clicked.
                if (links.length > 0) {
                    links[0].onClick(target);
                } else {
                    target.performClick();
                }
                break;
            case "type":
                // The first word names the field by text, hint or id name, and the rest is the
                // value with $otp replaced; with no value the field is cleared.
                String[] field = rest.split("\\s+", 2);
                ((EditText) find(root(), field[0], false)).setText(field.length > 1 ? field[1].replace("$otp", otp) : "");
                break;
            case "pick":
                // Uses a dialog's list if a dialog shows, else the first visible ListView; every
                // item whose text equals the rest gets clicked.
                AdapterView<?> list = shown instanceof AlertDialog ? ((AlertDialog) shown).getListView() : (ListView) find(root(), null, false);
                for (int i = 0; i < list.getCount(); i++) {
                    if (rest.equals(String.valueOf(list.getItemAtPosition(i)))) {
                        shadowOf(list).performItemClick(i);
                    }
                }
                break;
            case "wait":
                // Advances the main looper's clock by whole seconds; a non-number throws.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(rest)));
                break;
            case "sms":
                Bundle sms = new Bundle();
                sms.putParcelable(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS);
                // Uses the same "<#> code" form as the stub's message, so the receiver's digit
                // pattern finds the code.
                sms.putString(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> " + otp + " is your OTP");
                app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(sms));
                break;
            case "push":
                // The broadcast action a Firebase message arrives with, limited to this package.
                Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
                // The rest is key=value pairs split on semicolons, e.g. "title=Hi; body=Gate open"
                // gives the extras title and body; a pair without = throws.
                for (String pair : rest.split("\\s*;\\s*")) {
                    push.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
                app.sendBroadcast(push);
                break;
            case "online":
                shadowOf(connectivity).setActiveNetworkInfo(online);
                // Resent sticky, so receivers registered now or later see the restored network.
                app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            case "brand":
                ShadowBuild.setBrand(rest);
                break;
            case "back":
                // Back goes to a showing dialog first, as it does on a device.
                if (shown instanceof Dialog) {
                    ((Dialog) shown).onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            default:
                System.out.println("Unknown step " + words[0] + ": tap, type, pick, wait, sms, push, online, brand or back");
        }
    }

    /** Runs the app until nothing changes for a second, printing each new screen and message. */
    private void settle() throws Exception {
        // quiet counts passes with no change, and any change resets it to 0, so the loop ends
        // after 100 quiet passes of about 10 ms each.
        for (int quiet = 0; quiet < 100; quiet++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each started activity is opened and resets quiet.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; quiet = 0) {
                open(next);
            }
            // Read before removal, since afterwards the finished screen is gone and nothing tells
            // whether the new top needs resuming.
            boolean topFinished = !screens.isEmpty() && top().isFinishing();
            // && runs pause, stop and destroy only on finishing screens; the null check only lets
            // that chain sit inside the predicate.
            screens.removeIf(screen -> screen.get().isFinishing() && screen.pause().stop().destroy() != null);
            if (topFinished && !screens.isEmpty()) {
                // The screen below a finished top comes back through restart and resume, as
                // Android returns to it.
                screens.get(screens.size() - 1).restart().resume();
            }
            Dialog dialog = null;
            // Of the shown dialogs, the last one still showing wins.
            for (Dialog candidate : ShadowDialog.getShownDialogs()) {
                dialog = candidate.isShowing() ? candidate : dialog;
            }
            // A dialog covers the activity, so the dialog is what gets described.
            shown = dialog != null ? dialog : screens.isEmpty() ? null : top();
            StringBuilder screen = new StringBuilder(shown == null ? "[no screen: the app is closed]\n"
                    : shown == dialog ? "[dialog]\n" : "[screen " + shown.getClass().getSimpleName() + "]\n");
            if (shown != null) {
                describe(root(), " ", screen);
            }
            // Only a changed rendering prints, so an idle pass stays silent.
            if (!screen.toString().equals(printed)) {
                printed = screen.toString();
                quiet = 0;
                System.out.print(printed);
            }
            for (; toasts < ShadowToast.shownToastCount(); toasts++, quiet = 0) {
                // The toast's text is read by reflection from the shadow's "text" field.
                Object toast = Shadow.extract(shadowOf(app).getShownToasts().get(toasts));
                System.out.println("[toast] " + ReflectionHelpers.getField(toast, "text"));
            }
            for (Notification posted : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                // add returns false for a notification already printed.
                if (notified.add(posted)) {
                    System.out.println("[notification] " + posted.extras.get(Notification.EXTRA_TITLE) + ": " + posted.extras.get(Notification.EXTRA_TEXT));
                }
            }
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; quiet = 0) {
                System.out.println("[service started] " + started.getComponent().getShortClassName());
                // Built and given one start command, so its onStartCommand runs here.
                service = Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
                        .create().startCommand(0, 1);
            }
            for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; quiet = 0) {
                System.out.println("[service stopped] " + stopped.getComponent().getShortClassName());
                // Destroys the service held in service, the one started last.
                service.destroy();
            }
            // The pause gives the back end time to answer between passes.
            Thread.sleep(10);
        }
    }

    private void open(Intent intent) throws ClassNotFoundException {
        // An implicit intent, or one for another app such as a store link, is printed and not run.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            System.out.println("[opens] " + intent);
            return;
        }
        // A cleared task destroys every screen before the new one is pushed.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            screens.forEach(screen -> screen.pause().stop().destroy());
            screens.clear();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The screen underneath is paused and stopped; a finishing one is left for settle to
        // destroy.
        if (!screens.isEmpty() && !top().isFinishing()) {
            screens.get(screens.size() - 1).pause().stop();
        }
        // setup brings the new top through create, start and resume.
        screens.add(Robolectric.buildActivity(type, intent).setup());
    }

    private Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    private View root() {
        // Views are searched and described in the dialog's window while one shows, else in the top
        // activity's.
        return shown instanceof Dialog ? ((Dialog) shown).getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** The visible view showing the text (its clickable parent when asked), or the first list. */
    private View find(View root, String text, boolean clickable) {
        View found = search(root, text, clickable);
        if (found == null) {
            throw new IllegalArgumentException("Nothing on the screen shows " + (text == null ? "a list" : text));
        }
        return found;
    }

    /**
     * Depth-first in child order; a view that is not VISIBLE hides its whole subtree, so GONE and
     * INVISIBLE views never match.
     */
    private static View search(View view, String text, boolean clickable) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // With no text, the first ListView matches. Otherwise the id name, or a TextView's text or
        // hint, must equal text exactly, e.g. "btn_next" matches the view with that id.
        if (text == null ? view instanceof ListView : text.equals(idName(view)) || view instanceof TextView
                && (text.equals(((TextView) view).getText().toString()) || text.equals(String.valueOf(((TextView) view).getHint())))) {
            View target = view;
            // Climbing stops at a clickable ancestor, or at the top view, whose parent is not a
            // View.
            while (clickable && !target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            return target;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = search(((ViewGroup) view).getChildAt(i), text, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A view without an id gives "", which an empty search text equals.
     */
    private static String idName(View view) {
        return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
    }

    /**
     * Renders each visible view on one line, indented one space per depth; invisible subtrees are
     * left out.
     */
    private static void describe(View view, String indent, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView field = (TextView) view;
            // An empty text falls back to the hint; with no hint either, the view prints nothing.
            CharSequence text = field.getText().length() > 0 ? field.getText() : field.getHint();
            if (text != null) {
                // Editable fields are bracketed, e.g. a blank field with the hint Mobile prints
                // "[Mobile]", and any error is appended.
                screen.append(indent).append(view instanceof EditText ? "[" + text + "]" : text)
                        .append(field.getError() != null ? "  (error: " + field.getError() + ")" : "").append('\n');
            }
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // Only images that have a drawable print, named by their id.
            screen.append(indent).append("(image ").append(idName(view)).append(")\n");
        } else if (view instanceof WebView) {
            screen.append(indent).append("(web page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append(")\n");
        }
        // A list prints its adapter items instead of its child views.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                screen.append(indent).append("- ").append(list.getItemAtPosition(i)).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + " ", screen);
            }
        }
    }
}
