/*
 * Runs a watch screen that shows questions and answer buttons, with data exchanged with connected
 * phone nodes over the Wearable Message API. At creation it finds the connected nodes in the
 * background and asks each one for a question, sending the saved date_added value if one is
 * stored. onMessageReceived routes each incoming path to a UI update: a question JSON fills the
 * screen, an answer-response JSON swaps in the percentage grid, and the error paths show a
 * message. Tapping an answer sends dateAdded on that answer's path; Next or a left swipe then asks
 * for the following question. Every send records its payload, path and node, and the shared
 * lastMessageTime lets a timer decide whether to send again.
 */
package com.calvovik.irekon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchActivity extends Activity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, MessageApi.MessageListener {

    /**
     * Question text and up to four answer labels from the latest question JSON. An answer field is
     * written only when the JSON value is non-empty, so it can still hold an earlier question's
     * label while its button is hidden.
     */
    private String question;
    private String answer1;
    private String answer2;
    private String answer3;
    private String answer4;
    /**
     * date_added of the current question. It is the payload of every answer, question request and
     * open-site message, is stored under "savedDateAdded" when an answer is tapped, and is read
     * back at startup.
     */
    private String dateAdded;

    /**
     * Connected nodes. getNodes fills this on a background thread and onPostExecute assigns it
     * again; every send loops over it.
     */
    List<Node> nodes;

    private final String TAG = "Irekon";
    /**
     * One outgoing path per answer button. The payload is always dateAdded's bytes, so only the
     * path tells the phone which answer was chosen.
     */
    private static final String ONE_ANSWER_PATH = "/Irekon/answer-one";
    private static final String TWO_ANSWER_PATH = "/Irekon/answer-two";
    private static final String THREE_ANSWER_PATH = "/Irekon/answer-three";
    private static final String FOUR_ANSWER_PATH = "/Irekon/answer-four";

    /**
     * The first path carries incoming question JSON; the second is the outgoing request for a
     * question.
     */
    private static final String RECIEVE_QUESTION_PATH = "/Irekon/send-question";
    private static final String REQUEST_QUESTION_PATH = "/Irekon/get-question";

    /**
     * The first three are incoming status paths, matched exactly against event paths in
     * onMessageReceived; OPEN_WEBSITE_PATH is outgoing.
     */
    private static final String SERVER_ERROR_PATH = "/Irekon/server-error";
    private static final String ANSWER_RESPONSE_PATH = "Irekon/answer-response";
    private static final String NO_INTERNET_CONNECTION_PATH = "Irekon/no-internet";
    private static final String OPEN_WEBSITE_PATH = "Irekon/open-website";

    private GoogleApiClient mGoogleApiClient;
    private RelativeLayout layout;
    private ImageView calvovikLogo;
    private ImageView calvovikLogo1;
    private TextView questionTextView;
    private TextView errorTextView;
    private Button answer1Btn;
    private Button answer2Btn;
    private Button answer3Btn;
    private Button answer4Btn;
    private Button nextAnswerBtn;
    private Button openSiteBtn;


    private TextView percent1;
    private TextView percent2;
    private TextView percent3;
    private TextView percent4;

    private RelativeLayout rl;

    private GridLayout percentageLayout;
    private GridLayout gridLayout;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * The last message sent, which resendMessageToPhone repeats. Each sendMessageToPhone call
     * overwrites all three, so after a loop over several nodes only the last node's send is kept.
     */
    private byte[] savedPayload;
    private String savedPath;
    private Node savedNode;

    /**
     * Wall-clock milliseconds of the most recent incoming message on any path; it stays 0 until
     * the first one arrives.
     */
    private long lastMessageTime;
    /**
     * percentSwipe is true only while percentages are shown, and a left swipe acts only then.
     * startFlag makes the first question's button enabling happen once.
     */
    private boolean percentSwipe;
    private boolean startFlag;

    /**
     * Both fades last 1000 ms, the same delay switchToPercentages waits before it hides the faded
     * views.
     */
    private Animation fadeOut;
    private Animation fadeIn;

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rect_activity_watch);
        context = this;
        // Keeps the display on while this activity's window is visible.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /** Get shared preferences object and create an editor */
        prefs = getPreferences(MODE_PRIVATE);
        // getPreferences gives storage private to this activity; the click handlers reuse this
        // single editor.
        prefsEditor = prefs.edit();

        /** Initialize all the widgets */
        answer2Btn = findViewById(R.id.noBtn);
        answer1Btn = findViewById(R.id.yesBtn);
        answer3Btn = findViewById(R.id.notSureBtn);
        answer4Btn = findViewById(R.id.naBtn);
        nextAnswerBtn = findViewById(R.id.nextBtn);
        // Next stays disabled until a percentage response arrives.
        nextAnswerBtn.setEnabled(false);
        openSiteBtn = findViewById(R.id.openSiteBtn);
        calvovikLogo = findViewById(R.id.calvovikLogo);
        calvovikLogo1 = findViewById(R.id.calvovikLogo1);

        percent1 = findViewById(R.id.percent1);
        percent2 = findViewById(R.id.percent2);
        percent3 = findViewById(R.id.percent3);
        percent4 = findViewById(R.id.percent4);

        percentageLayout = findViewById(R.id.percentageLayout);
        gridLayout = findViewById(R.id.gridLayout);
        percentSwipe = false;
        startFlag = false;
        lastMessageTime = 0;

        fadeOut = new AlphaAnimation(1.0f,0.0f);
        fadeOut.setDuration(1000);
        fadeIn = new AlphaAnimation(0.0f,1.0f);
        fadeIn .setDuration(1000);


        /** Load the saved dateAdded if there is one */
        Log.d(TAG,"Not in debug");
        // A stored date lets the first request tell the phone which question was answered last.
        if(prefs.contains("savedDateAdded")){
            Log.d(TAG, "Found saved dateAdded " + prefs.getString("savedDateAdded", null));
            dateAdded = prefs.getString("savedDateAdded",null);
        }


        rl = findViewById(R.id.mainLayout);
        // Only the left swipe does anything; the other three callbacks are left empty.
        rl.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeTop() {
            }
            public void onSwipeRight() {

            }
            public void onSwipeLeft() {
                Log.d(TAG,"Swipe Left");
                // The flag is cleared before the requests are sent, so a second left swipe before
                // the next percentages arrive sends nothing.
                if(percentSwipe) {
                    percentSwipe = false;
                    nextAnswerBtn.setEnabled(false);
                    for (Node node : nodes) {
                        sendMessageToPhone(dateAdded.getBytes(), REQUEST_QUESTION_PATH, node);
                    }
                }
            }
            public void onSwipeBottom() {
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the main layout goes to the inherited gestureDetector, and its
                // return value tells the framework whether the event was consumed.
                return gestureDetector.onTouchEvent(event);
            }

        });


        // Styles and sizes the widgets on the UI thread. The answer buttons start disabled and are
        // enabled by the first question message.
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        /** Setting all buttons and the nextAnswer button according to the calvovik theme */
                        answer1Btn.getBackground().setColorFilter(new LightingColorFilter(0xFF000000, 0x9edc0a));
                        answer2Btn.getBackground().setColorFilter(new LightingColorFilter(0xFF000000, 0x9edc0a));
                        answer3Btn.getBackground().setColorFilter(new LightingColorFilter(0xFF000000, 0x9edc0a));
                        answer4Btn.getBackground().setColorFilter(new LightingColorFilter(0xFF000000, 0x9edc0a));
                        nextAnswerBtn.getBackground().setColorFilter(new LightingColorFilter(0xFF000000, 0x9edc0a));
                        openSiteBtn.getBackground().setColorFilter(new LightingColorFilter(0xFF000000, 0x9edc0a));
                        setButtonsEnabled(false);
                        Display display = getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int width = size.x;
                        // Splits the screen width evenly across the percentage grid's columns; for
                        // example, a 320 px screen with 2 columns gives each cell 160 px.
                        int requiredWidth = width / percentageLayout.getColumnCount();

                        GridLayout.LayoutParams params = (GridLayout.LayoutParams)percent1.getLayoutParams();
                        params.width = requiredWidth;
                        percent1.setLayoutParams(params);

                        GridLayout.LayoutParams params2 = (GridLayout.LayoutParams)percent2.getLayoutParams();
                        params2.width = requiredWidth;
                        percent2.setLayoutParams(params2);

                        GridLayout.LayoutParams params3 = (GridLayout.LayoutParams)percent3.getLayoutParams();
                        params3.width = requiredWidth;
                        percent3.setLayoutParams(params3);

                        GridLayout.LayoutParams params4 = (GridLayout.LayoutParams)percent4.getLayoutParams();
                        params4.width = requiredWidth;
                        percent4.setLayoutParams(params4);


                        // The button widths are written into their existing LayoutParams without
                        // calling setLayoutParams here; onWindowFocusChanged later calls
                        // setLayoutParams on these same objects when it sets heights.
                        GridLayout.LayoutParams params5 = (GridLayout.LayoutParams)answer1Btn.getLayoutParams();
                        params5.width = requiredWidth;

                        GridLayout.LayoutParams params6 = (GridLayout.LayoutParams)answer2Btn.getLayoutParams();
                        params6.width = requiredWidth;

                        GridLayout.LayoutParams params7 = (GridLayout.LayoutParams)answer3Btn.getLayoutParams();
                        params7.width = requiredWidth;

                        GridLayout.LayoutParams params8 = (GridLayout.LayoutParams)answer4Btn.getLayoutParams();
                        params8.width = requiredWidth;

                    }
                }
        );



        layout = findViewById(R.id.layout);
        questionTextView = findViewById(R.id.questionText);
        errorTextView = findViewById(R.id.ErrorText);

        /** Build the GoogleApi client */
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .build();

        // getNodes blocks on await, so it runs in doInBackground. onPostExecute runs on the UI
        // thread, where it stores the list and sends the first requests.
        new AsyncTask<Void, Void, List<Node>>(){
            @Override
            protected List<Node> doInBackground(Void... params){
                return getNodes();
            }

            @Override
            protected void onPostExecute(List<Node> nodeList) {
                nodes = nodeList;
                        // One question request per node, with a null payload when no date was
                        // saved and the saved date otherwise.
                        for (Node node : nodes) {

                        /** If no dateAdded object is found request a new question from the phone*/
                            if(dateAdded == null)
                                sendMessageToPhone(null, REQUEST_QUESTION_PATH, node);

                        /** A dateAdded object was found, send it along with the request */
                            else
                                sendMessageToPhone(dateAdded.getBytes(),REQUEST_QUESTION_PATH, node);
                    }
               }
        }.execute();
        // Each answer handler disables all four answer buttons so a second vote cannot be sent,
        // then sends the answer and stores the date. commit writes synchronously, and it runs once
        // per node.
        answer1Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                for (Node node : nodes) {
                    setButtonsEnabled(false);
                    sendMessageToPhone(dateAdded.getBytes(), ONE_ANSWER_PATH, node);
                    /** Save this day in memory*/
                    prefsEditor.putString("savedDateAdded", dateAdded);
                    prefsEditor.commit();
                }

            }
        });

        answer2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Node node : nodes) {
                    setButtonsEnabled(false);
                    sendMessageToPhone(dateAdded.getBytes(), TWO_ANSWER_PATH, node);
                    /** Save this day in memory*/
                    prefsEditor.putString("savedDateAdded", dateAdded);
                    prefsEditor.commit();
                }
            }
        });

        answer3Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Node node : nodes) {
                    setButtonsEnabled(false);
                    sendMessageToPhone(dateAdded.getBytes(), THREE_ANSWER_PATH, node);
                    /** Save this day in memory*/
                    prefsEditor.putString("savedDateAdded", dateAdded);
                    prefsEditor.commit();
                }
            }
        });

        answer4Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Node node : nodes) {
                    setButtonsEnabled(false);
                    sendMessageToPhone(dateAdded.getBytes(), FOUR_ANSWER_PATH, node);
                    /** Save this day in memory*/
                    prefsEditor.putString("savedDateAdded", dateAdded);
                    prefsEditor.commit();
                }
            }
        });

        // Same request as the left swipe: Next disables itself and clears percentSwipe so it only
        // fires once per result screen.
        nextAnswerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Node node : nodes) {
                    nextAnswerBtn.setEnabled(false);
                    percentSwipe = false;
                    sendMessageToPhone(dateAdded.getBytes(), REQUEST_QUESTION_PATH, node);
                }
            }
        });
        // Tells every node to open the site, shows a parting message and closes the activity.
        openSiteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Node node : nodes) {
                    sendMessageToPhone(dateAdded.getBytes(), OPEN_WEBSITE_PATH,node);
                }
                errorTextView.setText("Opening site on Phone, Goodbye");
                openSiteBtn.setVisibility(View.INVISIBLE);
                calvovikLogo.setVisibility(View.VISIBLE);
                // The Handler is created on the UI thread inside onClick, so finish runs on the
                // main looper 3000 ms later.
                Handler closer = new Handler();
                closer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000);
            }
        });

    }

    /** Log connection failures */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "Failed to connect to Google Play Services");
    }
    /** Helper method called to establish connection */
    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onResume both call connect; the message listener is registered in
        // onConnected once the connection succeeds.
        mGoogleApiClient.connect();
    }
    /** Log successfull connection */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "Google API Client was connected");
        // Messages are registered here, after the connection succeeds, rather than in onCreate;
        // onPause and onStop remove the listener again.
        Wearable.MessageApi.addListener(mGoogleApiClient,this);
    }

    /** Log connection suspended */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "Connection to Google API client was suspended");
    }
    /** Route incoming messages to correct method */
    @Override
    public void onMessageReceived(final MessageEvent event){
        // Updated for every incoming path, including unmatched ones; the resend timer in
        // sendMessageToPhone compares against this value.
        lastMessageTime = System.currentTimeMillis();
        if(event.getPath().equals(RECIEVE_QUESTION_PATH)){

            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {

                            // Only the first question message enables the buttons here; later ones
                            // enable them again in the else branch below.
                            if(!startFlag) {
                                /** Enable all the buttons on start up */
                                setButtonsEnabled(true);
                                startFlag = true;
                            }

                            /** Switch to normal layout */
                            if(layout.getVisibility() == View.INVISIBLE) {
                                layout.setVisibility(View.VISIBLE);
                                errorTextView.setVisibility(View.INVISIBLE);
                                errorTextView.setText("");
                            }
                            /** check to see if were showing percentages, if so switch back to question layout */
                            if(nextAnswerBtn.getVisibility() == View.VISIBLE) {
                                percentSwipe = false;
                                questionTextView.setVisibility(View.VISIBLE);
                                percentageLayout.setVisibility(View.INVISIBLE);
                                gridLayout.setVisibility(View.VISIBLE);
                                nextAnswerBtn.setVisibility(View.INVISIBLE);
                                nextAnswerBtn.setEnabled(false);
                            }

                            /** Generate a Json object with the main elements */
                            String resultString = new String(event.getData());
                            // A missing key throws JSONException, which skips the rest of the
                            // parsing, including dateAdded. question then keeps its previous
                            // value, or stays null if none was ever set.
                            try {
                                JSONObject jsonResult = new JSONObject(resultString);
                                question = jsonResult.getString("question");

                                if(!jsonResult.getString("answer1").equals(""))
                                {
                                    answer1Btn.setVisibility(View.VISIBLE);
                                    answer1 = jsonResult.getString("answer1");
                                }
                                else
                                    answer1Btn.setVisibility(View.INVISIBLE);

                                if(!jsonResult.getString("answer2").equals("")){
                                    answer2Btn.setVisibility(View.VISIBLE);
                                    answer2 = jsonResult.getString("answer2");
                                }
                                else
                                    answer2Btn.setVisibility(View.INVISIBLE);

                                if(!jsonResult.getString("answer3").equals("")){
                                    answer3Btn.setVisibility(View.VISIBLE);
                                    answer3 = jsonResult.getString("answer3");
                                }
                                else
                                    answer3Btn.setVisibility(View.INVISIBLE);

                                if(!jsonResult.getString("answer4").equals("")){
                                    answer4Btn.setVisibility(View.VISIBLE);
                                    answer4 = jsonResult.getString("answer4");
                                }
                                else
                                    answer4Btn.setVisibility(View.INVISIBLE);

                                dateAdded = jsonResult.getString("date_added");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Log.d(TAG,"Question object is "+resultString);
                            // This exact question text means there are no more questions: the end
                            // screen and the open-site button are shown instead of the question.
                            if(question.equals("No more questions available")){
                                Log.d(TAG,"No more questions");

                                layout.setVisibility(View.INVISIBLE);
                                errorTextView.setVisibility(View.VISIBLE);
                                errorTextView.setText("No more questions available \n Thanks for Voting!");
                                errorTextView.setTextSize(20);
                                openSiteBtn.setEnabled(true);
                                openSiteBtn.setVisibility(View.VISIBLE);
                                calvovikLogo1.setVisibility(View.VISIBLE);
                            }
                            else{
                                // Hidden buttons are enabled here too but stay invisible. Their
                                // text may be an earlier label, because empty answers leave the
                                // fields unchanged.
                                setButtonsEnabled(true);
                                questionTextView.setText(question);
                                answer1Btn.setText(answer1);
                                answer2Btn.setText(answer2);
                                answer3Btn.setText(answer3);
                                answer4Btn.setText(answer4);
                            }
                        }

                    }
            );
        }
        if(event.getPath().equals(SERVER_ERROR_PATH)){
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {

                            // Hides the question layout and shows the error text; the next
                            // question message restores the layout.
                            layout.setVisibility(View.INVISIBLE);
                            errorTextView.setVisibility(View.VISIBLE);
                            errorTextView.setText("Server Error");
                        }
                    }
            );
        }
        if(event.getPath().equals(NO_INTERNET_CONNECTION_PATH)){
            Log.d(TAG, "No internet connection");
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {

                            layout.setVisibility(View.INVISIBLE);
                            errorTextView.setVisibility(View.VISIBLE);
                            errorTextView.setText("Please enable Wifi");

                            // This Handler is created inside the UI runnable, so the delayed
                            // resend runs on the main looper. After 3000 ms it repeats the last
                            // saved message, so the request is retried once per no-internet reply.
                            Handler sender = new Handler();
                            sender.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                        resendMessageToPhone();
                                }
                            }, 3000);
                        }
                    }
            );
        }

        if(event.getPath().equals(ANSWER_RESPONSE_PATH))
        {
            Log.d(TAG, "Getting percentages");
            /** Generate a json object with all percentages */
           runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            /** Generate a Json object with the main elements */
                            String resultString = new String(event.getData());
                            try {
                                JSONObject jsonResult = new JSONObject(resultString);
                                /** If one of the percentages is empty then that element should be empty */
                                if(!jsonResult.get("answer1").toString().equals("")) {
                                        percent1.setText(answer1Btn.getText()+": "+jsonResult.getInt("answer1")+"%");
                                    }
                                else{
                                        percent1.setText("");
                                    }

                                if(!jsonResult.get("answer2").toString().equals("")) {
                                        percent2.setText(answer2Btn.getText() + ": " + jsonResult.getInt("answer2") + "%");
                                    }
                                else{
                                        percent2.setText("");
                                    }

                                    if(!jsonResult.get("answer3").toString().equals("")) {
                                        percent3.setText(answer3Btn.getText() + ": " + jsonResult.getInt("answer3") + "%");
                                    }
                                else{
                                        percent3.setText("");
                                    }

                                    if(!jsonResult.get("answer4").toString().equals("")) {
                                        percent4.setText(answer4Btn.getText() + ": " + jsonResult.getInt("answer4") + "%");
                                    }
                                else{
                                        percent4.setText("");
                                    }

                                    // Called only after all four labels are set; a JSONException
                                    // skips the switch, and the question view stays.
                                    switchToPercentages();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        }
    }
    /** Helper method called to establish connection after un pausing */
    @Override
    protected void onResume(){
        super.onResume();
        mGoogleApiClient.connect();
    }
    /** Helper method to close connection when not in focus */
    @Override
    protected void onPause(){
        super.onPause();
        // Removing the listener and disconnecting here means no messages are delivered while
        // paused; onResume reconnects and onConnected registers the listener again.
        Wearable.MessageApi.removeListener(mGoogleApiClient,this);
        mGoogleApiClient.disconnect();
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Repeats the onPause teardown.
        Wearable.MessageApi.removeListener(mGoogleApiClient,this);
        mGoogleApiClient.disconnect();
    }

    /**
     * Assigns the nodes field as well as returning the same list. await blocks until the
     * connected-node result is ready, so this must not run on the UI thread.
     */
    private List<Node> getNodes(){
        nodes = new ArrayList<>();
        NodeApi.GetConnectedNodesResult rawNodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
        for(Node node : rawNodes.getNodes()){
            nodes.add(node);
        }

        return nodes;
    }

    /**
     * Records the message for later resends, sends it without waiting for the result, then
     * schedules a check 5000 ms later.
     */
    private void sendMessageToPhone(byte[] payload, String path, Node node){
        savedPayload = payload;
        savedPath = path;
        savedNode = node;
        Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), path, payload);
        /** Resend if no message has arrived within five seconds */
        Handler resendCheckHandler = new Handler();
        resendCheckHandler.postDelayed(new Runnable(){
            // Captures lastMessageTime at send time. onMessageReceived overwrites lastMessageTime on
            // every incoming message, so the check below fires only if nothing at all arrived within
            // the 5000 ms window.
            Long sentTime = lastMessageTime;

            @Override
            public void run() {
                // The Long is unboxed for comparison. For example, if lastMessageTime is 1000 at
                // send time and a reply sets it to 3000, nothing is sent again; if no message
                // arrives, both are 1000 and the message is resent once, since a resend schedules
                // no new check.
                if(sentTime.equals(lastMessageTime)){
                    Log.d(TAG, "No response, resending");
                    resendMessageToPhone();
                }
            }
        }, 5000);
    }

    private void resendMessageToPhone(){
        // Repeats the saved send exactly; it does not update the saved fields, lastMessageTime or
        // any timer.
        Wearable.MessageApi.sendMessage(mGoogleApiClient,savedNode.getId(),savedPath,savedPayload);
    }



    /**
     * Covers only the four answer buttons; Next and the open-site button are enabled separately.
     */
    private void setButtonsEnabled(boolean value) {
        answer1Btn.setEnabled(value);
        answer2Btn.setEnabled(value);
        answer3Btn.setEnabled(value);
        answer4Btn.setEnabled(value);
    }

    /**
     * View heights are known only after layout, so the rows are sized here; this runs on every
     * focus change and recomputes each time.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        /** Get the required height for the percent TextViews */
                        int rowHeight = percentageLayout.getHeight()/percentageLayout.getRowCount();

                        GridLayout.LayoutParams params = (GridLayout.LayoutParams)percent1.getLayoutParams();
                        params.height = rowHeight;
                        percent1.setLayoutParams(params);

                        GridLayout.LayoutParams params2 = (GridLayout.LayoutParams)percent2.getLayoutParams();
                        params2.height = rowHeight;
                        percent2.setLayoutParams(params2);

                        GridLayout.LayoutParams params3 = (GridLayout.LayoutParams)percent3.getLayoutParams();
                        params3.height = rowHeight;
                        percent3.setLayoutParams(params3);

                        GridLayout.LayoutParams params4 = (GridLayout.LayoutParams)percent4.getLayoutParams();
                        params4.height = rowHeight;
                        percent4.setLayoutParams(params4);

                        // The same variable is reused for the answer grid, which is sized from its
                        // own height and row count.
                        rowHeight = gridLayout.getHeight()/gridLayout.getRowCount();
                        
                        GridLayout.LayoutParams params5 = (GridLayout.LayoutParams)answer1Btn.getLayoutParams();
                        params5.height = rowHeight;
                        answer1Btn.setLayoutParams(params5);

                        GridLayout.LayoutParams params6 = (GridLayout.LayoutParams)answer2Btn.getLayoutParams();
                        params6.height = rowHeight;
                        answer2Btn.setLayoutParams(params6);

                        GridLayout.LayoutParams params7 = (GridLayout.LayoutParams)answer3Btn.getLayoutParams();
                        params7.height = rowHeight;
                        answer3Btn.setLayoutParams(params7);

                        GridLayout.LayoutParams params8 = (GridLayout.LayoutParams)answer4Btn.getLayoutParams();
                        params8.height = rowHeight;
                        answer4Btn.setLayoutParams(params8);
                    }
                }
        );
    }

    /**
     * Shows the percentage view with a cross-fade from the question view.
     */
    public void switchToPercentages(){
        runOnUiThread(
                new Runnable() {
        @Override
        public void run() {
            // The percentage grid and Next become visible at once so their fade-in can be seen.
            nextAnswerBtn.setVisibility(View.VISIBLE);
            percentageLayout.setVisibility(View.VISIBLE);
            questionTextView.startAnimation(fadeOut);
            percentageLayout.startAnimation(fadeIn);
            gridLayout.startAnimation(fadeOut);
            nextAnswerBtn.startAnimation(fadeIn);
            Handler visibilityHandle = new Handler();
            // An AlphaAnimation does not keep its final state by default, so without this hide the
            // faded views would reappear after 1000 ms.
            visibilityHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    questionTextView.setVisibility(View.INVISIBLE);
                    gridLayout.setVisibility(View.INVISIBLE);
                }
            }, 1000);

            // Next and the left swipe are enabled immediately, before the fade finishes.
            nextAnswerBtn.setEnabled(true);
            percentSwipe = true;
        } }
        );
    }

}
