/*
 * Shows one announcement in detail, with an up button in the toolbar and the toolbar title taken
 * from parentScreenName; the heading and body text come from the launching intent.
 */
package com.zalratra.cancernet

import android.os.Bundle
import android.widget.TextView
import com.zalratra.cancernet.model.BaseActivity

class AnnouncementDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.announcement_detail)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            title = parentScreenName
        }

        // A missing "title" or "description" extra yields null, which leaves that text view empty.
        findViewById<TextView>(R.id.title).text = intent.getStringExtra("title")
        findViewById<TextView>(R.id.description).text = intent.getStringExtra("description")
    }
}
