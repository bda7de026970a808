package viewer;

import kr.co.calmerel.aViewer.DvrListAdapter;

/**
 * Drag-to-reorder steps of the DVR list, driven by the list's ItemTouchHelper.
 */
public interface ItemMoveCallback {
    boolean onItemMove(int from, int to);

    void onItemSwapped(int from, int to);

    void onItemSelected(DvrListAdapter.DvrViewHolder holder);

    void onItemCleared(DvrListAdapter.DvrViewHolder holder);
}
