/*
 * Collects a student's mobile number, name, class and follow-up choice, checks them on the device
 * and posts them to the registration endpoint, then stores the session and opens WebActivity.
 * onCreate binds the views, applies one font, requests the notification permission and wires three
 * inputs: the mobile field checks its format once ten characters are typed, the city field asks
 * the server for matches on every change, and the class spinner fills a second spinner whose items
 * depend on the class. The spinner listeners write the String fields className, tenlevel and
 * streamlevel, and validation() and the register button read them. Network calls use Retrofit's
 * enqueue, so their callbacks run later on the same fields and session. loading() keeps one
 * full-screen progress dialog that registerMethod shows and hides.
 */
package nbse.results.shiksha.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.user.livefitt.library.StringWithTagKtn

import java.util.Locale
import java.util.regex.Pattern

import nbse.results.library.CustomTextViewMedium
import nbse.results.shiksha.R
import nbse.results.shiksha.library.LoginSessionManager
import nbse.results.shiksha.model.NewApiInput
import nbse.results.shiksha.model.NewResponse
import nbse.results.shiksha.rest.ApiClient
import nbse.results.shiksha.rest.ApiInterface

import results.shiksha.model.MobileInput
import results.shiksha.model.MobileResponse
import results.shiksha.model.cityResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegistrationActivity : AppCompatActivity() {
    /**
     * Both point at this activity once onCreate has run, and the non-null asserts in the callbacks
     * rely on that.
     */
    var context: Context? = null
    var activity: Activity? = null
    /**
     * Created in onCreate; the network callbacks use it to store the mobile number, the name and
     * the login flag.
     */
    var session: LoginSessionManager? = null
    /**
     * Reused by checkMobile to show the mobile-number dialog; onDestroy dismisses it and sets it
     * back to null.
     */
    var dialog: Dialog? = null
    /**
     * Built on the first call to loading and reused on every later call.
     */
    var loaderDialog: Dialog? = null
    /**
     * Registered as a property initializer, so registration happens while the activity is
     * constructed and before it starts. The callback ignores whether the permission was granted.
     */
    private val pushNotificationPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ){isGranted ->

        }
    /**
     * Set together with cityID when a city suggestion is picked.
     */
    var cityName: String? = ""
    var tvMobileNumber: TextInputLayout? = null
    var tvNameStudent: TextInputLayout? = null
    /**
     * Text of the chosen classList item. It stays empty until the spinner reports a selection.
     */
    var className: String? = ""

    var tvcity: TextInputLayout? = null
    var etMobileSeba: TextInputEditText? = null
    var etSebaCity: MaterialAutoCompleteTextView? = null

    var etNameStudent: TextInputEditText? = null
    var btnregisterRegister: Button? = null
    /**
     * Holds the tag of the picked suggestion, which cityMethod fills with the server's city id.
     */
    var cityID: String? = ""
    var spStudentClass: Spinner? = null
    /**
     * Filled by classIntrested. Index 0 is the placeholder "Class", which validation rejects.
     */
    val classList = ArrayList<String>()
    var llStreamClass: LinearLayout? = null
    var spStudentClassNext: Spinner? = null
    var classNameNext: String? = ""
    /**
     * The second spinner's items for 10th and 12th. classStream clears each list before refilling
     * it, so repeated selections do not add duplicates.
     */
    val tenLevelList = ArrayList<String>()
    val streamLevelList = ArrayList<String>()
    /**
     * Choosing 10th clears streamlevel and choosing 12th clears tenlevel, so a value left over
     * from the other class is not sent.
     */
    var tenlevel: String? = ""
    var streamlevel: String? = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)
        context = this
        activity = this
        session = LoginSessionManager(this)
        dialog = Dialog(this)
        // This sets the default for the whole app, not only this screen, and keeps it in light
        // mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        tvMobileNumber = findViewById(R.id.tvMobileNumber)
        tvNameStudent = findViewById(R.id.tvNameStudent)
        tvcity = findViewById(R.id.tvcity)
        etMobileSeba = findViewById(R.id.etMobileSeba)
        etSebaCity = findViewById(R.id.etSebaCity)
        etNameStudent = findViewById(R.id.etNameStudent)
        btnregisterRegister = findViewById(R.id.btn_register_Register)
        spStudentClass = findViewById(R.id.spStudentClass)
        llStreamClass = findViewById(R.id.llStreamClass)
        spStudentClassNext = findViewById(R.id.spStudentClassNext)

        // createFromAsset throws if the asset is missing, so onCreate stops here in that case.
        val typeface = Typeface.createFromAsset(context!!.getAssets(), "fonts/Proxima_Nova_Regular.otf")
         tvMobileNumber!!.typeface = typeface
         etMobileSeba!!.typeface = typeface
         tvNameStudent!!.typeface = typeface
         etNameStudent!!.typeface = typeface
         tvcity!!.typeface = typeface
         etSebaCity!!.typeface = typeface
         btnregisterRegister!!.typeface = typeface


        // Launched from every onCreate, so the request is made again each time the screen is
        // created.
        pushNotificationPermissionLauncher.launch(
            Manifest.permission.POST_NOTIFICATIONS
        )
        classIntrested()
        etMobileSeba!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // The check runs only when the length reaches exactly ten. For example,
                // "0987654321" fails because a leading 0 needs ten more digits and 0 cannot start
                // a number. Longer forms with a 0 or 91 prefix are checked only by validation.
                if (s.length == 10) {
                    if (!isValid(etMobileSeba!!.text.toString())) {
                        Toast.makeText(
                            context,
                            "Please enter a valid mobile number",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        })

        etSebaCity!!.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // The default-locale lowercase is sent as the search text. Each change starts a
                // new request, and the responses replace the adapter in whatever order they
                // arrive.
                var stname = etSebaCity!!.text.toString().lowercase(Locale.getDefault())
                Log.e("stcity", "dfdfdfdfdfq" + stname)
                cityMethod(stname)
            }
        })

        btnregisterRegister!!.setOnClickListener {
            val stNameStu = tvNameStudent!!.editText?.text.toString()

            val stMobile = tvMobileNumber!!.editText?.text.toString()

            // validation stops at the first failed check: mobile, then name, then class, then the
            // second choice.
            val isInputValid = validation(stNameStu, stMobile)
            if (isInputValid) {
                // These fields start as empty strings and are only assigned list items, so the
                // asserts hold. A class without a second choice sends an empty string.
                val stclass = className!!
                val stAftten = tenlevel!!
                val stStream = streamlevel!!
                // Every registration from this screen sends the same app type constant.
                val typeApp = "NBSE"
                registerMethod(stNameStu, stclass, stMobile, typeApp, stAftten, stStream)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here stops a dialog opened by checkMobile from outliving the activity window.
        if (dialog != null){
            dialog!!.dismiss()
            dialog = null
        }
    }

    /**
     * Called once from onCreate. The list is never cleared, so a second call would append the
     * three items again.
     */
    fun classIntrested() {
        classList.add("Class")
        classList.add("10th")
        classList.add("12th")
        val classAdapter = ArrayAdapter(this, R.layout.spinner_dropdown_item, R.id.textViewDrop, classList)
        classAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        spStudentClass!!.adapter = classAdapter
        spStudentClass?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                className = classList.get(i)
                // Only the two real classes show the second spinner. The placeholder hides it but
                // leaves tenlevel and streamlevel as they were.
                if (className == "10th" || className == "12th") {
                    llStreamClass!!.visibility = View.VISIBLE
                    // Runs on each selection of 10th or 12th. It replaces the second spinner's
                    // adapter and listener, and its listener then records the new position.
                    classStream(className!!)
                } else {
                    llStreamClass!!.visibility = View.GONE
                }
                Log.e("ClassName", "ddfbvcv" + className)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
    }


    fun classStream(stClass: String) {
        // Any other text matches neither branch and leaves the second spinner unchanged.
        if (stClass == "10th") {
            tenLevelList.clear()
            streamlevel = ""
            tenLevelList.add("What do you want to study?")
            tenLevelList.add("Higher Secondary Class 11-12")
            tenLevelList.add("Diploma Course after 10th")
            val tenLevelAdapter =
                ArrayAdapter(this, R.layout.spinner_dropdown_item, R.id.textViewDrop, tenLevelList)
            tenLevelAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
            spStudentClassNext!!.adapter = tenLevelAdapter
            spStudentClassNext?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    i: Int,
                    l: Long
                ) {
                    // Position 0 stores the question placeholder, which validation turns into a
                    // "Kindly select" message.
                    tenlevel = tenLevelList.get(i)
                    Log.e("tenlevel", "ddfbvcvfdfd" + tenlevel)
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
        }else if (stClass == "12th"){
            streamLevelList.clear()
            tenlevel = ""
            streamLevelList.add("Which Stream are you in?")
            streamLevelList.add("Arts")
            streamLevelList.add("Commerce")
            streamLevelList.add("Science")
            streamLevelList.add("Vocational")
            val streamLevelAdapter =
                ArrayAdapter(this, R.layout.spinner_dropdown_item, R.id.textViewDrop, streamLevelList)
            streamLevelAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
            spStudentClassNext!!.adapter = streamLevelAdapter
            spStudentClassNext?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    i: Int,
                    l: Long
                ) {
                    // As with tenlevel, position 0 stores the placeholder, and only positions 1 to
                    // 4 pass validation.
                    streamlevel = streamLevelList.get(i)
                    Log.e("streamlevel", "ddfbvcvfdfd" + streamlevel)
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
        }
    }

    /**
     * Example: mobile "9876543210", name "Asha", class "12th" and stream "Science" pass every
     * check and return true. The same input with stream still at the placeholder shows "Kindly
     * select Stream" and returns false.
     */
    fun validation(name: String, mobileno: String): Boolean {
        // The predicate treats every character up to the space code as blank, so a field of only
        // spaces or tabs counts as empty.
        if (mobileno.trim { it <= ' ' }.length < 1) {
            tvMobileNumber!!.isErrorEnabled = true
            tvMobileNumber!!.requestFocus()
            return false
        } else if (!isValid(mobileno)) {
            return false
        } else {
            tvMobileNumber!!.isErrorEnabled = false
            tvMobileNumber!!.error = null
        }
        // The name is checked only for being blank. Any text that is not blank passes, and it is
        // sent untrimmed.
        if (name.trim { it <= ' ' }.length < 1) {
            tvNameStudent!!.isErrorEnabled = true
            tvNameStudent!!.requestFocus()
            return false
        } else {
            tvNameStudent!!.error = null
            tvNameStudent!!.isErrorEnabled = false
        }
        // Only exact placeholder strings are rejected. An empty className, seen before any spinner
        // callback, passes.
        if (className == "Class") {
            Toast.makeText(
                context,
                "Kindly select Class",
                Toast.LENGTH_LONG
            ).show()
            return false
        } else if(tenlevel == "What do you want to study?"){
            Toast.makeText(
                context,
                "Kindly select Class What do you want to study",
                Toast.LENGTH_LONG
            ).show()
            return false
        }else if(streamlevel == "Which Stream are you in?") {
            Toast.makeText(
                context,
                "Kindly select Stream",
                Toast.LENGTH_LONG
            ).show()
            return false
        }
        return true
    }

    fun isValid(s: String): Boolean {
        // The whole input must match. find() plus comparing group() to s rejects extra text, so
        // "9876543210" passes, "98765432101" fails (the match stops after ten digits) and
        // "5876543210" fails because the first digit must be 6 to 9. A 0 or 91 prefix may come first.
        val p = Pattern.compile("(0|91)?[6-9][0-9]{9}")

        val m = p.matcher(s)
        return m.find() && m.group() == s
    }

    /**
     * Asks the server whether the number is known. On a status of false it shows a dialog. A
     * response that is not successful, or a network failure, saves the number, marks the login,
     * restarts this activity's own intent and finishes. A true status does nothing.
     */
    fun checkMobile(stMobile: String) {
        Log.e("kolabari2", "dfdfdfdfdfkolabari2")
        ApiClient.client!!.create(ApiInterface::class.java).mobileVerifiy(
            MobileInput(stMobile)
        ).enqueue(object : Callback<MobileResponse> {
            override fun onResponse(
                call: Call<MobileResponse>, response: Response<MobileResponse>
            ) {
                Log.e("kolabari3", "dfdfdfdfdfkolabari3")
                if (response.isSuccessful) {
                    Log.e("kolabari4", "dfdfdfdfdfkolabari4")
                    // The assert throws if a successful response has an empty body.
                    val responseModel = response.body()!!
                    val status = responseModel.status
                    Log.e("status", "dfdfdddddfdfdf" + status)
                    if (!status) {
                        dialog!!.setCanceledOnTouchOutside(false)
                        // The dialog layout must contain tvCancel and tvOkey. findViewById returns
                        // null otherwise, and the click wiring below would throw.
                        dialog!!.setContentView(R.layout.layout_dialog_mobilenumber)
                        val tvCancel = dialog!!.findViewById<CustomTextViewMedium>(R.id.tvCancel)
                        val tvOkey = dialog!!.findViewById<CustomTextViewMedium>(R.id.tvOkey)
                        // Cancel only closes the dialog and clears the mobile field, and the
                        // session stays unchanged.
                        tvCancel.setOnClickListener {
                            dialog!!.dismiss()
                            etMobileSeba!!.setText("")
                        }
                        tvOkey.setOnClickListener {
                            // OK saves the number, starts a new copy of this activity from its
                            // current intent, sets login to "Yes" and finishes this one.
                            session!!.setMobileNumber(stMobile)
                            this@RegistrationActivity.startActivity(
                                this@RegistrationActivity.intent
                            )
                            session?.setLogin("Yes")
                            this@RegistrationActivity.finish()
                        }
                        dialog!!.show()
                    }
                } else {
                    session!!.setMobileNumber(stMobile)
                    this@RegistrationActivity.startActivity(this@RegistrationActivity.intent)
                    session?.setLogin("Yes")
                    this@RegistrationActivity.finish()
                }
            }

            override fun onFailure(
                call: Call<MobileResponse>, throwable: Throwable
            ) {
                Log.e("kolabari5", "dfdfdfdfdf" + throwable)
                session!!.setMobileNumber(stMobile)
                this@RegistrationActivity.startActivity(
                    this@RegistrationActivity.intent
                )
                session?.setLogin("Yes")
                this@RegistrationActivity.finish()
            }
        })
    }


    /**
     * The list is new for each call, so each response builds a fresh adapter from only its own
     * results.
     */
    private fun cityMethod(stname: String) {
        val cityList = ArrayList<StringWithTagKtn>()
        ApiClient.client!!.create(ApiInterface::class.java).getCityList(stname)
            .enqueue(object : Callback<cityResponse> {
                override fun onResponse(
                    call: Call<cityResponse>, response: Response<cityResponse>
                ) {
                    if (response.isSuccessful) {
                        val responseModel = response.body()!!
                        // Each entry shows "city - state" and carries the city id as its tag. For
                        // example, cityName "Kohima", stateName "Nagaland" and id 12 give the text
                        // "Kohima - Nagaland" with tag "12".
                        for (pt in 0 until responseModel.size) {
                            cityList.add(
                                StringWithTagKtn(
                                    responseModel[pt].cityName + " - " + responseModel[pt].stateName,
                                    responseModel[pt].cityId.toString()
                                )
                            )
                        }
                        // Uses the autocomplete layout and its text view id, so each row shows the
                        // entry's string form.
                        val cityAdapter = ArrayAdapter(
                            context!!,
                            R.layout.autocompelte_layout, R.id.textViewauto, cityList
                        )
                        cityAdapter.setDropDownViewResource(R.layout.autocompelte_layout)
                        etSebaCity!!.setAdapter(cityAdapter)
                        // The listener is replaced on every response. Only the latest listener
                        // reads the picked item.
                        etSebaCity!!.onItemClickListener = object : AdapterView.OnItemClickListener {
                            override fun onItemClick(
                                parent: AdapterView<*>?,
                                view: View?,
                                position: Int,
                                id: Long
                            ) {
                                // The cast holds because this adapter is built from
                                // StringWithTagKtn entries only.
                                val selectedItem = parent!!.getItemAtPosition(position) as StringWithTagKtn
                                cityID = selectedItem.tag.toString()
                                cityName = selectedItem.toString()
                                Log.e("CityID", "vgfgfgfgf" + cityID)
                                Log.e("CityName", "vgfgfgfgf" + cityName)
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<cityResponse>, t: Throwable) {

                }
            })
    }


    /**
     * The six values are passed to NewApiInput as level after tenth, class, name, app type,
     * mobile, then stream.
     */
    fun registerMethod(
        name: String, stclass: String, mobile: String, typeApp: String, stAftten: String,  stStream: String
    ) {
        // The loader is shown before the request. Every answer and a failure dismiss it.
        loading(true)
        ApiClient.client!!.create(ApiInterface::class.java).newpost(
            NewApiInput(
                stAftten, stclass, name, typeApp, mobile, stStream
            )
        ).enqueue(object : Callback<NewResponse?> {
            override fun onResponse(
                call: Call<NewResponse?>, response: Response<NewResponse?>
            ) {
                if (response.isSuccessful) {
                    // The assert throws if a successful response has an empty body, before the
                    // session is written.
                    val responseModel = response.body()!!
                    // The session is filled before WebActivity starts, so it can read the mobile
                    // number, name and login flag at once.
                    session?.setMobileNumber(mobile)
                    session?.setUserName(name)
                    session?.setLogin("Yes")

                    val intent = Intent(
                        context, WebActivity::class.java
                    )
                    startActivity(intent)
                    finish()
                    // The loader is dismissed after finish(). The activity is only finishing at
                    // that point, so the dialog can still be closed.
                    loading(false)
                } else {
                    // On an error status the user stays here with the inputs kept and can press
                    // register again.
                    loading(false)
                    Toast.makeText(
                        context,
                        "Registration failed, please try again",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            override fun onFailure(call: Call<NewResponse?>, t: Throwable) {
                val intent = Intent(
                    context, WebActivity::class.java
                )
                startActivity(intent)
                finish()
                loading(false)
            }
        })
    }

    /**
     * Lazily builds one dialog with the app theme. Its window is stretched to match the screen in
     * both directions and given a transparent background, so only the progress layout shows.
     */
    fun loading(isShow: Boolean) {
        if (loaderDialog == null) {
            loaderDialog = Dialog(this, R.style.AppTheme)
            loaderDialog!!.setContentView(R.layout.progress_dialog)
            if (loaderDialog!!.window != null) {
                loaderDialog!!.window!!.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                loaderDialog!!.window!!.setBackgroundDrawable(
                    ColorDrawable(android.graphics.Color.TRANSPARENT)
                )
            }
        }
        // Showing or dismissing a dialog that is already in that state has no effect, so repeated
        // calls with the same flag do not stack dialogs.
        if (isShow) loaderDialog!!.show()
        else loaderDialog!!.dismiss()
    }
}
