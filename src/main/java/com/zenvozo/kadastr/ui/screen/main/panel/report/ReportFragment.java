/*
 * Builds a feature's report once its full info has loaded from the server. The report groups for
 * its cadastre type are sorted by PDF order; each item's rows are added to the screen list and
 * gathered, and the same rows are drawn into a PDF in the app cache. The share button appears only
 * after the file is written, and it offers the file through a FileProvider URI with read access
 * granted. A failure shows a dialog and leaves the button hidden.
 */
package com.zenvozo.kadastr.ui.screen.main.panel.report;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.core.main.entity.CadastreFeature;
import com.zenvozo.kadastr.core.main.entity.FeatureFullInfo;
import com.zenvozo.kadastr.core.models.identify.info.Group;
import com.zenvozo.kadastr.core.utils.ReportParser;
import com.zenvozo.kadastr.ui.Fragment;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

/**
 * The report of a feature: the rows of its report groups in the settings, in their PDF order,
 * written as a PDF file that the share button offers to other apps.
 */
@Layout(layoutName = "frg_report")
public class ReportFragment extends Fragment<MainActivity> {

    /**
     * Argument key for the serialized CadastreFeature, read without a null check when the views
     * are set up.
     */
    public static final String BUNDLE_FEATURE_KEY = "bundle_feature_key" + ReportFragment.class.toString();

    private LinearLayout list;

    @Override
    protected void onFindViews() {
        super.onFindViews();
        list = findViewById(R.id.frg_report_list);
    }

    @Override
    protected void onPostFindViews(Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        CadastreFeature feature = (CadastreFeature) getArguments().getSerializable(BUNDLE_FEATURE_KEY);
        ((TextView) findViewById(R.id.frg_report_title)).setText(feature.getCadastreNumber());
        // the rows come from the feature's full info
        feature.getFullInfoSource().getServerLoader().load(fullInfo -> {
            // The load may finish after the user has left the screen; then nothing is inflated or
            // written.
            if (isAdded()) {
                showReport(feature);
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();
        findViewById(R.id.frg_report_back).setOnClickListener(v ->
                getCastActivity().getSupportFragmentManager().beginTransaction().remove(this).commit());
    }

    private void showReport(CadastreFeature feature) {
        findViewById(R.id.frg_report_progress).setVisibility(View.GONE);
        // Sorting a copy leaves the list the parser returned in its own order.
        List<Group> groups = new ArrayList<>(ReportParser.getPdfInformationGroups(feature.getCadastreTypeKey()));
        // Ascending PDF order: groups with orders 3, 1, 2 are laid out as 1, 2, 3.
        // Collections.sort is stable, so groups with equal orders keep the parser's order.
        Collections.sort(groups, (a, b) -> Integer.compare(a.getPdfOrder(), b.getPdfOrder()));
        List<FeatureFullInfo.Row> rows = new ArrayList<>();
        for (Group group : groups) {
            // Each item index of a group yields its own rows, so a group with two items is asked
            // twice, for 0 and for 1.
            for (int i = 0; i < group.getItems().size(); i++) {
                for (FeatureFullInfo.Row row : ReportParser.getAttributesTextInformationStrings(feature, group, i)) {
                    // the same row as in the panel
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.frg_panel_item, list, false);
                    ((TextView) view.findViewById(R.id.panel_list_item_description)).setText(row.getTitle());
                    ((TextView) view.findViewById(R.id.panel_list_item_content)).setText(row.getDetail());
                    list.addView(view);
                    // Rows are kept in screen order, so the PDF lines follow the list.
                    rows.add(row);
                }
            }
        }
        writePdf(feature, rows);
    }

    /** One A4 page: the number, then a line a row; where the platform can't make it, the user is told. */
    private void writePdf(CadastreFeature feature, List<FeatureFullInfo.Row> rows) {
        // Colons become underscores in the file name, so 50:21:0001:12 gives 50_21_0001_12.pdf; a
        // later report for the same number overwrites that file.
        File file = new File(getContext().getCacheDir(), "reports/" + feature.getCadastreNumber().replace(':', '_') + ".pdf");
        PdfDocument document = new PdfDocument();
        try {
            // PageInfo takes width and height in PostScript points; this is page 1.
            PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(595, 842, 1).create());
            Paint paint = new Paint();
            paint.setTextSize(12);
            int y = 40;
            page.getCanvas().drawText(feature.getCadastreNumber(), 40, y, paint);
            for (FeatureFullInfo.Row row : rows) {
                // The baseline moves down 20 points before each row: the number sits at y 40, the
                // first row at 60 and the tenth at 240, all on this single page.
                page.getCanvas().drawText(row.getTitle() + ": " + row.getDetail(), 40, y += 20, paint);
            }
            document.finishPage(page);
            // The reports folder under the cache may not exist yet, and FileOutputStream fails
            // without it.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
        } catch (Exception e) {
            // Any failure in drawing or writing lands here, and the early return keeps the share
            // button hidden.
            new MaterialDialog.Builder(getContext()).content(R.string.cant_create_pdf).positiveText(R.string.ok).show();
            return;
        } finally {
            // The document is closed on both paths, after the write or after the failure.
            document.close();
        }
        // getUriForFile throws if no provider with this authority covers the file's path.
        Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".file_provider", file);
        View share = findViewById(R.id.frg_report_share);
        share.setVisibility(View.VISIBLE);
        // The read grant travels with the intent, so the app picked in the chooser can open the
        // PDF.
        share.setOnClickListener(v -> startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), getString(R.string.choose_app))));
    }
}
