/*
 * Runs a multi-step onboarding survey in one activity, showing one panel at a time according to
 * the current step, and turns the answers into stored cancer-type selections and starter
 * bookmarks. Checkbox listeners keep three sets of selected tag strings up to date. Every button
 * in the flow calls validate, which checks the current step's set, records an analytics action,
 * advances the step and lets updateUI swap the visible panel. The cancer-type list arrives
 * asynchronously and becomes checkboxes whenever a non-empty result comes back. Finishing the last
 * step saves the chosen types and a language-specific bookmark list, then finishSurvey marks the
 * tour as shown, logs all answers and opens WelcomeTourActivity; the skip menu item and the
 * prefer-not-to-answer choice go straight to finishSurvey.
 */
package com.zalratra.cancernet

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.CheckBox
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children
import com.adobe.marketing.mobile.MobileCore
import com.zalratra.cancernet.databinding.WelcomeSurveyBinding
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.Bookmark
import com.zalratra.cancernet.model.CancerType
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.model.NetworkResponse
import com.zalratra.cancernet.net.GetCancerTypes
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions.hide
import com.zalratra.cancernet.util.Extensions.show
import com.zalratra.cancernet.util.Extensions.toast
import com.zalratra.cancernet.util.Tools
import timber.log.Timber
import java.util.Locale

/**
 * A single-screen state machine: the step field decides both which panel updateUI shows and which
 * checks validate applies when any button is pressed.
 */
class WelcomeSurveyActivity : BaseActivity() {
    /**
     * Assigned in onCreate before any listener or panel method runs; every method below reads
     * views through it, so none of them may be called earlier.
     */
    private lateinit var binding: WelcomeSurveyBinding

    /**
     * Steps run forward only: INTRO, then QUESTION1, then one of the two question-2 variants, then
     * CHOOSE_CANCER_TYPE; nothing here moves the step back.
     */
    private enum class Step {
        INTRO, QUESTION1, QUESTION2_A, QUESTION2_B, CHOOSE_CANCER_TYPE
    }
    /**
     * Starts at INTRO, so the first button press always goes to QUESTION1 without any checks.
     */
    private var step = Step.INTRO

    /**
     * Holds the tag strings of the checked question-1 boxes; the enable/disable logic in
     * setUpQuestion1 keeps it at zero or one entry during normal use.
     */
    private val question1CheckedOptions = hashSetOf<String>()
    /**
     * Shared by both question-2 panels, so the limit of three is counted across A and B together,
     * and the bookmark builders read a single set whichever variant was shown.
     */
    private val question2CheckedOptions = hashSetOf<String>()
    /**
     * Keyed by cancer-type title, not by link, so two types that share a title are checked and
     * selected together.
     */
    private val cancerTypeCheckedOptions = hashSetOf<String>()

    /**
     * Filled only from a non-empty GetCancerTypes result; while it is empty the cancer-type step
     * lets the user finish without choosing anything.
     */
    private val cancerTypes = arrayListOf<CancerType>()

    /**
     * Wires the question listeners before the buttons, then starts the cancer-type fetch last, so
     * the list can still be loading while the user answers the first questions.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WelcomeSurveyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The Up arrow is turned off so that leaving the survey goes only through its own buttons
        // or the skip menu.
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            setHomeButtonEnabled(false)
            setDisplayHomeAsUpEnabled(false)
        }

        // Listeners are attached to the checkboxes already in the inflated layout; cancer-type
        // checkboxes are built later in setUpCancerTypesList.
        setUpQuestion1()
        setUpQuestion2()

        // Each of the five buttons calls the same validate, which branches on step, so which
        // button was pressed does not matter, only the current step; each also gets the accent
        // color as its background tint.
        binding.startSurvey.setOnClickListener { validate() }
        ViewCompat.setBackgroundTintList(
            binding.startSurvey,
            ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccent))
        )

        binding.question1Next.setOnClickListener { validate() }
        ViewCompat.setBackgroundTintList(
            binding.question1Next,
            ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccent))
        )

        binding.question2ANext.setOnClickListener { validate() }
        ViewCompat.setBackgroundTintList(
            binding.question2ANext,
            ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccent))
        )

        binding.question2BNext.setOnClickListener { validate() }
        ViewCompat.setBackgroundTintList(
            binding.question2BNext,
            ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccent))
        )

        binding.cancerTypesNext.setOnClickListener { validate() }
        ViewCompat.setBackgroundTintList(
            binding.cancerTypesNext,
            ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorAccent))
        )

        // The result is delivered to a callback that may run after the user has moved past several
        // steps; see getCancerTypes.
        getCancerTypes()
    }

    /**
     * Makes question 1 single-choice by disabling, not unchecking, the other boxes. Example:
     * checking box A gives {A} and disables every other box; unchecking A empties the set and
     * re-enables all of them.
     */
    private fun setUpQuestion1() {
        binding.question1Options
            .children.mapNotNull { it as? CheckBox }
            .forEach { it.setOnCheckedChangeListener { button, isChecked ->
                (button.tag as? String)?.let {
                    // A box with no String tag returns early, so it changes neither the set nor
                    // the enabled state of the others.
                    if (isChecked) question1CheckedOptions.add(it)
                    else question1CheckedOptions.remove(it)
                } ?: return@setOnCheckedChangeListener
                binding.question1Options.children.mapNotNull { it as? CheckBox }.forEach {
                    // Empty set means nothing chosen, so every box is enabled; otherwise only the
                    // checked box stays enabled.
                    it.isEnabled = if (question1CheckedOptions.isEmpty()) true else it.isChecked
                }
            }}
    }

