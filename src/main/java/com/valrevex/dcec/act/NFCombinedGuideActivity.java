/*
 * Presents a first-run guide with enable and skip buttons; both lead to ZVHMActivity and finish
 * this screen. The enable path also turns on auto boost in AttributionPrefs when its checkbox is
 * ticked. An underlined privacy text opens SXPIActivity, and back is ignored, so the user leaves
 * through one of the two buttons.
 */
package com.valrevex.dcec.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.peldavex.lhku.app.Analytics;
import com.valrevex.dcec.db.AttributionPrefs;

import mobile.discount.cheep.in.free.R;

public class NFCombinedGuideActivity extends BActivity {

    private void handleGuideClick(View view) {
        Intent intent;
        // Both buttons share this handler and are told apart by view id; any other id returns
        // without starting an activity.
        switch (view.getId()) {
            case R.id.e1:
                Analytics.logGuideSkipped(this);
                intent = new Intent(this, ZVHMActivity.class);
                break;
            case R.id.l1:
                CheckBox autoBoostCheckBox = findViewById(R.id.dq);
                CheckBox berriesCb = findViewById(R.id.dr);

                AttributionPrefs prefs = new AttributionPrefs(this);
                // With the checkbox unticked, nothing is stored and the flow reaches the same
                // screen as skip.
                if (autoBoostCheckBox.isChecked()) {
                    prefs.setAutoBoostEnabled(true);
                    Analytics.logEntrySource(view.getContext(), "EnableActivity");
                }

                intent = new Intent(this, ZVHMActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.j;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        View enableButton = findViewById(R.id.l1);
        enableButton.setOnClickListener((View view) -> {
            handleGuideClick(view);
        });
        View skipButton = findViewById(R.id.e1);
        skipButton.setOnClickListener((View view) -> {
            handleGuideClick(view);
        });

        TextView privacyLink = findViewById(R.id.ac);
        SpannableString spanString = new SpannableString(privacyLink.getText());
        // The underline spans the whole text, from 0 to its full length.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        privacyLink.setText(spanString);
        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NFCombinedGuideActivity.this, SXPIActivity.class));
            }
        });

        Analytics.logGuideShown(this);
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On Lollipop and later, the window draws the system bar background and the status bar is
        // colored before super.onCreate runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.ep));
        }
        super.onCreate(savedInstanceState);
    }
}
