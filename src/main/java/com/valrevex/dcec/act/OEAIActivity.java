/*
 * Shows an about screen with a toolbar and up button, a fixed version string, and an underlined
 * privacy link that opens SXPIActivity.
 */
package com.valrevex.dcec.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import mobile.discount.cheep.in.free.R;

public class OEAIActivity extends BActivity {

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.pe);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.a7));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        //Toolbar
        initToolbar();

        TextView versionText = findViewById(R.id.qq);
        versionText.setText("1.0.3");

        TextView privacyLink = findViewById(R.id.ot);
        // The underline comes from wrapping the string resource in HTML u tags and parsing them
        // with Html.fromHtml.
        String underlineText = "<u>" + getResources().getString(R.string.k0) + "</u>";
        privacyLink.setText(Html.fromHtml(underlineText));
        privacyLink.setTextColor(getResources().getColor(R.color.b1));
        privacyLink.setClickable(true);
        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that arrives while the activity is finishing starts nothing.
                if (isFinishing()) {
                    return;
                }
                startActivity(new Intent(OEAIActivity.this, SXPIActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen only when it is not already finishing or destroyed; other items
        // go to the superclass.
        if (item.getItemId() == android.R.id.home && !isFinishing() && !destroyed) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