    /**
     * Caps question 2 at three choices in each panel. Example: when the third box is checked the
     * set size reaches 3 and every unchecked box is disabled; unchecking one drops it to 2 and all
     * boxes become enabled again.
     */
    private fun setUpQuestion2() {
        binding.question2AOptions
            .children.mapNotNull { it as? CheckBox }
            .forEach { it.setOnCheckedChangeListener { button, isChecked ->
                (button.tag as? String)?.let {
                    // Adding an already present tag or removing a missing one leaves the set
                    // unchanged, so repeated events do no harm.
                    if (isChecked) question2CheckedOptions.add(it)
                    else question2CheckedOptions.remove(it)
                } ?: return@setOnCheckedChangeListener
                binding.question2AOptions.children.mapNotNull { it as? CheckBox }.forEach {
                    // Checked boxes stay enabled at the cap so the user can always uncheck one to
                    // pick another.
                    it.isEnabled = if (question2CheckedOptions.size >= 3) it.isChecked else true
                }
            }}
        // Same logic as panel A but writes into the same shared set, so a tag present in both
        // panels counts once.
        binding.question2BOptions
            .children.mapNotNull { it as? CheckBox }
            .forEach { it.setOnCheckedChangeListener { button, isChecked ->
                (button.tag as? String)?.let {
                    if (isChecked) question2CheckedOptions.add(it)
                    else question2CheckedOptions.remove(it)
                } ?: return@setOnCheckedChangeListener
                // Only the boxes of this panel are enabled or disabled here, even though the count
                // includes selections from panel A.
                binding.question2BOptions.children.mapNotNull { it as? CheckBox }.forEach {
                    it.isEnabled = if (question2CheckedOptions.size >= 3) it.isChecked else true
                }
            }}
    }

    /**
     * Rebuilds the cancer-type checkboxes from cancerTypes; called from the network callback each
     * time a non-empty list arrives.
     */
    private fun setUpCancerTypesList() {
        // Clearing first means a repeat call shows only the current list instead of appending a
        // second copy.
        binding.cancerTypeOptions.removeAllViews()

        cancerTypes.forEach {
            val checkbox = layoutInflater.inflate(R.layout.list_item_checkbox,
                binding.cancerTypeOptions,false) as CheckBox
            checkbox.text = it.title
            // Title and link are stored under separate view-tag keys; the listener reads only the
            // title key, and that title is what validate later matches against cancerTypes.
            checkbox.setTag(R.id.title, it.title)
            checkbox.setTag(R.id.link, it.link)
            // Unlike the question boxes, there is no limit or disabling here, so any number of
            // cancer types can be chosen.
            checkbox.setOnCheckedChangeListener { button, isChecked ->
                (button.getTag(R.id.title) as? String)?.let {
                    if (isChecked) cancerTypeCheckedOptions.add(it)
                    else cancerTypeCheckedOptions.remove(it)
                } ?: return@setOnCheckedChangeListener
            }
            // Inflating with attachToRoot false and then adding explicitly lets the cast to
            // CheckBox act on the item view before it joins the container.
            binding.cancerTypeOptions.addView(checkbox)
        }
    }

