/*
 * A printed walkthrough rather than an assertion test. It connects one PairedPhone node, starts
 * WatchActivity and waits for the watch's first request. It then plays the phone: it sends a
 * question, taps the first answer and sends percentages. After each step it prints the message the
 * watch sent, or the visible screen text, to standard out.
 */
package com.calvovik.irekon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PairedPhone;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: WatchActivity under Robolectric with the stand-in phone connected. It plays
 * the phone's part and prints what the watch screen shows after each step. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchActivityStart {

    private static final String PHONE = "phone";

    private WatchActivity activity;

    @Test
    public void start() throws InterruptedException {
        PairedPhone.connect(PHONE);
        activity = Robolectric.buildActivity(WatchActivity.class).setup().get();
        List<MessageEvent> received = PairedPhone.received(PHONE);
        // The first request comes from a background task, so this polls up to 500 times 10 ms
        // (about 5 s) and drains the main looper each time; if nothing arrives, get(0) below
        // throws.
        for (int i = 0; i < 500 && received.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        printReceived(received.get(0));

        phoneSends("/Irekon/send-question", "{\"question\":\"Is tea better than coffee?\","
                + "\"answer1\":\"Yes\",\"answer2\":\"No\",\"answer3\":\"Not sure\",\"answer4\":\"\","
                + "\"date_added\":\"2026-12-16 09:00:00\"}");
        printScreen();

        System.out.println("Tapping the first answer");
        activity.findViewById(R.id.yesBtn).performClick();
        // The tap's answer message is the newest entry in the node's inbox.
        printReceived(received.get(received.size() - 1));

        // This path has no leading slash, as in WatchActivityTest; answer4 is an empty string, so
        // that percentage line stays empty and printScreen skips it.
        phoneSends("Irekon/answer-response", "{\"answer1\":62,\"answer2\":30,\"answer3\":8,\"answer4\":\"\"}");
        printScreen();
    }

    private void phoneSends(String path, String json) {
        // A reply takes a moment; the watch's resend check tells replies apart by their time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        System.out.println("Phone sends " + path + " " + json);
        PairedPhone.send(path, json.getBytes());
        // 1500 ms of looper time lets delayed main-thread work run before the screen is read;
        // WatchActivityTest waits 1000 ms after percentages before checking them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private static void printReceived(MessageEvent event) {
        byte[] data = event.getData();
        System.out.println("Watch sent " + event.getPath() + (data == null ? "" : " " + new String(data)));
    }

    private void printScreen() {
        System.out.println("Screen:");
        printText(R.id.questionText);
        for (int id : new int[] {R.id.yesBtn, R.id.noBtn, R.id.notSureBtn, R.id.naBtn})
            printText(id);
        for (int id : new int[] {R.id.percent1, R.id.percent2, R.id.percent3, R.id.percent4})
            printText(id);
        printText(R.id.nextBtn);
        printText(R.id.ErrorText);
    }

    private void printText(int id) {
        TextView view = activity.findViewById(id);
        // Only shown views with text print, and buttons print in brackets, such as [Yes].
        if (view.isShown() && view.getText().length() > 0)
            System.out.println("  " + (view instanceof Button ? "[" + view.getText() + "]" : view.getText()));
    }
}
