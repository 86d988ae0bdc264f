/*
 * Binds a menu option row: a ConstraintLayout root with an icon ImageView and a TextView. inflate
 * builds the view tree and passes it to bind. bind finds icon and text by id below the root and
 * reuses the root itself as menuOptionHolder. The binding then holds these views as final fields.
 * If either child is missing, bind throws NullPointerException naming the missing id instead of
 * returning a partial binding.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;

public final class FragmentMenuOptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icon;

  /**
   * Same object as rootView, assigned in bind, so this field and getRoot() are interchangeable.
   */
  @NonNull
  public final ConstraintLayout menuOptionHolder;

  @NonNull
  public final TextView text;

  private FragmentMenuOptionBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icon,
      @NonNull ConstraintLayout menuOptionHolder, @NonNull TextView text) {
    this.rootView = rootView;
    this.icon = icon;
    this.menuOptionHolder = menuOptionHolder;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMenuOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMenuOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params. Attaching is done below, and only when asked, which
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_menu_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMenuOptionBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which names it in the exception.
    int id;
    // The block exits early on the first null lookup, leaving id on the view that was missing. If
    // icon is found but text is not, id equals R.id.text and the exception names it.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // Not looked up by id: the root itself is the holder, cast to ConstraintLayout. Any other
      // root class throws ClassCastException.
      ConstraintLayout menuOptionHolder = (ConstraintLayout) rootView;

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // rootView appears twice in effect, once as the root and once as menuOptionHolder.
      return new FragmentMenuOptionBinding((ConstraintLayout) rootView, icon, menuOptionHolder,
          text);
    }
    // Runs only after a break, so id always names the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
