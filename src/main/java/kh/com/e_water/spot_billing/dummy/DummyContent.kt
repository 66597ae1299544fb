/*
 * Builds 25 sample items on first access to the object, storing each in an ordered list and in a
 * map keyed by its id.
 */
package kh.com.e_water.spot_billing.dummy

object DummyContent {
    private var COUNT = 25

    val ITEMS: MutableList<DummyItem> = mutableListOf()

    val ITEM_MAP: MutableMap<String, DummyItem> = hashMapOf()

    init {
        for (i in 1..COUNT) {
            addItem(createDummyItem(i))
        }
    }

    private fun addItem(item: DummyItem) {
        ITEMS.add(item)
        // Ids are positions as strings, so item 7 is found under "7".
        ITEM_MAP[item.id] = item
    }

    private fun createDummyItem(position: Int): DummyItem {
        return DummyItem(position.toString(), "Item " + position, makeDetails(position))
    }

    private fun makeDetails(position: Int): String {
        val builder = StringBuilder()
        builder.append("Details about Item: ").append(position)
        (0..position - 1).forEach {
            builder.append("\nMore details information here.")
        }
        return builder.toString()
    }

    /**
     * A dummy item representing a piece of content.
     */
    data class DummyItem(val id: String, val content: String, val details: String) {
        override fun toString(): String = content
    }
}
