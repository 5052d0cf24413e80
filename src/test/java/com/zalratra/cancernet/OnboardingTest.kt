/*
 * Walks the first-run welcome survey and the welcome tour under Robolectric. The first test
 * answers all three survey panels from a first-run start. It checks what is saved: the selected
 * cancer type, the bookmarks the answers add, the tour flag in lockData and the last analytics
 * hit; it then follows into the tour. The second covers the branches of question one: no answer,
 * an answer that leads to panel 2B, prefer-not-to-answer ending the survey, and the skip menu
 * item. The third pages through the tour's ten captions and checks that it closes after a tap past
 * the last page or from the done menu item.
 */
package com.zalratra.cancernet

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.view.children
import com.zalratra.cancernet.util.DataHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    @Before
    fun setUp() {
        startDevice()
    }

    /**
     * Finds the checkbox in an options group whose tag equals the given string resource; first
     * throws if no child carries that tag.
     */
    private fun box(screen: WelcomeSurveyActivity, group: Int, tag: Int): CheckBox =
        screen.findViewById<ViewGroup>(group).children.first { it.tag == app.getString(tag) } as CheckBox

    @Test
    fun firstRunSurveySavesCancerTypeAndBookmarksThenOpensTour() {
        // A first-run start is expected to open the survey.
        val main = startMain(firstRun = true)
        val survey = follow(main, WelcomeSurveyActivity::class.java)
        click(survey, R.id.startSurvey)
        assertTrue(shown(survey, R.id.question1))

        // After this one choice, another question 1 option becomes disabled.
        box(survey, R.id.question1Options, R.string.survey_tag_q1_recently_diagnosed).performClick()
        assertFalse(box(survey, R.id.question1Options, R.string.survey_tag_q1_other).isEnabled)
        click(survey, R.id.question1Next)
        assertTrue(shown(survey, R.id.question2A))

        // After these three picks, the fertility option in question 2A is disabled.
        listOf(R.string.survey_tag_q2_over_65, R.string.survey_tag_q2_young_adults, R.string.survey_tag_q2_LGBTQ).forEach { box(survey, R.id.question2AOptions, it).performClick() }
        assertFalse(box(survey, R.id.question2AOptions, R.string.survey_tag_q2_fertility).isEnabled)
        click(survey, R.id.question2ANext)
        assertTrue(shown(survey, R.id.cancerTypes))

        val types = survey.findViewById<ViewGroup>(R.id.cancerTypeOptions)
        // The cancer type options appear asynchronously, and three are expected.
        waitFor("cancer types") { types.childCount == 3 }
        // Continuing with no type picked shows the choice-required toast and stays on this panel.
        click(survey, R.id.cancerTypesNext)
        assertEquals(app.getString(R.string.welcome_survey_choice_required), ShadowToast.getTextOfLatestToast())
        assertTrue(shown(survey, R.id.cancerTypes))
        types.children.first { (it as TextView).text.toString() == "Lung Cancer" }.performClick()
        click(survey, R.id.cancerTypesNext)

        // After finishing, only the picked type is stored and the bookmarks follow the answers: an
        // oncologist guide is in, the after-treatment one is out. The tour flag is set, and the
        // last analytics hit carries the question 3 answer.
        assertEquals(listOf("Lung Cancer"), DataHelper.getSelectedCancerTypes(app).map { it.title })
        val bookmarks = DataHelper.getBookmarks().map { it.label }
        assertTrue(bookmarks.contains("Taking Charge of Your Care"))
        assertTrue(bookmarks.any { it.startsWith("How to Find an Oncologist") })
        assertFalse(bookmarks.any { it.startsWith("Life After Cancer Treatment") })
        assertTrue(lockData.getBoolean("hasShownWelcomeTour", false))
        assertTrue(analyticsHits().last().contains("Question 3|Lung Cancer;"))
        assertTrue(survey.isFinishing)
        follow(survey, WelcomeTourActivity::class.java)
    }

    @Test
    fun questionOneNeedsOneAnswerAndDecidesTheNextPanel() {
        // A fresh survey where next is pressed with nothing checked, which keeps question 1
        // showing with the same toast.
        val none = Robolectric.buildActivity(WelcomeSurveyActivity::class.java).setup().get()
        click(none, R.id.startSurvey)
        click(none, R.id.question1Next)
        assertEquals(app.getString(R.string.welcome_survey_choice_required), ShadowToast.getTextOfLatestToast())
        assertTrue(shown(none, R.id.question1))

        // The family-or-friend answer routes to panel 2B instead of 2A, and 2B leads on to the
        // cancer types.
        box(none, R.id.question1Options, R.string.survey_tag_q1_family_or_friend).performClick()
        click(none, R.id.question1Next)
        assertTrue(shown(none, R.id.question2B))
        assertFalse(shown(none, R.id.question2A))
        click(none, R.id.question2BNext)
        assertTrue(shown(none, R.id.cancerTypes))

        val declined = Robolectric.buildActivity(WelcomeSurveyActivity::class.java).setup().get()
        click(declined, R.id.startSurvey)
        // Prefer not to answer ends the survey at once: the tour starts and the flag is set, with
        // no bookmarks or types stored.
        box(declined, R.id.question1Options, R.string.survey_tag_prefer_not_to_answer).performClick()
        click(declined, R.id.question1Next)
        assertTrue(declined.isFinishing)
        assertEquals(WelcomeTourActivity::class.java.name, shadowOf(declined).nextStartedActivity.component!!.className)
        assertTrue(lockData.getBoolean("hasShownWelcomeTour", false))
        assertTrue(DataHelper.getBookmarks().isEmpty())
        assertTrue(DataHelper.getSelectedCancerTypes(app).isEmpty())

        // lockData is cleared first, so the flag checked after skipping comes from the skip itself
        // and not from the declined run.
        lockData.edit().clear().commit()
        val skipped = Robolectric.buildActivity(WelcomeSurveyActivity::class.java).setup().get()
        shadowOf(skipped).clickMenuItem(R.id.skip)
        assertTrue(skipped.isFinishing)
        assertTrue(lockData.getBoolean("hasShownWelcomeTour", false))
    }

    @Test
    fun tourShowsTenCaptionedPagesAndClosesAfterTheLast() {
        // Captions in page order, index 0 for the first page and 9 for the last.
        val captions = listOf(R.string.welcome_tour_myhealth, R.string.welcome_tour_myhealth_pt1, R.string.welcome_tour_myhealth_pt2,
            R.string.welcome_tour_myhealth_pt3, R.string.welcome_tour_myhealth_pt4, R.string.welcome_tour_myhealth_pt5,
            R.string.welcome_tour_myhealth_pt6, R.string.welcome_tour_news, R.string.welcome_tour_information,
            R.string.welcome_tour_bookmarks).map { app.getString(it) }
        val tour = Robolectric.buildActivity(WelcomeTourActivity::class.java).setup().get()
        val caption = tour.findViewById<TextView>(R.id.caption)
        val previous = tour.findViewById<View>(R.id.previous)
        val next = tour.findViewById<View>(R.id.next)
        assertEquals(captions[0], caption.text.toString())
        // On the first page, previous is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, previous.visibility)

        // Pages 1 to 9 are reached with next; idle lets each page change settle before the caption
        // is read.
        for (page in 1..9) {
            next.performClick()
            idle()
            assertEquals(captions[page], caption.text.toString())
        }
        assertEquals(View.VISIBLE, previous.visibility)
        // Back to page 8, then next to page 9 leaves the tour open; one more next past the last
        // page finishes it.
        previous.performClick()
        idle()
        assertEquals(captions[8], caption.text.toString())
        next.performClick()
        assertFalse(tour.isFinishing)
        next.performClick()
        assertTrue(tour.isFinishing)

        // The done menu item also closes the tour from the first page.
        val quit = Robolectric.buildActivity(WelcomeTourActivity::class.java).setup().get()
        shadowOf(quit).clickMenuItem(R.id.done)
        assertTrue(quit.isFinishing)
    }
}
