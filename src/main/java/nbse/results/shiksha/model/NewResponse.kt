package nbse.results.shiksha.model

/** The answer to a registration. */
data class NewResponse(val status: Boolean)
