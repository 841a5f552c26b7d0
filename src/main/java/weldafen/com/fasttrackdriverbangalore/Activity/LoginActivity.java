/*
 * Takes a driver code and, on the login button, sends it with this device's id to the SOAP login
 * method. A successful reply stores the driver's name, code and vehicle id, plus the device id, in
 * the shared preferences, opens MainActivity and closes this screen. A refusal shows the server's
 * status text in a dialog, and any other failure shows a fixed invalid-code message. The register
 * button opens the registration screen instead.
 */
package weldafen.com.fasttrackdriverbangalore.Activity;

import android.accounts.AccountsException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import weldafen.com.fasttrackdriverbangalore.R;
import weldafen.com.fasttrackdriverbangalore.Utils.PopUp;
import weldafen.com.fasttrackdriverbangalore.View.MandatoryEditText;
import weldafen.com.fasttrackdriverbangalore.network.RequestListener;
import weldafen.com.fasttrackdriverbangalore.network.SoapServiceProcessor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the driver in on this device with the driver code, or opens the registration.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private MandatoryEditText mEt_DriverCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mEt_DriverCode = (MandatoryEditText) findViewById(R.id.edt_driver_code);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // isEmpty marks the field itself when it is blank, so a blank code sends nothing
                // and only shows the marker.
                if (!isEmpty(mEt_DriverCode))
                    login(mEt_DriverCode.getString());
                break;
            case R.id.btn_register:
                startActivity(new Intent(mActivity, RegistrationClass.class));
                break;
        }
    }

    private void login(final String driverCode) {
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        // The device id is read once here and captured for the reply, so the stored IMEINO is the
        // same value that was sent.
        final String deviceIMEINO = telephonyManager.getDeviceId();
        SoapServiceProcessor soapServiceProcessor = new SoapServiceProcessor(mActivity, method_login, new RequestListener<String>() {
            @Override
            public void onRequestCompleted(String result) {
                try {
                    loginResponse(result, deviceIMEINO);
                } catch (NullPointerException | JSONException | AccountsException e) {
                    onRequestFailed(e);
                }
            }

            @Override
            public void onRequestFailed(Exception exception) {
                PopUp.showAlertDialog(mActivity, "Try again!",
                        exception instanceof AccountsException ? exception.getMessage() : "Invalid driver code, enter valid driver code");
            }
        });
        soapServiceProcessor.execute(did, driverCode, imeino, deviceIMEINO);
    }

    private void loginResponse(String result, String deviceIMEINO) throws JSONException, AccountsException {
        JSONObject loginResponse = new JSONObject(result);
        // A missing Success flag counts as failure, and the STATUS text of the first data entry
        // becomes the dialog message.
        if (!loginResponse.optBoolean(Success, false)) {
            throw new AccountsException(loginResponse.optJSONArray(data).optJSONObject(0).optString(STATUS));
        }
        JSONObject driver = loginResponse.optJSONArray(data).optJSONObject(0);
        // commit writes synchronously, so the stored values are on disk before the next screen
        // starts.
        editor.putString(DRIVER_NAME, driver.optString(DriverName))
                .putString(DRIVER_CODE, driver.optString(DriverCode))
                .putString(VEHICLE_ID, driver.optString(VehicleID))
                .putString(IMEINO, deviceIMEINO).commit();
        startActivity(new Intent(mActivity, MainActivity.class));
        finish();
    }
}
