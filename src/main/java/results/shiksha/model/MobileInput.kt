package results.shiksha.model

/** The number that mobileVerifiy checks. */
data class MobileInput(val mobile: String)
