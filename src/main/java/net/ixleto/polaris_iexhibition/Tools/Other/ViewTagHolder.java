/*
 * Caches findViewById results for one row view. get stores a single holder in the view's tag, and
 * getView memoizes each child by its id in a SparseArray, so a recycled row does not search its
 * tree again.
 */
package net.ixleto.polaris_iexhibition.Tools.Other;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps the child views of a list row that were already looked up, in the row's tag.
 */
public class ViewTagHolder {

    private final View mView;
    /**
     * Keyed by view id. An id that findViewById does not find is stored as null, and getView
     * therefore searches for it again on every call.
     */
    private final SparseArray<View> mViews = new SparseArray<View>();

    private ViewTagHolder(View view) {
        mView = view;
    }

    /** The holder kept in the row's tag; one is made and set on first use. */
    public static ViewTagHolder get(View view) {
        Object tag = view.getTag();
        // Any other object already in the tag is replaced by the new holder, so the row's tag must
        // not be used for anything else.
        if (tag instanceof ViewTagHolder) {
            return (ViewTagHolder) tag;
        }
        ViewTagHolder holder = new ViewTagHolder(view);
        view.setTag(holder);
        return holder;
    }

    /** The row's child with this id, looked up once. */
    public View getView(int id) {
        View child = mViews.get(id);
        if (child == null) {
            child = mView.findViewById(id);
            mViews.put(id, child);
        }
        return child;
    }
}
