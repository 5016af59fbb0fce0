/*
 * Builds the main tabbed screen from the account's rights and then watches the account while the
 * screen is open. onCreate reopens the last stored channel if there is one. It reads the first
 * account row from WebService.GetCompte and adds one tab per enabled flag, then always adds the
 * web radio and account tabs. A Timer runs GetMessages and SendConnexion every 30 seconds on a
 * background thread. Each pass can close the app for an expired, blocked or remotely reset
 * account, or open a pending message. The public static fields hold the stored credentials, device
 * id, account row and feature flags.
 */
package renmerex.click_tv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TabHost;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;
import androidx.leanback.widget.HorizontalGridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity{


    /**
     * Read from the CLICKTV preferences in onCreate. An empty string means nothing was stored.
     */
    public static String login;
    public static String password;
    WebService WS;
    /**
     * First row returned by GetCompte. It stays unset, or keeps an earlier value, when the call
     * returns null.
     */
    public static JSONObject User;
    /**
     * ANDROID_ID of this device, sent as UUID in the remote reset check.
     */
    public static String device_id;
    private Timer myTimerMessage;
    private Timer myTimerConnect;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Set from the MOSAIQUE flag. If reading the account row fails before that flag, the earlier
     * static value is kept.
     */
    public static boolean accesMosaique;
    private HorizontalGridView horizontalGridView;
    public static int verCode  ;
    /**
     * Set from the LIVEDIFF flag, the last flag read in onCreate.
     */
    public static boolean liveDiffere;

    private FragmentTabHost mTabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainactivity);

        // The same CLICKTV file is edited by MonCompte and is cleared by the remote reset in
        // GetMessages.
        preferences = getSharedPreferences("CLICKTV", MODE_PRIVATE);


        // Initiate tab bar
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup has to run before any addTab call, because it binds the host to the fragment
        // manager and the content container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        login = preferences.getString("login","");
        password=preferences.getString("password","");

        WS = new WebService();

        device_id = Settings.Secure.getString(getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // A stored IdChaine means a channel was playing before, so the player opens at once with
        // its saved EPG id, replay flag and country. The tabs are still built behind it.
        if(!preferences.getString("IdChaine","").equals("")){
            Intent intent = new Intent(getApplicationContext(), LectureChaineLive.class);
            intent.putExtra("ID",preferences.getString("IdChaine",""));
            intent.putExtra("IDEPG",preferences.getString("IdEPG",""));
            intent.putExtra("REPLAY",preferences.getInt("Replay",0));
            intent.putExtra("Pays",preferences.getString("Pays",""));
            startActivity(intent);
        }

        // Tabs appear in the order they are added: favourites, countries, films, series, replay,
        // then the two fixed tabs.
        JSONArray DATA =  new WebService().GetCompte();
        if (DATA != null) {
            try {
                User = DATA.getJSONObject(0);

                // Android's JSONObject.getString also returns numbers as text, so a numeric 1
                // matches "1" as well. A missing key throws and skips every later flag.
                if (User.getString("ALLOWFAVORIS").equals("1")) {
                    // The label is looked up by resource name at run time, so a missing "favorite"
                    // string fails only when this tab is added.
                    mTabHost.addTab(mTabHost.newTabSpec("Favoris").setIndicator(getResources().getString((getResources().getIdentifier("favorite","string",getPackageName()))),getResources().getDrawable(R.drawable.favorite_white)),
                            ListFavoris.class, null);
                }

                if (User.getString("ACCES_LIVE").equals("1")) {
                    Bundle bundle = new Bundle();

                    // The live and replay tabs both use ListPays and differ only by REPLAY, "0"
                    // here and "1" below.
                    bundle.putString("REPLAY", "0");

                    mTabHost.addTab(mTabHost.newTabSpec("Pays").setIndicator(getResources().getString((getResources().getIdentifier("pays","string",getPackageName()))),getResources().getDrawable(R.drawable.tvbis)),
                            ListPays.class, bundle);
                }


                if (User.getString("TOUTFILM").equals("1")) {
                    Bundle bundle = new Bundle();

                    // Films and series share ListLangues. SERIE "0" selects films and "1" selects
                    // series.
                    bundle.putString("SERIE", "0");

                    mTabHost.addTab(mTabHost.newTabSpec("Films").setIndicator(getResources().getString((getResources().getIdentifier("films","string",getPackageName()))),getResources().getDrawable(R.drawable.movie)),
                            ListLangues.class, bundle);
                }

                if (User.getString("SERIE").equals("1")) {
                    Bundle bundle = new Bundle();

                    bundle.putString("SERIE", "1");

                    mTabHost.addTab(mTabHost.newTabSpec("Séries").setIndicator(getResources().getString((getResources().getIdentifier("series","string",getPackageName()))),getResources().getDrawable(R.drawable.movie)),
                            ListLangues.class, bundle);
                }

                if (User.getString("REPLAY").equals("1")) {
                    Bundle bundle = new Bundle();

                    bundle.putString("REPLAY", "1");

                    mTabHost.addTab(mTabHost.newTabSpec("Replay").setIndicator(getResources().getString((getResources().getIdentifier("replay","string",getPackageName()))),getResources().getDrawable(R.drawable.replay)),
                            ListPays.class, bundle);
                }

                if (User.getString("MOSAIQUE").equals("1")) {
                    accesMosaique = true;
                } else
                {
                    accesMosaique = false;
                }

                if (User.getString("LIVEDIFF").equals("1")) {
                    liveDiffere = true;
                } else
                {
                    liveDiffere = false;
                }
            } catch (JSONException e) {
               e.printStackTrace();
            }

        }

        // These two tabs are added even when GetCompte returns null, so that case shows only web
        // radio and account.
        mTabHost.addTab(mTabHost.newTabSpec("Web Radio").setIndicator(getResources().getString((getResources().getIdentifier("webradio","string",getPackageName()))),getResources().getDrawable(R.drawable.radiotab)),
               ListCategoriesWebRadios.class, null);

        mTabHost.addTab(mTabHost.newTabSpec("Compte").setIndicator(getResources().getString((getResources().getIdentifier("compte","string",getPackageName()))),getResources().getDrawable(R.drawable.tabuser)),
               MonCompte.class, null);

        myTimerMessage = new Timer();

        // The first run starts with no delay and later runs follow every 30000 ms, which is 30 s.
        // Because they run on the Timer's thread, anything that touches the UI is posted with
        // runOnUiThread.
        myTimerMessage.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // If GetMessages throws a JSONException, SendConnexion is skipped for this
                    // pass. A pass where GetMessages cancels the timer still calls SendConnexion
                    // once.
                    GetMessages();
                    SendConnexion();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, 0, 30000);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

                updateTabs();
            }
        });
    }


    /**
     * The account round ends with the screen.
     */
    @Override
    protected void onDestroy() {
        // Without this, the Timer thread would keep calling the web service and starting
        // activities after the screen is gone.
        myTimerMessage.cancel();
        super.onDestroy();
    }

    protected void updateTabs() {}

    private void SendConnexion() throws JSONException {
        // Uses the separate loginconnect and passconnect keys and the device id and version code
        // held by Login, not this class's fields.
        WS.SendConnect(preferences.getString("loginconnect",""),preferences.getString("passconnect",""), Login.device_id,Login.verCode);
        runOnUiThread(Timer_Tick);
    }

    private void GetMessages() throws JSONException {
        // This local WebService hides the WS field for the rest of the method.
        WebService WS = new WebService();

        // test de l'abonnement
        JSONArray DATA =  WS.GetCompte();
        if (DATA != null) {
            try {
                JSONObject ligne = DATA.getJSONObject(0);
                ligne.getString("ID");
                // DATE_LIMITE is parsed as a yyyy-MM-dd date at midnight, so the limit day itself
                // counts as expired as soon as its midnight has passed.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date dateExpire = formatter.parse(ligne.getString("DATE_LIMITE"));
                Date aujourdhui = new Date();

                if (aujourdhui.after(dateExpire)) {
                    // Cancelling from inside its own task stops later runs only. The blocked,
                    // message and reset checks below still run in this pass.
                    myTimerMessage.cancel();
                    this.runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle(getResources().getString((getResources().getIdentifier("expire","string",getPackageName()))));
                            builder.setMessage(getResources().getString((getResources().getIdentifier("abonnement","string",getPackageName()))))
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                        }
                                    });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    });
                }
                // Checked separately from the expiry date, so an account that is both expired and
                // blocked can queue both dialogs.
                if (ligne.getInt("BLOQUE")==1)
                {
                    myTimerMessage.cancel();
                    // The task is removed before the dialog is built. The dialog's OK button calls
                    // finishAndRemoveTask again.
                    finishAndRemoveTask();

                    this.runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle(getResources().getString((getResources().getIdentifier("bloque","string",getPackageName()))));
                            builder.setMessage(getResources().getString((getResources().getIdentifier("abonnementbloque","string",getPackageName()))))
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finishAndRemoveTask();
                                        }
                                    });

                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    });
                }

            } catch (JSONException e) {
               e.printStackTrace();
            }
            catch (ParseException e) {
                e.printStackTrace();
            }

        }

        // test des messages
        JSONArray Messages = WS.GetMessages(Login.login);

        if (Messages != null) {
            // Only the first row of the reply is handled in each pass. ReadMessage is called with
            // its ID before the message screen opens.
            JSONObject ligne1 = Messages.getJSONObject(0);
            String com= ligne1.getString("COMMENTAIRE");
            WS.ReadMessage(ligne1.getString("ID"));
            Intent msg =new Intent(this, Message.class);
            msg.putExtra("Message", com);
            msg.putExtra("ID", ligne1.getString("ID"));
            startActivity(msg);

        }

        // test réinitialisation à distance
         JSONObject data= WS.callJSONWS("WS_GetInfoBox.php","UUID=" + device_id);

        if (data != null){
            if (data.getInt("RESET") == 1){
                Context context = this.getApplicationContext();
                SharedPreferences prefs = context.getSharedPreferences("CLICKTV", Context.MODE_PRIVATE);
                // commit writes synchronously, so the cleared login, password and saved channel
                // are on disk before the task is removed.
                prefs.edit().clear().commit();
                finishAndRemoveTask();
            }

        }

        runOnUiThread(Timer_Tick);
    }

    private Runnable Timer_Tick = new Runnable() {
        public void run() {

            //This method runs in the same thread as the UI.
        }
    };


}
