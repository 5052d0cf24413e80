/*
 * Shows the user's selected cancer types as a sorted list under a header row, and makes sure each
 * type's articles get downloaded. onCreate wires up the list, the empty-state button and the
 * adapter, then loads the items from DataHelper and opens the chooser if nothing is selected;
 * every resume after the first reloads the list. Each load starts a background download for any
 * type that has no stored articles. Titles being downloaded sit in the shared
 * CancerNetApp.downloadingCancerTypes set, which lets the adapter show a progress bar on those
 * rows and stops the same download from starting twice. Tapping a row opens that type's articles
 * only once they exist.
 */
package com.zalratra.cancernet

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.CancerType
import com.zalratra.cancernet.model.NetworkResponse
import com.zalratra.cancernet.net.GetCancerTypeArticles
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions.showIf
import com.zalratra.cancernet.util.Extensions.toast
import com.zalratra.cancernet.util.Extensions.withNavStructure

class MyCancerTypesActivity : BaseActivity() {

    private lateinit var listView: ListView
    private lateinit var empty: LinearLayout
    private lateinit var chooseEmpty: AppCompatButton
    private var choose: AppCompatButton? = null

    /**
     * Backing list shared with the adapter; loadItems refills it in place so the adapter keeps the
     * same reference.
     */
    private val items = ArrayList<CancerType>()
    private var adapter: ArrayAdapter<CancerType>? = null

    /**
     * onCreate has already loaded the list, so the first onResume skips the reload; later resumes,
     * such as returning from the chooser, reload it.
     */
    private var firstLoad = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.information_my_cancer_types)
        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar?.run {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }

        this.listView = findViewById(R.id.listView)
        this.listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            // Adjust for header view
            val index = position - this@MyCancerTypesActivity.listView.headerViewsCount
            // With one header at position 0, a tap at position 3 maps to items[2]; a tap on the
            // header gives a negative index and is ignored.
            if (index < 0) return@OnItemClickListener
            val item = items[index]
            selectItem(item)
        }

        @SuppressLint("InflateParams")
        val header = LayoutInflater.from(this).inflate(R.layout.cancer_types_header, null)

        this.listView.addHeaderView(header)

        this.empty = findViewById(R.id.empty)
        this.chooseEmpty = findViewById(R.id.choose_empty)
        this.chooseEmpty.setOnClickListener { openChooser() }
        ViewCompat.setBackgroundTintList(this.chooseEmpty, ContextCompat.getColorStateList(this, R.color.primaryButtonBackground))

        adapter = CancerTypeAdapter(this, R.layout.list_item_bold_progress, items)
        listView.setAdapter(adapter)

        loadItems()

        // loadItems fills the list synchronously, so an empty list here means no cancer types are
        // selected yet.
        if (items.isEmpty()) {
            openChooser()
        }
    }

    override fun onResume() {
        super.onResume()
        if (this.firstLoad) {
            this.firstLoad = false
        } else {
            loadItems()
        }
    }

    private fun loadItems() {
        items.clear()
        items.addAll(DataHelper.getSelectedCancerTypes(this))
        // Sorting by title is skipped when there are zero or one items.
        if (items.size > 1) {
            items.sortBy { it.title }
        }
        adapter?.notifyDataSetChanged()
        // Exactly one of the list and the empty view is visible after each load.
        this.listView.showIf(this.items.isNotEmpty())
        this.empty.showIf(this.items.isEmpty())
        downloadDataIfNecessary()
    }

    private fun openChooser() {
        val intent = Intent(this, ChooseCancerTypesActivity::class.java)
        startActivityForResult(intent.withNavStructure(getString(R.string.info_types_of_cancer),
                getString(R.string.nav_information)), 10)
    }

    private fun downloadDataIfNecessary() {
        var downloading = false
        // Every item without articles goes to startDownload, which skips titles that are already
        // downloading; the toast still appears whenever any item lacks articles.
        items.forEach { item ->
            if (!DataHelper.hasArticles(item.title)) {
                startDownload(item)
                downloading = true
            }
        }
        if (downloading) {
            toast(getString(R.string.long_download_message), Toast.LENGTH_LONG)
        }
    }

    private fun startDownload(item: CancerType) {
        // The set lives on CancerNetApp, so a download that is still running is not started again
        // on a later reload.
        if (CancerNetApp.downloadingCancerTypes.contains(item.title)) return

        CancerNetApp.downloadingCancerTypes.add(item.title)

        // The callback runs on the download thread, so its work is posted to the UI thread, where
        // the title leaves the set before the refresh hides the row's progress bar.
        GetCancerTypeArticles(this, item, { result: Int? ->
            runOnUiThread {
                CancerNetApp.downloadingCancerTypes.remove(item.title)
                // An SSL failure means Google Play services is unavailable
                if (result == NetworkResponse.SC_SSL_ERROR) {
                    toast(getString(R.string.google_play_services_error), Toast.LENGTH_LONG)
                }
                adapter?.notifyDataSetChanged()
            }
        }).start()

        // Refreshes right after the title enters the set, so the row's progress bar appears while
        // the download is still running.
        adapter?.notifyDataSetChanged()
    }

    private fun selectItem(item: CancerType) {
        // Without articles, the tap starts any missing downloads (which may show the long toast)
        // and then shows a short toast instead of opening the articles.
        if (!DataHelper.hasArticles(item.title)) {
            downloadDataIfNecessary()
            toast(getString(R.string.long_download_message))
            return
        }

        val intent = Intent(this, CancerTypeArticlesActivity::class.java)
                .putExtra("cancerType", item.title)
        startActivity(intent.withNavStructure(getString(R.string.info_types_of_cancer),
                getString(R.string.nav_information)))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.edit, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home finishes this activity; both handled items fall through to return true.
            android.R.id.home -> finish()
            R.id.edit       -> openChooser()
            else            -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * An inner class, so it can use the activity's layoutInflater.
     */
    private inner class CancerTypeAdapter(context: Context, val resource: Int,
                                          items: ArrayList<CancerType>) : ArrayAdapter<CancerType>(context, resource, items) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)
            val title: TextView
            val progress: ProgressBar
            val view: RelativeLayout

            // New rows wrap the inflated resource in a RelativeLayout. Recycled rows are cast back
            // to RelativeLayout, which relies on them having been created here.
            if (convertView == null) {
                view = RelativeLayout(context)
                layoutInflater.inflate(resource, view, true)
            } else {
                view = convertView as RelativeLayout
            }

            title = view.findViewById(R.id.text)
            progress = view.findViewById(R.id.progress)
            if (item != null) {
                title.text = item.title
                // The progress bar shows only while the title is in the downloading set; each
                // notifyDataSetChanged re-checks this.
                progress.showIf(CancerNetApp.downloadingCancerTypes.contains(item.title))
            }

            return view
        }
    }
}
