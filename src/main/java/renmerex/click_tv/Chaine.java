/*
 * Holds one channel record as public strings that Gson fills from the JSON keys named in each
 * @SerializedName; @Expose keeps every field when Gson is set to skip fields without that
 * annotation.
 */
package renmerex.click_tv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Chaine {
    @SerializedName("CHAINE")
    @Expose
    public String CHAINE;
    @SerializedName("NOM")
    @Expose
    public String NOM;
    @SerializedName("LOGO")
    @Expose
    public String LOGO;
    @SerializedName("LIEN")
    @Expose
    public String LIEN;
    @SerializedName("Url")
    @Expose
    public String Url;
    @SerializedName("NUMCANAL")
    @Expose
    public String NUMCANAL;
    @SerializedName("ID")
    @Expose
    public String ID;

    @SerializedName("IDEPG")
    @Expose
    public String IDEPG;
}
