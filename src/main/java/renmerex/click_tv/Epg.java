/*
 * Gson model of one programme-guide entry. It holds title, category and description, start and end
 * times as text, and TOTALTEMPS and RESTE as integers, each mapped to the JSON key of the same
 * name.
 */
package renmerex.click_tv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Epg {
    @SerializedName("TITRE")
    @Expose
    public String TITRE;
    @SerializedName("CATEGORIE")
    @Expose
    public String CATEGORIE;
    @SerializedName("DESCRIPTION")
    @Expose
    public String DESCRIPTION;

    @SerializedName("HEUREDEBUT")
    @Expose
    public String HEUREDEBUT;
    @SerializedName("HEUREFIN")
    @Expose
    public String HEUREFIN;
    @SerializedName("TOTALTEMPS")
    @Expose
    public Integer TOTALTEMPS;

    @SerializedName("RESTE")
    @Expose
    public Integer RESTE;
}