    /**
     * Handles every button press: checks the answers for the current step and either shows a toast
     * and stays, or advances step and refreshes the panels; the last step saves results and leaves
     * the activity.
     */
    private fun validate() {
        when (step) {
            Step.INTRO -> {
                step = Step.QUESTION1
                updateUI()
            }
            Step.QUESTION1 -> {
                when {
                    // Exactly one answer is required. Zero shows the prompt; more than one cannot
                    // normally happen because the other boxes are disabled.
                    question1CheckedOptions.size != 1 -> {
                        toast(getString(R.string.welcome_survey_choice_required))
                    }
                    // Choosing to not answer ends the survey at once, so no question-2 or
                    // cancer-type answers, selections or bookmarks are saved.
                    question1CheckedOptions.contains(getString(R.string.survey_tag_prefer_not_to_answer)) -> {
                        MobileCore.trackAction("survey_step_completed",
                            mapOf("Section" to "Onboarding", "survey_step" to "Question 1: Identification"))
                        finishSurvey()
                    }
                    // The family-or-friend answer leads to the B panel; every other single answer
                    // leads to the A panel.
                    question1CheckedOptions.contains(getString(R.string.survey_tag_q1_family_or_friend)) -> {
                        MobileCore.trackAction("survey_step_completed",
                            mapOf("Section" to "Onboarding", "survey_step" to "Question 1: Identification"))
                        step = Step.QUESTION2_B
                        updateUI()
                    }
                    else -> {
                        // The same analytics action and step label are sent in all three branches,
                        // so the data cannot tell which follow-up panel was shown.
                        MobileCore.trackAction("survey_step_completed",
                            mapOf("Section" to "Onboarding", "survey_step" to "Question 1: Identification"))
                        step = Step.QUESTION2_A
                        updateUI()
                    }
                }
            }
            // Both question-2 variants share one set and one rule; choosing nothing is allowed and
            // still advances.
            Step.QUESTION2_A, Step.QUESTION2_B -> {
                when {
                    // Only more than three blocks progress; with the per-panel disabling the count
                    // normally stops at three.
                    question2CheckedOptions.size > 3 -> {
                        toast(getString(R.string.welcome_survey_choice_max3))
                    }
                    else -> {
                        MobileCore.trackAction("survey_step_completed",
                            mapOf("Section" to "Onboarding", "survey_step" to "Question 2: Topics"))
                        step = Step.CHOOSE_CANCER_TYPE
                        updateUI()
                    }
                }
            }
            // Final step: saves the selected types, builds bookmarks from all answers, then
            // finishes.
            Step.CHOOSE_CANCER_TYPE -> {
                when {
                    // A choice is required only when a list was actually loaded. Example: if the
                    // fetch returned nothing, cancerTypes is empty, the first condition is false
                    // and the user goes straight to saving with an empty selection.
                    cancerTypes.isNotEmpty() && cancerTypeCheckedOptions.isEmpty() -> {
                        toast(getString(R.string.welcome_survey_choice_required))
                    }
                    else -> {
                        // Filters the loaded objects by checked title, so the saved list keeps the
                        // order of cancerTypes, not the order in which boxes were checked.
                        DataHelper.selectCancerTypes(this, cancerTypes.filter { cancerTypeCheckedOptions.contains(it.title) })
                        MobileCore.trackAction("survey_step_completed",
                            mapOf("Section" to "Onboarding", "survey_step" to "Question 3: Cancer Types"))
                        // Bookmarks are built before finishSurvey, which closes the activity, so
                        // they are created while the answer sets are still filled.
                        createBookmarks()
                        finishSurvey()
                    }
                }
            }
        }
    }

    /**
     * Hides every section first so that exactly one panel is visible after any step change,
     * whatever was showing before.
     */
    private fun updateUI() {
        // The footer is part of this reset, so it appears only with the intro panel.
        binding.intro.hide()
        binding.question1.hide()
        binding.question2A.hide()
        binding.question2B.hide()
        binding.cancerTypes.hide()
        binding.footer.hide()
        when (step) {
            // INTRO is the start value of step, but validate never moves back to it, so this
            // branch shows the intro only if updateUI runs before the first press.
            Step.INTRO -> {
                binding.intro.show()
                binding.footer.show()
            }
            Step.QUESTION1 -> {
                binding.question1.show()
            }
            Step.QUESTION2_A -> {
                binding.question2A.show()
            }
            Step.QUESTION2_B -> {
                binding.question2B.show()
            }
            Step.CHOOSE_CANCER_TYPE -> {
                binding.cancerTypes.show()
            }
        }
    }

    /**
     * Shared exit for completion, early exit and skip: marks the tour as shown, reports the
     * answers gathered so far and moves on to the tour screen.
     */
    private fun finishSurvey() {
        // Store a flag so we know the welcome tour has been shown before
        val lockPrefs = getSharedPreferences("lock_data", Context.MODE_PRIVATE)
        // apply writes in the background; the value is available in memory right away, before the
        // tour activity starts.
        lockPrefs.edit().putBoolean("hasShownWelcomeTour", true).apply()

        // Log survey data
        var data = ""
        // Builds sections of the form "Question N|tag;tag;" joined by "~". Example: q1 {A}, q2 {B,
        // C}, q3 {} gives "Question 1|A;~Question 2|B;C;~", and the trailing "~" is then stripped.
        // Within a section tags follow the hash set's iteration order, not the order they were
        // checked.
        if (question1CheckedOptions.isNotEmpty()) {
            data += "Question 1|"
            question1CheckedOptions.forEach { data += "$it;" }
            data += "~"
        }
        if (question2CheckedOptions.isNotEmpty()) {
            data += "Question 2|"
            question2CheckedOptions.forEach { data += "$it;" }
            data += "~"
        }
        if (cancerTypeCheckedOptions.isNotEmpty()) {
            data += "Question 3|"
            cancerTypeCheckedOptions.forEach { data += "$it;" }
        }
        // Only the third section has no trailing "~", so this trims the leftover separator when
        // question 3 or later sections are empty; an empty survey gives an empty string.
        data = data.removeSuffix("~")
        Timber.v("Logging survey response: $data")
        // The whole answer summary goes out as one analytics action, separate from the per-step
        // actions sent in validate.
        MobileCore.trackAction("survey_completed",
            mapOf("Section" to "Onboarding", "survey_response" to data))

        // Start Tour
        startActivity(Intent(this, WelcomeTourActivity::class.java))
        // Closing the survey keeps it out of the back stack, so Back from the tour does not return
        // here.
        finish() //finish this activity
    }

