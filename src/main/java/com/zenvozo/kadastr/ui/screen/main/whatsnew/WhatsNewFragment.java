/*
 * Shows one announcement page as a full-page card. It fills the background, title, body, details
 * and image from a WhatsNew model, or shows a blank transparent page when the model is null. The
 * model is set only by newInstance and is read in onPostFindViews. onPostFindViews uses the view
 * fields assigned in onFindViews, so it relies on running after it. The close button removes the
 * whole WhatsNewPager from the activity, not just this page.
 */
package com.zenvozo.kadastr.ui.screen.main.whatsnew;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvozo.web_utils.util.bitmap.BitmapUtils;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.core.models.whatsnew.Color;
import com.zenvozo.kadastr.core.models.whatsnew.Details;
import com.zenvozo.kadastr.core.models.whatsnew.Title;
import com.zenvozo.kadastr.core.models.whatsnew.WhatsNew;
import com.zenvozo.kadastr.ui.Fragment;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;

@Layout(layoutName = "frg_whats_new")
public class WhatsNewFragment extends Fragment<MainActivity> {

    private static final String TAG = WhatsNewFragment.class.getSimpleName();

    /**
     * The model for this page. It stays null for the trailing empty page that WhatsNewPager
     * appends, and onPostFindViews then renders nothing.
     */
    private WhatsNew whatsNew;
    private TextView textViewTitle;
    private TextView textViewBody;
    private TextView textViewDetails;
    private ImageView imageView;
    private ImageView removePagerButton;

    /**
     * The model is kept only in a field, not in fragment arguments, so it survives only as long as
     * this instance does. A null argument leaves the field null, which produces the blank page.
     */
    public static WhatsNewFragment newInstance(WhatsNew whatsNew) {
        WhatsNewFragment whatsNewFragment = new WhatsNewFragment();
        if (whatsNew != null) {
            whatsNewFragment.whatsNew = whatsNew;
        }

        return whatsNewFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the framework to keep this same instance, with its whatsNew field, when the
        // activity is recreated. A fresh instance built through the empty constructor would have
        // no model.
        setRetainInstance(true);
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        super.onFragmentCreate(savedInstanceState);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();
        textViewTitle = (TextView) findViewById(R.id.frg_whats_new_title);
        textViewDetails = (TextView) findViewById(R.id.frg_whats_new_details);
        textViewBody = (TextView) findViewById(R.id.frg_whats_new_body);
        imageView = (ImageView) findViewById(R.id.frg_whats_new_img_view);
        removePagerButton = (ImageView) findViewById(R.id.frg_whats_new_remove);
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        if (whatsNew != null) {
            Color colorBackground = whatsNew.getBackground().getColor();
            // Alpha 0..1 is scaled to 0..255 before it is cut to an int: 1 gives 255, 0.5 gives
            // 127. The same conversion is used for the title, body and details colours.
            getView().setBackgroundColor(android.graphics.Color.argb((int) (colorBackground.getAlpha() * 255), colorBackground.getRed().intValue(), colorBackground.getGreen().intValue(), colorBackground.getBlue().intValue()));

            // If reading the title or its colour throws, the title view stays visible as inflated.
            // The body, by contrast, is hidden on failure.
            try {
                Title title = whatsNew.getTitle();
                textViewTitle.setText(title.getText());
                Color colorTitle = title.getColor();
                textViewTitle.setTextColor(android.graphics.Color.argb((int) (colorTitle.getAlpha() * 255), colorTitle.getRed().intValue(), colorTitle.getGreen().intValue(), colorTitle.getBlue().intValue()));
            } catch (Exception e) {
            }

            Title body = whatsNew.getBody();

            // The body is shown only when it exists and both its text and colour apply without an
            // exception. Otherwise it is removed from the layout with GONE.
            if (body != null) {
                try {
                    textViewBody.setText(body.getText());
                    Color colorBody = body.getColor();
                    textViewBody.setTextColor(android.graphics.Color.argb((int) (colorBody.getAlpha() * 255), colorBody.getRed().intValue(), colorBody.getGreen().intValue(), colorBody.getBlue().intValue()));
                    textViewBody.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    textViewBody.setVisibility(View.GONE);
                }
            } else {
                textViewBody.setVisibility(View.GONE);
            }


            // This has the same handling as the title: any failure is swallowed and the details
            // view keeps its inflated state.
            try {
                Details details = whatsNew.getDetails();
                textViewDetails.setText(details.getText());
                Color colorDetails = details.getColor();
                textViewDetails.setTextColor(android.graphics.Color.argb((int) (colorDetails.getAlpha() * 255), colorDetails.getRed().intValue(), colorDetails.getGreen().intValue(), colorDetails.getBlue().intValue()));
            } catch (Exception e) {
            }

            // A filename takes precedence and is looked up as a drawable resource name in the
            // app's own package. Only when it is null is the base64 payload decoded. Any exception
            // on either path hides the image.
            if (whatsNew.getImage() != null) {
                try {
                    String filename = whatsNew.getImage().getFilename();
                    if (filename != null) {
                        final int resourceId = getResources().getIdentifier(filename, "drawable", getContext().getPackageName());
                        imageView.setImageDrawable(getDrawable(resourceId));
                    } else {
                        String base64 = whatsNew.getImage().getBase64();
                        // Skip anything before the PNG signature
                        int beginIndex = base64.contains("iVBOR") ?
                                base64.indexOf("iVBOR") :
                                0;
                        // With no signature present, decoding starts at index 0. For example, the
                        // prefix "data:image/png;base64," is 22 characters long, so beginIndex
                        // becomes 22 and the prefix is dropped.
                        Bitmap bitmap = BitmapUtils.decodeBase64(
                                base64.substring(beginIndex)
                        );
                        imageView.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    imageView.setVisibility(View.GONE);
                }
            } else {
                imageView.setVisibility(View.GONE);
            }
        } else {
            // This is the blank page reached by swiping past the last item. Every view, including
            // the close button, is hidden so only the transparent background remains.
            getView().setBackgroundColor(getColor(R.color.bg_fully_transparent));
            textViewTitle.setVisibility(View.GONE);
            textViewDetails.setVisibility(View.GONE);
            textViewBody.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            removePagerButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();
        if (removePagerButton != null) {
            removePagerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The pager must have been added under the tag WhatsNewPager.class.toString(),
                    // which is "class " followed by the full class name. If no fragment has that
                    // tag, the click does nothing.
                    androidx.fragment.app.Fragment fragment = getCastActivity().getSupportFragmentManager().findFragmentByTag(WhatsNewPager.class.toString());
                    if (fragment != null) {
                        getCastActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    }
                }
            });
        }
    }
}
