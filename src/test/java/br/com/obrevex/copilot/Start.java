package br.com.obrevex.copilot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.service.notification.StatusBarNotification;

import app.overlay.AccountContext;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): runs MainActivity in Robolectric with the backend stand-in, signs in,
 * sends the bridge messages of -Dmessages (a file, one JSON a line) or -Dmessage (one JSON), and
 * prints what the screen and the app hold (the launcher's shortcuts among them).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        MainActivity activity = AppHarness.open();
        System.out.println("page: " + activity.webView.getUrl());
        System.out.println("sign-in: " + AppHarness.signIn(activity, System.getProperty("account", "driver-1")));
        List<String> messages = new ArrayList<>();
        String file = System.getProperty("messages", "");
        if (!file.isEmpty()) messages.addAll(Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8));
        String one = System.getProperty("message", "");
        if (!one.isEmpty()) messages.add(one);
        for (String line : messages) {
            if (line.trim().isEmpty()) continue;
            System.out.println("> " + line.trim());
            System.out.println("< " + AppHarness.send(activity, new JSONObject(line.trim())));
        }
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("account: " + AccountContext.getActiveAccountId(app));
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("service started: " + started);
        }
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("activity started: " + started);
        }
        for (ShortcutInfo shortcut : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            System.out.println("launcher shortcut: " + shortcut.getShortLabel() + " " + shortcut.getIntent().toUri(0));
        }
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification n = posted.getNotification();
            System.out.println("notification " + posted.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
