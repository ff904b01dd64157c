/*
 * Shows a map callout with a caption and a description taken from the callout's argument bundle,
 * plus an optional info button and an optional close button. On attach it adopts the activity as
 * its click listener if it implements the interface. After inflation it looks up its views, and
 * onLoadStyle styles and sizes them from the InfoCallout styled attributes, with dimension, color
 * and drawable resources as fallbacks. onCalloutCreated then wires click handlers according to the
 * button visibility that styling left, and fills the labels. When the close button is shown, its
 * width also sets the horizontal offset reported through getOffsetX.
 */
package com.zenvozo.carrymap.sdk.map.manager.callout.info;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvozo.carrymap.sdk.R;
import com.zenvozo.carrymap.sdk.map.manager.callout.Callout;
import com.zenvozo.carrymap.sdk.map.manager.callout.CalloutManager;
import com.zenvozo.carrymap.sdk.util.SDKAttrs;
import com.zenvozo.carrymap.sdk.util.SDKUtils;

/**
 * 简介标注窗口
 */
public class InfoCallout extends Callout {

  /**
   * Both callbacks receive the callout's own argument bundle from getArguments, which can be null
   * if no arguments were set.
   */
  public static interface InfoCalloutListener {
    public void onInfoButtonClick(Bundle dataBundle);

    public void onInfoCalloutClick(Bundle dataBundle);
  }

  private static final String TAG = InfoCallout.class.getName();

  /**
   * Keys are prefixed with the class name so they do not clash with other bundle entries; loadData
   * shows a label only when its key is present.
   */
  public static final String KEY_BUNDLE_CAPTION = TAG + ".key_bundle_caption";
  public static final String KEY_BUNDLE_DESCRIPTION = TAG + ".key_bundle_description";

  private LinearLayout contentLinearLayout;
  private TextView captionTextView;
  private TextView descriptionTextView;
  private ImageButton infoImageButton;
  private ImageButton closeImageButton;

  private InfoCalloutListener infoCalloutListener;

  /**
   * Stays 0 unless the close button is shown during styling, in which case it is a quarter of the
   * close drawable's width.
   */
  private int offsetX;

  @Override
  protected void onAttach(Activity activity) {
    super.onAttach(activity);

    // The activity is adopted only if it implements the listener; setInfoCalloutListener can
    // assign one explicitly instead.
    if(activity instanceof InfoCalloutListener) {
      infoCalloutListener = (InfoCalloutListener) activity;
    }
  }

