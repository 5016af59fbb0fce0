/*
 * Plays a TV channel, a radio, a film or episode, or a replay, and shows a programme-guide (EPG)
 * overlay, a channel list and option buttons over the video. Playback goes through LibVLC on a
 * SurfaceView when the "playernatif" preference is on and the stream is not a radio, and through
 * ExoPlayer in a StyledPlayerView otherwise. onCreate reads the intent extras, stores the current
 * ids in shared preferences and sets up both players and the buttons. It then finds the stream
 * link for a film, a replay or a live channel; each path that gets a link hands it to
 * LaunchVlcMedia. Remote digit keys build a channel number that LaunchCanal resolves after a 3 s
 * pause, and the lifecycle methods pause, resume, reconnect and clear the stored ids.
 */
package renmerex.click_tv;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LectureChaineLive extends Activity implements IVLCVout.Callback{
	/**
	 * Stream address that onCreate resolves for the film, replay or live path and passes to
	 * LaunchVlcMedia; it stays "" when no link is found.
	 */
	String Url = "";
	/**
	 * Set from the "typefilm" extra. Non-null selects the film path with a saved start position;
	 * null means a channel. onResume and LaunchLiveDiff also test it for null.
	 */
	String TypePays=null;
	/**
	 * Video output of mMediaPlayer, bound to mVideoSurface in onCreate; onResume reuses it to set
	 * the window size again.
	 */
	IVLCVout vlcVout = null;
	/**
	 * Display size in pixels, used as the VLC window size and read again in onResume.
	 */
	public int mWidth;
	public int mHeight;
	private SurfaceView mVideoSurface = null;
	private LibVLC mLibVLC = null;
	SharedPreferences preferences;
    /**
     * Id sent to GetFilmPosition; PositionFilm holds the returned position in seconds and stays 0
     * when none comes back.
     */
    String IDFilm; 
    int PositionFilm; 
	Bundle extras;
	/**
	 * When true, playback always uses ExoPlayer, no loading dialog is shown and the canal label is
	 * left alone.
	 */
	boolean Radio;
	/**
	 * Current ExoPlayer, null until an ExoPlayer launch; each such launch builds a new one and
	 * replaces this reference.
	 */
	ExoPlayer Player;
	MediaController mediacontroller;
	Button btVoirProg, btMosaique, btLiveDiff,btReplay,btFavoris,btFermer;
	LinearLayout lnEPG,lnOptions,lnChaines,lnCanal;
	private MediaPlayer mMediaPlayer = null;
	StyledPlayerView Video;
	
	TextView txTitre, txDescription, txHeureDebut,txHeureFin, txCanal,txlibCanal, txCat, txASuivre,txLabRadio,liveDiff;	
	ProgressBar pgTime;
	ImageView imEmission,imRadio,imFavoris;
	ListView lstChaines;
	
    /**
     * LOGO is the logo URL shown in the EPG panel. IdChaine and IdEPG are the current channel id
     * and guide id, and all three are replaced whenever the channel changes; an IdEPG of "" means
     * no guide is shown.
     */
    String LOGO,Lien,IdChaine,IdEPG;
	/**
	 * In replay mode the EPG, the overlay toggles and the digit keys are turned off, and the start
	 * time comes from Seek.
	 */
	Boolean bReplay;
	Boolean bVisible,bSERIE;
	String Pays,Decalage;
	SimpleAdapter mSchedule;
	/**
	 * LaunchCanal is true while a channel-number lookup is pending; NumCanal collects the digits
	 * typed for it.
	 */
	boolean LaunchCanal;  String NumCanal;
	SharedPreferences.Editor editor;
	JSONArray ListChaines;
	ProgressDialog pDialog;
	/**
	 * Rows behind mSchedule. Each map holds the keys Chaine, NOM, ID, NUMCANAL, Lien, IDEPG and
	 * Url, and a click reads ID, IDEPG and Url back from it.
	 */
	ArrayList<HashMap<String, Object>> chaines;
	String device_id;
	/**
	 * Drives SetCheckLive; onDestroy cancels it.
	 */
	Timer myTimerMessage;
	String sDateReplay;
	/**
	 * Start offset in seconds, kept as text from the web service and parsed with Integer.parseInt.
	 * It is "0" unless a replay or live-delay answer sets it.
	 */
	String Seek;
	ApiService apiService;
	
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);	
	        // Each field read here falls back to "" or false when the intent has no extras, but
	        // the lines that call getIntent().getExtras() directly assume extras are present.
	        extras = getIntent().getExtras();
	        TypePays = (extras != null) ? extras.getString("typefilm") : "";
	        Lien = (extras != null) ? extras.getString("lien") : "";
	        IdEPG = (extras != null) ? extras.getString("IDEPG") : "";
	        Radio = (extras != null) ? extras.getBoolean("Radio",false) : false;
	        bSERIE =  getIntent().getExtras().getBoolean("SERIE",false);
	        bReplay =  getIntent().getExtras().getBoolean("REPLAY",false);
	        sDateReplay=getIntent().getExtras().getString("DATEREPLAY","");
	        IDFilm = (extras != null) ? extras.getString("ID") : "";
	        LOGO = (extras != null) ? extras.getString("LOGO") : "";
	        // A film starts at 0 unless the web service returns a position further down.
	        PositionFilm = 0;
	        chaines = new ArrayList<>();
	        // Every preference in this class lives in the private "CLICKTV" file.
	        preferences = getSharedPreferences("CLICKTV", MODE_PRIVATE);
	        myTimerMessage = new Timer();
	        // After a 10 s delay, and then every 30 s, the timer only sets checklive to true. It
	        // runs on the Timer's thread, not the UI thread, until onDestroy cancels it.
	        myTimerMessage.schedule(new TimerTask() {      
      	      @Override
      	      public void run() {
      	    	    SetCheckLive();
      	      }
      	    }, 10000, 30000);
	        apiService = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
	        pDialog = new ProgressDialog(this);
	        // The loading dialog is only shown for the VLC path. LaunchVlcMedia dismisses it, and
	        // so does the live callback once a link arrives.
	        if(preferences.getBoolean("playernatif",true) && !Radio)
	        {
	        	
		        // The message is looked up by the resource name "chargement" rather than by a
		        // generated id.
		        pDialog.setMessage ( getResources().getString(getResources().getIdentifier("chargement", "string", getPackageName())));
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(true);
				pDialog.show();
	        }
	        IdChaine = (extras != null) ? extras.getString("ID") : "";
	        bVisible = false;
	        Seek="0";
	        LaunchCanal=false;
	        NumCanal="";
	        // Stores the current guide id, channel id, replay flag and country; onDestroy resets
	        // the first three.
	        editor = preferences.edit();
	        editor.putString("IdEPG", IdEPG);
			editor.putString("IdChaine", IdChaine);
			editor.putInt("Replay", getIntent().getExtras().getInt("REPLAY",0));
			editor.putString("Pays", getIntent().getExtras().getString("Pays",""));
			editor.commit();
			// "-vvv" turns on verbose LibVLC logging. A single LibVLC instance and MediaPlayer are
			// created here and reused for every VLC launch.
			final ArrayList<String> args = new ArrayList<>();  
			args.add("-vvv"); 
			mLibVLC = new LibVLC(this,args); 	
			mMediaPlayer = new MediaPlayer(mLibVLC);
			mediacontroller=new MediaController(LectureChaineLive.this);
			// Device id sent by onResume when it logs in again.
			device_id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
			// The layout has to be set before any findViewById call below.
			setContentView(R.layout.lecture);
			mVideoSurface = (SurfaceView) findViewById(R.id.videovlc);
			Video = (StyledPlayerView)findViewById(R.id.videochaine);
	        DisplayMetrics metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        mHeight = metrics.heightPixels;
	        mWidth = metrics.widthPixels;
	        // Binds VLC output to the surface at full display size. The surface callbacks
	        // registered next come back to the two empty IVLCVout methods.
	        vlcVout = mMediaPlayer.getVLCVout();	        
	        vlcVout.setVideoView(mVideoSurface);
	        vlcVout.setWindowSize(mWidth, mHeight);
			vlcVout.attachViews();
			mMediaPlayer.getVLCVout().addCallback(this);
			
			lnOptions = (LinearLayout)findViewById(R.id.lnoption);
			btMosaique = (Button)findViewById(R.id.btMosaique);
			btLiveDiff =(Button)findViewById(R.id.btLiveDiff);
			btFermer=(Button)findViewById(R.id.btClose);
			btFavoris=(Button)findViewById(R.id.btFavoris);
			txCanal=(TextView)findViewById(R.id.txCanal);
			lnCanal=(LinearLayout) findViewById(R.id.lncanal);
			lnCanal.setVisibility(View.GONE);
			liveDiff=(TextView)findViewById(R.id.txLive);
			btLiveDiff=(Button)findViewById(R.id.btLiveDiff);
			imFavoris=(ImageView)findViewById(R.id.imFavoris);
			txlibCanal=(TextView)findViewById(R.id.txLibCanal);
			// Asks whether the channel is a favourite. Retrofit delivers the answer on the main
			// thread, so the callback can update the views directly.
			Call<Favoris> call = apiService.IsFavoriteChaine(IdChaine,MainActivity.login);
			call.enqueue(new Callback<Favoris>() {
				@Override
				public void onResponse(Call<Favoris> call, Response<Favoris> response) {

					final Favoris favoris = response.body();

					// A Status of true means the channel is already a favourite. The button then
					// offers removal and the star is shown. An error status has no body, and the
					// button and star stay as they are.
					if(favoris == null)
						return;
					if(favoris.Status)
					{
						btFavoris.setText(getString(R.string.removeFavoris));
						imFavoris.setVisibility(View.VISIBLE);
					}
					else
					{
						btFavoris.setText(getString(R.string.addFavoris));
						imFavoris.setVisibility(View.GONE);
					}


				}

				@Override
				public void onFailure(Call<Favoris> call, Throwable t) {

				}
			});


			btFermer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CloseEPG();
				}
			});
			
			// The mosaic button is hidden when the account has no mosaic access.
			if (!MainActivity.accesMosaique) {
				btMosaique.setVisibility(View.GONE);
			}
			// The live-delay button shows only when the account allows it and the "livediff"
			// preference is on.
			if(!MainActivity.liveDiffere ||!preferences.getBoolean("livediff",false))
				btLiveDiff.setVisibility(View.GONE);
			
			btLiveDiff.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					  LaunchLiveDiff(IdChaine);
				}
			});
			
			btMosaique.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only ExoPlayer is paused before the mosaic opens; the VLC player keeps
					// playing.
					if (Player != null)
					  Player.pause();
					Intent intent = new Intent(LectureChaineLive.this, LectureMosaique.class);
					intent.putExtra("Pays", getIntent().getExtras().getString("Pays",""));
					startActivity(intent);				
				}
			});
			
			btFavoris.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// The answer's Status sets the button text and the star exactly as the first
					// favourite check does.
					Call<Favoris> call = apiService.SetFavoris(IdChaine,MainActivity.login);
					call.enqueue(new Callback<Favoris>() {
						@Override
						public void onResponse(Call<Favoris> call, Response<Favoris> response) {

							final Favoris favoris = response.body();

							if(favoris == null)
								return;
							if(favoris.Status)
							{
								btFavoris.setText(getString(R.string.removeFavoris));
								imFavoris.setVisibility(View.VISIBLE);
							}
							else
							{
								btFavoris.setText(getString(R.string.addFavoris));
								imFavoris.setVisibility(View.GONE);
							}

						}

						@Override
						public void onFailure(Call<Favoris> call, Throwable t) {

						}
					});
				
				}
			});
			
			lnChaines =  (LinearLayout)findViewById(R.id.lnchaine);
			lnChaines.setVisibility(View.GONE);
			lstChaines = (ListView)findViewById(R.id.lstChaines);
			final WebService ws = new WebService();


			// Loads the channel list for the intent's country. Each row is appended to chaines, so
			// a null body leaves the list empty.
			Call<List<Chaine>> call1 = apiService.GetListChaines(getIntent().getExtras().getString("Pays",""),"android","",Login.device_id,"0");
			call1.enqueue(new Callback<List<Chaine>>() {
										  @Override
										  public void onResponse(Call<List<Chaine>> call, Response<List<Chaine>> response) {

											  final List<Chaine> chainelist = response.body();

												if(chainelist!=null)
												{
													for(int i=0; i<chainelist.size(); i++) {
														HashMap<String, Object> jour = new HashMap<String, Object>();
														Chaine chaine=chainelist.get(i);
														jour.put("Chaine", chaine.CHAINE);
														jour.put("NOM", chaine.CHAINE);
														jour.put("ID", chaine.ID);
														jour.put("NUMCANAL", chaine.NUMCANAL);
														jour.put("Lien", chaine.LIEN);
														jour.put("IDEPG", chaine.IDEPG);
														// Builds the logo URL from a fixed host prefix and
														// the path, with "./" turned into "/" and spaces
														// into %20; for example "./logos/ma chaine.png"
														// becomes "/logos/ma%20chaine.png" after the prefix.
														String URL = "https://www.media-host.example" + chaine.LOGO.replace("./", "/").replace(" ","%20");
														jour.put("Url", URL);

														chaines.add(jour);
													}
												}

												// Binds NOM to the row text, and getView loads each
												// row's logo with Picasso into imgChaine.
												mSchedule = new SimpleAdapter(getApplicationContext(), chaines,
														R.layout.lignechaine, new String[]{"NOM"}, new int[]{R.id.txChaine}) {
													@Override
													public View getView(int position, View convertView, ViewGroup parent) {
														View view = super.getView(position, convertView, parent);
														ImageView imLogo = (ImageView) view.findViewById(R.id.imgChaine);
                                                        Picasso.with(view.getContext()).load(chaines.get(position).get("Url").toString().replace(" ", "%20")).into(imLogo);
														return view;
													}
												};
												lstChaines.setAdapter(mSchedule);



												// Clicking a row fetches that channel's link,
												// updates the canal label, the favourite state and
												// the current ids, plays the link, briefly shows the
												// guide and hides the menus.
												lstChaines.setOnItemClickListener(new AdapterView.OnItemClickListener() {

													@Override
													public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
														final HashMap<String, Object> map = chaines.get(position);
														LOGO = map.get("Url").toString().replace(" ", "%20");

														IdEPG=(String)map.get("IDEPG");
														// The timer sets this back to true within 30 s.
														checklive = false;


														Call<List<Chaine>> callchaine = apiService.GetLienChaineUser(preferences.getString("loginconnect",""),(String)map.get("ID"),Login.device_id);
														callchaine.enqueue(new Callback<List<Chaine>>() {
															@Override
															public void onResponse(Call<List<Chaine>> call1, Response<List<Chaine>> response) {

																// An error status or an empty answer launches nothing.
																if (response.body() == null || response.body().isEmpty())
																	return;
																// Only the first channel in the answer is used.
																final List<Chaine> chainelist = new ArrayList<Chaine>();
																chainelist.addAll(response.body());

																Chaine chaine=chainelist.get(0);

																	String lien = chaine.LIEN;
																	// A NUMCANAL of "0" means the channel has no number,
																	// so the label is cleared.
																	if (chaine.NUMCANAL.equals("0"))
																		txlibCanal.setText("");
																	else
																		txlibCanal.setText("Canal n° :"+chaine.NUMCANAL);

																// Updated before playing so the favourite, replay
																// and live-delay buttons act on the new channel.
																IdChaine = chaine.ID;
																Call<Favoris> call = apiService.IsFavoriteChaine(chaine.ID,MainActivity.login);
																call.enqueue(new Callback<Favoris>() {
																	@Override
																	public void onResponse(Call<Favoris> call, Response<Favoris> response) {

																		final Favoris favoris = response.body();

																		if(favoris == null)
																			return;
																		if(favoris.Status)
																		{
																			btFavoris.setText(getString(R.string.removeFavoris));
																			imFavoris.setVisibility(View.VISIBLE);
																		}
																		else
																		{
																			btFavoris.setText(getString(R.string.addFavoris));
																			imFavoris.setVisibility(View.GONE);
																		}


																	}

																	@Override
																	public void onFailure(Call<Favoris> call, Throwable t) {

																	}								});


																LaunchVlcMedia(lien);

																//Lancement de l'EPG si existe

																if (preferences.getBoolean("modeepg",true) && IdEPG!="") { //Avec EPG
																	LectureChaineLive.this.runOnUiThread(new Runnable() {
																		public void run() {
																			LaunchEPG(false);
																		}
																	});
																	new Thread(new Runnable() {
																		public void run() {
																			try {
																				Thread.sleep(8000);
																			} catch (InterruptedException e) {
																				e.printStackTrace();
																			}
																			// Close EPG
																			LectureChaineLive.this.runOnUiThread(new Runnable() {
																				public void run() {
																					CloseEPG();
																				}
																			});
																		}
																	}).start();
																}

																//Supression des menus

																lnChaines.setVisibility(View.GONE);
																// The overlay is hidden after a channel change, and
																// bVisible is kept in step.
																lnChaines.setVisibility(View.GONE);
																lnOptions.setVisibility(View.GONE);
																bVisible=false;



																// When the guide panel is still showing from before,
																// a second 8 s timer closes it as well.
																if(IdEPG!="" && lnEPG.getVisibility() == View.VISIBLE && !bReplay)
																{
																	if(!bReplay) {
																		lnEPG.setVisibility(View.VISIBLE);
																	}
																	new Thread(new Runnable() {
																		public void run() {
																			try {
																				Thread.sleep(8000);
																			} catch (InterruptedException e) {
																				e.printStackTrace();
																			}
																			// Close EPG
																			LectureChaineLive.this.runOnUiThread(new Runnable() {
																				public void run() {
																					CloseEPG();
																				}
																			});
																		}
																	}).start();

																}

															}

															@Override
															public void onFailure(Call<List<Chaine>> call1, Throwable t) {

															}
														});









													}
												});
										  }

										  @Override
										  public void onFailure(Call<List<Chaine>> call, Throwable t) {
										  }
									  }
			);
			// These EPG views are found after the list call is queued. Its callbacks only run on
			// the main thread after onCreate returns, so the fields are set by then.
			lnEPG =  (LinearLayout)findViewById(R.id.lnepg);
			imEmission=(ImageView)findViewById(R.id.imEmission);
			txTitre=(TextView)findViewById(R.id.txTitre);
			txDescription=(TextView)findViewById(R.id.txDescription);
			txHeureDebut=(TextView)findViewById(R.id.txHeudeDebut);
			txCat=(TextView)findViewById(R.id.txCat);
			txHeureFin=(TextView)findViewById(R.id.txHeudeFin);
			txASuivre=(TextView)findViewById(R.id.txASuivre);
			btVoirProg=(Button)findViewById(R.id.btProgramme);
			pgTime=(ProgressBar)findViewById(R.id.pgTime);
			
			btVoirProg.setOnClickListener(new View.OnClickListener() {
				

				@Override
				public void onClick(View v) {
					// Opens the programme list for the current guide id, with today's date
					// formatted as year-month-day separated by dashes.
					Intent i = new Intent(LectureChaineLive.this,ListProgrammeChaine.class);
					i.putExtra("IDCHAINE", IdEPG);
					Date date= new Date();
					SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
	        		String strDate = dateformat.format(date);
	        		i.putExtra("DateReplay", strDate);
					startActivity(i);
				}
			});
		

			 

			// The replay button shows only when the int extra REPLAY is 1.
			if(getIntent().getExtras().getInt("REPLAY",0)==1)
			{
				btReplay=(Button)findViewById(R.id.btReplay);
				btReplay.setVisibility(View.VISIBLE);
			}
			else
			{
				btReplay=(Button)findViewById(R.id.btReplay);
				btReplay.setVisibility(View.GONE);
			}

			btReplay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the replay date list for the current channel and closes this player.
					Intent i = new Intent(LectureChaineLive.this, ListDateReplay.class);
					String emi=IdEPG;
					i.putExtra("IDEPG",emi);
					i.putExtra("LOGO",LOGO);
					i.putExtra("ID",IdChaine);
					startActivity(i);
					finish();

				}
			});

			// A user record whose REPLAY value is "0" hides the replay button whatever the extra
			// said; a missing key lands in the catch.
			try {
				if(MainActivity.User!=null)
					if(MainActivity.User.getString("REPLAY")!=null)
						if(MainActivity.User.getString("REPLAY").equals("0"))
							if (btReplay!=null)
								btReplay.setVisibility(View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
			}


		   // Three paths: a film when TypePays is set, otherwise a replay or a live channel.
		   if (TypePays != null) 
			   {
                       // For a film the link comes straight from the intent, and the saved
                       // position, if any, becomes the start time.
                       Url=Lien; 
                       JSONObject JSONPostion = ws.GetFilmPosition(IDFilm,bSERIE);if (JSONPostion != null) {
				    	try {
							PositionFilm = JSONPostion.getInt("POSITION");
						} catch (JSONException e) {
							e.printStackTrace();
						} 
				    }
				    LaunchVlcMedia(Url);
			   }
			   else 
			   {
				   final String chaine = (extras != null) ? extras.getString("ID") : "";

				   // Replay link request with the guide id, the replay date and HEUREDEBUT; the
				   // JOURNEE extra adds JOURNEE=OUI to the request.
				   if (bReplay)
				   {
					   JSONObject JSChaine;
					   if(getIntent().getExtras().getBoolean("JOURNEE",false))
							JSChaine = ws.callJSONWS("WS_GetLienChaineUserReplay.php","JOURNEE=OUI&CLICKTV=OUI&CHAINE="+IdEPG+"&DATEREPLAY="+sDateReplay+"&HEUREDEBUT="+getIntent().getExtras().getString("HEUREDEBUT")) ;

					   else
							JSChaine = ws.callJSONWS("WS_GetLienChaineUserReplay.php","CLICKTV=OUI&CHAINE="+IdEPG+"&DATEREPLAY="+sDateReplay+"&HEUREDEBUT="+getIntent().getExtras().getString("HEUREDEBUT")) ;

					   try {
						// Without a "url" key, Url stays "" and Seek stays "0", and that empty
						// link is still passed on.
						if(JSChaine.has("url")){
							  Url= JSChaine.getString("url");
							  Seek= JSChaine.getString("seek");
						  }
					} catch (JSONException e) {
						e.printStackTrace();
					}
					LaunchVlcMedia(Url);
					 

				   }else {
					   // Live link is fetched asynchronously. The dialog is dismissed and playback
					   // starts only when at least one channel comes back.
					   Call<List<Chaine>> callLien = apiService.GetLienChaineUser(preferences.getString("loginconnect", ""),chaine,Login.device_id);
					   callLien.enqueue(new Callback<List<Chaine>>() {
										@Override
										public void onResponse(Call<List<Chaine>> call, Response<List<Chaine>> response) {

											final List<Chaine> chainelist = response.body();

											if(chainelist!=null && !chainelist.isEmpty())
											{
												pDialog.dismiss();
												Chaine chaine=chainelist.get(0);
												if(!Radio)
												{
													if (chaine.NUMCANAL.equals("0"))
														txlibCanal.setText("");
													else
													txlibCanal.setText("Canal n° :" + chaine.NUMCANAL);
												}
												Url = chaine.LIEN;


												try{
													LaunchVlcMedia(Url);
													// LaunchEPG is queued on the UI thread, and two
													// separate 8 s threads each post CloseEPG, so the
													// guide closes about 8 s after the answer.
													if (IdEPG != "" && preferences.getBoolean("modeepg", true)) { //Avec EPG
														LectureChaineLive.this.runOnUiThread(new Runnable() {
															public void run() {
																LectureChaineLive.this.runOnUiThread(new Runnable() {
																	public void run() {
																		LaunchEPG(false);
																	}
																});
																new Thread(new Runnable() {
																	public void run() {
																		try {
																			Thread.sleep(8000);
																		} catch (InterruptedException e) {
																			e.printStackTrace();
																		}

																		LectureChaineLive.this.runOnUiThread(new Runnable() {
																			public void run() {
																				CloseEPG();
																			}
																		});
																	}
																}).start();

															}
														});
														new Thread(new Runnable() {
															public void run() {
																try {
																	Thread.sleep(8000);
																} catch (InterruptedException e) {
																	e.printStackTrace();
																}
																// Close EPG
																LectureChaineLive.this.runOnUiThread(new Runnable() {
																	public void run() {
																		CloseEPG();
																	}
																});
															}
														}).start();
													}
												}
												catch (Exception ex)
												{
													ex.printStackTrace();
												}
											}

										}

										@Override
										public void onFailure(Call<List<Chaine>> call, Throwable t) {
											// A failed request is only logged under the "GDS" tag.
											Log.e("GDS",t.getMessage());
										}
									}
					   );

				   }
			   }

	  }
	  /**
	   * Set to false when a channel is picked from the list and back to true by the timer.
	   */
	  boolean checklive=false;

	  /**
	   * Called from the Timer's thread; it only sets the flag.
	   */
	  public void SetCheckLive()
		{
			checklive=true;
		}
    
    

	
	public void  LaunchVlcMedia(String url)
	{ 		
		// Playback starts at the saved position of a film or episode, at the web service's seek
		// of a replay, else now (seconds).
		int start = TypePays != null ? PositionFilm : bReplay ? Integer.parseInt(Seek) : 0;
		// Example: a replay with Seek "125" gives start 125, which becomes ":start-time=125" for
		// VLC or seekTo(125000) for ExoPlayer. VLC is used when "playernatif" is on (the default)
		// and the stream is not a radio.
		if(preferences.getBoolean("playernatif",true) && !Radio) {
			try{

				Video.setVisibility(View.GONE);
				mVideoSurface.setVisibility(View.VISIBLE);
				//test avec ts
				url=url.replace("m3u8","ts");
				Uri uri=Uri.parse(url);
				mMediaPlayer.getVLCVout().addCallback(this);
				
				Media media = new Media(mLibVLC,uri);				
				// 100 ms of network caching, with clock jitter and synchronisation set to 0,
				// fullscreen output and a start time in seconds.
				media.addOption(":network-caching=100");
				media.addOption(":clock-jitter=0");
				media.addOption(":clock-synchro=0");
				media.addOption(":fullscreen");
				media.addOption(":start-time=" + start);
				
				mMediaPlayer.setMedia(media); 
				
				if (bReplay)
					lnEPG.setVisibility(View.GONE);
				// The media is released right after setMedia; the player works from the media it
				// has been given.
				media.release();	
				mMediaPlayer.play();	
				// In replay mode a MediaController drives VLC through playerInterface, and a tap
				// on the surface shows it for 10 s.
				if (bReplay) {
					mediacontroller=new MediaController(this);
					mediacontroller.setMediaPlayer(playerInterface);
					mediacontroller.setAnchorView(mVideoSurface);
					mVideoSurface.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mediacontroller.show(10000);
						}
					});
				}
				pDialog.dismiss();
			}catch (Exception e) {
				Video.setVisibility(View.VISIBLE);
				if(mVideoSurface != null) {
					mVideoSurface.setVisibility(View.GONE);
				}
				
				if (Player !=null) {
					Player.stop();
				}
				// Redirects between http and https are followed.
				DefaultHttpDataSource.Factory httpDatasourceFactory = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);
				 
		        DefaultDataSource.Factory datasourceFactory = new DefaultDataSource.Factory(getApplicationContext(), httpDatasourceFactory);
				 
		        Player = new ExoPlayer.Builder(getApplicationContext()).setMediaSourceFactory(new DefaultMediaSourceFactory(datasourceFactory)).build();
		        
				Video.setControllerShowTimeoutMs(2000);
		        Video.setPlayer(Player);
		        
		        // The source is built as HLS whatever the link's extension.
		        HlsMediaSource mediaSource = new HlsMediaSource.Factory(datasourceFactory).createMediaSource(MediaItem.fromUri(url));
		         
		        Video.setVisibility(View.VISIBLE);
		        Video.setUseController(false);
		        Video.setShowShuffleButton(false);
				Video.setShowSubtitleButton(false);
				Video.setControllerAutoShow(false);
		        
				Video.setVisibility(View.VISIBLE);
				Video.setUseController(false);		
				Player.setMediaSource(mediaSource);
				// The seek is given in milliseconds before prepare, so playback starts at that
				// offset.
				Player.seekTo(start * 1000L);
				Player.prepare();
				Player.setPlayWhenReady(true);
			}
		}else{ 
			//mode exoplayer  
			Video.setVisibility(View.VISIBLE);
			if(mVideoSurface != null) {
				mVideoSurface.setVisibility(View.GONE); 
			}
			
			// The previous player is stopped and released before a new one is built.
			if (Player !=null)
			{
				Player.stop();
				Player.release();
			}
			DefaultHttpDataSource.Factory httpDatasourceFactory = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);
			 
	        DefaultDataSource.Factory datasourceFactory = new DefaultDataSource.Factory(getApplicationContext(), httpDatasourceFactory);
			 
	        Player = new ExoPlayer.Builder(getApplicationContext()).setMediaSourceFactory(new DefaultMediaSourceFactory(datasourceFactory)).build();
	        
			Video.setControllerShowTimeoutMs(2000);
	        Video.setPlayer(Player);
	        
	        
	        HlsMediaSource mediaSource = new HlsMediaSource.Factory(datasourceFactory).createMediaSource(MediaItem.fromUri(url));
	         
	        Video.setVisibility(View.VISIBLE);
	        Video.setUseController(false);
	        Video.setShowShuffleButton(false);
			Video.setShowSubtitleButton(false);
			Video.setControllerAutoShow(false);
				
			Player.setMediaSource(mediaSource);
			Player.seekTo(start * 1000L);
			Player.prepare();
			Player.setPlayWhenReady(true);
			// The listener plays when play-when-ready turns true and releases the player when it
			// turns false, so a new launch has to build a fresh player.
			Player.addListener(new Player.Listener() {
				
				@Override
				public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
					Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
					if (playWhenReady)
					 Player.play();
					else
					  Player.release();
				}
			});
			Player.play();
		}
	}

	
	 @Override
	 protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so SetCheckLive no longer fires.
		myTimerMessage.cancel();
		try{
		// Releases the VLC player and LibVLC only when VLC is playing, and releases ExoPlayer
		// otherwise; any exception here is ignored.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mLibVLC.release();				
		}else{
			if (Player != null) {
				Player.stop();
				Player.release();
			}
		}
		}catch (Exception e) {
		}
       // Resets the ids that onCreate stored.
       editor.putString("IdEPG", "");
		editor.putString("IdChaine", "");	
		editor.putInt("Replay", 0);
		editor.commit();
	}
	 

	/**
	 * Adapts the VLC player to MediaController, with positions in milliseconds converted to and
	 * from VLC's 0–1 fraction.
	 */
	private MediaController.MediaPlayerControl playerInterface=new MediaController.MediaPlayerControl() {

		@Override
		public void start() {
			mMediaPlayer.play();
		}

		@Override
		public void seekTo(int pos) {
			// Example: pos 30000 over a length of 120000 gives 0.25.
			float f=(float)pos/(float)getDuration();
			mMediaPlayer.setPosition(f);
		}

		@Override
		public void pause() {
			mMediaPlayer.pause();
		}

		@Override
		public boolean isPlaying() {
			return mMediaPlayer.isPlaying();
		}

		@Override
		public int getDuration() {
			return (int)mMediaPlayer.getLength();
		}

		@Override
		public int getCurrentPosition() {

			// Example: a fraction of 0.5 over a length of 120000 gives 60000.
			int pos=(int)(mMediaPlayer.getPosition()*getDuration());
			return  pos;
		}

		// Seeking both ways and pausing are always offered, and the buffer percentage and audio
		// session are reported as 0.
		@Override
		public boolean canSeekForward() {
			return true;
		}

		@Override
		public boolean canSeekBackward() {
			return true;
		}

		@Override
		public boolean canPause() {
			return true;
		}

		@Override
		public int getBufferPercentage() {
			return 0;
		}

		@Override
		public int getAudioSessionId() {
			return 0;
		}
	};

	/**
	 * Plays the current channel with the time shift set in "valdecalage", through ExoPlayer
	 * whatever the player preference. The parameter shadows the field of the same name.
	 */
	public void LaunchLiveDiff(String IdChaine)
	{
        pDialog = new ProgressDialog(this);
		pDialog.setMessage ( getResources().getString(getResources().getIdentifier("chargement", "string", getPackageName())));
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		pDialog.show();
		JSONObject JSChaine;
		try {
			WebService ws= new WebService();
			String url="";
			Seek="0";
			if(preferences.getBoolean("livediff",false))
			{
				// The request uses the guide id, not the channel id, together with the shift
				// value.
				JSChaine = ws.callJSONWS("WS_GetLienChaineUserLiveDiff.php","CHAINE="+IdEPG+"&DECALAGE="+preferences.getInt("valdecalage",0)) ;
			
			try {
				// Status "1" supplies the link, the start offset and the shift. Any other status
				// shows a toast and falls back to the first direct link (LIEN) for the channel.
				if (JSChaine.getString("statut").equals("1")){
					url=JSChaine.getString("url");
					Seek=JSChaine.getString("seek");
					Decalage=JSChaine.getString("DECALAGE");
					} 
				else {
					Toast.makeText(this, "Pas de live différé disponible sur cette chaine. Lancement de DIRECT LIVE", Toast.LENGTH_LONG).show();
					JSONArray JSChaineUser = ws.GetLienChaineUser(preferences.getString("loginconnect",""),IdChaine);
				try {
					url=JSChaineUser.getJSONObject(0).getString("LIEN");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}


			} catch (JSONException e) {
				e.printStackTrace();
			}

			}


			Uri uri=Uri.parse(url);
			
			//lancement exoplayer
			mMediaPlayer.stop();
			mVideoSurface.setVisibility(View.GONE);
			if (Player !=null)
			  Player.stop();
			 DefaultHttpDataSource.Factory httpDatasourceFactory = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);
			 
			 DefaultDataSource.Factory datasourceFactory = new DefaultDataSource.Factory(getApplicationContext(), httpDatasourceFactory);
			 
			 Player = new ExoPlayer.Builder(getApplicationContext()).setMediaSourceFactory(new DefaultMediaSourceFactory(datasourceFactory)).build();
			        
			Video.setControllerShowTimeoutMs(2000);
			Video.setPlayer(Player);
			        
			        
			HlsMediaSource mediaSource = new HlsMediaSource.Factory(datasourceFactory).createMediaSource(MediaItem.fromUri(url));

			Video.setVisibility(View.VISIBLE);
			Video.setUseController(false);
			Video.setShowShuffleButton(false);
			Video.setShowSubtitleButton(false);
			Video.setControllerAutoShow(false);

			Video.setVisibility(View.VISIBLE);
			Video.setUseController(false);
			Player.setMediaSource(mediaSource);
			// Seek is in seconds; for example "90" becomes 90000 ms.
			Player.seekTo(Integer.parseInt(Seek) * 1000L);
			Player.prepare();
			Player.setPlayWhenReady(true);

			// LaunchEPG(true) asks for the guide with the same shift.
			if (IdEPG !="")
			 LectureChaineLive.this.runOnUiThread(new Runnable() {
               public void run() {
            	   LaunchEPG(true);
               }
			 });
		  
		  pDialog.dismiss(); 
		  // The guide closes after 8 s only for channels, not films.
		  if (preferences.getBoolean("modeepg",true) && TypePays == null) {
			  btVoirProg.requestFocus();
			  new Thread(new Runnable() {
				    public void run() {
				    	try {
							Thread.sleep(8000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				    	// Close EPG
				        LectureChaineLive.this.runOnUiThread(new Runnable() {
				            public void run() {
				    		   CloseEPG();
				            }
				        });
				    }
				  }).start();  
		  }
		 } catch (Exception e) {
			 e.printStackTrace();
		}

	}
	/**
	 * Hides the guide, the options, the channel list and the programme button; it does nothing
	 * before onCreate has found lnEPG.
	 */
	public void CloseEPG()
	{
		if (lnEPG != null) {
			lnEPG.setVisibility(View.GONE);
			lnOptions.setVisibility(View.GONE);
			lnChaines.setVisibility(View.GONE);
			btVoirProg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills the guide for IdEPG and shows it. It is skipped when there is no guide id or in replay
	 * mode. With previous true the request carries the "valdecalage" shift; otherwise it carries
	 * "0".
	 */
	public void LaunchEPG(boolean previous)
	{
		if (IdEPG != null && !IdEPG.equals("") && !bReplay) {
			new WebService();
			
			if (previous) {
				Call<List<Epg>> call =  apiService.GetEPG(IdEPG,String.valueOf(preferences.getInt("valdecalage",0)),Login.device_id);
				call.enqueue(new Callback<List<Epg>>() {
					@Override
					public void onResponse(Call<List<Epg>> call, Response<List<Epg>> response) {

						final List<Epg> epgliste = response.body();
						Epg ProgEpgNow=null;
						Epg ProgEpgNext=null;

						// The first entry is the current programme and the second, when present,
						// the next one; an empty answer shows nothing.
						if(epgliste!=null && !epgliste.isEmpty()) {
							ProgEpgNow=epgliste.get(0);
							if (epgliste.size() > 1)
								ProgEpgNext = epgliste.get(1);
						}

						if(ProgEpgNow != null)
						{
							try {
								// When the logo load call throws, it is tried once more.
								Picasso.with(getBaseContext()).load(LOGO).into(imEmission);
							}
								catch (Exception ex)
								{
									Picasso.with(getBaseContext()).load(LOGO).into(imEmission);
								}

							lnEPG.setVisibility(View.VISIBLE);
							if(preferences.getBoolean("livediff",false))
							 liveDiff.setVisibility(View.VISIBLE);
							txTitre.setText(ProgEpgNow.TITRE);
							txCanal.setText("");
							txDescription.setText(ProgEpgNow.DESCRIPTION);
							txCat.setText(ProgEpgNow.CATEGORIE);
							txHeureDebut.setText(ProgEpgNow.HEUREDEBUT);
							txHeureFin.setText(ProgEpgNow.HEUREFIN);
							// The bar's maximum is TOTALTEMPS and its fill is RESTE; for example
							// 60 and 20 fill a third of it.
							pgTime.setMax(ProgEpgNow.TOTALTEMPS);
							pgTime.setProgress(ProgEpgNow.RESTE.intValue());
							if(ProgEpgNext != null)
							{
								txASuivre.setText("A suivre : " + ProgEpgNext.TITRE);
							}
							btVoirProg.requestFocus();
						}
					}

					@Override
					public void onFailure(Call<List<Epg>> call, Throwable t) {

					}
				});




			}else{
				Call<List<Epg>> call =  apiService.GetEPG(IdEPG,"0",Login.device_id);
				call.enqueue(new Callback<List<Epg>>() {
					@Override
					public void onResponse(Call<List<Epg>> call, Response<List<Epg>> response) {

						final List<Epg> epgliste = response.body();
						Epg ProgEpgNow=null;
						Epg ProgEpgNext=null;

						// Same handling as the shifted branch above: the first entry is now and
						// the second is next.
						if(epgliste!=null && !epgliste.isEmpty()) {
							ProgEpgNow=epgliste.get(0);
							if (epgliste.size() > 1)
								ProgEpgNext = epgliste.get(1);
						}
						if(ProgEpgNow != null)
						{
							try {
								Picasso.with(getBaseContext()).load(LOGO).into(imEmission);
							}catch (Exception ex)
							{
								Picasso.with(getBaseContext()).load(LOGO).into(imEmission);
							}
							lnEPG.setVisibility(View.VISIBLE);
							if(preferences.getBoolean("livediff",false))
								liveDiff.setVisibility(View.VISIBLE);
							txTitre.setText(ProgEpgNow.TITRE);
							txCanal.setText("");
							txDescription.setText(ProgEpgNow.DESCRIPTION);
							txCat.setText(ProgEpgNow.CATEGORIE);
							txHeureDebut.setText(ProgEpgNow.HEUREDEBUT);
							txHeureFin.setText(ProgEpgNow.HEUREFIN);
							pgTime.setMax(ProgEpgNow.TOTALTEMPS);
							pgTime.setProgress(ProgEpgNow.RESTE.intValue());
							if(ProgEpgNext != null)
							{
								txASuivre.setText("A suivre : " + ProgEpgNext.TITRE);
							}
							btVoirProg.requestFocus();
						}
					}

					@Override
					public void onFailure(Call<List<Epg>> call, Throwable t) {

					}
				});

			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (lnOptions != null) {
			// A finger lift while the options are hidden, outside replay and with a non-empty
			// country extra, opens the overlay.
			if (event.getAction() == MotionEvent.ACTION_UP && lnOptions.getVisibility() != View.VISIBLE) {
				if (event.getAction() == MotionEvent.ACTION_UP && !bReplay && !(getIntent().getExtras().getString("Pays","").equals(""))) {

					if (lnOptions.getVisibility()==View.VISIBLE) {
						lnChaines.setVisibility(View.GONE);
						if(preferences.getBoolean("modeepg",true))
			        		lnEPG.setVisibility(View.GONE);
						lnOptions.setVisibility(View.GONE);
						mediacontroller.setVisibility(View.VISIBLE);

					}
				else{
				    // Opens the options, the channel list and, with "modeepg", the guide and
				    // programme button, and moves focus to the list.
				    mediacontroller.setVisibility(View.INVISIBLE);
					if(preferences.getBoolean("modeepg",true)) {
						btVoirProg.setVisibility(View.VISIBLE);
						btVoirProg.requestFocus();
						lnEPG.setVisibility(View.VISIBLE);
					}
					lnOptions.setVisibility(View.VISIBLE);
					lnChaines.setVisibility(View.VISIBLE);
					lstChaines.requestFocus();
				}
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
    public boolean dispatchKeyEvent(final KeyEvent event) {   
		if (lnOptions != null) {
			//Supression sur appuie de la touche OK pour affichage des options
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_UP && lnOptions.getVisibility() != View.VISIBLE) {
				if (event.getAction() == KeyEvent.ACTION_UP && !bReplay && !(getIntent().getExtras().getString("Pays","").equals(""))) {

					if (lnOptions.getVisibility()==View.VISIBLE)
					{
						lnChaines.setVisibility(View.GONE);
						if(preferences.getBoolean("modeepg",true))
							lnEPG.setVisibility(View.GONE);
						lnOptions.setVisibility(View.GONE);
						mediacontroller.setVisibility(View.VISIBLE);
					}
					else
					{
						mediacontroller.setVisibility(View.INVISIBLE);
						if(preferences.getBoolean("modeepg",true)) {
							btVoirProg.setVisibility(View.VISIBLE);
							btVoirProg.requestFocus();
							lnEPG.setVisibility(View.VISIBLE);
						}
						lnOptions.setVisibility(View.VISIBLE);
						lnChaines.setVisibility(View.VISIBLE);
						lstChaines.requestFocus();
					}
				}
			}else
				
			//Lancement Canal
			if (event.getAction() == KeyEvent.ACTION_DOWN && !bReplay) {
				// Outside replay, each digit key pressed appends to NumCanal and shows it; for
				// example 1 then 2 gives "12". Other keys leave NumCanal as it is.
				switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_0:
					NumCanal = NumCanal + "0";
					txCanal.setText(NumCanal);
					txCanal.setVisibility(View.VISIBLE);
					break;
					case KeyEvent.KEYCODE_1:
					NumCanal = NumCanal + "1";
					txCanal.setText(NumCanal);
					txCanal.setVisibility(View.VISIBLE);
					break;
					case KeyEvent.KEYCODE_2:
					NumCanal = NumCanal + "2";
					txCanal.setText(NumCanal);
					txCanal.setVisibility(View.VISIBLE);
					break;
					case KeyEvent.KEYCODE_3:
					NumCanal = NumCanal + "3";
					txCanal.setText(NumCanal);
					txCanal.setVisibility(View.VISIBLE);
					break;
					case KeyEvent.KEYCODE_4:
					NumCanal = NumCanal + "4";
					txCanal.setText(NumCanal);
					txCanal.setVisibility(View.VISIBLE);
					break;
					case KeyEvent.KEYCODE_5:
					NumCanal = NumCanal + "5";
					txCanal.setText(NumCanal);
					txCanal.setVisibility(View.VISIBLE);
					break;
					case KeyEvent.KEYCODE_6:
					NumCanal = NumCanal + "6";
					txCanal.setText(NumCanal);
					txCanal.setVisibility(View.VISIBLE);
					break;
					case KeyEvent.KEYCODE_7:
					NumCanal = NumCanal + "7";
					txCanal.setText(NumCanal);
					txCanal.setVisibility(View.VISIBLE);
					break;
					case KeyEvent.KEYCODE_8:
					NumCanal = NumCanal + "8";
					txCanal.setText(NumCanal);
					txCanal.setVisibility(View.VISIBLE);
					break;
					case KeyEvent.KEYCODE_9:
					NumCanal = NumCanal + "9";
					txCanal.setText(NumCanal);
					txCanal.setVisibility(View.VISIBLE);
					break;
				}
				// The lookup starts only while LaunchCanal is false. It is set here, so the digits
				// typed during the task's 3 s wait join the same number; the task resets it.
				if (!NumCanal.equals("") && LaunchCanal==false) {
					  LaunchCanal = true;
					  new LaunchCanal().execute();
				}
				}
					
		}
		// Every key is still passed on to the default handling.
		return super.dispatchKeyEvent(event);
	}

    @Override
	public void onPause()
	{
		super.onPause();	
		// Lets the screen turn off while paused.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        // When the top task belongs to another package, the user is logged out on the server and
        // "disconnect" is set so onResume logs in again.
        List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
        if (!taskInfo.isEmpty()) {
            ComponentName topActivity = taskInfo.get(0).topActivity;
            if (!topActivity.getPackageName().equals(this.getPackageName())) {
            	WebService ws= new WebService();
            	ws.Disconnect(preferences.getString("loginconnect",""));
            	editor = preferences.edit();
    			editor.putBoolean("disconnect", true);
    			editor.commit();                
            }
        }        
        try{
			// Only VLC is paused here; exceptions are ignored.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();			
			}
		}catch (Exception e) {
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		WebService ws= new WebService();
		// Keeps the screen on during playback.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(preferences.getBoolean("disconnect",false)){
			// Logs in again with the saved login, password, device id and version code.
			JSONArray result =ws.Connect(preferences.getString("loginconnect",""), preferences.getString("passconnect",""),device_id,Login.verCode);
			JSONObject jsonResponse=null;
			if(result != null){
				try {
					jsonResponse = result.getJSONObject(0);					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// Status 1 reconnects and clears the flag; any other status closes this screen
					// and opens Login.
					if(jsonResponse.getInt("statut") == 1){						
						ws.Reconnect(preferences.getString("loginconnect",""));	
						editor = preferences.edit();
		    			editor.putBoolean("disconnect", false);
		    			editor.commit();
					} else {
						Intent intent = new Intent(LectureChaineLive.this,Login.class);
						LectureChaineLive.this.finish();
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A null answer still reconnects and clears the flag.
				ws.Reconnect(preferences.getString("loginconnect",""));
				editor = preferences.edit();
    			editor.putBoolean("disconnect", false);
    			editor.commit();
			}
			// On relance la lecture
			if (mMediaPlayer != null && !mMediaPlayer.isPlaying() ) {
				DisplayMetrics metrics = new DisplayMetrics();
		        getWindowManager().getDefaultDisplay().getMetrics(metrics);
		        mHeight = metrics.heightPixels;
		        mWidth = metrics.widthPixels;
		        IVLCVout vlcVout = mMediaPlayer.getVLCVout();
		        vlcVout.setVideoView(mVideoSurface);
		        vlcVout.setWindowSize(mWidth, mHeight);
			    vlcVout.attachViews();
		        mMediaPlayer.getVLCVout().addCallback(this);
            	mMediaPlayer.play();					
			}
		} else {
			// Without a pending reconnect, playback resumes only for a channel that is not a
			// radio: VLC if it is stopped, otherwise ExoPlayer if it is paused.
			if(preferences.getBoolean("playernatif",true))
			{
				if (mMediaPlayer != null && !mMediaPlayer.isPlaying()  && TypePays == null &! Radio) {
					DisplayMetrics metrics = new DisplayMetrics();
			        getWindowManager().getDefaultDisplay().getMetrics(metrics);
			        mHeight = metrics.heightPixels;
			        mWidth = metrics.widthPixels;			    	      
					vlcVout.setWindowSize(mWidth, mHeight); 
					mMediaPlayer.getVLCVout().addCallback(this);
					mMediaPlayer.play();			
				}else{
					if (Video != null && Player !=null && !Player.isPlaying()  && TypePays == null & !Radio) {
						Player.play();
					}
				}
			}else{
				if (Video != null && Player !=null && !Player.isPlaying()  && TypePays == null & !Radio) {
					Player.play();
				}
			}
						
		} 		
	}
	
	 @Override
	    protected void onStop() {	    	
	    	super.onStop();		    	
	    		// VLC is stopped and detached from its views in either order depending on whether
	    		// it is playing.
	    		if (mMediaPlayer != null ) {	    			
	    			if (mMediaPlayer.isPlaying()) {
	    				mMediaPlayer.stop();
	    				mMediaPlayer.detachViews(); 
	    			} else {
	    				mMediaPlayer.detachViews();
	    				mMediaPlayer.stop();
	    			}
	    			
	    		} else {
	    			// ExoPlayer is stopped and released only on the branch where there is no VLC
	    			// player.
	    			if (Video != null) {
	    				Player.stop();
						Player.release();
	    			}		    			
	    		}
	    	}	
	/**
	 * Blocks the calling thread for 3 s with the canal panel shown, then looks up the channel for
	 * NumCanal. It plays only when the channel's NUMCANAL is not "0"; that branch reloads the
	 * list, updates the label, logo and ids, and shows the guide.
	 */
	public void LaunchCanalNew() throws InterruptedException {
		lnCanal.setVisibility(View.VISIBLE);
		Thread.sleep(3000);
		LaunchCanal = false;
		lnCanal.setVisibility(View.GONE);
		new WebService();

		Call<List<Chaine>> callchaine = apiService.GetCanalChaine(preferences.getString("loginconnect",""),NumCanal,Login.device_id);
		callchaine.enqueue(new Callback<List<Chaine>>() {
        @Override
		public void onResponse(Call<List<Chaine>> call, Response<List<Chaine>> response) {

            final List<Chaine> chainelist = response.body();
			// NumCanal may have been cleared during the wait, in which case nothing is launched.
			if(chainelist!=null && !NumCanal.equals(""))
			{
				try{
				final Chaine chaine=chainelist.get(0);

				if(!Radio)
				{
					if (chaine.NUMCANAL.equals("0")) {
						txlibCanal.setText("");
					} else {
						String nom = chaine.NOM;
						// The channel's NOM is sent where onCreate sends the country.
						Call<List<Chaine>> callchaine1 = apiService.GetListChaines(nom,"android","",Login.device_id,"0");
						callchaine1.enqueue(new Callback<List<Chaine>>() {
							@Override
							public void onResponse(Call<List<Chaine>> call, Response<List<Chaine>> response) {

								final List<Chaine> chainelist1 = new ArrayList<Chaine>();
								chainelist1.addAll(response.body());
						
							HashMap<String, Object> jour;
							// The list is replaced, not appended to, and the adapter is told to
							// redraw.
							chaines.clear();
									for (int j = 0; j < chainelist1.size(); j++) {
										jour = new HashMap<String, Object>();
										Chaine chaine1=chainelist1.get(j);
										jour.put("Chaine", chaine1.CHAINE);
										jour.put("NOM", chaine1.CHAINE);
										jour.put("ID", chaine1.ID);
										jour.put("NUMCANAL", chaine1.NUMCANAL);
										jour.put("Lien", chaine1.LIEN);
										jour.put("IDEPG", chaine1.IDEPG);
										String URL = "https://www.media-host.example" + chaine1.LOGO.replace("./", "/").replace(" ", "%20");
										jour.put("Url", URL);
										chaines.add(jour);
									}
									mSchedule.notifyDataSetChanged();
									txlibCanal.setText("Canal n° :" + chaine.NUMCANAL);
								String url = "https://www.media-host.example" + chaine.LOGO.replace("./", "/").replace(" ", "%20");
								LOGO = url;
								// url is reused: first for the logo, then for the stream link.
								url = chaine.LIEN;
								IdEPG = chaine.IDEPG;
								IdChaine = chaine.ID;
								

			
				// The digits are cleared before playing so the next number starts empty.
				txCanal.setText("");
				NumCanal = "";
				LaunchVlcMedia(url);
				
				if (preferences.getBoolean("modeepg",true) && IdEPG != "") { // Avec EPG
					
					LectureChaineLive.this.runOnUiThread(new Runnable() {
						public void run() {
							LaunchEPG(false);
						}
					});
					new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(8000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Close EPG
							LectureChaineLive.this.runOnUiThread(new Runnable() {
								public void run() {
									CloseEPG();
								}
							});
						}
					}).start();


				}
				// A second 8 s close is queued when the guide panel is already visible.
				if (IdEPG != "" && lnEPG.getVisibility() == View.VISIBLE) {
					if(!bReplay) {
						lnEPG.setVisibility(View.VISIBLE);
					}
					new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(8000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Close EPG
							LectureChaineLive.this.runOnUiThread(new Runnable() {
								public void run() {
									CloseEPG();
								}
							});
						}
					}).start();
				}
								
							}

							@Override
							public void onFailure(Call<List<Chaine>> call, Throwable t) {
							}
						});
					}
				}  
				}
				catch(Exception ex) 
				{
				}

			}
		
        }
         @Override
		public void onFailure(Call<List<Chaine>> call, Throwable t) {
		}
		});
	}
	 /**
	  * No work is needed when VLC surfaces are created or destroyed.
	  */
	 @Override
		public void onSurfacesCreated(IVLCVout vout) {
		}

		@Override
		public void onSurfacesDestroyed(IVLCVout vout) {
		}
	 /**
	  * Waits 10 s in the background and then closes the guide on the main thread.
	  */
	 private class CloseEPGTask extends AsyncTask<Void, Integer, Void> {
	        @Override	 
	        protected void onPreExecute() {
	            super.onPreExecute();
	        }
	        @Override	 
	        protected void onProgressUpdate(Integer... progress) {
	            super.onProgressUpdate(progress);
	        }
	        @Override
	        protected Void doInBackground(Void... params) {
	        	try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
	        }
	        @Override	 
	        protected void onPostExecute(Void result) {
	        	CloseEPG();
	        }
	     } 
	 /**
	  * Shows the canal panel, then a thread waits 3 s so more digits can join NumCanal before the
	  * lookup. After the wait the guard is reset, the panel is hidden and the number is resolved
	  * on the UI thread through GetLienChaineCanal.
	  */
	 private class LaunchCanal extends AsyncTask<Void, Integer, Void> {
	        @Override	 
	        protected void onPreExecute() {
	            super.onPreExecute();
	            lnCanal.setVisibility(View.VISIBLE);
	        }
	        @Override	 
	        protected void onProgressUpdate(Integer... progress) {
	            super.onProgressUpdate(progress);
	        }
	        @Override
	        protected Void doInBackground(Void... params) {
	            return null;
	        }
	        @SuppressWarnings("deprecation")
			@Override	 
	        protected void onPostExecute(Void result) {
	        	new Thread(new Runnable() {
					public void run() {
					    try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					    runOnUiThread(new Runnable() {
                            public void run() {
                        		LaunchCanal = false;
                        		lnCanal.setVisibility(View.GONE);
                        		String url = "";
                        		WebService ws = new WebService();
                        		JSONArray result =  ws.GetLienChaineCanal(preferences.getString("loginconnect",""),NumCanal);
                        		// A null answer or an empty NumCanal clears the digits and plays
                        		// nothing.
                        		if (result != null && !NumCanal.equals("")) {
                        			try {
                        				JSONObject objet = result.getJSONObject(0);
                        				if(!Radio)
                                        {
                                            // For a numbered channel, outside radio, the list is
                                            // reloaded with the answer's "nom" and the label shows
                                            // the number; otherwise the label is cleared.
                                            if (!objet.getString("NUMCANAL").equals("0"))
											{
												if(objet.has("NUMCANAL"))
												{
													String nom=objet.getString("nom");
													JSONArray array =ws.ListChaines(nom, "2","","","","0");
													if (array != null ) {
														HashMap<String, Object> jour ;
														chaines.clear();
														for(int j=0; j<array.length(); j++) {
															jour= new HashMap<String, Object>();
															// An entry that lacks a field is left out of the list
															try {
																JSONObject jsonChaine=array.getJSONObject(j);
																jour.put("Chaine", jsonChaine.getString("CHAINE"));
																jour.put("NOM", jsonChaine.getString("CHAINE"));
																jour.put("ID",jsonChaine.getString("ID"));
																jour.put("NUMCANAL", jsonChaine.getString("NUMCANAL"));
																jour.put("Lien", jsonChaine.getString("LIEN"));
																jour.put("IDEPG", jsonChaine.getString("IDEPG"));
																String URL="https://www.media-host.example" +jsonChaine.getString("LOGO").replace("./","/").replace(" ", "%20");
																jour.put("Url", URL);
																chaines.add(jour);
															} catch (JSONException e) {
																e.printStackTrace();
															}
														}
													}
													mSchedule.notifyDataSetChanged();
                                                    txlibCanal.setText("Canal n° :" + objet.getString("NUMCANAL"));
												}
												else
												{
													txlibCanal.setText("");
												}
											}
                                            else
                                            {
                                                txlibCanal.setText("");
                                            }
                                        }
                        				// Same logo rule as the list: a host prefix plus the path
                        				// with "./" turned into "/" and spaces into %20.
                        				url = "https://www.media-host.example" + objet.getString("LOGO").replace("./", "/").replace(" ", "%20");
                        				LOGO = url;
                        				url = objet.getString("LIEN");
                        				IdEPG = objet.getString("IDEPG");
                        				IdChaine = objet.getString("ID");
                        			} catch (JSONException e) {
                        				e.printStackTrace();
                        				// An answer that lacks a field launches nothing.
                        				txCanal.setText("");
                        				NumCanal = "";
                        				return;
                        			}
                        				
                        			// The digits are cleared before the new stream starts.
                        			txCanal.setText("");
                        			NumCanal = "";
                        			LaunchVlcMedia(url);
                        			// Shows the guide for the new channel and closes it after 8 s.
                        			if (preferences.getBoolean("modeepg",true) && IdEPG != "") { // Avec EPG
                        				new WebService();
                        				 LectureChaineLive.this.runOnUiThread(new Runnable() {
                        		            public void run() {
                        		            	LaunchEPG(false);
                        		            }
                        		        });
                        		     new Thread(new Runnable() {
                        		            public void run() {
                        		            	try {
                    							Thread.sleep(8000);
                        		            	} catch (InterruptedException e) {
                    							e.printStackTrace();
                        		            	}
                        		            	// Close EPG
                        		            	LectureChaineLive.this.runOnUiThread(new Runnable() {
                        		            public void run() {
                        		    		   CloseEPG();
                        		            }
                        		        });
                        		            }
                        		          }).start();
                        			}
                        			// A second 8 s close is queued when the guide panel is already
                        			// visible.
                        			if (IdEPG != "" && lnEPG.getVisibility() == View.VISIBLE) {
			                            if(!bReplay) {
			                                lnEPG.setVisibility(View.VISIBLE);
			                            }
			                            new Thread(new Runnable() {
			                                public void run() {
			                                    try {
			                                        Thread.sleep(8000);
			                                    } catch (InterruptedException e) {
			                                        e.printStackTrace();
			                                    }
			                                    // Close EPG
			                                    LectureChaineLive.this.runOnUiThread(new Runnable() {
			                                        public void run() {
			                                            CloseEPG();
			                                        }
			                                    });
			                                }
			                            }).start();
			                        }
                        		}
                        		else
                        	     NumCanal = "";
                            }
                        });
					}
				  }).start();
	        }    
	    } 	 
}
