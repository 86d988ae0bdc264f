/*
 * Binds the navigation header layout: a ConstraintLayout root holding an ImageFilterView, an
 * ImageView and two TextViews. inflate builds the view tree and passes it to bind. bind looks up
 * each child by id in a fixed order and stops at the first one it cannot find. The returned object
 * keeps the root and the four children in final fields, so callers reach them without repeated
 * lookups.
 */
package com.quamerel.fei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.utils.widget.ImageFilterView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quamerel.fei.R;

public final class FragmentMainNavHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageFilterView lightDarkThemePicker;

  @NonNull
  public final ImageView navBannerImage;

  @NonNull
  public final TextView navBannerMessage;

  @NonNull
  public final TextView navBannerName;

  private FragmentMainNavHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageFilterView lightDarkThemePicker, @NonNull ImageView navBannerImage,
      @NonNull TextView navBannerMessage, @NonNull TextView navBannerName) {
    this.rootView = rootView;
    this.lightDarkThemePicker = lightDarkThemePicker;
    this.navBannerImage = navBannerImage;
    this.navBannerMessage = navBannerMessage;
    this.navBannerName = navBannerName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainNavHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainNavHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent gives the root the parent's layout params without attaching it.
    // The root is added by hand only when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.fragment_main_nav_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainNavHeaderBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which names it in the exception.
    int id;
    // Any failed lookup jumps past the constructor call to the throw below, with id still holding
    // the lookup that failed. Lookups run in field order. For example, if the picker and banner
    // image are found but the message is not, id is R.id.nav_banner_message and the error names
    // that view.
    missingId: {
      id = R.id.light_dark_theme_picker;
      ImageFilterView lightDarkThemePicker = ViewBindings.findChildViewById(rootView, id);
      if (lightDarkThemePicker == null) {
        break missingId;
      }

      id = R.id.nav_banner_image;
      ImageView navBannerImage = ViewBindings.findChildViewById(rootView, id);
      if (navBannerImage == null) {
        break missingId;
      }

      id = R.id.nav_banner_message;
      TextView navBannerMessage = ViewBindings.findChildViewById(rootView, id);
      if (navBannerMessage == null) {
        break missingId;
      }

      id = R.id.nav_banner_name;
      TextView navBannerName = ViewBindings.findChildViewById(rootView, id);
      if (navBannerName == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed. The cast assumes the layout's root is a
      // ConstraintLayout.
      return new FragmentMainNavHeaderBinding((ConstraintLayout) rootView, lightDarkThemePicker,
          navBannerImage, navBannerMessage, navBannerName);
    }
    // getResourceName turns the int id into its full package:type/entry name, so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