    /**
     * Starts an asynchronous fetch; the callback takes a result list and a nullable status code.
     */
    private fun getCancerTypes() {
        Timber.d("Fetching cancer types list")
        // runOnUiThread moves the handling to the main thread, which the toast and the view
        // changes in setUpCancerTypesList require.
        GetCancerTypes(this) { result, code ->
            runOnUiThread {
                // An SSL error code shows only a long toast and leaves the list empty; a null or
                // empty result is ignored silently. In both cases the cancer-type step lets the
                // user finish without a choice.
                when {
                    (code != null && code == NetworkResponse.SC_SSL_ERROR) -> {
                        toast(getString(R.string.google_play_services_error), Toast.LENGTH_LONG)
                    }
                    (result == null || result.isEmpty()) -> {
                    }
                    else -> {
                        // Replaces rather than appends, so a later successful result cannot leave
                        // old entries mixed with new ones.
                        cancerTypes.clear()
                        cancerTypes.addAll(result)
                        // Rebuilds the checkboxes immediately, even if the user is already on the
                        // cancer-type panel.
                        setUpCancerTypesList()
                    }
                }
            }
        }.start()
    }

    /**
     * Chooses the Spanish or English bookmark set from the app locale and saves whichever list
     * results, even when it is empty.
     */
    private fun createBookmarks() {
        // Compares only the language code, so any Spanish regional variant counts as Spanish; an
        // exception while reading the locale falls back to English.
        val isInSpanish = try {
            Tools.getLocale(this).language == Locale("es").language
        } catch (e: Exception) {
            Timber.e("Failed to determine device locale language, defaulting to English")
            false
        }
        // Only "es" selects the Spanish list; every other language gets the English one.
        val bookmarks = when (isInSpanish) {
            true -> createBookmarksES()
            false -> createBookmarksEN()
        }
        // Called once per completed survey, so whether running the survey again duplicates entries
        // depends on DataHelper, not on this code.
        DataHelper.insertOrUpdateBookmarks(bookmarks)
    }

