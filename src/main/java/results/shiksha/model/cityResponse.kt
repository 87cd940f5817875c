/*
 * A list that Gson fills directly; each city has id, name and state.
 */
package results.shiksha.model

/** The cities that getCityList answers. */
class cityResponse : ArrayList<cityResponseItem>()

data class cityResponseItem(val cityId: Int, val cityName: String, val stateName: String)
