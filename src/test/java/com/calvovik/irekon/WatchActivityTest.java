/*
 * Robolectric tests that drive WatchActivity the way the phone would. Each test resets
 * PairedPhone, connects a node and launches the activity. It then feeds messages through
 * PairedPhone.send and checks both the screen and the node's inbox of messages the watch sent.
 * Main-looper time only moves when a test advances it, so the 5 s resend, the 3 s wifi retry and
 * the 3 s close can be pinned to within 100 ms. Helpers build question JSON, wait for the first
 * background request, play a left swipe and read views by id.
 */
package com.calvovik.irekon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PairedPhone;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WatchActivityTest {

    private static final String PHONE = "phone";
    private static final String DATE = "2026-12-16 09:00:00";
    /**
     * The fourth answer is empty, so the fourth button should hide and the fourth percentage line
     * stay blank.
     */
    private static final String QUESTION = question("Tea?", "Yes", "No", "Maybe", "");
    /**
     * answer4 is an empty string rather than a number, to match the empty fourth answer.
     */
    private static final String PERCENTAGES = "{\"answer1\":62,\"answer2\":30,\"answer3\":8,\"answer4\":\"\"}";

    private ActivityController<WatchActivity> controller;
    private WatchActivity activity;
    private List<MessageEvent> received;

    /**
     * Builds the send-question JSON with no escaping, so arguments must not contain quotes or
     * backslashes; question("Q","A") gives {"question":"Q","answer1":"A","date_added":DATE}.
     */
    private static String question(String question, String... answers) {
        StringBuilder json = new StringBuilder("{\"question\":\"" + question + "\"");
        for (int i = 0; i < answers.length; i++)
            json.append(",\"answer").append(i + 1).append("\":\"").append(answers[i]).append('"');
        return json.append(",\"date_added\":\"" + DATE + "\"}").toString();
    }

    @Before
    public void connectPhone() {
        // PairedPhone is static, so reset first; otherwise listeners from an earlier test's
        // activity would hear this test's messages, and Play services could still be marked
        // unavailable.
        PairedPhone.reset();
        PairedPhone.connect(PHONE);
        // This is the node's live list, so later messages from the watch appear in it without
        // fetching it again.
        received = PairedPhone.received(PHONE);
    }

    /** Starts WatchActivity and waits for its first request, which a background task sends. */
    private void launch() throws InterruptedException {
        // Polls up to 500 times 10 ms until the inbox grows past its size before launch, idling
        // the looper each time; on timeout it returns quietly and later assertions fail.
        int before = received.size();
        controller = Robolectric.buildActivity(WatchActivity.class).setup();
        activity = controller.get();
        for (int i = 0; i < 500 && received.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Moves the main looper's clock forward by millis and runs everything due by then.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void phoneSends(String path, String json) {
        // A reply takes a moment; the watch's resend check tells replies apart by their time.
        idle(200);
        PairedPhone.send(path, json == null ? null : json.getBytes());
        // No extra time passes after the send, so timed work such as the 5 s resend stays pending
        // for the test to advance.
        idle(0);
    }

    private void showPercentages() throws InterruptedException {
        launch();
        phoneSends("/Irekon/send-question", QUESTION);
        view(R.id.yesBtn).performClick();
        phoneSends("Irekon/answer-response", PERCENTAGES);
        // Percentages are checked only after this extra second, so work the watch delays by up to
        // a second has run.
        idle(1000);
    }

    private MessageEvent last() {
        return received.get(received.size() - 1);
    }

    private static String payload(MessageEvent event) {
        return event.getData() == null ? null : new String(event.getData());
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void swipeLeft() {
        View main = view(R.id.mainLayout);
        // Down at x 300, move to 200, up at 20 within 40 ms, with y fixed at 5: a 280 px leftward
        // gesture with no vertical travel.
        long down = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 5, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 200, 5, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 20, 5, 0));
    }

    @Test
    public void launchAsksEachNodeForAQuestionWithoutPayload() throws InterruptedException {
        // A second node shows that the first request goes to every connected node, each time with
        // a null payload.
        PairedPhone.connect("tablet");
        launch();
        idle(200);
        for (String node : new String[] {PHONE, "tablet"}) {
            MessageEvent request = PairedPhone.received(node).get(0);
            assertEquals("/Irekon/get-question", request.getPath());
            assertNull(payload(request));
        }
    }

    @Test
    public void laterLaunchSendsTheSavedDate() throws InterruptedException {
        launch();
        phoneSends("/Irekon/send-question", QUESTION);
        view(R.id.yesBtn).performClick();
        // Destroying and relaunching shows that the answered question's date survives and becomes
        // the next get-question payload.
        controller.pause().stop().destroy();

        launch();
        assertEquals("/Irekon/get-question", last().getPath());
        assertEquals(DATE, payload(last()));
    }

    @Test
    public void questionFillsTheScreenAndAnEmptyAnswerHidesItsButton() throws InterruptedException {
        launch();
        // Answer buttons stay disabled until a question arrives.
        assertFalse(view(R.id.yesBtn).isEnabled());
        phoneSends("/Irekon/send-question", QUESTION);
        assertEquals("Tea?", text(R.id.questionText));
        assertEquals("Yes", text(R.id.yesBtn));
        assertEquals("No", text(R.id.noBtn));
        assertEquals("Maybe", text(R.id.notSureBtn));
        assertTrue(view(R.id.yesBtn).isEnabled());
        assertEquals(View.INVISIBLE, view(R.id.naBtn).getVisibility());

        // An empty first answer hides the first button, while the now-filled fourth answer becomes
        // visible.
        phoneSends("/Irekon/send-question", question("Milk?", "", "A", "B", "C"));
        assertEquals(View.INVISIBLE, view(R.id.yesBtn).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.naBtn).getVisibility());
        assertEquals("C", text(R.id.naBtn));
    }

    @Test
    public void eachAnswerButtonSendsItsPathWithTheDate() throws InterruptedException {
        launch();
        int[] buttons = {R.id.yesBtn, R.id.noBtn, R.id.notSureBtn, R.id.naBtn};
        String[] paths = {"one", "two", "three", "four"};
        for (int i = 0; i < buttons.length; i++) {
            // A new question before each tap enables the buttons again, since a tap leaves its
            // button disabled.
            phoneSends("/Irekon/send-question", question("Q", "A", "B", "C", "D"));
            view(buttons[i]).performClick();
            assertEquals("/Irekon/answer-" + paths[i], last().getPath());
            assertEquals(DATE, payload(last()));
            assertFalse(view(buttons[i]).isEnabled());
        }
        // Mode 0 is the private preferences file, where the answered date is kept under
        // savedDateAdded.
        assertEquals(DATE, activity.getPreferences(0).getString("savedDateAdded", null));
    }

    @Test
    public void percentagesShowLinesAndTheNextButton() throws InterruptedException {
        showPercentages();
        assertEquals("Yes: 62%", text(R.id.percent1));
        assertEquals("No: 30%", text(R.id.percent2));
        assertEquals("Maybe: 8%", text(R.id.percent3));
        assertEquals("", text(R.id.percent4));
        assertEquals(View.VISIBLE, view(R.id.percentageLayout).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.gridLayout).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.questionText).getVisibility());
        assertTrue(view(R.id.nextBtn).isShown());
        assertTrue(view(R.id.nextBtn).isEnabled());
    }

    @Test
    public void nextButtonAsksForAQuestionWithTheDate() throws InterruptedException {
        showPercentages();
        view(R.id.nextBtn).performClick();
        assertEquals("/Irekon/get-question", last().getPath());
        assertEquals(DATE, payload(last()));
        // A tapped Next is disabled, and it hides once the next question arrives.
        assertFalse(view(R.id.nextBtn).isEnabled());

        phoneSends("/Irekon/send-question", QUESTION);
        assertEquals(View.VISIBLE, view(R.id.questionText).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.percentageLayout).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.nextBtn).getVisibility());
    }

    @Test
    public void leftSwipeAsksForAQuestionOnlyOnThePercentageScreen() throws InterruptedException {
        launch();
        phoneSends("/Irekon/send-question", QUESTION);
        int before = received.size();
        swipeLeft();
        assertEquals(before, received.size());

        view(R.id.yesBtn).performClick();
        phoneSends("Irekon/answer-response", PERCENTAGES);
        idle(1000);
        before = received.size();
        swipeLeft();
        assertEquals(before + 1, received.size());
        assertEquals("/Irekon/get-question", last().getPath());
        assertEquals(DATE, payload(last()));
        // A second swipe sends nothing, so one percentage screen yields one request.
        swipeLeft();
        assertEquals(before + 1, received.size());
    }

    @Test
    public void lastQuestionShowsTheThanksScreen() throws InterruptedException {
        launch();
        // This question text with four empty answers switches the watch to the thanks screen
        // instead of a question.
        phoneSends("/Irekon/send-question", question("No more questions available", "", "", "", ""));
        assertEquals(View.INVISIBLE, view(R.id.layout).getVisibility());
        assertEquals("No more questions available \n Thanks for Voting!", text(R.id.ErrorText));
        assertTrue(view(R.id.ErrorText).isShown());
        assertTrue(view(R.id.openSiteBtn).isShown());
        assertTrue(view(R.id.calvovikLogo1).isShown());
    }

    @Test
    public void websiteButtonAsksThePhoneAndCloses() throws InterruptedException {
        launch();
        phoneSends("/Irekon/send-question", question("No more questions available", "", "", "", ""));
        view(R.id.openSiteBtn).performClick();
        // The watch sends this path without a leading slash.
        assertEquals("Irekon/open-website", last().getPath());
        assertEquals("Opening site on Phone, Goodbye", text(R.id.ErrorText));
        assertFalse(view(R.id.openSiteBtn).isShown());
        assertTrue(view(R.id.calvovikLogo).isShown());
        // The activity finishes 3 s after the tap: not at 2.9 s, but by 3.0 s.
        idle(2900);
        assertFalse(activity.isFinishing());
        idle(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverErrorIsShown() throws InterruptedException {
        launch();
        // server-error carries no payload; a later question brings the layout back and hides the
        // error.
        phoneSends("/Irekon/server-error", null);
        assertEquals(View.INVISIBLE, view(R.id.layout).getVisibility());
        assertEquals("Server Error", text(R.id.ErrorText));
        assertTrue(view(R.id.ErrorText).isShown());

        phoneSends("/Irekon/send-question", QUESTION);
        assertEquals(View.VISIBLE, view(R.id.layout).getVisibility());
        assertFalse(view(R.id.ErrorText).isShown());
    }

    @Test
    public void noInternetAsksForWifiAndResendsAfterThreeSeconds() throws InterruptedException {
        launch();
        // The retry is a second get-question 3 s later, so the inbox goes from 1 to 2 between 2.9
        // s and 3.0 s.
        phoneSends("Irekon/no-internet", null);
        assertEquals("Please enable Wifi", text(R.id.ErrorText));
        assertTrue(view(R.id.ErrorText).isShown());
        idle(2900);
        assertEquals(1, received.size());
        idle(100);
        assertEquals(2, received.size());
        assertEquals("/Irekon/get-question", last().getPath());
    }

    @Test
    public void unansweredMessageIsSentOnceMoreAfterFiveSeconds() throws InterruptedException {
        launch();
        // With no reply, the first request is resent once at 5 s and never again, even 10 s later.
        idle(4900);
        assertEquals(1, received.size());
        idle(100);
        assertEquals(2, received.size());
        assertEquals("/Irekon/get-question", last().getPath());
        idle(10000);
        assertEquals(2, received.size());
    }

    @Test
    public void answeredMessageIsNotSentAgain() throws InterruptedException {
        launch();
        // Any reply, even on a path the watch does not handle, stops the 5 s resend.
        phoneSends("Irekon/unknown-path", null);
        idle(10000);
        assertEquals(1, received.size());
    }

    @Test
    public void pausedScreenHearsNothingUntilResumed() throws InterruptedException {
        launch();
        // A message sent while paused is lost, not queued; after resume, only a new message
        // changes the screen.
        controller.pause();
        phoneSends("/Irekon/server-error", null);
        assertFalse(view(R.id.ErrorText).isShown());

        controller.resume();
        phoneSends("/Irekon/server-error", null);
        assertEquals("Server Error", text(R.id.ErrorText));
    }

    @Test
    public void failedConnectionIsLoggedAndHearsNothing() {
        // With Play services unavailable, the activity must log this error under tag Irekon, and
        // messages sent afterwards change nothing on screen.
        PairedPhone.setPlayServicesAvailable(false);
        activity = Robolectric.buildActivity(WatchActivity.class).setup().get();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Irekon"))
            logged |= item.type == Log.ERROR && item.msg.equals("Failed to connect to Google Play Services");
        assertTrue(logged);
        phoneSends("/Irekon/server-error", null);
        assertFalse(view(R.id.ErrorText).isShown());
    }
}
