package results.shiksha.model

/** The answer to mobileVerifiy: false when the number is already registered. */
data class MobileResponse(val status: Boolean)
