/*
 * Holds a JSON reply's statut, message and login keys, mapped by Gson through SerializedName and
 * kept when Gson filters by Expose.
 */
package renmerex.click_tv;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("statut")
    @Expose
    public Integer statut;

    @SerializedName("message")
    @Expose
    public String message;

    @SerializedName("login")
    @Expose
    public String login;

}
