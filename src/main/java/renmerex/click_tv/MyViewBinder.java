package renmerex.click_tv;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

/**
 * Lie chaque valeur d'une ligne de langue à sa vue : le nom dans son TextView.
 */
public class MyViewBinder implements SimpleAdapter.ViewBinder {

    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {
        if (view instanceof TextView) {
            ((TextView) view).setText(textRepresentation);
            return true;
        }
        return false;
    }
}
