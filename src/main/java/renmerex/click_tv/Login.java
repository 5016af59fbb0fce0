/*
 * Signs a user in and, on success, opens MainActivity. Credentials come from the typed fields,
 * checked asynchronously through the Retrofit ApiService.Connect call, or from a scanned QR code,
 * checked with a blocking WebService.Connect call in onActivityResult. Button and QR sign-ins
 * write the CLICKTV preferences (login, password, loginconnect, passconnect, loginpayant,
 * disconnect) that ListSeries later reads to disconnect and sign in again. They also set static
 * fields, of which ListSeries reads verCode. When a saved login exists, onCreate starts the
 * typed-credential check on its own.
 */
package renmerex.click_tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Login extends Activity {

    EditText Login, Password;
    Button SeConnecter, Inscription, QRCode;
    /**
     * Static so other activities can read them without a Login instance; they hold the values from
     * the last Login created or sign-in done in this process.
     */
    public static String login, typeDevice, device_id = "";
    /**
     * Version code of the installed package, set in onCreate and sent with each connect request
     * shown, including the reconnect in ListSeries.
     */
    public static int verCode;
    SharedPreferences preferences;
    public static String password;
    /**
     * Intent action of the external barcode scanner app; scanQR starts it and onActivityResult
     * reads its SCAN_RESULT extra.
     */
    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    SharedPreferences.Editor editor;
    CheckBox MemoPass;
    private KProgressHUD hud;
    TextView txConnection;
    ProgressDialog pDialog;
    ApiService apiService;
    /**
     * Web-service address looked up in onCreate; being static, it keeps its value for later Login
     * instances in the same process.
     */
    public static String URLClick = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Same preference file ListSeries reads for the reconnect keys.
        preferences = getSharedPreferences("CLICKTV", MODE_PRIVATE);
        device_id = Settings.Secure.
                getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        //Récupérer la version de l'application
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = info.versionName;
        verCode = info.versionCode;
        //Type d'appareil selon la largeur de l'écran

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        double wi = (double) width / (double) dm.xdpi;
        double hi = (double) height / (double) dm.ydpi;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        double screenInches = Math.sqrt(x + y);

        // The type is chosen from pixel width alone, in the current orientation: a 1920x1080
        // landscape screen gives Android_TV, while a 1080x2340 portrait phone gives Android_Phone.
        if (width >= 1920) {
            typeDevice = "Android_TV";
        } else {
            typeDevice = "Android_Phone";
        }

        Login = (EditText) findViewById(R.id.edtLogin);
        Password = (EditText) findViewById(R.id.edtPassword);
        txConnection = (TextView) findViewById(R.id.txConnection);
        QRCode = (Button) findViewById(R.id.btQrCode);
        // Fields are prefilled from preferences; "password" is empty unless the remember box was
        // checked at the last button or QR sign-in, so an unremembered account starts with an
        // empty password.
        Login.setText(preferences.getString("login", ""));
        login = preferences.getString("login", "");
        Password.setText(preferences.getString("password", ""));
        password = preferences.getString("password", "");


        SeConnecter = (Button) findViewById(R.id.btConnect);
        Inscription = (Button) findViewById(R.id.btInscrire);
        MemoPass = (CheckBox) findViewById(R.id.ckIdentifiant);
        // Offline: only the alert and the txConnection banner appear, and no lookup or automatic
        // sign-in is tried; the button checks connectivity again when pressed.
        if (!isOnline()) {// connection Internet absente
            AlertDialog alertDialog = new AlertDialog.Builder(Login.this).create();
            alertDialog.setTitle("Connexion Internet");
            // The message is a string resource looked up by name at run time, so a resource named
            // "connexion" must exist or getString throws.
            alertDialog.setMessage(this.getResources().getString(this.getResources().getIdentifier("connexion", "string", this.getPackageName())));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
            txConnection.setVisibility(View.VISIBLE);

        } else {
            WebService wc = new WebService();
            JSONObject objects = null;
            // The lookup runs only while URLClick still holds its initial literal, and it runs on
            // this thread before the screen is ready.
            if (URLClick == "") {
                objects = wc.callJSONWSGlobale("https://www.mediaportal.example/webservice/WS_GetUrlWebService.php", "");
            }
            // A null response, or one without URLWEBSERVICE, leaves URLClick unchanged.
            if (objects != null) {
                if (objects.has("URLWEBSERVICE")) {

                    try {
                        URLClick = objects.getString("URLWEBSERVICE");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            apiService = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
            // Automatic sign-in with the prefilled fields; unlike the button path it writes no
            // preferences, so the stored connect values stay those of the last button or QR
            // sign-in.
            if (Login.getText().length() > 0) {
                pDialog = new ProgressDialog(Login.this);
                pDialog.setMessage(this.getResources().getString(this.getResources().getIdentifier("chargement", "string", this.getPackageName())));
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                pDialog.show();

                Call<List<User>> call =
                        apiService.Connect(Login.getText().toString(),
                                Password.getText().toString(), typeDevice, verCode, device_id);
                // Retrofit runs the request off this thread and delivers onResponse or onFailure
                // on the main thread, so the dialog and toast calls inside are allowed there.
                call.enqueue(new Callback<List<User>>() {
                    @Override
                    public void onResponse(Call<List<User>> call, Response<List<User>> response) {
                        // A null body, as for a non-2xx status, shows the HTTP status message
                        // instead of a server message.
                        List<User> user = response.body();

                        if (user != null) {
                            final User User = user.get(0);
                            // statut 1 means accepted; any other value shows the server's message,
                            // which may contain HTML and is rendered through Html.fromHtml.
                            if (User.statut == 1) {

                                hud = KProgressHUD.create(Login.this)
                                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                        .setLabel("Connexion en cours")
                                        .setDetailsLabel("Veuillez patientez")
                                        .setCancellable(true)
                                        .setAnimationSpeed(2)
                                        .setDimAmount(0.5f)
                                        .show();
                                hud.dismiss();


                                final Intent NewActivity = new Intent(Login.this, MainActivity.class);
                                // finish removes Login from the back stack, so Back from
                                // MainActivity does not return here.
                                finish();
                                startActivity(NewActivity);
                                pDialog.dismiss();
                            } else {
                                pDialog.dismiss();
                                Toast.makeText(Login.this, Html.fromHtml(User.message), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            pDialog.dismiss();
                            Toast.makeText(Login.this, response.message(), Toast.LENGTH_LONG).show();
                        }

                    }


                    @Override
                    public void onFailure(Call<List<User>> call, Throwable t) {
                        Toast.makeText(Login.this, Html.fromHtml(t.getMessage()), Toast.LENGTH_LONG).show();
                        pDialog.dismiss();
                    }
                });


            }

        }

        QRCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                scanQR();
            }
        });


        // Manual sign-in; connectivity is checked again because it may have changed since
        // onCreate.
        SeConnecter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!isOnline()) {// connection Intrnet absente
                    AlertDialog alertDialog = new AlertDialog.Builder(Login.this).create();
                    alertDialog.setTitle("Connexion Internet");
                    alertDialog.setMessage(Login.this.getResources().getString(Login.this.getResources().getIdentifier("connexion", "string", Login.this.getPackageName())));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                } else {
                    // Each press replaces the field, and callbacks dismiss whatever pDialog holds
                    // when they run, which is the dialog of the most recent press.
                    pDialog = new ProgressDialog(Login.this);
                    pDialog.setMessage(Login.this.getResources().getString(Login.this.getResources().getIdentifier("chargement", "string", Login.this.getPackageName())));
                    pDialog.setIndeterminate(false);
                    pDialog.setCancelable(true);
                    pDialog.show();

                    apiService = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
                    Call<List<User>> call =
                            apiService.Connect(Login.getText().toString(),
                                    Password.getText().toString(),
                                    typeDevice, verCode, device_id);
                    call.enqueue(new Callback<List<User>>() {
                        @Override
                        public void onResponse(Call<List<User>> call, Response<List<User>> response) {
                            List<User> user = response.body();

                            if (user != null) {
                                final User User = user.get(0);
                                if (User.statut == 1) {
                                    hud = KProgressHUD.create(Login.this)
                                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                            .setLabel(Login.this.getResources().getString(Login.this.getResources().getIdentifier("chargement", "string", Login.this.getPackageName())))
                                            .setDetailsLabel(Login.this.getResources().getString(Login.this.getResources().getIdentifier("chargement", "string", Login.this.getPackageName())))
                                            .setCancellable(true)
                                            .setAnimationSpeed(2)
                                            .setDimAmount(0.5f)
                                            .show();
                                    // First commit stores the login shown next time, and the
                                    // password only if MemoPass is checked; the static login and
                                    // password are set from the fields as well.
                                    editor = preferences.edit();
                                    editor.putString("login", Login.getText().toString());
                                    editor.putString("password", MemoPass.isChecked() ? Password.getText().toString() : "");
                                    editor.putString("loginpayant", Login.getText().toString());
                                    login = Login.getText().toString();
                                    password = Password.getText().toString();
                                    editor.commit();
                                    // enregistrement  des valeurs déjà entrées
                                    editor.putString("loginconnect", Login.getText().toString());
                                    editor.putString("loginpayant", Login.getText().toString());
                                    // disconnect=false and passconnect, which holds the typed
                                    // password whatever MemoPass says, are what
                                    // ListSeries.onResume uses to sign in again after the app was
                                    // left.
                                    editor.putBoolean("disconnect", false);
                                    editor.putString("passconnect", Password.getText().toString());
                                    editor.commit();
                                    final Intent NewActivity = new Intent(Login.this, MainActivity.class);
                                    finish();
                                    startActivity(NewActivity);
                                    hud.dismiss();
                                    pDialog.dismiss();
                                } else {
                                    pDialog.dismiss();
                                    Toast.makeText(Login.this, Html.fromHtml(User.message), Toast.LENGTH_LONG).show();
                                }

                            } else {
                                pDialog.dismiss();
                                Toast.makeText(Login.this, response.message(), Toast.LENGTH_LONG).show();
                            }


                        }

                        @Override
                        public void onFailure(Call<List<User>> call, Throwable t) {
                            Toast.makeText(Login.this, Html.fromHtml(t.getMessage()), Toast.LENGTH_LONG).show();
                            pDialog.dismiss();
                        }
                    });
                }


            }

        });

        Inscription.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * Request code 0 is what onActivityResult matches; if no app answers ACTION_SCAN, a dialog
     * offers to search the store for the scanner instead.
     */
    public void scanQR() {
        try {
            Intent intent = new Intent(ACTION_SCAN);
            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
            startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException anfe) {
            showDialog(Login.this, "No Scanner Found", "Download a scanner code activity?", "Yes", "No").show();
        }
    }

    /**
     * Builds and shows a yes/no dialog and returns it already showing; Yes opens a store search
     * for the scanner package and does nothing when no store app can handle it, while No just
     * closes the dialog.
     */
    private static AlertDialog showDialog(final Activity act, CharSequence title, CharSequence message, CharSequence buttonYes, CharSequence buttonNo) {
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(act);
        downloadDialog.setTitle(title);
        downloadDialog.setMessage(message);
        downloadDialog.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                Uri uri = Uri.parse("market://search?q=pname:com.google.zxing.client.android");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    act.startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                }
            }
        });
        downloadDialog.setNegativeButton(buttonNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        return downloadDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 0 with RESULT_OK is handled; a cancelled scan leaves the screen as it
        // was.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
                String[] parts;
                String part1;
                String part2;
                // Le QR code contient "login/motdepasse"
                parts = contents.split("/");
                // Only the first two slash-separated parts are used: "user1/pw1" gives user1 and
                // pw1, "user1" gives an empty password, and "user1/pw/1" gives password "pw".
                part1 = parts[0];
                part2 = parts.length > 1 ? parts[1] : "";
                WebService wc = new WebService();
                JSONArray ValeurConnect;
                // Unlike the button path, this check runs synchronously through WebService and
                // sends no device type.
                ValeurConnect = wc.Connect(part1, part2, device_id, verCode);
                String message = null;
                JSONObject Confirm;
                // A null result is reported as wrong credentials with a fixed message; a readable
                // statut other than 1 shows the server's message instead.
                if (ValeurConnect != null) {
                    try {
                        Confirm = ValeurConnect.getJSONObject(0);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        Confirm = null;
                    }

                    try {
                        // Success stores the same keys as the button path in a single commit,
                        // including passconnect for the reconnect in ListSeries, and sets the
                        // static login and password.
                        if (Confirm.getInt("statut") == 1) {
                            editor = preferences.edit();
                            editor.putString("login", part1);
                            editor.putString("loginconnect", part1);
                            editor.putString("loginpayant", part1);

                            editor.putString("passconnect", part2);
                            editor.putBoolean("disconnect", false);
                            editor.putString("password", MemoPass.isChecked() ? part2 : "");
                            editor.commit();
                            login = part1;
                            password = part2;
                            Intent NewActivity = new Intent(Login.this, MainActivity.class);
                            finish();
                            startActivity(NewActivity);
                        } else {
                            message = Confirm.getString("message");
                            Toast.makeText(Login.this,
                                    Html.fromHtml(message), Toast.LENGTH_LONG)
                                    .show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(Login.this,
                            Html.fromHtml("Login ou mot de passe incorrect."), Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * getActiveNetworkInfo returns null and the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

}
