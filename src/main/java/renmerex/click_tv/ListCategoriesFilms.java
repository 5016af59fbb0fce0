/*
 * Shows a grid of film categories loaded from a web service and, when the "nouveaute" preference
 * is set, a second grid of new films above it, and lets the user search films by text. The
 * categories list backs the category grid; a search clears it, refills it with film rows and sets
 * rechFilm, which switches that grid's click handler from opening ListChaines for a category to
 * opening DetailFilm for a film. onPause and onResume share the "disconnect" preference flag, so
 * leaving for another app logs out and returning logs back in. Static helpers read and write
 * bitmaps under external storage, and three AsyncTask subclasses build the same lists off the UI
 * thread, refreshing the adapters through publishProgress.
 */
package renmerex.click_tv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists, adapters and views are package-private fields so the anonymous listeners and inner tasks
 * can read and rebuild them.
 */
public class ListCategoriesFilms extends Activity {
	
	TextView txADecouvrir;
	/**
	 * categories is the list bound to gridcategorie: category rows after creation, film rows after
	 * a search; each map added to it is also added to categoriessauv, and filmsuggest backs
	 * gridfilms.
	 */
	ArrayList<HashMap<String, Object>> categories, categoriessauv, filmsuggest;
	SimpleAdapter mSchedule;
	String recherche, Langue, device_id, Pays, TypePays;
	Button btRecherche;
	EditText Recherche;
	ListView lsCat;
	JSONArray ListCate;
    ListPaysAdapter lstCatAdpater, lstChainesAdpater;
    GridView gridcategorie, gridfilms;
    /**
     * Starts false and is set true only when a search returns a non-null array; nothing shown sets
     * it back, so later clicks on the category grid keep opening film details.
     */
    Boolean rechFilm;
    VideoView Video;
    private int[] colors = new int[] { 
    	    Color.parseColor("#242c39"), 
    	    Color.parseColor("#000308")
    	    };
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridcategorie);
		rechFilm=false;
		Bundle extras=this.getIntent().getExtras();
		// With no extras the three values are empty strings; with extras but a missing key,
		// Bundle.getString gives null instead.
		Pays= extras!=null ?extras.getString("pays"):"";
		Langue= extras!=null ?extras.getString("lang"):"";
		device_id =  Settings.Secure.getString(this.getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
		TypePays= extras!=null ?extras.getString("typefilm"):"";
		filmsuggest = new ArrayList<HashMap<String, Object>>();
		gridcategorie=(GridView)findViewById(R.id.gridViewCategorie);
		gridfilms=(GridView)findViewById(R.id.gridViewFilms);
		categories = new ArrayList<HashMap<String,Object>>();
		categoriessauv= new ArrayList<HashMap<String,Object>>();
		Recherche=(EditText)this.findViewById(R.id.edtRechChaine);
		txADecouvrir=(TextView)this.findViewById(R.id.txADecouvrir);
		btRecherche=(Button)this.findViewById(R.id.btRecherche);
		preferences = getSharedPreferences("CLICKTV",MODE_PRIVATE);
		editor = preferences.edit();
		// Written and committed synchronously on every creation, so modegrille is true whenever
		// this screen has been opened.
		editor.putBoolean("modegrille", true);
		editor.commit();
		Video = (VideoView)findViewById(R.id.videoTV);
		
		// The adapter wraps the still-empty list; rows are appended to that same list later and
		// shown by the notifyDataSetChanged call after loading.
		lstCatAdpater= new ListPaysAdapter(this,categories,false, false, false, false);
    	gridcategorie.setAdapter(lstCatAdpater);
    	
    	Boolean suggestion=preferences.getBoolean("nouveaute", false);
    	if (suggestion) {
    		lstChainesAdpater= new ListPaysAdapter(this,filmsuggest,true, false, false, false);
        	gridfilms.setAdapter(lstChainesAdpater);
        	
    		JSONArray ListData=null;

    		WebService wsCall= new WebService();
    		// The call runs synchronously on the creating thread; a null result adds no rows but
    		// the suggestion grid and its heading are still made visible below.
    		ListData =  wsCall.callArrayWS("WS_GetFilmsNouveautes.php","LANG="+Langue);
    		if (ListData!=null) {
    			
    			 String name, description, id, lien, logo;
    			
    			for (int i = 0; i < ListData.length(); i++) {
    				HashMap<String, Object> map = new HashMap<String, Object>();
    				JSONObject c;
    				// A JSONException stops filling the map at the failing key but the partial map
    				// is still added, so a row lacking "GENRE" keeps NOM, DESCRIPTION, ID and Lien
    				// but has no Url.
    				try {
    					c = ListData.getJSONObject(i);
    					name = c.getString("FILMS");
    					map.put("Chaine", name);
    					map.put("NOM", name);
    					description = c.getString("DESCRIPTION");
    					map.put("DESCRIPTION",description);
    					id= c.getString("ID");
    					map.put("ID",id);
    					lien = c.getString("LIEN");
    					map.put("Lien",lien);
    					map.put("DATESORTIE",c.getString("DATE_SORTIE"));
    					map.put("CLASSIFICATION",c.getString("CLASSIFICATION"));
    					map.put("VOST",c.getString("VOST"));
    					map.put("HD",c.getString("HD"));
    					map.put("BA",c.getString("BA"));
    					map.put("AUDIOLANG",c.getString("AUDIOLANG"));
    					map.put("GENRE",c.getString("GENRE"));
    					// The relative path is normalised before the fixed host prefix is added,
    					// e.g. "./img/a b.png" becomes "/img/a%20b.png".
    					logo = "https://www.media-portal.example"+c.getString("LOGO").replace("./", "/").replace(" ", "%20");
    					map.put("Url",logo);

    				} catch (JSONException e) {
    					e.printStackTrace();
    				}

    				filmsuggest.add(map);

    			}; 
    			
    		}

			lstChainesAdpater.notifyDataSetChanged();
			
			gridfilms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// position indexes filmsuggest directly, since the adapter shows the rows in
					// list order; the whole map goes along as a Serializable extra.
					final HashMap<String, Object> map = filmsuggest.get(position);
					Intent SearchActivity = new Intent(ListCategoriesFilms.this, DetailFilm.class);
					SearchActivity.putExtra("lien", map.get("Lien").toString());
					SearchActivity.putExtra("ID", (String)map.get("ID"));
					SearchActivity.putExtra("film", map);
					startActivity(SearchActivity); 
					// Finishing here means Back from DetailFilm does not return to this screen,
					// unlike the search-result click below.
					ListCategoriesFilms.this.finish();		
				};
			});
			gridfilms.setVisibility(View.VISIBLE);
			txADecouvrir.setVisibility(View.VISIBLE);
		}
    	
    	// Categories load after the suggestions; each row gets the Pays extra and a fixed TypeFilm
    	// of "0".
    	ListCate=new WebService().ListCategorie(Langue);
    	if (ListCate!=null) {
			String name, cde;

			
			for (int i = 0; i < ListCate.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject c;
				try {
					c = ListCate.getJSONObject(i);
					name = c.getString("NOM");
					map.put("Categorie", name);
					map.put("NOM", name);
					cde = c.getString("ID");
					map.put("ID",cde);
					map.put("Pays", Pays);
					map.put("TypeFilm", "0");
					String logo = "https://www.media-portal.example"+c.getString("LOGO").replace("./", "/").replace(" ", "%20");

					map.put("Url",logo);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The same map object goes into both lists, so changes to a row show in each.
				categoriessauv.add(map);
				categories.add(map);

			}; 
		}
    	
    	lstCatAdpater.notifyDataSetChanged();
    	
    	gridcategorie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (rechFilm) {
					HashMap<String, Object> map = categories.get(position);
					Intent SearchActivity = new Intent(ListCategoriesFilms.this, DetailFilm.class);
					// Search rows hold a relative Lien, so a base path is prepended here, whereas
					// suggestion rows pass Lien unchanged; this activity stays open underneath.
					SearchActivity.putExtra("lien", "https://vod-portal.example/films/" + map.get("Lien").toString() );
					SearchActivity.putExtra("typefilm", TypePays );
					SearchActivity.putExtra("film", map);
					startActivity(SearchActivity);
				}else{
					HashMap<String, Object> map = categories.get(position);
					// Category mode forwards typefilm "1", the language and the category ID;
					// TypePays is not passed on in this branch.
					Intent categorie = new Intent(getBaseContext(), ListChaines.class);
					categorie.putExtra("typefilm", "1" );
					categorie.putExtra("lang", Langue);
					categorie.putExtra("idcat", map.get("ID").toString());
					startActivity(categorie);
				};	
			};
		});

    	
    	btRecherche.setOnClickListener(new View.OnClickListener() {                    
                public void onClick(View v) {
                // The text is read at click time and sent even when empty.
                recherche=Recherche.getText().toString();
                ListCate=new WebService().ListChaines("","1","",recherche,Langue,"0");
            	
            	// The list is cleared before the result is checked, so a null response leaves an
            	// empty grid while rechFilm keeps its earlier value.
            	categories.clear(); 
            	if (ListCate!=null) {
        			rechFilm=true;
        			
        			 String name, description, id, lien, logo;
        			
        			for (int i = 0; i < ListCate.length(); i++) {
        				HashMap<String, Object> map = new HashMap<String, Object>();
        				JSONObject c;
        				try {
        					c = ListCate.getJSONObject(i);
        					// Search results name the film under "CHAINE", not "FILMS" as in the
        					// suggestions feed.
        					name = c.getString("CHAINE");
        					map.put("Chaine", name);
        					map.put("NOM", name);
        					description = c.getString("DESCRIPTION");
        					map.put("DESCRIPTION",description);
        					map.put("DATESORTIE",c.getString("DATE_SORTIE"));
        					map.put("CLASSIFICATION",c.getString("CLASSIFICATION"));
        					map.put("VOST",c.getString("VOST"));
        					map.put("HD",c.getString("HD"));
        					map.put("BA",c.getString("BA"));
        					map.put("AUDIOLANG",c.getString("AUDIOLANG"));
        					map.put("GENRE",c.getString("GENRE"));
        					id= c.getString("ID");
        					map.put("ID",id);
        					lien = c.getString("LIEN");
        					map.put("Lien",lien);
        					// Unlike the suggestion and category rows, no host prefix is added;
        					// Url holds the cleaned path as returned, and LOGO is stored as an
        					// explicit null.
        					logo = c.getString("LOGO").replace("./", "/").replace(" ", "%20");
        					map.put("LOGO",null); 
        					map.put("Url",logo);
        					// A row with a missing field is left out. categoriessauv is never
        					// cleared, so it keeps growing across the initial load and every search.
        					categoriessauv.add(map);
        					categories.add(map);

        				} catch (JSONException e) {
        					e.printStackTrace();
        				}

        				
        				
        			}; 
        		}
            	
            	// A new adapter replaces the old one with its second flag true, as for the
            	// suggestion grid, and the field is reassigned so later notifyDataSetChanged calls
            	// reach it; the column width is given in pixels.
            	lstCatAdpater= new ListPaysAdapter(ListCategoriesFilms.this,categories,true, false, false, false);
            	gridcategorie.setAdapter(lstCatAdpater);
            	gridcategorie.setColumnWidth(400);
            	
            }; 
        });
    	
    	
    	
    	Recherche.addTextChangedListener(new TextWatcher() {
    	    @Override
    	    public void onTextChanged(CharSequence s, int start, int before,
    	            int count) {
    	    }

    	    @Override
    	    public void beforeTextChanged(CharSequence s, int start, int count,
    	            int after) {
    	    }

    	    @Override
    	    public void afterTextChanged(Editable s) {
    	    }
    	});	
		

	}

	
	public static Bitmap getbitmap(String imageName) throws IOException {
	    // decodeFile returns null when the file is absent or cannot be decoded, and that null is
	    // returned as is.
	    Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + File.separator + imageName);
	    return bitmap;
	}
	
	
	@SuppressWarnings("deprecation")
	public static File savebitmap(Bitmap bmp, String filename) throws IOException {
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	    // The format is chosen by the substring "png" anywhere in the lowercased name, so
	    // "photo.png.jpg" is written as PNG; anything else becomes JPEG at quality 60.
	    if (filename.toLowerCase().contains("png")) {
	        bmp.compress(Bitmap.CompressFormat.PNG, 60 /*ignored for PNG*/, bytes);
	    } else {
	        bmp.compress(Bitmap.CompressFormat.JPEG, 60, bytes);
	    }
	    File f = new File(Environment.getExternalStorageDirectory() + File.separator + filename);
	    // createNewFile does nothing when the file exists; FileOutputStream then truncates it, so
	    // an existing image is overwritten.
	    f.createNewFile();
	    FileOutputStream fo = new FileOutputStream(f);
	    try {
	    	fo.write(bytes.toByteArray());
	    } finally {
	    	fo.close();
	    }
	    return f;
	}
	
	
	
	//------------------------ PERMET DE SAVOIR SI L'APP EST EN PREMIER PLANS ou pas ----------------------------------- //
			@SuppressLint("NewApi")
			@Override
			public void onPause() {
				super.onPause();
				ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

				// Only the top task is requested; its top activity decides whether the user has
				// left for another app.
				List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);

				if(!taskInfo.isEmpty()){
				    final ComponentName componentName = taskInfo.get(0).topActivity;
				    // When another package is on top, the stored login (empty string if none) is
				    // disconnected and the flag is committed for onResume to act on.
				    if(!componentName.getPackageName().equals(this.getPackageName())){
				    	String id= preferences.getString("loginconnect", "");
						WebService wsDisconnect= new WebService();
						wsDisconnect.Disconnect(id);
						editor = preferences.edit();
						editor.putBoolean("disconnect", true);
						editor.commit();
				    }
				}
			}

			@Override
			public void onResume() {
				super.onResume();
				// After a disconnect, the stored credentials are used to log in again: a statut
				// other than 1 sends the user to Login and closes this screen, while statut 1 or
				// no readable response reconnects and clears the flag.
				Boolean dis= preferences.getBoolean("disconnect", false);
				if (dis){
					WebService wsDisconnect= new WebService();
					String id= preferences.getString("loginconnect", "");
					String pass= preferences.getString("passconnect", "");
					JSONArray ListData=null;
					// Login.verCode is sent along with the stored credentials and this device's
					// ANDROID_ID.
					ListData= wsDisconnect.Connect(id, pass, device_id, Login.verCode);

					// optJSONObject returns null for an empty array or a first element that is not
					// an object, sending those cases to the reconnect branch.
					if (ListData!=null && ListData.optJSONObject(0)!=null) { 
						JSONObject c = null;
						try {
							c = ListData.getJSONObject(0);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							// c is non-null here because optJSONObject already found an object at
							// index 0; a missing or non-numeric statut throws, neither branch
							// runs, and the flag stays true so the next resume tries again.
							if (c.getInt("statut") != 1)
							{
								Intent loginActivity = new Intent(getBaseContext(), Login.class);  
								finish();  
								startActivity(loginActivity);
							}
							else
							{
								wsDisconnect.Reconnect(id);
								editor = preferences.edit();
								editor.putBoolean("disconnect", false);
								editor.commit();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}  
					else
					{
						wsDisconnect.Reconnect(id);
						editor = preferences.edit();
						editor.putBoolean("disconnect", false);
						editor.commit();
					}
				}
			}
			
			
			//------------------------ DEMARRER LA VIDEO ----------------------------------- //
			void DemarrerVideo(String Url) 
			{
				ProgressDialog pDialog=new ProgressDialog(getBaseContext());
				pDialog.setMessage("Chargement en cours...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(true);

				try
				{       
					// Failures while parsing the URL or attaching the controller are only logged;
					// requestFocus and start below still run.
					MediaController mediaController = new MediaController(getBaseContext());
					mediaController.setAnchorView(Video);     
					Uri video = Uri.parse(Url);           
					Video.setMediaController(mediaController);
					Video.setVideoURI(video);      
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				Video.requestFocus();
				Video.start();
			}

			// ---------------------  AFFICHAGE DES CATEGORIES  --------------------------- //

			
			private class GetListCategories extends AsyncTask<Void, Integer, Void>	{
				Boolean NewMess=false;
				
				@Override
				protected void onPreExecute() {
					
					super.onPreExecute();
				}
					
				@Override
				protected void onProgressUpdate(Integer... valeur) {
					super.onProgressUpdate(valeur);
					
				
					lstCatAdpater.notifyDataSetChanged(); 

				}
					

				@Override
				protected Void doInBackground(Void... arg0) {
					// Runs on a worker thread and appends straight to categories; each
					// publishProgress makes onProgressUpdate refresh the adapter on the UI thread.
					WebService wsCategorie= new WebService();
					ListCate=wsCategorie.ListCategorie(Langue);
					if (ListCate!=null) { 
						String name, cde;
						String logo = null;

						JSONObject c;
						for (int i = 0; i < ListCate.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							try {
								c = ListCate.getJSONObject(i);
								name = c.getString("NOM");
								map.put("Categorie", name);
								map.put("NOM", name);
								cde = c.getString("ID");
								map.put("ID",cde);
								map.put("Pays", Pays);
								map.put("TypeFilm", "0");
								// This path gets no host prefix; a malformed URL leaves LOGO
								// unset, and an IOException from openStream is caught by the outer
								// handler.
								logo = c.getString("LOGO").replace("./", "/").replace(" ", "%20");
								URL url= null;
								try {
									url = new URL(logo);
									map.put("LOGO",BitmapFactory.decodeStream(url.openStream())); 
								} catch (MalformedURLException e) {
									e.printStackTrace();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// Url is written outside the try and logo is declared before the loop,
							// so a row whose LOGO read fails gets the previous row's value: if row
							// 2 lacks LOGO it shows row 1's Url.
							map.put("Url",logo);
							categoriessauv.add(map);
							categories.add(map);

							// One progress update per row, so the grid grows as each image
							// finishes downloading.
							publishProgress(0);
						}; 
					} 

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
				}
									
			}
			
			// ---------------------  RECHERCHE DES FILMS  --------------------------- //

			
			private class GetListFilms extends AsyncTask<Void, Integer, Void>	{
				Boolean NewMess=false;
				
				@Override
				protected void onPreExecute() {
					
					super.onPreExecute();
				}
					
				@Override
				protected void onProgressUpdate(Integer... valeur) {
					super.onProgressUpdate(valeur);
					
					lstCatAdpater.notifyDataSetChanged(); 

				}
					

				@Override
				protected Void doInBackground(Void... arg0) {
					WebService wsCategorie= new WebService();
					ListCate=wsCategorie.ListChaines("","1","",recherche,Langue,"0");
					// Clears the shared list from the worker thread before the response is
					// checked, as the click handler does.
					categories.clear();
					if (ListCate!=null) {
						rechFilm=true;

						
						String name,description,id, lien, logo;

						JSONObject c;
						for (int i = 0; i < ListCate.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							try {
								c = ListCate.getJSONObject(i);
								name = c.getString("CHAINE");
								map.put("Chaine", name);
								map.put("NOM", name);
								description = c.getString("DESCRIPTION");
								map.put("DESCRIPTION",description);
								id= c.getString("ID");
								map.put("ID",id);
								lien = c.getString("LIEN");
								map.put("Lien",lien);
								logo =  c.getString("LOGO").replace("./", "/").replace(" ", "%20");

								map.put("LOGO",null); 
								map.put("Url",logo);

							} catch (JSONException e) {
								e.printStackTrace();
							} 
							categoriessauv.add(map);
							categories.add(map);

							publishProgress(0);
						}; 
					} 

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Re-enables the search button; the adapter is not replaced here, so rows
					// appear through the existing lstCatAdpater.
					btRecherche.setEnabled(true);
				}
									
			}
			
			
			
			// ---------------------  AFFICHAGE DES SUGGESTIONS  --------------------------- //

			
			private class GetListSuggestion extends AsyncTask<Void, Integer, Void>	{
				Boolean NewMess=false;
				
				@Override
				protected void onPreExecute() {
					
					super.onPreExecute();
				}
					
				@Override
				protected void onProgressUpdate(Integer... valeur) {
					super.onProgressUpdate(valeur);
					
					// lstChainesAdpater is created in onCreate only when "nouveaute" is true, so
					// this refresh relies on that branch having run.
					lstChainesAdpater.notifyDataSetChanged(); 

				}
					

				@Override
				protected Void doInBackground(Void... arg0) {
					JSONArray ListData=null;

					WebService wsCall= new WebService();
					ListData =  wsCall.callArrayWS("WS_GetFilmsNouveautes.php","LANG="+Langue);
					if (ListData!=null) {
						
						String name, description, id, lien, logo;
						JSONObject c;
						for (int i = 0; i < ListData.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							try {
								c = ListData.getJSONObject(i);
								name = c.getString("FILMS");
								map.put("Chaine", name);
								map.put("NOM", name);
								description = c.getString("DESCRIPTION");
								map.put("DESCRIPTION",description);
								id= c.getString("ID");
								map.put("ID",id);
								lien = c.getString("LIEN");
								map.put("Lien",lien);
								logo =  "https://www.media-portal.example"+c.getString("LOGO").replace("./", "/").replace(" ", "%20");
								map.put("Url",logo);

							} catch (JSONException e) {
								e.printStackTrace();
							}

							filmsuggest.add(map);
						}; 
						
					}
					
					// Published once after the loop rather than per row, so the suggestion grid
					// refreshes a single time, even when ListData is null.
					publishProgress(0);
					
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
				}
									
			}


			
}