    /**
     * Builds the English bookmarks by checking each answer tag in a fixed order, so the list order
     * follows these blocks, not the order of answers. Every entry uses the same constructor shape:
     * a video or content type constant, the URL and the label, with the remaining arguments fixed.
     */
    private fun createBookmarksEN() : List<Bookmark> {
        val bookmarks = arrayListOf<Bookmark>()

        // Question-1 blocks come first; only these and the "other" block add video entries in
        // English.
        if (question1CheckedOptions.contains(getString(R.string.survey_tag_q1_recently_diagnosed))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_VIDEO, null, null, "https://youtu.be/r2J821OVzDY",
                "VIDEO: 3 Questions to Ask Your Oncologist After Being Diagnosed With Cancer", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/navigating-cancer-care/diagnosing-cancer/when-doctor-says-%E2%80%9Ccancer%E2%80%9D",
                "When the Doctor Says \"Cancer\"", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/navigating-cancer-care/managing-your-care/taking-charge-your-care",
                "Taking Charge of Your Care", null, true))
        }

        // Adds a video and two articles, one of which is shared with the recently-diagnosed block.
        if (question1CheckedOptions.contains(getString(R.string.survey_tag_q1_in_treatment))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_VIDEO, null, null, "https://youtu.be/4-bcLeHSI7o",
                "VIDEO: Navigating Challenges: Talking with Your Cancer Care Team", null, true))
            // Skips the shared article if the recently-diagnosed block has already added it, so
            // the same label never appears twice in the list.
            if (!bookmarks.any { it.label == "Taking Charge of Your Care" }) {
                bookmarks.add(Bookmark(
                    null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/navigating-cancer-care/managing-your-care/taking-charge-your-care",
                    "Taking Charge of Your Care", null, true))
            }
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/navigating-cancer-care/managing-your-care/managing-your-cancer-care-during-emergency",
                "Managing Your Cancer Care During an Emergency", null, true))
        }

        if (question1CheckedOptions.contains(getString(R.string.survey_tag_q1_completed_treatment))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_VIDEO, null, null, "https://youtu.be/TECm1Un4K2w",
                "VIDEO: Survivorship: What Happens After Active Treatment Ends", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/survivorship/life-after-cancer/what-comes-after-finishing-treatment-expert-qa",
                "What Comes After Finishing Treatment: An Expert Q&A", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/survivorship/healthy-living/healthy-living-after-cancer",
                "Healthy Living After Cancer", null, true))
        }

        // Adds the article that the supporting-a-friend block of question 2 checks for, so a
        // family-or-friend user who also picks that topic gets it only once.
        if (question1CheckedOptions.contains(getString(R.string.survey_tag_q1_family_or_friend))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_VIDEO, null, null, "https://youtu.be/djlLlAKxn-I",
                "VIDEO: Supporting a Friend or Loved One with Cancer", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/coping-with-cancer/talking-with-family-and-friends/supporting-friend-who-has-cancer",
                "Supporting a Friend Who Has Cancer", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/blog/2021-08/how-talk-about-cancer-with-someone-who-has-it",
                "How to Talk About Cancer With Someone Who Has It", null, true))
        }

        if (question1CheckedOptions.contains(getString(R.string.survey_tag_q1_other))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_VIDEO, null, null, "https://youtu.be/9BgHzWT6I8Y",
                "VIDEO: Cancer.Net – The Patient Experience", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/blog/2022-05/cancernet%E2%80%99s-20th-anniversary-celebrating-our-mission-providing-trustworthy-cancer-information",
                "Cancer.Net’s 20th Anniversary: Celebrating Our Mission of Providing Trustworthy Cancer Information", null, true))
        }

        // Question-2 blocks follow, one per topic tag; most add two or three content articles and
        // none add videos.
        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_over_65))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/navigating-cancer-care/adults-65/cancer-and-aging",
                "Cancer and Aging", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/navigating-cancer-care/adults-65/cancer-care-decisions-older-adults",
                "Cancer Care Decisions for Older Adults", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/navigating-cancer-care/adults-65/staying-safe-and-active-during-cancer-treatment",
                "Staying Safe and Active During Cancer Treatment", null, true))
        }

        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_young_adults))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/navigating-cancer-care/young-adults-and-teenagers/being-young-adult-or-teen-with-cancer",
                "Being a Young Adult or Teen With Cancer", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/navigating-cancer-care/young-adults-and-teenagers/coping-with-changes-your-body-young-adult",
                "Coping with Changes to Your Body as a Young Adult", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/navigating-cancer-care/young-adults-and-teenagers/cancer-support-young-adults",
                "Cancer Support for Young Adults", null, true))
        }

        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_LGBTQ))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/blog/2021-08/talking-about-your-sexual-orientation-and-gender-identity-with-your-cancer-care-team",
                "Talking About Your Sexual Orientation and Gender Identity With Your Cancer Care Team", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/coping-with-cancer/finding-social-support-and-information/resources-lgbtq-people-with-cancer",
                "Resources for LGBTQ+ People with Cancer", null, true))
        }

        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_clinical_trials))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/navigating-cancer-care/how-cancer-treated/getting-treatment-clinical-trial",
                "Getting Treatment in a Clinical Trial", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/research-and-advocacy/clinical-trials/finding-clinical-trial",
                "Finding a Clinical Trial", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/research-and-advocacy/clinical-trials/patient-safety-clinical-trials",
                "Patient Safety in Clinical Trials", null, true))
        }

        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_cost_of_care))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/navigating-cancer-care/financial-considerations/financial-resources",
                "Financial Resources", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/navigating-cancer-care/financial-considerations/understanding-costs-related-cancer-care",
                "Understanding the Costs Related to Cancer Care", null, true))
        }

        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_coping_with_emotions))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/coping-with-cancer/managing-emotions/coping-with-uncertainty",
                "Coping With Uncertainty", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/coping-with-cancer/managing-emotions/self-image-and-cancer",
                "Self-Image and Cancer", null, true))
        }

        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_side_effects))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/coping-with-cancer/physical-emotional-and-social-effects-cancer/what-palliative-care",
                "What is Palliative Care?", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/coping-with-cancer/managing-emotions/managing-fear-side-effects-caused-cancer-treatment",
                "Managing the Fear of Side Effects Caused by Cancer Treatment", null, true))
        }

        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_fertility))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/navigating-cancer-care/dating-sex-and-reproduction/fertility-concerns-and-preservation-men",
                "Fertility Concerns and Preservation for Men", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/navigating-cancer-care/dating-sex-and-reproduction/fertility-concerns-and-preservation-women",
                "Fertility Concerns and Preservation for Women", null, true))
        }

        // Example: q1 family_or_friend has already added "Supporting a Friend Who Has Cancer", so
        // find returns it, contains is true and it is skipped; with no match find returns null,
        // contains(null) is false and the article is added.
        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_supporting_a_friend))) {
            //Supporting a Friend Who Has Cancer
            if (!bookmarks.contains(bookmarks.find { it.label == "Supporting a Friend Who Has Cancer"})) {
                bookmarks.add(Bookmark(
                    null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/coping-with-cancer/talking-with-family-and-friends/supporting-friend-who-has-cancer",
                    "Supporting a Friend Who Has Cancer", null, true))
            }
            // This second article is added for this topic no matter what the guard above decided.
            bookmarks.add(Bookmark( //Talking With Someone Who Has Cancer
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/coping-with-cancer/talking-with-family-and-friends/talking-about-cancer/talking-with-someone-who-has-cancer",
            "Talking With Someone Who Has Cancer", null, true))
        }

        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_spouse_or_partner))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/coping-with-cancer/talking-with-family-and-friends/talking-about-cancer/talking-with-your-spouse-or-partner-about-cancer",
                "Talking With Your Spouse or Partner About Cancer", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/blog/2021-04/how-support-spouse-or-partner-during-cancer-treatment-%e2%80%9cholding-space%e2%80%9d",
                "How to Support a Spouse or Partner During Cancer Treatment by \"Holding Space\"", null, true))
        }

        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_parent_with_cancer))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/coping-with-cancer/caring-loved-one/young-adults-caring-parent-with-cancer",
                "Young Adults Caring for a Parent With Cancer", null, true))
        }

        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_child_with_cancer))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/coping-with-cancer/talking-with-family-and-friends/how-child-understands-cancer",
                "How A Child Understands Cancer", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/coping-with-cancer/talking-with-family-and-friends/talking-about-cancer/talking-with-children-about-cancer",
                "Talking With Children About Cancer", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/coping-with-cancer/talking-with-family-and-friends/talking-about-cancer/talking-with-teens-about-cancer",
                "Talking With Teens About Cancer", null, true))
        }

        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_long_distance_caregiver))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/coping-with-cancer/caring-loved-one/long-distance-caregiving",
                "Long-Distance Caregiving", null, true))
        }

        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_taking_care_of_self))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/coping-with-cancer/caring-loved-one/caregivers-taking-care-themselves",
                "Caregivers Taking Care of Themselves", null, true))
        }

        // Combined rules come last and add extra articles only when a matching pair of answers
        // from the two questions is present.
        if (question1CheckedOptions.contains(getString(R.string.survey_tag_q1_completed_treatment))
            && question2CheckedOptions.contains(getString(R.string.survey_tag_q2_young_adults))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/navigating-cancer-care/young-adults-and-teenagers/life-after-cancer-treatment-young-adults",
                "Life After Cancer Treatment for Young Adults", null, true))
        }

        // Needs the recently-diagnosed answer together with the LGBTQ topic; the Spanish builder
        // has no counterpart to this rule.
        if (question1CheckedOptions.contains(getString(R.string.survey_tag_q1_recently_diagnosed))
            && question2CheckedOptions.contains(getString(R.string.survey_tag_q2_LGBTQ))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/blog/2021-04/how-find-oncologist-who%E2%80%99s-lgbtq-ally-expert-qa",
                "How to Find an Oncologist Who’s an LGBTQ+ Ally: An Expert Q&A", null, true))
        }

        // An empty list is returned when no tag matched, for example when no question-2 topics
        // were chosen and the single question-1 tag has no block.
        return bookmarks
    }

    /**
     * Spanish counterpart of createBookmarksEN with the same tag checks in the same order but
     * fewer entries in several blocks; only the "other" answer adds a video here.
     */
    private fun createBookmarksES() : List<Bookmark> {
        val bookmarks = arrayListOf<Bookmark>()

        // Adds a shared article that the in-treatment block also adds; that block has no label
        // check before adding it.
        if (question1CheckedOptions.contains(getString(R.string.survey_tag_q1_recently_diagnosed))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/desplazarse-por-atenci%C3%B3n-del-c%C3%A1ncer/diagn%C3%B3stico-de-c%C3%A1ncer/cuando-el-m%C3%A9dico-dice-la-palabra-%E2%80%9Cc%C3%A1ncer%E2%80%9D",
                "Cuando el médico dice la palabra \"cáncer\"", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/desplazarse-por-atenci%C3%B3n-del-c%C3%A1ncer/manejo-de-su-atenci%C3%B3n/hacerse-cargo-de-su-atenci%C3%B3n-oncol%C3%B3gica",
                "Hacerse cargo de su atención oncológica", null, true))
        }

        // Two articles, the first being the same entry the recently-diagnosed block adds.
        if (question1CheckedOptions.contains(getString(R.string.survey_tag_q1_in_treatment))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/desplazarse-por-atenci%C3%B3n-del-c%C3%A1ncer/manejo-de-su-atenci%C3%B3n/hacerse-cargo-de-su-atenci%C3%B3n-oncol%C3%B3gica",
                "Hacerse cargo de su atención oncológica", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/desplazarse-por-atenci%C3%B3n-del-c%C3%A1ncer/manejo-de-su-atenci%C3%B3n/c%C3%B3mo-manejar-su-atenci%C3%B3n-del-c%C3%A1ncer-durante-una-emergencia",
                "Cómo manejar su atención del cáncer durante una emergencia", null, true))
        }

        if (question1CheckedOptions.contains(getString(R.string.survey_tag_q1_completed_treatment))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/sobrevivencia/que-es-la-sobrevivencia",
                "Qué es la sobrevivencia", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/sobrevivencia/una-vida-saludable/vivir-en-forma-saludable-despu%C3%A9s-del-c%C3%A1ncer",
                "Vivir en forma saludable después del cáncer", null, true))
        }

        if (question1CheckedOptions.contains(getString(R.string.survey_tag_q1_family_or_friend))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/asimilaci%C3%B3n-con-c%C3%A1ncer/di%C3%A1logo-sobre-el-c%C3%A1ncer/c%C3%B3mo-apoyar-un-amigo-que-padece-c%C3%A1ncer",
                "Cómo apoyar a un amigo que padece cáncer", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/asimilaci%C3%B3n-con-c%C3%A1ncer/atenci%C3%B3n-de-un-ser-querido/conceptos-b%C3%A1sicos-sobre-el-cuidado-del-paciente",
                "Conceptos básicos sobre el cuidado de un paciente", null, true))
        }

        // The only block in this builder that adds a video entry.
        if (question1CheckedOptions.contains(getString(R.string.survey_tag_q1_other))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_VIDEO, null, null, "https://youtu.be/502aPrJKcEQ",
                "VIDEO: Bienvenido a Cancer.Net, con la Dra Lidia Schapira", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/blog/2022-11/20%C2%B0-aniversario-de-cancernet-celebramos-nuestra-misi%C3%B3n-de-brindar-informaci%C3%B3n-confiable-sobre-el",
                "20.° Aniversario de Cancer.Net: Celebramos Nuestra Misión de Brindar Información Confiable sobre el Cáncer", null, true))
        }

        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_over_65))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/desplazarse-por-atenci%C3%B3n-del-c%C3%A1ncer/para-adultos-de-65-a%C3%B1os-y-m%C3%A1s/c%C3%A1ncer-y-envejecimiento",
                "Cáncer y envejecimiento", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/desplazarse-por-atenci%C3%B3n-del-c%C3%A1ncer/para-adultos-de-65-a%C3%B1os-y-m%C3%A1s/decisiones-sobre-la-atenci%C3%B3n-del-c%C3%A1ncer-para-adultos-mayores",
                "Decisiones sobre la atención del cáncer para adultos mayores", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/desplazarse-por-atenci%C3%B3n-del-c%C3%A1ncer/para-adultos-de-65-a%C3%B1os-y-m%C3%A1s/mantenerse-seguro-y-activo-durante-el-tratamiento-contra-el-c%C3%A1ncer",
                "Mantenerse seguro y activo durante el tratamiento contra el cáncer", null, true))
        }

        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_young_adults))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/desplazarse-por-atenci%C3%B3n-del-c%C3%A1ncer/para-adolescentes-y-adultos-j%C3%B3venes/ser-un-adulto-joven-o-un-adolescente-con-c%C3%A1ncer",
                "Ser un adulto joven o un adolescente con cáncer", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/desplazarse-por-atenci%C3%B3n-del-c%C3%A1ncer/para-adolescentes-y-adultos-j%C3%B3venes/hacer-frente-los-cambios-en-su-cuerpo-como-adulto-joven",
                "Hacer frente a los cambios en su cuerpo como adulto joven", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/desplazarse-por-atenci%C3%B3n-del-c%C3%A1ncer/para-adolescentes-y-adultos-j%C3%B3venes/apoyo-para-el-c%C3%A1ncer-en-adultos-j%C3%B3venes",
                "Apoyo para el cáncer en adultos jóvenes", null, true))
        }

        // Only one article for this topic, and no combined recently-diagnosed rule appears later.
        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_LGBTQ))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/blog/2021-01/los-obst%C3%A1culos-en-la-atenci%C3%B3n-para-las-personas-lgbtq-con-c%C3%A1ncer-perspectiva-de-un-experto",
                "Los obstáculos en la atención para las personas LGBTQ con cáncer: perspectiva de un experto", null, true))
        }

        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_clinical_trials))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/investigaci%C3%B3n-y-defensa/ensayos-cl%C3%ADnicos/acerca-de-los-ensayos-clinicos",
                "Acerca de los ensayos clínicos", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/investigaci%C3%B3n-y-defensa/ensayos-cl%C3%ADnicos/c%C3%B3mo-buscar-un-ensayo-cl%C3%Adnico",
                "Cómo buscar un ensayo clínico", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/investigaci%C3%B3n-y-defensa/ensayos-cl%C3%ADnicos/seguridad-del-paciente-en-ensayos-cl%C3%Adnicos",
                "Seguridad del paciente en ensayos clínicos", null, true))
        }

        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_cost_of_care))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/desplazarse-por-atenci%C3%B3n-del-c%C3%A1ncer/consideraciones-financieras/recursos-financieros",
                "Recursos financieros", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/desplazarse-por-atenci%C3%B3n-del-c%C3%A1ncer/consideraciones-financieras/comprensi%C3%B3n-de-los-costos-relacionados-con-la-atenci%C3%B3n-del-c%C3%A1ncer",
                "Comprensión de los costos relacionados con la atención del cáncer", null, true))
        }

        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_coping_with_emotions))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/asimilaci%C3%B3n-con-c%C3%A1ncer/manejo-de-las-emociones/manejo-del-estr%C3%A9s",
                "Manejo del estrés", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/asimilaci%C3%B3n-con-c%C3%A1ncer/di%C3%A1logo-sobre-el-c%C3%A1ncer/de-qu%C3%A9-manera-el-c%C3%A1ncer-afecta-la-vida-familiar",
                "De qué manera el cáncer afecta la vida familiar", null, true))
        }

        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_side_effects))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/asimilaci%C3%B3n-con-c%C3%A1ncer/efectos-f%C3%ADsicos-emocionales-y-sociales-del-c%C3%A1ncer/%C2%BFen-qu%C3%A9-consisten-los-cuidados-paliativos",
                "¿En qué consisten los cuidados paliativos?", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/asimilaci%C3%B3n-con-c%C3%A1ncer/manejo-de-las-emociones/control-del-temor-los-efectos-secundarios-causados-por-el-tratamiento-contra-el-c%C3%A1ncer",
                "Control del temor a los efectos secundarios causados por el tratamiento contra el cáncer", null, true))
        }

        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_fertility))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/desplazarse-por-atenci%C3%B3n-del-c%C3%A1ncer/citas-sexo-y-reproducci%C3%B3n/preocupaciones-acerca-de-la-fertilidad-y-la-conservaci%C3%B3n-en-hombres",
                "Preocupaciones acerca de la fertilidad y la conservación en hombres", null, true))
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/desplazarse-por-atenci%C3%B3n-del-c%C3%A1ncer/citas-sexo-y-reproducci%C3%B3n/preocupaciones-acerca-de-la-fertilidad-y-la-conservaci%C3%B3n-en-mujeres",
                "Preocupaciones acerca de la fertilidad y la conservación en mujeres", null, true))
        }

        // Adds the friend-support article only if the family-or-friend block did not already add
        // it; unlike English, no second article follows.
        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_supporting_a_friend))) {
            //Cómo apoyar a un amigo que padece cáncer
            if (!bookmarks.contains(bookmarks.find { it.label == "Cómo apoyar a un amigo que padece cáncer"})) {
                bookmarks.add(Bookmark(
                    null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/asimilaci%C3%B3n-con-c%C3%A1ncer/di%C3%A1logo-sobre-el-c%C3%A1ncer/c%C3%B3mo-apoyar-un-amigo-que-padece-c%C3%A1ncer",
                    "Cómo apoyar a un amigo que padece cáncer", null, true))
            }
        }

        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_spouse_or_partner))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/asimilacion-con-cancer/como-hablar-con-los-familiares/dialogo-con-su-conyuge-o-pareja",
                "Diálogo con su cónyuge o pareja", null, true))
        }

        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_parent_with_cancer))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/asimilaci%C3%B3n-con-c%C3%A1ncer/atenci%C3%B3n-de-un-ser-querido/consejos-para-ser-un-cuidador-exitoso",
                "Consejos para ser un cuidador exitoso", null, true))
        }

        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_child_with_cancer))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/asimilaci%C3%B3n-con-c%C3%A1ncer/hablar-sobre-el-c%C3%A1ncer/dialogar-con-los-ni%C3%B1os-sobre-el-c%C3%A1ncer",
                "Dialogar con los niños sobre el cáncer", null, true))
        }

        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_long_distance_caregiver))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/asimilaci%C3%B3n-con-c%C3%A1ncer/atenci%C3%B3n-de-un-ser-querido/cuidado-distancia",
                "Cuidado a distancia", null, true))
        }

        if (question2CheckedOptions.contains(getString(R.string.survey_tag_q2_taking_care_of_self))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/asimilaci%C3%B3n-con-c%C3%A1ncer/atenci%C3%B3n-de-un-ser-querido/cuidadores-que-cuidan-de-s%C3%AD-mismos",
                "Cuidadores que cuidan de sí mismos", null, true))
        }

        // The single combined rule in the Spanish list, matching the first combined rule of the
        // English builder.
        if (question1CheckedOptions.contains(getString(R.string.survey_tag_q1_completed_treatment))
            && question2CheckedOptions.contains(getString(R.string.survey_tag_q2_young_adults))) {
            bookmarks.add(Bookmark(
                null, Constants.BOOKMARK_TYPE_WELCOME_CONTENT, null, null, "https://www.cancer.net/es/desplazarse-por-atenci%C3%B3n-del-c%C3%A1ncer/para-adolescentes-y-adultos-j%C3%B3venes/la-vida-despu%C3%A9s-del-tratamiento-contra-el-c%C3%A1ncer-para-adultos-j%C3%B3venes",
                "La vida después del tratamiento contra el cáncer para adultos jóvenes", null, true))
        }

        return bookmarks
    }

    /**
     * Calls super and then adds the skip item, returning true so the menu is shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.skip, menu)
        return true
    }

    /**
     * Skip ends the survey through finishSurvey alone, so no cancer types or bookmarks are saved,
     * though any answers checked so far are still logged.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.skip) {
            // Returning true marks the item as handled so the superclass does not process it
            // again.
            finishSurvey()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
