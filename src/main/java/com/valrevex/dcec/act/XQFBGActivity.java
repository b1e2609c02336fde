/*
 * Shows an enable prompt that the back button cannot dismiss. Both the enable button and the close
 * button go on to ZVHMActivity and finish this screen. Only the enable button also stores the
 * secondary feature as enabled, and each choice is logged separately. An underlined privacy link
 * opens SXPIActivity and leaves this screen in place.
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
import android.widget.TextView;

import com.peldavex.lhku.app.Analytics;
import com.valrevex.dcec.db.AttributionPrefs;

import mobile.discount.cheep.in.free.R;

public class XQFBGActivity extends BActivity {

    private void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.e1:
                Analytics.logEnableClosed(this);

                Intent intent = new Intent(this, ZVHMActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.l1:
                AttributionPrefs attributionPrefs = new AttributionPrefs(this);
                // The setting is stored only on this path; closing skips it but still goes to the
                // same next screen.
                attributionPrefs.setSecondaryFeatureEnabled(true);

                Analytics.logEnableClick(view.getContext(), "EnableActivity");

                startActivity(new Intent(this, ZVHMActivity.class));
                finish();
                break;

            case R.id.ac: {
                Intent privacyIntent = new Intent(this, SXPIActivity.class);
                startActivity(privacyIntent);
                // This screen is not finished, so back from the privacy screen returns here.
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.p;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        TextView privacyView = findViewById(R.id.ac);
        SpannableString content = new SpannableString(privacyView.getText());
        // The underline spans the whole current text of the view, replacing its plain text with
        // the spanned copy.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        privacyView.setText(content);

        privacyView.setOnClickListener(i -> onButtonClick(i));
        findViewById(R.id.l1).setOnClickListener(i -> onButtonClick(i));
        findViewById(R.id.e1).setOnClickListener(i -> onButtonClick(i));

        Analytics.logEnableShown(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar color is set before super.onCreate, and only on Lollipop and later, where
        // these window calls exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.ep));
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * Back presses are ignored, so the screen can only be left through its buttons.
     */
    @Override
    public void onBackPressed() {
    }
}
