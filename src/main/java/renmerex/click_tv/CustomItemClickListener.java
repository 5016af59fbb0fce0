package renmerex.click_tv;

import android.view.View;

/**
 * Clic sur une ligne d'un RecyclerView (AdapterChaine) : la vue et sa position.
 */
public interface CustomItemClickListener {
    void onItemClick(View v, int position);
}
