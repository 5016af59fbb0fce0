package renmerex.click_tv;

import android.view.View;

/**
 * Click on a row of a RecyclerView (AdapterChaine): the row's view and its position.
 */
public interface CustomItemClickListener {
    void onItemClick(View v, int position);
}
