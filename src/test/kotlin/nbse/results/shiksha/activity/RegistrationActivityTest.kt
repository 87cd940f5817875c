/*
 * Robolectric tests of RegistrationActivity that need no server: each builds a fresh activity,
 * sets views or calls validation directly, and idles the main looper so posted work and spinner
 * listeners run before asserting. They fix the class and study lists, the exact toast texts and
 * which input layout shows an error.
 */
package nbse.results.shiksha.activity

import android.Manifest
import android.graphics.Typeface
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.Spinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The registration screen's own jobs: opening, the live mobile check, the class choice, validation. */
@RunWith(RobolectricTestRunner::class)
class RegistrationActivityTest {
    private val activity = Robolectric.buildActivity(RegistrationActivity::class.java).setup().get()

    /**
     * Reads every adapter item, with the placeholder at index 0 included.
     */
    private fun items(spinner: Spinner) = (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) }

    private fun select(spinner: Spinner, position: Int) {
        spinner.setSelection(position)
        // Spinner selection callbacks are posted, so the looper is idled before fields they set
        // are read.
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun opensWithFontPermissionRequestAndClassList() {
        // Lets work posted during setup finish before the typeface and permission request are
        // checked.
        shadowOf(getMainLooper()).idle()
        // Only checks that some custom font replaced the default, not which one.
        assertNotSame(Typeface.DEFAULT, activity.etMobileSeba!!.typeface)
        assertEquals(
            listOf(Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        )
        assertEquals(listOf("Class", "10th", "12th"), items(activity.spStudentClass!!))
        assertEquals("Class", activity.className)
        assertEquals(View.GONE, activity.llStreamClass!!.visibility)
    }

    @Test
    fun tenCharacterMobileShowsToastOnlyWhenInvalid() {
        // The check runs as the text changes: 5876543210 draws the toast, while 9876543210, also
        // 10 characters, does not.
        activity.etMobileSeba!!.setText("5876543210")
        assertEquals("Please enter a valid mobile number", ShadowToast.getTextOfLatestToast())
        // Clears earlier toasts, so null below proves that the valid number raised none.
        ShadowToast.reset()
        activity.etMobileSeba!!.setText("9876543210")
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun classChoiceShowsThatClassListThenHidesIt() {
        val next = activity.spStudentClassNext!!
        select(activity.spStudentClass!!, 1)
        assertEquals(View.VISIBLE, activity.llStreamClass!!.visibility)
        assertEquals(listOf("What do you want to study?", "Higher Secondary Class 11-12", "Diploma Course after 10th"), items(next))
        select(next, 2)
        // Index 2 of the 10th list sets tenlevel, while className follows the first spinner's
        // text.
        assertEquals("10th" to "Diploma Course after 10th", activity.className to activity.tenlevel)

        select(activity.spStudentClass!!, 2)
        assertEquals(listOf("Which Stream are you in?", "Arts", "Commerce", "Science", "Vocational"), items(next))
        select(next, 3)
        // Choosing 12th clears tenlevel to empty and records the stream in streamlevel instead.
        assertEquals(Triple("12th", "", "Science"), Triple(activity.className, activity.tenlevel, activity.streamlevel))

        // Going back to the placeholder hides the second row and restores className to Class.
        select(activity.spStudentClass!!, 0)
        assertEquals(View.GONE, activity.llStreamClass!!.visibility)
        assertEquals("Class", activity.className)
    }

    @Test
    fun validationRefusesEachMissingOrPlaceholderValue() {
        shadowOf(getMainLooper()).idle()
        // A blank mobile fails and flags the mobile field; a bad name is only flagged once the
        // mobile passes.
        assertFalse(activity.validation("Asha", " "))
        assertTrue(activity.tvMobileNumber!!.isErrorEnabled)
        assertFalse(activity.validation("Asha", "98765"))
        assertFalse(activity.validation(" ", "9876543210"))
        assertFalse(activity.tvMobileNumber!!.isErrorEnabled)
        assertTrue(activity.tvNameStudent!!.isErrorEnabled)

        // With both fields valid, the class placeholder is refused by toast rather than by a field
        // error, and the name error is cleared.
        assertFalse(activity.validation("Asha", "9876543210"))
        assertEquals("Kindly select Class", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.tvNameStudent!!.isErrorEnabled)
        select(activity.spStudentClass!!, 1)
        // Class 10th with the study placeholder still selected fails with its own toast.
        assertFalse(activity.validation("Asha", "9876543210"))
        assertEquals("Kindly select Class What do you want to study", ShadowToast.getTextOfLatestToast())
        select(activity.spStudentClass!!, 2)
        assertFalse(activity.validation("Asha", "9876543210"))
        assertEquals("Kindly select Stream", ShadowToast.getTextOfLatestToast())
        // 12th needs a stream; index 1 is Arts, after which validation passes.
        select(activity.spStudentClassNext!!, 1)
        assertTrue(activity.validation("Asha", "9876543210"))
    }
}
