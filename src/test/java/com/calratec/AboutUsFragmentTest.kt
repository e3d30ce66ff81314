/*
 * Robolectric tests for the contact form, reached as the second navigation entry. The valid send
 * checks the thank-you snackbar, the line written to contact-messages.jsonl, the cleared fields
 * and focus back on name. The other test walks through the validation checks in order, and checks
 * that each failing send shows its own snackbar text and focuses the field at fault. It also
 * checks that nothing reached the server.
 */
package com.calratec

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AboutUsFragmentTest : ServerTest() {
    private lateinit var a: MainActivity
    private val sent get() = File(dataDir, "contact-messages.jsonl")

    private fun open(): List<EditText> {
        a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = a.findViewById<RecyclerView>(R.id.rvNavigation)
        // Without a layout pass the RecyclerView has no child views, and getChildAt(1) would
        // return null.
        nav.measure(0, 0); nav.layout(0, 0, 1080, 1920)
        nav.getChildAt(1).performClick()
        idle()
        return listOf(R.id.ed_contact_name, R.id.ed_contact_email, R.id.ed_contact_messege).map { a.findViewById<EditText>(it) }
    }

    /**
     * Runs the main-looper tasks due within the next second, such as the fragment transaction and
     * click handlers.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))

    private fun send() {
        a.findViewById<View>(R.id.tv_send_messege).performClick()
        idle()
    }

    @Test
    fun validSendReachesTheServerAndClearsTheForm() {
        val (name, email, msg) = open()
        name.setText("Ann"); email.setText("ann@example.com"); msg.setText("Hello")
        msg.requestFocus()
        send()
        waitUntil { snackbarText(a) != null }
        assertEquals("Thank you for your message, Ann. We will get back to you soon.", snackbarText(a))
        assertTrue(sent.readText().startsWith("""{"name":"Ann","email":"ann@example.com","message":"Hello","""))
        assertEquals(listOf("", "", ""), listOf(name, email, msg).map { it.text.toString() })
        assertTrue(name.isFocused)
    }

    @Test
    fun checksRunInOrderEachWithItsSnackbarAndFocus() {
        val (name, email, msg) = open()
        fun check(text: Int, field: EditText) {
            (if (field == msg) name else msg).requestFocus()
            send()
            assertEquals(a.getString(text), snackbarText(a))
            assertTrue(field.isFocused)
        }
        check(R.string.text_empty_name, name)
        // A name made only of spaces must fail the same way as an empty one.
        name.setText("  ")
        check(R.string.text_empty_name, name)
        name.setText("Ann")
        check(R.string.text_empty_email, email)
        email.setText("ann@")
        check(R.string.text_invalid_email, email)
        email.setText("ann@example.com")
        check(R.string.text_empty_messege, msg)
        assertFalse(sent.exists())
    }
}
