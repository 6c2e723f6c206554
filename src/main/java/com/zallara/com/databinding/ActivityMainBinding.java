/*
 * Binds the main screen's views to typed fields so callers reach every control through one object.
 * inflate expands R.layout.activity_main without attaching it, adds it to the parent only when
 * asked, and hands the root to bind. bind checks each required id in a fixed order and builds the
 * holder only when all are present. Otherwise it throws with the resource name of the first absent
 * view. The root is itself the drawer, so getRoot and drawerLayout return the same object.
 */
package com.zallara.com.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.zallara.com.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Same object as drawerLayout, because bind passes the root view for both constructor arguments.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout adViewContainer;

  /**
   * Never looked up by id; it is the root view cast to DrawerLayout, so it equals getRoot().
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final SwitchMaterial extraDetection;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageButton infoIcon;

  @NonNull
  public final SwitchMaterial laydown;

  @NonNull
  public final LinearLayout navView;

  @NonNull
  public final Button openDrawerButton;

  @NonNull
  public final TextView premiumText;

  @NonNull
  public final LinearLayout purchaseAndUninstallLayout;

  @NonNull
  public final Button purchaseButton;

  @NonNull
  public final Spinner soundSelectorSpinner;

  @NonNull
  public final Button startButton;

  @NonNull
  public final Button stopButton;

  @NonNull
  public final SwitchMaterial switchLockAfterOff;

  @NonNull
  public final SwitchMaterial switchSoundOnOff;

  @NonNull
  public final TextView textView;

  @NonNull
  public final Button uninstallButton;

  /**
   * Private, so instances come only from bind, which has already null-checked every view it
   * passes.
   */
  private ActivityMainBinding(@NonNull DrawerLayout rootView,
      @NonNull FrameLayout adViewContainer, @NonNull DrawerLayout drawerLayout,
      @NonNull SwitchMaterial extraDetection, @NonNull ImageView imageView,
      @NonNull ImageButton infoIcon, @NonNull SwitchMaterial laydown, @NonNull LinearLayout navView,
      @NonNull Button openDrawerButton, @NonNull TextView premiumText,
      @NonNull LinearLayout purchaseAndUninstallLayout, @NonNull Button purchaseButton,
      @NonNull Spinner soundSelectorSpinner, @NonNull Button startButton,
      @NonNull Button stopButton, @NonNull SwitchMaterial switchLockAfterOff,
      @NonNull SwitchMaterial switchSoundOnOff, @NonNull TextView textView,
      @NonNull Button uninstallButton) {
    this.rootView = rootView;
    this.adViewContainer = adViewContainer;
    this.drawerLayout = drawerLayout;
    this.extraDetection = extraDetection;
    this.imageView = imageView;
    this.infoIcon = infoIcon;
    this.laydown = laydown;
    this.navView = navView;
    this.openDrawerButton = openDrawerButton;
    this.premiumText = premiumText;
    this.purchaseAndUninstallLayout = purchaseAndUninstallLayout;
    this.purchaseButton = purchaseButton;
    this.soundSelectorSpinner = soundSelectorSpinner;
    this.startButton = startButton;
    this.stopButton = stopButton;
    this.switchLockAfterOff = switchLockAfterOff;
    this.switchSoundOnOff = switchSoundOnOff;
    this.textView = textView;
    this.uninstallButton = uninstallButton;
  }

  /**
   * Narrows the ViewBinding return type, so callers get the DrawerLayout without a cast.
   */
  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the XML root's layout params are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes inflate return the layout root itself rather than the
    // parent, which bind needs; attaching is then done separately.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // parent must be non-null whenever attachToParent is true, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error below.
    int id;
    // Seventeen ids are checked in the order below, and the first absent one ends the block. A
    // layout missing both ad_view_container and stop_button therefore reports only
    // ad_view_container.
    missingId: {
      id = R.id.ad_view_container;
      // findViewById is generic, so this assignment casts to the declared type; a view with this
      // id but another class throws ClassCastException instead of breaking out.
      FrameLayout adViewContainer = rootView.findViewById(id);
      if (adViewContainer == null) {
        break missingId;
      }

      // The drawer is the root itself, so it needs no lookup or null check; a root that is not a
      // DrawerLayout throws ClassCastException here, after the first lookup has already succeeded.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.extra_detection;
      SwitchMaterial extraDetection = rootView.findViewById(id);
      if (extraDetection == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.info_icon;
      ImageButton infoIcon = rootView.findViewById(id);
      if (infoIcon == null) {
        break missingId;
      }

      id = R.id.laydown;
      SwitchMaterial laydown = rootView.findViewById(id);
      if (laydown == null) {
        break missingId;
      }

      id = R.id.nav_view;
      LinearLayout navView = rootView.findViewById(id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.open_drawer_button;
      Button openDrawerButton = rootView.findViewById(id);
      if (openDrawerButton == null) {
        break missingId;
      }

      id = R.id.premiumText;
      TextView premiumText = rootView.findViewById(id);
      if (premiumText == null) {
        break missingId;
      }

      id = R.id.purchase_and_uninstall_layout;
      LinearLayout purchaseAndUninstallLayout = rootView.findViewById(id);
      if (purchaseAndUninstallLayout == null) {
        break missingId;
      }

      id = R.id.purchaseButton;
      Button purchaseButton = rootView.findViewById(id);
      if (purchaseButton == null) {
        break missingId;
      }

      id = R.id.sound_selector_spinner;
      Spinner soundSelectorSpinner = rootView.findViewById(id);
      if (soundSelectorSpinner == null) {
        break missingId;
      }

      id = R.id.start_button;
      Button startButton = rootView.findViewById(id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.stop_button;
      Button stopButton = rootView.findViewById(id);
      if (stopButton == null) {
        break missingId;
      }

      id = R.id.switch_lock_after_off;
      SwitchMaterial switchLockAfterOff = rootView.findViewById(id);
      if (switchLockAfterOff == null) {
        break missingId;
      }

      id = R.id.switch_sound_on_off;
      SwitchMaterial switchSoundOnOff = rootView.findViewById(id);
      if (switchSoundOnOff == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      // The resource id keeps its mixed case, uninstall_Button, and must match the layout's id
      // exactly.
      id = R.id.uninstall_Button;
      Button uninstallButton = rootView.findViewById(id);
      if (uninstallButton == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null; rootView goes in twice, as the root and
      // as drawerLayout.
      return new ActivityMainBinding((DrawerLayout) rootView, adViewContainer, drawerLayout,
          extraDetection, imageView, infoIcon, laydown, navView, openDrawerButton, premiumText,
          purchaseAndUninstallLayout, purchaseButton, soundSelectorSpinner, startButton, stopButton,
          switchLockAfterOff, switchSoundOnOff, textView, uninstallButton);
    }
    // For an absent stop button the message ends in id/stop_button, since getResourceName returns
    // the full package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
