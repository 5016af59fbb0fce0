package renmerex.click_tv;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

/**
 * Binds each value of a language row to its view: the name into its TextView.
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
