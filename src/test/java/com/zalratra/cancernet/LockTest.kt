/*
 * Tests the passcode lock: setting a code from the menu, the idle timeout that locks the app,
 * unlocking with a hint after misses, and changing or removing the code. The code lives in the
 * lockData preferences as four one-character keys "code1" to "code4", plus "lockHint" and
 * "lockSet", and tests seed or read those keys directly. The idle check compares
 * CancerNetApp.whenLastActivityPaused with the time at resume, so tests move that timestamp back
 * instead of waiting.
 */
package com.zalratra.cancernet

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class LockTest {

    @Before
    fun setUp() {
        startDevice()
        // Resetting the pause time to now keeps an earlier test's value from counting as idle
        // time.
        CancerNetApp.whenLastActivityPaused = Date().time
    }

    private fun storeLock(code: String, hint: String) {
        lockData.edit().apply {
            // One character per key, numbered from 1, matching what storedCode reads back.
            code.forEachIndexed { i, c -> putString("code${i + 1}", c.toString()) }
            putString("lockHint", hint)
            putBoolean("lockSet", true)
        }.commit()
    }

    /**
     * A missing key reads as "-", so a removed lock gives "----".
     */
    private fun storedCode() = (1..4).joinToString("") { lockData.getString("code$it", null) ?: "-" }

    private fun message(screen: PasscodeSetActivity) = screen.findViewById<TextView>(R.id.setCodeMessage).text.toString()

    private fun answerConfirm(screen: PasscodeSetActivity, button: Int) {
        // The confirm menu item opens a dialog, and the given button answers it.
        menu(screen, R.id.confirm)
        confirm(screen, button)
    }

    /** Types one digit a box into the four passcode boxes, as the keyboard does. */
    private fun typeCode(activity: Activity, code: String) {
        listOf(R.id.pass1, R.id.pass2, R.id.pass3, R.id.pass4).forEachIndexed { i, id ->
            activity.findViewById<EditText>(id).setText(code[i].toString())
        }
        // Lets the screen react to the four boxes being filled before the test checks its step.
        idle()
    }

    /** Enters a new code twice and a hint, then confirms, on a set screen at its first step. */
    private fun setNewCode(screen: PasscodeSetActivity, code: String, hint: String) {
        typeCode(screen, code)
        typeCode(screen, code)
        screen.findViewById<EditText>(R.id.hint).setText(hint)
        answerConfirm(screen, DialogInterface.BUTTON_POSITIVE)
    }

    @Test
    fun setPasscodeFromMyHealthMenuWithConfirmAndHint() {
        val main = startMain()
        shadowOf(main).clickMenuItem(R.id.lock)
        val set = follow(main, PasscodeSetActivity::class.java)
        assertEquals(app.getString(R.string.lock_message1), message(set))

        // A code with a letter in it is not accepted, so the screen stays at its first step.
        typeCode(set, "12a4")
        assertEquals(app.getString(R.string.lock_message1), message(set))
        typeCode(set, "1234")
        assertEquals(app.getString(R.string.lock_message2), message(set))
        // A mismatched second entry toasts and stays on the repeat step, so the user can retry.
        typeCode(set, "1235")
        assertEquals(app.getString(R.string.lock_message_nomatch), ShadowToast.getTextOfLatestToast())
        assertEquals(app.getString(R.string.lock_message2), message(set))
        typeCode(set, "1234")
        assertEquals(View.VISIBLE, set.findViewById<View>(R.id.setHintContainer).visibility)
        // The hint step shows the chosen code back to the user.
        assertTrue(set.findViewById<TextView>(R.id.hintMessage).text.contains("1234"))

        set.findViewById<EditText>(R.id.hint).setText("first street")
        // Answering no stores nothing; answering yes afterwards saves the code, the hint and
        // lockSet, then finishes.
        answerConfirm(set, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(lockData.getBoolean("lockSet", false))
        answerConfirm(set, DialogInterface.BUTTON_POSITIVE)
        assertTrue(lockData.getBoolean("lockSet", false))
        assertEquals("1234", storedCode())
        assertEquals("first street", lockData.getString("lockHint", null))
        assertTrue(set.isFinishing)
    }

    @Test
    fun tenIdleMinutesLockTheAppAndUnlockShowsHintAfterThreeMisses() {
        storeLock("1234", "first street")
        val controller = launch()
        val main = controller.get()
        // Pausing records the pause time; moving it back by millis makes the resume see that much
        // idle time.
        fun idleFor(millis: Long) {
            controller.pause()
            CancerNetApp.whenLastActivityPaused -= millis
            controller.resume()
            idle()
        }
        // 590,000 ms is 9 min 50 s, under ten minutes, so nothing starts.
        idleFor(590_000)
        assertNull(shadowOf(main).nextStartedActivity)

        // Without its fourth digit the lock counts as not set, so even 700,000 ms (11 min 40 s)
        // locks nothing.
        lockData.edit().remove("code4").commit()
        idleFor(700_000)
        assertNull(shadowOf(main).nextStartedActivity)

        storeLock("1234", "first street")
        // Exactly 600,000 ms, ten minutes, locks: the flag is set and the unlock screen starts.
        idleFor(600_000)
        assertTrue(lockData.getBoolean("lock_app_currently_locked", false))
        // Backing out does not unlock, since the flag stays set: the next resume, with no idle
        // time at all, opens the unlock screen again.
        follow(main, UnlockActivity::class.java).onBackPressed()
        idleFor(0)
        val unlock = follow(main, UnlockActivity::class.java)
        val message = unlock.findViewById<TextView>(R.id.message)
        typeCode(unlock, "9999")
        typeCode(unlock, "4321")
        assertEquals(app.getString(R.string.incorrect_passcode), message.text.toString())
        // A wrong code empties the boxes for the next try.
        assertEquals("", unlock.findViewById<EditText>(R.id.pass1).text.toString())
        // After the third miss the message shows the stored hint, and the screen stays open.
        typeCode(unlock, "1243")
        assertEquals("first street", message.text.toString())
        assertFalse(unlock.isFinishing)
        typeCode(unlock, "1234")
        assertTrue(unlock.isFinishing)
        assertFalse(lockData.getBoolean("lock_app_currently_locked", true))
        // Once unlocked, a resume with no idle time starts nothing.
        idleFor(0)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun changeAndRemoveNeedTheCurrentCode() {
        storeLock("1234", "first street")
        val main = startMain()
        shadowOf(main).clickMenuItem(R.id.lock)
        val modify = follow(main, PasscodeModifyActivity::class.java)
        // Change closes the modify screen and opens the set screen at its current-code prompt.
        modify.findViewById<View>(R.id.change).performClick()
        assertTrue(modify.isFinishing)
        val change = follow(modify, PasscodeSetActivity::class.java)
        assertEquals(app.getString(R.string.unlock_prompt), message(change))
        // A wrong current code toasts and keeps the prompt.
        typeCode(change, "0000")
        assertEquals(app.getString(R.string.incorrect_passcode), ShadowToast.getTextOfLatestToast())
        assertEquals(app.getString(R.string.unlock_prompt), message(change))
        typeCode(change, "1234")
        assertEquals(app.getString(R.string.lock_message1), message(change))
        setNewCode(change, "5678", "second street")
        assertEquals("5678", storedCode())
        assertEquals("second street", lockData.getString("lockHint", null))

        shadowOf(main).clickMenuItem(R.id.lock)
        val again = follow(main, PasscodeModifyActivity::class.java)
        again.findViewById<View>(R.id.remove).performClick()
        val remove = follow(again, PasscodeSetActivity::class.java)
        // The code is now 5678, so the old 1234 no longer removes the lock.
        typeCode(remove, "1234")
        assertTrue(lockData.getBoolean("lockSet", false))
        assertFalse(remove.isFinishing)
        typeCode(remove, "5678")
        assertEquals(app.getString(R.string.lock_remove_popup_message), ShadowToast.getTextOfLatestToast())
        assertFalse(lockData.getBoolean("lockSet", true))
        // Removal deletes every code key and the hint, and clears lockSet.
        assertEquals("----", storedCode())
        assertFalse(lockData.contains("lockHint"))
        assertTrue(remove.isFinishing)

        shadowOf(main).clickMenuItem(R.id.lock)
        // With no lock stored, the menu goes straight to the set screen instead of the modify
        // screen.
        follow(main, PasscodeSetActivity::class.java)
    }
}
