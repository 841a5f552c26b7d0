/*
 * Runs a two-step driver registration screen: the driver enters an ID and requests a one-time
 * code, then submits that code, and on success the device is registered with the server. The
 * register button's label holds the step, with "Send OTP" sending type "1" and "Register" sending
 * type "2" with the entered code, both to the "checkotp" service. A successful type "1" reply
 * shows the server's phone number and the code field and switches the label to "Register". A
 * successful type "2" reply hides them, resets the label and calls the "registration" service with
 * the device ID, that phone number and the driver ID. A server rejection becomes an
 * AccountsException carrying the server's Status text, which the listeners show in a dialog.
 */
package weldafen.com.fasttrackdriverbangalore.Activity;

import android.accounts.AccountsException;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import weldafen.com.fasttrackdriverbangalore.R;
import weldafen.com.fasttrackdriverbangalore.Utils.PopUp;
import weldafen.com.fasttrackdriverbangalore.network.RequestListener;
import weldafen.com.fasttrackdriverbangalore.network.SoapServiceProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationClass extends BaseActivity implements View.OnClickListener{

    EditText mEt_Driver_Id,mEt_MobileNumber,mEt_Otp;
    Button mBt_Register,mBt_Resend_Otp;
    LinearLayout mLay_otp;
    /**
     * Re-read from TelephonyManager on every validateSendOtp call, so it holds the ID sent with
     * the latest request, which the registration callback reads back through
     * RegistrationClass.this.
     */
    String mDeviceIMEINO;
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_registration);
        mLay_otp=(LinearLayout)findViewById(R.id.lay_otp);
        // The code row and phone number stay hidden until a code request succeeds, so the first
        // screen shows only the driver ID and the "Send OTP" button.
        mLay_otp.setVisibility(View.GONE);
        mEt_Driver_Id=(EditText)findViewById(R.id.et_driverId);
        mEt_MobileNumber=(EditText)findViewById(R.id.et_mobile);
        mEt_Otp=(EditText)findViewById(R.id.et_otp);
        mBt_Register=(Button)findViewById(R.id.bt_register);
        mBt_Resend_Otp=(Button)findViewById(R.id.bt_resend_otp);
        mBt_Register.setOnClickListener(this);
        mBt_Register.setText("Send OTP");
        mBt_Resend_Otp.setOnClickListener(this);
        mEt_Driver_Id.setFocusable(true);
        mEt_Driver_Id.setFocusableInTouchMode(true);
        mEt_MobileNumber.setVisibility(View.GONE);
        mEt_MobileNumber.setFocusable(false);
        mEt_MobileNumber.setFocusableInTouchMode(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_register:
                // The label is the only record of the current step, so the strings set in
                // onCreate, validateOtpResponse and validateCheckOtp must keep matching these two
                // (compared ignoring case).
                if(mBt_Register.getText().toString().equalsIgnoreCase("Send OTP")){
                    validateSendOtp("","1");

                }else if(mBt_Register.getText().toString().equalsIgnoreCase("Register")){
                    CheckOtp();
                }
                break;
            case R.id.bt_resend_otp:
                // Resend makes the same type "1" call with an empty code in either step; a
                // successful reply leaves the screen in the "Register" step.
                validateSendOtp("","1");
                break;
        }
    }


    /**
     * Check Otp for Registration
     */

    private void CheckOtp() {
        // Trimmed first, so a code of only spaces counts as empty and only shakes the field
        // without sending anything.
        final String otp=mEt_Otp.getText().toString().trim();
        if(otp.length() == 0){

            YoYo.with(Techniques.Tada).duration(700).playOn(mEt_Otp);

        }else{
                validateSendOtp(otp,"2");
        }

    }

    /**
     * Type "1" requests an OTP, type "2" checks the entered OTP.
     */
    private void validateSendOtp(final String otp,final String type) {

        final String driver_id=mEt_Driver_Id.getText().toString().trim();
        final String mobileNumber=mEt_MobileNumber.getText().toString().trim();
        // An empty driver ID stops both steps before any request; by step two the field is locked,
        // so it still holds the ID the code was sent for.
        if(driver_id.length() == 0){

            YoYo.with(Techniques.Tada).duration(700).playOn(mEt_Driver_Id);

        }else{

            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            mDeviceIMEINO = telephonyManager.getDeviceId();
            SoapServiceProcessor soapServiceProcessor = new SoapServiceProcessor(mActivity, "checkotp", new RequestListener<String>() {
                @Override
                public void onRequestFailed(Exception exception) {
                    PopUp.showAlertDialog(mActivity,
                            "Try again!",
                            exception instanceof AccountsException ? exception.getMessage() : "Invalid driver code, enter valid driver code");
                }
                @Override
                public void onRequestCompleted(String result) {
                    try {
                        // The final type captured here tells the shared callback which step the
                        // reply belongs to.
                        if(type.equalsIgnoreCase("1")){
                            validateOtpResponse(result, driver_id,mDeviceIMEINO,mobileNumber);
                        }else{
                            validateCheckOtp(result, driver_id,mDeviceIMEINO,mobileNumber);
                        }

                    } catch (NullPointerException |
                            JSONException |
                            AccountsException e) {
                        // Parse errors, a missing data array and server rejections all end here;
                        // only an AccountsException shows its own message, and anything else shows
                        // the generic driver code text.
                        onRequestFailed(e);
                    }
                }
            });

            // Arguments are name/value pairs: did, otp and Type; for type "1" the otp value is "".
            soapServiceProcessor.execute("did", driver_id,"otp",otp,"Type",type);

        }

    }

    private void validateCheckOtp(String result, String driver_id,String mDeviceIMEINO,String mobileNumber) throws JSONException, AccountsException, NullPointerException {

        JSONObject checkotpResponse =new JSONObject(result);
        // A missing or false Success throws with data[0].Status as the message; if data is absent,
        // optJSONArray gives null and the chain throws NullPointerException instead, which the
        // caller shows as the generic text.
        if (!checkotpResponse.optBoolean("Success", false)){
            throw new AccountsException(checkotpResponse.optJSONArray("data").optJSONObject(0).optString("Status"));
        }
        if (checkotpResponse.optBoolean("Success")) {
            // The screen returns to step one before registration is sent, so if registration then
            // fails the driver has to request a new code.
            mEt_MobileNumber.setVisibility(View.GONE);
            mLay_otp.setVisibility(View.GONE);
            mBt_Register.setText("Send OTP");
            register(mDeviceIMEINO,driver_id, mobileNumber);
        }

    }

    private void register(String mDeviceIMEINO, final String driver_id,String mobileNumber) {
        SoapServiceProcessor soapServiceProcessor = new SoapServiceProcessor(mActivity, "registration", new RequestListener<String>() {
            @Override
            public void onRequestFailed(Exception exception) {
                PopUp.showAlertDialog(mActivity,
                        "Try again!",
                        exception instanceof AccountsException ? exception.getMessage() : "Invalid driver code, enter valid driver code");
            }
            @Override
            public void onRequestCompleted(String result) {
                try {
                    // Uses the activity field, which validateSendOtp set just before this request.
                    registrationResponse(result, driver_id, RegistrationClass.this.mDeviceIMEINO);

                } catch (NullPointerException |
                        JSONException |
                        AccountsException e) {
                    onRequestFailed(e);
                }
            }
        });

        // The phone number sent is the one the server returned in step one, and the device ID is
        // the one read during the code check.
        soapServiceProcessor.execute("imeino",mDeviceIMEINO,"mobileno",mobileNumber,"did", driver_id);
    }

    private void registrationResponse(String result, String driver_id, String mDeviceIMEINO) throws JSONException, AccountsException, NullPointerException {
        JSONObject registrationResponse =new JSONObject(result);
        if (!registrationResponse.optBoolean("Success", false)){
            throw new AccountsException(registrationResponse.optJSONArray("data").optJSONObject(0).optString("Status"));
        }
        if (registrationResponse.optBoolean("Success")) {
          // The dialog's button calls onBackPressed, which leaves this screen once registration
          // succeeds.
          PopUp.showAlertDialog(mActivity, "Success", "Registered Successfully !!!", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RegistrationClass.this.onBackPressed();

                }
            });
        }

    }

    public void login(){


    }



    /**
     * Handles the OTP request response: shows the registered mobile number and the OTP field.
     */
    private void validateOtpResponse(String result, String mDriverCode,String imei_no,String mobileNumber)
            throws JSONException, AccountsException, NullPointerException {
        JSONObject otpResponse = new JSONObject(result);
        if (!otpResponse.optBoolean("Success", false)) {
            throw new AccountsException(otpResponse.optJSONArray("data").
                    optJSONObject(0).optString("Status"));
        }
        if (otpResponse.optBoolean("Success")) {
            // optString gives "" when PhoneNo is absent, so the dialog and the phone field would
            // then show an empty number.
            final String mobileNo = otpResponse.optJSONArray("data").optJSONObject(0).optString("PhoneNo");
            // Locking the ID field keeps step two from checking the code against a different
            // driver ID than the one it was sent for.
            mEt_Driver_Id.setFocusable(false);
            mEt_Driver_Id.setFocusableInTouchMode(false);
            mEt_MobileNumber.setFocusable(false);
            mEt_MobileNumber.setFocusableInTouchMode(false);
            mEt_MobileNumber.setText(""+mobileNo);
            PopUp.showAlertDialog(mActivity, "Success", "OTP Sent to mobile no : "+mobileNo);
            mEt_MobileNumber.setVisibility(View.VISIBLE);
            mLay_otp.setVisibility(View.VISIBLE);
            mBt_Register.setText("Register");
        }
    }
}
