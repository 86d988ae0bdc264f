/*
 * Binds the activity_base layout. inflate builds the view tree and hands its root to bind, which
 * looks up ten child views by id and stores them, together with the root, in final fields. The
 * fields give typed access to the app bar, divider, toolbar, tab strip, title editor and text,
 * list, footer, and the content frame and holder. ActivityMainBinding and ActivityPageBinding call
 * bind on an included copy of this layout, so a lookup failure here also surfaces through their
 * bind calls.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.tabs.TabLayout;

/**
 * All fields are final and set once in the private constructor, so an instance is obtained only
 * through inflate or bind.
 */
public final class ActivityBaseBinding implements ViewBinding {
  /**
   * Kept private; getRoot returns it typed as ConstraintLayout so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final MaterialDivider appBarDivider;

  @NonNull
  public final RecyclerView fabsList;

  @NonNull
  public final FrameLayout pageContentFragment;

  @NonNull
  public final CoordinatorLayout pageContentHolder;

  @NonNull
  public final LinearLayout pageFooter;

  @NonNull
  public final Toolbar pageToolbar;

  @NonNull
  public final TabLayout tabHeaders;

  @NonNull
  public final EditText titleEditor;

  @NonNull
  public final TextView titleText;

  /**
   * Private, and called only from bind, after every argument has been checked for null.
   */
  private ActivityBaseBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull MaterialDivider appBarDivider, @NonNull RecyclerView fabsList,
      @NonNull FrameLayout pageContentFragment, @NonNull CoordinatorLayout pageContentHolder,
      @NonNull LinearLayout pageFooter, @NonNull Toolbar pageToolbar,
      @NonNull TabLayout tabHeaders, @NonNull EditText titleEditor, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.appBarDivider = appBarDivider;
    this.fabsList = fabsList;
    this.pageContentFragment = pageContentFragment;
    this.pageContentHolder = pageContentHolder;
    this.pageFooter = pageFooter;
    this.pageToolbar = pageToolbar;
    this.tabHeaders = tabHeaders;
    this.titleEditor = titleEditor;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a detached root: with no parent, the root gets no layout params from a container.
   */
  @NonNull
  public static ActivityBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so it only supplies layout params; the root is
    // added afterwards, and only when attachToParent is set. A null parent with attachToParent
    // true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The typed lookups and the root cast throw ClassCastException if a found view, or the root, has
   * a different class than its field.
   */
  @NonNull
  public static ActivityBaseBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Breaking out of this block skips the return, so control reaches the throw only after a
    // lookup returned null. When every view is present, the block returns and the code after it
    // never runs.
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.app_bar_divider;
      MaterialDivider appBarDivider = ViewBindings.findChildViewById(rootView, id);
      if (appBarDivider == null) {
        break missingId;
      }

      id = R.id.fabs_list;
      RecyclerView fabsList = ViewBindings.findChildViewById(rootView, id);
      if (fabsList == null) {
        break missingId;
      }

      id = R.id.page_content_fragment;
      FrameLayout pageContentFragment = ViewBindings.findChildViewById(rootView, id);
      if (pageContentFragment == null) {
        break missingId;
      }

      id = R.id.page_content_holder;
      CoordinatorLayout pageContentHolder = ViewBindings.findChildViewById(rootView, id);
      if (pageContentHolder == null) {
        break missingId;
      }

      id = R.id.page_footer;
      LinearLayout pageFooter = ViewBindings.findChildViewById(rootView, id);
      if (pageFooter == null) {
        break missingId;
      }

      id = R.id.page_toolbar;
      Toolbar pageToolbar = ViewBindings.findChildViewById(rootView, id);
      if (pageToolbar == null) {
        break missingId;
      }

      id = R.id.tab_headers;
      TabLayout tabHeaders = ViewBindings.findChildViewById(rootView, id);
      if (tabHeaders == null) {
        break missingId;
      }

      id = R.id.title_editor;
      EditText titleEditor = ViewBindings.findChildViewById(rootView, id);
      if (titleEditor == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups succeed, so a missing child is reported
      // before a wrong root type.
      return new ActivityBaseBinding((ConstraintLayout) rootView, appBar, appBarDivider, fabsList,
          pageContentFragment, pageContentHolder, pageFooter, pageToolbar, tabHeaders, titleEditor,
          titleText);
    }
    // Turns the numeric id into its full resource name for the message, e.g.
    // "com.quamerel.fei:id/app_bar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
