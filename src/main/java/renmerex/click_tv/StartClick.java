/*
 * On boot completion, waits ten seconds, checks for an active network, then sends the device's
 * Android ID and the login and password saved in the "CLICKTV" preferences to the account-info web
 * service. If the first entry of the returned array has LAUNCHCLICKAUTO equal to 1, it starts the
 * Login activity in a new task. Nothing is launched for other broadcast actions, without a
 * network, or when the service returns null.
 */
package renmerex.click_tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public class StartClick extends BroadcastReceiver {

    /**
     * Filled from ANDROID_ID on each boot run and empty until then.
     */
    public String device_id = "";
    public String typeDevice;


    SharedPreferences preferences;
    /**
     * Set from the installed package's version code.
     */
    public int verCode =0;
    ApiService apiService ;


    @Override
        public void onReceive(Context context, Intent intent) {

        // Loaded before the action check, so every received broadcast opens the preferences.
        preferences = context.getSharedPreferences("CLICKTV", Context.MODE_PRIVATE);

        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Give the network time to come up after boot
            try{Thread.sleep(10000);}catch(InterruptedException e){ e.printStackTrace();}
            ConnectivityManager cm =
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if(activeNetwork != null) {
                // A network that is still connecting also passes this check.
                if(activeNetwork.isConnectedOrConnecting()) {
                    typeDevice = "Android_TV";

                    device_id = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    String versionName;

                    PackageInfo pInfo = null;
                    try {
                        pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    versionName = pInfo.versionName;
                    verCode = pInfo.versionCode;


                    WebService ws = new WebService();
                    Log.d("GDS","UUID=" + device_id + "&login=" + preferences.getString("login", ""));
                    JSONArray ja = ws.callArrayWS("WS_GetInfoCompte.php", "UUID=" + device_id + "&login=" + preferences.getString("login", "") + "&password="+ preferences.getString("password", "") );
                    if (ja!=null) {
                        try {
                            // Only index 0 is read; an empty array or missing field throws
                            // JSONException, which is caught, so no launch happens.
                            if (ja.getJSONObject(0).getInt("LAUNCHCLICKAUTO") == 1) {
                                Intent i = new Intent(context, Login.class);
                                Log.d("GDS","Start Login task auto");
                                // Needed because a receiver's context is not an activity.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }


        }
        }

}
