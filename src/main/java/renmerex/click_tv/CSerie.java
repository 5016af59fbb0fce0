/*
 * Holds one series returned by ListSerieNew, mapped from JSON keys ID, NOM and LOGO.
 */
package renmerex.click_tv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CSerie {
    @SerializedName("ID")
    @Expose
    public String ID;

    @SerializedName("NOM")
    @Expose
    public String NOM;

    @SerializedName("LOGO")
    @Expose
    public String LOGO;


}
