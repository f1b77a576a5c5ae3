package com.torbetia.alexandrov.testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torbetia.alexandrov.library.fragments.book.BookListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * What a screen shows: the shown views of one id under a view, in layout order (a list's rows as
 * they are laid out).
 */
public final class ShownViews {

    private ShownViews() {
    }

    /** The shown views with the id under root. */
    public static List<View> views(View root, int id) {
        List<View> views = new ArrayList<>();
        // isShown is false when the view or any ancestor is not visible, so a hidden group hides
        // its whole subtree.
        if (root == null || !root.isShown())
            return views;
        // The root is added before its children; this depth-first order gives layout order.
        if (root.getId() == id)
            views.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++)
                views.addAll(views(group.getChildAt(i), id));
        }
        return views;
    }

    /** The texts of the shown TextViews with the id under root. */
    public static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root, id))
            texts.add(((TextView) view).getText().toString());
        return texts;
    }

    /**
     * The shown view with the id holding the shown TextView with the id and the text, e.g. the
     * row of a list that shows the text.
     */
    public static View holder(View root, int textId, String text, int holderId) {
        for (View view : views(root, textId)) {
            // The first match wins; contentEquals compares against any CharSequence, styled text
            // included.
            if (text.contentEquals(((TextView) view).getText())) {
                // A holderId with no such ancestor ends in an exception at the top of the tree.
                while (view.getId() != holderId)
                    view = (View) view.getParent();
                return view;
            }
        }
        throw new AssertionError("\"" + text + "\" is not shown");
    }

    /** The view of the list screen's book list (its BookListFragment), or null. */
    public static View bookList(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof BookListFragment)
                return f.getView();
        return null;
    }
}
