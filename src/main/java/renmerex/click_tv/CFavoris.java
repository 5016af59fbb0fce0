/*
 * Holds one favourite channel as returned by ListFavoris; each field is filled from the JSON key
 * named in its SerializedName.
 */
package renmerex.click_tv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CFavoris {

    @SerializedName("ID")
    @Expose

    public String ID;
    @SerializedName("NOM")
    @Expose
    public String NOM;
    @SerializedName("LOGO")
    @Expose
    public String LOGO;
    @SerializedName("IDEPG")
    @Expose
    public String IDEPG;

    /**
     * Typed int, so the JSON value must be numeric; a missing key leaves it 0.
     */
    @SerializedName("REPLAY")
    @Expose
    public int REPLAY;


    @SerializedName("PAYS")
    @Expose
    public String PAYS;

}
