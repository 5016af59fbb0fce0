/*
 * Gson model of one film, each field mapped to the JSON key of the same name, all kept as text.
 * VOST, AUDIOLANG, DATE_SORTIE and CLASSIFICATION use the same keys that DetailSerie reads from a
 * series.
 */
package renmerex.click_tv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Film {

    @SerializedName("ID")
    @Expose
    public String ID;
    @SerializedName("NOM")
    @Expose
    public String NOM;
    @SerializedName("CHAINE")
    @Expose
    public String CHAINE;
    @SerializedName("LOGO")
    @Expose
    public String LOGO;
    @SerializedName("LIEN")
    @Expose
    public String LIEN;
    @SerializedName("GENRE")
    @Expose
    public String GENRE;
    @SerializedName("DESCRIPTION")
    @Expose
    public String DESCRIPTION;
    /**
     * Kept as text like every other field; no conversion happens on parsing.
     */
    @SerializedName("BA")
    @Expose
    public String BA;
    @SerializedName("HD")
    @Expose
    public String HD;
    @SerializedName("VOST")
    @Expose
    public String VOST;
    @SerializedName("AUDIOLANG")
    @Expose
    public String AUDIOLANG;
    @SerializedName("DATE_SORTIE")
    @Expose
    public String DATE_SORTIE;
    @SerializedName("CLASSIFICATION")
    @Expose
    public String CLASSIFICATION;
}
