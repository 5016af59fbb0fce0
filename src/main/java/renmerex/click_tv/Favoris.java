/*
 * Gson model of a reply carrying a Status flag and an Erreur text.
 */
package renmerex.click_tv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Favoris {
    @SerializedName("Status")
    @Expose
    public Boolean Status;

    @SerializedName("Erreur")
    @Expose
    public String Erreur;
}
