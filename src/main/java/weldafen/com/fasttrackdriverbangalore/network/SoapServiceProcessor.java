/*
 * Runs one SOAP 1.1 call to a .NET web service on a background thread and passes the String
 * response back through a RequestListener. The constructor fixes the context, the method name and
 * the listener, and execute() receives the call's arguments as alternating name/value Strings. If
 * showProgress is set, onPreExecute shows a non-cancellable loading dialog, which onPostExecute or
 * onCancelled dismisses. An error caught in the background is stored in the exception field and
 * checked on the UI thread. In that case an alert is shown and onRequestFailed is called;
 * otherwise onRequestCompleted receives the response text.
 */
package weldafen.com.fasttrackdriverbangalore.network;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Window;
import android.view.WindowManager;

import weldafen.com.fasttrackdriverbangalore.R;
import weldafen.com.fasttrackdriverbangalore.Utils.PopUp;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class SoapServiceProcessor extends AsyncTask<String, Void, String> {


    private Context context;
    private String METHOD_NAME;
    /**
     * Read in onPreExecute, so a caller can still change it after construction, as long as it does
     * so before execute().
     */
    public boolean showProgress = true;
    private RequestListener<String> mRequestListener;
    private ProgressDialog dialog;
    private Exception exception;
    /**
     * Used as the namespace for the header elements and the request body. Joined with METHOD_NAME,
     * it also forms the SOAPAction.
     */
    private String ACTION_URL = "http://tempuri.org/";
    private String USERNAME = "USERNAME_PLACEHOLDER";
    private String USERNAME_KEY = "strUserName";
    private String PASSWORD = "PASSWORD_PLACEHOLDER";
    /**
     * A system property can override the endpoint; otherwise the built-in default is used.
     */
    private String BASE_URL =  System.getProperty("driverservice.url", "http://203.0.113.10/bngdrvapp/driverservice.asmx");
    private String PASSWORD_KEY = "strPassword";
    Dialog mLoadingDialog;

    public SoapServiceProcessor(Context context, String method_name, RequestListener<String> listener) {
        this.context = context;
        this.METHOD_NAME = method_name;
        this.mRequestListener = listener;
    }


    public SoapServiceProcessor(Context context, String method_name, RequestListener<String> listener, boolean progress) {
        this(context, method_name, listener);
        showProgress = progress;
    }

    /**
     * Uses a transparent, undimmed dialog that the user cannot dismiss. If the dialog cannot be
     * shown, the error is printed and the call still goes ahead.
     */
    public void showLoadingDialog(Context mContext) {
        try {
            mLoadingDialog = new Dialog(mContext);
            mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mLoadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setContentView(R.layout.dialog_loading);
            mLoadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress) {
            showLoadingDialog(context);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

    }

    @Override
    protected String doInBackground(String... params) {
        if (context == null) {
            cancel(true);
        }

        String strResponse = null;

        // Without a network, no request is sent, and the result stays null with a
        // NoNetworkException recorded.
        if (!NetworkHelper.isNetworkAvailable(context)) {
            exception = new NoNetworkException();
        } else {
            try {
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                Element[] header = new Element[1];
                // Builds the AuthSoapHd header that carries the username and password elements.
                header[0] = new Element().createElement(ACTION_URL, "AuthSoapHd");

                Element el = new Element().createElement(ACTION_URL,USERNAME_KEY);
                el.addChild(Node.TEXT, USERNAME);
                header[0].addChild(Node.ELEMENT, el);

                Element el2 = new Element().createElement(ACTION_URL,PASSWORD_KEY);
                el2.addChild(Node.TEXT, PASSWORD);
                header[0].addChild(Node.ELEMENT, el2);

                envelope.setOutputSoapObject(getSoapObject(params));
                // dotNet makes ksoap2 write the parameters in the namespaced form that ASP.NET
                // services expect.
                envelope.dotNet = true;

                envelope.headerOut = header;
                HttpTransportSE androidHttpTransport = new HttpTransportSE(BASE_URL);
                androidHttpTransport.call(ACTION_URL + METHOD_NAME, envelope);
                // A response that is not a SoapPrimitive throws ClassCastException here, and that
                // exception is stored as the failure.
                SoapPrimitive sa = (SoapPrimitive) envelope.getResponse();
                strResponse = sa.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
                exception = ex;
            }
        }
        return strResponse;
    }

    @Override
    protected void onPostExecute(String json) {
        try {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }

            // The alert is shown before the listener runs. An exception thrown by either one is
            // caught below and only printed.
            if (exception != null) {
                PopUp.showAlertDialog(context, "Try again", "Something went wrong, check your internet (or) try again");
                mRequestListener.onRequestFailed(exception);
            } else {
                mRequestListener.onRequestCompleted(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects params in name/value pairs. For example, ("id", "7", "date", "x") yields two String
     * properties, while an odd count overruns the array at params[i + 1].
     */
    public SoapObject getSoapObject(String... params) {
        SoapObject soapObject = new SoapObject(ACTION_URL, METHOD_NAME);
        for (int i = 0; i < params.length; i += 2) {
            PropertyInfo paramsPi = new PropertyInfo();
            paramsPi.setName(params[i]);
            paramsPi.setValue(params[i + 1]);
            paramsPi.setType(String.class);
            soapObject.addProperty(paramsPi);
        }
        return soapObject;
    }


}
