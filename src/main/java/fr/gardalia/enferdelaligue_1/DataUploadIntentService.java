/*
 * Uploads one file as a multipart POST and reports progress, the server's answer or a failure back
 * to the app by broadcast. onHandleIntent reads the target URL, credentials, up to four extra
 * key/value pairs and the file from the intent, and fills blanks with defaults before it builds
 * the request. The caller picks the broadcast "type" strings for progress and for the answer, so
 * its receiver must know them. The request is sent asynchronously, so onHandleIntent returns
 * before its listeners fire.
 */
package fr.gardalia.enferdelaligue_1;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;

import org.json.JSONObject;


/**
 * Runs on the IntentService worker thread, one intent at a time. Every result is a broadcast with
 * action "BROADCAST_INTRA_APP", told apart by its "type" extra, and delivered to this app alone.
 */
public class DataUploadIntentService extends IntentService {

    /**
     * The name labels the worker thread that IntentService creates.
     */
    public DataUploadIntentService() {
        super("DataUploadIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // We get data passed through the intent
        final String stringBroadcastTypeUploadRequestResponseReceived       = intent.getStringExtra("broadcastTypeUploaded");
        // The sender picks these two type strings so its receiver can tell progress from the final
        // answer; a missing one leaves those broadcasts with a null type. Both are final because
        // the anonymous listeners below capture them.
        final String stringBroadcastTypeUploadInProgress                    = intent.getStringExtra("broadcastTypeUploadInProgress");

        // The file arrives as a Serializable extra; any other kind of value under this key makes
        // the cast throw ClassCastException.
        File       fileToUpload                     = (File)intent.getExtras().get("fileToUpload");
        String stringServerUrl                      = intent.getStringExtra("stringServerUrl");
        String stringSecretKey                      = intent.getStringExtra("stringSecretKey");
        String stringEmail                          = intent.getStringExtra("stringEmail");
        String stringPassword                       = intent.getStringExtra("stringPassword");
        String stringAdditionalKey1                 = intent.getStringExtra("stringAdditionalKey1");
        String stringAdditionalValue1               = intent.getStringExtra("stringAdditionalValue1");
        String stringAdditionalKey2                 = intent.getStringExtra("stringAdditionalKey2");
        String stringAdditionalValue2               = intent.getStringExtra("stringAdditionalValue2");
        String stringAdditionalKey3                 = intent.getStringExtra("stringAdditionalKey3");
        String stringAdditionalValue3               = intent.getStringExtra("stringAdditionalValue3");
        String stringAdditionalKey4                 = intent.getStringExtra("stringAdditionalKey4");
        String stringAdditionalValue4               = intent.getStringExtra("stringAdditionalValue4");

        // Missing or empty keys and values get placeholders, so all four extra multipart fields
        // always go out with a name and a value. For example, if neither key 3 nor value 3 is
        // given, the request carries additional_parameter_3=---. The URL, secret key, email and
        // password get no such default.
        if(stringAdditionalKey1 == null || stringAdditionalKey1.compareTo("") == 0)     stringAdditionalKey1    = "additional_parameter_1";
        if(stringAdditionalValue1 == null || stringAdditionalValue1.compareTo("") == 0) stringAdditionalValue1  = "---";
        if(stringAdditionalKey2 == null || stringAdditionalKey2.compareTo("") == 0)     stringAdditionalKey2    = "additional_parameter_2";
        if(stringAdditionalValue2 == null || stringAdditionalValue2.compareTo("") == 0) stringAdditionalValue2  = "---";
        if(stringAdditionalKey3 == null || stringAdditionalKey3.compareTo("") == 0)     stringAdditionalKey3    = "additional_parameter_3";
        if(stringAdditionalValue3 == null || stringAdditionalValue3.compareTo("") == 0) stringAdditionalValue3  = "---";
        if(stringAdditionalKey4 == null || stringAdditionalKey4.compareTo("") == 0)     stringAdditionalKey4    = "additional_parameter_4";
        if(stringAdditionalValue4 == null || stringAdditionalValue4.compareTo("") == 0) stringAdditionalValue4  = "---";


        // With no file, no request is made and the else branch sends a fixed error broadcast
        // instead.
        if(fileToUpload != null)
        {
            // The field names secret_key, email, password and file are fixed, and HIGH priority,
            // no response cache and network-only make every upload a fresh request.
            // getAsJSONObject queues the request and returns, so onHandleIntent ends before any
            // listener below runs.
            AndroidNetworking.upload(stringServerUrl)
                    .addMultipartParameter("secret_key", stringSecretKey)
                    .addMultipartParameter("email", stringEmail)
                    .addMultipartParameter("password", stringPassword)
                    .addMultipartParameter(stringAdditionalKey1, stringAdditionalValue1)
                    .addMultipartParameter(stringAdditionalKey2, stringAdditionalValue2)
                    .addMultipartParameter(stringAdditionalKey3, stringAdditionalValue3)
                    .addMultipartParameter(stringAdditionalKey4, stringAdditionalValue4)
                    .addMultipartFile("file", fileToUpload)
                    .setPriority(Priority.HIGH)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .setUploadProgressListener(new UploadProgressListener()
                    {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes)
                        {
                            // Broadcast the upload progress
                            Intent localIntent = new Intent("BROADCAST_INTRA_APP");
                            localIntent.setPackage(getPackageName());
                            localIntent.putExtra("type", stringBroadcastTypeUploadInProgress);
                            // Both counts are longs, read back with getLongExtra, and a receiver
                            // can derive the fraction from them: 512 of 2048 bytes is 25%.
                            localIntent.putExtra("bytesUploaded", bytesUploaded);
                            localIntent.putExtra("totalBytes", totalBytes);

                            sendBroadcast(localIntent);
                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener()
                    {
                        @Override
                        public void onResponse(JSONObject response)
                        {

                            Log.d("EnferDeLaLigue_1", "response :  / " + response.toString());


                            Intent localIntent = new Intent("BROADCAST_INTRA_APP");
                            localIntent.setPackage(getPackageName());
                            localIntent.putExtra("type", stringBroadcastTypeUploadRequestResponseReceived);
                            // The answer is sent in its string form because an org.json JSONObject
                            // can't be put in an Intent as it is, so receivers parse it again.
                            localIntent.putExtra("response", response.toString());

                            sendBroadcast(localIntent);
                        }

                        @Override
                        public void onError(ANError error)
                        {
                            // No answer came: receivers get an error response in the server's
                            // form, with the error's detail as its message.
                            Intent localIntent = new Intent("BROADCAST_INTRA_APP");
                            localIntent.setPackage(getPackageName());
                            localIntent.putExtra("type", stringBroadcastTypeUploadRequestResponseReceived);
                            // JSONObject.quote escapes and quotes the detail, so the string stays
                            // valid JSON even when the detail holds quotes. A detail of
                            // connectionError gives
                            // {"result":"error","messages":["connectionError"]}.
                            localIntent.putExtra("response", "{\"result\":\"error\",\"messages\":[" + JSONObject.quote(error.getErrorDetail()) + "]}");

                            sendBroadcast(localIntent);
                        }
                    });
        }
        else
        {
            // No file to upload
            Intent localIntent = new Intent("BROADCAST_INTRA_APP");
            localIntent.setPackage(getPackageName());
            // This type is fixed here, unlike the caller-supplied types used for the answer and
            // progress.
            localIntent.putExtra("type", "error_upload_cannot_be_processed_invalid_file");

            // This broadcast carries only the type and no response extra.
            sendBroadcast(localIntent);
        }

    }

}
