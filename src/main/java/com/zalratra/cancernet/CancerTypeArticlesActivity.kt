/*
 * Shows the articles for one cancer type, named by the "cancerType" intent extra, as a list with
 * one icon per article and a bookmark toggle in the toolbar. onCreate loads the articles from
 * DataHelper and strips the cancer-type prefix from their names. It then gives each one an icon
 * from a lookup shared on CancerNetApp and binds the list to a ListView through ArticleAdapter.
 * Tapping a row opens CancerTypeArticleDetailActivity for that article. The bookmark state is read
 * by updateMenu once the menu exists and written by setBookmark; both keep bookmarkId so that
 * later saves reuse the same record.
 */
package com.zalratra.cancernet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.model.ContentNode
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions.hide
import com.zalratra.cancernet.util.Extensions.show
import com.zalratra.cancernet.util.Extensions.withNavStructure
import com.squareup.picasso.Picasso
import java.util.Locale
import timber.log.Timber

class CancerTypeArticlesActivity : BaseActivity() {

    private lateinit var listView: ListView
    /**
     * Backs the adapter directly, so it is filled and renamed in onCreate before the adapter is
     * created.
     */
    private val items = ArrayList<ContentNode>()
    private var adapter: ArticleAdapter? = null
    private lateinit var spinner: FrameLayout
    /**
     * Assigned only after the extra is checked; when the extra is missing or blank, onCreate
     * finishes before anything reads it.
     */
    private lateinit var cancerType: String
    /**
     * Stays null until onCreateOptionsMenu runs; updateMenu and setBookmark skip the menu while it
     * is null.
     */
    private var optionsMenu: Menu? = null
    /**
     * Found by updateMenu or looked up after the first save. It is then passed back on every
     * insertOrUpdateBookmark call.
     */
    private var bookmarkId: Int? = null
    /**
     * Together with cancerType, this forms the key for every bookmark lookup and save in this
     * activity.
     */
    private var bookmarkType = Constants.BOOKMARK_TYPE_CANCER_TYPE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.information_list)
        // A null, empty or whitespace-only extra is logged and closes the activity; the return
        // stops the rest of setup from using an uninitialized cancerType.
        val cancerTypeExtra = intent.getStringExtra("cancerType")
        if (cancerTypeExtra == null || cancerTypeExtra.isBlank()) {
            Timber.e("No cancer type specified")
            finish()
            return
        }
        cancerType = cancerTypeExtra

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }
        // The title doubles as the first navigation label passed to the detail screen in
        // selectItem.
        title = cancerType

        // Each name has its "<cancerType> - " text removed; for example, with cancerType "Lung
        // Cancer", "Lung Cancer - Diagnosis" becomes "Diagnosis" and is then looked up as
        // "diagnosis". replace removes every occurrence, not only a leading one.
        items.addAll(DataHelper.getArticles(cancerType))
        for (article in items) {

            // Remove cancer type from article name
            var name = article.name?.replace("$cancerType - ", "")
            // If a name is null or becomes blank, the loop skips it. The article stays in the list
            // with its original name and iconId untouched, and the adapter then falls back to the
            // default icon unless iconId is above zero.
            if (name.isNullOrBlank()) continue
            article.name = name
            article.iconId = getArticleIcon(name)
        }

        listView = findViewById(R.id.listView)
        listView.show()
        // The clicked position is used as an index straight into items, which lines up because the
        // adapter wraps that same list.
        listView.setOnItemClickListener { _, _, pos, _ -> selectItem(pos) }
        adapter = ArticleAdapter(this, R.layout.list_item_article, items)
        listView.adapter = adapter

        spinner = findViewById(R.id.spinner)
        spinner.hide()
    }

    /**
     * Any exception, such as an index outside items or a failure to start the activity, is logged
     * and the tap does nothing.
     */
    private fun selectItem(pos: Int) {
        try {
            val article = items[pos]
            val intent = Intent(this, CancerTypeArticleDetailActivity::class.java)
            intent.putExtra("itemId", article.id)
            // Sends the current title and two fixed string resources to the detail screen through
            // the withNavStructure extension.
            intent.withNavStructure(title.toString(), getString(R.string.info_types_of_cancer), getString(R.string.nav_information))
            startActivity(intent)
        } catch (e: Exception) {
            Timber.e("Failed to open info item: ${e.message}")
        }
    }

    /**
     * Each row is a RelativeLayout holding the inflated item layout. Recycled views are cast back
     * to RelativeLayout, which holds as long as this adapter is the only one creating the rows.
     */
    private inner class ArticleAdapter(val ctx: Context,
                                       val resource: Int,
                                       items: ArrayList<ContentNode>) : ArrayAdapter<ContentNode>(ctx, resource, items) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)
            val view = if (convertView == null) {
                RelativeLayout(context).also {
                    // attachToRoot is true, so the inflated layout becomes a child of the new
                    // RelativeLayout, and findViewById on the wrapper reaches its views.
                    layoutInflater.inflate(resource, it, true)
                }
            } else convertView as RelativeLayout
            val text: TextView = view.findViewById(R.id.text)
            val icon: ImageView = view.findViewById(R.id.icon)
            if (item != null) {
                text.text = item.name
                // An iconId of 0, meaning no lookup match, falls back to the default cancer-type
                // drawable.
                Picasso.get().load(if (item.iconId > 0) item.iconId else R.drawable.cancertype_icon_default).into(icon)
            }
            return view
        }
    }

    /**
     * Normalises the title with the default locale's lowercase and a trim; " Diagnosis " becomes
     * "diagnosis" and resolves to uni64. Titles without an exact key return 0. The map lives on
     * CancerNetApp, so it is built the first time any instance finds it empty and is then reused.
     */
    private fun getArticleIcon(title: String): Int {
        if (CancerNetApp.articleIcons.isEmpty()) populateArticleIconLookup()
        return CancerNetApp.articleIcons[title.lowercase(Locale.getDefault()).trim()] ?: 0
    }

    /**
     * Keys are lowercase English and Spanish section titles, matched exactly after normalisation,
     * and several keys share one drawable. The whole map is replaced, so a title is matched only
     * if it appears here.
     */
    private fun populateArticleIconLookup() {
        CancerNetApp.articleIcons = hashMapOf(
                Pair("introduction", R.drawable.uni6f),
                Pair("introducción", R.drawable.uni6f),
                Pair("overview", R.drawable.uni6f),
                Pair("panorama general", R.drawable.uni6f),
                Pair("late effects", R.drawable.uni75),
                Pair("late effects of treatment", R.drawable.uni75),
                Pair("efectos tardíos del tratamiento", R.drawable.uni75),
                Pair("statistics", R.drawable.uni62),
                Pair("estadísticas", R.drawable.uni62),
                Pair("estadifcación", R.drawable.uni73),
                Pair("medical illustrations", R.drawable.uni69),
                Pair("ilustraciones médicas", R.drawable.uni69),
                Pair("risk factors and prevention", R.drawable.uni72),
                Pair("prevention", R.drawable.uni72),
                Pair("factores de riesgo", R.drawable.uni72),
                Pair("factores de riesgo y prevención", R.drawable.uni72),
                Pair("prevención", R.drawable.uni72),
                Pair("risk factors", R.drawable.uni72),
                Pair("screening", R.drawable.uni752),
                Pair("detección", R.drawable.uni752),
                Pair("screening and prevention", R.drawable.uni752),
                Pair("detección y prevención", R.drawable.uni752),
                Pair("symptoms and signs", R.drawable.uni79),
                Pair("signos y síntomas", R.drawable.uni79),
                Pair("síntomas y signos", R.drawable.uni79),
                Pair("diagnosis", R.drawable.uni64),
                Pair("diagnóstico", R.drawable.uni64),
                Pair("stages", R.drawable.uni73),
                Pair("phases", R.drawable.uni73),
                Pair("stages and grades", R.drawable.uni73),
                Pair("stages and groups", R.drawable.uni73),
                Pair("stage and risk grouping", R.drawable.uni73),
                Pair("stages and risk grouping", R.drawable.uni73),
                Pair("stages and classification", R.drawable.uni73),
                Pair("staging and prognostic factors", R.drawable.uni73),
                Pair("grades and prognostic factors", R.drawable.uni73),
                Pair("grados y factores pronósticos", R.drawable.uni73),
                Pair("classification", R.drawable.uni40),
                Pair("clasificación", R.drawable.uni40),
                Pair("fases", R.drawable.uni40),
                Pair("estadios", R.drawable.uni73),
                Pair("estadios y grado", R.drawable.uni73),
                Pair("estadios y grados", R.drawable.uni73),
                Pair("staging", R.drawable.uni73),
                Pair("treatment options", R.drawable.uni74),
                Pair("treatment", R.drawable.uni74),
                Pair("opciones de tratamiento", R.drawable.uni74),
                Pair("types of treatment", R.drawable.uni74),
                Pair("tipos de tratamiento", R.drawable.uni74),
                Pair("treatments by stage", R.drawable.uni40),
                Pair("tratamientos según el estadio", R.drawable.uni40),
                Pair("grades", R.drawable.uni40),
                Pair("grados", R.drawable.uni40),
                Pair("subtypes", R.drawable.uni40),
                Pair("subtipos", R.drawable.uni40),
                Pair("subtipos de lnh", R.drawable.uni40),
                Pair("subtypes and classification", R.drawable.uni40),
                Pair("subtipos y clasificacíon", R.drawable.uni40),
                Pair("about clinical trials", R.drawable.uni6e),
                Pair("acerca de los estudios clínicos", R.drawable.uni6e),
                Pair("acerca de los ensayos clínicos", R.drawable.uni6e),
                Pair("latest research", R.drawable.uni6c),
                Pair("últimas investigaciones", R.drawable.uni6c),
                Pair("current research", R.drawable.uni6c),
                Pair("investigaciones actuales", R.drawable.uni6c),
                Pair("coping", R.drawable.uni63),
                Pair("cómo sobrellevar", R.drawable.uni63),
                Pair("coping with side effects", R.drawable.uni63),
                Pair("cómo sobrellevar los efectos secundarios", R.drawable.uni63),
                Pair("coping with treatment", R.drawable.uni63),
                Pair("cómo sobrellevar el tratamiento", R.drawable.uni63),
                Pair("side effects", R.drawable.uni63),
                Pair("efectos secundarios", R.drawable.uni63),
                Pair("up care", R.drawable.uni66),
                Pair("follow-up care", R.drawable.uni66),
                Pair("después del tratamiento", R.drawable.uni66),
                Pair("atención de seguimiento", R.drawable.uni66),
                Pair("atención de seguimiento y monitoreo", R.drawable.uni66),
                Pair("follow-up care and monitoring", R.drawable.uni66),
                Pair("control de seguimiento y monitoreo", R.drawable.uni66),
                Pair("palliative care", R.drawable.uni66),
                Pair("cuidados paliativos", R.drawable.uni66),
                Pair("survivorship", R.drawable.uni65),
                Pair("sobrevivencia", R.drawable.uni65),
                Pair("living with metastatic breast cancer", R.drawable.uni65),
                Pair("la vida con cáncer de mama metastásico", R.drawable.uni65),
                Pair("after treatment", R.drawable.uni66),
                Pair("tratamiento", R.drawable.uni66),
                Pair("frequently asked questions", R.drawable.uni71),
                Pair("questions to ask the doctor", R.drawable.uni71),
                Pair("questions to ask the health care team", R.drawable.uni71),
                Pair("qué le debe preguntar al médico", R.drawable.uni71),
                Pair("preguntas para hacerle al médico", R.drawable.uni71),
                Pair("preguntas para hacer al médico", R.drawable.uni71),
                Pair("preguntas para hacerle al equipo de atención médica", R.drawable.uni71),
                Pair("preguntas para hacer al equipo de atención médica", R.drawable.uni71),
                Pair("additional resources", R.drawable.uni61),
                Pair("addtional resources", R.drawable.uni61),
                Pair("additonal resources", R.drawable.uni61),
                Pair("additional information resources", R.drawable.uni61),
                Pair("addtional information resources", R.drawable.uni61),
                Pair("patient information resources", R.drawable.uni61),
                Pair("recursos de información para las pacientes", R.drawable.uni61),
                Pair("recursos adicionales", R.drawable.uni61),
                Pair("thymoma and thymic cancer - additional resources", R.drawable.uni61)
        )
    }

    /**
     * Saves the bookmark with the current bookmarkId, or null before any id is known, and the add
     * flag. It then switches the two menu items straight from add instead of reading the store
     * again.
     */
    private fun setBookmark(add: Boolean) {
        DataHelper.insertOrUpdateBookmark(bookmarkId,
                bookmarkType,
                null,
                cancerType,
                null,
                cancerType,
                null, add)
        // After the first save the id is looked up by the same type and cancer type key. Later
        // toggles then pass an id rather than null.
        if (bookmarkId == null) bookmarkId = DataHelper.getBookmark(bookmarkType, null, cancerType, null)?.id
        optionsMenu?.run {
            findItem(R.id.bookmarkOn).apply {
                isVisible = add
                isEnabled = add
            }
            findItem(R.id.bookmarkOff).apply {
                isVisible = !add
                isEnabled = !add
            }
        }
    }

    /**
     * Called from onCreateOptionsMenu. It returns early until the menu exists, because it has
     * nothing to update before then.
     */
    private fun updateMenu() {
        if (optionsMenu == null) return
        val bookmark = DataHelper.getBookmark(bookmarkType,
                null,
                cancerType,
                null)
        // The id of an inactive bookmark is kept as well, so adding it again goes through
        // setBookmark with that id.
        if (bookmark != null) bookmarkId = bookmark.id
        // A stored but inactive bookmark counts as not bookmarked and shows the bookmarkOff item.
        val isBookmarked = bookmark != null && bookmark.isActive
        optionsMenu?.run {
            findItem(R.id.bookmarkOn).apply {
                isVisible = isBookmarked
                isEnabled = isBookmarked
            }
            findItem(R.id.bookmarkOff).apply {
                isVisible = !isBookmarked
                isEnabled = !isBookmarked
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.bookmark, menu)
        // Must be stored before updateMenu runs, since updateMenu returns at once while
        // optionsMenu is null.
        optionsMenu = menu
        updateMenu()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The home button simply finishes this activity and returns to whatever screen opened
            // it.
            android.R.id.home -> {
                finish()
                true
            }
            // bookmarkOff is the item shown while no active bookmark exists, so selecting it adds
            // one; bookmarkOn removes it.
            R.id.bookmarkOff -> {
                setBookmark(true)
                true
            }
            R.id.bookmarkOn -> {
                setBookmark(false)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
