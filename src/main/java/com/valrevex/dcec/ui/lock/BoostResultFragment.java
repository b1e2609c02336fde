package com.valrevex.dcec.ui.lock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrevex.dcec.act.LVBPActivity;
import com.valrevex.dcec.db.AttributionPrefs;
import com.valrevex.dcec.db.mod.mm.BoostScanner;
import com.valrevex.dcec.db.mod.mm.RunningAppInfo;
import com.valrevex.dcec.util.MemoryUtil;
import com.valrevex.dcec.util.PermissionUtils;

import mobile.discount.cheep.in.free.R;

/**
 * End of the boost: shows the memory freed by the last boost, the memory of the selected apps of
 * the last scan. When the remote setting asks for the boost-result guide and usage access is
 * missing, it opens the usage-access prompt.
 */
public class BoostResultFragment extends Fragment {
    private static final String ARG_OPTIMIZED = "optimized";

    public static BoostResultFragment newInstance(boolean optimized) {
        BoostResultFragment fragment = new BoostResultFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_OPTIMIZED, optimized);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.boost_result_fragment, container, false);
        TextView resultText = view.findViewById(R.id.boost_result_text);
        boolean optimized = getArguments() != null && getArguments().getBoolean(ARG_OPTIMIZED);
        resultText.setText(buildResult(optimized ? 0 : freedKb()));

        // Opened once, not again when the view is rebuilt.
        if (savedInstanceState == null && AttributionPrefs.boostResultGuide
                && !PermissionUtils.hasUsageAccess(getContext())) {
            startActivity(new Intent(getContext(), LVBPActivity.class));
        }
        return view;
    }

    private int freedKb() {
        int total = 0;
        for (RunningAppInfo app : BoostScanner.INSTANCE.getScannedApps()) {
            if (app.selected) {
                total += app.memorySize;
            }
        }
        return total;
    }

    private CharSequence buildResult(int freedKb) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (freedKb <= 0) {
            builder.append(getString(R.string.c4));
            builder.setSpan(new TextAppearanceSpan(getContext(), R.style.a1), 0, builder.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return builder;
        }
        builder.append(getString(R.string.c2));
        int start = builder.length();
        builder.append(MemoryUtil.formatSize(freedKb * 1024L));
        int end = builder.length();
        builder.append(getString(R.string.bp));
        // The size's span is set last, so it wins over the text's.
        builder.setSpan(new TextAppearanceSpan(getContext(), R.style.a1), 0, builder.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new TextAppearanceSpan(getContext(), R.style.a2), start, end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
