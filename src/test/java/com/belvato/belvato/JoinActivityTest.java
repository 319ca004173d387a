/*
 * Robolectric tests for the join form, run against an in-memory database and a local SMS gateway.
 * setUp wipes the Users tree, seeds ANIL1, signs that user in, points the app at a fresh gateway
 * through the sms.gateway.url property and launches the activity from the launcher intent. Each
 * test fills the form, clicks register and runs the main looper until posted work finishes.
 * Results are checked in three places: toasts and the latest alert dialog, the Users tree read
 * back through read(), and the forms the gateway kept.
 */
package com.belvato.belvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import smsgateway.SmsGateway;

@RunWith(RobolectricTestRunner.class)
public class JoinActivityTest {
    /**
     * One process-wide tree backs every test, so setUp has to clear Users before each run.
     */
    private final DatabaseReference users = FirebaseDatabase.getInstance().getReference().child("Users");
    private SmsGateway gateway;
    private JoinActivity activity;

    @Before
    public void setUp() throws Exception {
        gateway = new SmsGateway();
        // Set before the activity starts; tearDown clears it so later tests never post to a
        // stopped gateway.
        System.setProperty("sms.gateway.url", gateway.url());
        // Writing null removes the node, dropping whatever earlier tests stored.
        users.setValue(null);
        users.child("ANIL1").child("email").setValue("anil@example.com");
        // ANIL1 is the only user with this email, and the registration tests expect ANIL1 as
        // sponsor.
        FirebaseAuth.getInstance().signIn("anil@example.com");
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Proves JoinActivity is the launcher activity before it is built from that same intent.
        assertEquals(JoinActivity.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(JoinActivity.class, launch).setup().get();
        // Drains work the activity posted to the main looper while starting.
        idle();
    }

    @After
    public void tearDown() {
        gateway.stop();
        System.clearProperty("sms.gateway.url");
    }

    @Test
    public void startsFromLauncherWithItsForm() {
        for (int id : new int[]{R.id.edfname, R.id.edlname, R.id.edfathername, R.id.edaddress, R.id.edemail, R.id.edphone,
                R.id.eddob, R.id.edaadhar, R.id.ednname, R.id.ednaddress, R.id.ednrelation, R.id.ednphone, R.id.edspilid, R.id.edtid}) {
            assertNotNull(((TextInputLayout) activity.findViewById(id)).getEditText());
        }
        for (int id : new int[]{R.id.rggender, R.id.rgpos, R.id.rgpay}) {
            assertEquals(2, ((RadioGroup) activity.findViewById(id)).getChildCount());
        }
        assertNotNull(activity.findViewById(R.id.btnreg));
        // The Up arrow must be enabled, and choosing home must finish the activity.
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registersMemberAndTextsThem() throws Exception {
        fill("Left", "Cash");
        register();
        // The SMS goes out off the main thread, so the success toast is polled for rather than
        // expected at once.
        awaitToast("An SMS has been sent to registered mobile number");
        // A Left choice stores the new id under ANIL1's lid; with only ANIL1 stored the expected
        // id is RAVI2, and keepsMemberWhoseIdIsNext shows a taken id being skipped.
        assertEquals("RAVI2", read().child("ANIL1/lid").getValue());
        DataSnapshot member = read().child("RAVI2");
        assertEquals("Ravi Kumar", member.child("name").getValue());
        assertEquals("9876543210", member.child("phone").getValue());
        assertEquals("Male", member.child("gender").getValue());
        assertEquals("ANIL1", member.child("sponsor").getValue());
        assertEquals("ANIL1", member.child("spillover").getValue());
        assertEquals("Cash", member.child("paymethod").getValue());
        // Cash leaves no transactionid node at all.
        assertFalse(member.child("transactionid").exists());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("User registered successfully !\n\nUser id : RAVI2", shadowOf(dialog).getMessage().toString());
        Map<String, String> sms = gateway.received().get(0);
        // The gateway receives the number with +91 in front, and the message carries the new user
        // id.
        assertEquals("+919876543210", sms.get("numbers"));
        assertTrue(sms.get("message").contains("UserID : RAVI2"));
        // Pressing the dialog's positive button closes the form.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registersOnTheRightWithTransactionId() throws Exception {
        fill("Right", "Online");
        // fill() has just picked Online, which makes this field visible.
        activity.edtid.getEditText().setText("TX42");
        register();
        awaitToast("An SMS has been sent to registered mobile number");
        assertEquals("RAVI2", read().child("ANIL1/rid").getValue());
        // Only the chosen side is written; lid stays absent.
        assertFalse(read().child("ANIL1/lid").exists());
        assertEquals("Online", read().child("RAVI2/paymethod").getValue());
        assertEquals("TX42", read().child("RAVI2/transactionid").getValue());
    }

    @Test
    public void answersMistakes() {
        // Each assertToast clicks register once and checks the latest toast, so these steps follow
        // the order the checks fire in: blank field, unknown spillover id, taken side, then no
        // side chosen.
        fill("Left", "Cash");
        activity.edlname.getEditText().setText("");
        assertToast("All * fields are compulsary");
        activity.edlname.getEditText().setText("Kumar");

        // An id with no node under Users is refused.
        activity.edspilid.getEditText().setText("NOBODY9");
        assertToast("Incorrect Spilover ID!");
        activity.edspilid.getEditText().setText("ANIL1");

        users.child("ANIL1/lid").setValue("SITA2");
        users.child("ANIL1/rid").setValue("GOPA3");
        assertToast("ANIL1 already has a left member");
        check(activity.rgpos, "Right");
        assertToast("ANIL1 already has a right member");

        // clearCheck leaves no position selected, which gets its own message.
        activity.rgpos.clearCheck();
        assertToast("Please select the position!");
        // None of the refused attempts above reached the gateway.
        assertTrue(gateway.received().isEmpty());

        // Freeing lid makes Left valid again, so the missing transaction id is the only thing that
        // stops this try; nothing is written and no SMS goes out.
        users.child("ANIL1/lid").setValue(null);
        check(activity.rgpos, "Left");
        check(activity.rgpay, "Online");
        register();
        assertTrue(ShadowToast.showedToast("Please enter tansaction ID"));
        assertFalse(read().child("RAVI2").exists());
        assertFalse(read().child("ANIL1/lid").exists());
        assertTrue(gateway.received().isEmpty());
    }

    @Test
    public void keepsMemberWhoseIdIsNext() throws Exception {
        // A stored RAVI3 pushes the new member to RAVI4 and leaves RAVI3's data as it was.
        users.child("RAVI3/name").setValue("Ravi Shankar");
        fill("Left", "Cash");
        register();
        awaitToast("An SMS has been sent to registered mobile number");
        assertEquals("RAVI4", read().child("ANIL1/lid").getValue());
        assertEquals("Ravi Shankar", read().child("RAVI3/name").getValue());
        assertEquals("Ravi Kumar", read().child("RAVI4/name").getValue());
    }

    @Test
    public void textsWithoutHoldingTheScreen() throws Exception {
        // The latch holds the gateway's answer until the test releases it, for at most 5 seconds.
        final CountDownLatch answer = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/send/", exchange -> {
            try {
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Length -1 sends the status with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        slow.start();
        // Overrides the URL that setUp set; tearDown still stops the default gateway and clears
        // the property.
        System.setProperty("sms.gateway.url", "http://127.0.0.1:" + slow.getAddress().getPort() + "/send/?");
        fill("Left", "Cash");
        register();
        // While the gateway still blocks, the dialog is already up and no toast has shown, so
        // sending did not hold the main thread.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getLatestToast());
        answer.countDown();
        awaitToast("An SMS has been sent to registered mobile number");
        slow.stop(0);
    }

    @Test
    public void showsTransactionIdOnlyForNonCash() {
        check(activity.rgpay, "Online");
        // The transaction field follows the pay choice both ways: Online shows it, Cash hides it.
        assertEquals(View.VISIBLE, activity.edtid.getVisibility());
        check(activity.rgpay, "Cash");
        assertEquals(View.GONE, activity.edtid.getVisibility());
    }

    /**
     * Fills 13 text fields from two arrays paired by index, so they must stay the same length and
     * order; edtid is left for tests to set, then gender, position and pay are picked by label.
     */
    private void fill(String position, String pay) {
        TextInputLayout[] fields = {activity.edfname, activity.edlname, activity.edfathername, activity.edaddress, activity.edemail,
                activity.edphone, activity.eddob, activity.edaadhar, activity.ednname, activity.ednaddress, activity.ednrel,
                activity.ednphone, activity.edspilid};
        String[] values = {"Ravi", "Kumar", "Mohan Kumar", "12 MG Road", "ravi@example.com", "9876543210", "01/02/1990",
                "123412341234", "Sita", "12 MG Road", "Wife", "9876500000", "ANIL1"};
        for (int i = 0; i < fields.length; i++) {
            fields[i].getEditText().setText(values[i]);
        }
        check(activity.rggender, "Male");
        check(activity.rgpos, position);
        check(activity.rgpay, pay);
    }

    /**
     * Clicks each button whose text equals the label; a label that matches none leaves the group
     * unchanged, and any child that isn't a RadioButton throws.
     */
    private static void check(RadioGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (button.getText().toString().equals(text)) {
                button.performClick();
            }
        }
    }

    /**
     * performClick runs the listener at once; idle then runs what it posted, such as database
     * reads.
     */
    private void register() {
        activity.btnreg.performClick();
        idle();
    }

    /**
     * Registers once, then compares the latest toast's text.
     */
    private void assertToast(String text) {
        register();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Polls up to 200 times, 25 ms apart (about 5 seconds), running the main looper each pass
        // so toasts posted back from the sending thread get shown.
        for (int i = 0; i < 200 && !ShadowToast.showedToast(text); i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The listener runs from a posted task, so idle() must come before the array is read; the
     * one-element array lets the anonymous listener hand back its snapshot. Each snapshot is a
     * copy, so take a new read() after every write.
     */
    private DataSnapshot read() {
        final DataSnapshot[] snapshot = new DataSnapshot[1];
        users.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snapshot[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return snapshot[0];
    }

    private static void idle() {
        // Runs the tasks already due on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
