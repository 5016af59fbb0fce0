/*
 * Declares the Retrofit endpoints the app posts to. Each method sends its parameters as form
 * fields to a PHP script relative to the Retrofit base URL and returns a Call whose JSON body is
 * converted into model objects such as User, Chaine, CFavoris, CSerie, Favoris, Epg or Film.
 * Nothing is sent until the caller executes or enqueues the Call.
 */
package renmerex.click_tv;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

// INTERFACE ANDROID\RETROFIT

public interface ApiService {

    @POST("WS_ConnectNew.php")
    @FormUrlEncoded
    Call<List<User>>Connect(@Field("login") String login, @Field("password") String password, @Field("device") String device, @Field("version") Integer version, @Field("UUID") String UUID);

    @POST("WS_ListChaines.php")
    @FormUrlEncoded
    Call<List<Chaine>>GetListChaines(@Field("pays") String nom, @Field("device") String device, @Field("cat") String cat, @Field("UUID") String UUID, @Field("REPLAY") String replay);

    @POST("WS_GetLienChaineUser.php")
    @FormUrlEncoded
    Call<List<Chaine>>GetLienChaineUser(@Field("user") String nom, @Field("idchaine") String idchaine, @Field("UUID") String UUID);

    @POST("WS_GetLienChaineCanal.php")
    @FormUrlEncoded
    Call<List<Chaine>>GetCanalChaine(@Field("user") String nom, @Field("canal") String canal, @Field("UUID") String UUID);

    /**
     * The annotation order differs from the other methods but has no effect.
     */
    @FormUrlEncoded
    @POST("WS_ListFavoris.php")
    Call<List<CFavoris>>ListFavoris(@Field("UUID") String UUID, @Field("id_user") String iduser);

    @POST("WS_ListSeries.php")
    @FormUrlEncoded
    Call<List<CSerie>> ListSerieNew(@Field("UUID") String UUID, @Field("id_user") String id_user);

    /**
     * Returns a single Favoris object rather than a list, unlike most other endpoints.
     */
    @POST("WS_IsFavoriteChaineUser.php")
    @FormUrlEncoded
    Call<Favoris> IsFavoriteChaine(@Field("IDCHAINE") String lechaine, @Field("LOGIN") String userlogin);

    @POST("WS_SetChaineFavorisUser.php")
    @FormUrlEncoded
    Call<Favoris> SetFavoris(@Field("IDCHAINE") String lechaine, @Field("LOGIN") String userlogin);

    @POST("WS_ListEPGChaine.php")
    @FormUrlEncoded
    Call<List<Epg>> GetEPG(@Field("IDCHAINE") String lechaine, @Field("DECALAGE") String decalgreutc, @Field("UUID") String UUID);

    @POST("WS_GetFilmsNouveautes.php")
    @FormUrlEncoded
    Call<List<Film>> GetFilmsNouveautes(@Field("UUID") String UUID);

}
