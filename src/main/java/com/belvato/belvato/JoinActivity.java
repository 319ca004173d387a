/*
 * Registers a new member from a form and places them in a left/right tree stored under Users in
 * Firebase Realtime Database. On create, it looks up the signed-in user's own Users key by email
 * so it can be recorded as the sponsor, and the pay-method radio group toggles a transaction ID
 * field. The register button validates the form, then reads Users once to generate a unique ID and
 * check that the chosen spillover member has the free slot before writing the new record.
 * finalregisteruser then shows the new ID and sends a confirmation SMS from a background thread.
 */
package com.belvato.belvato;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class JoinActivity extends AppCompatActivity {
    /**
     * These are the form inputs, each read through getEditText; every one except edtid must be
     * non-empty before registration goes ahead.
     */
    TextInputLayout edfname, edlname, edfathername, edaddress, edemail, edphone, eddob, edaadhar, ednname, ednaddress, ednrel,ednphone, edspilid,edtid;
    /**
     * Gender and pay method must be selected when the button is clicked, while position is only
     * checked later, inside the database callback.
     */
    RadioGroup rggender, rgpos,rgpay;
    Button btnreg;
    /**
     * The rgpay listener sets this to the selected button's text, and any value other than "Cash"
     * makes a transaction ID required.
     */
    String paymethod;
    ActionBar actionBar;
    /**
     * uid is the signed-in user's own key under Users, found by email and stored as the new
     * member's sponsor; count holds the number of Users children as text and is the base for new
     * IDs.
     */
    String uid,count;
    /**
     * The progress dialog stays up from the click until validation fails, the database read fails
     * or finalregisteruser dismisses it.
     */
    ProgressDialog dialog;
    /**
     * The generated member ID is kept as a field so that the SMS thread can put it in its message.
     */
    String finalid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        edfname = (TextInputLayout) findViewById(R.id.edfname);
        edlname = (TextInputLayout) findViewById(R.id.edlname);
        edfathername = (TextInputLayout) findViewById(R.id.edfathername);
        edaddress = (TextInputLayout) findViewById(R.id.edaddress);
        edemail = (TextInputLayout) findViewById(R.id.edemail);
        edphone = (TextInputLayout) findViewById(R.id.edphone);
        eddob = (TextInputLayout) findViewById(R.id.eddob);
        edaadhar = (TextInputLayout) findViewById(R.id.edaadhar);
        ednname = (TextInputLayout) findViewById(R.id.ednname);
        ednaddress = (TextInputLayout) findViewById(R.id.ednaddress);
        ednrel = (TextInputLayout) findViewById(R.id.ednrelation);
        ednphone = (TextInputLayout) findViewById(R.id.ednphone);
        edspilid = (TextInputLayout) findViewById(R.id.edspilid);
        edtid=(TextInputLayout)findViewById(R.id.edtid);
        rggender = (RadioGroup) findViewById(R.id.rggender);
        rgpos = (RadioGroup) findViewById(R.id.rgpos);
        rgpay=(RadioGroup)findViewById(R.id.rgpay);
        btnreg = (Button) findViewById(R.id.btnreg);

        //DatabaseReference
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference();


        // Getting current user's details
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // A one-time read of the whole database finds which Users entry has the signed-in
        // account's email; the last match wins, and uid stays null if nothing matches.
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot childDataSnapshot : dataSnapshot.child("Users").getChildren()) {
                    // Both sides go through String.valueOf, so a missing value compares as the
                    // text "null" instead of throwing.
                    if (String.valueOf(childDataSnapshot.child("email").getValue()).equals(String.valueOf(user.getEmail()))) {
                        uid = String.valueOf(childDataSnapshot.getKey());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Keeps the transaction ID field in step with the pay method: "Cash" hides it, any other
        // choice shows it, and paymethod is refreshed on every change.
        rgpay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // A cleared group reports -1, and that case is skipped so findViewById is never
                // asked for a button that doesn't exist.
                if(rgpay.getCheckedRadioButtonId()!=-1){
                    RadioButton r=(RadioButton)findViewById(rgpay.getCheckedRadioButtonId());
                    paymethod=r.getText().toString();
                   if(paymethod.equals("Cash")){
                       edtid.setVisibility(View.GONE);
                       int selectedId = rgpay.getCheckedRadioButtonId();
                       r=(RadioButton)findViewById(selectedId);
                       paymethod=r.getText().toString();

                   }
                   else{
                       edtid.setVisibility(View.VISIBLE);
                       int selectedId = rgpay.getCheckedRadioButtonId();
                       r=(RadioButton)findViewById(selectedId);
                       paymethod=r.getText().toString();


                   }
                }
            }
        });

        btnreg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before validation runs, so every failing branch below has to
                // dismiss it again.
                dialog = new ProgressDialog(JoinActivity.this);
                dialog.setCancelable(false);
                dialog.setMessage("Registering...");
                dialog.show();

                // Checks every required text field for empty text, plus gender and pay method; the
                // position group is not part of this check.
                if (edfname.getEditText().getText().toString().equals("") || edlname.getEditText().getText().toString().equals("") ||
                        edfathername.getEditText().getText().toString().equals("") || edaddress.getEditText().getText().toString().equals("") ||
                        edemail.getEditText().getText().toString().equals("") || edphone.getEditText().getText().toString().equals("") ||
                        eddob.getEditText().getText().toString().equals("") || edaadhar.getEditText().getText().toString().equals("") ||
                        ednname.getEditText().getText().toString().equals("") || ednaddress.getEditText().getText().toString().equals("") ||
                        ednphone.getEditText().getText().toString().equals("") || ednrel.getEditText().getText().toString().equals("") ||
                        edspilid.getEditText().getText().toString().equals("")||rggender.getCheckedRadioButtonId() == -1||rgpay.getCheckedRadioButtonId()==-1) {


                    Toast.makeText(JoinActivity.this, "All * fields are compulsary", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
                else if(!paymethod.equals("Cash")&&edtid.getEditText().getText().toString().trim().equals("")){
                    Toast.makeText(JoinActivity.this, "Please enter tansaction ID", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }


                else {

                    // Reads the database once more, so the ID generation, the spillover check and
                    // the writes all work from a single snapshot taken at click time.
                    reference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // The current number of Users children, for example 12, becomes the
                            // numeric part of the new ID as count + 1.
                            count=String.valueOf(snapshot.child("Users").getChildrenCount());


                            // First and last names are joined with no space, and the first four
                            // characters, upper-cased, become the prefix; for example, "Sam" +
                            // "Roy" with 12 users gives "SAMR13".
                            String uname=edfname.getEditText().getText().toString().trim()+edlname.getEditText().getText().toString().trim();
                            if(uname.length()>4){
                                String part=uname.substring(0,4);
                                finalid=part.toUpperCase()+String.valueOf(Integer.valueOf(count)+1);
                            }
                            else{
                                // Names of four characters or fewer are used whole, so "Al" + "Bo"
                                // with 12 users gives "ALBO13".
                                finalid=uname.toUpperCase()+String.valueOf(Integer.valueOf(count)+1);
                            }
                            // If that ID is already a key under Users, the number counts upward
                            // from count + 2 until a free key is found; for example, if SAMR13 is
                            // taken it tries SAMR14, then SAMR15.
                            for(int next=Integer.valueOf(count)+2;snapshot.child("Users").child(finalid).exists();next++){
                                finalid=(uname.length()>4?uname.substring(0,4):uname).toUpperCase()+next;
                            }

                            // rgpos may have nothing checked, in which case the null button maps
                            // to an empty position and falls through to the "select the position"
                            // message.
                            int selectedId = rgpos.getCheckedRadioButtonId();
                            RadioButton r=(RadioButton)findViewById(selectedId);
                            String spos=r==null?"":r.getText().toString();


                            // For a left placement, the spillover ID must exist under Users and
                            // must not already have an lid child.
                            if(spos.equals("Left")){
                                if(snapshot.child("Users").child(edspilid.getEditText().getText().toString().trim()).exists()){
                                    if(snapshot.child("Users").child(edspilid.getEditText().getText().toString().trim()).child("lid").exists()){
                                        dialog.dismiss();
                                        Toast.makeText(JoinActivity.this, edspilid.getEditText().getText().toString().trim()+ " already has a left member", Toast.LENGTH_SHORT).show();
                                    }
                                    else{
                                        // Links the new ID as the spillover member's left child,
                                        // then writes each of the new member's fields with its own
                                        // setValue call under Users/finalid.
                                        reference.child("Users").child(edspilid.getEditText().getText().toString().trim().toUpperCase()).child("lid").setValue(finalid);
                                        reference.child("Users").child(finalid).child("name").setValue(edfname.getEditText().getText().toString().trim() + " " +
                                                edlname.getEditText().getText().toString().trim());
                                        reference.child("Users").child(finalid).child("fathername").setValue(edfathername.getEditText().getText().toString().trim());
                                        reference.child("Users").child(finalid).child("email").setValue(edemail.getEditText().getText().toString().trim());
                                        reference.child("Users").child(finalid).child("phone").setValue(edphone.getEditText().getText().toString().trim());
                                        reference.child("Users").child(finalid).child("address").setValue(edaddress.getEditText().getText().toString().trim());
                                        // Gender was validated at click time, so a checked button
                                        // is found here.
                                        int selectedId1 = rggender.getCheckedRadioButtonId();
                                        final RadioButton rgen=(RadioButton)findViewById(selectedId1);
                                        String gender=rgen.getText().toString();
                                        reference.child("Users").child(finalid).child("gender").setValue(gender);


                                        reference.child("Users").child(finalid).child("dob").setValue(eddob.getEditText().getText().toString().trim());
                                        reference.child("Users").child(finalid).child("aadhar").setValue(edaadhar.getEditText().getText().toString().trim());
                                        reference.child("Users").child(finalid).child("nomineename").setValue(ednname.getEditText().getText().toString().trim());
                                        reference.child("Users").child(finalid).child("nomineerelation").setValue(ednrel.getEditText().getText().toString().trim());
                                        reference.child("Users").child(finalid).child("nomineeaddress").setValue(ednaddress.getEditText().getText().toString().trim());
                                        reference.child("Users").child(finalid).child("nomineephone").setValue(ednphone.getEditText().getText().toString().trim());
                                        // sponsor is the signed-in user's key found in onCreate,
                                        // while spillover records the placement parent,
                                        // upper-cased.
                                        reference.child("Users").child(finalid).child("sponsor").setValue(uid);
                                        reference.child("Users").child(finalid).child("spillover").setValue(edspilid.getEditText().getText().toString().trim().toUpperCase());


                                        // This branch reads the selected pay button again into a
                                        // local variable that shadows the paymethod field.
                                        int selectedId3 = rgpay.getCheckedRadioButtonId();
                                        RadioButton r3=(RadioButton)findViewById(selectedId3);
                                        String paymethod=r3.getText().toString();
                                        // For cash, only the method is stored; for any other
                                        // method, the transaction ID is stored as well.
                                        if(paymethod.equals("Cash"))
                                        {

                                            reference.child("Users").child(finalid).child("paymethod").setValue(paymethod);
                                        }
                                        else{

                                            if(!edtid.getEditText().getText().toString().trim().equals("")){
                                                reference.child("Users").child(finalid).child("paymethod").setValue(paymethod);
                                                reference.child("Users").child(finalid).child("transactionid").setValue(edtid.getEditText().getText().toString().trim());

                                            }
                                            else{
                                                Toast.makeText(JoinActivity.this, "Please enter tansaction ID", Toast.LENGTH_SHORT).show();
                                                dialog.dismiss();
                                            }

                                        }




                                        // This is called once all the writes have been issued, and
                                        // the dialog, success message and SMS don't wait for those
                                        // writes to finish.
                                        finalregisteruser(finalid);

                                    }
                                }
                                else{
                                    Toast.makeText(JoinActivity.this, "Incorrect Spilover ID!", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }

                            }
                            else if(spos.equals("Right")) {
                                if(snapshot.child("Users").child(edspilid.getEditText().getText().toString().trim()).exists()){
                                    if(snapshot.child("Users").child(edspilid.getEditText().getText().toString().trim()).child("rid").exists()){
                                        dialog.dismiss();
                                        Toast.makeText(JoinActivity.this, edspilid.getEditText().getText().toString().trim()+ " already has a right member", Toast.LENGTH_SHORT).show();
                                    }
                                    else{
                                        // Links the new ID as the spillover member's right child.
                                        reference.child("Users").child(edspilid.getEditText().getText().toString().trim().toUpperCase()).child("rid").setValue(finalid);
                                        reference.child("Users").child(finalid).child("name").setValue(edfname.getEditText().getText().toString().trim() + " " +
                                                edlname.getEditText().getText().toString().trim());
                                        reference.child("Users").child(finalid).child("fathername").setValue(edfathername.getEditText().getText().toString().trim());
                                        reference.child("Users").child(finalid).child("email").setValue(edemail.getEditText().getText().toString().trim());
                                        reference.child("Users").child(finalid).child("phone").setValue(edphone.getEditText().getText().toString().trim());
                                        reference.child("Users").child(finalid).child("address").setValue(edaddress.getEditText().getText().toString().trim());
                                        int selectedId1 = rggender.getCheckedRadioButtonId();
                                        final RadioButton rgen=(RadioButton)findViewById(selectedId1);
                                        String gender=rgen.getText().toString();
                                        reference.child("Users").child(finalid).child("gender").setValue(gender);


                                        reference.child("Users").child(finalid).child("dob").setValue(eddob.getEditText().getText().toString().trim());
                                        reference.child("Users").child(finalid).child("aadhar").setValue(edaadhar.getEditText().getText().toString().trim());
                                        reference.child("Users").child(finalid).child("nomineename").setValue(ednname.getEditText().getText().toString().trim());
                                        reference.child("Users").child(finalid).child("nomineerelation").setValue(ednrel.getEditText().getText().toString().trim());
                                        reference.child("Users").child(finalid).child("nomineeaddress").setValue(ednaddress.getEditText().getText().toString().trim());
                                        reference.child("Users").child(finalid).child("nomineephone").setValue(ednphone.getEditText().getText().toString().trim());
                                        reference.child("Users").child(finalid).child("sponsor").setValue(uid);
                                        reference.child("Users").child(finalid).child("spillover").setValue(edspilid.getEditText().getText().toString().trim().toUpperCase());

                                        // Unlike the left branch, this reads the paymethod field
                                        // set by the rgpay listener, and it also resets the
                                        // transaction ID field's visibility to match.
                                        if(paymethod.equals("Cash"))
                                        {

                                            edtid.setVisibility(View.GONE);
                                            reference.child("Users").child(finalid).child("paymethod").setValue(paymethod);
                                        }
                                        else{
                                            edtid.setVisibility(View.VISIBLE);
                                            if(!edtid.getEditText().getText().toString().trim().equals("")){
                                                reference.child("Users").child(finalid).child("paymethod").setValue(paymethod);
                                                reference.child("Users").child(finalid).child("transactionid").setValue(edtid.getEditText().getText().toString().trim());

                                            }
                                            else{
                                                Toast.makeText(JoinActivity.this, "Please enter tansaction ID", Toast.LENGTH_SHORT).show();
                                                dialog.dismiss();
                                            }

                                        }





                                        // As in the left branch, this is reached only after every
                                        // write has been issued.
                                        finalregisteruser(finalid);

                                    }
                                }
                                else{
                                    Toast.makeText(JoinActivity.this, "Incorrect Spilover ID!", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            }
                            else{
                                // Reached when no position button is checked.
                                Toast.makeText(JoinActivity.this, "Please select the position!", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        }

                        // A cancelled read dismisses the dialog and shows the database's error
                        // message.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            dialog.dismiss();
                            Toast.makeText(JoinActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });



                }




            }
        });

        // Relaxes the StrictMode policy of the calling main thread so that nothing it does is
        // flagged; the SMS itself still runs on its own thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow, enabled in onCreate, closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Ends the registration flow: it dismisses the progress dialog, shows the new ID in an alert
     * that closes only through OK (which finishes the activity), and sends the SMS off the UI
     * thread.
     */
    void finalregisteruser(String id){
        dialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(JoinActivity.this);
        builder.setMessage("User registered successfully !\n\nUser id : " + id);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_done_all_black_24dp);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();

            }
        });
        // This local alert shadows the progress-dialog field, which was already dismissed above.
        AlertDialog dialog = builder.create();
        dialog.show();

        // Network I/O runs on a separate thread, and sendSms posts its toasts back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendSms();
            }
        }).start();
    }

    /**
     * Sends the member their new ID by posting a form-encoded request to the SMS gateway, whose
     * URL comes from the sms.gateway.url system property or falls back to a built-in default.
     */
    void sendSms() {
        try {
            // Construct data
            String apiKey = "apikey=" + "YOUR_TEXTLOCAL_API_KEY";
            // The message text is URL-encoded as UTF-8 and includes finalid, so this must run
            // after the ID has been generated.
            String message = "&message=" + URLEncoder.encode("Congratulations! You have successfully registered at Rejoice World.\n\nUserID : " + finalid + "\n\nDownload Rejoice World App from google play https://play.google.com/store/apps/details?id=com.belvato.belvato and get discounts on your nearby shops.", "UTF-8");

            String sender = "&sender=" + "";
            // The phone field's trimmed text gets the +91 country code prefixed before it is
            // encoded.
            String numbers = "&numbers=" + URLEncoder.encode("+91" + edphone.getEditText().getText().toString().trim(), "UTF-8");
            // Send data
            HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("sms.gateway.url", "https://api.textlocal.in/send/?")).openConnection();
            // Parameters are joined in the order apiKey, numbers, message, sender, and the leading
            // & of each later part separates them.
            String data = apiKey + numbers + message + sender;
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Content-Length uses the character count, which equals the byte count because the
            // URL-encoded body is plain ASCII.
            conn.setRequestProperty("Content-Length", Integer.toString(data.length()));
            conn.getOutputStream().write(data.getBytes("UTF-8"));
            // Reading the response completes the exchange: an HTTP error status makes
            // getInputStream throw into the catch, while any other reply counts as sent without
            // its body being inspected.
            final BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            final StringBuffer stringBuffer = new StringBuffer();
            String line;
            while ((line = rd.readLine()) != null) {
                stringBuffer.append(line);
            }
            rd.close();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(JoinActivity.this, "An SMS has been sent to registered mobile number", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // Any failure, from encoding to the network, shows an error toast on the UI thread
            // asking the member to note their UserID.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(JoinActivity.this, "Error in sending SMS! Please provide UserID", Toast.LENGTH_LONG).show();
                }
            });

        }

    }



}
