/*
 * Welcome screen with an up-enabled toolbar and three buttons that all get the same tint. One
 * button opens the app's store page from a string resource. The other two open fixed web pages in
 * WebViewActivity, with navigation info added through withNavStructure.
 */
package com.zalratra.cancernet

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.util.Extensions.withNavStructure

class WelcomeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.welcome)

        setSupportActionBar(findViewById(R.id.toolbar))
        val rate = findViewById<AppCompatButton>(R.id.rate)
        val website = findViewById<AppCompatButton>(R.id.website)
        val findADoctor = findViewById<AppCompatButton>(R.id.findadoctor)
        val actionBar = supportActionBar
        actionBar?.let {
            it.setHomeButtonEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
        }

        // ViewCompat applies the tint list on older API levels as well.
        ViewCompat.setBackgroundTintList(rate, ContextCompat.getColorStateList(this,R.color.primaryButtonBackground))
        rate.setOnClickListener {
            val uri = Uri.parse(getString(R.string.app_url))
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // Checks that some activity can handle the view intent. If none can, the tap does
            // nothing instead of startActivity throwing ActivityNotFoundException.
            packageManager.queryIntentActivities(goToMarket, 0).let {
                if(it.size > 0){
                    startActivity(goToMarket)
                }
            }
        }

        ViewCompat.setBackgroundTintList(website, ContextCompat.getColorStateList(this,R.color.primaryButtonBackground))
        website.setOnClickListener {
            // Uses the same "title" and "url" extra keys that WebViewFragment reads from its
            // arguments.
            val intent = Intent(this,WebViewActivity::class.java)
                .putExtra("title",getString(R.string.app_name))
                .putExtra("url","https://www.cancer.net")
            // Before starting, withNavStructure adds the welcome item title and the information
            // section name to the intent.
            startActivity( intent.withNavStructure(getString(R.string.welcome_info_item_title), getString(R.string.nav_information)))
        }

        ViewCompat.setBackgroundTintList(findADoctor, ContextCompat.getColorStateList(this,R.color.primaryButtonBackground))
        // Built the same way as the website button, but with a different page.
        findADoctor.setOnClickListener {
            val intent = Intent(this,WebViewActivity::class.java)
                .putExtra("title",getString(R.string.app_name))
                .putExtra("url","https://www.cancer.net/find-cancer-doctor")
            startActivity(intent.withNavStructure(getString(R.string.welcome_info_item_title), getString(R.string.nav_information)))
        }
    }
}
