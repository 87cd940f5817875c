package nbse.results.shiksha.model

/** A registration, as newpost sends it. */
data class NewApiInput(
    val afterTen: String,
    val className: String,
    val name: String,
    val typeApp: String,
    val mobile: String,
    val stream: String
)
