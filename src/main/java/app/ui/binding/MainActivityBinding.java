/*
 * Gives typed, pre-checked access to the views of the activity_main layout. The inflate methods
 * build the layout and pass its root view to bind. bind looks up each required child by ID, stops
 * at the first one that is absent, and then wraps the results in one immutable holder. The root
 * view is cast to CoordinatorLayout and is both the value of getRoot and the container field.
 * Callers can only get an instance through the static factories, because the constructor is
 * private.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBindings;
import xda.dante.shm.mod.companion.R;

public final class MainActivityBinding {
    /**
     * Same object as container; it is kept privately so that getRoot can return it.
     */
    private final CoordinatorLayout root;

    public final TextView activeTheme;
    public final FloatingActionButton fabAuto;
    public final FloatingActionButton fabDay;
    public final FloatingActionButton fabMode;
    public final FloatingActionButton fabNight;
    public final CoordinatorLayout container;
    public final TabLayout tabs;
    public final TextView title;
    public final ViewPager2 viewPager;

    private MainActivityBinding(
            CoordinatorLayout root,
            TextView activeTheme,
            FloatingActionButton fabAuto,
            FloatingActionButton fabDay,
            FloatingActionButton fabMode,
            FloatingActionButton fabNight,
            CoordinatorLayout container,
            TabLayout tabs,
            TextView title,
            ViewPager2 viewPager) {
        this.root = root;
        this.activeTheme = activeTheme;
        this.fabAuto = fabAuto;
        this.fabDay = fabDay;
        this.fabMode = fabMode;
        this.fabNight = fabNight;
        this.container = container;
        this.tabs = tabs;
        this.title = title;
        this.viewPager = viewPager;
    }

    public CoordinatorLayout getRoot() {
        return root;
    }

    /**
     * Inflates with no parent, so the layout gets no layout parameters from a parent and is not
     * attached to anything.
     */
    public static MainActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MainActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build layout parameters from it. Attaching
        // is left to the explicit addView below, so the flag here stays false.
        View view = inflater.inflate(R.layout.activity_main, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static MainActivityBinding bind(View view) {
        // id holds the lookup in progress so the error message names the view that was not found.
        // The checks run in a fixed order, so only the first missing view is reported.
        int id = R.id.activeTheme;
        TextView activeTheme = (TextView) ViewBindings.findChildViewById(view, R.id.activeTheme);
        if (activeTheme == null) {
            String resourceName = view.getResources().getResourceName(id);
            // The message ends with the full resource name of the ID, in package:type/entry form.
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.fabAuto;
        FloatingActionButton fabAuto = (FloatingActionButton) ViewBindings.findChildViewById(view, R.id.fabAuto);
        if (fabAuto == null) {
            String resourceName = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.fabDay;
        FloatingActionButton fabDay = (FloatingActionButton) ViewBindings.findChildViewById(view, R.id.fabDay);
        if (fabDay == null) {
            String resourceName = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.fabMode;
        FloatingActionButton fabMode = (FloatingActionButton) ViewBindings.findChildViewById(view, R.id.fabMode);
        if (fabMode == null) {
            String resourceName = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.fabNight;
        FloatingActionButton fabNight = (FloatingActionButton) ViewBindings.findChildViewById(view, R.id.fabNight);
        if (fabNight == null) {
            String resourceName = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The root must itself be a CoordinatorLayout; any other type makes this cast throw
        // ClassCastException.
        CoordinatorLayout container = (CoordinatorLayout) view;
        id = R.id.tabs;
        TabLayout tabs = (TabLayout) ViewBindings.findChildViewById(view, R.id.tabs);
        if (tabs == null) {
            String resourceName = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        id = R.id.title;
        TextView title = (TextView) ViewBindings.findChildViewById(view, R.id.title);
        if (title == null) {
            String resourceName = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The viewPager field is bound to the view_pager2 ID, not to an ID with the same name as
        // the field.
        id = R.id.view_pager2;
        ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(view, R.id.view_pager2);
        if (viewPager == null) {
            String resourceName = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // container fills both the root and container slots, so getRoot() and container refer to
        // the same view.
        return new MainActivityBinding(container, activeTheme, fabAuto, fabDay, fabMode, fabNight, container, tabs, title, viewPager);
    }
}