  @Override
  protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated with a null root, so the layout's root element gets no layout params from a parent
    // here.
    return inflater.inflate(R.layout.callout_info, null);
  }

  @Override
  protected void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The view fields set here are dereferenced by onLoadStyle, setListeners and loadData, so
    // lookup has to happen before any of them.
    findViews();
  }

  @Override
  protected void onLoadStyle(int defStyle) {
    super.onLoadStyle(defStyle);

    TypedArray typedArray = null;
    try {
      typedArray = getContext().obtainStyledAttributes(defStyle, R.styleable.InfoCallout);

      // Uses the system display metrics, so this is the full device screen width, not the width of
      // the window or map view.
      final int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

      final int maxWidth = typedArray.getDimensionPixelSize(
          R.styleable.InfoCallout_android_maxWidth,
          getResources().getDimensionPixelSize(R.dimen.callout_info_max_w));
      final int minWidth = typedArray.getDimensionPixelSize(
          R.styleable.InfoCallout_android_minWidth,
          getResources().getDimensionPixelSize(R.dimen.callout_info_min_w));

      // Read outside the balloon branch because the bottom padding below always reserves
      // arrowHeight, whichever background is used.
      final int arrowHeight = typedArray.getDimensionPixelSize(
          R.styleable.InfoCallout_arrowHeight,
          getResources().getDimensionPixelSize(R.dimen.callout_info_bg_arrow_h));

      // Stays 0 for a style-supplied background; for the balloon it becomes the stroke width so
      // content does not sit on the stroke.
      int padding = 0;
      final int type = SDKAttrs.setBackground(typedArray,
          R.styleable.InfoCallout_android_background, contentLinearLayout);
      // Draw the default balloon background unless a drawable background was applied
      if(type == 0 || type == 2) {
        final int arrowWidth = typedArray.getDimensionPixelSize(
            R.styleable.InfoCallout_arrowWidth,
            getResources().getDimensionPixelSize(R.dimen.callout_info_bg_arrow_w));

        // The same background attribute is read as a color here and defaults to the callout
        // background color.
        int backgroundColor = typedArray.getColor(R.styleable.InfoCallout_android_background,
            getResources().getColor(R.color.callout_info_background));

        final int strokeColor = typedArray.getColor(R.styleable.InfoCallout_strokeColor,
            getResources().getColor(R.color.callout_info_stroke));
        final int strokeWidth = typedArray.getDimensionPixelSize(
            R.styleable.InfoCallout_strokeWidth,
            getResources().getDimensionPixelSize(R.dimen.callout_info_bg_stroke_w));
        final int cornerRadius = getResources().getDimensionPixelSize(
            R.dimen.callout_info_bg_corner_d);

        SDKUtils.setBackground(contentLinearLayout, new BalloonDrawable(arrowWidth, arrowHeight,
            backgroundColor, strokeColor, strokeWidth, cornerRadius));

        padding = strokeWidth;
      }

      // Adds to the layout's existing padding. Example: layout padding 8, stroke 2 and arrow 10
      // give 10 on the left, top and right and 20 at the bottom.
      contentLinearLayout.setPadding(contentLinearLayout.getPaddingLeft() + padding,
          contentLinearLayout.getPaddingTop() + padding,
          contentLinearLayout.getPaddingRight() + padding,
          contentLinearLayout.getPaddingBottom() + arrowHeight + padding);

      // A missing attribute yields resource id -1; when no appearance is applied, the default
      // size, color and a NORMAL style on the current typeface family are set.
      if(!SDKAttrs.setTextAppearance(
          typedArray.getResourceId(R.styleable.InfoCallout_captionTextAppearance, -1),
          captionTextView)) {
        captionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            getResources().getDimensionPixelSize(R.dimen.font_size_p4));
        captionTextView.setTypeface(captionTextView.getTypeface(), Typeface.NORMAL);
        captionTextView.setTextColor(getResources().getColor(R.color.callout_info_txt_caption));
      }
      captionTextView.setMinWidth(minWidth);

      if(!SDKAttrs.setTextAppearance(
          typedArray.getResourceId(R.styleable.InfoCallout_descriptionTextAppearance, -1),
          descriptionTextView)) {
        descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            getResources().getDimensionPixelSize(R.dimen.font_size_normal));
        descriptionTextView.setTypeface(descriptionTextView.getTypeface(), Typeface.NORMAL);
        descriptionTextView.setTextColor(getResources().getColor(R.color.callout_info_txt_description));
      }
      descriptionTextView.setMinWidth(minWidth);

      // Both buttons default to visible when their boolean attributes are absent.
      final boolean isShowInfoButton = typedArray.getBoolean(
          R.styleable.InfoCallout_isShowInfoButton, true);
      if(isShowInfoButton) {
        // A return of 0 from setImage leads to the default selector drawable, so the button always
        // ends up with an image here.
        if(SDKAttrs.setImage(typedArray, R.styleable.InfoCallout_infoButton, infoImageButton) == 0) {
          infoImageButton.setImageDrawable(SDKUtils.getDrawable(getContext(), R.drawable.selector_btn_info));
        }
      } else {
        infoImageButton.setVisibility(View.GONE);
      }

      int labelMaxWidth;
      final boolean isShowCloseButton = typedArray.getBoolean(
          R.styleable.InfoCallout_isShowCloseButton, true);
      if(isShowCloseButton) {
        if(SDKAttrs.setImage(typedArray, R.styleable.InfoCallout_closeButton, closeImageButton) == 0) {
          closeImageButton.setImageDrawable(SDKUtils.getDrawable(getContext(), R.drawable.selector_btn_close));
        }

        // Safe to read the drawable here because either the styled image or the default selector
        // was just assigned.
        int closeWidth = closeImageButton.getDrawable().getIntrinsicWidth();
        int closeHeight = closeImageButton.getDrawable().getIntrinsicHeight();

        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentLinearLayout.getLayoutParams();
        // Moving the content down by half the close height and the button left by half its width
        // makes the button overlap the content's top corner. Example: a 40x40 close icon adds 20
        // to the content's top margin and subtracts 20 from the button's left margin.
        contentLayoutParams.setMargins(
            contentLayoutParams.leftMargin,
            contentLayoutParams.topMargin + closeHeight / 2,
            contentLayoutParams.rightMargin,
            contentLayoutParams.bottomMargin);
        contentLinearLayout.setLayoutParams(contentLayoutParams);

        RelativeLayout.LayoutParams closeLayoutParams = (RelativeLayout.LayoutParams) closeImageButton.getLayoutParams();
        closeLayoutParams.setMargins(
            closeLayoutParams.leftMargin - closeWidth / 2,
            closeLayoutParams.topMargin,
            closeLayoutParams.rightMargin,
            closeLayoutParams.bottomMargin);
        closeImageButton.setLayoutParams(closeLayoutParams);

        // Uses the padding already increased above, so the label limit accounts for the stroke.
        labelMaxWidth = calculateMaxWidth(maxWidth, screenWidth, closeWidth);

        // Example: a 40 px close icon gives an offset of 10.
        offsetX = closeWidth / 4;

        closeImageButton.setVisibility(View.VISIBLE);
      } else {
        labelMaxWidth = calculateMaxWidth(maxWidth, screenWidth, 0);

          closeImageButton.setVisibility(View.GONE);
      }

      // The same limit applies to both labels so they wrap at the same width.
      captionTextView.setMaxWidth(labelMaxWidth);
      descriptionTextView.setMaxWidth(labelMaxWidth);
    } finally {
      if(typedArray != null) {
        // Recycled in finally so the TypedArray is returned even if styling throws.
        typedArray.recycle();
      }
    }
  }

  @Override
  protected void onCalloutCreated(CalloutManager calloutManager, Bundle dataBundle) {
    super.onCalloutCreated(calloutManager, dataBundle);

    // Listeners go first because they depend only on the visibility that styling set; loadData
    // changes label visibility only.
    setListeners();
    loadData();
  }

  private void findViews() {
    contentLinearLayout = (LinearLayout) findViewById(R.id.callout_info_lin_content);
    captionTextView = (TextView) findViewById(R.id.callout_info_txt_caption);
    descriptionTextView = (TextView) findViewById(R.id.callout_info_txt_description);
    infoImageButton = (ImageButton) findViewById(R.id.callout_info_btn_info);
    closeImageButton = (ImageButton) findViewById(R.id.callout_info_btn_close);
  }

  private void setListeners() {
    // With a visible info button only that button reports clicks; otherwise the whole content area
    // reports onInfoCalloutClick. Android's setOnClickListener makes the view clickable again, so
    // of the three calls before it only the focus settings remain in effect.
    if (infoImageButton.getVisibility() == View.VISIBLE) {
      infoImageButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if(infoCalloutListener != null) {
            infoCalloutListener.onInfoButtonClick(InfoCallout.this.getArguments());
          }
        }
      });
    } else {
      contentLinearLayout.setClickable(false);
      contentLinearLayout.setFocusable(false);
      contentLinearLayout.setFocusableInTouchMode(false);
      contentLinearLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if(infoCalloutListener != null) {
            infoCalloutListener.onInfoCalloutClick(InfoCallout.this.getArguments());
          }
        }
      });
    }

    if (closeImageButton.getVisibility() == View.VISIBLE) {
      closeImageButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Closing goes through the manager rather than hiding the view directly.
          getCalloutManager().hideCallout();
        }
      });
    }
  }

  private void loadData() {
    // Null arguments are treated as an empty bundle, which hides both labels.
    Bundle dataBundle = getArguments();
    if(dataBundle == null) {
      dataBundle = new Bundle();
    }

    // A key stored with a null value still shows the label, with empty text, because getString
    // falls back to "" while containsKey is true.
    captionTextView.setText(dataBundle.getString(KEY_BUNDLE_CAPTION, ""));
    if (dataBundle.containsKey(KEY_BUNDLE_CAPTION)) {
      captionTextView.setVisibility(View.VISIBLE);
    } else {
      captionTextView.setVisibility(View.GONE);
    }

    descriptionTextView.setText(dataBundle.getString(KEY_BUNDLE_DESCRIPTION, ""));
    if (dataBundle.containsKey(KEY_BUNDLE_DESCRIPTION)) {
      descriptionTextView.setVisibility(View.VISIBLE);
    } else {
      descriptionTextView.setVisibility(View.GONE);
    }
  }

  /**
   * Only a max width at or above the screen width is recomputed; smaller values are returned
   * unchanged. Example: screen 1080, close 40, paddings 10 and 10, label margins 8 and 8, info
   * icon 48 give 1080 - 20 - 10 - 10 - 8 - 8 - 48 = 976.
   */
  private int calculateMaxWidth(int maxWidth, int screenWidth, int closeWidth) {
    if (maxWidth >= screenWidth) {
        RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) captionTextView.getLayoutParams();

        maxWidth = screenWidth - closeWidth / 2 - contentLinearLayout.getPaddingLeft() - contentLinearLayout.getPaddingRight() - labelParams.leftMargin -
                labelParams.rightMargin - infoImageButton.getDrawable().getIntrinsicWidth();
    }

    return maxWidth;
  }

  @Override
  public int getOffsetX() {
    return offsetX;
  }

  public void setInfoCalloutListener(InfoCalloutListener infoCalloutListener) {
    this.infoCalloutListener = infoCalloutListener;
  }
}
